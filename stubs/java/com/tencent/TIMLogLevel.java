// Stand-in for Tencent IM's TIMLogLevel (old com.tencent IM SDK): log levels, passed on as their ordinal.
package com.tencent;

public enum TIMLogLevel {
    WARN,
    ERROR
}
