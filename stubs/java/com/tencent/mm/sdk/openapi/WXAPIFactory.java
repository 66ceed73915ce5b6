// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (not available here).
// The IWXAPI it makes hands each request to the WeChat app (WXApp, set by the tests), which
// answers the way WeChat does: by starting <package>.wxapi.WXEntryActivity (login, share) or
// <package>.wxapi.WXPayEntryActivity (pay) with an Intent that handleIntent turns into onResp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Makes the IWXAPI handle; the appId given here is ignored, whereas the real factory keeps it for
 * the requests it sends.
 */
public final class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context);
    }

    private static final class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            // Always true, even with WeChat not installed, unlike the real registerApp, which
            // returns false when the WeChat app is missing or fails its signature check.
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return WXApp.installed;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!WXApp.installed || req == null || !req.checkArgs()) {
                return false;
            }
            BaseResp resp = newResp(req.getType());
            String entry = ".wxapi.WXEntryActivity";
            if (resp instanceof SendAuth.Resp) {
                SendAuth.Resp auth = (SendAuth.Resp) resp;
                auth.errCode = WXApp.authErrCode;
                auth.code = auth.errCode == BaseResp.ErrCode.ERR_OK ? WXApp.authCode : null;
                auth.state = ((SendAuth.Req) req).state;
            } else if (resp instanceof SendMessageToWX.Resp) {
                resp.errCode = WXApp.shareErrCode;
            } else if (resp instanceof PayResp) {
                resp.errCode = WXApp.paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_COMM;
                entry = ".wxapi.WXPayEntryActivity";
            } else {
                return false;
            }
            resp.transaction = req.transaction;
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + entry);
            intent.putExtras(extras);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || !extras.containsKey("wx_type")) {
                return false;
            }
            BaseResp resp = newResp(extras.getInt("wx_type"));
            if (resp == null) {
                return false;
            }
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }

        /** The empty answer to a request of this type, or null for a type not handled here. */
        private static BaseResp newResp(int type) {
            switch (type) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                return new SendAuth.Resp();
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                return new SendMessageToWX.Resp();
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                return new PayResp();
            default:
                return null;
            }
        }
    }
}
