// Stand-in for Tencent IM's TIMCallBack (old com.tencent IM SDK, not available here): the result of a login or logout.
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
