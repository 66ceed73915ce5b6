package com.obvanix.utils.CallBack;

/**
 * PD SDK 的结果回调，json 顶层带 state_code
 */
public interface OnPDHandleCallback {

	void onCommonResult(String json);
}
