package com.obvanix.sdk.mbi.manager;

import android.app.Activity;
import android.content.Context;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import com.obvanix.sdk.mbi.callback.MBICallBack;

/**
 * Game event reporting (MBI). No MBI server is named, so the events are written to the log.
 */
public class MBIServiceManager {

    private static final MBIServiceManager INSTANCE = new MBIServiceManager();
    private static Context mContext;

    public static MBIServiceManager getInstance() {
        return INSTANCE;
    }

    /**
     * The context given to init; null before it.
     */
    public static Context getContext() {
        return mContext;
    }

    public void init(Activity activity, String name, boolean debug, String version, MBICallBack callBack) {
        mContext = activity.getApplicationContext();
        PlatformLog.i(MBILogManager.TAG, "init " + name + " version " + version + " debug " + debug);
        if (callBack != null) {
            callBack.onFinished();
        }
    }
}
