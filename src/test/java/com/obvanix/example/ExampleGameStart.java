package com.obvanix.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command of the README: runs the example game against the stand-in servers and prints
 * what the SDK sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameStart {

    @Test
    public void start() throws Exception {
        ExampleGameActivity game = GameRun.start();
        System.out.println("[example game] init result: " + GameRun.await(400));
        System.out.println("[example game] channel " + game.sdk.getChannelID(game) + ", device id " + game.sdk.GetDeviceID()
                + ", share available: " + game.sdk.getApiAvailable(game, 1));
    }
}
