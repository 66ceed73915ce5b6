/*
 * Builds the HTTP header map for a request, choosing the header set by the request's action:
 * billing-key requests get a short set, login-result verification gets no map, and every other
 * action gets the full set. Both builders sign the request data with the configured app key
 * through SignUtils and take their other values from the shared config that InstanceCore holds. If
 * signing throws, the error is logged and an empty map is returned, not null.
 */
package com.obvanix.sdk.channel.platform.network.impl;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.network.NetworkAction;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.RequestHeaders;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.SignUtils;

import java.util.HashMap;
import java.util.Map;

public class RequestHeadersImpl implements RequestHeaders {

    @Override
    public Map<String, String> getHeaders(Object action, String url, String signData) {
        Map<String, String> map = null;
        // action must be a NetworkAction, or the cast throws. VERIFY_LOGIN_RESULT gets null,
        // not an empty map. A null signData is signed as the empty string.
        switch ((NetworkAction) action) {
            case GET_BILLING_KEY:
                map = getKeyhead(signData == null ? "" : signData);
                break;
            case VERIFY_LOGIN_RESULT:
                break;
            default:
                map = signParams(signData == null ? "" : signData);
                break;
        }
        return map;
    }

    /**
     * Billing-key headers carry only the app key, the fixed tag, the channel id and the signature.
     * They have no debug flag, media channel id, client version or pdxv entry, unlike signParams.
     */
    private Map<String, String> getKeyhead(String params) {
        Map<String, String> header = new HashMap<String, String>();
        PlatformConfig platformConfig = InstanceCore.getConfig();
        String sign;
        try {
            sign = SignUtils.createGatewaySign(platformConfig.getAppKey(), params);
        } catch (Exception e1) {
            PlatformLog.e(e1);
            PlatformLog.e("sign error,please check params.");
            // On a signing failure the caller gets an empty map, so requests of this kind go out
            // without any of these headers.
            return header;
        }
        header.put("app_key", platformConfig.getAppKey());
        header.put("tag", "123456");
        header.put("channel_id", platformConfig.getChannelId());
        header.put("sign", sign);
        return header;
    }


    private Map<String, String> signParams(String params) {
        Map<String, String> header = new HashMap<String, String>();
        PlatformConfig platformConfig = InstanceCore.getConfig();
        String sign;
        try {
            sign = SignUtils.createGatewaySign(platformConfig.getAppKey(), params);
        } catch (Exception e1) {
            PlatformLog.e(e1);
            PlatformLog.e("sign error,please check params.");
            return header;
        }
        // debug is "true" only when the configured mode equals MODE_DEBUG, and "false" for every
        // other mode.
        header.put("debug", String.valueOf(platformConfig.getDebugMode() == PlatformConfig.MODE_DEBUG));
        header.put("tag", "123456");
        header.put("sign", sign);
        header.put("app_key", platformConfig.getAppKey());
        header.put("media_channel_id", platformConfig.getCmbiAppId());
        header.put("channel_id", platformConfig.getChannelId());
        header.put("clientVersion", platformConfig.getSdkVersionName());
        header.put("pdxv", "1");
        return header;
    }
}
