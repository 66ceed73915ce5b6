package com.obvanix.pd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obvanix.pd.config.PDPayItem;
import com.obvanix.pd.config.ServerUrls;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;
import com.obvanix.sdk.platform.PdPlatformService;
import com.obvanix.sdk.platform.impl.ChannelAccessImpl;
import com.obvanix.stubs.server.PlatformGatewayServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The PD core's jobs, from the game's entry PdPlatformService. */
@RunWith(RobolectricTestRunner.class)
public class PDManagerTest {

    private final List<JSONObject> results = new CopyOnWriteArrayList<>();
    private Activity game;
    private PdPlatformService sdk;

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new PdPlatformService();
        sdk.init(game, true, new OnGameHandleCallback() {
            @Override
            public void onCommonResult(String json) {
                try {
                    results.add(new JSONObject(json));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onPlatformConfig(PlatformConfig config) {
            }
        });
    }

    @Test
    public void initEndsIn400WithTheDebugServersInUse() throws Exception {
        await(400);
        // the debug URLs are set after PDManager.init and still reach every URL built later
        assertEquals("http://127.0.0.1:18082" + ServerUrls.accessLoginPath,
                ServerUrls.buildPassportUrl(ServerUrls.accessLoginPath));
        String qr = ServerUrls.getQrCodeUrl("pd_test_app_key");
        assertTrue(qr, qr.startsWith("http://127.0.0.1:18081") && qr.endsWith("?"));
    }

    @Test
    public void loginAndUserCenterOpenTheSdkScreenWithTheirContent() throws Exception {
        await(400);
        sdk.login("");
        ShadowLooper.idleMainLooper();
        Intent login = shadowOf(game).getNextStartedActivity();
        assertEquals("com.obvanix.pd.UI.Account.PDSDKMainActivity", login.getComponent().getClassName());
        assertEquals(1001, login.getExtras().getInt("content"));
        sdk.showUserCenter(true);
        assertEquals(1003, shadowOf(game).getNextStartedActivity().getExtras().getInt("content"));
    }

    @Test
    public void payOpensTheSdkScreenWithTheGatewayOrder() throws Exception {
        PlatformGatewayServer.start();
        await(400);
        sdk.gameStarted("r1", "uid1", "10", "s1", "Server One", "Hero", 100, "Guild", 2, "", 0L);
        sdk.pay("Gems", "60 gems", 60, "g60", "com.pd.gems60", 6.0, "cp");
        Intent pay = null;
        for (int i = 0; i < 200 && pay == null; i++) {
            ShadowLooper.idleMainLooper();
            pay = shadowOf(game).getNextStartedActivity();
            Thread.sleep(25);
        }
        assertEquals(1010, pay.getExtras().getInt("content"));
        PDPayItem item = (PDPayItem) pay.getExtras().getSerializable("pdpayItem");
        assertEquals("Gems", item.getGoodsName());
        assertEquals(6.0, item.getGoodsPrice(), 0);
        // the game's order is the one the gateway created
        assertEquals(PlatformGatewayServer.lastOrder().getString("order_id"), item.getCallbackInfo());
    }

    @Test
    public void logoutGives200() throws Exception {
        await(400);
        sdk.logout("");
        await(200);
    }

    @Test
    public void roleDataReachesUpdateUserInfoOncePerCall() throws Exception {
        await(400);
        sdk.gameStarted("r1", "uid1", "10", "s1", "Server One", "Hero", 100, "Guild", 2, "", 0L);
        sdk.doSetExtData("{\"GameUid\":\"uid1\",\"RoleId\":\"r1\",\"RoleName\":\"Hero\",\"ServerId\":\"s1\","
                + "\"ServerName\":\"Server One\",\"RoleLevel\":\"11\"}", "RoleLevelUp");
        sdk.doSetExtData("{\"GameUid\":\"uid1\",\"RoleId\":\"r2\",\"RoleName\":\"Mage\",\"ServerId\":\"s1\","
                + "\"ServerName\":\"Server One\",\"RoleLevel\":\"1\"}", "CreateRole");
        List<String> updates = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PDSDK")) {
            if (item.msg.startsWith("updateUserInfo")) {
                updates.add(item.msg);
            }
        }
        assertEquals(updates.toString(), 3, updates.size());
        assertTrue(updates.get(0), updates.get(0).startsWith("updateUserInfo type=0") && updates.get(0).contains("rolename=Hero, roleLevel=10"));
        assertTrue(updates.get(1), updates.get(1).startsWith("updateUserInfo type=1") && updates.get(1).contains("roleLevel=11"));
        assertTrue(updates.get(2), updates.get(2).startsWith("updateUserInfo type=2") && updates.get(2).contains("roleId=r2, rolename=Mage"));
    }

    @Test
    public void floatButtonShowsOnResumeHidesOnPauseAndCarriesTheTipsPoint() throws Exception {
        await(400);
        sdk.onResume(game);
        View button = game.findViewById(id("pd_sdk_float_window"));
        View tips = game.findViewById(id("pd_sdk_float_tips"));
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, tips.getVisibility());
        PDManager.getInstance().callTipsPoint();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, tips.getVisibility());
        // opening customer service clears it
        ChannelAccessImpl.closeTips(game);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, tips.getVisibility());
        button.performClick();
        assertEquals(1003, shadowOf(game).getNextStartedActivity().getExtras().getInt("content"));
        sdk.onPause(game);
        assertEquals(View.GONE, button.getVisibility());
    }

    private int id(String name) {
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }

    private JSONObject await(int code) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            for (JSONObject r : results) {
                if (r.getInt("state_code") == code) {
                    return r;
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no state_code " + code + " in " + results);
    }
}
