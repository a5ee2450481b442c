/*
 * Keeps one static list of social-service managers, at most one per NwSocialManagerType, and
 * routes each game call to the manager registered for the requested type. The add methods build a
 * concrete Google, Facebook or Amazon GameCircle manager and register it through addManager. Every
 * dispatch method scans the list, calls the first manager whose type matches and returns that
 * manager's result, or false when nothing is registered or no type matches. The first
 * getSharedInstance call runs nativeInit, and onDestroy runs onNwslTerminate. onActivityResult and
 * the debug settings are static, so they work without the singleton.
 */
package com.vellafen.nwsociallib;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.vellafen.nwloginlib.NwLoginLib;
import com.vellafen.nwsociallib.NwSocialLibConstants.NwSocialManagerType;
import com.vellafen.nwsociallib.AmazonGameCircle.NwAmazonGameCircleSocialManager;
import com.vellafen.nwsociallib.Facebook.NwFacebookSocialManager;
import com.vellafen.nwsociallib.Google.NwGoogleSocialManager;
import com.vellafen.nwsociallib.Model.NwRequestToFriendsParams;
import com.vellafen.nwsociallib.Model.NwSocialUserData;
import com.vellafen.nwsociallib.Utils.NwLog;

import java.util.ArrayList;

public class NwSocialLib {

    /**
     * Lazily created singleton; only getSharedInstance assigns it.
     */
    private static NwSocialLib sharedInstance;

    private static String VERSION = "1.1.0";
    /**
     * Static and created on the first addManager call, so it stays null until a manager is
     * registered; every dispatch method treats null as "nothing registered" and returns false.
     */
    private static ArrayList<NwGenericSocialManager> s_ManagersList;

    private NwSocialLib() {
        Log.d("NwSocialLib", "NwSocialLib VERSION " + VERSION);
    }

    /**
     * The first call creates the instance and runs nativeInit exactly once; later calls return the
     * same object. The add methods are instance methods, so registering a manager always goes
     * through here, and therefore happens after nativeInit.
     */
    public static NwSocialLib getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NwSocialLib();
            nativeInit();
        }
        return sharedInstance;
    }
    
    /*
	 * NwSocialManager add managers methods
	 */
    
    /**
     * Method used to initiate game services manager.
     * @param nwSocialManagerDelegate -in- This is the NwSocialLibDelegate where all the callbacks will be sent.
     * @param activity -in- This is the Activity where the game services will be created.
     * @return true if all was correctly initiated, false otherwise.
     */
    public boolean addGooglePlusManager(NwSocialLibDelegate nwSocialManagerDelegate,
            Activity activity, boolean debugEnabled) {
        // Stays true unless the delegate is null or a Google manager is already registered.
        boolean bSuccess = true;

        NwLog.d(String.format("addGooglePlusManager"));
        // A null delegate is rejected before any manager object is built, so nothing is added to
        // the list.
        if (nwSocialManagerDelegate == null) {
            NwLog.e(String.format("addGooglePlusManager: NOT ADDED - specify a valid delegate"));
            bSuccess = false;
        } else {
            // The manager is constructed before the duplicate check, so a second call still builds
            // a new Google manager, which addManager then drops and this method reports as false.
            NwGoogleSocialManager googleSocialManager = new NwGoogleSocialManager(nwSocialManagerDelegate, activity, debugEnabled);
            if (addManager(googleSocialManager) == false) {
                bSuccess = false;
                NwLog.w(String.format("addGooglePlusManager: ALREADY added"));
            } else {
                NwLog.d(String.format("addGooglePlusManager: added"));
            }
        }
        return (bSuccess);
    }

    /**
     * Method used to initiate facebook.
     * @param nwSocialManagerDelegate -in- This is the NwSocialLibDelegate where all the callbacks will be sent.
     * @param activity -in- This is the Activity where the game services will be created.
     * @return true if all was correctly initiated, false otherwise.
     */
    public boolean addFacebookManager(NwSocialLibDelegate nwSocialManagerDelegate,
            Activity activity, boolean debugEnabled) {
        boolean bSuccess = true;
        NwLog.d(String.format("addFacebookManager"));
        if (nwSocialManagerDelegate == null) {
            NwLog.e(String.format("facebookManager: NOT ADDED - specify a valid delegate"));
            bSuccess = false;
        } else {
            // As with Google, the Facebook manager is built first and may be discarded if one of
            // its type already exists.
            NwFacebookSocialManager facebookSocialManager = new NwFacebookSocialManager(nwSocialManagerDelegate, activity, debugEnabled);
            if (addManager(facebookSocialManager) == false) {
                bSuccess = false;
                NwLog.w(String.format("facebookManager: ALREADY added"));

            } else {
                NwLog.d(String.format("facebookManager: added"));
            }
        }
        return bSuccess;
    }

    /**
     * Method used to initiate the Amazon GameCircle manager.
     * @param nwSocialManagerDelegate -in- This is the NwSocialLibDelegate where all the callbacks will be sent.
     * @param activity -in- This is the Activity where the game services will be created.
     * @return true if all was correctly initiated, false otherwise.
     */
    public boolean addAmazonGameCircleManager(NwSocialLibDelegate nwSocialManagerDelegate,
            Activity activity) {
        boolean bSuccess = true;

        NwLog.d(String.format("addAmazonGameCircleManager"));
        if (nwSocialManagerDelegate == null) {
            NwLog.e(String.format("addAmazonGameCircleManager: NOT ADDED - specify a valid delegate"));
            bSuccess = false;
        } else {
            // Unlike the other two managers, this constructor takes no debug flag.
            NwAmazonGameCircleSocialManager amazonGameCircleSocialManager = new NwAmazonGameCircleSocialManager(nwSocialManagerDelegate, activity);
            if (addManager(amazonGameCircleSocialManager) == false) {
                bSuccess = false;
                NwLog.w(String.format("amazonGameCircleManager: ALREADY added"));
            } else {
                NwLog.d(String.format("amazonGameCircleManager: added"));
            }
        }
        return bSuccess;
    }

    /**
     * Counts registered managers that share the new manager's type and appends it only when the
     * count is zero. For example, with [Google] registered, adding Facebook gives a count of 0 and
     * returns true, while adding a second Google gives a count of 1 and returns false with the
     * list unchanged. This is what keeps at most one manager per type in the list.
     */
    private boolean addManager(NwGenericSocialManager GenericSocialManager) {
        boolean bSuccess = true;
        int iCount = 0;

        if (s_ManagersList == null) {
            s_ManagersList = new ArrayList<NwGenericSocialManager>();
        }

        for (NwGenericSocialManager socialManager : s_ManagersList) {
            if (socialManager.getManagerType() == GenericSocialManager.getManagerType()) {
                iCount++;
            }
        }

        if (iCount == 0) {
            s_ManagersList.add(GenericSocialManager);
        } else {
            bSuccess = false;
        }

        return bSuccess;
    }

    /*
	 * NwSocialManager login manager
	 */
    public boolean loginManager(NwSocialManagerType managerType,
            String stringResourceAppId) {
        // Stays false when the list is null or no manager has the type; the base
        // NwGenericSocialManager.login also returns false for a manager that does not override it.
        boolean bSuccess = false;
        if (s_ManagersList != null) {
            NwLog.d(String.format("loginManager:%s", managerType.toString()));
            // Only the first matching manager is used; the break stops the scan there.
            for (NwGenericSocialManager socialManager : s_ManagersList) {
                if (socialManager.getManagerType() == managerType) {
                    bSuccess = socialManager.login(stringResourceAppId);
                    break;
                }
            }
        }
        return (bSuccess);
    }

    /**
     * Returns the matching manager's answer directly, and false when the list is null or no
     * manager has the type.
     */
    public boolean isManagerLoggedIn(NwSocialManagerType managerType) {
        if (s_ManagersList != null) {
            for (NwGenericSocialManager socialManager : s_ManagersList) {
                if (socialManager.getManagerType() == managerType) {
                    return socialManager.isManagerLoggedIn();
                }
            }
        }
        return false;
    }

    /*
	 * NwSocialManager logout manager
	 */
    public boolean logoutManager(NwSocialManagerType managerType) {
        boolean bSuccess = false;

        if (s_ManagersList != null) {
            NwLog.d(String.format("logoutManager:%s", managerType.toString()));
            for (NwGenericSocialManager socialManager : s_ManagersList) {
                if (socialManager.getManagerType() == managerType) {
                    bSuccess = socialManager.logout();
                    break;
                }
            }
        }
        return (bSuccess);
    }

    /* 
     * get google+ ID
     */
    public String getGooglePlusID() {
        // This only checks that some manager has been registered, not that it is the Google one;
        // the ID itself comes from NwLoginLib.
        if (s_ManagersList == null) {
            NwLog.e(String.format("getGooglePlusID failed null s_ManagersList"));
            return null;
        }
        NwLog.d(String.format("getGooglePlusID"));
        return NwLoginLib.sharedInstance().getGooglePlusID();
    }

    /*
	 * NwSocialManager fetchCurrentPlayerDetails
	 */
    public boolean fetchCurrentPlayerDetails(NwSocialManagerType managerType) {
        // Same first-match dispatch as loginManager; the player details arrive later through the
        // manager's delegate, and this return value only reports whether the call was started.
        boolean bSuccess = false;
        if (s_ManagersList != null) {
            NwLog.d(String.format("fetchCurrentPlayerDetails:%s", managerType.toString()));
            for (NwGenericSocialManager socialManager : s_ManagersList) {
                if (socialManager.getManagerType() == managerType) {
                    bSuccess = socialManager.fetchCurrentPlayerDetails();
                    break;
                }
            }
        }
        return (bSuccess);
    }

    /*
	 * NwSocialManager fetchCurrentPlayerFriendsListFromManager
	 */
    public boolean fetchCurrentPlayerFriendsListFromManager(
            NwSocialManagerType managerType) {
        // Friends-list results likewise reach the game through
        // fetchCurrentPlayerFriendsListCallback on the delegate.
        boolean bSuccess = false;
        if (s_ManagersList != null) {
            NwLog.d(String.format(
                    "fetchCurrentPlayerFriendsListFromManager:%s",
                    managerType.toString()));
            for (NwGenericSocialManager socialManager : s_ManagersList) {
                if (socialManager.getManagerType() == managerType) {
                    bSuccess = socialManager.fetchCurrentPlayerFriendsList();
                    break;
                }
            }
        }
        return (bSuccess);
    }

    /*
	 * NwSocialManager loadAvatarsFromManager
	 */
    public boolean loadAvatarsFromManager(NwSocialManagerType managerType,
            NwSocialUserData[] socialUserData) {
        // The array is handed to the manager unchanged; per-avatar progress is reported through
        // loadAvatarFinishedCallback.
        boolean bSuccess = false;
        if (s_ManagersList != null) {
            NwLog.d(String.format("loadAvatarsFromManager:%s",
                    managerType.toString()));
            for (NwGenericSocialManager socialManager : s_ManagersList) {
                if (socialManager.getManagerType() == managerType) {
                    bSuccess = socialManager.loadAvatarsForPlayers(socialUserData);
                    break;
                }
            }
        }
        return (bSuccess);
    }

    /*
	 * NwSocialManager sendRequestToFriendsForManager
	 */
    public boolean sendRequestToFriendsForManager(NwSocialManagerType managerType,
            NwRequestToFriendsParams requestToFriendsParams) {
        boolean bSuccess = false;
        if (s_ManagersList != null) {
            NwLog.d(String.format("sendRequestToFriendsForManager:%s",
                    managerType.toString()));
            for (NwGenericSocialManager socialManager : s_ManagersList) {
                if (socialManager.getManagerType() == managerType) {
                    bSuccess = socialManager.sendRequestToFriends(requestToFriendsParams);
                    break;
                }
            }
        }
        return (bSuccess);

    }

    /* 
	 * NwSocialLib getNewRequestsForManager
	 */
    public boolean getNewRequestsForManager(NwSocialManagerType managerType, String[] notificationIdToIgnore) {
        // Returns early with false when nothing is registered; otherwise it uses the same
        // first-match dispatch as the other methods.
        boolean bSuccess = false;

        if (s_ManagersList == null) {
            return bSuccess;
        }
        for (NwGenericSocialManager socialManager : s_ManagersList) {
            if (socialManager.getManagerType() == managerType) {
                bSuccess = socialManager.getNewRequests(notificationIdToIgnore);
                break;
            }
        }
        return bSuccess;
    }

    /*
	 * NwSocialLib deleteNotificationForManager
	 */
    public boolean deleteNotificationForManager(NwSocialManagerType managerType, String notificationID) {
        // Calls every manager of the type; true when one of them accepted the delete.
        boolean bSuccess = false;
        // Written through System.out, so this line bypasses NwLog and ignores its enable flag and
        // log level.
        System.out.println("SocialLib.java: delete notification");
        if (s_ManagersList == null) {
            return false;
        }
        for (NwGenericSocialManager socialManager : s_ManagersList) {
            if (socialManager.getManagerType() == managerType) {
                bSuccess |= socialManager.deleteNotification(notificationID);
            }
        }
        return bSuccess;
    }

    /**
     * Same first-match dispatch; the Intent is passed to the manager unchanged.
     */
    public boolean handleDeepLink(NwSocialManagerType managerType, Intent responseIntent) {
        boolean bSuccess = false;

        if (s_ManagersList != null) {
            for (NwGenericSocialManager socialManager : s_ManagersList) {
                if (socialManager.getManagerType() == managerType) {
                    bSuccess = socialManager.handleDeepLink(responseIntent);
                    break;
                }
            }
        }
        return bSuccess;
    }

    /*
	 * Activity onActivityResult, forwarded to every manager
	 */
    static public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NwLog.d("onActivityResult");
        if (s_ManagersList != null) {
            for (NwGenericSocialManager socialManager : s_ManagersList) {
                socialManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /*
	 * SET/GET DEBUG INFO
     */
    static public boolean getDebugLogEnabled() {
        // Reads and writes only NwLog's flag; the managers themselves are not touched.
        return NwLog.isLogEnabled();
    }

    static public void setDebugLogEnabled(boolean value) {
        NwLog.setLogEnabled(value);
    }

    static public void setDebugLogLevel(int value) {
        // Resets the tag to "NWSL" on every call before the level is applied.
        NwLog.setLogTag("NWSL");
        NwLog.setLogLevel(value);
    }

    /*
	 *	onDestroy
     */
    static public void onDestroy() {
        // Only runs the native terminate hook; the static manager list and the singleton are left
        // as they are.
        onNwslTerminate();
    }

    /**
     * Native methods, so the library that provides them must already be loaded before the first
     * getSharedInstance call, or Java throws UnsatisfiedLinkError.
     */
    public static native void nativeInit();

    public static native void onNwslTerminate();
}
