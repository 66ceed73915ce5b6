/*
 * Calls PlatformChannel's static jobs directly from a started example game and checks the code
 * each reports back. The success and failure pairs are 1101 and 1102 for the host, 901 and 902 for
 * token checks, 600 and 601 for pay history, and 1400 and 1401 for the image picker. Some tests
 * first steer the gateway server, by its host status, a debug billing URL nothing listens on, or
 * an order it records, and then read the answer. Others drive the started web page, picker or
 * goods dialog by hand. The last test checks only the log lines of jobs that answer nothing else.
 */
package com.obvanix.sdk.channel.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.obvanix.example.ExampleGameActivity;
import com.obvanix.example.GameRun;
import com.obvanix.sdk.channel.platform.tools.ImageFilePath;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.channel.platform.ui.activity.PlatformBaseWebActivity;
import com.obvanix.stubs.server.AccountServer;
import com.obvanix.stubs.server.PlatformGatewayServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

/**
 * The jobs the game calls on PlatformChannel directly, against the stand-in gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformChannelTest {

    /**
     * The game-server token-check path under the app key; verifyToken sends its form to this
     * address.
     */
    private static final String TOKEN_CHECK = "http://127.0.0.1:18081/sdk-gameserver/pd_test_app_key/superme";

    @Test
    public void hostStatusOneOrMinusOneIsSuccessAnyOtherIsFailure() throws Exception {
        ExampleGameActivity game = GameRun.start();
        // With the gateway's default host status, the data carries status 1 and code 1101. Status
        // -1 also counts as success, while 0 gives 1102.
        PlatformChannel.getHost(game);
        assertEquals(1, new JSONObject(GameRun.await(1101).getString("data")).getInt("status"));
        PlatformGatewayServer.setHostStatus(-1);
        PlatformChannel.getHost(game);
        assertEquals(-1, new JSONObject(GameRun.await(1101).getString("data")).getInt("status"));
        PlatformGatewayServer.setHostStatus(0);
        PlatformChannel.getHost(game);
        assertEquals(0, new JSONObject(GameRun.await(1102).getString("data")).getInt("status"));
    }

    @Test
    public void verifyTokenChecksTheTokenWithTheGameServer() throws Exception {
        GameRun.start();
        // addAccount returns the new user id, and the server's token for it makes a valid pair.
        // Replacing only the token with "forged" then gives 902 with status 0.
        String userId = AccountServer.addAccount("13800000001", "secret1");
        Map<String, String> form = new HashMap<>();
        form.put("userid", userId);
        form.put("token", AccountServer.account(userId).get("token"));
        PlatformChannel.verifyToken(TOKEN_CHECK, form);
        assertEquals(userId, new JSONObject(GameRun.await(901).getString("data")).getString("userid"));
        form.put("token", "forged");
        PlatformChannel.verifyToken(TOKEN_CHECK, form);
        assertEquals(0, new JSONObject(GameRun.await(902).getString("data")).getInt("status"));
    }

    @Test
    public void hostAndTokenChecksThatReachNoServerFail() throws Exception {
        ExampleGameActivity game = GameRun.ready();
        // nothing listens on port 1: both requests end in a network error
        PlatformPropertySP.SetValueFormSP(game, "debug_billing_url", "http://127.0.0.1:1");
        PlatformChannel.getHost(game);
        GameRun.await(1102);
        PlatformChannel.verifyToken("http://127.0.0.1:1/superme", new HashMap<String, String>());
        GameRun.await(902);
    }

    @Test
    public void payHistoryListsThePlayersOrdersAndFailsWithoutAPlayer() throws Exception {
        ExampleGameActivity game = GameRun.start();
        game.sdk.gameStarted("r1", "u9", "1", "s1", "One", "Hero", 0, "", 0, "", 1L);
        game.sdk.pay("Gems", "60 gems", 60, "g60", "com.pd.gems60", 6.0, "");
        // payHistory is called only after the gateway has recorded the order, so the history holds
        // that one order, total 1.
        GameRun.waitFor("the order", PlatformGatewayServer::lastOrder);
        PlatformChannel.payHistory(game, 1, 10);
        JSONObject history = new JSONObject(GameRun.await(600).getString("data"));
        assertEquals(1, history.getInt("total"));
        assertEquals(PlatformGatewayServer.lastOrder().getString("order_id"), history.getJSONArray("orders").getJSONObject(0).getString("order_id"));
        // The same role reported with an empty user id leaves no player, so the second payHistory
        // fails with 601.
        game.sdk.gameStarted("r1", "", "1", "s1", "One", "Hero", 0, "", 0, "", 1L);
        PlatformChannel.payHistory(game, 1, 10);
        GameRun.await(601);
    }

    @Test
    public void userDefinedPageShowsTheDispatchListAndReportsItsLabel() throws Exception {
        ExampleGameActivity game = GameRun.ready();
        // These arguments open the user-defined page with its title bar hidden. The web view loads
        // the dispatch list, getData returns the JSON string, and event1 comes back as the data of
        // 1602 when the page is cancelled.
        PlatformChannel.callWebView(game, "", 0, 1, "event1", "{\"k\":1}");
        Intent intent = shadowOf(game).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(PlatformBaseWebActivity.class, intent).setup().get();
        assertEquals(View.GONE, page.findViewById(ResourcesUtil.getId("pd_base_web_title_bar")).getVisibility());
        WebView web = page.findViewById(ResourcesUtil.getId("pd_base_web_view"));
        assertEquals("http://127.0.0.1:18081/html/dispatch/list.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(GameRun.fetch(shadowOf(web).getLastLoadedUrl()).contains("Gem chest"));
        // The page's JavaScript bridge is registered under the name "pd", and its methods are
        // called by reflection. cancel reports the label and finishes the page.
        Object bridge = shadowOf(web).getJavascriptInterface("pd");
        assertEquals("{\"k\":1}", bridge.getClass().getMethod("getData").invoke(bridge));
        bridge.getClass().getMethod("cancel").invoke(bridge);
        assertEquals("event1", GameRun.await(1602).getString("data"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void pickedImagePathComesBackAndACancelledPickerFails() throws Exception {
        ExampleGameActivity game = GameRun.ready();
        PlatformChannel.getImagePath(game, 0, 0);
        Intent picker = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        // The picker result goes back through the SDK's onActivityResult with the picker's request
        // code. A file URI yields its path, /sdcard/DCIM/a.jpg, with code 1400.
        game.sdk.onActivityResult(game, ImageFilePath.REQUEST_CODE_PICK_FILE, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/DCIM/a.jpg")));
        assertEquals("/sdcard/DCIM/a.jpg", GameRun.await(1400).getString("data"));
        PlatformChannel.getImagePath(game, 0, 0);
        // A cancelled pick with no data gives 1401.
        game.sdk.onActivityResult(game, ImageFilePath.REQUEST_CODE_PICK_FILE, Activity.RESULT_CANCELED, null);
        GameRun.await(1401);
    }

    @Test
    public void testProductListShowsTheGoodsAndPaysThePickedOne() throws Exception {
        ExampleGameActivity game = GameRun.start();
        game.sdk.gameStarted("r1", "u3", "1", "s1", "One", "Hero", 0, "", 0, "", 1L);
        PlatformChannel.openTestProductList(game);
        // Polls until an AlertDialog with a list view is shown, since the goods list does not
        // appear at once.
        AlertDialog dialog = GameRun.waitFor("the goods list", () -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof AlertDialog && ((AlertDialog) shown).getListView() != null) {
                    return (AlertDialog) shown;
                }
            }
            return null;
        });
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        // Items read as the name, two spaces, then the price. Clicking item 1, the 30.0 gem chest,
        // places an order the gateway records with goods id g300.
        assertEquals("Gem chest  30.0", dialog.getListView().getAdapter().getItem(1));
        shadowOf(dialog).clickOnItem(1);
        assertEquals("g300", GameRun.waitFor("the order", PlatformGatewayServer::lastOrder).getString("goods_id"));
    }

    @Test
    public void theForwardsReachTheChannelWhichHasNoMoreToDoThanLogOrAnswer() throws Exception {
        ExampleGameActivity game = GameRun.ready();
        Bundle ext = new Bundle();
        ext.putString("k", "v");
        PlatformChannel.switchUser(game);
        PlatformChannel.serviceCenter(game);
        PlatformChannel.zdcCenter(game);
        PlatformChannel.extCommonAPI(game, ext);
        PlatformChannel.resourceClear(game);
        PlatformChannel.doQQVIP(game);
        PlatformChannel.payHistoryActivity(game);
        assertTrue(PlatformChannel.apiAvailable(0));
        assertFalse(PlatformChannel.apiAvailable(1));
        // Idling the main looper lets posted work run, such as the IM logout that switchUser leads
        // to, before the log is searched.
        ShadowLooper.idleMainLooper();
        // switching the user logs out of the customer-service IM
        for (String line : new String[]{"txim logout onSuccess", "serviceCenter() -> finish", "zdcCenter() -> finish",
                "extCommonAPI() -> start   bundle:Bundle[{k=v}]", "resourceClear() -> finish", "这个渠道没有qqvip获取的功能",
                "payHistory() -> start  channel is impl = false"}) {
            // Each expected line is passed as the assertion message, so a failure names the one
            // that is missing. The Chinese line is the channel's own text, matched as it stands.
            assertTrue(line, GameRun.logged("PlatformLog", line));
        }
    }
}
