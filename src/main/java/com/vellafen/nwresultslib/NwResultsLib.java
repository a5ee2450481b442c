package com.vellafen.nwresultslib;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.vellafen.nwloginlib.NwLoginLib;
import com.vellafen.nwresultslib.Amazon.NwAmazonGCResultsManager;
import com.vellafen.nwresultslib.Google.NwGoogleResultsManager;
import com.vellafen.nwresultslib.NwResultsLibConstants.NwResultsManagerType;
import com.vellafen.nwresultslib.NwResultsLibConstants.NwResultsTimeScope;
import com.vellafen.nwresultslib.Utils.NwLog;

import java.util.ArrayList;

/**
 * Keeps a static list of managers; each public call delegates to the first manager whose type
 * matches.
 */
public class NwResultsLib {

    /** The Singleton instance **/
    private static NwResultsLib sharedInstance = null;
    private static String VERSION = "1.1.0";
    /** List of managers **/
    private static ArrayList<NwGenericResultsManager> s_ManagersList;

    private NwResultsLib() {
    	Log.d( "NwResultsLib", "NwResultsLib" + " VERSION " + VERSION );
    }
    
    /** Access the Singleton (the one and only instance of this class) **/
    public static NwResultsLib getSharedInstance() {
        // nativeInit runs on the first access after start or onDestroy; this check is not
        // synchronized, so the first access should come from one thread.
        if (sharedInstance == null) {
            sharedInstance = new NwResultsLib();
        	nativeInit();
        }
        
        return sharedInstance;
    }
    
    public native static void nativeInit();
    public native static void onNwrlTerminate();
    
    public static void onDestroy() {
    	// Tears down the native side and drops the managers with the singleton, so the next access
    	// initialises the native side again and managers can be added for a new activity.
    	onNwrlTerminate();
    	s_ManagersList = null;
    	sharedInstance = null;
    }
    /** Add Google Play manager **/
    public boolean addGooglePlayManager (NwResultsLibDelegate NwResultsLibDelegate_, Activity activity, boolean isEnabledBySystem) {
        boolean isAdded = false;
        
        NwLog.d("addGooglePlusManager");
        
        // A null delegate is rejected before any manager is built.
        if (NwResultsLibDelegate_ == null) {
            NwLog.e("addGooglePlusManager; false: specify a valid delegate");
        } else {
            // If a Google manager is already listed, this new one is dropped and false is
            // returned.
            if( addManager( new NwGoogleResultsManager(NwResultsLibDelegate_, activity, isEnabledBySystem) ) ) {
                NwLog.d("addGooglePlusManager: added");
                isAdded = true;
            } else {
                NwLog.w("addGooglePlusManager: ALREADY added");
            }
        }
        
        return isAdded;
    }
    /** add Facebook manager **/
    public boolean addFacebookManager (NwResultsLibDelegate NwResultsLibDelegate_, Activity activity) {
        NwLog.d("addFacebookManager");
        
        if (NwResultsLibDelegate_ == null) {
            NwLog.e("addFacebookManager: null delegate;");
        }
        
        // Always returns false; no Facebook manager is ever added here.
        return false;
    }
    /** add Amazon Game Circle manager **/
    public boolean addAmazonGameCircleManager (NwResultsLibDelegate NwResultsLibDelegate_, Activity activity) {
        boolean isAdded = false;
        
        if (NwResultsLibDelegate_ == null) {
            NwLog.e("addAmazonGameCircleManager: null delegate;");
        } else {
            if( addManager( new NwAmazonGCResultsManager(NwResultsLibDelegate_, activity) ) ) {
                NwLog.d("addAmazonGameCircleManager: added");
                // The Amazon manager is resumed right after it is added; the Google manager is
                // not.
                NwResultsLib.getSharedInstance().resumeManager(NwResultsManagerType.NWRL_TYPE_AMAZON_GAME_CIRCLE);

                isAdded = true;
            } else {
                NwLog.w("addAmazonGameCircleManager: ALREADY added");
            }
        }
        
        return isAdded;
    }
    
    /** resume this manager **/
    public  void resumeManager(NwResultsManagerType managerType) {
        // Before the first add the list is null and this does nothing.
        if (s_ManagersList != null) {
            for (NwGenericResultsManager manager:s_ManagersList) {
                if (manager!=null) {
                    if (manager.getManagerType() == managerType) {
                        manager.resumeManager();
                        NwLog.d("resumeManager managerType " + managerType.toString());
                    }
                }
            }
        }
    }
    /** pause this manager **/
    public  void pauseManager(NwResultsManagerType managerType) {
        if (s_ManagersList != null) {
            // Logs before searching, even when no manager matches.
            NwLog.d("pauseManager managerType " + managerType.toString());
            for (NwGenericResultsManager manager:s_ManagersList) {
                if (manager!=null) {
                    if (manager.getManagerType() == managerType) {
                        manager.pauseManager();
                    }
                }
            }
        }
    }
    /** add this manager to the list **/
    private boolean addManager (NwGenericResultsManager NwResultsManager) {
        // A null manager returns false, the same as a duplicate.
        boolean isAdded = false;
        
        if( NwResultsManager != null ) {
            int alreadyAddedCount = 0;
            // The list is created lazily on the first add; every lookup treats null as no
            // managers.
            if (s_ManagersList == null) {
                s_ManagersList = new ArrayList<NwGenericResultsManager>();
            }
            for (NwGenericResultsManager manager:s_ManagersList) {
                if (manager!=null) {
                    if (manager.getManagerType() == NwResultsManager.getManagerType()) {
                        alreadyAddedCount++;
                    }
                }
            }
            
            // One manager per type: a duplicate is refused, never replaces the existing one.
            if (alreadyAddedCount == 0) {
                s_ManagersList.add (NwResultsManager);
                isAdded = true;
            }
        }
        
        return isAdded;
    }
    
    // #############################
    // ##############
    // ######
    /** login with a specific manager **/
    public boolean loginManager(NwResultsManagerType managerType) {
        if (s_ManagersList != null) {
            NwLog.d("loginManager:%s", managerType.toString());
            for (NwGenericResultsManager manager:s_ManagersList) {
                if (manager!=null) {
                    if (manager.getManagerType() == managerType) {
                        // Returns the first match's result; false also covers no manager of that
                        // type.
                        return manager.login();
                    }
                }
            }
        }
        return false;
    }
    /** checks if the user it is already logged in **/
    public  boolean isManagerLoggedIn(NwResultsManagerType managerType) {
        if (s_ManagersList != null) {
            for (NwGenericResultsManager manager:s_ManagersList) {
                if (manager!=null) {
                    if (manager.getManagerType() == managerType) {
                        return manager.isServiceLoggedIn();
                    }
                }
            }
        }
        return false;
    }
    /** Logout the user from the service (google play, facebook...)  **/
    public  boolean logoutManager(NwResultsManagerType managerType) {
        if (s_ManagersList != null) {
            NwLog.d(String.format("logoutManager:%s", managerType.toString()));
            for (NwGenericResultsManager manager:s_ManagersList) {
                if (manager!=null) {
                    if (manager.getManagerType() == managerType) {
                        return manager.logout();
                    }
                }
            }
        }
        return false;
    }
    
    /** Get the user GooglePlusID **/
    public String getGooglePlusID() {
    	String googlePlusID = null;

    	if(s_ManagersList == null) {
    		NwLog.e("getGooglePlusID failed null s_ManagersList");
    	} else {
    		NwLog.d("getGooglePlusID");
    		// The ID comes from the login library, not from a manager; the list check only
    		// requires that some manager was added.
    		googlePlusID = NwLoginLib.sharedInstance().getGooglePlusID();
    	}
    	
    	return googlePlusID;
    }
    
    
    /** Fetched current player details from the service (User Name, picture...)  **/
    public  boolean	 fetchCurrentPlayerDetails(NwResultsManagerType managerType) {
        if (s_ManagersList != null) {
            NwLog.d(String.format("fetchCurrentPlayerDetails:%s", managerType.toString()));
            for (NwGenericResultsManager manager:s_ManagersList) {
                if (manager!=null){
                    if (manager.getManagerType() == managerType) {
                        return manager.fetchCurrentPlayerDetails();
                    }
                }
            }
        }
        return false;
    }
    
    // #### SEND DATA
    // ######
    
    /** Submit a score to the service (you need a leaderboardd created on the service account [Plus|GameCircle...])
     *
     *  @param managerType specify the manager  type.
     *  @param score_ your user score
     *  @param leaderboard string with the leaderboard name created on the service account
     *  @return true if everything is ok
     * */
    public boolean sendScore(NwResultsManagerType managerType, long score_, String leaderboard) {
        if (s_ManagersList != null) {
            NwLog.d(String.format("sendScore:%s", managerType.toString()));
            for (NwGenericResultsManager manager:s_ManagersList) {
                if (manager!=null) {
                    if (manager.getManagerType() == managerType) {
                        return manager.sendScore(score_, leaderboard);
                    }
                }
            }
        }
        return false;
    }
    
    // ### REQUEST DATA
    // ######
    
    /** Request a score (you need a leaderboardd created on the service account [Plus|GameCircle...])
     *
     *  @param managerType specify the manager  type.
     *  @param leaderboard string with the leaderboard name created on the service account
     *  @param ts specify which time scope results you want
     *  @param playerIds_ specify the list to request
     *  @return true if everything is ok
     * */
    public boolean getScores(NwResultsManagerType managerType, String leaderboard, int pageToken_, int maxResults_, NwResultsTimeScope ts, String[] playerIds_, boolean playerCentered_, int collection_) {
        if (s_ManagersList != null) {
            NwLog.d(String.format("getScores:%s", managerType.toString()));
            for (NwGenericResultsManager manager:s_ManagersList) {
                if (manager!=null) {
                    if (manager.getManagerType() == managerType) {
                        return manager.getScores(leaderboard, pageToken_, maxResults_, ts, playerIds_, playerCentered_, collection_);
                    }
                }
            }
        }
        return false;
    }
    
    /** Present the leaderboard view so user can see it's score into a Leaderboard
     *
     *  @param managerType specify the manager  type.
     *  @param leaderboardName string with the leaderboard name created on the service account
     *  @return true if everything is ok
     * */
    public  boolean showLeaderboard(NwResultsManagerType managerType, String leaderboardName) {
        if (s_ManagersList != null) {
            NwLog.d(String.format("showLeaderboard:%s", managerType.toString()));
            for (NwGenericResultsManager manager:s_ManagersList) {
                if (manager!=null) {
                    if (manager.getManagerType() == managerType) {
                        return manager.showLeaderboard(leaderboardName);
                    }
                }
            }
        }
        
        return false;
    }

    /** Send the achievement to the service platform.
     *  @param managerType specify the manager  type.
     *  @param achievementName name of the achievement to send to the service
     *  @param variance achievement variance
     *  @return true if everything is ok
     *  */
    public  boolean sendAchievement(NwResultsManagerType managerType, String achievementName, int variance) {
        if (s_ManagersList != null) {
            NwLog.d(String.format("sendAchievement:%s", managerType.toString()));
            for (NwGenericResultsManager manager:s_ManagersList) {
                if (manager!=null) {
                    if (manager.getManagerType() == managerType) {
                        return manager.sendAchievement(achievementName, variance);
                    }
                }
            }
        }
        return false;
    }
    
    /** To get notified of your achievements in the different services. This will find the achievements of the current user
     * @param managerType specify the manager  type.
     * @return true if everything is ok
     **/
    public  boolean getAchievements(NwResultsManagerType managerType) {
        if (s_ManagersList != null) {
            NwLog.d(String.format("getAchievements:%s", managerType.toString()));
            for (NwGenericResultsManager manager:s_ManagersList) {
                if (manager!=null) {
                    if (manager.getManagerType() == managerType) {
                        return manager.getAchievements();
                    }
                }
            }
        }
        return false;
    }

    
    // #############################
    // ##############
    // ######
    
    /** Display in a screen the acheivements of the service platform (you need achievements created on the service account [Plus|GameCircle...]) */
    public  boolean showAchievements(NwResultsManagerType managerType) {
        if (s_ManagersList != null) {
            NwLog.d(String.format("showAchievements:%s", managerType.toString()));

            for (NwGenericResultsManager manager:s_ManagersList) {
                if (manager!=null){
                    if (manager.getManagerType() == managerType) {
                        return manager.showAchievements();
                    }
                }
            }
        }
        
        return false;
    }
    
    /**	This function must be called from all the activities onActivityResult */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        NwLog.d("onActivityResult");
        if (s_ManagersList != null) {
            for (NwGenericResultsManager manager:s_ManagersList) {
                // Every manager receives the result whatever its type; addManager never stores
                // null, so no null check is made here.
                manager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    // ##############
    // ##############
    // ######
    
    /** @return true if the NwResultsLib debug log is activated **/
	public static boolean getDebugLogEnabled() {
		return NwLog.isLogEnabled();
	}
	
	/** Enables or disables the internal debug message log. 
	 * @param isEnabled true if needs to be enabled
	 */
	public static void setDebugLogEnabled( boolean isEnabled )
	{
		NwLog.setLogEnabled( isEnabled );
	}
	
	/**
	 * Sets the debug log level to be printed. 
	 * @param logLevel level to print
	 */
	public static void setDebugLogLevel( int logLevel )
	{
		// The tag is reset to NWRL whenever the level is set.
		NwLog.setLogTag( "NWRL" );
		NwLog.setLogLevel( logLevel );
	}
	
}
