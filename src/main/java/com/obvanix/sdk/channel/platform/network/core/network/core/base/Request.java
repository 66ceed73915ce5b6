/*
 * Holds the builder of one request together with a one-way cancel flag.
 */
package com.obvanix.sdk.channel.platform.network.core.network.core.base;

import com.obvanix.sdk.channel.platform.network.core.network.NetworkBuilder;

/**
 * One executed request. A cancelled request delivers no callback.
 */
public class Request {

    private final NetworkBuilder builder;
    /**
     * volatile, so a cancel() made on one thread is seen at once by a check on another; nothing
     * here ever resets it to false.
     */
    private volatile boolean cancelled;

    public Request(NetworkBuilder builder) {
        this.builder = builder;
    }

    public NetworkBuilder getBuilder() {
        return builder;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
