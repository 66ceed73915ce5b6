/*
 * Process-wide static store for SDK session state: the config, the channel implementation, game
 * info, the login token and uid, QQ VIP data and the push service. Setters store whatever they are
 * given, including null, with no synchronization. The config, channel and game-info getters throw
 * UnsupportedOperationException while unset, so their setters must run first. The remaining
 * getters return their defaults instead: "" for token and uid, false for the VIP flag, and null
 * otherwise.
 */
package com.obvanix.sdk.channel.platform.core;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.QqVipInfo;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.sdk.channel.platform.interfaces.PushAccessible;

public class InstanceCore {
	
	private static PlatformConfig mPlatformConfig;
	private static ChannelAccessible channelAccessible;
	private static ChannelGameInfo gameInfo;
	/**
	 * Token and uid start as empty strings rather than null, so readers get "" before any login
	 * stores a value.
	 */
	private static String pd_token  = "";	//sdk token
	private static String pd_uid  = "";	//sdk uid
	private static boolean isQQVIP = false;	//QQ VIP信息
	private static QqVipInfo qqVipInfo;		//QQVIP具体信息
	private static PushAccessible pushAccessible;//推送服务
	
	public static boolean isQQVIP() {
		return isQQVIP;
	}
	public static void setIsQQVIP(boolean isQQVIP) {
		InstanceCore.isQQVIP = isQQVIP;
	}
	public static QqVipInfo getQqVipInfo() {
		return qqVipInfo;
	}
	public static void setQqVipInfo(QqVipInfo qqVipInfo) {
		InstanceCore.qqVipInfo = qqVipInfo;
	}
	public static String getPd_uid() {
		return pd_uid;
	}
	public static void setPd_uid(String uid) {
		pd_uid = uid;
	}
	
	public static String getPd_token() {
		return pd_token;
	}
	public static void setPd_token(String loginToken) {
		pd_token = loginToken;
	}
	
	/**
	 * 返回配置参数
	 */
	public static PlatformConfig getConfig() {
		// Fails fast instead of returning null, so a call made before setConfig shows up as an
		// exception that names init().
		if (mPlatformConfig == null) {
			throw new UnsupportedOperationException(
					"PlatformConfig is null,please check init() method is called");
		}
		return mPlatformConfig;
	}

	/**
	 * 设置配置参数
	 */
	public static void setConfig(PlatformConfig config) {
		mPlatformConfig = config;
	}

	/**
	 * 返回渠道对象
	 */
	public static ChannelAccessible getChannelAccessible() {
		if (channelAccessible == null) {
			throw new UnsupportedOperationException(
					"ChannelAccessible is not init,please check init() method is called");
		}
		return channelAccessible;
	}

	/**
	 * 设置渠道对象
	 */
	public static void setChannelAccessible(
			ChannelAccessible channelAccessible) {
		InstanceCore.channelAccessible = channelAccessible;
	}

	/**
	 * 返回游戏信息
	 */
	public static ChannelGameInfo getGameInfo() {
		// Game info is set at a separate, later step than the config, which is why the message
		// points at gameStarted() rather than init().
		if (gameInfo == null) {
			throw new UnsupportedOperationException(
					"game is running?,please check gameStarted() is called");
		}
		return gameInfo;
	}

	/**
	 * 设置游戏信息
	 */
	public static void setGameInfo(ChannelGameInfo gameInfo) {
		InstanceCore.gameInfo = gameInfo;
	}

	/**
	 * Unlike the config, channel and game getters, this returns null when no push service has been
	 * set.
	 */
	public static PushAccessible getPushAccessible() {
		return pushAccessible;
	}

	public static void setPushAccessible(PushAccessible pushAccessible) {
		InstanceCore.pushAccessible = pushAccessible;
	}
}
