package com.obvanix.sdk.channel.platform.tools;

import com.obvanix.pd.util.Md5Util;

/**
 * Signs of the platform gateway: 32-char lowercase hex MD5.
 */
public class SignUtils {

    /**
     * Sign of a gateway request: md5 of the data followed by the app key.
     */
    public static String createGatewaySign(String appKey, String data) throws Exception {
        return stringToMD5(data + appKey);
    }

    public static String stringToMD5(String text) {
        return Md5Util.md5(text);
    }
}
