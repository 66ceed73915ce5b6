package com.obvanix.sdk.channel.platform.tools.ShareUtils.tools;

/**
 * Share keys from the channel parameters (sina_key, wx_key), set by ShareBaseImp.doShare.
 */
public class Constants {
    private static String sinaAppid;

    public static String getSinaAppid() {
        return sinaAppid;
    }

    public static void setSinaAppid(String appid) {
        sinaAppid = appid;
    }

    public static void setWechatAppkey(String appkey) {
    }
}
