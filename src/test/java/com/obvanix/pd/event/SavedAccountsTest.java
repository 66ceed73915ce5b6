package com.obvanix.pd.event;

import static org.junit.Assert.assertEquals;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.PDManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;

import java.util.List;

/** The saved-accounts store the login screens read under two names. */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountsTest {

    private EventUploader store;

    @Before
    public void setUp() {
        EventReporter.getInstance().init(RuntimeEnvironment.getApplication());
        store = EventReporter.getInstance().getUploader();
    }

    @Test
    public void latestLoginComesFirstOnceAndBothNamesReadIt() {
        EventReporter.getInstance().reportEvent("alice", "t1", "u1", "ACCOUNT", "acc_acc_type");
        EventReporter.getInstance().reportEvent("qq_Bob", "t2", "u2", "ACCOUNT", "qq_acc_type");
        EventReporter.getInstance().reportEvent("alice", "t3", "u1", "", "acc_acc_type");

        List<ReportEvent> recent = store.queryRecent(5);
        assertEquals(2, recent.size());
        assertEquals("alice", recent.get(0).getDisplayName());
        assertEquals("t3", recent.get(0).getToken());
        assertEquals("qq_acc_type", recent.get(1).getAccountType());
        assertEquals(1, store.getRecentEvents(1).size());

        PdAccBean first = PDDBManager.getInstance().getmPddbMaster().getAccList(5).get(0);
        assertEquals("alice", first.getmAcc());
        assertEquals("t3", first.getmToken());
        assertEquals("u1", first.getmUserID());
        assertEquals(1, first.getmState());
    }

    @Test
    public void deleteRemovesOnlyThatAccount() {
        EventReporter.getInstance().reportEvent("alice", "t1", "u1", "ACCOUNT", "acc_acc_type");
        EventReporter.getInstance().reportEvent("bob", "t2", "u2", "ACCOUNT", "acc_acc_type");
        store.delete(store.queryRecent(5).get(0));
        List<ReportEvent> recent = store.queryRecent(5);
        assertEquals(1, recent.size());
        assertEquals("alice", recent.get(0).getLoginName());
    }

    @Test
    public void logoutKeepsTheAccountsButEndsTheirAutoLogin() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PDManager.getInstance().init(game, new com.obvanix.pd.config.PDInfo(), null);
        EventReporter.getInstance().reportEvent("alice", "t1", "u1", "ACCOUNT", "acc_acc_type");
        PDManager.getInstance().logout(game);
        PdAccBean first = PDDBManager.getInstance().getmPddbMaster().getAccList(5).get(0);
        assertEquals("alice", first.getmAcc());
        assertEquals("t1", first.getmToken());
        assertEquals(0, first.getmState());
    }
}
