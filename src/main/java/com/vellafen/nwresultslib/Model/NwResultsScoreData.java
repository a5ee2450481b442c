/*
 * Carries one leaderboard entry from a score fetcher. Its fields are filled through setters, and
 * only userId can be read back here.
 */
package com.vellafen.nwresultslib.Model;

/**
 * One entry of a leaderboard; isMe marks the current player's own.
 */
public class NwResultsScoreData {

    private String userId;
    private String name;
    private long score;
    private String scoreTag;
    private long rank;
    private boolean isMe;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public void setScoreTag(String scoreTag) {
        this.scoreTag = scoreTag;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }

    /**
     * Takes no argument, so an entry can be marked as the player's own but never unmarked.
     */
    public void setIsMe() {
        this.isMe = true;
    }
}
