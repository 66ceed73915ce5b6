package com.obvanix.sdk.channel.platform.interfaces.callback;

import com.obvanix.sdk.channel.platform.core.PlatformConfig;

/**
 * Receives every result JSON of the platform and, at init, the platform config.
 */
public interface OnHandleCallback {

    void onCommonResult(String json);

    void onPlatformConfig(PlatformConfig config);
}
