/*
 * Process-wide holder of the account store. init must run first, because reportEvent and signOut
 * call the uploader directly and it is null until then.
 */
package com.obvanix.pd.event;

import android.content.Context;

/**
 * 登录成功后记录账号，供登录界面列出最近的账号
 */
public class EventReporter {

	private static EventReporter instance = new EventReporter();

	private EventUploader uploader;

	public static EventReporter getInstance() {
		return instance;
	}

	public void init(Context context) {
		// Each call replaces the uploader. Accounts live in SharedPreferences, so saved accounts
		// survive the replacement.
		uploader = new EventUploader(context);
	}

	public EventUploader getUploader() {
		return uploader;
	}

	/**
	 * @param category "ACCOUNT" 或 ""，都记录
	 */
	public void reportEvent(String accountName, String token, String userId, String category, String accountType) {
		// Every call puts the account at the front with auto-login on, whatever the category.
		uploader.save(accountName, token, userId, accountType);
	}

	/**
	 * 注销：已保存的账号改为不自动登录
	 */
	public void signOut() {
		uploader.signOutAll();
	}
}
