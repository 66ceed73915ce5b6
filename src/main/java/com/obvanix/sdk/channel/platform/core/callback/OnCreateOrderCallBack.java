package com.obvanix.sdk.channel.platform.core.callback;

/**
 * Outcome of creating an order on the platform server; onFinish follows either one.
 */
public interface OnCreateOrderCallBack {

    void onSuccess(String orderId);

    void onFailed(String result);

    void onFinish();
}
