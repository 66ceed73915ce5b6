package com.obvanix.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;
import com.obvanix.sdk.platform.PdPlatformService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example game: it starts the SDK in onCreate, forwards its lifecycle, and prints every
 * result JSON the SDK sends it.
 */
public class ExampleGameActivity extends Activity {

    /** Every result JSON received, in order. */
    public static final List<String> RESULTS = new CopyOnWriteArrayList<>();
    /** The platform config last received. */
    public static volatile PlatformConfig config;

    /** The game's callback: prints each result and keeps it. */
    public static final OnGameHandleCallback PRINTER = new OnGameHandleCallback() {
        @Override
        public void onCommonResult(String json) {
            System.out.println("[example game] result " + json);
            RESULTS.add(json);
        }

        @Override
        public void onPlatformConfig(PlatformConfig config) {
            System.out.println("[example game] platform config: channel " + config.getChannelId() + ", app key " + config.getAppKey());
            ExampleGameActivity.config = config;
        }
    };

    public final PdPlatformService sdk = new PdPlatformService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdk.init(this, true, PRINTER);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume(this);
    }

    @Override
    protected void onPause() {
        sdk.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        sdk.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(this, requestCode, resultCode, data);
    }
}
