package com.obvanix.pd.UI.Account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.obvanix.example.ExampleGameActivity;
import com.obvanix.example.GameRun;
import com.obvanix.pd.event.EventReporter;
import com.obvanix.stubs.server.AccountServer;
import com.obvanix.stubs.server.SignInServer;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXApp;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The example game opening the account screens (its login or user-center call), typing into them and tapping. */
final class AccountScreens {

    final ExampleGameActivity game;
    PDSDKMainActivity screen;

    AccountScreens() throws Exception {
        game = GameRun.ready();
    }

    /** The game's login call; Android starts the SDK screen it asked for. */
    PDSDKMainActivity login() throws Exception {
        game.sdk.login("");
        return open();
    }

    /** The game's login call, on from the main screen to the guest login and its confirmation. */
    void guestLogin() throws Exception {
        login();
        tap(dialog("PDSDKMainFragment"), "pd_login_fast_button");
        assertTrue(ShadowDialog.getLatestDialog().findViewById(GameRun.res("pd_sdk_guest_login_ok", "id")).performClick());
    }

    /** The game's login call, on from the main screen to the account login screen. */
    DialogFragment accountLogin() throws Exception {
        login();
        tap(dialog("PDSDKMainFragment"), "pd_login_phone_button");
        return dialog("PDSDKLoginFragment");
    }

    /** Types an account and its password into the account login screen and taps login. */
    void logIn(DialogFragment form, String account, String password) {
        type(form, "pd_sdk_username", account);
        type(form, "pd_sdk_user_password", password);
        tap(form, "pd_sdk_user_login");
    }

    /** A server account saved on the device as its last login (as a login records it); returns its token. */
    String savedAccount(String login) {
        String userid = AccountServer.addAccount(login, "abc12345");
        String token = AccountServer.account(userid).get("token");
        EventReporter.getInstance().reportEvent(login, token, userid, "ACCOUNT", "acc_acc_type");
        return token;
    }

    /** WeChat installed, answering a login with this code, which the sign-in server knows as nickname. */
    void wechatUser(String code, String nickname) {
        WXApp.installed = true;
        WXApp.authErrCode = BaseResp.ErrCode.ERR_OK;
        WXApp.authCode = code;
        SignInServer.registerWechat(code, nickname);
    }

    /** The game's user-center call (its float window). */
    PDSDKMainActivity userCenter() throws Exception {
        game.sdk.showUserCenter(true);
        return open();
    }

    /** The game's pay call for 19.9 (after its gateway order); Android starts the SDK's pay screen. */
    PDSDKMainActivity pay(String goodsId) throws Exception {
        game.sdk.pay("Gem pack", "100 gems", 100, goodsId, "com.pd.gems100", 19.9, "cp1");
        return open();
    }

    private PDSDKMainActivity open() throws Exception {
        screen = Robolectric.buildActivity(PDSDKMainActivity.class, GameRun.started("PDSDKMainActivity")).setup().get();
        return screen;
    }

    /** The dialog shown under this tag, waiting for it. */
    DialogFragment dialog(final String tag) throws Exception {
        return GameRun.waitFor("dialog " + tag, () -> {
            DialogFragment d = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
            return d != null && d.getDialog() != null && d.getDialog().isShowing() ? d : null;
        });
    }

    void type(DialogFragment d, String id, String text) {
        ((TextView) view(d, id)).setText(text);
    }

    void tap(DialogFragment d, String id) {
        assertTrue(view(d, id).performClick());
    }

    String text(DialogFragment d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    View view(DialogFragment d, String id) {
        View v = d.getView().findViewById(GameRun.res(id, "id"));
        assertNotNull(id, v);
        return v;
    }
}
