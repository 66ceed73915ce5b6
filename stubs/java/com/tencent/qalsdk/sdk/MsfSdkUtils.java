// Stand-in for Tencent's qalsdk MsfSdkUtils (IM transport, not available here).
package com.tencent.qalsdk.sdk;

import android.content.Context;

public class MsfSdkUtils {
    /** The app runs in one process here, so every caller is in the main process. */
    public static boolean isMainProcess(Context context) {
        return true;
    }
}
