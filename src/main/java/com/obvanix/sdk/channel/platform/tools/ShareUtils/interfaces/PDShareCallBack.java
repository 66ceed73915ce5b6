package com.obvanix.sdk.channel.platform.tools.ShareUtils.interfaces;

import com.obvanix.pd.share.PDShareCallback;

/**
 * The share callback under its channel name: the same type as the PD layer's PDShareCallback
 * (onComplete, onError, onCancel), so the WeChat entry activities accept it.
 */
public interface PDShareCallBack extends PDShareCallback {
}
