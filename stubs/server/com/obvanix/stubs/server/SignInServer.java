package com.obvanix.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the QQ and WeChat user-info endpoints (debug_qq_userinfo_url /
 * debug_wechat_userinfo_url, port 18086) that the SDK asks for the player's nickname after an
 * open-account login.
 * /user/get_user_info (form access_token, oauth_consumer_key, openid): {"ret":0,"nickname":…} for a
 * registered QQ openid with a token and consumer key; otherwise ret 100030 (no token or key) or
 * 100016 (unknown openid) and a msg, without nickname.
 * /sns/userinfo (form access_token, lang, openid): {"openid":…,"nickname":…} for a registered WeChat
 * openid with a token; otherwise errcode 41001 (no token) or 40003 (unknown openid), without nickname.
 */
public class SignInServer {

    public static final int PORT = 18086;

    /** QQ openid -> nickname. */
    private static final Map<String, String> QQ_USERS = new HashMap<>();
    /** WeChat openid -> nickname. */
    private static final Map<String, String> WECHAT_USERS = new HashMap<>();
    private static boolean started;

    public static synchronized void start() {
        if (started) {
            return;
        }
        StubServers.on(PORT).createContext("/user/get_user_info", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StubServers.reply(exchange, 200, "application/json", qqUserInfo(StubServers.form(StubServers.body(exchange))));
            }
        });
        StubServers.on(PORT).createContext("/sns/userinfo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StubServers.reply(exchange, 200, "application/json", wechatUserInfo(StubServers.form(StubServers.body(exchange))));
            }
        });
        started = true;
    }

    public static synchronized void registerQq(String openid, String nickname) {
        QQ_USERS.put(openid, nickname);
    }

    public static synchronized void registerWechat(String openid, String nickname) {
        WECHAT_USERS.put(openid, nickname);
    }

    private static synchronized String qqUserInfo(Map<String, String> form) {
        JSONObject json = new JSONObject();
        try {
            String nickname = QQ_USERS.get(form.get("openid"));
            if (isEmpty(form.get("access_token")) || isEmpty(form.get("oauth_consumer_key"))) {
                json.put("ret", 100030).put("msg", "access_token or oauth_consumer_key missing");
            } else if (nickname == null) {
                json.put("ret", 100016).put("msg", "unknown openid");
            } else {
                json.put("ret", 0).put("msg", "").put("nickname", nickname);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    private static synchronized String wechatUserInfo(Map<String, String> form) {
        JSONObject json = new JSONObject();
        try {
            String nickname = WECHAT_USERS.get(form.get("openid"));
            if (isEmpty(form.get("access_token"))) {
                json.put("errcode", 41001).put("errmsg", "access_token missing");
            } else if (nickname == null) {
                json.put("errcode", 40003).put("errmsg", "invalid openid");
            } else {
                json.put("openid", form.get("openid")).put("nickname", nickname);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
