// Stand-in for XG push's XGPushConfig (Tencent XG push SDK, not available here): settings and the device token.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static volatile String token = "";

    public static void enableDebug(Context context, boolean debug) {
    }

    /** The token the last registration gave; empty before any. */
    public static String getToken(Context context) {
        return token;
    }
}
