// Stand-in for the TIMChat demo's Contants (Tencent IM demo code, not available here).
package com.tencent.qcloud.timchat.model;

public class Contants {
    /** Set when a customer-service message arrived that the player has not seen yet. */
    public static boolean IM_NEEDSHOW_FLAG = false;
}
