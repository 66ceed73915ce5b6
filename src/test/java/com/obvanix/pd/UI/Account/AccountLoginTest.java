/*
 * Drives the SDK's account screens from the example game through AccountScreens, with
 * AccountServer answering requests and EventReporter's uploader holding the accounts saved on the
 * device. Each test taps and types into dialogs found by fragment tag. Most then wait with
 * GameRun.await for the login result 300 and compare its token with the server's record for that
 * account. Saved accounts are seeded through savedAccount or reportEvent before the login call, so
 * what is stored decides whether the SDK opens the auto login, the saved-account spinner or the
 * main screen.
 */
package com.obvanix.pd.UI.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.obvanix.pd.event.EventReporter;
import com.obvanix.pd.event.ReportEvent;
import com.obvanix.example.ExampleGameActivity;
import com.obvanix.example.GameRun;
import com.obvanix.qqh.wxapi.WXEntryActivity;
import com.obvanix.stubs.server.AccountServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

/** Guest, account, look-up, saved-account and auto login, from the game's login call to its login result. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class AccountLoginTest {

    @Test
    public void guestLoginGives300AndTheGuestCanBeLookedUpLater() throws Exception {
        AccountScreens g = new AccountScreens();
        g.guestLogin();
        JSONObject login = GameRun.await(300);
        // The most recent saved record is the guest who just logged in; its login name has a
        // Guest_ prefix, and the rest is the key AccountServer stores the guest under.
        ReportEvent saved = EventReporter.getInstance().getUploader().queryRecent(5).get(0);
        Map<String, String> guest = AccountServer.account(saved.getLoginName().substring("Guest_".length()));
        assertEquals(guest.get("token"), login.getString("token"));
        // its id and recode, watermarked on the save image, went to the gallery folder
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "Boohee").listFiles().length);

        // signed out, the next login offers the saved account; "look for account" logs the guest in by id and recode
        g.game.sdk.logout("");
        // After logout, the login call opens the spinner for the saved guest; its phone button
        // leads on to the account login form, which has the look-up link.
        g.login();
        g.tap(g.dialog("PDSDKLoginFragmentSpinner"), "pd_login_phone_spinner_button");
        g.tap(g.dialog("PDSDKLoginFragment"), "pd_sdk_user_lookfor_account");
        DialogFragment look = g.dialog("PDSDKLookTemporaryAccount");
        g.type(look, "pd_sdk_look_account_uid", guest.get("id"));
        g.type(look, "pd_sdk_look_account_pwd", guest.get("recode"));
        g.tap(look, "pd_sdk_look_account_button");
        login = GameRun.await(300);
        assertEquals(guest.get("token"), login.getString("token"));
    }

    @Test
    public void accountLoginShowsLoadingAndGives300WithTheServerToken() throws Exception {
        AccountScreens g = new AccountScreens();
        AccountServer.addAccount("13800000001", "abc12345");
        g.logIn(g.accountLogin(), "13800000001", "abc12345");
        // Running pending transactions makes the loading dialog fragment findable by tag straight
        // after the tap, before the login answer arrives.
        g.screen.getSupportFragmentManager().executePendingTransactions();
        DialogFragment loading = (DialogFragment) g.screen.getSupportFragmentManager().findFragmentByTag("PDLoadingDialogFragment");
        assertTrue(loading.getDialog().isShowing());
        assertEquals(GameRun.string("pd_sdk_msg_logining"),
                g.text(loading, "pd_sdk_dialog_loading_TextView"));
        JSONObject login = GameRun.await(300);
        assertEquals(AccountServer.account("13800000001").get("token"), login.getString("token"));
        // Idling the main looper runs the posted dismissal, so the loading dialog is detached only
        // after this call.
        ShadowLooper.idleMainLooper();
        assertFalse(loading.isAdded());
        assertTrue(g.screen.isFinishing());
    }

    @Test
    public void emptyAccountShowsItsToastAndSendsNothing() throws Exception {
        AccountScreens g = new AccountScreens();
        // An empty account with a valid password is refused on the screen: the assertions below
        // show no loading dialog was added and the screen stays open.
        g.logIn(g.accountLogin(), "", "abc12345");
        assertEquals(GameRun.string("pd_sdk_error_account"), ShadowToast.getTextOfLatestToast());
        assertNull(g.screen.getSupportFragmentManager().findFragmentByTag("PDLoadingDialogFragment"));
        assertFalse(g.screen.isFinishing());
    }

    @Test
    public void deletingTheShownSavedAccountShowsAndLogsInTheNextAndDeletingTheLastOpensTheMainScreen() throws Exception {
        AccountScreens g = new AccountScreens();
        String token = g.savedAccount("13733334444");
        // Two saved accounts; the one saved later is shown first in the spinner, as the assertion
        // after the login checks.
        g.savedAccount("13722223333");
        // Without this sign-out, the login call goes to the auto login, as in the auto-login test
        // below; after it, the spinner lists both saved accounts.
        EventReporter.getInstance().signOut();
        g.login();
        DialogFragment spinner = g.dialog("PDSDKLoginFragmentSpinner");
        assertEquals("13722223333", g.text(spinner, "pd_sdk_user_spinner_accoumt"));
        // Deleting the shown entry leaves the account saved earlier on display.
        deleteFirstListed(g, spinner);
        assertEquals("13733334444", g.text(spinner, "pd_sdk_user_spinner_accoumt"));
        g.tap(spinner, "pd_sdk_dialog_spinner_login");
        JSONObject login = GameRun.await(300);
        assertEquals(token, login.getString("token"));
        ReportEvent saved = EventReporter.getInstance().getUploader().queryRecent(5).get(0);
        // After this login, the saved record pairs the account name with the same token the server
        // issued.
        assertEquals("13733334444 " + token, saved.getLoginName() + " " + saved.getToken());

        g.game.sdk.logout("");
        g.login();
        // With one saved account left, deleting it opens the main screen, and the uploader's
        // recent records become empty.
        deleteFirstListed(g, g.dialog("PDSDKLoginFragmentSpinner"));
        g.dialog("PDSDKMainFragment");
        assertTrue(EventReporter.getInstance().getUploader().queryRecent(5).isEmpty());
    }

    /** Opens the saved-account list and taps the first entry's delete control. */
    private void deleteFirstListed(AccountScreens g, DialogFragment spinner) {
        g.tap(spinner, "pd_sdk_user_RelativeLayout");
        ListView list = (ListView) g.view(spinner, "pd_sdk_spinner_contants");
        // The list has not been laid out under the test runner, so measuring it and laying it out
        // at 400 by 400 pixels creates its rows; without this, getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 400, 400);
        assertTrue(list.getChildAt(0).findViewById(GameRun.res("pd_sdk_user_spinner_delete", "id")).performClick());
    }

    @Test
    public void autoLoginWithTheSavedTokenGives300AndARefusedTokenOpensTheAccountLogin() throws Exception {
        AccountScreens g = new AccountScreens();
        String token = g.savedAccount("13800000003");
        // With a single saved account and its server token, the login call goes straight to the
        // auto-login dialog, which names that account.
        g.login();
        DialogFragment auto = g.dialog("PDSDKAutoLoginFragment");
        assertEquals("13800000003", g.text(auto, "pd_sdk_dialog_auto_login_acc_TextView"));
        JSONObject login = GameRun.await(300);
        assertEquals(token, login.getString("token"));

        // the server no longer knows the token: the account login opens with the saved name
        EventReporter.getInstance().reportEvent("13800000003", "stale_token", AccountServer.account("13800000003").get("userid"),
                "ACCOUNT", "acc_acc_type");
        g.login();
        DialogFragment form = g.dialog("PDSDKLoginFragment");
        assertEquals("13800000003", g.text(form, "pd_sdk_username"));
        // the refusal was handled (the form shows): no login result went to the game
        assertFalse(ExampleGameActivity.RESULTS.toString().matches(".*\"state_code\":30[01].*"));
    }

    @Test
    public void wechatAccountWhoseTokenExpiredLogsInAgainThroughWechat() throws Exception {
        AccountScreens g = new AccountScreens();
        // A WeChat account is saved with a token the server refuses, and the WXApp settings are
        // made to answer with a code the sign-in server knows.
        EventReporter.getInstance().reportEvent("wechat_Tom", "expired_token", "u_wx", "ACCOUNT", "wx_acc_type");
        g.wechatUser("wx_code_3", "Tom");
        // auto login's token check is refused: the WeChat relogin screen asks WeChat again
        g.login();
        g.tap(g.dialog("PDSDKWechatReLoginFragment"), "pd_login_button_wx");
        // wechatAnswer delivers WeChat's reply through WXEntryActivity; the awaited token must be
        // the one the server holds for that code.
        GameRun.wechatAnswer(WXEntryActivity.class);
        assertEquals(AccountServer.account("wx_code_3").get("token"), GameRun.await(300).getString("token"));
    }
}
