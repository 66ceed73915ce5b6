// Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (not available here). login starts the
// QQ app (QQApp, set by the tests) for a result from the fragment's activity; the activity passes
// that result to onActivityResultData, which answers the IUiListener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static final int REQUEST_LOGIN = 11101;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Fragment fragment, String scope, IUiListener listener) {
        Intent intent = new Intent(QQApp.ACTION_LOGIN);
        intent.putExtra("qq_appid", appId);
        intent.putExtra("qq_scope", scope);
        fragment.getActivity().startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
    }

    public void setOpenId(String openId) {
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra("qq_response")));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "bad response", String.valueOf(e)));
            }
        }
        return true;
    }
}
