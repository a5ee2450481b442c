/*
 * Value object for one score on one leaderboard: the owning player profile, leaderboard id, value,
 * rank, timestamp and protocol. The constructors differ in how many fields they set, and unset
 * numeric fields stay 0. The player name and id getters return "" and 0 when no profile is
 * attached.
 */
package com.zenlelor.msa.score;

import com.zenlelor.msa.profile.MsaProfile;
import com.zenlelor.msa.profile.MsaProfileManager;

public class MsaScore {

    private MsaProfile m_playerProfile;
    private String m_leaderboardId;
    private long m_score;
    private int m_rank;
    private long m_timeStamp;
    private int m_protocol;


    /**
     * Rank, timestamp and protocol stay 0.
     */
    public MsaScore(String leaderboardId, long pid, String pname, long value){
        m_leaderboardId = leaderboardId;
        m_playerProfile = new MsaProfile(pid, pname);
        m_score = value;
    }


    public MsaScore(String leaderboardId, long pid, String pname, long value, int rank, long timeStamp) {
        m_leaderboardId = leaderboardId;
        m_playerProfile = new MsaProfile(pid, pname);
        m_score = value;
        m_rank = rank;
        m_timeStamp = timeStamp;

    }

    /**
     * MsaScoreSqlManager.load uses this form, passing the row's protocol or 1 when it could not be
     * read.
     */
    public MsaScore(String leaderboardId, long pid, String pname, long value, int rank, long timeStamp, int protocol) {
        m_leaderboardId = leaderboardId;
        m_playerProfile = new MsaProfile(pid, pname);
        m_score = value;
        m_rank = rank;
        m_timeStamp = timeStamp;
        m_protocol = protocol;

    }





    /**
     * Attaches whatever MsaProfileManager reports as the current profile, which may be null; the
     * name and id getters handle that case. Timestamp and protocol stay 0.
     */
    public MsaScore(String leaderboardId, long value, int rank)
    {
        m_leaderboardId = leaderboardId;
        m_score = value;
        m_rank = rank;
        m_playerProfile = MsaProfileManager.getInstance().getMyProfile();
    }

    public MsaProfile getPlayer() {
        return m_playerProfile;
    }

    public String getPlayerName() {
        return m_playerProfile == null ? "" : m_playerProfile.getNickname();
    }

    public long getPlayerId() {
        return m_playerProfile == null ? 0 : m_playerProfile.getIdentifier();
    }

    public String getLeaderboardId() {
        return m_leaderboardId;
    }

    public long getScore() {
        return m_score;
    }

    public int getRank() {
        return m_rank;
    }

    public long getTimeStamp() {
        return m_timeStamp;
    }

    public void setPlayer(MsaProfile player) {
        m_playerProfile = player;
    }

    public void setLeaderboardId(String leaderboardId) {
        m_leaderboardId = leaderboardId;
    }

    public void setScore(long score){
        m_score = score;
    }

    public void setRank(int rank){
        m_rank = rank;
    }

    public void setTimeStamp(long timeStamp){
        m_timeStamp = timeStamp;
    }

    public void setProtocol(int protocol) {m_protocol = protocol;}

    public int getProtocol() {return m_protocol;}


}
