/*
 * Builds the JSON strings returned as results: each carries state_code and message, plus a data
 * field taken from a Bundle or a string. For login results, bundle entries and config values from
 * InstanceCore.getConfig() are collected, encrypted through DesUtil and wrapped as validateInfo.
 * Every builder catches exceptions, logs them through PlatformLog and still returns whatever
 * fields were put before the failure.
 */
package com.obvanix.sdk.channel.platform.core.result;

import android.os.Bundle;
import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.tools.DesUtil;
import com.obvanix.sdk.channel.platform.tools.FWLUtil;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultHandle {
    /**
     * Copies each bundle entry into a nested data object, so data is a JSON object here. A null
     * bundle yields an empty one, as in {"state_code":0,"message":"ok","data":{}}.
     */
    public static String getCommonResult(int state_code, String message, Bundle values) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("state_code", state_code);
            json.put("message", message);
            JSONObject data = new JSONObject();
            if (values != null) {
                Set<String> keys = values.keySet();
                Iterator<String> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = values.get(key);
                    data.put(key, value);
                }
            }
            json.put("data", data);
        } catch (Exception err) {
            PlatformLog.e(err);
        }
        return json.toString();
    }

    /**
     * Unlike the Bundle overload, data is put as a string. Text starting with { or [ is parsed and
     * re-serialized, and other text is stored as is, so {"a":1} ends up as the escaped string
     * "{\"a\":1}". A null values, or text that starts like JSON but fails to parse, throws inside
     * the try and leaves the result without a data key.
     */
    public static String getCommonResult(int state_code, String message, String values) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("state_code", state_code);
            json.put("message", message);
            if (values.startsWith("{")) {
                JSONObject data = new JSONObject(values);
                json.put("data", data.toString());
            } else if (values.startsWith("[")) {
                JSONArray data = new JSONArray(values);
                json.put("data", data.toString());
            } else {
                json.put("data", values);
            }
        } catch (Exception err) {
            PlatformLog.e(err);
        }
        return json.toString();
    }

    /**
     * Handles data the same way as the string getCommonResult and adds type last, so when parsing
     * values fails the result holds neither data nor type.
     */
    public static String getExDataResult(int state_code, String message, String values, String type) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("state_code", state_code);
            json.put("message", message);
            if (values.startsWith("{")) {
                JSONObject data = new JSONObject(values);
                json.put("data", data.toString());
            } else if (values.startsWith("[")) {
                JSONArray data = new JSONArray(values);
                json.put("data", data.toString());
            } else {
                json.put("data", values);
            }
            json.put("type", type);
        } catch (Exception err) {
            PlatformLog.e(err);
        }
        return json.toString();
    }

    /**
     * data holds only uid, serialized to a string.
     */
    public static String getPayResult(int state_code, String uid, String orderId, GoodsItem item, String message) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("state_code", state_code);
            json.put("message", message);
            JSONObject data = new JSONObject();
            data.put("uid", uid);
            json.put("data", data.toString());
        } catch (Exception err) {
            PlatformLog.e(err);
        }
        return json.toString();
    }

    /**
     * Puts token, channel_id and opcode at the top level. Data is the string form of an object
     * holding only validateInfo, which is the encrypted JSON of the bundle entries plus
     * sdkversion, system, gamechannel, app_key, channel_id and gameinfo. A null bundle leaves only
     * state_code and message.
     */
    public static String getLoginResult(int state_code, String message, Bundle bundle) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("state_code", state_code);
            json.put("message", message);
            JSONObject data = new JSONObject();
            if (bundle != null) {
                String oid = bundle.getString("oid");
                String token = bundle.getString("token");
                json.put("token", bundle.getString("token"));
                Set<String> keys = bundle.keySet();
                Iterator<String> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Skips channel_id and opcode while copying. channel_id is written back into
                    // data below, and both go to the top level after encryption.
                    if ("channel_id".equals(key)) {
                        continue;
                    }
                    if ("opcode".equals(key)) {
                        continue;
                    }
                    Object value = bundle.get(key);
                    data.put(key, value);
                }
                // These puts come after the copy loop, so they replace any bundle entry with the
                // same key.
                data.put("sdkversion", InstanceCore.getConfig().getSdkVersionName());
                data.put("system", "android");
                data.put("gamechannel", InstanceCore.getConfig().getCmbiAppId());
                data.put("app_key", InstanceCore.getConfig().getAppKey());
                data.put("channel_id", bundle.getString("channel_id"));
                data.put("gameinfo", getMyFile(oid, token));

                // retry encryption up to 3 failed attempts
                String ciphertext = "";
                int cipherCount = 0;
                while (TextUtils.isEmpty(ciphertext) && cipherCount != 3) {
                    try {
                        ciphertext = new DesUtil().encrypt(data.toString());
                    } catch (Exception err) {
                        PlatformLog.e(err);
                        cipherCount++;
                    }
                }
                // If all three encryption attempts threw, ciphertext is still empty and
                // validateInfo is sent as an empty string.
                JSONObject result = new JSONObject();
                result.put("validateInfo", ciphertext);
                json.put("data", result.toString());
                json.put("channel_id", bundle.getString("channel_id"));
                json.put("opcode", bundle.getString("opcode"));
            }
        } catch (Exception err) {
            PlatformLog.e(err);
        }
        return json.toString();
    }

    /**
     * Picks the key passed to FWLUtil.getFile. It takes the first 15 characters of oid, or of
     * token when oid is null or empty, and falls back to "0" when both are. For example, oid
     * "12345678901234567890" gives "123456789012345", and oid "abc" gives "abc".
     */
    private static String getMyFile(String oid, String token) {
        String moid = "0";
        if (!TextUtils.isEmpty(oid)) {
            if (oid.length() >= 15) {
                moid = oid.substring(0, 15);
            } else {
                moid = oid;
            }
        } else if (!TextUtils.isEmpty(token)) {
            if (token.length() >= 15) {
                moid = token.substring(0, 15);
            } else {
                moid = token;
            }
        }
        return FWLUtil.getFile(moid);
    }
}
