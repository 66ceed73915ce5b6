package com.obvanix.pd.share;

/**
 * What to share; the same info as the channel share's PDShareInfo. Types are PDShare.PDshareType,
 * platforms PDShare.ST_*.
 */
public class PDShareInfo extends com.obvanix.sdk.channel.platform.tools.ShareUtils.bean.PDShareInfo {
}
