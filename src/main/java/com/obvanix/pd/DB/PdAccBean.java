/*
 * Holder for one saved account. Its fields are protected and it has no setters, so ReportEvent
 * fills them in its constructor.
 */
package com.obvanix.pd.DB;

/**
 * 保存的登录账号。mState 为 1 时可用 token 自动登录，0 时(已注销)只预填账号名
 */
public class PdAccBean {

	protected String mAcc;
	protected String mToken;
	protected String mUserID;
	protected int mState;
	protected String accountType;

	public String getmAcc() {
		return mAcc;
	}

	public String getmToken() {
		return mToken;
	}

	public String getmUserID() {
		return mUserID;
	}

	public int getmState() {
		return mState;
	}

	public String getAccountType() {
		return accountType;
	}
}
