/*
 * Holds the shared enums for manager type, time scope and log level. Each member carries an
 * explicit int that GetValue returns. It also holds two negative status codes for avatar
 * downloads.
 */
package com.vellafen.nwresultslib;

public class NwResultsLibConstants {
    
    public enum NwResultsManagerType {
        NWRL_TYPE_GAMECENTER(0),
        NWRL_TYPE_FACEBOOK(1),
        NWRL_TYPE_GOOGLE(2),
        NWRL_TYPE_CGS(3),
        NWRL_TYPE_AMAZON_GAME_CIRCLE(4),
        NWRL_TYPE_NONE(5);
        int value;
        NwResultsManagerType(int n) {
            value = n;
        }
        public int GetValue() {
            return value;
        }
    }
    
    public enum NwResultsTimeScope {
        NWRL_ALL_TIME(0),
        NWRL_WEEKLY(1),
        /**
         * Equals the number of real scopes before it, 2.
         */
        NWRL_TS_COUNT(2);
        int value;
        NwResultsTimeScope(int n) {
            value = n;
        }
        public int GetValue() {
            return value;
        }
    }
    
    public enum NwLogLevel {
    	/**
    	 * These values match the android.util.Log priorities, DEBUG 3 through ERROR 6.
    	 */
    	NwLogLevelDebug (3),
    	NwLogLevelInfo  (4),
    	NwLogLevelWarning(5),
    	NwLogLevelError(6);

    	int value;
    	NwLogLevel(int n) {
            value = n;
        }
        public int GetValue() {
            return value;
        }
    	
    }
    
    /** If something bad happens on download avatar **/
    public static final int ERROR_DOWNLOADING_AVATAR = -1;
    
    /**
     * Negative like ERROR_DOWNLOADING_AVATAR, so both stay apart from non-negative values.
     */
    public static final int NO_MORE_AVATARS_TO_DOWNLOAD = -2;


    
}
