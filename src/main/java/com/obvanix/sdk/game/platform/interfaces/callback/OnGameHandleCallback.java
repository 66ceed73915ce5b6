package com.obvanix.sdk.game.platform.interfaces.callback;

import com.obvanix.sdk.channel.platform.core.PlatformConfig;

/**
 * The game's callback: every result of the SDK as one JSON string (state_code, message, data),
 * and the platform config at init.
 */
public interface OnGameHandleCallback {

    void onCommonResult(String json);

    void onPlatformConfig(PlatformConfig config);
}
