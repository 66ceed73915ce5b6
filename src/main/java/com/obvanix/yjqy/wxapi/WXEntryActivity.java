/*
 * Receives WeChat SDK callbacks for login and share results. onCreate and onNewIntent hand the
 * launching intent to the WeChat API, which then calls onReq or onResp on this activity. A
 * successful login response carries a one-time code, which AccountApi.checkOpenAccount exchanges;
 * the open id and token it returns then fetch the nickname through getWechatUserInfo. Login
 * outcomes go to PDReflectResult.callBackLogin and to PDSDKMainActivity's handler. Share results
 * go to a static PDShareCallback, which must be set before sharing.
 */
package com.obvanix.yjqy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.event.EventReporter;
import com.obvanix.pd.net.HttpClient;
import com.obvanix.pd.net.AccountApi;
import com.obvanix.pd.model.ServerResponse;
import com.obvanix.pd.share.PDShareCallback;
import com.obvanix.pd.util.ErrorCodes;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

/**
 * 微信发送请求到客户端第三方应用程序，并收到回应时被调用 WXAPIHandler 登录 分享
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Created in onCreate; it stays null if creating it throws, which is why onNewIntent checks
	 * it.
	 */
	private IWXAPI api;

	// 微信登陆返回的参数
	private String strOpenId, strOpenToken, strToken, strUserid;

	/**
	 * Static, so one callback is shared by every instance; if it is not set before a share is
	 * sent, onResp drops the share result.
	 */
	public static void setMypdShareCallback(PDShareCallback mypdShareCallback) {
		WXEntryActivity.mypdShareCallback = mypdShareCallback;
	}

	private static PDShareCallback mypdShareCallback;

	public PDShareCallback getMypdShareCallback() {
		return mypdShareCallback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception while building the API or handling the intent is logged, and the activity
		// closes instead of staying open with nothing to handle.
		try {
			api = WXAPIFactory.createWXAPI(this, PDManager.getInstance()
					.getPdInfo().getWxKey());
			api.handleIntent(getIntent(), this);
		} catch (Exception e) {
			PDLog.e("微信WXEntryActivity oncreate 参数错误");
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// A relaunch reuses this instance, so the new intent replaces the old one; the null check
		// covers an onCreate that failed before api was assigned.
		if (api != null)
			api.handleIntent(intent, this);
	}

	/**
	 * 微信发送请求到第三方应用时，会回调到该方法
	 */

	@Override
	public void onReq(BaseReq req) {
		// Only a default branch exists, so every incoming request from WeChat just closes the
		// activity.
		switch (req.getType()) {
		default:
			this.finish();
			break;
		}
	}

	/**
	 * 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	 */
	@Override
	public void onResp(BaseResp resp) {
		// Both the type and the class are checked before the cast to SendAuth.Resp below.
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH
				&& resp instanceof SendAuth.Resp) {// 登录
			SendAuth.Resp newResp = (SendAuth.Resp) resp;
			switch (newResp.errCode) {
			// Cancelling reports failure with the placeholder token "errorToken" and tells the
			// main SDK activity to close.
			case BaseResp.ErrCode.ERR_USER_CANCEL: {
				// 用户取消授权
				Bundle bundle = new Bundle();
				bundle.putString(
						"token",
						"errorToken");
				PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,
						bundle);
				Message msg = new Message();
				msg.what = PDSDKMainActivity.SDK_CLOSE_MSG;
				PDSDKMainActivity.myActivity.handler.sendMessage(msg);
				break;
			}
			case BaseResp.ErrCode.ERR_OK: {
				String code = newResp.code;
				// strOpenId holds the auth code only until the checkOpenAccount reply overwrites
				// it with the open id.
				strOpenId = newResp.code;
				// The one-time code is exchanged under the "weixin" channel; every result arrives
				// in the callback below.
				AccountApi.checkOpenAccount(this, "weixin", code,
						new HttpClient.ResponseCallback() {
							@Override
							public void onStart() {
							}

							// Reached through onSuccess; it parses token, userid, open_id and
							// open_token, then uses the open pair to request the WeChat nickname.
							public void onLoginSuccess(int statusCode, ServerResponse response) {
								PDLog.i("weixin open login success");
								try {
									JSONObject _json = new JSONObject(response
											.getData().toString());
									strToken = _json.getString("token");
									strUserid = _json.getString("userid");
									strOpenId = _json.getString("open_id");
									strOpenToken = _json
											.getString("open_token");
									// This request runs against PDSDKMainActivity.myActivity
									// rather than this activity, which finish() at the end of
									// onResp closes.
									AccountApi.getWechatUserInfo(
											PDSDKMainActivity.myActivity,
											strOpenId, strOpenToken,
											new HttpClient.ResponseCallback() {
												@Override
												public void onStart() {
												}

												public void onNicknameSuccess(int statusCode,
														JSONObject response) {
													PDLog.i("weixin request nick success");
													try {
														String nickname = response
																.getString("nickname");
														Bundle bundle = new Bundle();
														bundle.putString(
																"token",
																strToken);
														bundle.putString(
																"userid",
																strUserid);
														// Login success is reported only after the nickname
														// has been read; a missing nickname key lands in the
														// catch and reports failure instead.
														PDReflectResult
																.callBackLogin(
																		ResultCode.RESULT_CODE_SUCCESS,
																		bundle);
														// The event name joins the prefix and the nickname,
														// e.g. nickname "abc" gives "wechat_abc".
														EventReporter
																.getInstance()
																.reportEvent(
																		"wechat_"
																				+ nickname,
																		strToken,
																		strUserid,
																		"ACCOUNT",
																		"wx_acc_type");
													} catch (Exception e) {
														Bundle bundle = new Bundle();
														bundle.putString(
																"token",
																"errorToken");
														PDReflectResult
																.callBackLogin(
																		ResultCode.RESULT_CODE_FAIL,
																		bundle);
													}
												}

												@Override
												public void onFailed(
														int statusCode,
														String description,
														Object response) {
													PDLog.e("weixin request nick failed "
															+ statusCode
															+ " "
															+ description);
													Bundle bundle = new Bundle();
													bundle.putString(
															"token",
															"errorToken");
													PDReflectResult
															.callBackLogin(
																	ResultCode.RESULT_CODE_FAIL,
																	bundle);
												}

												@Override
												public void onSuccess(int statusCode,
														Object response) {
													// Routes the generic success callback into the typed
													// handler above.
													onNicknameSuccess(statusCode,
															(JSONObject) response);
												}
											});
								} catch (Exception e) {
									PDLog.e("登录失败，解析json异常");
									PDLog.e(e);
									Bundle bundle = new Bundle();
									bundle.putString(
											"token",
											"errorToken");
									PDReflectResult
											.callBackLogin(
													ResultCode.RESULT_CODE_FAIL,
													bundle);
								}
								// Sent after the try block, so the SDK screen is told to close
								// whether the nickname request was issued or parsing failed.
								Message msg = new Message();
								msg.what = PDSDKMainActivity.SDK_CLOSE_MSG;
								PDSDKMainActivity.myActivity.handler
										.sendMessage(msg);
							}

							@Override
							public void onFailed(int statusCode,
									String description, Object response) {
								// msg is shared by the realname and default branches; the relogin
								// branch builds its own _msg.
								final Message msg = new Message();
								Bundle bundle;
								switch (statusCode) {
								// Relogin passes the token and userid from the error payload to
								// the main activity with what 4 and makes no callBackLogin call
								// here; optString yields null for a missing key.
								case ErrorCodes.OPEN_ACCOUNT_RELOGIN:
									Message _msg = new Message();
									_msg.what = 4;
									bundle = new Bundle();
									bundle.putString(
											"token",
											((JSONObject) response).optString("token", null));
									bundle.putString(
											"userid",
											((JSONObject) response).optString("userid", null));
									_msg.setData(bundle);
									PDSDKMainActivity.myActivity.handler
											.sendMessage(_msg);
									break;
								// Realname is needed: open_id and open_token are handed to the
								// main activity with what 3 instead of closing it.
								case ErrorCodes.OPEN_ACCOUNT_NEED_REALNAME:
									msg.what = 3;
									try {
										JSONObject _json = new JSONObject(
												response.toString());
										String open_id = _json.getString(
												"open_id").toString();
										String open_token = _json.getString(
												"open_token").toString();
										bundle = new Bundle();
										bundle.putString("open_id", open_id);
										bundle.putString("open_token",
												open_token);
									} catch (Exception e) {
										e.printStackTrace();
										PDLog.e("解析微信验证json异常");
										PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,
												new Bundle());
										msg.what = PDSDKMainActivity.SDK_CLOSE_MSG;
										PDSDKMainActivity.myActivity.handler
												.sendMessage(msg);
										// Returning here also keeps the later msg.setData(bundle)
										// from running with bundle unassigned, which Java's
										// definite-assignment rule requires.
										return;
									}
									msg.setData(bundle);
									PDSDKMainActivity.myActivity.handler
											.sendMessage(msg);
									break;
								// Any other server error reports failure with "errorToken" and
								// closes the SDK screen.
								default:
									Bundle bundle1 = new Bundle();
									bundle1.putString(
											"token",
											"errorToken");
									PDReflectResult
											.callBackLogin(
													ResultCode.RESULT_CODE_FAIL,
													bundle1);
									msg.what = PDSDKMainActivity.SDK_CLOSE_MSG;
									PDSDKMainActivity.myActivity.handler
											.sendMessage(msg);
								}
							}

							@Override
							public void onSuccess(int statusCode, Object response) {
								onLoginSuccess(statusCode, (ServerResponse) response);
							}
						});
				break;
			}
			// Any other error code, such as auth denied, reports failure with an empty bundle and
			// closes the SDK screen.
			default: {
				Bundle bundle = new Bundle();
				PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,
						bundle);
				Message msg = new Message();
				msg.what = PDSDKMainActivity.SDK_CLOSE_MSG;
				PDSDKMainActivity.myActivity.handler.sendMessage(msg);
				break;
			}
			}
		} else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {// 分享回调
			// Share results are silently dropped when no callback was registered.
			if (resp instanceof SendMessageToWX.Resp && mypdShareCallback != null) {
				// Codes passed on: 0 for success, 2 for cancel, and 1 for denied or any other
				// error.
				switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					mypdShareCallback.onError(1,
							"分享拒绝");
					break;
				case BaseResp.ErrCode.ERR_OK:
					mypdShareCallback.onComplete(
							0, "分享成功");
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					mypdShareCallback.onCancel(2,
							"分享取消");
					break;
				default:
					mypdShareCallback.onError(1,
							"分享失败");
					break;
				}
			}
		}
		// Runs for login, share and unrelated responses alike; the login callbacks above touch
		// only PDSDKMainActivity.myActivity and PDReflectResult, not this activity.
		finish();
	}
	private static final int TIMELINE_SUPPORTED_VERSION = 553779201;
}
