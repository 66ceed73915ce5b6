/*
 * Shared access point that returns the same EventUploader that EventReporter holds, so it returns
 * null until EventReporter.init has run.
 */
package com.obvanix.pd.DB;

import com.obvanix.pd.event.EventReporter;
import com.obvanix.pd.event.EventUploader;

/**
 * 账号库，与 EventReporter 是同一份已保存账号
 */
public class PDDBManager {

	private static PDDBManager instance = new PDDBManager();

	public static PDDBManager getInstance() {
		return instance;
	}

	public EventUploader getmPddbMaster() {
		return EventReporter.getInstance().getUploader();
	}
}
