/*
 * Wraps android.util.Log behind a debug switch that starts out on. The d and v calls reach Log
 * only while the switch is on and otherwise return 0. The e calls always log, but turn any
 * Throwable from Log into a 0 result. The i and w calls pass straight through. setDebugMode flips
 * the switch for every later d and v call, and printStackTrace dumps the calling thread's stack.
 */
package com.renretix.ghostdk.utils;

import android.util.Log;

public final class Logger {
    private static boolean debugMode;

    static {
        Logger.debugMode = true;
    }

    // Expects the input in the form "tag|message".
    public static int d(String tagAndMessage) {
        int result;
        if (Logger.isDebug()) {
            // The pipe is escaped because split takes a regex. "net|up" gives tag "net" and
            // message "up", and "a|b|c" logs "b" and drops "c". Input without a pipe throws
            // ArrayIndexOutOfBoundsException.
            String[] parts = tagAndMessage.split("\\|");
            result = Log.d(parts[0], parts[1]);
        } else {
            result = 0;
        }

        return result;
    }

    public static int d(String tag, String msg) {
        int result;
        if (Logger.isDebug()) {
            result = Log.d(tag, msg);
        } else {
            result = 0;
        }

        return result;
    }

    public static int d(String tag, String msg, Throwable tr) {
        int result;
        if (Logger.isDebug()) {
            result = Log.d(tag, msg, tr);
        } else {
            result = 0;
        }

        return result;
    }

    public static int e(String tag, String msg) {
        int result;
        // Any Throwable from Log.e is caught and reported as 0 instead of propagating.
        try {
            result = Log.e(tag, msg);
        } catch (Throwable ignored) {
            result = 0;
        }

        return result;
    }

    public static int e(String tag, String msg, Throwable tr) {
        int result;
        try {
            result = Log.e(tag, msg, tr);
        } catch (Throwable ignored) {
            result = 0;
        }

        return result;
    }

    public static int i(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public static int i(String tag, String msg, Throwable tr) {
        return Log.i(tag, msg, tr);
    }

    private static boolean isDebug() {
        return Logger.debugMode;
    }

    public static void printStackTrace() {
        // Logs one line per frame under the fixed tag "StackTrace", innermost frame first, whether
        // or not debug mode is on.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int stackTraceCount = stackTrace.length;

        for (int i = 0; i < stackTraceCount; i++) {
            StackTraceElement stackTraceElement = stackTrace[i];
            Log.d("StackTrace", stackTraceElement.toString());
        }
    }

    public static void setDebugMode(boolean debugMode) {
        Logger.debugMode = debugMode;
    }

    public static int v(String tag, String msg) {
        int result;
        if (Logger.isDebug()) {
            result = Log.v(tag, msg);
        } else {
            result = 0;
        }

        return result;
    }

    public static int v(String tag, String msg, Throwable tr) {
        int result;
        if (Logger.isDebug()) {
            result = Log.v(tag, msg, tr);
        } else {
            result = 0;
        }

        return result;
    }

    public static int w(String tag, String msg) {
        return Log.w(tag, msg);
    }

    public static int w(String tag, String msg, Throwable tr) {
        return Log.w(tag, msg, tr);
    }

    public static int w(String tag, Throwable tr) {
        return Log.w(tag, tr);
    }
}
