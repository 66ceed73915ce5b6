package com.obvanix.sdk.channel.platform.core.result;

/**
 * Outcome of a platform call; PlatformMessage maps it to the state code the game receives.
 */
public enum Result {
    SUCCESS,
    FAILED,
    CANCEL
}
