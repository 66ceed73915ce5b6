// Stand-in for Tencent IM's TIMElem (old com.tencent IM SDK): one element of a message.
package com.tencent;

public abstract class TIMElem {
    public abstract TIMElemType getType();
}
