/*
 * Runs registration, password retrieval and real-name certification from the example game, using
 * AccountScreens to open and fill dialogs and AccountServer to issue SMS codes and store accounts.
 * SMS codes are read back from the server with smsCode, which polls until a code has been issued,
 * so a test types the real code only after tapping the code button. Success is judged by the login
 * result 300 carrying the token in the server's record. Failure paths are judged by toast text and
 * by whether a request reached the server.
 */
package com.obvanix.pd.UI.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.DialogFragment;

import com.obvanix.example.GameRun;
import com.obvanix.pd.event.EventReporter;
import com.obvanix.pd.util.Constants;
import com.obvanix.qqh.wxapi.WXEntryActivity;
import com.obvanix.stubs.server.AccountServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Phone and e-mail registration, retrieve password and real-name certification, each ending in the game's login. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class AccountRegisterTest {

    /** The SMS code the server issued for this mobile once the code request arrived. */
    private String smsCode(final String mobile) throws Exception {
        // waitFor polls the supplier until it yields a result, as in the dialog look-ups; the
        // label names what was awaited.
        return GameRun.waitFor("SMS code for " + mobile, () -> AccountServer.lastSmsCode(mobile));
    }

    @Test
    public void phoneRegistrationWithTheSmsCodeLogsTheNewAccountIn() throws Exception {
        AccountScreens g = new AccountScreens();
        g.tap(g.accountLogin(), "pd_sdk_user_regist");
        DialogFragment form = g.dialog("PDSDKRegisterByPhoneFragment");
        g.type(form, "pd_sdk_dialog_user_regist_phone", "13900000001");
        // This tap sends the code request; the code exists on the server only once the request
        // arrives, so smsCode polls for it on the next line.
        g.tap(form, "pd_sdk_diaolog_user_getcode");
        g.type(form, "pd_sdk_dialog_user_regist_code", smsCode("13900000001"));
        g.type(form, "pd_sdk_dialog_user_pwd", "abc12345");
        g.tap(form, "pd_sdk_dialog_user_regist");
        // Registration hands the new account to the auto-login dialog, which shows its name before
        // the 300 result arrives.
        assertEquals("13900000001", g.text(g.dialog("PDSDKAutoLoginFragment"), "pd_sdk_dialog_auto_login_acc_TextView"));
        JSONObject login = GameRun.await(300);
        assertEquals(AccountServer.account("13900000001").get("token"), login.getString("token"));
    }

    @Test
    public void invalidPhoneShowsItsToastAndAsksForNoCode() throws Exception {
        AccountScreens g = new AccountScreens();
        g.tap(g.accountLogin(), "pd_sdk_user_regist");
        DialogFragment form = g.dialog("PDSDKRegisterByPhoneFragment");
        // A five-digit number fails the phone check on the screen, which shows a toast.
        g.type(form, "pd_sdk_dialog_user_regist_phone", "12345");
        g.tap(form, "pd_sdk_diaolog_user_getcode");
        assertEquals(GameRun.string("pd_sdk_error_phone_str"), ShadowToast.getTextOfLatestToast());
        // a valid number asked next gets its code; none was asked for the invalid one before it
        g.type(form, "pd_sdk_dialog_user_regist_phone", "13900000009");
        g.tap(form, "pd_sdk_diaolog_user_getcode");
        smsCode("13900000009");
        // Waiting first for the valid number's code gives the earlier tap time to reach the
        // server, so a null here means no code was issued for the invalid number.
        assertNull(AccountServer.lastSmsCode("12345"));
    }

    @Test
    public void closingTheFormWhileARefusedCodeRequestRunsLeavesTheScreenWorking() throws Exception {
        AccountScreens g = new AccountScreens();
        // This phone already has an account, so the registration code request below is refused.
        AccountServer.addAccount("13900000004", "abc12345");
        g.tap(g.accountLogin(), "pd_sdk_user_regist");
        DialogFragment form = g.dialog("PDSDKRegisterByPhoneFragment");
        g.type(form, "pd_sdk_dialog_user_regist_phone", "13900000004");
        g.tap(form, "pd_sdk_diaolog_user_getcode");
        // The form is closed while the refused request is still running; its failure callback must
        // still run and show the toast without the form.
        g.tap(form, "pd_sdk_dialog_user_regist_back");
        refusalShown();
        // the retrieve-password form, closed the same way while asking a code for an unknown account
        DialogFragment loginForm = g.dialog("PDSDKLoginFragment");
        g.tap(loginForm, "pd_sdk_user_forget_pwd");
        form = g.dialog("PDSDKRetrievePasswordFragment");
        // The server has no account under this number, so this code request is refused as well.
        g.type(form, "pd_sdk_user_retrieve_account", "13900000005");
        g.tap(form, "pd_sdk_user_retrieve_getcode");
        g.tap(form, "pd_sdk_user_retrieve_back");
        refusalShown();
    }

    /** Runs the screen until the request's refusal toast shows (the request's failure callback has run). */
    private void refusalShown() throws Exception {
        // Idling first runs callbacks already posted to the main looper; the toast is then polled
        // for, because the refusal may arrive later.
        ShadowLooper.idleMainLooper();
        GameRun.waitFor("refusal toast", () -> GameRun.string("pd_sdk_error_toast_other").equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void emailRegistrationLogsTheNewAccountIn() throws Exception {
        AccountScreens g = new AccountScreens();
        g.tap(g.accountLogin(), "pd_sdk_user_regist");
        g.tap(g.dialog("PDSDKRegisterByPhoneFragment"), "pd_sdk_dialog_user_emailregist");
        DialogFragment form = g.dialog("PDSDKRegisterByEmailFragment");
        g.type(form, "pd_sdk_email_user_register_email", "amy@example.com");
        g.type(form, "pd_sdk_email_dialog_user_pwd", "abc12345");
        g.tap(form, "pd_sdk_email_user_regist");
        JSONObject login = GameRun.await(300);
        assertEquals(AccountServer.account("amy@example.com").get("token"), login.getString("token"));
    }

    @Test
    public void retrievedPasswordLogsTheAccountInWithTheNewPassword() throws Exception {
        AccountScreens g = new AccountScreens();
        AccountServer.addAccount("13900000002", "old12345");
        DialogFragment loginForm = g.accountLogin();
        g.type(loginForm, "pd_sdk_username", "13900000002");
        g.tap(loginForm, "pd_sdk_user_forget_pwd");
        DialogFragment form = g.dialog("PDSDKRetrievePasswordFragment");
        // A name typed into the login form is carried over to the retrieve-password form.
        assertEquals("13900000002", g.text(form, "pd_sdk_user_retrieve_account"));
        g.tap(form, "pd_sdk_user_retrieve_getcode");
        String code = smsCode("13900000002");
        g.type(form, "pd_sdk_user_retrieve_pwd", "new12345");
        // a wrong code is refused and its loading closes
        g.type(form, "pd_sdk_user_retrieve_code", code.equals("000000") ? "111111" : "000000");
        g.tap(form, "pd_sdk_user_retrieve_commit");
        refusalShown();
        ShadowLooper.idleMainLooper();
        assertNull(g.screen.getSupportFragmentManager().findFragmentByTag("PDLoadingDialogFragment"));
        // Waiting Constants.getTimeout plus 200 milliseconds puts the second commit more than that
        // timeout after the first.
        Thread.sleep(Constants.getTimeout() + 200);
        g.type(form, "pd_sdk_user_retrieve_code", code);
        g.tap(form, "pd_sdk_user_retrieve_commit");
        // The correct code resets the password and passes the account to the auto-login dialog,
        // which is awaited before the login result.
        g.dialog("PDSDKAutoLoginFragment");
        JSONObject login = GameRun.await(300);
        assertEquals(AccountServer.account("13900000002").get("token"), login.getString("token"));
    }

    @Test
    public void guestNeedingRealNameIsCertifiedThenLoggedIn() throws Exception {
        AccountScreens g = new AccountScreens();
        // With real names required, a guest login stops at the certification form instead of
        // giving 300 directly.
        AccountServer.setRealNameRequired(true);
        g.guestLogin();
        DialogFragment form = g.dialog("PDSDKCertificationFragment");
        g.type(form, "pd_sdk_certification_name_eteditText", "张三");
        // an ID number whose check digit is wrong is refused on the screen
        g.type(form, "pd_sdk_certification_cid_et", "110105194912310021");
        g.tap(form, "pd_sdk_certification_submit_button");
        // The refused number shows the cid toast and leaves the form open for the corrected number
        // typed next.
        assertEquals(GameRun.string("pd_sdk_realname_certification_cid_null"), ShadowToast.getTextOfLatestToast());
        g.type(form, "pd_sdk_certification_cid_et", "11010519491231002X");
        g.tap(form, "pd_sdk_certification_submit_button");
        JSONObject login = GameRun.await(300);
        // The guest's server key is the most recent saved login name minus its Guest_ prefix, as
        // in the login tests.
        String guestId = EventReporter.getInstance().getUploader().queryRecent(1).get(0).getLoginName().substring("Guest_".length());
        Map<String, String> guest = AccountServer.account(guestId);
        assertEquals(guest.get("token"), login.getString("token"));
        // The name typed on the form was stored in the server's record for the guest.
        assertEquals("张三", guest.get("name"));
    }

    @Test
    public void wechatAccountNeedingRealNameIsCertifiedThenLoggedIn() throws Exception {
        AccountScreens g = new AccountScreens();
        AccountServer.setRealNameRequired(true);
        // The WXApp settings answer with a code the server knows, and the main screen's WeChat
        // button starts that login.
        g.wechatUser("wx_code_2", "Tom");
        g.login();
        g.tap(g.dialog("PDSDKMainFragment"), "pd_sdk_dialog_login_wx");
        // WeChat answers through the entry activity, which hands the open account needing a real name to the screen
        GameRun.wechatAnswer(WXEntryActivity.class);
        DialogFragment form = g.dialog("PDSDKCertificationFragment");
        g.type(form, "pd_sdk_certification_name_eteditText", "李四");
        g.type(form, "pd_sdk_certification_cid_et", "11010519491231002X");
        g.tap(form, "pd_sdk_certification_submit_button");
        JSONObject login = GameRun.await(300);
        // Both the token and the stored name are read from the record kept under the WeChat code.
        assertEquals(AccountServer.account("wx_code_2").get("token"), login.getString("token"));
        assertEquals("李四", AccountServer.account("wx_code_2").get("name"));
    }
}
