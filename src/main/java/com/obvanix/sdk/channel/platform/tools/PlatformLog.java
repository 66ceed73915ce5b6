package com.obvanix.sdk.channel.platform.tools;

import android.util.Log;

/**
 * Log of the channel layer. d and i are written only when debug logging is on; e always.
 */
public class PlatformLog {

    private static final String TAG = "PlatformLog";
    private static boolean debugLog = true;

    public static void setDebugLog(boolean debug) {
        debugLog = debug;
    }

    public static void d(String msg) {
        if (debugLog) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (debugLog) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
