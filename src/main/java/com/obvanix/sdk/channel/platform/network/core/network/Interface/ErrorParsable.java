package com.obvanix.sdk.channel.platform.network.core.network.Interface;

import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;

/**
 * Turns a failed request into the error result its callback receives.
 */
public interface ErrorParsable {

    Object parseError(Object action, HandleError error);
}
