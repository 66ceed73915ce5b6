package com.obvanix.sdk.channel.platform.network.core.network.callback;

import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;

/**
 * Callback of a request, on the main thread: exactly one of onHandlerResult and onHandlerError,
 * then always onHandlerFinish.
 */
public interface OnNetworkCallBack<R, E> {

    void onHandlerResult(Object[] params, HandleStatus handleStatus, R result);

    void onHandlerError(Object[] params, HandleStatus handleStatus, E errorResult, HandleError handleError);

    void onHandlerFinish(Object[] params, HandleStatus handleStatus);
}
