/*
 * Singleton that gathers, for each leaderboard, one local score to sync. migrateScores runs on a
 * new thread: it replaces both lists, reads each leaderboard's scores for the given player through
 * MsaScoreSqlManager, and keeps the first row found. clearAllScores drops the score tables listed
 * in leaderboardsToSync and then resets both lists.
 */
package com.zenlelor.msa.score;

import com.zenlelor.msa.MsaCallback;

import java.util.ArrayList;
import java.util.List;

public class MsaScoreManager {
    private static MsaScoreManager sharedInstance = null;
    MsaScoreSqlManager m_localDM = new MsaScoreSqlManager();
    /**
     * Package-visible because MsaScoreSqlManager.deleteData reads leaderboardsToSync through the
     * singleton.
     */
    List<MsaScore> scoresToSync = new ArrayList<MsaScore>();
    List<MsaLeaderboard> leaderboardsToSync = new ArrayList<MsaLeaderboard>();

    private MsaScoreManager() {
    }

    public static synchronized MsaScoreManager getInstance()
    {
        if (sharedInstance == null)
        {
            sharedInstance = new MsaScoreManager();
        }

        return sharedInstance;
    }

    /**
     * Returns the live list. migrateScores and clearAllScores replace it rather than clear it, so
     * a reference held from an earlier call no longer reflects the manager's state.
     */
    public List<MsaScore> getLoadedScores()
    {
        return this.scoresToSync;
    }


    @Override
    public Object clone() throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException();
    }


    public void migrateScores(final List<MsaLeaderboard> leaderboards, final long pid, final MsaCallback<Boolean> callback){
        Runnable task = new Runnable(){
            @Override
            public void run() {

                // Throws on the worker thread if the list is null, before either list is replaced
                // and without calling the callback.
                leaderboards.size();
                MsaScoreManager.this.scoresToSync = new ArrayList<MsaScore>();
                MsaScoreManager.this.leaderboardsToSync = new ArrayList<MsaLeaderboard>();
                List<MsaScore> loadedScoreData = null;

                for(MsaLeaderboard leaderboard:leaderboards){
                    boolean cumulative = leaderboard.isCumulative();
                    // The cumulative flag selects the dirty-row query filtered by owner. For
                    // example, a cumulative board with pid 42 reads rows matching (pid = 42 OR pid
                    // = 0) AND dirty = 1, while other boards read every row.
                    loadedScoreData = m_localDM.load(leaderboard, pid, cumulative);
                    if(loadedScoreData != null && loadedScoreData.size()>0){
                            // Only the first row is kept; for a non-cumulative board, that is the
                            // first row of the whole table, whoever owns it.
                            MsaScoreManager.this.scoresToSync.add(loadedScoreData.get(0));
                    }
                        // Every leaderboard is recorded, even one with no score, so clearAllScores
                        // later drops a table for each of them.
                        MsaScoreManager.this.leaderboardsToSync.add(leaderboard);

                }


                // If the loop completes, a supplied callback receives true from either branch.
                if(MsaScoreManager.this.scoresToSync == null) {
                    if (callback != null)
                        callback.execAsync(true);
                }
                else if (callback != null)
                    callback.execAsync(true);



            }
        };
        new Thread(task).start();
    }


    public void clearAllScores(){
        // Must run before the lists are reset, because deleteData iterates leaderboardsToSync;
        // resetting first would leave nothing to drop.
        m_localDM.deleteData();
        scoresToSync = new ArrayList<MsaScore>();
        leaderboardsToSync = new ArrayList<MsaLeaderboard>();
    }




}
