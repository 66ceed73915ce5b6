/*
 * Receives WeChat callbacks for login authorization and message sharing, reports each result, then
 * closes itself. onCreate builds the IWXAPI with the app key from PDManager and hands it the
 * launch intent, and onNewIntent does the same for later intents; the API then calls back onReq or
 * onResp. For a successful authorization, the code goes to the server through
 * AccountApi.checkOpenAccount, and the returned token and open credentials are kept in fields. A
 * second request then fetches the nickname, and only then is login success reported. Login results
 * leave through PDReflectResult and through messages to the handler of
 * PDSDKMainActivity.myActivity, which must be set before a login response arrives; share results
 * go to the static callback.
 */
package com.obvanix.qqh.wxapi;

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
import com.obvanix.pd.net.AccountApi;
import com.obvanix.pd.net.HttpClient.ResponseCallback;
import com.obvanix.pd.model.ServerResponse;
import com.obvanix.pd.share.PDShareCallback;
import com.obvanix.pd.util.ErrorCodes;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;

	/**
	 * Filled from the checkOpenAccount response and read later inside the nested nickname
	 * callback.
	 */
	private String strToken;
	private String strUserid;

	/**
	 * Holds the authorization code at first, then is overwritten with the server's open_id.
	 */
	private String strOpenId;
	private String strOpenToken;
	
	/**
	 * Static, so the caller can set it before this activity is created; it stays set after the
	 * activity finishes.
	 */
	private static PDShareCallback mypdShareCallback;
	//支持朋友圈的微信版本
	private  static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/**
	 * Must be called before a share response arrives, otherwise the share branch of onResp is
	 * skipped.
	 */
	public static void setMypdShareCallback(PDShareCallback mypdShareCallback){
		WXEntryActivity.mypdShareCallback = mypdShareCallback;
	}
	public  PDShareCallback getMypdShareCallback(){
		return  mypdShareCallback;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the key lookup or API setup throws, the activity logs and finishes; api then stays
		// null, so onNewIntent does nothing.
		try{
			api = WXAPIFactory.createWXAPI(this, PDManager.getInstance().getPdInfo().getWxKey());
			api.handleIntent(getIntent(), this);
		}catch(Exception e){
			PDLog.e("微信WXEntryActivity oncreate 参数错误");
			finish();
		}
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if(api!=null)
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Every request type falls through to finish.
		switch (req.getType()) {
		default:
			break;
		}
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// The type and the instanceof check both guard the cast below.
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp instanceof SendAuth.Resp) {
			SendAuth.Resp authResp = (SendAuth.Resp) resp;

			switch (authResp.errCode) {
			case BaseResp.ErrCode.ERR_USER_CANCEL: {
				Bundle bundle = new Bundle();
				bundle.putString("token", "errorToken");
				// Cancel reports failure with the "errorToken" placeholder, then sends
				// SDK_CLOSE_MSG to the main SDK screen's handler.
				PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
				Message msg=new Message();
				msg.what=PDSDKMainActivity.SDK_CLOSE_MSG;
				PDSDKMainActivity.myActivity.handler.sendMessage(msg);
				break;
			}
			case BaseResp.ErrCode.ERR_OK:
				final String code = authResp.code;
				strOpenId = code;

				// onSuccess casts the response to ServerResponse and hands it to onWeixinLogin;
				// onFailed branches on the server status code.
				AccountApi.checkOpenAccount(this, "weixin", code, new ResponseCallback() {

					@Override
					public void onStart() {
					}

					public void onWeixinLogin(int statusCode, ServerResponse checkResponse) {
						PDLog.i("weixin open login success");
						try {
							// All four keys are read with getString, so a missing key throws and
							// lands in the catch below as a failed login.
							JSONObject jsonObj = new JSONObject(checkResponse.getData().toString());
							strToken = jsonObj.getString("token");
							strUserid = jsonObj.getString("userid");
							strOpenId = jsonObj.getString("open_id");
							strOpenToken = jsonObj.getString("open_token");

							// Uses PDSDKMainActivity.myActivity as context, not this activity;
							// success is reported only if this nickname request succeeds.
							AccountApi.getWechatUserInfo(PDSDKMainActivity.myActivity, strOpenId, strOpenToken, new ResponseCallback() {

								public void onNickSuccess(int statusCode, JSONObject data) {
									PDLog.i("weixin request nick success");
									try {
										String wx_nickname = data.getString("nickname");
										Bundle bundle = new Bundle();
										bundle.putString("token", strToken);
										bundle.putString("userid", strUserid);

										PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);

										// The event is reported after the login callback, with the
										// nickname prefixed by "wechat_".
										EventReporter.getInstance().reportEvent("wechat_" + wx_nickname, strToken, strUserid, "ACCOUNT", "wx_acc_type");

									} catch (Exception e) {
										Bundle bundle = new Bundle();
										bundle.putString("token", "errorToken");
										PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
									}
								}

								@Override
								public void onFailed(int statusCode, String errorResponse, Object errData) {
									PDLog.e("weixin request nick failed " + statusCode + " " + errorResponse);
									// 昵称获取失败
									Bundle bundle = new Bundle();
									bundle.putString("token", "errorToken");
									PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
								}

								@Override
								public void onStart() {
								}

								@Override
								public void onSuccess(int statusCode, Object response) {
									onNickSuccess(statusCode, (JSONObject) response);
								}
							});

						} catch (Exception e) {
							PDLog.e("登录失败，解析json异常");
							PDLog.e(e);
							Bundle bundle = new Bundle();
							bundle.putString("token", "errorToken");
							PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
						}
						// SDK_CLOSE_MSG is sent whether or not the JSON above parsed.
						Message msg=new Message();
						msg.what=PDSDKMainActivity.SDK_CLOSE_MSG;
						PDSDKMainActivity.myActivity.handler.sendMessage(msg);

					}

					@Override
					public void onFailed(int statusCode, String errorResponse, Object errData) {
						Message msg=new Message();
						Bundle data=new Bundle();
						// msg and data are created before the switch; the relogin case builds its
						// own Message but fills this shared data Bundle.
						switch (statusCode) {
						// Sends what=4 with the token and userid of the server's answer; no
						// login callback is fired on this path.
						case ErrorCodes.OPEN_ACCOUNT_RELOGIN:
							Message message=new Message();
							message.what=4;
							// Here errData is cast straight to JSONObject; optString with a null
							// default stores null when a key is absent.
							data.putString("token", ((JSONObject) errData).optString("token", null));
							data.putString("userid", ((JSONObject) errData).optString("userid", null));
							message.setData(data);
							PDSDKMainActivity.myActivity.handler.sendMessage(message);
							break;
						case ErrorCodes.OPEN_ACCOUNT_NEED_REALNAME:// 携带微信open_id和open_token通知界面
							msg.what=3;
							// If errData does not parse, the login fails as in the default path.
							try{
								JSONObject jsonObj;
								// On success this case sends what=3 carrying open_id and
								// open_token, and fires no login callback.
								jsonObj = new JSONObject(errData.toString());
								data.putString("open_id", jsonObj.getString("open_id"));
								data.putString("open_token", jsonObj.getString("open_token"));
							}catch(Exception e){
								e.printStackTrace();
								PDLog.e("解析微信验证json异常");
								// Unlike the other failure paths, this callback gets an empty
								// Bundle with no "token" key.
								PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
								msg.what=PDSDKMainActivity.SDK_CLOSE_MSG;
								PDSDKMainActivity.myActivity.handler.sendMessage(msg);
								break;
							}
							msg.setData(data);
							PDSDKMainActivity.myActivity.handler.sendMessage(msg);
							break;
						// Any other status fails the login with the placeholder token and sends
						// SDK_CLOSE_MSG, as in the cancel path.
						default:
							Bundle bd = new Bundle();
							bd.putString("token", "errorToken");
							PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bd);
							msg=new Message();
							msg.what=PDSDKMainActivity.SDK_CLOSE_MSG;
							PDSDKMainActivity.myActivity.handler.sendMessage(msg);
							break;

						}

					}

					@Override
					public void onSuccess(int statusCode, Object response) {
						onWeixinLogin(statusCode, (ServerResponse) response);
					}
				});

				break;
			default:
				// Any other auth error code reports failure with an empty Bundle, then sends
				// SDK_CLOSE_MSG.
				Bundle bundle = new Bundle();
				PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
				Message msg=new Message();
				msg.what=PDSDKMainActivity.SDK_CLOSE_MSG;
				PDSDKMainActivity.myActivity.handler.sendMessage(msg);
				break;
			}
		}else if(resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && resp instanceof SendMessageToWX.Resp && mypdShareCallback != null){
			// Share results map to callback codes 0 for success, 2 for cancel and 1 for denied or
			// any other error. No callback is set after a restart of the process, so none is called.
			switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					mypdShareCallback.onComplete(0, "分享成功");
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					mypdShareCallback.onCancel(2, "分享取消");
					break;
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					mypdShareCallback.onError(1, "分享拒绝");
					break;
				default:
					mypdShareCallback.onError(1, "分享失败");
					break;

			}
		}
		// Runs for every response type, including unhandled ones, right after checkOpenAccount is
		// called.
		finish();
	}

}
