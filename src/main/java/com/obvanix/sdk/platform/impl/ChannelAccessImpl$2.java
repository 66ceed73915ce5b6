package com.obvanix.sdk.platform.impl;

import android.app.Activity;

import com.obvanix.pd.share.PDShareCallback;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

/**
 * Share outcomes are only logged, and the log call is posted to the activity's UI thread. The
 * result codes and messages are ignored.
 */
class ChannelAccessImpl$2 implements PDShareCallback {
    
    final ChannelAccessImpl channelAccess;
    final Activity activity;
    
    ChannelAccessImpl$2(final ChannelAccessImpl channelAccess, Activity activity) {
        super();
        this.channelAccess = channelAccess;
        this.activity = activity;
    }
    
    @Override
    public void onComplete(int i, String s) {
        
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                PlatformLog.d("FaceBook分享成功");
            }
        });
    
    }
    
    @Override
    public void onError(int i, String s) {
        
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                PlatformLog.d("FaceBook分享失败");
            }
        });
    
    }
    
    @Override
    public void onCancel(int i, String s) {
        
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                PlatformLog.d("FaceBook取消分享");
            }
        });
    
    }
}
