/*
 * Builds and sends the SDK's account requests: guest login, account login, real-name registration,
 * identity submission, open-account checks, token verification and QQ or WeChat user-info lookups.
 * Every public method checks connectivity before building its request, and the passport calls also
 * require a non-empty device id. On those early failures a toast is shown and the callback gets
 * onFailed(404, "", null) with no onStart before it; some methods send a Handler message instead.
 * Otherwise the method fills a parameter map with the device id and app key from PDManager plus
 * its own fields and passes it to HttpClient.postWithParams on a passport URL. The two user-info
 * methods return a boolean and use postUtf8 instead.
 */
package com.obvanix.pd.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.ServerUrls;
import com.obvanix.pd.model.ServerResponse;
import com.obvanix.pd.util.Md5Util;
import com.obvanix.pd.util.ResourceUtils;
import com.obvanix.pd.util.ToastUtils;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.network.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Extends HttpClient only so its static post helpers can be called unqualified; the class has no
 * fields, so calls share no state.
 */
public class AccountApi extends HttpClient {
	/**
	 * In debug mode the common.properties setting debugKey, when present, replaces the user-info
	 * URL (as UrlParser does with debug_billing_url); otherwise url is used as written.
	 */
	private static String userInfoUrl(String url, String debugKey) {
		if (PDManager.getInstance().getPdInfo().getDebugMoudle()) {
			// A missing key gives null and falls through to the production URL, but an empty value
			// is not null and would be returned as the URL.
			String debugUrl = PlatformConfig.getChannelParam(debugKey);
			if (debugUrl != null) {
				return debugUrl;
			}
		}
		return url;
	}

	/**
	 * Logs a guest in by id and password on guestLoginPath; the password goes under the key code
	 * exactly as passed, while login and registerRealName send an Md5Util digest instead.
	 */
	public static void guestLogin(final Context context,
                                 String guestId,
                                 String password,
								 final ResponseCallback<ServerResponse> callback) {
		// Without a connection nothing is sent: the user sees a toast, the callback gets a 404
		// failure without onStart, and the method returns.
		if (!NetWorkUtils.isNetworkConnected(context)) {
			PDLog.e("网络未连接，请检查网络连接");
			ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));
			callback.onFailed(404, "", null);
			return;
		}
		
		// Every passport request carries the device id, so an empty id stops the call with the
		// same 404 failure.
		String deviceid = SystemUtils.getDeviceId(context);
		if (deviceid.isEmpty()) {
			PDLog.e("获取设备信息错误，设备不能获取");
			ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_device_check")));
			callback.onFailed(404, "", null);
			return;
		}
		// Any exception while reading the app key from PDManager or filling the map becomes a
		// toast and a 404 failure instead of escaping to the caller.
		Map<String, String> parameter = new HashMap<String, String>();
		try {
			parameter.put("device", deviceid);
			parameter.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
			parameter.put("id", guestId);
			parameter.put("code", password);
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
			callback.onFailed(404, "", null);
			return;
		}
		// From here HttpClient owns the flow: it calls onStart, then later reports success only
		// when the reply's status field is 1.
		postWithParams(context, ServerUrls.buildPassportUrl(ServerUrls.guestLoginPath), parameter,callback);
	}
	
	/**
	 * 实名认证接口
	 *
	 */
	public static void submitIdentity(final Context context,
                                      String openName,
                                      String openid,
                                      String idNo,
                                      String idType,
									  String name,
									  final ResponseCallback<ServerResponse> callback) {
		if (!NetWorkUtils.isNetworkConnected(context)) {
			PDLog.e("网络未连接，请检查网络连接");
			ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));
			callback.onFailed(404, "", null);
			return;
		}
		
		String deviceid = SystemUtils.getDeviceId(context);
		if (deviceid.isEmpty()) {
			PDLog.e("获取设备信息错误，设备不能获取");
			ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_device_check")));
			callback.onFailed(404, "", null);
			return;
		}
		Map<String, String> parameter = new HashMap<String, String>();
		try {
			parameter.put("device", deviceid);
			parameter.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
			parameter.put("openname", openName);
			parameter.put("idno", idNo);
			parameter.put("idtype", idType);
			parameter.put("name", name);
			// The open id goes under openID, the same key checkOpenAccount uses.
			parameter.put("openID", openid);
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
			callback.onFailed(404, "", null);
			return;
		}
		
		postWithParams(context, ServerUrls.buildPassportUrl(ServerUrls.openLoginPath), parameter,callback);
	}

	/**
	 * 注册接口
	 *
	 */
	public static void registerRealName(final Handler handler,
                                        final Context context,
                                        String account,
                                        String pwd,
										String idNo,
										String idType,
										String name,
										final ResponseCallback<ServerResponse> callback) {
		if (!NetWorkUtils.isNetworkConnected(context)) {
			PDLog.e("网络未连接，请检查网络连接");
			ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));
			// With a Handler, only the connectivity failure goes to it as a Message with what 3
			// and the callback is not called; the device-id and assembly failures below still go
			// to the callback.
			if (handler != null) {
				Message message = new Message();
				message.what = 3;
				handler.sendMessage(message);
			} else {
				callback.onFailed(404, "", null);
			}
			return;
		}
		
		String deviceid = SystemUtils.getDeviceId(context);
		if (deviceid.isEmpty()) {
			PDLog.e("获取设备信息错误，设备不能获取");
			ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_device_check")));
			callback.onFailed(404, "", null);
			return;
		}
		Map<String, String> parameter = new HashMap<String, String>();
		try {
			parameter.put("device", deviceid);
			parameter.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
			parameter.put("account", account);
			parameter.put("idno", idNo);
			parameter.put("idtype", idType);
			parameter.put("name", name);
			// The hashing runs inside the try, so an exception from Md5Util is reported like any
			// other assembly failure.
			parameter.put("password", Md5Util.md5(pwd));
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
			callback.onFailed(404, "", null);
			return;
		}
		postWithParams(context, ServerUrls.buildPassportUrl(ServerUrls.accessLoginPath), parameter,callback);
	}

	/**
	* 登录接口
	*
	*/
	public static void login(final Handler handler,
                             final Context context,
                             String account,
                             String pwd,
                             final ResponseCallback<ServerResponse> callback) {
	 if (!NetWorkUtils.isNetworkConnected(context)) {
		 PDLog.e("网络未连接，请检查网络连接");
		 ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));
		 // The Handler gets what 3 here, as in registerRealName; verifyToken sends 2.
		 if (handler != null) {
			 Message message = new Message();
			 message.what = 3;
			 handler.sendMessage(message);
		 } else {
			 callback.onFailed(404, "", null);
		 }
		 return;
	 }
	 
	 String deviceid = SystemUtils.getDeviceId(context);
	 if (deviceid.isEmpty()) {
		 PDLog.e("获取设备信息错误，设备不能获取");
		 ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_device_check")));
		 callback.onFailed(404, "", null);
		 return;
	 }
	 Map<String, String> parameter = new HashMap<String, String>();
	 try {
		 parameter.put("device", deviceid);
		 parameter.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
		 parameter.put("account", account);
		 parameter.put("password", Md5Util.md5(pwd));
	 } catch (Exception e) {
		 PDLog.e("组装postbody失败 Exception＝");
		 PDLog.e(e);
		 ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
		 callback.onFailed(404, "", null);
		 return;
	 }
	 
	 postWithParams(context, ServerUrls.buildPassportUrl(ServerUrls.accessLoginPath), parameter,callback);
	}

	/**
	 * Asks the passport server about an open account by name and id; it takes no Handler, so every
	 * failure, local or remote, reaches the callback.
	 */
	public static void checkOpenAccount(final Context context,
                                        String openName,
                                        String openId,
										final ResponseCallback<ServerResponse> callback) {
		if (!NetWorkUtils.isNetworkConnected(context)) {
			PDLog.e("网络未连接，请检查网络连接");
			ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));
			callback.onFailed(404, "", null);
			return;
		}
		
		String deviceid = SystemUtils.getDeviceId(context);
		if (deviceid.isEmpty()) {
			PDLog.e("获取设备信息错误，设备不能获取");
			ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_device_check")));
			callback.onFailed(404, "", null);
			return;
		}
		Map<String, String> parameter = new HashMap<String, String>();
		try {
			parameter.put("device", deviceid);
			parameter.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
			parameter.put("openname", openName);
			parameter.put("openID", openId);
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
			callback.onFailed(404, "", null);
			return;
		}
		
		postWithParams(context, ServerUrls.buildPassportUrl(ServerUrls.openLoginPath), parameter,callback);
	}
	
	/**
	 * 校验token和userid
	 *
	 */
	public static void verifyToken(final Handler handler, 
	                                final Context context,
	                                String token,
	                                String userId,
	                                final ResponseCallback<ServerResponse> callback) {
		if (!NetWorkUtils.isNetworkConnected(context)) {
			PDLog.e("网络未连接，请检查网络连接");
			ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));
			if (handler != null) {
				Message message = new Message();
				message.what = 2;
				handler.sendMessage(message);
			} else {
				callback.onFailed(404, "", null);
			}
			return;
		}
		
		String deviceid = SystemUtils.getDeviceId(context);
		if (deviceid.isEmpty()) {
			PDLog.e("获取设备信息错误，设备不能获取");
			ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_device_check")));
			callback.onFailed(404, "", null);
			return;
		}
		Map<String, String> parameter = new HashMap<String, String>();
		try {
			parameter.put("device", deviceid);
			parameter.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
			parameter.put("token", token);
			parameter.put("userid", userId);
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
			callback.onFailed(404, "", null);
			return;
		}
		postWithParams(context, ServerUrls.buildPassportUrl(ServerUrls.autoLoginPath), parameter,callback);
	}
	
	/**
	 * Requests a QQ user profile. It returns false when the open id or token is null, the network
	 * is down or the map cannot be built, and true once the request is queued. The outcome then
	 * arrives later through the callback.
	 */
	public static boolean getQqUserInfo(final Context context,
                                     String openid,
                                     String opentoken,
									 final ResponseCallback<JSONObject> callback) {
		// This runs before the connectivity check and never touches the callback, so a false
		// return is the caller's only signal.
		if (openid == null || opentoken == null) {
			PDLog.e("openid opentoken is null ,check");
			return false;
		}
		if (!NetWorkUtils.isNetworkConnected(context)) {
			PDLog.e("网络未连接，请检查网络连接");
			ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));
			return false;
		}
		
		Map<String, String> parameter = new HashMap<String, String>();
		try {
			parameter.put("access_token", opentoken);
			// The consumer key comes from the PD info's QQ key; the device id and app key are not
			// sent because this call goes to the QQ service, not the passport server.
			parameter.put("oauth_consumer_key", PDManager.getInstance().getPdInfo().getQqKey());
			parameter.put("openid", openid);
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
			return false;
		}
		// postUtf8 treats any JSON object as success, so an error body from the service also
		// reaches onSuccess and must be inspected by the caller.
		postUtf8(context, userInfoUrl("https://graph.qq.com/user/get_user_info", "debug_qq_userinfo_url"), parameter, callback);
		return true;
	}
	
	/**
	 * Same contract as getQqUserInfo, against the WeChat user-info endpoint or its debug override.
	 */
	public static boolean getWechatUserInfo(final Context context,
                                         String openid,
                                         String opentoken,
										 final ResponseCallback<JSONObject> callback) {
		if (openid == null || opentoken == null) {
			PDLog.e("openid opentoken is null ,check");
			return false;
		}

		if (!NetWorkUtils.isNetworkConnected(context)) {
			PDLog.e("网络未连接，请检查网络连接");
			ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));
			return false;
		}
		
		Map<String, String> parameter = new HashMap<String, String>();
		try {
			parameter.put("access_token", opentoken);
			// The language is fixed to zh_CN, and no app key or consumer key is sent.
			parameter.put("lang", "zh_CN");
			parameter.put("openid", openid);
		} catch (Exception e) {
			PDLog.e("组装postbody失败 Exception＝");
			PDLog.e(e);
			ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
			return false;
		}
		postUtf8(context, userInfoUrl("https://api.weixin.qq.com/sns/userinfo", "debug_wechat_userinfo_url"), parameter, callback);
		return true;
	}
}
