/*
 * Keeps push registration state in static fields and drives registration, open reporting and the
 * on-disk settings file. setActivity must run first, since most methods use the stored activity as
 * their context. initPushNotificationData stores the sender, server and game ids and starts
 * NwGCMRegistrationIntentService only to fetch a token. Init then sets the user and game data and
 * either runs StartRegistrationFlow at once, when a token is known, or has the service fetch one
 * and run the flow itself. The flow compares the current user and token with the settings file and
 * POSTs a JSON description of the device to "/register/<gameId>". getExtraFromIntent reports a
 * tapped notification's "mid" to "/open/<gameId>".
 */
package com.norvitra.nwutilitylib.PushNotifications;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.norvitra.Utils.NwHttpConnection;
import com.norvitra.nwutilitylib.Notifications.NotificationsManager;
import com.norvitra.nwutilitylib.NwUtilityLib;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class NwGCMManager {
	public static final String SENT_TOKEN_TO_SERVER = "gcmSentTokenToServer";
	public static final String REGISTRATION_COMPLETE = "gcmRegistrationComplete";
	public static final String DEVICE_GMT = "deviceGMT";
	public static final String GCM_TOKEN = "gcmToken";
	public static final String DEVICE_LANG = "deviceLang";
	public static final String DEVICE_UDID = "deviceUDID";

	/**
	 * The file lives in the app's internal files directory and holds one JSON object; the listener
	 * and the registration service both read it.
	 */
	public static final String NOTIFICATIONS_SETTINGS_FILE = "notifications_settings.dat";

	private static final String TAG = "GCMManager";
	/**
	 * Created on the first sharedInstance call; every other member of the class is static and
	 * doesn't use the instance.
	 */
	private static NwGCMManager sharedInstance = null;

	/**
	 * Shared with NwGCMRegistrationIntentService, which stores the fetched token and any replaced
	 * token here.
	 */
	private static NwGCMDataObject m_oGCMInfo = null;
	private static Activity s_Activity = null; // Please set Main Activity for this class.
	private static BroadcastReceiver sRegistrationBroadcastReceiver;

	public NwGCMManager() {}

	// Singleton
	static public NwGCMManager sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new NwGCMManager();
		}
		return sharedInstance;
	}

	static public void setActivity(Activity aActivity) {
		s_Activity = aActivity;
	}
	
	@Deprecated
	static public boolean CheckPlayServices() {
		// Returns true only for ConnectionResult.SUCCESS; both failure branches just log, with no
		// dialog shown to the user.
		boolean aDeviceSupportsGoogle = false;
		int nResultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(s_Activity);
	    if (nResultCode != ConnectionResult.SUCCESS) {
	        if (GooglePlayServicesUtil.isUserRecoverableError(nResultCode)) {
				Log.i(TAG, "This device is not supported --- isUserRecoverableError");
	        } else {
				Log.i(TAG, "This device is not supported.");
	        }
	    } else {
			aDeviceSupportsGoogle = true;
		}
	    
	    return aDeviceSupportsGoogle;
	}

	static public void initPushNotificationData(String senderId, String serverAddress, String gameId) {
		// Replaces any earlier data object, including one that Init created and filled.
		m_oGCMInfo = new NwGCMDataObject(senderId, serverAddress, gameId);

		Intent intent = new Intent(s_Activity, NwGCMRegistrationIntentService.class);
		// false means the service only fetches and stores the token; the registration flow waits
		// for Init.
		intent.putExtra("startRegistration", false);
		s_Activity.startService(intent);
	}

	static public void Init(long userId, String gameData) {
		// Precondition: setActivity must already have been called, or nothing starts.
		if (s_Activity == null){
			Log.e(TAG, "Main activity is null; Push notification service will not be started");
			return;
		}

		if (m_oGCMInfo == null){
			m_oGCMInfo = new NwGCMDataObject();
		}
		m_oGCMInfo.setUserId(userId);
		m_oGCMInfo.setGameData(gameData);

		if (CheckPlayServices()) {
			// With a known token the flow runs now on the calling thread; otherwise the service
			// fetches the token and starts the flow itself because "startRegistration" is true.
			if (m_oGCMInfo.getToken() != null){
				StartRegistrationFlow();
			} else {
				Intent intent = new Intent(s_Activity, NwGCMRegistrationIntentService.class);
				intent.putExtra("startRegistration", true);
				s_Activity.startService(intent);
			}
		}
	}

	static public void OnResume() {
		// Meant to be called from the host activity's onResume and paired with OnPause; both act
		// only when the Play services check passes.
		Log.d(TAG, "OnResume 1");

		if (CheckPlayServices()){
			Log.d(TAG, "OnResume 2");

			LocalBroadcastManager.a(s_Activity).a(sRegistrationBroadcastReceiver,
					new IntentFilter(REGISTRATION_COMPLETE));
		}
	}

	static public void OnPause() {
		Log.d(TAG, "OnPause 1");

		if (CheckPlayServices()){
			Log.d(TAG, "OnPause 2");
			LocalBroadcastManager.a(s_Activity).a(sRegistrationBroadcastReceiver);
		}
	}

	static public String getPushNotificationServerAddress() {
		String serverAddress = null;

		// Reads the settings file on every call rather than the in-memory data object, so it
		// returns what was last written, or null when the file or key is missing.
		JSONObject json = ReadNotificationsSettingsFile();
		if (json != null){

			if (json.has("serverAddress")){
				try {
					serverAddress = json.getString("serverAddress");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return serverAddress;
	}

	static public String getPushNotificationGameId() {
		String gameId = null;

		JSONObject json = ReadNotificationsSettingsFile();
		if (json != null){

			if (json.has("gameId")){
				try {
					gameId = json.getString("gameId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return gameId;
	}

	public static NwGCMDataObject getGCMDataObject(){
		return m_oGCMInfo;
	}

	public static void StartRegistrationFlow(){
		// Skips the server call when the stored user and token already match the current ones.
		if (ShouldSendToServer()){
			SendRegisterEventToServer();
		}
	}

	private static boolean ShouldSendToServer(){
		// True when there is no settings file, when the stored user_id differs (-1 if absent), or
		// when the stored old_token is missing or differs from the current token. For example, a
		// stored user 42 and old_token "abc" with current user 42 and token "abc" gives false,
		// while current user 43 gives true. A malformed value lands in the catch and gives false.
		boolean shouldSend = true;

		JSONObject json = ReadNotificationsSettingsFile();
		if (json !=  null){

			try {
				long aUserId = -1;
				if (json.has("user_id")){
					aUserId = json.getLong("user_id");
				}

				boolean bHaveExistingToken = false;
				if (json.has("old_token")){
					// A null current token makes equals return false, so the registration is sent.
					bHaveExistingToken = json.getString("old_token").equals(m_oGCMInfo.getToken());
				}

				if (aUserId != m_oGCMInfo.getUserId() || !bHaveExistingToken){
					return shouldSend;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			shouldSend = false;
		}

		return shouldSend;
	}

	private static void SendRegisterEventToServer(){

		// Needs the data object plus a server address and game id; otherwise it only logs and
		// nothing is sent.
		if (m_oGCMInfo == null){
			Log.e(TAG, "SendRegisterEventToServer failed; Data is not set");
		} else if (m_oGCMInfo.getServerAddress() == null || m_oGCMInfo.getGameId() == null){
			Log.e(TAG, "Server address and game id cannot be null; Registration event for push notification service will not be sent to server");
		} else {

			String aData = null;
			try {
				JSONObject aObject = new JSONObject();
				aObject.put("token", m_oGCMInfo.getToken());
				aObject.put("device_name", m_oGCMInfo.getDeviceName());
				aObject.put("device_version", m_oGCMInfo.getDeviceVersion());
				aObject.put("platform", m_oGCMInfo.getPlatform());
				// A missing time zone is sent as "GMT" so the field is always present.
				aObject.put("timezone", (m_oGCMInfo.getTimeZone() != null) ? m_oGCMInfo.getTimeZone() : "GMT");
				aObject.put("user_id", m_oGCMInfo.getUserId());
				aObject.put("lang", m_oGCMInfo.getLanguage());
				if (m_oGCMInfo.getGameData() != null){
					aObject.put("game_data", m_oGCMInfo.getGameData());
				}
				if (m_oGCMInfo.getOldToken() != null){
					// old_token is sent only when it differs from the current token, so the server
					// hears about a replaced token exactly when one exists.
					if (!m_oGCMInfo.getOldToken().equals(m_oGCMInfo.getToken())){
						aObject.put("old_token", m_oGCMInfo.getOldToken());
					}
				}
				aData = aObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (aData == null){
				Log.d(TAG, "Could not create the request for sever; Push notifications register event will not be sent");
			} else {
				NwHttpConnection cHttpConn = new NwHttpConnection(m_oGCMInfo.getServerAddress(), NwUtilityLib.getDelegate());
				try {
					String aRegisterCommand = "/register/" + m_oGCMInfo.getGameId();
					// The length passed is the byte count of the encoded body, not the character
					// count; the two differ once the JSON holds non-ASCII text.
					cHttpConn.sendRequest(aRegisterCommand, aData, aData.getBytes().length, 10, "POST");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void sendOpenEventToServer(String notificationId){
		// Server address and game id come from the settings file here, not from the data object;
		// each accessor reads the file again on every call.
		if (getPushNotificationGameId() == null || getPushNotificationServerAddress() == null){
			Log.e(TAG, "Server Address and game id cannot be null;");
		} else {

			// The id is the "notification_mid" string that NwGCMListenerService put into the
			// launch intent.
			long mid = Long.parseLong(notificationId);

			JSONObject json = new JSONObject();
			try {
				json.put("mid", mid);

				String aData = json.toString();
				Log.d(TAG, "sendOpenEventToServer: " + aData);

				NwHttpConnection cHttpConn = new NwHttpConnection(getPushNotificationServerAddress(),NwUtilityLib.getDelegate());
				try {
					String aOpenCommand = "/open/" + getPushNotificationGameId();
					cHttpConn.sendRequest(aOpenCommand, aData, aData.getBytes().length, 13, "POST");
				} catch (IOException e) {
					e.printStackTrace();
				}


			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static void WriteNotificationsSettingsFile(){
		// Requires both the data object and the activity to be set. The file is rewritten whole
		// each time, since FileWriter without append truncates it.
		try {

			JSONObject json = new JSONObject();
			json.put("device_name", m_oGCMInfo.getDeviceName());
			json.put("device_version", m_oGCMInfo.getDeviceVersion());
			json.put("platform", m_oGCMInfo.getPlatform());
			json.put("timezone", (m_oGCMInfo.getTimeZone() != null) ? m_oGCMInfo.getTimeZone() : "GMT");
			json.put("user_id", m_oGCMInfo.getUserId());
			json.put("lang", m_oGCMInfo.getLanguage());
			if (m_oGCMInfo.getGameData() != null){
				json.put("game_data", m_oGCMInfo.getGameData());
			}
			// The old token is stored whenever one is known, and ShouldSendToServer later compares
			// it with the current token.
			if (m_oGCMInfo.getOldToken() != null){
					json.put("old_token", m_oGCMInfo.getOldToken());
			}
			json.put("serverAddress", m_oGCMInfo.getServerAddress());
			json.put("gameId", m_oGCMInfo.getGameId());

			// Icon ids are written only when nonzero, matching the listener's rule that 0 means no
			// icon.
			if (NotificationsManager.getDefaultSmallIconId() != 0){
				json.put("smallIconId", NotificationsManager.getDefaultSmallIconId());
			}

			if (NotificationsManager.getDefaultLargeIconId() != 0){
				json.put("largeIconId", NotificationsManager.getDefaultLargeIconId());
			}

			String aData = json.toString();

			File file = new File(s_Activity.getFilesDir().getPath() + File.separator + NOTIFICATIONS_SETTINGS_FILE );
			FileWriter fileWriter = new FileWriter(file.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fileWriter);
			bw.write(aData);
			// Closing the BufferedWriter flushes the JSON and closes the underlying FileWriter.
			bw.close();

		}catch(IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		} catch (JSONException e) {
			Log.e("Exception", "Json could not be parsed " + e.toString());
		}
	}

	public static JSONObject ReadNotificationsSettingsFile(){
		// Uses the stored activity as the context, so that activity must be set; the listener
		// calls the Context overload instead.
		return ReadNotificationsSettingsFile(s_Activity);
	}

	/**
	 * Lines are joined without separators. This works for the single-line JSON written above.
	 * Returns null on a missing file, an I/O error or invalid JSON. The listener passes itself,
	 * because a push can start the process without the activity.
	 */
	public static JSONObject ReadNotificationsSettingsFile(Context context){
		try {
			File file = new File(context.getFilesDir().getPath() + File.separator + NOTIFICATIONS_SETTINGS_FILE );

			InputStream instream = new BufferedInputStream(new FileInputStream(file));
			BufferedReader reader = new BufferedReader(new InputStreamReader(instream));

			String buf = "";
			String line = null;

			while ((line = reader.readLine()) != null) {
				buf += line;
			}
			instream.close();

			return new JSONObject(buf);
		} catch(FileNotFoundException e ) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Meant to be given the intent that launched the activity; only intents built by
	 * NwGCMListenerService carry "notification_mid", so ordinary launches report nothing.
	 */
	public static void getExtraFromIntent(Intent i) {
		if (i == null){
			return;
		}

		if (i.hasExtra("notification_mid")){
			String notificationId = i.getStringExtra("notification_mid");
			Log.d(TAG, "notif id: " + notificationId);

			sendOpenEventToServer(notificationId);
		}
	}
}
