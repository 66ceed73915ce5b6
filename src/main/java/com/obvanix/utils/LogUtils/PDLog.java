/*
 * Logs to Android's Log under the fixed tag "PDSDK"; String.valueOf turns a null message into
 * "null" rather than failing.
 */
package com.obvanix.utils.LogUtils;

import android.util.Log;

public class PDLog {

	private static final String TAG = "PDSDK";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	/**
	 * 异常、错误码或其他对象
	 */
	public static void e(Object obj) {
		// A Throwable is also passed as the third argument, so its stack trace is logged.
		if (obj instanceof Throwable) {
			Log.e(TAG, String.valueOf(obj), (Throwable) obj);
		} else {
			Log.e(TAG, String.valueOf(obj));
		}
	}
}
