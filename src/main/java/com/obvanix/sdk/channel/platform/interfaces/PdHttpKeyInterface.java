package com.obvanix.sdk.channel.platform.interfaces;

/**
 * Outcome of the HTTP-key check; onHandlerFinish comes in every case.
 */
public interface PdHttpKeyInterface {

    void onHandlerResult();

    void onHandlerError();

    void onHandlerFinish();
}
