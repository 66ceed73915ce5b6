// Stand-in for Tencent IM's TIMGroupReceiveMessageOpt (old com.tencent IM SDK): how group messages are received.
package com.tencent;

public enum TIMGroupReceiveMessageOpt {
    ReceiveAndNotify
}
