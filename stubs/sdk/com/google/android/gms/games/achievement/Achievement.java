// Stand-in for Google Play services: one of the game's achievements as a load found it.
package com.google.android.gms.games.achievement;

public class Achievement {

	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;

	final String id;
	final String name;
	/** 0 for a standard achievement. */
	final int totalSteps;
	int currentSteps;
	int state = STATE_REVEALED;

	Achievement(String id, String name, int totalSteps) {
		this.id = id;
		this.name = name;
		this.totalSteps = totalSteps;
	}

	Achievement copy() {
		Achievement copy = new Achievement(id, name, totalSteps);
		copy.currentSteps = currentSteps;
		copy.state = state;
		return copy;
	}

	public String getAchievementId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return totalSteps > 0 ? TYPE_INCREMENTAL : TYPE_STANDARD;
	}

	public int getCurrentSteps() {
		return currentSteps;
	}

	public int getState() {
		return state;
	}
}
