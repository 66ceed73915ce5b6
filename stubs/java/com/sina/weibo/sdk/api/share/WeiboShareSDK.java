// Stand-in for the old Weibo share SDK (com.sina.weibo.sdk, 3.x share API), not available here.
// The Weibo client is played here. Tests set whether it is installed and how it answers a share
// (errCode 0 success, 1 cancel, 2 failure); the answer returns as a new intent to the sending activity
// (onNewIntent), which hands it to handleWeiboResponse, as with the real client. The last request is kept for tests.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboShareSDK {
    private static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
    public static boolean installed = false;
    public static int answer = 0;
    public static BaseRequest lastRequest;

    /** Test control: not installed, answers success, no request kept. */
    public static void reset() {
        installed = false;
        answer = 0;
        lastRequest = null;
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return installed;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return installed;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return installed;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 2);
                handler.onResponse(response);
                return true;
            }

            @Override
            public boolean sendRequest(final Activity activity, final BaseRequest request, AuthInfo authInfo,
                                       final String token, final WeiboAuthListener listener) {
                if (!installed) {
                    return false;
                }
                lastRequest = request;
                final int errCode = answer;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if ((token == null || token.isEmpty()) && listener != null) {
                            Bundle values = new Bundle();
                            values.putString("access_token", appKey + "." + Utility.generateGUID());
                            listener.onComplete(values);
                        }
                        Intent back = new Intent(activity, activity.getClass());
                        back.putExtra(EXTRA_ERR_CODE, errCode);
                        new Instrumentation().callActivityOnNewIntent(activity, back);
                    }
                });
                return true;
            }
        };
    }
}
