/*
 * Looks up a config value by key, first through PlatformPropertySP. It reads a .properties file
 * from the app's assets only when that lookup or the cast of its result throws. Every failure on
 * the asset path gives a fallback value instead of an exception: null for the string methods and 0
 * for the integer one.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.content.Context;
import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;

import java.io.InputStream;
import java.util.Properties;

/**
 *  读取配置文件实例
 */
public class PropertiesUtil {

    /**
     * A null returned by the store is passed straight back, and the assets are never opened in
     * that case. A missing key, an empty value, or any failure to open or parse the asset file
     * gives null.
     */
    public static String getString(Context con, String assetFileName, String key) {
        String prop = null;
        try {
            prop = (String) PlatformPropertySP.GetValueFormSP(con, key, null);
        } catch (Exception e) {
            Properties pro = new Properties();
            InputStream is;
            try {
                is = con.getAssets().open(assetFileName);
                if (is == null)
                    prop = null;
                else {
                    pro.load(is);
                    String value = pro.getProperty(key);
                    is.close();
                    if (TextUtils.isEmpty(value))
                        prop = null;
                    else
                        prop = value;
                }
            } catch (Exception e1) {
                prop = null;
            }
        }
        return prop;
    }

    /**
     * The (int) cast unboxes the Object result. A null from the store, or any non-Integer value,
     * therefore throws and sends the lookup to the asset file. For example, a stored String "5"
     * raises ClassCastException, and the asset's value for the key is used instead.
     */
    public static int getInteger(Context con, String assetFileName, String key) {
        int prop;
        try {
            prop = (int) PlatformPropertySP.GetValueFormSP(con, key, null);
        } catch (Exception e) {
            // The result is 0 for a missing file, a missing or empty key, or a value
            // Integer.valueOf can't parse, such as "abc", which lands in the inner catch.
            prop = 0;
            Properties pro = new Properties();
            InputStream is;
            try {
                is = con.getAssets().open(assetFileName);
                if (is != null) {
                    pro.load(is);
                    String value = pro.getProperty(key);
                    is.close();
                    if (!TextUtils.isEmpty(value))
                        prop = Integer.valueOf(value);
                }
            } catch (Exception e1) {
                prop = 0;
            }
        }
        return prop;
    }

    /**
     * Does the same lookup as getString, but the asset file is always common.properties.
     */
    public static String getCommPro(Context con, String key) {
        String prop = null;
        try {
            prop = (String) PlatformPropertySP.GetValueFormSP(con, key, null);
        } catch (Exception e) {
            Properties pro = new Properties();
            InputStream is;
            try {
                is = con.getAssets().open("common.properties");
                if (is == null)
                    prop = null;
                else {
                    pro.load(is);
                    String temp = pro.getProperty(key);
                    is.close();
                    if (TextUtils.isEmpty(temp))
                        prop = null;
                    else
                        prop = temp;
                }
            } catch (Exception e1) {
                prop = null;
            }
        }
        return prop;
    }
}
