// Stand-in for Tencent IM's TIMConversationType (old com.tencent IM SDK): the kind of a conversation.
package com.tencent;

public enum TIMConversationType {
    C2C
}
