package com.obvanix.sdk.channel.platform.network.core.network.Interface;

/**
 * Turns the body of a successful reply into the result the request's callback receives.
 */
public interface ResultParser {

    Object parseResult(Object action, String body) throws Exception;
}
