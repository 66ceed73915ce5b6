// Stand-in for the TIMChat demo's FileUtil (Tencent IM demo code, not available here): the chat's file folder.
package com.tencent.qcloud.timchat.utils;

import android.content.Context;

import java.io.File;

public class FileUtil {
    public static void initFile(Context context) {
        new File(context.getCacheDir(), "timchat").mkdirs();
    }
}
