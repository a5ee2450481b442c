package com.zenlelor.namcoworks;

public class BuildConfig 
{
    static public boolean m_bDebugBuild = false;

    static public boolean m_bEnableQueueEvebt = true;
    static public boolean m_bAddFacebook = true;
    static public boolean m_bAddTwitter = true;

    static public MarketType m_MarketType = MarketType.MARKET_TYPE_GOOGLE;
    static public String m_marketUrl = "market://details?id=";

    public static String m_AppID_ForTokenServer = "";



    public enum MarketType {
        MARKET_TYPE_GOOGLE,
        MARKET_TYPE_APPLE
    };

    public static boolean m_bEnableController = true;
    public static boolean m_bPollingModeController = true;
	public static boolean m_bTouchFirstMove = false;
	public static boolean m_bUseUniqueUDID = false;

	public static boolean m_bEnableLocalNotifications = true;
	public static boolean m_bEnablePushNotifications = true;




	public static boolean m_bAddCrashlytics = true;

}
