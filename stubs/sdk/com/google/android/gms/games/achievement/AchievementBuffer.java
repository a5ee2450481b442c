// Stand-in for Google Play services: the achievements a load returned. Its entries are read from it,
// so they are unreadable once it is closed.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

public class AchievementBuffer {

	private final List<Achievement> achievements;
	boolean closed;

	AchievementBuffer(List<Achievement> achievements) {
		this.achievements = new ArrayList<Achievement>(achievements);
		for (Achievement achievement : achievements) {
			achievement.buffer = this;
		}
	}

	public int getCount() {
		return achievements.size();
	}

	public Achievement get(int index) {
		return achievements.get(index);
	}

	public void close() {
		closed = true;
		achievements.clear();
	}
}
