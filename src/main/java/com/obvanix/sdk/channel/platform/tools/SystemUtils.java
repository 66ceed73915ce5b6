package com.obvanix.sdk.channel.platform.tools;

import android.content.Context;
import android.provider.Settings;

import com.obvanix.pd.util.DeviceUtils;

/**
 * Device facts for the channel layer. Model, system version and network type are the PD layer's
 * DeviceUtils.
 */
public class SystemUtils {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getModel() {
        return DeviceUtils.getModel();
    }

    public static String getSystemVersion() {
        return DeviceUtils.getOsVersion();
    }

    public static String getNetState(Context context) {
        return DeviceUtils.getNetworkType(context);
    }

    /**
     * Current time in milliseconds, as text.
     */
    public static String getTime() {
        return String.valueOf(System.currentTimeMillis());
    }
}
