// Stand-in for the TIMChat demo's Foreground (Tencent IM demo code, not available here): set up with the application.
package com.tencent.qcloud.timchat.utils;

import android.app.Application;

public class Foreground {
    public static void init(Application app) {
    }
}
