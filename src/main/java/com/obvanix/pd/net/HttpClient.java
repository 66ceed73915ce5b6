/*
 * Wraps AsyncHttpUtils requests and turns their string replies into ResponseCallback events. Each
 * helper calls onStart first, logs the URL, then queues the request. Replies and transport errors
 * arrive later through Volley listeners, and an exception thrown while queuing is caught and
 * reported as onFailed with code 404. postWithParams expects the passport envelope of status, info
 * and data, getWithParams expects a success flag and a data array, and postUtf8 passes back
 * whatever JSON object arrives.
 */
package com.obvanix.pd.net;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvanix.pd.model.ServerResponse;
import com.obvanix.pd.util.ErrorCodes;
import com.obvanix.pd.util.ResourceUtils;
import com.obvanix.pd.util.ToastUtils;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.network.AsyncHttpUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpClient {
	/**
	 * Callbacks fire onStart before the request is queued, then normally one of onSuccess or
	 * onFailed. The onFailed code is 404 for local and transport failures, or the server's info
	 * value for rejected passport calls.
	 */
	public interface ResponseCallback<T> {
        /**
         * 开始请求之前回调
         */
        void onStart();

        /**
         * 请求成功回调
         */
        void onSuccess(int statusCode, T response);

        /**
         * 请求失败回调
         */
        void onFailed(int statusCode, String errorMsg, Object result);
    }
	
	/**
	 * Posts with no body; the reply text is not parsed, so success is always reported as
	 * onSuccess(200, null).
	 */
	public static void post(final Context context, String url, final ResponseCallback<ServerResponse> callback) {
		try {
			callback.onStart();
			PDLog.d("URL:"+url);
			AsyncHttpUtils.post(context, url, null, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
					      callback.onSuccess(200,  null);
					}
				},
            	new Response.ErrorListener(){
            		@Override
		            public void onErrorResponse(VolleyError error) {
		            	callback.onFailed(404,error.toString(), null);
		            }
            	}
            );
		} catch (Exception e) {
			PDLog.e(e);
			callback.onFailed(404,"请求失败请稍后再试", null);
		}
	}
	
	public static void postWithParams(final Context context, String url,Map<String, String> params, final ResponseCallback<ServerResponse> callback) {
		try {
			callback.onStart();
			PDLog.d("URL:"+url);
			// only the keys are logged, the values carry passwords and tokens
			PDLog.d("BODY:"+params.keySet().toString());
			AsyncHttpUtils.post(context, url, params, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							PDLog.d("Response:"+response);
							// The reply must be an object with integer status and info and an
							// object data. A missing or mistyped field throws into the catch
							// below, which reports a 404 failure with a toast.
							JSONObject jsonObject = new JSONObject(response);
							ServerResponse mResponse = new ServerResponse();
							mResponse.setCode(jsonObject.getInt("status"));
							mResponse.setState(jsonObject.getInt("info"));
							mResponse.setData(jsonObject.getJSONObject("data"));
							// Only status 1 counts as success. Otherwise info picks the message:
							// {"status":0,"info":5,"data":{}} toasts the text for
							// ErrorCodes.getErrorMessageId(5), then calls onFailed with 5, that
							// text and the data object.
							if (mResponse.getCode() == 1) {
								callback.onSuccess(200, mResponse);
							} else {
								ToastUtils.showToast(context, (String)context.getText(ErrorCodes.getErrorMessageId(mResponse.getState())));
								callback.onFailed(mResponse.getState(), (String)context.getText(ErrorCodes.getErrorMessageId(mResponse.getState())), mResponse.getData());
								PDLog.e(mResponse.getState());
							}
						} catch (Exception e) {
							callback.onFailed(404,"请求失败请稍后再试", null);
							ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_net")));
							PDLog.e(e);
						}
					}
				},
            	new Response.ErrorListener(){
            		@Override
		            public void onErrorResponse(VolleyError error) {
		            	// Transport errors with no usable reply are reported as 404, with the
		            	// error's toString as the message.
		            	PDLog.e(error);
		            	callback.onFailed(404,error.toString(), null);
		            	ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_net")));
		            }
            	}
            );
		} catch (Exception e) {
			PDLog.e(e);
			callback.onFailed(404,"请求失败请稍后再试", null);
			ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_net")));
		}
	}
	
	public static void getWithParams(final Context context, String url,Map<String, Object> params, final ResponseCallback<String> callback) {
		try {
			callback.onStart();
			// The query always starts with action=message, followed by each entry as &key=value in
			// the map's iteration order, with the value in its string form. For example, url with
			// {page=1} becomes url?action=message&page=1.
			StringBuilder stringBuilder = new StringBuilder(url);
			stringBuilder.append("?");
			stringBuilder.append("action=message");
			for (String key : params.keySet()) {
				stringBuilder.append("&").append(key).append("=").append(params.get(key));
			}
			PDLog.d("URL:"+stringBuilder.toString());
			AsyncHttpUtils.get(context, stringBuilder.toString(), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							PDLog.d("Response:"+response);
							JSONObject jsonObject = new JSONObject(response);
							// A success of 1 returns the data array serialized back to a string.
							// Any other value fails with status 200, because the transport itself
							// worked.
							int success = jsonObject.getInt("success");
							if (success == 1) {
								JSONArray notice = jsonObject.getJSONArray("data");
								String content = notice.toString();
								callback.onSuccess(200, content);
							} else {
								callback.onFailed(200, "请求解析失败", null);
							}
						} catch (Exception e) {
							callback.onFailed(404,"请求失败请稍后再试", null);
							PDLog.e(e);
						}
					}
				},
            	new Response.ErrorListener(){
            		@Override
		            public void onErrorResponse(VolleyError error) {
		            	PDLog.e(error);
		            	callback.onFailed(404,error.toString(), null);
		            }
            	}
            );
		} catch (Exception e) {
			PDLog.e(e);
			callback.onFailed(404,"请求失败请稍后再试", null);
		}
	}

	/**
	 * Sends through AsyncHttpUtils.utf8post and returns the parsed JSON object without checking
	 * any status field; only a reply that is not a JSON object fails.
	 */
	public static void postUtf8(final Context context, String url,Map<String, String> params, final ResponseCallback<JSONObject> callback) {
		try {
			callback.onStart();
			PDLog.d("URL:"+url);
			// only the keys are logged, the values carry access tokens
			PDLog.d("BODY:"+params.keySet().toString());
			AsyncHttpUtils.utf8post(context, url, params, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							PDLog.d("Response:"+response);
							JSONObject jsonObject = new JSONObject(response);
							callback.onSuccess(200, jsonObject);
						} catch (Exception e) {
							callback.onFailed(404,"请求失败请稍后再试", null);
							ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_net")));
							PDLog.e(e);
						}
					}
				},
            	new Response.ErrorListener(){
            		@Override
		            public void onErrorResponse(VolleyError error) {
		            	PDLog.e(error);
		            	callback.onFailed(404,error.toString(), null);
						ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_net")));
		            }
            	}
            );
		} catch (Exception e) {
			PDLog.e(e);
			callback.onFailed(404,"请求失败请稍后再试", null);
			ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_net")));
		}
	}
}
