package com.obvanix.sdk.channel.platform.ui.Update.Fragment;

/**
 * Outcome of the update check.
 */
public interface OnUpdateCallback {

    void onSuccess();

    void onFailed();
}
