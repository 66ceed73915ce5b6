package com.obvanix.sdk.channel.platform.network.core.network.Interface;

import java.util.Map;

/**
 * Headers of a request. action is the request's action, url its URL and signData the text that
 * is sent (body or query). null means no headers.
 */
public interface RequestHeaders {

    Map<String, String> getHeaders(Object action, String url, String signData);
}
