/*
 * Checks two user-center entries after a real account login. The first is changing the password: a
 * mismatched confirmation is refused with a toast, then the matching one changes the stored
 * password. The second is the customer-service entry, which starts the chat activity once the game
 * has reported a started role. The helper userCenter creates the account, logs it in, waits for
 * 300, opens the center and confirms it shows that account, so both tests work on the same
 * logged-in number.
 */
package com.obvanix.pd.UI.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;

import com.obvanix.example.GameRun;
import com.obvanix.stubs.server.AccountServer;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The user center the game's float window opens, for the account logged in. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /** Logs 13700000001 in through the account login, then opens the user center. */
    private DialogFragment userCenter(AccountScreens g) throws Exception {
        // Creates the account on the server with this password, so the login below can succeed and
        // give 300.
        AccountServer.addAccount("13700000001", "old12345");
        g.logIn(g.accountLogin(), "13700000001", "old12345");
        GameRun.await(300);
        g.userCenter();
        DialogFragment center = g.dialog("PDSDKUserCenterFragment");
        // Confirms the center belongs to the account just logged in before anything on it is
        // tapped.
        assertEquals("13700000001", g.text(center, "pd_sdk_user_center_account"));
        return center;
    }

    @Test
    public void changePasswordFromTheUserCenterChangesItOnTheServer() throws Exception {
        AccountScreens g = new AccountScreens();
        g.tap(userCenter(g), "pd_sdk_user_center_change_password");
        DialogFragment form = g.dialog("PDSDKChangePasswordFragment");
        assertTrue(g.text(form, "pd_sdk_tips_TextView").endsWith("13700000001"));
        // The stored value is kept only to check that it changed; it is never compared with
        // new12345 itself.
        String before = AccountServer.account("13700000001").get("password");
        g.type(form, "pd_sdk_now_password_EditText", "old12345");
        g.type(form, "pd_sdk_new_password_EditText", "new12345");
        // a confirmation that differs is refused on the screen
        g.type(form, "pd_sdk_confirm_password_EditText", "new12346");
        g.tap(form, "pd_sdk_changepassword_Button");
        assertEquals(GameRun.string("pd_sdk_Dialog_ChangePassword_Password_mismatch"), ShadowToast.getTextOfLatestToast());
        g.type(form, "pd_sdk_confirm_password_EditText", "new12345");
        g.tap(form, "pd_sdk_changepassword_Button");
        // Looking up the user center dialog again checks that the form gave way to it after the
        // successful change.
        g.dialog("PDSDKUserCenterFragment");
        assertEquals(GameRun.string("pd_sdk_Dialog_ChangePassword_Password_success"), ShadowToast.getTextOfLatestToast());
        assertNotEquals(before, AccountServer.account("13700000001").get("password"));
    }

    @Test
    public void customerServiceEntryOpensTheChatFromTheGame() throws Exception {
        AccountScreens g = new AccountScreens();
        // The role is reported before the user center opens, so the service entry is tapped with
        // the game's role data already set.
        g.game.sdk.gameStarted("role1", "1001", "12", "s1", "Server One", "Hero", 100, "party", 3, "", 0L);
        g.tap(userCenter(g), "pd_sdk_user_center_service");
        GameRun.started(ChatActivity.class.getName());
    }
}
