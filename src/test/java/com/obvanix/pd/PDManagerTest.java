/*
 * Tests the SDK manager's calls from the game's side, on a fresh example game for each test. One
 * test checks that logout ends in a 200 result. Another counts and reads the updateUserInfo lines
 * under the PDSDK log tag, which come from gameStarted and doSetExtData. The last takes the float
 * button through onResume, a click and onPause, checking its visibility, its layout gravity and
 * the intent its click starts.
 */
package com.obvanix.pd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.obvanix.example.ExampleGameActivity;
import com.obvanix.example.GameRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** The PD core's jobs, from the example game (its init ending in 400 starts each test). */
@RunWith(RobolectricTestRunner.class)
public class PDManagerTest {

    /**
     * Holds a new game for each test, because setUp replaces it before every test method, so no
     * game state carries over through this field.
     */
    private ExampleGameActivity game;

    @Before
    public void setUp() throws Exception {
        game = GameRun.ready();
    }

    @Test
    public void logoutGives200() throws Exception {
        // An empty string is passed as the logout argument; the test checks only that a 200 result
        // reaches the game.
        game.sdk.logout("");
        // The test passes once await returns for code 200; there is no further assertion.
        GameRun.await(200);
    }

    @Test
    public void roleDataReachesUpdateUserInfoOncePerCall() throws Exception {
        // The start call carries role level "10"; it must produce the first updateUserInfo line,
        // with type 0.
        game.sdk.gameStarted("r1", "uid1", "10", "s1", "Server One", "Hero", 100, "Guild", 2, "", 0L);
        game.sdk.doSetExtData("{\"GameUid\":\"uid1\",\"RoleId\":\"r1\",\"RoleName\":\"Hero\",\"ServerId\":\"s1\","
                + "\"ServerName\":\"Server One\",\"RoleLevel\":\"11\"}", "RoleLevelUp");
        game.sdk.doSetExtData("{\"GameUid\":\"uid1\",\"RoleId\":\"r2\",\"RoleName\":\"Mage\",\"ServerId\":\"s1\","
                + "\"ServerName\":\"Server One\",\"RoleLevel\":\"1\"}", "CreateRole");
        // Keeps the PDSDK messages that start with updateUserInfo, in the order they were logged,
        // so indexes 0 to 2 match the three calls above in the same order.
        List<String> updates = ShadowLog.getLogsForTag("PDSDK").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("updateUserInfo")).collect(Collectors.toList());
        // There must be exactly three, one per call, so a call that logs twice or not at all fails
        // here; the list itself is the failure message.
        assertEquals(updates.toString(), 3, updates.size());
        assertTrue(updates.get(0), updates.get(0).startsWith("updateUserInfo type=0") && updates.get(0).contains("rolename=Hero, roleLevel=10"));
        // The event name given to doSetExtData selects the type: RoleLevelUp gives type 1 with the
        // new level 11, and CreateRole gives type 2 with the second role's id and name.
        assertTrue(updates.get(1), updates.get(1).startsWith("updateUserInfo type=1") && updates.get(1).contains("roleLevel=11"));
        assertTrue(updates.get(2), updates.get(2).startsWith("updateUserInfo type=2") && updates.get(2).contains("roleId=r2, rolename=Mage"));
    }

    @Test
    public void floatButtonShowsOnResumeAtTheConfiguredOffsetOpensTheUserCenterAndHidesOnPause() throws Exception {
        // onResume is what shows the float button; the test makes no claim about its visibility
        // before this call.
        game.sdk.onResume(game);
        // The id is looked up by resource name through GameRun.res, so a renamed layout id makes
        // findViewById return null and the next line throw.
        View button = game.findViewById(GameRun.res("pd_sdk_float_window", "id"));
        assertEquals(View.VISIBLE, button.getVisibility());
        // common.properties sets floatwindow_offset, so the button sits at that offset from the top
        assertEquals(Gravity.LEFT | Gravity.TOP, ((FrameLayout.LayoutParams) button.getLayoutParams()).gravity);
        // The click starts PDSDKMainActivity; the test reads the content extra of that started
        // intent and expects 1003.
        button.performClick();
        assertEquals(1003, GameRun.started("PDSDKMainActivity").getExtras().getInt("content"));
        // onPause sets the button to GONE rather than removing it, so the same view reference can
        // still be checked.
        game.sdk.onPause(game);
        assertEquals(View.GONE, button.getVisibility());
    }
}
