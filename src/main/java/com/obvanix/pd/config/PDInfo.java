/*
 * Settings that PDManager keeps from init and returns through getPdInfo; a plain holder with
 * getters and setters.
 */
package com.obvanix.pd.config;

/**
 * SDK 初始化参数，由 ChannelAccessImpl.init 从 common.properties 填入
 */
public class PDInfo {

	private String appKey;
	private boolean debugMoudle;
	private String qqKey;
	private String wxKey;
	private String sinaWeiboKey;
	/**
	 * Defaults when not set: bshowTextTitle is false and bAutoLogin is true.
	 */
	private boolean bshowTextTitle = false;
	// 有已保存的登录账号时是否自动登录
	private boolean bAutoLogin = true;

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public boolean getDebugMoudle() {
		return debugMoudle;
	}

	public void setDebugMoudle(boolean debugMoudle) {
		this.debugMoudle = debugMoudle;
	}

	public void setChannelId(String channelId) {
	}

	public String getQqKey() {
		return qqKey;
	}

	public void setQqKey(String qqKey) {
		this.qqKey = qqKey;
	}

	public String getWxKey() {
		return wxKey;
	}

	public void setWxKey(String wxKey) {
		this.wxKey = wxKey;
	}

	public String getSinaWeiboKey() {
		return sinaWeiboKey;
	}

	public void setSinaWeiboKey(String sinaWeiboKey) {
		this.sinaWeiboKey = sinaWeiboKey;
	}

	public void setGoogleLoginID(String googleLoginID) {
	}

	public void setScreenlandscape(boolean screenlandscape) {
	}

	public boolean isBshowTextTitle() {
		return bshowTextTitle;
	}

	public void setBshowTextTitle(boolean bshowTextTitle) {
		this.bshowTextTitle = bshowTextTitle;
	}

	public boolean isbAutoLogin() {
		return bAutoLogin;
	}
}
