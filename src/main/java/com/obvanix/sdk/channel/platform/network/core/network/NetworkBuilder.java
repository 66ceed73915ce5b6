package com.obvanix.sdk.channel.platform.network.core.network;

import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;

import java.util.Map;

/**
 * What a request is: its action, URL, callback, and what it sends. A request with a body is a
 * POST, else a GET; spellParams become the query, in their order.
 */
public class NetworkBuilder {

    private final Object action;
    private final String url;
    private final OnNetworkCallBack callBack;
    private String contentType;
    private String postBody;
    private String noEncrptyBody;
    private Map<String, Object> spellParams;

    public NetworkBuilder(Object action, String url, OnNetworkCallBack callBack) {
        this.action = action;
        this.url = url;
        this.callBack = callBack;
    }

    public Object getAction() {
        return action;
    }

    public String getUrl() {
        return url;
    }

    public OnNetworkCallBack getCallBack() {
        return callBack;
    }

    public String getContentType() {
        return contentType;
    }

    public NetworkBuilder setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public String getPostBody() {
        return postBody;
    }

    /**
     * Body that is encrypted with the HTTP key when key mode is on.
     */
    public NetworkBuilder setPostBody(String postBody) {
        this.postBody = postBody;
        return this;
    }

    public String getNoEncrptyBody() {
        return noEncrptyBody;
    }

    /**
     * Body that is always sent as it is.
     */
    public NetworkBuilder setNoEncrptyBody(String noEncrptyBody) {
        this.noEncrptyBody = noEncrptyBody;
        return this;
    }

    public Map<String, Object> getSpellParams() {
        return spellParams;
    }

    public NetworkBuilder setSpellParams(Map<String, Object> spellParams) {
        this.spellParams = spellParams;
        return this;
    }
}
