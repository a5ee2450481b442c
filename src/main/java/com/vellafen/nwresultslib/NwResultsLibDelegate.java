/*
 * Callbacks that a client implements to learn the result of requests forwarded through
 * NwResultsLib. Each one names the manager type it comes from, so one implementation can serve
 * several services. Most report a success flag along with the request's own arguments.
 */
package com.vellafen.nwresultslib;

import com.vellafen.nwloginlib.NwLoginLibDelegate.NW_LOGIN_STATUS;
import com.vellafen.nwresultslib.Model.NwResultsAchievementData;
import com.vellafen.nwresultslib.Model.NwResultsScoreData;
import com.vellafen.nwresultslib.Model.NwResultsUserData;
import com.vellafen.nwresultslib.NwResultsLibConstants.NwResultsManagerType;

public interface NwResultsLibDelegate {
	
    public void achievementsViewControllerDismissCallback (NwResultsManagerType eServiceType);
    
    public void leaderboardViewControllerDismissCallback (NwResultsManagerType eServiceType, String leaderboard);
    
	/**
	 * errorStatus uses the login library's status type, so it gives the reason when success is
	 * false.
	 */
	public void nwResultsLogInFinishedCallback(NwResultsManagerType eServiceType, NwResultsUserData user, boolean success, NW_LOGIN_STATUS errorStatus);
	
    public void fetchCurrentPlayerDetailsFinishedCallback(NwResultsManagerType eServiceType, NwResultsUserData swResultsUserData);
    
    public void sendScoreFinishedCallback(NwResultsManagerType eServiceType, long score, String leaderboardName, boolean success );
    
    public void getAchievementsFinishedCallback(NwResultsManagerType eServiceType, NwResultsAchievementData[] achievements, boolean success );
    
    /**
     * Carries the leaderboard name so the result can be tied to the getScores request that asked
     * for it.
     */
    public void getScoresFinishedCallback(NwResultsManagerType eServiceType, NwResultsScoreData[] scores, String leaderboard, boolean success);
    
    /**
     * Returns achievementName and variance as sent, so the result can be tied to its
     * sendAchievement call.
     */
    public void sendAchievementFinishedCallback(NwResultsManagerType eServiceType, String achievementName, int variance, boolean success);
}
