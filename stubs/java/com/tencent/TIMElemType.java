// Stand-in for Tencent IM's TIMElemType (old com.tencent IM SDK): the kind of a message element.
package com.tencent;

public enum TIMElemType {
    Text
}
