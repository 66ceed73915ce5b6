package com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Platform properties the server sends (the platform property file); they override
 * common.properties.
 */
public class PlatformPropertySP {

    private static final String SP_NAME = "pd_platform_property";

    /**
     * The stored value of key. Throws when the key was never stored, so that the caller falls back
     * to common.properties.
     */
    public static Object GetValueFormSP(Context context, String key, Object defValue) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if (!sp.contains(key)) {
            throw new IllegalStateException("platform property not stored: " + key);
        }
        return sp.getString(key, null);
    }

    public static void SetValueFormSP(Context context, String key, String value) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
