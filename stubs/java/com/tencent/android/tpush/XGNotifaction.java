// Stand-in for XG push's XGNotifaction (Tencent XG push SDK, not available here): an arriving notification.
package com.tencent.android.tpush;

public class XGNotifaction {
    private final int notifyId;
    private final String title;
    private final String content;
    private final String customContent;

    public XGNotifaction(int notifyId, String title, String content, String customContent) {
        this.notifyId = notifyId;
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    /** Shows the notification; nothing is drawn here. */
    public void doNotify() {
    }
}
