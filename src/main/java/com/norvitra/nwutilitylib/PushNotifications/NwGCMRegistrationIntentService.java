/*
 * Fetches the push registration token on the IntentService worker thread for the sender id held in
 * NwGCMManager's data object. When the settings file holds a different earlier token, that token
 * is recorded as the old token. It then stores the new token and, if the intent's
 * "startRegistration" extra is true, starts NwGCMManager's registration flow. Any exception along
 * the way is caught and logged, leaving the stored token unchanged.
 */
package com.norvitra.nwutilitylib.PushNotifications;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import org.json.JSONException;
import org.json.JSONObject;

public class NwGCMRegistrationIntentService extends IntentService {

    private static final String TAG = "NwGCMRegIntentService";

    public NwGCMRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // This method will always be executed on a separate thread
        try {
            Log.d(TAG, "NwGCMRegistrationIntentService 0");
                // Initially this call goes out to the network to retrieve the token, subsequent calls
                // are local.
                InstanceID instanceID = InstanceID.getInstance(this);

           // If neither NwGCMManager.Init nor initPushNotificationData has created the data
           // object, the exception raised here is caught at the end of the method.
           String senderId = NwGCMManager.getGCMDataObject().getSenderId();
                Log.d(TAG, "GCM senderID: " + senderId);


                // An empty sender id skips the token request entirely.
                if (senderId.length() > 0){


                    String token = instanceID.getToken(senderId, "GCM", null);
                    Log.d(TAG, "GCM Registration Token received");

                    String aOldToken = GetOldTokenFromFile();

                    // The earlier token is kept only when it differs from the new one, so a token
                    // that hasn't changed is never reported as replaced.
                    if (aOldToken != null){
                        if (!token.equals(aOldToken)){
                            NwGCMManager.getGCMDataObject().setOldToken(aOldToken);
                        }
                    }

                    NwGCMManager.getGCMDataObject().setToken(token);
                    // Defaults to false when the extra is absent, so only Init's request starts
                    // registration from here.
                    boolean bShouldAutoStartRegistrationFlow = intent.getBooleanExtra("startRegistration", false);
                    if (bShouldAutoStartRegistrationFlow){
                        NwGCMManager.StartRegistrationFlow();
                    }

                }

        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }

    /**
     * Returns the "old_token" value stored by NwGCMManager.WriteNotificationsSettingsFile, or null
     * when the file or key is missing.
     */
    private String GetOldTokenFromFile(){
        String oldToken = null;
        JSONObject json = NwGCMManager.ReadNotificationsSettingsFile();
        if (json != null){

            if (json.has("old_token")){
                try {
                    oldToken = json.getString("old_token");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return oldToken;
    }
}
