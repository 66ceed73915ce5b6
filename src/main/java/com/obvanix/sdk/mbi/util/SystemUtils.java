package com.obvanix.sdk.mbi.util;

import android.app.Activity;

/**
 * Device facts for MBI; the device id is the channel layer's.
 */
public class SystemUtils {

    public static String getDeviceId(Activity activity) {
        return com.obvanix.sdk.channel.platform.tools.SystemUtils.getDeviceId(activity);
    }
}
