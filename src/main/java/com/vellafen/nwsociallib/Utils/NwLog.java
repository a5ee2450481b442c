package com.vellafen.nwsociallib.Utils;

import android.util.Log;

/**
 * The library's debug log. Off until setLogEnabled(true); then messages of the set level and above
 * (android.util.Log priorities: 3 debug, 4 info, 5 warning, 6 error) are printed, under the
 * library's tag or the tag given.
 */
public final class NwLog {

    private static boolean logEnabled = false;
    private static String logTag = "NWSL";
    private static int logLevel = Log.DEBUG;

    private NwLog() {
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setLogTag(String tag) {
        logTag = tag;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void d(String msg) {
        print(Log.DEBUG, logTag, msg);
    }

    public static void d(String tag, String fmt, Object... args) {
        print(Log.DEBUG, tag, format(fmt, args));
    }

    public static void w(String msg) {
        print(Log.WARN, logTag, msg);
    }

    public static void e(String msg) {
        print(Log.ERROR, logTag, msg);
    }

    public static void e(String tag, String fmt, Object... args) {
        print(Log.ERROR, tag, format(fmt, args));
    }

    private static String format(String fmt, Object... args) {
        return args.length == 0 ? fmt : String.format(fmt, args);
    }

    private static void print(int priority, String tag, String msg) {
        if (logEnabled && priority >= logLevel) {
            Log.println(priority, tag, String.valueOf(msg));
        }
    }
}
