/*
 * Receives each IM start result string passed through IMCallbackHandle.
 */
package com.tencent.qcloud.utils;

public interface OnHandleImCallback {
    void CallbackImStart(String callBackResult);
}
