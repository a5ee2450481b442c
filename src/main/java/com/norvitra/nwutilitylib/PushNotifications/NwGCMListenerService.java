/*
 * Turns each incoming push message into a status-bar notification. onMessageReceived reads the
 * optional "message", "title", "icon_small", "icon" and "sound" fields and the "mid" id, then
 * hands them to a new thread running sendNotification. That method resolves the app's launcher
 * activity and wraps an intent carrying the id in a PendingIntent. It picks the sound and icons
 * from the app's own resources by name, falling back to the default notification sound and to the
 * icon ids in the settings file read through NwGCMManager.ReadNotificationsSettingsFile. It posts
 * the notification under a number derived from "mid".
 */
package com.norvitra.nwutilitylib.PushNotifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONException;
import org.json.JSONObject;

public class NwGCMListenerService extends GcmListenerService {
    private static final String TAG = "NwGCMListenerService";

    @Override
    public void onMessageReceived(String from, Bundle data) {

        String message = null;
        // Each optional field stays null when its key is absent, so sendNotification can tell a
        // missing value from a given one and fall back.
        if (data.containsKey("message")){
            message = data.getString("message");
        }

        // Read without a containsKey check; Bundle.getString returns null for a missing key, which
        // sendNotification turns into notification id 0.
        final String notifyIDStr = data.getString("mid");

        String title = null;
        if (data.containsKey("title")){
            title = data.getString("title");
        }

        String smallIconName = null;
        if (data.containsKey("icon_small")){
            smallIconName = data.getString("icon_small");
        }

        String largeIconName = null;
        if (data.containsKey("icon")){
            largeIconName = data.getString("icon");
        }

        String soundName = null;
        if (data.containsKey("sound")){
            soundName = data.getString("sound");
        }

        Log.d(TAG, "notifyID: " + notifyIDStr);
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);
        Log.d(TAG, "Data: " + data.toString() + " ... ");
        // The anonymous Runnable can only capture effectively final locals, so the mutable values
        // are copied into final ones first.
        final String finalTitle = title;
        final String finalMessage = message;
        final String finalSmallIconName = smallIconName;
        final String finalLargeIconName = largeIconName;
        final String finalSoundName = soundName;
        new Thread(new Runnable() {
            public void run() {
                // Looper.prepare gives the worker thread its own looper before sendNotification
                // runs; the thread never calls Looper.loop and ends once the notification is
                // posted.
                Looper.prepare();
                sendNotification(finalTitle, finalMessage, finalSmallIconName, finalLargeIconName, finalSoundName, notifyIDStr);
            }
        }).start();
    }

    /**
     * Looks the name up in this app's package only; Resources.getIdentifier returns 0 when no
     * resource matches, and callers treat 0 as "not resolved".
     */
    public int getIdentifier(String name, String type) {
        return getResources().getIdentifier(name, type, this.getPackageName());
    }

    /**
     * Create and show a notification containing the received GCM message.
     *
     * @param title notification title, may be null.
     * @param message GCM message received.
     */
    private void sendNotification(String title, String message, String smallIconName, String largeIconName, String soundName, String notifyId) {

        //Get the launcher activity to open when the user taps the notification
        String packageName = NwGCMListenerService.this.getPackageName();
        // Each of these four lookups ends the method without posting anything when it fails, and
        // all four log the same text.
        if (packageName == null){
            Log.e("NwGCMListenerService", "CreateUINotification - cannot get package name");
            return;
        }

        PackageManager packageManager = NwGCMListenerService.this.getPackageManager();
        if (packageManager == null){
            Log.e("NwGCMListenerService", "CreateUINotification - cannot get package name");
            return;
        }

        Intent i = packageManager.getLaunchIntentForPackage(packageName);
        if (i == null){
            Log.e("NwGCMListenerService", "CreateUINotification - cannot get package name");
            return;
        }

        String className = i.getComponent().getClassName();
        if (className == null){
            Log.e("NwGCMListenerService", "CreateUINotification - cannot get package name");
            return;
        }

        Class classToOpen = null;
        try {
            // The launcher class is loaded by name so an explicit intent can target it; if it
            // can't be loaded no notification is shown.
            classToOpen = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }

        Intent intent = new Intent(NwGCMListenerService.this, classToOpen);
        // The launcher activity reads this extra back through NwGCMManager.getExtraFromIntent to
        // report that the notification was opened.
        intent.putExtra("notification_mid", notifyId);
        // With CLEAR_TOP, if the activity is already in the task, the activities above it are
        // closed and that instance receives the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The modulo keeps a long id inside int range, e.g. "2147483650" gives 2147483650 %
        // 2147483647 = 3; a missing id gives 0, so all such pushes share one notification slot.
        int notifyIDInt = 0;
        if (notifyId != null){
            notifyIDInt = (int)(Long.parseLong(notifyId) % Integer.MAX_VALUE);
        }

        // The notification's id is the request code, so each push keeps its own content intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(NwGCMListenerService.this, notifyIDInt, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Log.d("GCM", "MESAJ:    " + message);



        // A sound name is looked up under res/raw and turned into an android.resource URI built
        // from its numeric id; an unknown name gives id 0 and falls through to the system default
        // notification sound below.
        Uri soundUri = null;
        if (soundName != null){
            int id = getResources().getIdentifier(soundName, "raw", getPackageName());
            if (id != 0) {
                soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + id);
            }
        }

        if (soundUri == null){
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}



        // 0 marks an icon that wasn't named in the push or wasn't found among the app's drawables.
        int smallIconId = 0;
        if (smallIconName != null){
            smallIconId = getIdentifier(smallIconName, "drawable");
        }

        int largeIconId = 0;
        if (largeIconName != null){
            largeIconId = getIdentifier(largeIconName, "drawable");
        }

        // Fall back to the default icons stored in the settings file
        if (largeIconId == 0 || smallIconId == 0) {
            // The listener passes itself as the context, so this works without an activity; the
            // file only exists after NwGCMManager.WriteNotificationsSettingsFile has run. Only
            // slots still 0 are filled, and a bad value leaves them at 0.
            JSONObject json = NwGCMManager.ReadNotificationsSettingsFile(this);
            if (json != null) {
                Log.d(TAG, json.toString());

                if (smallIconId == 0 && json.has("smallIconId")) {
                    try {
                        smallIconId = json.getInt("smallIconId");
                    } catch (JSONException e) {
                    }
                }

                if (largeIconId == 0 && json.has("largeIconId")) {
                    try {
                        largeIconId = json.getInt("largeIconId");
                    } catch (JSONException e) {
                    }
                }
            }
        }



        android.support.v4.app.NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .b(message)
                        .a(true)
                        .a(soundUri)
                        .a(pendingIntent);

        // The title is applied only when the push carried one, and each icon only when its id
        // resolved to something other than 0.
        if (title != null){
            notificationBuilder = notificationBuilder.a((CharSequence) title);
        }

        if (smallIconId != 0){
            notificationBuilder = notificationBuilder.a(smallIconId);
        }

        if (largeIconId != 0){
            // The large icon id is decoded from the app resources into a Bitmap before it is
            // passed on.
            notificationBuilder = notificationBuilder.a(BitmapFactory.decodeResource(getResources(), largeIconId));
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting under an id that is already showing replaces that notification instead of adding
        // a second one.
        notificationManager.notify(notifyIDInt, notificationBuilder.a() /* notification */);
    }
}
