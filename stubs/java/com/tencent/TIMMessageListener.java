// Stand-in for Tencent IM's TIMMessageListener (old com.tencent IM SDK): told of messages TIMManager delivers.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
