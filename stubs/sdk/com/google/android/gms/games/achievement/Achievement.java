// Stand-in for Google Play services: one of the game's achievements as a load found it. It is read
// from its buffer, so once the buffer is closed it can no longer be read; freeze() gives a copy that
// keeps.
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
	/** The buffer this entry is read from; null for a frozen copy. */
	AchievementBuffer buffer;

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

	public Achievement freeze() {
		checkOpen();
		return copy();
	}

	public String getAchievementId() {
		checkOpen();
		return id;
	}

	public String getName() {
		checkOpen();
		return name;
	}

	public int getType() {
		checkOpen();
		return totalSteps > 0 ? TYPE_INCREMENTAL : TYPE_STANDARD;
	}

	public int getCurrentSteps() {
		checkOpen();
		return currentSteps;
	}

	public int getState() {
		checkOpen();
		return state;
	}

	private void checkOpen() {
		if (buffer != null && buffer.closed) {
			throw new IllegalStateException("Buffer is closed.");
		}
	}
}
