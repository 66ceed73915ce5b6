/*
 * Holder for one parsed server reply, filled through its setters. getData returns the stored
 * JSONObject typed as Object, so readers cast it.
 */
package com.obvanix.pd.model;

import org.json.JSONObject;

/**
 * 服务器统一返回：status(code)、info(state)、data
 */
public class ServerResponse {

	private int code;
	private int state;
	private JSONObject data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public Object getData() {
		return data;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}
}
