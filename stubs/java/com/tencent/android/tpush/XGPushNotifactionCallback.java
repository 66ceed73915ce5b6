// Stand-in for XG push's XGPushNotifactionCallback (Tencent XG push SDK, not available here): handles an arriving notification.
package com.tencent.android.tpush;

public interface XGPushNotifactionCallback {
    void handleNotify(XGNotifaction notifaction);
}
