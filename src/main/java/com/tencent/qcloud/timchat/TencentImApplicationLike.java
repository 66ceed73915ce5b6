/*
 * Turns a host Activity into process-wide static state, standing in for an Application subclass.
 * onCreate stores the activity and its application context, starts foreground tracking and file
 * setup, and registers an offline push listener in the main process. getContext returns that
 * stored context, so callers must run after a successful onCreate.
 */
package com.tencent.qcloud.timchat;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMManager;
import com.tencent.TIMOfflinePushListener;
import com.tencent.TIMOfflinePushNotification;
import com.tencent.qalsdk.sdk.MsfSdkUtils;
import com.tencent.qcloud.timchat.utils.FileUtil;
import com.tencent.qcloud.timchat.utils.Foreground;

public class TencentImApplicationLike {

    private static String Tag="TXApplicationLike";
    private static Activity mActivity;

    private static Context context;


    /**
     * A null activity is only logged, which leaves every static field unset.
     */
    public static void onCreate(
            Activity mActivity  ) {
        // 初始化原来的Application
        if(mActivity==null)
            Log.e(Tag, " TencentImApplicationLike oncreate activity is null");
        else {
            TencentImApplicationLike.mActivity = mActivity;

            Foreground.init(mActivity.getApplication());
            // Stored before FileUtil.initFile, which receives this context.
            context=mActivity.getApplicationContext();
            FileUtil.initFile(context);

            /*  离线推送注册
             */
            if (MsfSdkUtils.isMainProcess(mActivity.getApplicationContext())) {
                TIMManager.getInstance().setOfflinePushListener(new TIMOfflinePushListener() {
                    @Override
                    public void handleNotification(TIMOfflinePushNotification notification) {
                        if (notification.getGroupReceiveMsgOpt() == TIMGroupReceiveMessageOpt.ReceiveAndNotify) {
                            //消息被设置为需要提醒
                        }
                    }

                });

            }
        }

    }

    public static Context getContext() {
        // Still null if onCreate never ran or got a null activity.
        if (context == null) {
            Log.d("im","获取context 为空,请查看");
        }
        return context;
    }
}
