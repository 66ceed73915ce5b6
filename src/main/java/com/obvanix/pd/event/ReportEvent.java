/*
 * Saved-account entry built by EventUploader from stored JSON. It fills the inherited protected
 * fields and adds plain getters, and the display name and login name are both the stored account
 * name.
 */
package com.obvanix.pd.event;

import com.obvanix.pd.DB.PdAccBean;

/**
 * 一条已保存的登录账号
 */
public class ReportEvent extends PdAccBean {

	public ReportEvent(String loginName, String token, String userId, String accountType, int state) {
		this.mAcc = loginName;
		this.mToken = token;
		this.mUserID = userId;
		this.accountType = accountType;
		this.mState = state;
	}

	public String getDisplayName() {
		return mAcc;
	}

	public String getLoginName() {
		return mAcc;
	}

	public String getToken() {
		return mToken;
	}

	public String getUserId() {
		return mUserID;
	}
}
