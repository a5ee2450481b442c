/*
 * Schedules local notifications described by JSON strings as AlarmManager alarms, saves them to a
 * private file so they can be cancelled or set again after a reboot, and builds the Notification
 * that each alarm carries. SetContext must run first, because it stores the static Context and
 * launch Bundle that nearly all methods read. JScheduleNotifications parses each entry and gets a
 * broadcast PendingIntent from getPendingIntentForNotification, which builds the notification
 * through CreateUINotification. It sets the alarm at GetNotificationFireDateInMillis and then
 * writes the entries with DumpNotificationsToFile. CancelAllSystemNotifications and
 * RescheduleNotificationsAfterReboot read that file back through JReadNotificationsFromFile.
 */
package com.norvitra.nwutilitylib.Notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.norvitra.Utils.NotificationPublisher;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsManager
{
    /**
     * Values of an entry's "type" field: with 0, "seconds" is an absolute wall-clock time in
     * seconds; with 1, it counts from the moment the alarm is set.
     */
    static final int            NOTIFICATION_TYPE_FIXED_DATE           = 0;
    static final int            NOTIFICATION_TYPE_DATE_DEPENDANT_ON_PAUSE = 1;
    
    /**
     * Set by SetContext; methods that check it log and return when it is null, while the others
     * use it directly.
     */
    static Context              m_MainContext                     = null;
    /**
     * Extras the app was launched with, read by JGetLaunchNotifID.
     */
    static Bundle               m_LaunchBundle = null;
    public static String                       tag                   = "NotificationsManager";
    /**
     * Name of the app-private file holding the saved entries; DumpNotificationsToFile describes
     * its layout.
     */
    public static String m_sFilename =  "notifsdump.txt";
    /**
     * Fallback drawable ids for entries that name no icon or an unknown one; 0 means none, and
     * then that icon is left out.
     */
    static int mLargeIconId                                       = 0;
    static int mSmallIconId                                      = 0;

    public static void SetContext(Context iWorkContext, Bundle iLaunchBundle)
    {
        m_MainContext = iWorkContext;
        m_LaunchBundle = iLaunchBundle;
        Log.i(tag, "Init");
    }
    
    /**
     * Icons are resolved when a notification is built at scheduling time, so a default set later
     * does not reach alarms already set.
     */
    public static void setDefaultLargeNotificationIcon(int iIdResourceIcon)
    {
        mLargeIconId = iIdResourceIcon;
    }
    
    public static void setDefaultSmallNotificationIcon(int iIdResourceIcon)
    {
        mSmallIconId = iIdResourceIcon;
    }
    
    /**
     * Clears posted notifications, then cancels alarms one saved entry at a time. Each intent is
     * rebuilt with bForScheduling false so that past times are not rejected. It matches the
     * scheduled one because it has the same request code (the id) and the same target class, and
     * extras take no part in the match.
     */
    public static void CancelAllSystemNotifications()
    {
        Log.i(tag, "CancelAllSystemNotifications");

        if (m_MainContext == null)
        {
            Log.w(tag, "CancelAllSystemNotifications - Main Context is null. Call Init!");
            return;
        }
        NotificationManager lNotificationManager = (NotificationManager) m_MainContext.getSystemService(Context.NOTIFICATION_SERVICE);
        lNotificationManager.cancelAll();

        AlarmManager lAlarmManager = (AlarmManager) m_MainContext.getSystemService(Context.ALARM_SERVICE);
        
        String[] lsNotifications = JReadNotificationsFromFile();
        if (lsNotifications == null)
        {
            Log.d(tag, "CancelAllSystemNotifications - There are no notifications scheduled");
            return;
        }

        for (int idx = 0; idx < lsNotifications.length; ++idx)
        {
        	// The reader leaves null slots when the file ends early.
        	if(lsNotifications[idx] == null)
        		continue;
            JSONObject loNotif;
            try
            {
            	loNotif = new JSONObject(lsNotifications[idx]);
            }
            catch (JSONException e)
            {
                continue;
            }
            catch (NullPointerException e)
            {
                continue;
            }

            PendingIntent loPIntent = getPendingIntentForNotification(loNotif, false);
            if (loPIntent != null)
            {
                lAlarmManager.cancel(loPIntent);
            }
        }
        // Cancelled entries are no longer scheduled, so a reboot must not revive them.
        m_MainContext.deleteFile(m_sFilename);
    }
    
    /**
     * Returns the broadcast intent that fires a notification, with its id and built Notification
     * as extras. The id, cast to int, is the request code, so entries with the same id share one
     * PendingIntent and FLAG_UPDATE_CURRENT puts the newer notification into it; a missing id
     * counts as 0.
     */
    public static PendingIntent getPendingIntentForNotification(JSONObject loNotif, boolean bForScheduling)
    {
        if (loNotif == null)
        {
            return null;
        }

        // loNotif.toString() is evaluated before CreateUINotification adds "schedule_time", so
        // when scheduling, the string stored in the notification lacks that field.
        Notification loWorkNotification = CreateUINotification(loNotif, loNotif.toString(), bForScheduling);
        // Nothing to schedule when no notification could be built, as for a time already past.
        if (bForScheduling && loWorkNotification == null)
        {
            return null;
        }
        long lnNotifID = 0;
		try {
			lnNotifID = loNotif.getLong("id");
		} catch (JSONException e) {
		}
        if (m_MainContext == null)
        {
            Log.w(tag, "getPendingIntentForNotification - appContext is null. Call Init!");
            return null;
        }
        Intent notificationIntent = new Intent(m_MainContext, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, (int) lnNotifID);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, loWorkNotification);
        return PendingIntent.getBroadcast(m_MainContext, (int) lnNotifID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * Resolves a drawable by the name stored under the given key, e.g. "ic_star" under "icon"
     * gives the app's drawable of that name; a missing key, an empty name or a name with no
     * drawable gives iDefaultImageRes.
     */
    public static int GetImageResourceId(JSONObject iNotification, String iImageResourceIdentifier, int iDefaultImageRes)
    {
        int lnImageRes = 0;
        String imageResName = null;
        try
        {
            imageResName = iNotification.getString(iImageResourceIdentifier);
        }
        catch (JSONException e)
        {
        }

        if (imageResName != null && imageResName.length() > 0)
        {
            lnImageRes = m_MainContext.getResources().getIdentifier(imageResName, "drawable", m_MainContext.getPackageName());
        }

        if (lnImageRes == 0)
        {
            lnImageRes = iDefaultImageRes;
        }

        return lnImageRes;
    }
    
    public static Uri GetRawSoundUri(JSONObject iNotification, String iSoundNameIdentifier)
    {
        int lSoundId = 0;
        Uri lRet = null;
        String lSoundName = null;
        try
        {
            lSoundName = iNotification.getString(iSoundNameIdentifier);
        }
        catch (JSONException e)
        {
        }

        if (lSoundName != null && lSoundName.length() > 0)
        {
            lSoundId = m_MainContext.getResources().getIdentifier(lSoundName, "raw", m_MainContext.getPackageName());
        }

        if (lSoundId != 0)
        {
            lRet = Uri.parse("android.resource://" + m_MainContext.getPackageName() + "/" + lSoundId);
        }

        if (lRet == null)
        {
            lRet = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        return lRet;
    }
    
    /**
     * Reads "scheduleTime", not "schedule_time"; gives -1 for a null object or a missing field.
     */
    private static long GetLaunchTimeForNotification(JSONObject loNotification)
    {
        long lnLaunchTime = -1;
        if (loNotification != null)
        {
            try
            {
            	lnLaunchTime = loNotification.getLong("scheduleTime");
            }
            catch (JSONException e)
            {
            	lnLaunchTime = -1;
            }
        }

        return lnLaunchTime;
    }
    
    /**
     * Builds the notification from the entry's title, body, category, icons and sound, with a tap
     * intent to the launcher activity and iNativeNotif under "notif_str". When scheduling, it
     * writes the wall-clock time into iNotification as "schedule_time" and returns null for a past
     * time; otherwise it reuses the stored "schedule_time". It returns null if the launcher
     * activity class cannot be resolved.
     */
    public static Notification CreateUINotification(JSONObject iNotification, String iNativeNotif, boolean shouldSetScheduleTime)
    {
        // Each field is read on its own; a missing one is left empty.
        String lNotificationCategory = iNotification.optString("categ");

        String lNotificationTitle = iNotification.optString("title");
        String lNotificationText = iNotification.optString("body");

        // With no "categ" the group is just "notif_group_".
        String lNotificationGroup = "notif_group_" + lNotificationCategory;

        // get the main activity class name
        String lPackageName = m_MainContext.getPackageName();
        if (lPackageName == null)
        {
            Log.e(tag, "CreateUINotification - cannot get package name");
            return null;
        }

        PackageManager lPackageManager = m_MainContext.getPackageManager();
        if (lPackageManager == null)
        {
            Log.e(tag, "CreateUINotification - cannot get package name");
            return null;
        }

        // Any failure on the way to the launcher activity returns null, which leaves scheduling
        // with no alarm.
        Intent lMainActivityIntent = lPackageManager.getLaunchIntentForPackage(lPackageName);
        if (lMainActivityIntent == null)
        {
            Log.e(tag, "CreateUINotification - cannot get package name");
            return null;
        }

        String lMainActivityClassName = lMainActivityIntent.getComponent().getClassName();
        if (lMainActivityClassName == null)
        {
            Log.e(tag, "CreateUINotification - cannot get package name");
            return null;
        }
        
        Class<?> loMainActivityClass = null;
        try
        {
            loMainActivityClass = Class.forName(lMainActivityClassName);
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }

        // The launcher activity opens with the notification's id, which JGetLaunchNotifID reads.
        // The id is also the request code, so each notification keeps its own content intent.
        Intent lIntent = new Intent(m_MainContext, loMainActivityClass).putExtra(NotificationPublisher.NOTIFICATION_ID, iNotification.optInt("id"));
        PendingIntent lPendingIntent = PendingIntent.getActivity(m_MainContext, iNotification.optInt("id"), lIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // convert the elapsed-realtime fire date into wall-clock time
        long lnLaunchTime = GetNotificationFireDateInMillis(iNotification) + System.currentTimeMillis() - SystemClock.elapsedRealtime();
        // Adding wall-clock now and subtracting elapsed time undoes the base added in
        // GetNotificationFireDateInMillis: type 1 with seconds 60 gives now + 60000 ms, and type 0
        // gives seconds * 1000, the absolute time.
        if (shouldSetScheduleTime)
        {
            try {
				iNotification.put("schedule_time", lnLaunchTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }

        long lnStoredScheduleTime = -1;
        // When cancelling, the time saved at scheduling is reused, since for type 1 a recomputed
        // time would move with each call.
        if (!shouldSetScheduleTime)
        {
            try {
				lnStoredScheduleTime = iNotification.getLong("schedule_time");
			} catch (JSONException e) {
		    	lnStoredScheduleTime = -1;
				e.printStackTrace();
			}
        }

        // Only checked when scheduling. A null here leaves getPendingIntentForNotification without
        // an intent, so no alarm is set.
        if (shouldSetScheduleTime && lnLaunchTime < System.currentTimeMillis())
        {
            Log.e(tag, "Schedule time is in the past. Local notification will not be scheduled!");
            return null;
        }

        if (!shouldSetScheduleTime && lnStoredScheduleTime != -1)
        {
            lnLaunchTime = lnStoredScheduleTime;
        }

        NotificationCompat.Builder lNotificationBuilder = new NotificationCompat.Builder(m_MainContext).a((CharSequence) lNotificationTitle)
                .c(lNotificationTitle).b(lNotificationText).a(lNotificationGroup).a(true).a(lPendingIntent)
                .a(lnLaunchTime).a(new NotificationCompat.BigTextStyle().a(lNotificationText));

        // Names in the entry win over the defaults from the setDefault methods.
        int smallIconId = GetImageResourceId(iNotification, "small_icon", mSmallIconId);
        if (smallIconId != 0)
        {
            lNotificationBuilder.a(smallIconId);
        }

        int largeIconId = GetImageResourceId(iNotification, "icon", mLargeIconId);
        if (largeIconId != 0)
        {
            lNotificationBuilder.a(BitmapFactory.decodeResource(m_MainContext.getResources(), largeIconId));
        }

        Uri soundUri = GetRawSoundUri(iNotification, "sound");
        if (soundUri != null)
        {
            lNotificationBuilder.a(soundUri);
        }

        // The entry's JSON travels inside the notification under "notif_str".
        Bundle lNotifBundle = new Bundle();
        lNotifBundle.putString("notif_str", iNativeNotif);

        lNotificationBuilder.a(lNotifBundle);
        return lNotificationBuilder.a();
    }
    
    /**
     * Returns the fire time on the elapsed-realtime clock that ELAPSED_REALTIME_WAKEUP alarms use.
     * Type 1 adds seconds to the current elapsed time. Type 0 turns an absolute time into elapsed
     * time, e.g. elapsed 200000, wall 1000000 and seconds 1100 give 300000, 100 s ahead. Other
     * types add nothing, so seconds counts from boot. Both reads share one try, so a missing
     * "type" also leaves seconds at 0.
     */
    public static long GetNotificationFireDateInMillis(JSONObject iNotificationDetails)
    {
        long seconds = 0;
        int timeType = 0;
        try {
        	timeType = iNotificationDetails.getInt("type");
            seconds = iNotificationDetails.getLong("seconds");
        }
		catch (JSONException e) {
		}
        
        long lTimeInPast = 0;
        if (timeType == NOTIFICATION_TYPE_DATE_DEPENDANT_ON_PAUSE)
        {
            lTimeInPast = SystemClock.elapsedRealtime();
        }
        else if (timeType == NOTIFICATION_TYPE_FIXED_DATE)
        {
            lTimeInPast = SystemClock.elapsedRealtime() - System.currentTimeMillis();
        }
        return lTimeInPast + seconds * 1000;
    }

    /**
     * Alarms do not survive a reboot and elapsed time restarts, so saved entries are filtered and
     * scheduled again. An entry is kept only when "launched" reads as "false" and "type" is
     * present; a fixed-date entry also needs its time still ahead, while other types start their
     * countdown again from now. When none are kept, the file is left as it was.
     */
    public static void RescheduleNotificationsAfterReboot()
    {
        String[] saved_notifications = JReadNotificationsFromFile();
        ArrayList<String> validNotifications = new ArrayList<String>();
        {
            if (saved_notifications != null)
            {
                for (int idx = 0; idx < saved_notifications.length; ++idx)
                {
                    try
                    {
                        if (saved_notifications[idx] == null)
                        {
                            continue;
                        }
                        JSONObject notif = new JSONObject(saved_notifications[idx]);
                        if (notif.getString("launched") == null || !notif.getString("launched").equals("false"))
                        {
                            continue;
                        }
                        if (notif.getInt("type") == NOTIFICATION_TYPE_FIXED_DATE)
                        {
                            // Fixed dates
                            long lTimeNow = System.currentTimeMillis();
                            long lTimeToFire = notif.getLong("seconds") * 1000;

                            // Fixed-date "seconds" is absolute, so e.g. 1100 becomes 1100000 ms,
                            // and the entry is kept only while the wall clock is still below it.
                            if (lTimeToFire > lTimeNow)
                            {
                                validNotifications.add(saved_notifications[idx]);
                            }
                        }
                        else
                        {
                            validNotifications.add(saved_notifications[idx]);
                        }
                    }
                    catch (JSONException e)
                    {

                    }
                }

                if (validNotifications.size() != 0)
                {
                    String[] arrayToSchedule = new String[validNotifications.size()];

                    for (int i = 0; i < validNotifications.size(); ++i)
                    {
                        arrayToSchedule[i] = validNotifications.get(i);
                    }
                    // JScheduleNotifications rewrites the file with only the kept entries.
                    JScheduleNotifications(arrayToSchedule);
                }
            }
        }
    }
    
    /**
     * Sets one wake-up alarm per entry at its elapsed fire time, then replaces the file with this
     * call's entries, including those that got no alarm because their time had passed.
     */
    public static void JScheduleNotifications(String[] notificationStrings)
    {
        Log.i(tag, "JScheduleNotifications");

        if (m_MainContext == null)
        {
            Log.w(tag, "JScheduleNotifications - Main Context is null. Call Init!");
            return;
        }

        if (notificationStrings == null)
        {
            Log.d(tag, "JScheduleNotifications - there are no notifications to schedule");
            return;
        }

        String[] cpyNotifStrings = new String[notificationStrings.length];
        for (int ptrScheduleNotifs = 0; ptrScheduleNotifs < notificationStrings.length; ++ptrScheduleNotifs)
        {
            // A string that is not JSON leaves this null, so getPendingIntentForNotification
            // returns null.
            JSONObject loNotification = null;
            try
            {
                loNotification = new JSONObject(notificationStrings[ptrScheduleNotifs]);
            }
            catch (JSONException e)
            {
            }
            PendingIntent loPIntent = getPendingIntentForNotification(loNotification, true);
            // The saved copy is the object after CreateUINotification added "schedule_time"; an
            // entry that is not JSON is saved as it came, and no alarm is set for it.
            cpyNotifStrings[ptrScheduleNotifs] = loNotification != null ? loNotification.toString() : notificationStrings[ptrScheduleNotifs];
            if (loPIntent != null)
            {
                AlarmManager lAlarmManager = (AlarmManager) m_MainContext.getSystemService(Context.ALARM_SERVICE);
                // isDozeSupported is tested first so isIgnoringBatteryOptimizations, an API 23
                // call, runs only on API 23 and later; only whitelisted apps use
                // setAndAllowWhileIdle, which may fire while the device is idle.
                if (isDozeSupported() && isDozeWhiteListed())
                {
                    lAlarmManager
                            .setAndAllowWhileIdle(
                                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                    GetNotificationFireDateInMillis(loNotification),
                                    loPIntent);
                }
                else
                {
                    lAlarmManager
                            .set(AlarmManager.ELAPSED_REALTIME_WAKEUP, GetNotificationFireDateInMillis(loNotification), loPIntent);
                }
            }
        }
        DumpNotificationsToFile(cpyNotifStrings);
    }
    
    /**
     * Replaces the file with the given entries and swallows errors. A null entry stops the writing
     * there, so fewer entries follow than the count says, and the reader turns the gap into
     * trailing null slots.
     */
    public static void DumpNotificationsToFile(String[] notificationStrings)
    {
        if (notificationStrings == null)
        {
            Log.d(tag, "DumpNotificationsToFile - there are no notifications to schedule");
        }
        else
        {
            try
            {
                m_MainContext.deleteFile(m_sFilename);
                FileOutputStream fos = m_MainContext.openFileOutput(m_sFilename, Context.MODE_PRIVATE);
                DataOutputStream dos = new DataOutputStream(fos);

                // layout: count, then per entry its char length followed by its chars
                int size = notificationStrings.length;
                dos.writeInt(size);
                for (int idx = 0; idx < size; ++idx)
                {
                    int lengthToWrite = notificationStrings[idx].length();
                    dos.writeInt(lengthToWrite);
                    // writeChars stores two bytes per char, so the single entry "{}" takes 12
                    // bytes: count 1, length 2, then four bytes of chars.
                    dos.writeChars(notificationStrings[idx]);
                }
                dos.close();
            }
            catch (Exception e)
            {
            }

        }
    }
    
    /**
     * Reads the layout DumpNotificationsToFile writes. Returns null when there is no context or
     * the file cannot be opened; if reading fails part way, the array keeps the entries read so
     * far and null for the rest.
     */
    public static String[] JReadNotificationsFromFile()
    {
        String[] strArray = null;
        Log.i(tag, "JReadNotificationsFromFile");
        if (m_MainContext == null)
        {
            Log.w(tag, "JReadNotificationsFromFile - Main Context class is null. Call Init!");
            return strArray;
        }
        try
        {
            FileInputStream fis = m_MainContext.openFileInput(m_sFilename);
            DataInputStream dis = new DataInputStream(fis);
            int stringNum = dis.readInt();
            strArray = new String[stringNum];
            for (int idx = 0; idx < stringNum; ++idx)
            {
                String aLine = "";
                int charCnt = dis.readInt();
                for (int ptrLetter = 0; ptrLetter < charCnt; ++ptrLetter)
                {
                    // Each char is read back from two bytes, matching writeChars.
                    aLine += (char) dis.readChar();
                }
                strArray[idx] = aLine;
            }
            dis.close();
        }
        catch (Exception e)
        {
        }
        return strArray;
    }
 
    /**
     * Reads the id from the launch bundle given to SetContext, widened to long; -1 when there is
     * no bundle or no id in it.
     */
    public static long JGetLaunchNotifID()
    {
        long nRet = -1;
        if (m_LaunchBundle != null)
        {
            nRet = m_LaunchBundle.getInt(NotificationPublisher.NOTIFICATION_ID, -1);
        }
        return nRet;
    }
    
    public static int getDefaultSmallIconId()
    {
        return mSmallIconId;
    }

    public static int getDefaultLargeIconId()
    {
        return mLargeIconId;
    }

    /**
     * Doze and the battery-optimization whitelist arrive with API 23 (M).
     */
    protected static boolean isDozeSupported()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private static boolean isDozeWhiteListed()
    {
        PowerManager lPowerManager = (PowerManager) m_MainContext.getSystemService(Context.POWER_SERVICE);
        return lPowerManager.isIgnoringBatteryOptimizations(m_MainContext.getPackageName());
    }

}
