package com.obvanix.sdk.channel.platform.bean;

/**
 * QQ VIP details of the player, kept in InstanceCore. This channel has no QQ VIP, so it holds
 * nothing.
 */
public class QqVipInfo {
}
