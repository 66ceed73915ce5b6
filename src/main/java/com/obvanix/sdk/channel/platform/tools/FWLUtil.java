package com.obvanix.sdk.channel.platform.tools;

import android.content.Context;

/**
 * Holds the HTTP key the gateway hands out in key mode (four parts).
 */
public class FWLUtil {

    private static String[] keyParts;

    public static void initManger(Context context) {
    }

    public static void startNativeThread() {
        PlatformLog.d("FWLUtil ready");
    }

    public static boolean isKeySet() {
        return keyParts != null;
    }

    public static String getHttpKey(String one, String two, String three, String four, char code) {
        keyParts = new String[]{one, two, three, four};
        return one + two + three + four;
    }

    /**
     * The game info that goes with a login result, for the player whose id starts with moid.
     */
    public static String getFile(String moid) {
        return moid;
    }
}
