package com.obvanix.sdk.channel.platform.network.core.network.core.error;

/**
 * Why a request failed: the HTTP status (0 when no reply came), the reply body and the exception.
 */
public class HandleError {

    private final int httpCode;
    private final String body;
    private final Exception exception;

    public HandleError(int httpCode, String body, Exception exception) {
        this.httpCode = httpCode;
        this.body = body;
        this.exception = exception;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getBody() {
        return body;
    }

    public Exception getException() {
        return exception;
    }
}
