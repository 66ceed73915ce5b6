package com.obvanix.sdk.mbi.manager;

import android.app.Activity;
import android.content.Context;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

/**
 * Writes the game's events and the player's account to the MBI log.
 */
public class MBILogManager {

    static final String TAG = "MBI";

    /**
     * The player the following events belong to; set at game start.
     */
    public static final Account mAccount = new Account();

    /**
     * Event ids: "4" init success, "5" login requested, "6" channel login success, "7" login
     * delivered to the game. context may be null before MBI init.
     */
    public static void printGameEventLog(Context context, String eventId, String remark) {
        PlatformLog.i(TAG, "event " + eventId + " remark " + remark + " account " + mAccount + (context == null ? " (no context)" : ""));
    }

    public static void printLoginLog(Activity activity) {
        PlatformLog.i(TAG, "login " + mAccount);
    }

    public static void printGabrielLog(Activity activity) {
        PlatformLog.i(TAG, "gabriel " + mAccount);
    }

    public static class Account {
        private String accountid;
        private String roleid;
        private String userid;
        private String gamerealm;

        public void setAccountid(String accountid) {
            this.accountid = accountid;
        }

        public void setRoleid(String roleid) {
            this.roleid = roleid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public void setGamerealm(String gamerealm) {
            this.gamerealm = gamerealm;
        }

        @Override
        public String toString() {
            return "{accountid=" + accountid + ", roleid=" + roleid + ", userid=" + userid + ", gamerealm=" + gamerealm + "}";
        }
    }
}
