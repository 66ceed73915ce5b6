/*
 * Sends account requests after a connectivity check. changePassword posts MD5-hashed old and new
 * passwords, the token and the user id to the passport modify-password URL. postRequest sends a
 * GET with the caller's parameters to the account notify URL. When the device is offline, both
 * show a toast and report failure through the callback with code 404; otherwise they pass the
 * request to the inherited postWithParams or getWithParams.
 */
package com.obvanix.pd.net;

import android.content.Context;

import com.obvanix.pd.config.ServerUrls;
import com.obvanix.pd.model.ServerResponse;
import com.obvanix.pd.util.Md5Util;
import com.obvanix.pd.util.ResourceUtils;
import com.obvanix.pd.util.ToastUtils;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.network.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordRequest extends HttpClient {

	public static void changePassword(Context context, String oldpwd,
			String newpwd, String token,final String userid,
			final ResponseCallback<ServerResponse> callback) {
		
		if (!NetWorkUtils.isNetworkConnected(context)) {// 网络未连接
			
			PDLog.e("网络未连接，请检查网络连接");
			
			ToastUtils.showToast(context,
					context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));
			
			// Offline is reported with the same 404 code and empty message used when building the
			// body fails, so callers cannot tell the two apart by code.
			callback.onFailed(404,"",null);
			
		}else {// 网络正常
			
			Map<String, String> postBody = new HashMap<String, String>();
			
			try {
				
				// Both passwords leave the device only as lowercase MD5 hex, while the token and
				// user id are sent as given.
				postBody.put("oldpwd", Md5Util.md5(oldpwd));
				
				postBody.put("newpwd", Md5Util.md5(newpwd));
				
				postBody.put("token", token);
				
				postBody.put("userid", userid);
			} catch (Exception e) {
				
				PDLog.e("组装postbody失败 Exception＝");
				
				PDLog.e(e);
				
				ToastUtils.showToast(context,
						context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
				
				callback.onFailed(404,"",null);
				
				return;
			}
			
			String url = ServerUrls
					.buildPassportUrl(ServerUrls.modifyPasswordPath);
			
			postWithParams(context, url, postBody, callback);
		}


	}
	
	public static void postRequest(Context context, Map<String, Object> paramMap,
			final ResponseCallback<String> callback) {
		
		if (!NetWorkUtils.isNetworkConnected(context)) {// 网络未连接
			
			PDLog.e("网络未连接，请检查网络连接");
			
			ToastUtils.showToast(context,
					context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));
			
			callback.onFailed(404,"",null);
			
		}else{
			String url = ServerUrls
					.buildAccountUrl(ServerUrls.notifyDomain);
			
			 getWithParams(context, url, paramMap, callback);
		}

	}


}
