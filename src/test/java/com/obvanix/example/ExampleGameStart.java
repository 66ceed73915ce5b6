package com.obvanix.example;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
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
        JSONObject init = GameRun.await(400);
        System.out.println("[example game] init result: " + init);
        assertEquals("2010011001", game.sdk.getChannelID(game));
        game.sdk.getProductsList();
        System.out.println("[example game] goods: " + GameRun.await(800).getString("data"));
        System.out.println("[example game] device id: " + game.sdk.GetDeviceID() + ", share available: " + game.sdk.getApiAvailable(game, 1));
    }
}
