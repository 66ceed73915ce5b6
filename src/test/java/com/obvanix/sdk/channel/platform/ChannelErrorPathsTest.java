package com.obvanix.sdk.channel.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;

import com.obvanix.example.ExampleGameActivity;
import com.obvanix.example.GameRun;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.obvanix.sdk.channel.platform.network.UrlParser;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.FWLUtil;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.platform.PdPlatformService;
import com.obvanix.stubs.server.PlatformGatewayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The error paths the jobs rest on: init without the required settings, orders the client must
 * refuse, the key reply without key mode, settings missing at game start, the keyless gateway's
 * property URL, and the network's delivery of a failed request.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelErrorPathsTest {

    /** A game whose common.properties cannot be read once hideAssets is set, so every key is missing. */
    public static class NoSettingsGame extends Activity {
        boolean hideAssets;

        @Override
        public AssetManager getAssets() {
            return hideAssets ? null : super.getAssets();
        }
    }

    @Test
    public void initWithoutTheRequiredSettingsReports401() throws Exception {
        GameRun.servers();
        GameRun.prepare();
        NoSettingsGame game = Robolectric.buildActivity(NoSettingsGame.class).setup().get();
        game.hideAssets = true;
        new PdPlatformService().init(game, true, ExampleGameActivity.PRINTER);
        assertEquals(401, GameRun.await(401).getInt("state_code"));
    }

    @Test
    public void initWithTheSettingsButTheTitleFlagSucceeds() throws Exception {
        GameRun.servers();
        GameRun.prepare();
        NoSettingsGame game = Robolectric.buildActivity(NoSettingsGame.class).setup().get();
        // every setting comes from the platform properties, and flag_show_text_title is not among them
        Properties settings = new Properties();
        settings.load(game.getAssets().open("common.properties"));
        settings.remove("flag_show_text_title");
        for (String key : settings.stringPropertyNames()) {
            PlatformPropertySP.SetValueFormSP(game, key, settings.getProperty(key));
        }
        game.hideAssets = true;
        new PdPlatformService().init(game, true, ExampleGameActivity.PRINTER);
        GameRun.await(400);
    }

    @Test
    public void ordersTheClientCannotTrustFailThePayOnceWithoutThePayScreen() throws Exception {
        ExampleGameActivity game = GameRun.start();
        game.sdk.gameStarted("r1", "u1", "1", "s1", "One", "Hero", 0, "", 0, "", 1L);
        // the gateway signs with another channel than the client's: the order sign does not match
        PlatformGatewayServer.setAppChannel("pd_test_app_key", "2010019999");
        game.sdk.pay("Gems", "60 gems", 60, "g60", "com.pd.gems60", 6.0, "");
        GameRun.await(101);
        // a price the gateway does not sell: code "0", the pay-error toast, and only one failure
        PlatformGatewayServer.setAppChannel("pd_test_app_key", "2010011001");
        game.sdk.pay("Gems", "60 gems", 60, "g60", "com.pd.gems60", 1.0, "");
        GameRun.await(101);
        // both answers are handled within the reply's callback, so any second failure or pay screen is there by now
        assertEquals(game.getString(ResourcesUtil.getString("pd_sdk_platform_toast_pay_error_str")), ShadowToast.getTextOfLatestToast());
        assertFalse(ExampleGameActivity.RESULTS.toString(), ExampleGameActivity.RESULTS.toString().contains("\"state_code\":101"));
        for (Intent next = GameRun.startedSoFar("PDSDKMainActivity"); next != null; next = GameRun.startedSoFar("PDSDKMainActivity")) {
            assertFalse(next.hasExtra("pdpayItem"));
        }
    }

    @Test
    public void keyReplyCodeZeroLeavesKeyModeOffAndTheRequestsGoOn() throws Exception {
        ExampleGameActivity game = GameRun.start();
        game.sdk.getProductsList();
        GameRun.await(800);
        // the gateway's key reply arrived and was read as "no key mode"
        assertTrue(GameRun.logged("PlatformLog", "requestBillingKey code no match ,do not in key mode"));
        assertFalse(FWLUtil.isKeySet());
        assertEquals(UrlParser.PD_KEY_MODE_OFF, UrlParser.getPdKeyMode());
    }

    @Test
    public void aGameStartWithoutImAndPushFlagsGoesOnAndTheKeylessGatewayKeepsTheFileName() throws Exception {
        GameRun.servers();
        GameRun.prepare();
        NoSettingsGame game = Robolectric.buildActivity(NoSettingsGame.class).setup().get();
        PdPlatformService sdk = new PdPlatformService();
        sdk.init(game, true, ExampleGameActivity.PRINTER);
        GameRun.await(400);
        // common.properties without im_flag and push_flag at game start
        game.hideAssets = true;
        sdk.gameStarted("r1", "u1", "1", "s1", "One", "Hero", 0, "", 0, "", 1L);
        assertTrue(GameRun.logged("PlatformLog", "gameStarted() -> finish"));
        // the app key of the gateway without app keys in its paths
        game.hideAssets = false;
        PlatformPropertySP.SetValueFormSP(game, "app_key", "YOUR_APP_KEY");
        InstanceCore.setConfig(PlatformConfig.build(game));
        assertEquals("http://127.0.0.1:18081/sdk-service/serverconfig/platform.json",
                UrlParser.getInstance().getPlatformKeyUrl(UrlParser.GEI_PLATFORM_PROPERTY_KEY, "platform.json"));
    }

    @Test
    public void aFailedRequestGivesTheErrorThenFinishOnTheMainThread() throws Exception {
        GameRun.ready();
        final List<String> calls = new CopyOnWriteArrayList<>();
        NetworkPlatform.getInstance().requestPlatformProperty(new OnNetworkCallBack<String, String>() {
            @Override
            public void onHandlerResult(Object[] params, HandleStatus handleStatus, String result) {
                calls.add("result");
            }

            @Override
            public void onHandlerError(Object[] params, HandleStatus handleStatus, String errorResult, HandleError handleError) {
                calls.add("error " + handleError.getHttpCode() + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {
                calls.add("finish " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        }, "missing.json");
        GameRun.waitFor("finish", () -> calls.size() >= 2);
        assertEquals("[error 404 true, finish true]", calls.toString());
    }
}
