/*
 * Wraps FlurryAgent in static calls. SetContext stores the activity, and JInitFlurry keeps the
 * key, starts the agent with the device ANDROID_ID as user id, and sets m_bFlurryInited. The
 * logging methods do nothing while that flag is false. onPause and onDestroy end the session and
 * clear the flag, and onResume restarts it with the stored key.
 */
package com.zenlelor.namcoworks;

import android.provider.Settings;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryManager {
	
	
	static main m_MainObject = null;
	static String m_Key = null;


	
	public static String tag = "FlurryManager";
	
	public static void SetContext(final main context)
	{
		m_MainObject = context;
		Log.i(tag, "init Fliurry Manager");
		
	}

	static boolean m_bFlurryInited = false;

	/**
	 * If no context is set yet, the key is still kept, so a later onResume after SetContext can
	 * start the agent.
	 */
	public static void JInitFlurry(final String inAppKey)
	{
		m_Key = inAppKey;
		
		if(m_MainObject != null)
		{
			FlurryAgent.init(m_MainObject, inAppKey);
			
			final String androidId = Settings.Secure.getString(m_MainObject.getContentResolver(),
				        Settings.Secure.ANDROID_ID);
			
			FlurryAgent.setUserId(androidId);

			m_bFlurryInited = true;
		}

	}

	public static void JLogEvent(final String inEvent)
	{
        if (m_bFlurryInited) {
            FlurryAgent.logEvent(inEvent);
            Log.i(tag, "Logging Flurry Event: " + inEvent);
        }
	}

	public static void JLogTimedEvent(final String inEvent) {
        if (m_bFlurryInited) {
            FlurryAgent.logEvent(inEvent, true);
            Log.i(tag, "Logging Flurry Tiemd Event: " + inEvent);
        }
	}

	public static void JEndTimedEvent(final String inEvent)
	{
        if (m_bFlurryInited) {
            FlurryAgent.endTimedEvent(inEvent);
            Log.i(tag, "Logging Flurry Timed Event End. Event : " + inEvent);
        }
	}

	/**
	 * Only the first numItems pairs are used, so both arrays need at least that many entries. A
	 * repeated key keeps the later value.
	 */
	public static void JLogEventWithParameters(final String inEvent, final String[] keys, final String[] values, final int numItems, final boolean bTimed)
	{
        if (m_bFlurryInited) {
            Log.i(tag, "Logging Flurry Event.Timed: " + (bTimed ? "true" : "false"));
            final Map<String, String> map = new HashMap<String, String>();
            for (int i = 0; i < numItems; i++) {
                map.put(keys[i], values[i]);
                Log.i(tag, "Parameter: " + keys[i] + " for key: " + values[i]);
            }

            FlurryAgent.logEvent(inEvent, map, bTimed);
        }
	}
	
	public static void onDestroy (){
		
		if(m_MainObject != null && m_Key != null && m_bFlurryInited)
		{
			FlurryAgent.onEndSession(m_MainObject);
            m_bFlurryInited = false;
		}
		
	}
	
	public static void onPause (){
		
		if(m_MainObject != null && m_Key != null && m_bFlurryInited)
		{
			FlurryAgent.onEndSession(m_MainObject);
			m_bFlurryInited = false;
		}
		
	}
	
	public static void onResume (){
		
		// The guard only passes while the session is stopped, so repeated resumes do not init
		// twice.
		if(m_MainObject != null && m_Key != null && !m_bFlurryInited)
		{
			FlurryAgent.init(m_MainObject, m_Key);
            m_bFlurryInited = true;
		}
		
	}
	
	
	/**
	 * Arguments alternate key and value and should come in an even count. For example
	 * ("Level","3","Mode","easy") logs {Level=3, Mode=easy} as an untimed event.
	 */
	public static void JLogEventWithParameters( final String inEvent, final String ... keysAndValues )
    {
        if (m_bFlurryInited) {
            Log.i(tag, "Logging Flurry Event: ");
            final Map<String, String> map = new HashMap<String, String>();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                map.put(keysAndValues[i], keysAndValues[i + 1]);
                Log.i(tag, "Parameter: " + keysAndValues[i] + " for key: " + keysAndValues[i +1]);
            }

            FlurryAgent.logEvent(inEvent, map, false);
        }
    }
	
}
