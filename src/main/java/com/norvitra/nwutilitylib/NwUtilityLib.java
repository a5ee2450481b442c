/*
 * Static facade that gives a host app, and native code started by nativeInit, access to device and
 * server utilities. These cover signed-in cloud file reads and writes, two JSON POST requests,
 * alarm-driven local notifications, store rating links, install-source and root checks, and
 * connectivity and IPv4 checks. Every field except the TAG constant is static, so the
 * sharedInstance singleton and any other instance share the same state, except that each
 * constructor call replaces the notification map. Callers set the delegate and environment params,
 * then call initAppContext with the main activity and then onCreate, before using the server,
 * notification or cloud methods that read those fields.
 */
package com.norvitra.nwutilitylib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.norvitra.Utils.NotificationPublisher;
import com.norvitra.Utils.NwHttpConnection;
import com.norvitra.Utils.NwUtilityLibConstants;
import com.norvitra.nwutilitylib.Notifications.NotificationsManager;
import com.norvitra.nwutilitylib.PushNotifications.NwGCMManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NwUtilityLib {

    /**
     * Read by addCommonParameters on every server request, so initEnvironmentParams must run
     * before CheckDailyGiftAvailable or CheckForceUpdate.
     */
    private static String mLanguageCode;
    private static String mBundleId;
    /**
     * Read each time an NwHttpConnection is built, so changeServerAddress only affects requests
     * started after it.
     */
    private static String mServerAddress;
    private final String TAG = "NwUtilityLib";
    private static NwUtilityLibDelegate mUtilityLibDelegate;
    private static NwUtilityLib sharedInstance = null;
    /**
     * Held statically and used as the source of the application context, package manager and
     * system services; methods that use it either check for null or require initAppContext to have
     * run.
     */
    private static Activity mActivity = null;
    /**
     * Stays null until onCreate runs; the cloud read and write methods and signInToGoogle refuse
     * to work until then.
     */
    private static NwGoogleCloud cloudInstance = null;
    /**
     * Last request code handed out by the deprecated scheduler; it serves as both the notification
     * id and the broadcast PendingIntent request code.
     */
    private static int mNotificationCount = 0;
    /**
     * -1 means unset; the deprecated scheduler aborts until setNotificationIcon supplies a real
     * resource id.
     */
    private static int mIconId = -1;
    
    /**
     * Maps each notifId to its request code so the deprecated CancelLocalNotif can rebuild the
     * matching PendingIntent.
     */
    private static Map<String, Integer> mMapNotification;
    
    public NwUtilityLib()
    {
        // The map is static but created here, so constructing a second instance discards every
        // tracked notifId.
        mMapNotification = new HashMap<String, Integer>();
    }
    
    public static NwUtilityLib sharedInstance()
    {
        // The instance is created on first call and reused afterwards.
        if (sharedInstance == null)
        {
            sharedInstance = new NwUtilityLib();
        }
        return sharedInstance;
    }
    
    // get/set
    public static synchronized Map<String, Integer> getMapNotification(){
        // Returns null if no instance has been constructed yet, which is why callers null-check
        // it.
        return mMapNotification;
    }
    
    public void SetDelegate(NwUtilityLibDelegate delegate)
    {
    	NwUtilityLib.mUtilityLibDelegate = delegate;
    }
    
    public void initEnvironmentParams(String bundleId, String languageCode, String serverAddress)
    {
        // Set Server language code
        NwUtilityLib.mLanguageCode = languageCode;
        // Set Server Bundle Id
        NwUtilityLib.mBundleId = bundleId;
        // Set Server Address
        NwUtilityLib.mServerAddress = serverAddress;
    }
    
    public void initAppContext(Activity mainActivity, Bundle savedInstanceState)
    {
    	NwUtilityLib.mActivity       = mainActivity;

    	// Passes the application context and the launch intent's extras, which are null when the
    	// intent carries none.
    	NotificationsManager.SetContext(mainActivity.getApplicationContext(), mainActivity.getIntent().getExtras());
    	NwGCMManager.setActivity(mainActivity);
        // Native initialization runs last, after the Java side already holds the activity.
        NwUtilityLib.nativeInit();
    }

    public static native void nativeInit();
    
    @Deprecated
    public void setNotificationIcon(int nIconId){
        mIconId = nIconId;
    }
    
    public void initPushNotificationData(String senderId, String serverAddress, String gameId){
        NwGCMManager.initPushNotificationData(senderId, serverAddress, gameId);
    }
    
    public void startPushNotificationRegistration(long userId, String gameData){
        NwGCMManager.Init(userId, gameData);
    }
    
    public void setDefaultIconsForNotifications(final int iconLowId, final int iconHighId){
        NotificationsManager.setDefaultLargeNotificationIcon(iconHighId);
        NotificationsManager.setDefaultSmallNotificationIcon(iconLowId);
    }
    
    public void changeServerAddress(String newServerAddress)
    {
    	NwUtilityLib.mServerAddress = newServerAddress;
    }
    
    public String getVersionName()
    {
    	// Stays null when initAppContext has not run or the package lookup throws.
    	String versionName = null;
        if (mActivity != null)
        {
	        try {
	        	versionName = mActivity.getApplicationContext().getPackageManager()
						         .getPackageInfo(mActivity.getApplicationContext().getPackageName(), 0)
						         .versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
        }
        return versionName;
    }
    
    public String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }
    
    public boolean CheckDailyGiftAvailable(String playerPid) 
    {
    	// The checks run in this order and each returns false before any network work: delegate
    	// first, then pid.
    	if (NwUtilityLib.getDelegate() == null)
        {
        	Log.e(TAG, "CheckDailyGiftAvailable: null delegate; call will be ignored");
            return false;
        }
        
        if (playerPid == null)
        {
            Log.e(TAG, "CheckDailyGiftAvailable: null userId; call will be ignored");
            return false;
        } 
        
        boolean retVal = false;
        
        JSONObject dataJson = new JSONObject();
        try {
            // The op value in the body matches the request id 8 passed to sendRequest below.
            dataJson.put("op", 8);
            dataJson.put("pid", playerPid);
            
            // The length is the byte count of the platform default encoding (UTF-8 on Android), so
            // a non-ASCII pid adds more than one byte per character.
            String data = addCommonParameters(dataJson).toString();
            NwHttpConnection connection = new NwHttpConnection(mServerAddress, NwUtilityLib.getDelegate());
	        
	        try 
	        {
				// Returns whatever sendRequest reports; an IOException or JSONException leaves the
				// result false.
				retVal = connection.sendRequest("/Api/getAvailableGift", 
						                   data, 
						                   data.getBytes().length, 
						                   8, 
						                   "POST");
			}
	        catch (IOException e)
	        {
				e.printStackTrace();
			}
        } 
        catch (JSONException e1) {
			e1.printStackTrace();
		}
        
        return retVal;
    }

	public boolean CheckForceUpdate(NwUtilityLibConstants.NW_UTILITY_STORE store) {
		if (NwUtilityLib.getDelegate() == null)
		{
			Log.e(TAG, "CheckForceUpdate: null delegate; call will be ignored");
			return false;
		}

		boolean retVal = false;

		JSONObject jsonVersion = new JSONObject();
		NwHttpConnection connection = new NwHttpConnection(mServerAddress,
				NwUtilityLib.getDelegate());

		try {			
			// The op value 24 matches the request id passed to sendRequest.
			jsonVersion.put("op", 24);
			jsonVersion.put("platform", store);

			jsonVersion = addCommonParameters(jsonVersion);

			try {
				retVal = connection
						.sendRequest(
								"/Other/checkVersion",
								jsonVersion.toString(),
								jsonVersion.toString().getBytes().length,
								24,
								"POST");
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return retVal;
	}
   
    JSONObject addCommonParameters(JSONObject obj)
    {
    	// Adds appid and lang to the caller's object in place and returns that same object, or
    	// null if a put throws.
    	JSONObject modifiedObj = new JSONObject();
    	try {
    		obj.put("appid", mBundleId);
			obj.put("lang", mLanguageCode);
			modifiedObj = obj;
		} catch (JSONException e) {
			e.printStackTrace();
			modifiedObj = null;
		}
        return modifiedObj;
    }

    public void ScheduleLocalNotif(String [] params)
    {
        // Non-deprecated path: scheduling and cancelling are left to NotificationsManager, which
        // does not touch mMapNotification or mNotificationCount.
        NotificationsManager.JScheduleNotifications(params);
    }

    public void CancelLocalNotif()
    {
        NotificationsManager.CancelAllSystemNotifications();
    } 

  @Deprecated
    public void ScheduleLocalNotif(String notifId, final int delaySecond, String title, String message)
    {
        if (mActivity == null){
            Log.e(TAG, "ScheduleNotif: null activity; call will be ignored");
            return;
        }
        
       String titleParam = title;

        if (titleParam == null){
            Log.e(TAG, "ScheduleNotif: null titleParam; call will be ignored");
            return;
        }
        
        String messageParam = message;
        
        if (messageParam == null){
            Log.e(TAG, "ScheduleNotif: null messageParam; call will be ignored");
            return;
        }
        
        final Context appContext = mActivity.getApplicationContext();
        
        if (appContext == null) {
            Log.e(TAG, "ScheduleNotif: null appContext; call will be ignored");
            return;
        }
        
        // Request codes restart at 0 whenever the map is empty. Example: schedule "a" gives 0 and
        // "b" gives 1; cancelling both empties the map; the next id gets 0 again. Reusing a
        // notifId overwrites its entry with the new code.
        if (mMapNotification.isEmpty()){
            mNotificationCount=0;
            mMapNotification.put(notifId, mNotificationCount);
        } else {
            mNotificationCount++;
            mMapNotification.put(notifId, mNotificationCount);
        }
        
        android.app.Notification.Builder builder = new android.app.Notification.Builder(appContext);
        
        builder.setContentTitle(titleParam);
        builder.setContentText(messageParam);
        builder.setAutoCancel(true);
        
        Intent notificationIntent = new Intent(appContext, mActivity.getClass());
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one content
        // PendingIntent, and each new one updates it; tapping opens the main activity's class.
        PendingIntent appIntent = PendingIntent.getActivity(appContext, 
                                                            0, 
                                                            notificationIntent, 
                                                            PendingIntent.FLAG_UPDATE_CURRENT);      
        builder.setContentIntent(appIntent);    

        // This runs after the map entry and counter have already been updated.
        if (mIconId == -1){
            Log.e(TAG, "ScheduleNotif: iconId not set; Please call setNotificationIcon(int nIconId); "+
                       " call will be ignored");
            return;
        }
        
        builder.setSmallIcon(mIconId);
        
        Notification notification;
        // Below API 16 Builder.build() does not exist, so the older getNotification() is used.
        if(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN)
            notification = builder.getNotification();
        else
            notification = builder.build();
        
        // Plain assignment replaces every flag with auto-cancel alone.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        
        Intent notificationIntentBroadCast = new Intent(appContext, NotificationPublisher.class);
        notificationIntentBroadCast.putExtra(NotificationPublisher.NOTIFICATION_ID, mNotificationCount);
        notificationIntentBroadCast.putExtra(NotificationPublisher.NOTIFICATION, notification);
        // Each alarm uses its own request code, so FLAG_UPDATE_CURRENT does not merge one pending
        // broadcast into another; the receiver gets the id and the built notification as extras.
        PendingIntent broadcast = PendingIntent.getBroadcast(appContext, mNotificationCount, notificationIntentBroadCast, PendingIntent.FLAG_UPDATE_CURRENT);
        
        // Uses long arithmetic so large delays do not overflow: 3,000,000 seconds is 3,000,000,000
        // ms, which exceeds the int range.
        long futureInMillis = SystemClock.elapsedRealtime() + (delaySecond*1000L);
        
        AlarmManager alarmManager = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);
        
        // The && short-circuit means isDozeWhiteListed, an API 23 call, only runs on API 23 or
        // later.
        if(isDozeSupported() && isDozeWhiteListed())
        {
        	alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME, futureInMillis, broadcast);
        }
        else 
        {
        	// ELAPSED_REALTIME is not a wakeup type, so an alarm that comes due while the device
        	// sleeps is delivered at the next wake.
        	alarmManager.set(AlarmManager.ELAPSED_REALTIME, futureInMillis, broadcast);
        }
    }
       
    @Deprecated
    public void CancelLocalNotif(String notifId) {
        
        // The map is null when no instance was ever constructed.
        if (mMapNotification == null)
        {
            Log.e(TAG, "CancelLocalNotif: notifications queue is empty; call will be ignored");
            return;
        } else if (mMapNotification.isEmpty())
        {
            Log.e(TAG, "CancelLocalNotif: notifications queue is empty; call will be ignored");
            return;
        }
        
        if (!mMapNotification.containsKey(notifId))
        {
            Log.e(TAG, "CancelLocalNotif: the requested notification was not scheduled; call will be ignored");
            return;
        }
        // The anonymous Runnable's init method copies notifId into a field and returns the
        // Runnable, so run() sees the requested id.
        mActivity.runOnUiThread(new Runnable(){
            
            String notifId;
            public Runnable init(String notifId)
            {
                this.notifId = notifId;
                return this;
            }

            public void run()
               {
               if (NwUtilityLib.getMapNotification() != null)
               {
                           int requestId = NwUtilityLib.getMapNotification().get(notifId).intValue();
                           Context appContext = mActivity.getApplicationContext();
                        // PendingIntent matching ignores extras, so a bare intent with the same
                        // receiver and request code finds the broadcast created at scheduling
                        // time.
                        PendingIntent broadcast = PendingIntent.getBroadcast(appContext, requestId, new Intent(appContext, NotificationPublisher.class), 0);
                        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                        alarmManager.cancel(broadcast);
                        // Removing the entry lets the request-code counter restart at 0 once the
                        // map is empty.
                        NwUtilityLib.getMapNotification().remove(notifId);
               }
               }
        
        }.init(notifId));
    }
    
    public void RateMe(String appId)
    { 
        // Requires initAppContext to have run, because mActivity is dereferenced without a check.
        Context appContext = mActivity.getApplicationContext();
        PackageManager packageManager = appContext.getPackageManager();
        // Null when the package manager has no installer recorded for this app.
        String installer = packageManager.getInstallerPackageName(appContext.getPackageName());
        if (installer == null) 
        {
            List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_ACTIVITIES);
            for (PackageInfo packageInfo: packages) 
            {
                // With no installer recorded, any installed package whose name contains this
                // substring selects that store; the first match wins, and otherwise the default
                // store links are used.
                if (packageInfo.packageName.contains("samsungapps")) 
                { 
                    RateMeLaunch(appContext, "samsungapps://ProductDetail/", "http://www.samsungapps.com/appquery/appDetail.as?appId=", appId);
                    return;
                }
            }           
            RateMeLaunch(appContext, "market://details?id=", "http://play.google.com/store/apps/details?id=", appId);
        } 
        else if(installer.contains("amazon")) 
        {   
            RateMeLaunch(appContext, "amzn://apps/android?p=", "http://www.amazon.com/gp/mas/dl/android?p=", appId);
        } 
        else if(installer.contains("samsung")) 
        { 
            RateMeLaunch(appContext, "samsungapps://ProductDetail/", "http://www.samsungapps.com/appquery/appDetail.as?appId=", appId);
            
        } else 
        {
            RateMeLaunch(appContext, "market://details?id=", "http://play.google.com/store/apps/details?id=", appId);
        }                                                           
    }
    
    private void RateMeLaunch(Context appContext, String appLinkPrefix,String webPrefix, String appId)
    {
        try 
        {
            // The store app scheme is tried first; FLAG_ACTIVITY_NEW_TASK is needed because the
            // activity is started from an application context.
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appLinkPrefix + appId));
            rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(rateIntent);
        } catch (ActivityNotFoundException anfe) 
        {
            // Falls back to the web URL; if that also finds no activity, the failure is swallowed
            // and RateMe returns with no signal.
            try 
            {
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webPrefix + appId));
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(rateIntent);
            } catch (ActivityNotFoundException anfex) 
            {
            }
        }
    }

    public boolean hasInternetConnection(){
        System.out.println("java hasInternetConnection");
        boolean out = false;
        if (mActivity == null){
            Log.e(TAG, "null activity. Please call initAppActivity");
            return out; // false
        }
        
        ConnectivityManager cm = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true only when there is an active network and it reports itself connected;
        // getActiveNetworkInfo returns null when there is no active network.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
           out =  true;
        }    
        return out;
    }
    
    public boolean WriteFileToCloud(String filename, byte[] data, int dataSize)
    {
        // Only the caller-supplied dataSize is checked against 25165824; WriteFile receives the
        // whole array regardless.
        if (dataSize > 25165824)
        {
            Log.e(TAG, "Data is limited to 3 MB!");
            return false;
        } 
        
        if (filename == null)
        {
            Log.e(TAG, "Filename cannot be null");
            return false;
        }
        
        // Login is checked through NwGoogleCloud.sharedInstance() before cloudInstance is checked,
        // so this test can run before onCreate.
        if(!NwGoogleCloud.sharedInstance().isLoggedInToGoogle())
        {
            Log.e(TAG, "User is not logged in");
            return false;
        }
        
        if (cloudInstance == null)
        {
             Log.e(TAG, "Please call NwUtilityLib.OnCreate first!");
             return false;
        }
        
        // True only means WriteFile was called; this method returns nothing about the write's
        // outcome.
        cloudInstance.WriteFile(filename, data);
        
        return true;
    }
    
    public boolean ReadDataFromCloud(String filename)
    {
        if (cloudInstance == null)
        {
            Log.e(TAG, "Please call NwUtilityLib.OnCreate first!");
            
            return false;
        } 
            
        if (filename == null)
        {
            Log.e(TAG, "Filename cannot be null");
            return false;
        }
            
        if (!NwGoogleCloud.sharedInstance().isLoggedInToGoogle())
        {
            Log.e(TAG, "User is not logged in");
            return false;
        }
            
        // As with writes, true only means the read was started; the data itself is not returned
        // here.
        cloudInstance.readData(filename);
            
        return true;
    }
    
    public boolean isDeviceRooted() 
    {
        // The checks run in order and return at the first hit: build tags, then fixed su paths,
        // then a which lookup.
        final String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys"))
        {
            return true;
        }

        String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                           "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                           "/system/bin/failsafe/su", "/data/local/su" 
                         };
        for (String path : paths) 
        {
            if (new File(path).exists()) 
            {
            	return true;
            }
        }
        Process process = null;
        try
        {
            // Any output line from which counts as rooted; any Throwable, including a missing
            // which binary, counts as not rooted.
            process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null)
                return true;
            else
                return false;
        } catch (Throwable t)
        {
            return false;
        } finally 
        {
            // The child process is destroyed on every exit path, including the early returns.
            if (process != null) 
            	process.destroy();
        }
    }
    
    public boolean isAppInstalledFromPlayStore(){
    	boolean ret = false;
        
        if (mActivity == null){
            Log.e(TAG, "Null main activity! Cannot check the source of the download");
        } else {
            PackageManager pm = mActivity.getPackageManager();
            
            if (pm == null) {
                Log.e(TAG, "Null package manager! Cannot check the source of the download");
            } else {
                String appInstallSource = pm.getInstallerPackageName(mActivity.getPackageName());
                if (appInstallSource == null) {
                    ret = false;
                } else {
                    // Returns true only for one exact installer package name; a null or different
                    // installer gives false.
                    if (appInstallSource.equals("com.android.vending")) {
                        ret = true;
                    }
                }
            }
        }
        
        return ret;
    }
    
    public String getApplicationSource()
    {
    	String ret = null;
        
        if (mActivity == null){
            Log.e(TAG, "Null main activity! Cannot check the source of the download");
        } else {
            PackageManager pm = mActivity.getPackageManager();
            
            if (pm == null) {
                Log.e(TAG, "Null package manager! Cannot check the source of the download");
            } else {
                // Returns the raw installer package name, or null when none is recorded or
                // mActivity is unset.
                ret = pm.getInstallerPackageName(mActivity.getPackageName());
            }
        }
        
        return ret;
    }
    
    /**
     * Relies on mActivity already being set by initAppContext. The cloud object is created once;
     * each call hands it the current activity and delegate, then forwards onCreate.
     */
    public static void onCreate(Bundle savedInstanceState){
        // Initialize Google cloud class
        NwGoogleCloud.initCloud(mActivity, NwUtilityLib.getDelegate());
        if (cloudInstance == null)
        {
            cloudInstance = NwGoogleCloud.sharedInstance();
        }
        
        cloudInstance.onCreate(savedInstanceState);
    }
    
    public static void onResume()
    {
        if (mActivity != null)
        {
            NotificationManager manager =
                    (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);

            if (manager != null)
            {
                // Clears every notification this app is showing. The id counter and map are left
                // as they are: alarms still pending keep their request codes.
                manager.cancelAll();
            }
        }
    }
    
    public void signInToGoogle() {
        // Sign-in needs the cloud object created by onCreate.
        if (cloudInstance == null)
        {
            Log.e(TAG, "Please call NwUtilityLib.OnCreate first!");
        } else {
            cloudInstance.signIn();
        }
    }
    public static NwUtilityLibDelegate getDelegate() {
        return mUtilityLibDelegate;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only after onCreate has created the cloud object; before that they
        // are dropped.
        if (cloudInstance != null)
        {
            cloudInstance.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    public void GetExtraFromIntent(Intent intent)
    {
        NwGCMManager.getExtraFromIntent(intent);
    }
    
    public boolean IsIpAddressValid(String ipAddress)
    {
        boolean ret = false;
        
        if (ipAddress != null)
        {
            ArrayList<String> ipFields = new ArrayList<String>(Arrays.asList(ipAddress.split("\\.")));
            
            if (ipFields.size() == 4)
            {
                for (int i=0; i<ipFields.size();i++)
                {
                    int nCurrentIPField;
                    try {
                        nCurrentIPField = Integer.parseInt(ipFields.get(i));
                    } catch (NumberFormatException e) {
                        // Non-numeric field
                        return ret;
                    }
                    // Any field outside 0 to 255, such as 256, returns false at once.
                    if (nCurrentIPField < 0 || nCurrentIPField > 255)
                        return ret;
                }
                ret = true;
            }
        }
            
        return ret;
    }
    
    protected boolean isDozeSupported(){
    	// Doze and setAndAllowWhileIdle exist from API 23 (M) onward.
    	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
    
    @TargetApi(Build.VERSION_CODES.M)
    private boolean isDozeWhiteListed(){
    	// Dereferences mActivity, so this is only reached once initAppContext has run.
    	PowerManager pm = (PowerManager)mActivity.getSystemService(Context.POWER_SERVICE);
    	return pm.isIgnoringBatteryOptimizations(mActivity.getPackageName());
    }
}
