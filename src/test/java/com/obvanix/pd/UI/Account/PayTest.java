package com.obvanix.pd.UI.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obvanix.example.ExampleGameActivity;
import com.obvanix.example.GameRun;
import com.obvanix.qqh.wxapi.WXPayEntryActivity;
import com.obvanix.stubs.server.AccountServer;
import com.obvanix.stubs.server.PlatformGatewayServer;
import com.tencent.mm.sdk.openapi.WXApp;
import com.unionpay.UPPayAssistEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Pay from the example game: the gateway order, the pay screen, each pay way against the stand-ins, and the
 * result the game gets (100 paid, 101 failed, 102 cancelled).
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private ExampleGameActivity game;
    private PDSDKMainActivity screen;

    @Before
    public void setUp() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        game = GameRun.start();
        PlatformGatewayServer.addGoods("g199", "Gem pack", "100", "com.pd.gems100", 19.9, "100 gems");
        GameRun.await(400);
        game.sdk.gameStarted("r1", "u1", "10", "s1", "Server One", "Hero", 5, "Guild", 2, "push", 1L);
    }

    @After
    public void tearDown() {
        PayTask.paid = false;
        UPPayAssistEx.paid = false;
        WXApp.reset();
    }

    /** The game's pay call for 19.9; the intent Android got to start the SDK's pay screen. */
    private Intent order(String goodsId) throws Exception {
        game.sdk.pay("Gem pack", "100 gems", 100, goodsId, "com.pd.gems100", 19.9, "cp1");
        for (int i = 0; i < 40; i++) {
            GameRun.settle();
            for (Intent next = shadowOf(game).getNextStartedActivity(); next != null; next = shadowOf(game).getNextStartedActivity()) {
                if (next.hasExtra("pdpayItem")) {
                    return next;
                }
            }
        }
        throw new AssertionError("no pay screen started");
    }

    /** The pay screen the game's pay call opens. */
    private DialogFragment pay(String goodsId) throws Exception {
        Intent start = order(goodsId);
        screen = Robolectric.buildActivity(PDSDKMainActivity.class, start).setup().get();
        for (int i = 0; i < 100; i++) {
            GameRun.settle();
            DialogFragment d = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("PDSDKPayMainFragment");
            if (d != null && d.getDialog() != null && d.getDialog().isShowing()) {
                return d;
            }
        }
        throw new AssertionError("no pay screen");
    }

    private String text(DialogFragment d, String id) {
        return ((TextView) d.getView().findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()))).getText().toString();
    }

    /** Taps the pay way with this name (a string resource) in the list. */
    private void choose(DialogFragment d, String wayName) {
        ListView ways = (ListView) d.getView().findViewById(screen.getResources().getIdentifier("pd_sdk_dialog_pay_listview", "id", screen.getPackageName()));
        String name = screen.getString(screen.getResources().getIdentifier(wayName, "string", screen.getPackageName()));
        for (int i = 0; i < ways.getAdapter().getCount(); i++) {
            View row = ways.getAdapter().getView(i, null, ways);
            if (name.equals(((TextView) row).getText().toString())) {
                assertTrue(ways.performItemClick(row, i, i));
                return;
            }
        }
        throw new AssertionError("no pay way " + name);
    }

    /** The QR dialog once the page is loaded: the page is the account server's, for this order. */
    private Object qrPage(String payWay) throws Exception {
        for (int i = 0; i < 100; i++) {
            GameRun.settle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            WebView web = dialog == null ? null : (WebView) dialog.findViewById(screen.getResources().getIdentifier("pd_qrcode_webView", "id", screen.getPackageName()));
            if (web != null && dialog.isShowing() && shadowOf(web).getLastLoadedUrl() != null) {
                String url = shadowOf(web).getLastLoadedUrl();
                assertTrue(url, url.contains("&payWay=" + payWay));
                String page = GameRun.fetch(url);
                assertTrue(page, page.contains("Gem pack") && page.contains("19.90"));
                return shadowOf(web).getJavascriptInterface("pdPay");
            }
        }
        throw new AssertionError("no QR page");
    }

    @Test
    public void eachPayWayEndsUnpaidAndTheGameGetsTheResult() throws Exception {
        DialogFragment d = pay("g199");
        assertEquals("Gem pack", text(d, "pd_sdk_dialog_goods_name"));
        assertTrue(text(d, "pd_sdk_dialog_goods_money").startsWith("19.90"));
        assertTrue(text(d, "pd_sdk_dialog_pay_goods_amount").startsWith("19.90"));

        choose(d, "pd_sdk_dialog_pay_item_uppy");
        assertEquals(102, GameRun.await(102).getInt("state_code"));
        // 19.9 yuan goes out as 1990 fen (19.9 * 100.0 is 1989.99...: rounded, not truncated)
        assertEquals("1990", AccountServer.lastOrder().get("total_fee"));
        assertTrue(screen.isFinishing());

        choose(pay("g199"), "pd_sdk_dialog_pay_item_zfb");
        GameRun.await(102);
        assertEquals("19.90", AccountServer.lastOrder().get("total_fee"));

        WXApp.installed = true;
        choose(pay("g199"), "pd_sdk_dialog_pay_item_wx");
        GameRun.settle();
        Intent wechat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), wechat.getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, wechat).setup();
        GameRun.await(101);

        choose(pay("g199"), "pd_sdk_dialog_pay_item_wxqrcode");
        Object page = qrPage("wechatweb");
        page.getClass().getMethod("PayFailed").invoke(page);
        page.getClass().getMethod("exit").invoke(page);
        GameRun.await(101);

        choose(pay("g199"), "pd_sdk_dialog_pay_item_alipayqrcode");
        page = qrPage("aliweb");
        page.getClass().getMethod("exit").invoke(page);
        GameRun.await(102);
    }

    @Test
    public void aPaidAnswerGives100() throws Exception {
        PayTask.paid = true;
        choose(pay("g199"), "pd_sdk_dialog_pay_item_zfb");
        assertEquals(100, GameRun.await(100).getInt("state_code"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aBadGatewayOrderEndsIn101WithoutTheScreen() throws Exception {
        PlatformGatewayServer.setAppChannel("pd_test_app_key", "2010011999");
        game.sdk.pay("Gem pack", "100 gems", 100, "g199", "com.pd.gems100", 19.9, "cp1");
        GameRun.await(101);
        PlatformGatewayServer.setAppChannel("pd_test_app_key", "2010011001");
        game.sdk.pay("Gem pack", "100 gems", 100, "g404", "com.pd.gems100", 19.9, "cp1");
        GameRun.await(101);
        GameRun.settle();
        for (Intent next = shadowOf(game).getNextStartedActivity(); next != null; next = shadowOf(game).getNextStartedActivity()) {
            assertFalse(next.hasExtra("pdpayItem"));
        }
    }
}
