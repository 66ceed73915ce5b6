// Stand-in for Tencent IM's TIMOfflinePushNotification (old com.tencent IM SDK): a notification for a message received while offline (none arrives here).
package com.tencent;

public class TIMOfflinePushNotification {
    public TIMGroupReceiveMessageOpt getGroupReceiveMsgOpt() {
        return null;
    }
}
