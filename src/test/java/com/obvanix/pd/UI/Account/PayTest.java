package com.obvanix.pd.UI.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obvanix.example.GameRun;
import com.obvanix.qqh.wxapi.WXPayEntryActivity;
import com.obvanix.stubs.server.AccountServer;
import com.obvanix.stubs.server.PlatformGatewayServer;
import com.tencent.mm.sdk.openapi.WXApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Pay from the example game: the gateway order, the pay screen, each pay way against the stand-ins, and the
 * result the game gets (100 paid, 101 failed, 102 cancelled).
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private AccountScreens g;

    @Before
    public void setUp() throws Exception {
        g = new AccountScreens();
        PlatformGatewayServer.addGoods("g199", "Gem pack", "100", "com.pd.gems100", 19.9, "100 gems");
        g.game.sdk.gameStarted("r1", "u1", "10", "s1", "Server One", "Hero", 5, "Guild", 2, "push", 1L);
    }

    /** The pay screen the game's pay call opens. */
    private DialogFragment pay() throws Exception {
        g.pay("g199");
        return g.dialog("PDSDKPayMainFragment");
    }

    /** Taps the pay way with this name (a string resource) in the list. */
    private void choose(DialogFragment d, String wayName) {
        ListView ways = (ListView) g.view(d, "pd_sdk_dialog_pay_listview");
        String name = GameRun.string(wayName);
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
        WebView web = GameRun.waitFor("QR page", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            WebView w = dialog == null ? null : dialog.findViewById(GameRun.res("pd_qrcode_webView", "id"));
            return w != null && dialog.isShowing() && shadowOf(w).getLastLoadedUrl() != null ? w : null;
        });
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("&payWay=" + payWay));
        String page = GameRun.fetch(url);
        assertTrue(page, page.contains("Gem pack") && page.contains("19.90"));
        return shadowOf(web).getJavascriptInterface("pdPay");
    }

    @Test
    public void eachPayWayEndsUnpaidAndTheGameGetsTheResult() throws Exception {
        DialogFragment d = pay();
        // a touch outside the pay screen leaves it open: the game still gets a pay result
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            d.getDialog().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, -50, -50, 0));
        }
        assertTrue(d.getDialog().isShowing());
        assertEquals("Gem pack", g.text(d, "pd_sdk_dialog_goods_name"));
        assertTrue(g.text(d, "pd_sdk_dialog_goods_money").startsWith("19.90"));
        assertTrue(g.text(d, "pd_sdk_dialog_pay_goods_amount").startsWith("19.90"));

        choose(d, "pd_sdk_dialog_pay_item_uppy");
        assertEquals(102, GameRun.await(102).getInt("state_code"));
        // 19.9 yuan goes out as 1990 fen (19.9 * 100.0 is 1989.99...: rounded, not truncated)
        assertEquals("1990", AccountServer.lastOrder().get("total_fee"));
        assertTrue(g.screen.isFinishing());

        choose(pay(), "pd_sdk_dialog_pay_item_zfb");
        GameRun.await(102);
        assertEquals("19.90", AccountServer.lastOrder().get("total_fee"));

        WXApp.installed = true;
        choose(pay(), "pd_sdk_dialog_pay_item_wx");
        GameRun.wechatAnswer(WXPayEntryActivity.class);
        GameRun.await(101);

        choose(pay(), "pd_sdk_dialog_pay_item_wxqrcode");
        Object page = qrPage("wechatweb");
        page.getClass().getMethod("PayFailed").invoke(page);
        page.getClass().getMethod("exit").invoke(page);
        GameRun.await(101);

        choose(pay(), "pd_sdk_dialog_pay_item_alipayqrcode");
        page = qrPage("aliweb");
        page.getClass().getMethod("exit").invoke(page);
        GameRun.await(102);
    }

    @Test
    public void aPaidAnswerGives100() throws Exception {
        PayTask.paid = true;
        choose(pay(), "pd_sdk_dialog_pay_item_zfb");
        assertEquals(100, GameRun.await(100).getInt("state_code"));
        assertTrue(g.screen.isFinishing());

        WXApp.installed = true;
        WXApp.paid = true;
        choose(pay(), "pd_sdk_dialog_pay_item_wx");
        // answered to the second game's (yjqy) copy of the pay entry activity, as WeChat would there
        GameRun.wechatAnswer(com.obvanix.yjqy.wxapi.WXPayEntryActivity.class);
        GameRun.await(100);
    }
}
