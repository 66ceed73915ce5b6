// Stand-in only (no such class in the QQ SDK): the QQ app on the device, played by the tests.
// Tencent.login starts it for a result; the test, playing Android, returns resultCode and
// reply() to the activity, whose onActivityResult hands them to Tencent.onActivityResultData.
// Default: the user backs out (cancel).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public final class QQApp {
    public static final String ACTION_LOGIN = "com.tencent.tauth.stand_in.LOGIN";

    public static int resultCode = Activity.RESULT_CANCELED;
    public static String openid;
    public static String accessToken;
    public static String expiresIn;

    /** The user grants the login: openid and access token come back. */
    public static void grant(String openid, String accessToken) {
        reset();
        resultCode = Activity.RESULT_OK;
        QQApp.openid = openid;
        QQApp.accessToken = accessToken;
        QQApp.expiresIn = "7776000";
    }

    public static void reset() {
        resultCode = Activity.RESULT_CANCELED;
        openid = null;
        accessToken = null;
        expiresIn = null;
    }

    /** The result Intent QQ returns for the current setting (null when the user backed out). */
    public static Intent reply() {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        Intent data = new Intent();
        try {
            JSONObject json = new JSONObject();
            json.put("access_token", accessToken);
            json.put("expires_in", expiresIn);
            json.put("openid", openid);
            data.putExtra("qq_response", json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return data;
    }
}
