/*
 * Base for the per-service results managers: it stores the manager type and delegate, and every
 * operation by default returns false or does nothing. A subclass overrides only the calls its
 * service supports. NwResultsLib matches managers on getManagerType and forwards each request to
 * the first one that matches.
 */
package com.vellafen.nwresultslib;

import android.content.Intent;

import com.vellafen.nwloginlib.NwLoginLibConstants.NwLoginServiceManager_Type;
import com.vellafen.nwresultslib.Model.NwResultsUserData;
import com.vellafen.nwresultslib.NwResultsLibConstants.NwResultsManagerType;
import com.vellafen.nwresultslib.NwResultsLibConstants.NwResultsTimeScope;

public abstract class NwGenericResultsManager {

    /**
     * NwResultsLib.addManager rejects a second manager of the same type, so this value identifies
     * the manager in the list.
     */
    protected NwResultsManagerType managerType;

    protected NwResultsLibDelegate nwResultsLibDelegate;
    
    protected NwResultsUserData me;
    
    protected NwLoginServiceManager_Type serviceType;

    public NwGenericResultsManager(NwResultsManagerType managerType_, NwResultsLibDelegate NwResultsLibDelegate_) {
        managerType = managerType_;
        nwResultsLibDelegate = NwResultsLibDelegate_;
        
        serviceType = NwLoginServiceManager_Type.NW_LOGIN_SERVICE_TYPE_COUNT;
        
    }
    public  NwResultsManagerType getManagerType() {
        return managerType;
    }
    /**
     * A false result from these defaults is returned unchanged by the matching NwResultsLib call.
     */
    public boolean login() {
        return false;
    }
    public boolean isServiceLoggedIn() {
        return false;
    }
    public boolean logout() {
        return false;
    }
    public  boolean fetchCurrentPlayerDetails() {
        return false;
    }
    public  boolean sendScore(long score, String leaderboardName) {
        return false;
    }
    /**
     * NwResultsLib.onActivityResult calls this on every manager whatever its type, so the default
     * must stay harmless.
     */
    public  void onActivityResult(int requestCode, int resultCode, Intent data) {
        
    }
    public  boolean showLeaderboard(String leaderboardName) {
        return false;
    }
    public  boolean getScores(String leaderboardName, int pageToken, int maxResults, NwResultsTimeScope ts, String[] players, boolean playerCentered, int collection) {
        return false;
    }
    public boolean getAchievements() {
        return false;
    }
    public boolean sendAchievement(String achievementName, int variance) {
        return false;
    }
    public boolean showAchievements() {
        return false;
    }
    /**
     * NwResultsLib calls this for the matching type, and calls it at once after adding an Amazon
     * Game Circle manager.
     */
    public void resumeManager() {
        
    }
    public void pauseManager() {
        
    }

}
