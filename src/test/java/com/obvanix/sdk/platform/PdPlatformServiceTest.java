/*
 * Exercises the game-facing calls of PdPlatformService against local servers: start-up with server
 * properties and an update offer, the goods list, paying, config and settings answers, the
 * questionnaire page, and saving images. Most tests wait for the SDK's answer to the game through
 * GameRun.await and a state code. Returned data such as goods, the order and the page URL is then
 * checked against what the local gateway recorded or served.
 */
package com.obvanix.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.obvanix.example.ExampleGameActivity;
import com.obvanix.example.GameRun;
import com.obvanix.pd.config.PDPayItem;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.ui.activity.QuestionActivity;
import com.obvanix.stubs.server.PlatformGatewayServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The jobs the game calls through PdPlatformService, against the stand-in gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class PdPlatformServiceTest {

    @Test
    public void initAppliesTheServerPropertiesAndOffersTheNewerVersion() throws Exception {
        // The servers run and platform.json is set before launch, so the SDK fetches it during
        // start-up.
        GameRun.servers();
        PlatformGatewayServer.putServerConfig("platform.json", "{\"floatwindow_offset\":7}");
        ExampleGameActivity game = GameRun.launch();
        // The property may be stored after the launch's answer with code 400, so it is polled with
        // waitFor.
        GameRun.await(400);
        GameRun.waitFor("the server's floatwindow_offset", () -> "7".equals(PropertiesUtil.getCommPro(game, "floatwindow_offset")));
        // The update offer is searched among every dialog shown: an AlertDialog whose message
        // contains the gateway's latest version.
        GameRun.waitFor("the update offer", () -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof AlertDialog
                        && String.valueOf(shadowOf((AlertDialog) shown).getMessage()).contains(PlatformGatewayServer.LATEST_VERSION)) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void productsListIsTheGatewaysGoods() throws Exception {
        ExampleGameActivity game = GameRun.start();
        game.sdk.getProductsList();
        // The goods arrive as a JSON string under "data" in the answer with code 800; the gateway
        // lists two, and goods_number reads back as an int.
        JSONArray goods = new JSONArray(GameRun.await(800).getString("data"));
        assertEquals(2, goods.length());
        assertEquals("g60", goods.getJSONObject(0).getString("goods_id"));
        assertEquals(60, goods.getJSONObject(0).getInt("goods_number"));
    }

    @Test
    public void payCreatesTheOrderAndHandsItToTheChannelPay() throws Exception {
        ExampleGameActivity game = GameRun.start();
        // These role values reappear in the order: user id u1 from the second argument, role name
        // Hero from the sixth.
        game.sdk.gameStarted("r1", "u1", "10", "s1", "Server One", "Hero", 5, "Guild", 2, "push", 1L);
        game.sdk.pay("Gems", "60 gems", 60, "g60", "com.pd.gems60", 6.0, "cp1");
        // waitFor keeps polling lastOrder until it returns an order; customparams must hold cp1,
        // the last pay argument.
        JSONObject order = GameRun.waitFor("the order", PlatformGatewayServer::lastOrder);
        assertEquals("u1", order.getString("user_id"));
        assertEquals("Hero", order.getString("role_name"));
        assertEquals("cp1", order.getString("customparams"));
        // Only a start of PDSDKMainActivity whose intent carries the pdpayItem extra counts; one
        // without it is skipped and polling goes on.
        Intent started = GameRun.waitFor("the pay screen", () -> {
            Intent next = GameRun.startedSoFar("PDSDKMainActivity");
            return next != null && next.hasExtra("pdpayItem") ? next : null;
        });
        // The created order id is handed over as the pay item's callback info.
        assertEquals(order.getString("order_id"), ((PDPayItem) started.getSerializableExtra("pdpayItem")).getCallbackInfo());
    }

    @Test
    public void theGameGetsItsConfigAndTheFacadeAnswersFromTheSettings() throws Exception {
        ExampleGameActivity game = GameRun.ready();
        assertEquals("pd_test_app_key", ExampleGameActivity.config.getAppKey());
        assertEquals("2010011001", ExampleGameActivity.config.getChannelId());
        // getChannelID answers with the configured channel id 2010011001.
        assertEquals("2010011001", game.sdk.getChannelID(game));
        assertEquals("example-device-1", game.sdk.GetDeviceID());
        game.sdk.printGameEventLog("20", "boss");
        // The game event shows up under the MBI log tag as "event <id> remark <remark>".
        assertTrue(GameRun.logged("MBI", "event 20 remark boss"));
        // Of the numbers asked, only APIs 1 and 2 are available; 3, 4 and 9 are not.
        assertTrue(game.sdk.getApiAvailable(game, 1));
        assertTrue(game.sdk.getApiAvailable(game, 2));
        assertFalse(game.sdk.getApiAvailable(game, 3));
        assertFalse(game.sdk.getApiAvailable(game, 4));
        assertFalse(game.sdk.getApiAvailable(game, 9));
        game.sdk.exit();
        // exit is expected to be answered with code 1103.
        GameRun.await(1103);
    }

    @Test
    public void questionnaireOpensForTheRoleAndCommitReports1300() throws Exception {
        ExampleGameActivity game = GameRun.start();
        game.sdk.gameStarted("r7", "u7", "10", "s2", "Server Two", "Hero", 0, "", 0, "", 1L);
        game.sdk.WebInvestigation();
        // The page is built from the started intent; its web view then holds the last loaded URL.
        QuestionActivity page = Robolectric.buildActivity(QuestionActivity.class, GameRun.started(QuestionActivity.class.getName())).setup().get();
        WebView web = page.findViewById(ResourcesUtil.getId("pd_base_web_view"));
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL on port 18081 begins with the channel id and carries role r7 and server s2 from
        // gameStarted.
        assertTrue(url, url.startsWith("http://127.0.0.1:18081/html/question/index.html?channelId=2010011001"));
        assertTrue(url, url.contains("&roleid=r7&serverid=s2"));
        // The page served for that URL has to mention the role.
        assertTrue(GameRun.fetch(url).contains("role r7"));
        Object bridge = shadowOf(web).getJavascriptInterface("pd");
        // The bridge's class is reached by reflection, so commit is called by name; the game
        // should then get 1300 and the page should finish.
        bridge.getClass().getMethod("commit").invoke(bridge);
        assertEquals(1300, GameRun.await(1300).getInt("state_code"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void savingAnImageCopiesItToThePicturesOrFails() throws Exception {
        ExampleGameActivity game = GameRun.ready();
        // Three bytes are enough, since only the copy is checked, not the image content.
        File image = new File(game.getCacheDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(image);
        out.write(new byte[]{1, 2, 3});
        out.close();
        game.sdk.doSaveImageToPhotoLibrary(game, image.getPath());
        GameRun.await(1500);
        // Success, code 1500, leaves shot.png under the public Pictures directory with the same
        // name.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "shot.png").exists());
        game.sdk.doSaveImageToPhotoLibrary(game, new File(game.getCacheDir(), "none.png").getPath());
        // A path naming no file is expected to be answered with 1501.
        GameRun.await(1501);
    }
}
