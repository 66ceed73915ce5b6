// Stand-in for Tencent IM's TIMOfflinePushNotification (old com.tencent IM SDK): a notification for a message received while offline.
package com.tencent;

public class TIMOfflinePushNotification {
    private final TIMGroupReceiveMessageOpt opt;

    public TIMOfflinePushNotification(TIMGroupReceiveMessageOpt opt) {
        this.opt = opt;
    }

    public TIMGroupReceiveMessageOpt getGroupReceiveMsgOpt() {
        return opt;
    }
}
