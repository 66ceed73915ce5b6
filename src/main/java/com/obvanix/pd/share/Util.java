package com.obvanix.pd.share;

/**
 * The share bitmap helpers (bmpToByteArray, getBitmapSize) of the channel share tools.
 */
public class Util extends com.obvanix.sdk.channel.platform.tools.ShareUtils.tools.Util {
}
