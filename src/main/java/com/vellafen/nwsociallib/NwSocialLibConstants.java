/*
 * Enums and integer codes shared by the social library. The manager, service and log-level enums
 * each store an explicit int that GetValue returns.
 */
package com.vellafen.nwsociallib;

/**
 * Used to contain constants
 *
 */
public class NwSocialLibConstants {
		
	// Define services types
    public enum NwSocialManagerType
	{
    	/**
    	 * These values equal each constant's ordinal; NWSL_TYPE_COUNT is the number of real types,
    	 * not a manager.
    	 */
    	NWSL_TYPE_GAMECENTER(0),
    	NWSL_TYPE_FACEBOOK(1),
    	NWSL_TYPE_GOOGLE(2),
    	NWSL_TYPE_CGS(3),
    	NWSL_TYPE_AMAZON_GAME_CIRCLE(4),
    	NWSL_TYPE_COUNT(5);
    	
    	int value;
    	public int GetValue(){return(value);}
    	NwSocialManagerType(int value) {this.value = value;}
    }

    public enum NwSocialServiceType {
        /**
         * The value -1 selects all services at once, so it sits outside the 0-based range that
         * NWSL_SOCIAL_SERVICE_COUNT bounds.
         */
        NWSL_SS_ALL_SERVICES(-1),
        NWSL_SS_GAME_CENTER(0),
        NWSL_SS_FACEBOOK(1),
        NWSL_SS_GOOGLE(2),
        NWSL_SS_CGS(3),
        NWSL_SOCIAL_SERVICE_COUNT(4);

        int value;

        public int GetValue() {
            return (value);
        }

        NwSocialServiceType(int value) {
            this.value = value;
        }
    }

    public static final int ERROR_DOWNLOADING_AVATAR 			= -1;
    public static final int NO_MORE_AVATARS_TO_DOWNLOAD 		= -2;
    
    // Debug level for logging
    public enum NwLogLevel { 
    	/**
    	 * The values 3 to 6 match android.util.Log's DEBUG, INFO, WARN and ERROR priorities.
    	 */
    	NwLogLevelDebug(3),   //Level DEBUG
    	NwLogLevelInfo(4),	  //Level INFO
    	NwLogLevelWarning(5), //Level WARNING
    	NwLogLevelError(6);   //Level ERROR
    	
    	int value;
    	public int GetValue(){return(value);}
        NwLogLevel(int value){this.value = value;}
    }
}
