/*
 * Process-wide singleton that caches the leaderboard list in memory and fills it lazily from the
 * local database through MsaLeaderboardsSqlManager. Both getters reload when the cached list is
 * null or empty. The callback variant loads once on a background thread and once more on the
 * caller's thread. deleteCachedData clears the cache and drops the table, so the next getter call
 * queries the database again.
 */
package com.zenlelor.msa.score;

import com.zenlelor.msa.MsaCallback;

import java.util.ArrayList;
import java.util.List;

public class MsaLeaderboardsManager {


    /**
     * Created on first call to getInstance, which is synchronized on the class so that two threads
     * cannot build two instances.
     */
    private static MsaLeaderboardsManager sharedInstance = null;
    MsaLeaderboardsSqlManager m_localDM = new MsaLeaderboardsSqlManager();

    private List<MsaLeaderboard> m_leaderboards;
    private boolean m_bForceSubmit = false;
    /**
     * Index into m_leaderboards; it stays 0 until set and is not adjusted when the list is
     * reloaded or nulled.
     */
    private int m_defaultLeaderboardIndex;


    private MsaLeaderboardsManager(){
        this.m_leaderboards = new ArrayList<MsaLeaderboard>();
    }

    public static synchronized MsaLeaderboardsManager getInstance()
    {
        if (sharedInstance == null)
        {
            sharedInstance = new MsaLeaderboardsManager();
        }

        return sharedInstance;
    }

    /**
     * Throws so that the singleton cannot be copied through clone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException();
    }

    /**
     * Searches only the list already in memory and never loads it. If several entries share the
     * id, the last one wins. If none match, or the list is null after deleteCachedData, the
     * previous index is kept. A null id throws.
     */
    public void setDefaultLeaderboard(String leaderboardId)
    {
        for (int i = 0; this.m_leaderboards != null && i < this.m_leaderboards.size(); ++i)
        {
            if (leaderboardId.contentEquals(this.m_leaderboards.get(i).getIdentifier()))
            {
                m_defaultLeaderboardIndex = i;
            }
        }
    }

    public List<MsaLeaderboard> getLeaderboards(){

        // An empty table leaves the list empty, so in that case every call queries the database
        // again.
        if(m_leaderboards == null || m_leaderboards.size() == 0)
            m_leaderboards = m_localDM.loadAll(null);

        return m_leaderboards;
    }

    /**
     * Returns the first entry whose identifier matches, whereas setDefaultLeaderboard keeps the
     * last one. Returns null if nothing matches or the load yields null.
     */
    public MsaLeaderboard getLeaderboardById(String leaderboardId){

        MsaLeaderboard leaderboard;

        if(m_leaderboards == null || m_leaderboards.size() == 0)
            m_leaderboards = m_localDM.loadAll(null);

        for (int i = 0; this.m_leaderboards != null && i < this.m_leaderboards.size(); ++i)
        {
            leaderboard = m_leaderboards.get(i);
            if (leaderboard.getIdentifier().contentEquals(leaderboardId))
            {
                return leaderboard;
            }
        }

        return null;
    }


    /**
     * The thread's list and the returned list come from two separate loadAll calls. The callback
     * runs only when a callback is given and its load is non-empty, and it is not passed the
     * returned list.
     */
    public List<MsaLeaderboard> getLeaderboards(final MsaCallback<List<MsaLeaderboard>> callback){

        Runnable task = new Runnable(){
            @Override
            public void run() {
                List<MsaLeaderboard> leaderboards = m_localDM.loadAll(null);
                if(leaderboards == null || leaderboards.size() == 0)
                    return;
                if(callback != null)
                    callback.execAsync(leaderboards);
            }
        };
        new Thread(task).start();


        // Assigned without checking, so the cache becomes null when no cursor is returned.
        m_leaderboards = m_localDM.loadAll(null);

        return m_leaderboards;
    }


    public void deleteCachedData()
    {
        // The cache is cleared before the table is dropped, so no stale entries outlive the data.
        this.m_leaderboards = null;
        m_localDM.deleteData();
    }


}
