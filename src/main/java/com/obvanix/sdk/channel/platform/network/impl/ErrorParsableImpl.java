package com.obvanix.sdk.channel.platform.network.impl;

import com.obvanix.sdk.channel.platform.network.core.network.Interface.ErrorParsable;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;

/**
 * The error result is the reply body when the server answered, else the failure's message.
 */
public class ErrorParsableImpl implements ErrorParsable {

    @Override
    public Object parseError(Object action, HandleError error) {
        if (error.getBody() != null && error.getBody().length() > 0) {
            return error.getBody();
        }
        return error.getException() == null ? "http " + error.getHttpCode() : String.valueOf(error.getException().getMessage());
    }
}
