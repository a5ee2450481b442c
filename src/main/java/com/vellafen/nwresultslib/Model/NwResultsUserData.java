package com.vellafen.nwresultslib.Model;

/**
 * The player as a results service knows them.
 */
public class NwResultsUserData {

    private String userId;
    private String name;

    public NwResultsUserData(String userId, String name) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }
}
