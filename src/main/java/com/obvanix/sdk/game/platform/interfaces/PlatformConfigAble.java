package com.obvanix.sdk.game.platform.interfaces;

/**
 * The game's view of the platform config.
 */
public interface PlatformConfigAble {
}
