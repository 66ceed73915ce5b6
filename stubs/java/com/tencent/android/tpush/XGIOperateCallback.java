// Stand-in for XG push's XGIOperateCallback (Tencent XG push SDK, not available here): the result of a registration.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
