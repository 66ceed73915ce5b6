// Stand-in for XG push's XGNotifaction (Tencent XG push SDK, not available here): an arriving notification (none arrives here).
package com.tencent.android.tpush;

public class XGNotifaction {
    public int getNotifyId() {
        return 0;
    }

    public String getTitle() {
        return null;
    }

    public String getContent() {
        return null;
    }

    public String getCustomContent() {
        return null;
    }

    /** Shows the notification; nothing is drawn here. */
    public void doNotify() {
    }
}
