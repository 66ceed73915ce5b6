package com.obvanix.sdk.mbi.callback;

/**
 * Called once MBI has finished its init.
 */
public interface MBICallBack {

    void onFinished();
}
