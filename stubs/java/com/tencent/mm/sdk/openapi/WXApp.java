// Stand-in only (no such class in the WeChat SDK): the WeChat app on the device, played by the
// tests. Its static settings decide whether WeChat is installed and how the user answers each
// request that IWXAPI.sendReq hands over. Defaults: not installed, login and share cancelled,
// payment not made.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class WXApp {
    public static boolean installed = false;
    /** Answer to SendAuth.Req: ERR_OK (with authCode), ERR_USER_CANCEL or ERR_AUTH_DENIED. */
    public static int authErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    public static String authCode;
    /** Answer to SendMessageToWX.Req. */
    public static int shareErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    /** Only tests set this: a PayReq is answered ERR_OK when true, ERR_COMM otherwise. */
    public static boolean paid = false;

    public static void reset() {
        installed = false;
        authErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        authCode = null;
        shareErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        paid = false;
    }
}
