/*
 * Sends string requests through one Volley RequestQueue shared by the process and created on first
 * use. post and utf8post send form parameters supplied by getParams. utf8post also overrides
 * parseNetworkResponse to decode the body as UTF-8, whatever charset the headers name. The
 * listeners receive the body string or the Volley error.
 */
package com.obvanix.utils.network;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Volley 请求，回调在主线程
 */
public class AsyncHttpUtils {

	private static RequestQueue requestQueue;

	/**
	 * Synchronised so two threads cannot each create a queue; building it from the application
	 * context keeps the queue from holding an activity.
	 */
	private static synchronized RequestQueue getQueue(Context context) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return requestQueue;
	}

	/**
	 * 表单 POST，params 可为 null
	 */
	public static void post(Context context, String url, final Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
			@Override
			protected Map<String, String> getParams() {
				// The map is returned as given, and the request reads it when Volley builds the
				// body.
				return params;
			}
		};
		getQueue(context).add(request);
	}

	public static void get(Context context, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		getQueue(context).add(new StringRequest(Request.Method.GET, url, listener, errorListener));
	}

	/**
	 * 表单 POST，返回内容按 UTF-8 解码
	 */
	public static void utf8post(Context context, String url, final Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				// The raw bytes are decoded as UTF-8 regardless of the Content-Type charset; the
				// cache entry is still built from the response headers.
				String text = new String(response.data, Charset.forName("UTF-8"));
				return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
			}
		};
		getQueue(context).add(request);
	}
}
