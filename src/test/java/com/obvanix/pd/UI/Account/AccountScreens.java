package com.obvanix.pd.UI.Account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.obvanix.example.ExampleGameActivity;
import com.obvanix.example.GameRun;
import com.obvanix.pd.event.EventReporter;
import com.obvanix.stubs.server.AccountServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;

/** The example game opening the account screens (its login or user-center call), typing into them and tapping. */
final class AccountScreens {

    final ExampleGameActivity game;
    PDSDKMainActivity screen;

    AccountScreens() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // as on a device, the placeholder (XML) save image does not decode, so no watermarked copy is saved
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        game = GameRun.start();
        GameRun.await(400);
    }

    /** The game's login call; Android starts the SDK screen it asked for. */
    PDSDKMainActivity login() {
        game.sdk.login("");
        return open();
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

    /** The game's user-center call (its float window). */
    PDSDKMainActivity userCenter() {
        game.sdk.showUserCenter(true);
        return open();
    }

    private PDSDKMainActivity open() {
        ShadowLooper.idleMainLooper();
        Intent start = shadowOf(game).getNextStartedActivity();
        screen = Robolectric.buildActivity(PDSDKMainActivity.class, start).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The dialog shown under this tag, waiting for it (replies and timers come on other threads). */
    DialogFragment dialog(String tag) throws Exception {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            DialogFragment d = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
            if (d != null && d.getDialog() != null && d.getDialog().isShowing()) {
                return d;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no dialog " + tag);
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
        View v = d.getView().findViewById(res(id, "id"));
        assertNotNull(id, v);
        return v;
    }

    int res(String name, String type) {
        return screen.getResources().getIdentifier(name, type, screen.getPackageName());
    }

    String string(String name) {
        return screen.getString(res(name, "string"));
    }

    /** No login result reached the game after the replies on their way arrived. */
    boolean noLoginResult() throws Exception {
        GameRun.settle();
        return !ExampleGameActivity.RESULTS.toString().matches(".*\"state_code\":30[01].*");
    }
}
