/*
 * Reports three logins through EventReporter, including a second login by alice with a new token.
 * It then reads them back through both the uploader's queryRecent and PDDBManager's account list.
 * Both reads see one store: the repeat updates alice's row instead of adding one, and the latest
 * login sorts first.
 */
package com.obvanix.pd.event;

import static org.junit.Assert.assertEquals;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The saved-accounts store the login screens read under two names. */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountsTest {

    @Test
    public void latestLoginComesFirstOnceAndBothNamesReadIt() {
        EventReporter.getInstance().init(RuntimeEnvironment.getApplication());
        EventUploader store = EventReporter.getInstance().getUploader();
        EventReporter.getInstance().reportEvent("alice", "t1", "u1", "ACCOUNT", "acc_acc_type");
        EventReporter.getInstance().reportEvent("qq_Bob", "t2", "u2", "ACCOUNT", "qq_acc_type");
        // This call has the same name and user id as the first report, but a new token and an
        // empty type. It must update alice's row, leaving two rows with t3 on top.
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
}
