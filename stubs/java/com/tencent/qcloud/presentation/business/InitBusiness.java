// Stand-in for the TIMChat demo's InitBusiness (Tencent IM demo code, not available here): starts the IM SDK.
package com.tencent.qcloud.presentation.business;

import android.content.Context;

public class InitBusiness {
    public static void start(Context context, int logLevel) {
    }
}
