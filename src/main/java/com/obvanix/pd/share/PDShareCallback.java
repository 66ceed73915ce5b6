package com.obvanix.pd.share;

/**
 * Share result. Codes: complete 0; cancel 2; error 1 (denied or Weibo failure) or 2 (send failed).
 */
public interface PDShareCallback {
	void onComplete(int code, String msg);

	void onError(int code, String msg);

	void onCancel(int code, String msg);
}
