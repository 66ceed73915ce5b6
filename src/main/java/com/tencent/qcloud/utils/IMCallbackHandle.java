/*
 * Forwards an IM start result string to one statically held listener, logging it first.
 */
package com.tencent.qcloud.utils;

import android.util.Log;

public class IMCallbackHandle {
    private static OnHandleImCallback callback;
    private  static  String Tag="ImHandle";
    public static void setCallback(OnHandleImCallback imCallback) {
        callback = imCallback;
    }

    /*返回结果
     */
    public static void callBackImStart(String callBackResult) {
        Log.d(Tag,"callBackResult = "+callBackResult);
        // Throws NullPointerException if setCallback was never called.
        callback.CallbackImStart(callBackResult);
    }
}
