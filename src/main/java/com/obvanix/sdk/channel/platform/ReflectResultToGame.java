package com.obvanix.sdk.channel.platform;

import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.callback.OnHandleCallback;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.game.platform.PlatformGame;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;

/**
 * Hands every result and the platform config to the callback the game gave at init, which the
 * game layer keeps, so it holds no state of its own.
 */
public class ReflectResultToGame implements OnHandleCallback {

    private OnGameHandleCallback gameCallback() {
        OnGameHandleCallback callback = PlatformGame.getGameCallback();
        if (callback == null) {
            PlatformLog.e("game callback is null, result is dropped");
        }
        return callback;
    }

    @Override
    public void onCommonResult(String json) {
        OnGameHandleCallback callback = gameCallback();
        if (callback != null) {
            callback.onCommonResult(json);
        }
    }

    @Override
    public void onPlatformConfig(PlatformConfig config) {
        OnGameHandleCallback callback = gameCallback();
        if (callback != null) {
            callback.onPlatformConfig(config);
        }
    }
}
