/*
 * Turns login and pay outcomes, given as ResultCode values, into a JSON object with a state_code
 * and passes its string to PDManager.callBack, which forwards it to the game. A successful login
 * also becomes PDManager's current session, which the user center reads later.
 */
package com.obvanix.pd.Callback;

import android.os.Bundle;

import com.obvanix.pd.PDManager;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

/**
 * 把登录、支付结果转成 state_code 回传给游戏(PDManager.init 传入的 OnPDHandleCallback)
 */
public class PDReflectResult {

	/**
	 * 成功 102，带顶层 token、userid；其他 103
	 */
	public static void callBackLogin(int resultCode, Bundle bundle) {
		// A missing Bundle or a JSON failure is only logged, so the game then gets no login result
		// at all.
		try {
			JSONObject result = new JSONObject();
			if (resultCode == ResultCode.RESULT_CODE_SUCCESS) {
				String token = bundle.getString("token");
				String userId = bundle.getString("userid");
				result.put("state_code", 102);
				result.put("token", token);
				result.put("userid", userId);
				// Set before the callback, so a game that opens the user center on seeing 102
				// already finds this session.
				PDManager.getInstance().setSession(token, userId);
			} else {
				result.put("state_code", 103);
			}
			PDManager.getInstance().callBack(result.toString());
		} catch (Exception e) {
			PDLog.e(e);
		}
	}

	/**
	 * 成功 108，失败 109，取消 110
	 */
	public static void callBackPay(int resultCode) {
		try {
			JSONObject result = new JSONObject();
			// Example: RESULT_CODE_FAIL (1) and any unknown code both fall to 109.
			if (resultCode == ResultCode.RESULT_CODE_SUCCESS) {
				result.put("state_code", 108);
			} else if (resultCode == ResultCode.RESULT_CODE_CANCEL) {
				result.put("state_code", 110);
			} else {
				result.put("state_code", 109);
			}
			PDManager.getInstance().callBack(result.toString());
		} catch (Exception e) {
			PDLog.e(e);
		}
	}
}
