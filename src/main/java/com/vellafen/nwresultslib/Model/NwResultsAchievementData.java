package com.vellafen.nwresultslib.Model;

/**
 * One achievement of the player: state "UNLOCKED" or "LOCKED", progress 100 when unlocked.
 */
public class NwResultsAchievementData {

    private String achievementId;
    private String name;
    private String state;
    private int progress;

    public void setAchievementId(String achievementId) {
        this.achievementId = achievementId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
