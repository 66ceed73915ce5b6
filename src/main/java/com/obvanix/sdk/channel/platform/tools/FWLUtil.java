package com.obvanix.sdk.channel.platform.tools;

import android.content.Context;

/**
 * Holds the HTTP key the gateway hands out in key mode (four parts and the first digit of the
 * reply code).
 */
public class FWLUtil {

    private static Context mContext;
    private static String[] keyParts;
    private static char keyCode;

    public static void initManger(Context context) {
        mContext = context.getApplicationContext();
    }

    public static void startNativeThread() {
        PlatformLog.d("FWLUtil ready");
    }

    public static boolean isKeySet() {
        return keyParts != null;
    }

    public static String getHttpKey(String one, String two, String three, String four, char code) {
        keyParts = new String[]{one, two, three, four};
        keyCode = code;
        return one + two + three + four;
    }

    /**
     * The game info that goes with a login result, for the player whose id starts with moid.
     */
    public static String getFile(String moid) {
        return moid;
    }
}
