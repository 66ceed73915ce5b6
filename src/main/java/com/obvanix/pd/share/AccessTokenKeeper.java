package com.obvanix.pd.share;

/**
 * The Weibo token store (readAccessToken, writeAccessToken) of the channel share tools.
 */
public class AccessTokenKeeper extends com.obvanix.sdk.channel.platform.tools.ShareUtils.tools.AccessTokenKeeper {
}
