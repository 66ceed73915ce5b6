/*
 * Tests the push side of the platform service: the token it reports before and after gameStarted,
 * and the local notifications that addLocalNotification hands to XGPushManager and
 * clearLocalNotifications removes.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvanix.example.ExampleGameActivity;
import com.obvanix.example.GameRun;
import com.obvanix.sdk.platform.PdPlatformService;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushAccessImplTest {

    private ExampleGameActivity game;
    private PdPlatformService service;

    @Before
    public void startGame() throws Exception {
        game = GameRun.ready();
        service = game.sdk;
    }

    @Test
    public void getPushTokenReturnsTheTokenOfTheRegistrationBoundToTheGameUid() throws Exception {
        String deviceToken = service.getPushToken();
        assertFalse(deviceToken.isEmpty());
        service.gameStarted("role1", "1001", "12", "s1", "s", "r", 0, "", 0, "", 0L);
        // Re-reads the token until it differs from the device token seen before gameStarted;
        // returning null keeps waitFor polling, and the first new token becomes its result.
        String token = GameRun.waitFor("the game uid's registration", () -> deviceToken.equals(service.getPushToken()) ? null : service.getPushToken());
        assertEquals(XGPushConfig.getToken(game), token);
    }

    @Test
    public void onlyFutureLocalNotificationsAreHeldUntilCleared() {
        // Tomorrow in yyyyMMdd, from now plus 86400000 ms (one day), so this notification lies in
        // the future whenever the test runs.
        String tomorrow = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + 86400000L));
        service.addLocalNotification("Raid", "starts soon", tomorrow, "20", "30");
        // A date in the past, which is expected to be dropped rather than held.
        service.addLocalNotification("Old", "gone", "20000101", "20", "30");
        List<XGLocalMessage> held = XGPushManager.getLocalNotifications();
        assertEquals(1, held.size());
        assertEquals("Raid", held.get(0).getTitle());
        // Date, hour "20" and minute "30" come back as given, so the held message reads tomorrow
        // 20:30.
        assertEquals(tomorrow + " 20:30", held.get(0).getDate() + " " + held.get(0).getHour() + ":" + held.get(0).getMin());

        service.clearLocalNotifications();
        assertTrue(XGPushManager.getLocalNotifications().isEmpty());
    }
}
