// Stand-in for Google Play services: the achievements a load returned.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

public class AchievementBuffer {

	private final List<Achievement> achievements;

	AchievementBuffer(List<Achievement> achievements) {
		this.achievements = new ArrayList<Achievement>(achievements);
	}

	public int getCount() {
		return achievements.size();
	}

	public Achievement get(int index) {
		return achievements.get(index);
	}

	public void close() {
		achievements.clear();
	}
}
