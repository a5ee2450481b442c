/*
 * Holds one leaderboard's metadata in plain mutable fields, next to int code constants for sort
 * order, value format, time scope and player scope. Instances can only be built inside this
 * package, either with defaults from an id alone or with every value copied as given. The setters
 * store any int in the coded fields without checking it against the constants. The request start,
 * request count and score list are private and never assigned here, so they keep their Java
 * defaults.
 */
package com.zenlelor.msa.score;

import java.util.List;

public class MsaLeaderboard {
    /**
     * Sort-order and format codes start at 1, while the time-scope and player-scope codes below
     * start at 0.
     */
    public static final int LeaderboardSortOrderAscending = 1;

    public static final int LeaderboardSortOrderDescending = 2;

    //leaderboard formats
    public static final int LeaderboardFormatInteger = 1;
    public static final int LeaderboardFormatFloat = 2;
    public static final int LeaderboardFormatDate = 3;


    //leaderboard time scopes
    public static final int LeaderboardTimeScopeDaily = 0;
    public static final int LeaderboardTimeScopeWeekly = 1;
    public static final int LeaderboardTimeScopeMonthly = 2;
    public static final int LeaderboardTimeScopeAllTime = 3;

    //leaderboard player scope
    public static final int LeaderboardPlayerScopeFriends = 0;
	public static final int LeaderboardPlayerScopeAll = 1;

    private String m_identifier;
    private String m_name;
    private String m_description;
    private int m_format;
    private String m_suffix;
    private int m_sortOrder;
    private int m_timeScope;
    private int m_playerScope;
    private String m_imageUrl;
    private boolean m_cumulative;
    private int m_totalPlayersCount;

    /**
     * Fills everything except the id with defaults: empty strings, descending order, daily time
     * scope, friends-only scope, not cumulative, zero players. The format is 0, which matches none
     * of the format constants.
     */
    MsaLeaderboard(String identifier) {
        m_identifier = identifier;

        m_name = "";
        m_description = "";
        m_format = 0;
        m_suffix = "";
        m_sortOrder = LeaderboardSortOrderDescending;
        m_timeScope = LeaderboardTimeScopeDaily;
        m_playerScope = LeaderboardPlayerScopeFriends;
        m_imageUrl = "";
        m_cumulative = false;
        m_totalPlayersCount = 0;
    }

    /**
     * Copies each argument unchanged, with no range checks. MsaLeaderboardsSqlManager.loadAll
     * builds its rows through this constructor.
     */
    MsaLeaderboard(String identifier,
                   String name,
                   String description,
                   int format,
                   String suffix,
                   int sortOrder,
                   int timeScope,
                   int playerScope,
                   String imageUrl,
                   boolean cumulative,
                   int totalPlayerCount) {
        m_identifier = identifier;
        m_name = name;
        m_description = description;
        m_format = format;
        m_suffix = suffix;
        m_sortOrder = sortOrder;
        m_timeScope = timeScope;
        m_playerScope = playerScope;
        m_imageUrl = imageUrl;
        m_cumulative = cumulative;
        m_totalPlayersCount = totalPlayerCount;
    }

    public String getIdentifier() {
        return m_identifier;
    }

    public String getName() {
        return m_name;
    }

    public String getDescription() {
        return m_description;
    }

    public int getFormat() {
        return m_format;
    }

    public String getSuffix() {
        return m_suffix;
    }

    /**
     * Returns the value stored by setOrder or a constructor, normally
     * LeaderboardSortOrderAscending (1) or LeaderboardSortOrderDescending (2).
     */
    public int getOrder() {
        return m_sortOrder;
    }

    public int getTimeScope() {
        return m_timeScope;
    }

    public int getPlayerScope() {
        return m_playerScope;
    }

    public String getImageUrl() {
        return m_imageUrl;
    }

    public boolean isCumulative() {
        return m_cumulative;
    }

    public int getTotalPlayersCount() {
        return m_totalPlayersCount;
    }

    public int getStartIndex() {
        return m_requestStart;
    }

    public int getCount() {
        return m_requestCount;
    }

    public List<MsaScore> getScores() {
        return m_scores;
    }

    public void setIdentifier(String identifier) {
        m_identifier = identifier;
    }

    public void setName(String name) {
        m_name = name;
    }

    public void setDescription(String description) {
        m_description = description;
    }

    public void setFormat(int format) {
        m_format = format;
    }

    public void setSuffix(String suffix) {
        m_suffix = suffix;
    }

    public void setOrder(int order) {
        m_sortOrder = order;
    }

    public void setTimeScope(int timeScope) {
        m_timeScope = timeScope;
    }

    public void setPlayerScope(int playerScope) {
        m_playerScope = playerScope;
    }

    public void setImageUrl(String imageUrl) {
        m_imageUrl = imageUrl;
    }

    public void setCumulative(boolean cumulative) {
        m_cumulative = cumulative;
    }

    public void setTotalPlayersCount(int totalPlayersCount) {
        m_totalPlayersCount = totalPlayersCount;
    }

    /**
     * These three fields have no setters and no constructor writes them, so getStartIndex and
     * getCount return 0 and getScores returns null.
     */
    private int m_requestStart;
    private int m_requestCount;
    private List<MsaScore> m_scores;

}
