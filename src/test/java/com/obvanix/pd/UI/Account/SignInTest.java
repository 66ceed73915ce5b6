/*
 * Drives WeChat and QQ sign-in from the login dialog and checks the result code the game receives:
 * 300 with the token the account server holds, or 301 on a cancel or with no network. Each test
 * starts from the login screen and its main dialog, which openLoginScreen opens. WeChat answers
 * arrive through an entry activity. QQ answers come back as an activity result, which answerQq
 * hands to the screen. When WeChat is not installed, the tap shows a toast and no activity is
 * started.
 */
package com.obvanix.pd.UI.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;

import com.obvanix.example.GameRun;
import com.obvanix.qqh.wxapi.WXEntryActivity;
import com.obvanix.stubs.server.AccountServer;
import com.obvanix.stubs.server.SignInServer;
import com.tencent.mm.sdk.openapi.WXApp;
import com.tencent.tauth.QQApp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** WeChat and QQ sign-in, from the login screen to the game's login callback. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * A fresh set is made for each test: the game helper, the login activity it opened, and the
     * main dialog found by its fragment tag. Tests tap buttons on loginMain and check screen for
     * finishing.
     */
    private AccountScreens game;
    private PDSDKMainActivity screen;
    private DialogFragment loginMain;

    @Before
    public void openLoginScreen() throws Exception {
        game = new AccountScreens();
        screen = game.login();
        loginMain = game.dialog("PDSDKMainFragment");
    }

    @Test
    public void wechatLoginFromTheLoginScreenGives300WithTheServerToken() throws Exception {
        // Sets up the WeChat answer for code wx_code_1 with the name Tom. The server account keyed
        // by that code supplies the token the assertion expects.
        game.wechatUser("wx_code_1", "Tom");
        game.tap(loginMain, "pd_sdk_dialog_login_wx");
        GameRun.wechatAnswer(WXEntryActivity.class);
        JSONObject login = GameRun.await(300);
        assertEquals(AccountServer.account("wx_code_1").get("token"), login.getString("token"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wechatCancelGives301() throws Exception {
        // WeChat counts as installed but no user is set up here. The answer is expected back as a
        // cancel, code 301.
        WXApp.installed = true;
        game.tap(loginMain, "pd_sdk_dialog_login_wx");
        // delivered to the second game's (yjqy) copy of the entry activity, as WeChat would there
        GameRun.wechatAnswer(com.obvanix.yjqy.wxapi.WXEntryActivity.class);
        GameRun.await(301);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wechatNotInstalledShowsItsToastAndAsksNothing() throws Exception {
        // WXApp.installed is not set in this test, so the tap stops at the not-installed toast and
        // nothing is started.
        game.tap(loginMain, "pd_sdk_dialog_login_wx");
        assertEquals(GameRun.string("pd_sdk_error_not_find_wechat"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void qqLoginAnsweringTheListenerGives300WithTheServerToken() throws Exception {
        // QQ grants this openid and access token, and the sign-in server maps the openid to user
        // Amy. The account keyed by qq_openid_1 then holds the token the game must receive.
        QQApp.grant("qq_openid_1", "qq_access_1");
        SignInServer.registerQq("qq_openid_1", "Amy");
        answerQq();
        JSONObject login = GameRun.await(300);
        assertEquals(AccountServer.account("qq_openid_1").get("token"), login.getString("token"));
    }

    @Test
    public void qqCancelGives301() throws Exception {
        // With no grant set up, the reply QQ returns ends in 301 and the login screen closes.
        answerQq();
        GameRun.await(301);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void qqLoginWhileOfflineGives301() throws Exception {
        QQApp.grant("qq_openid_1", "qq_access_1");
        // Clearing the active network makes the connectivity check see no network, so even a
        // granted QQ login ends in 301.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        answerQq();
        GameRun.await(301);
        assertTrue(screen.isFinishing());
    }

    /** The login screen's QQ button starts QQ; Android hands QQ's result back to the screen. */
    private void answerQq() {
        game.tap(loginMain, "pd_sdk_dialog_login_qq");
        // Takes the request the QQ button started and feeds QQApp's result code and reply back
        // against that same intent, as Android would on return.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(asked.intent, QQApp.resultCode, QQApp.reply());
    }
}
