package com.obvanix.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the customer-service host (debug_customer_url / debug_customer_web_url, port 18084).
 * /activity/im/connect.do: checks the sign md5(ts+appKey+channelId+userId+deviceId+"TXIM"), creates (once) the
 * player's IM account, issues a fresh token and answers with the agent (kefu) on duty for the app:
 * {"code":0,"data":{"uid","token","kefuUid"}}; -1 missing parameter, 1 the IM account cannot be created
 * (userId not usable in an IM identifier), 2 no agent on duty for the app, 5 bad sign.
 * /passport/profile_ball.obvanix?action=faq&...: the FAQ page, showing the role data it was given, whose buttons
 * call the app's bridge pd.cancel() / pd.commit().
 */
public class CustomerServiceServer {

    public static final int PORT = 18084;

    /** appKey -> agent uid on duty; an app without one gets code 2. */
    private static final Map<String, String> AGENTS = new HashMap<>();
    /** appKey|channelId|userId -> IM uid. */
    private static final Map<String, String> IM_USERS = new HashMap<>();
    private static boolean started;

    public static synchronized void start() {
        if (started) {
            return;
        }
        StubServers.on(PORT).createContext("/activity/im/connect.do", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StubServers.reply(exchange, 200, "application/json", connect(StubServers.body(exchange)));
            }
        });
        StubServers.on(PORT).createContext("/passport/profile_ball.obvanix", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> q = StubServers.form(exchange.getRequestURI().getRawQuery());
                if (!"faq".equals(q.get("action"))) {
                    StubServers.reply(exchange, 404, "text/plain", "unknown action");
                    return;
                }
                StubServers.reply(exchange, 200, "text/html", faqPage(q));
            }
        });
        started = true;
    }

    /** Forgets the IM accounts; only the test app's default agent is on duty. */
    public static synchronized void reset() {
        AGENTS.clear();
        IM_USERS.clear();
        AGENTS.put("pd_test_app_key", "kefu_pd_test_app_key");
    }

    /** Puts an agent on duty for the app, or takes it off with null. */
    public static synchronized void setAgent(String appKey, String kefuUid) {
        if (kefuUid == null) {
            AGENTS.remove(appKey);
        } else {
            AGENTS.put(appKey, kefuUid);
        }
    }

    private static synchronized String connect(String body) {
        try {
            JSONObject req = new JSONObject(body);
            String appKey = req.optString("appKey");
            String channelId = req.optString("channelId");
            String userId = req.optString("userId");
            String deviceId = req.optString("deviceId");
            String ts = req.optString("ts");
            String sign = req.optString("sign");
            if (appKey.isEmpty() || channelId.isEmpty() || userId.isEmpty() || deviceId.isEmpty() || ts.isEmpty() || sign.isEmpty()) {
                return fail(-1);
            }
            if (!StubServers.md5(ts + appKey + channelId + userId + deviceId + "TXIM").equalsIgnoreCase(sign)) {
                return fail(5);
            }
            String key = appKey + "|" + channelId + "|" + userId;
            String uid = IM_USERS.get(key);
            if (uid == null) {
                if (!userId.matches("[A-Za-z0-9_.@-]{1,24}")) {
                    return fail(1);
                }
                uid = "pd_" + channelId + "_" + userId;
                IM_USERS.put(key, uid);
            }
            String kefuUid = AGENTS.get(appKey);
            if (kefuUid == null) {
                return fail(2);
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            JSONObject data = new JSONObject().put("uid", uid).put("token", token).put("kefuUid", kefuUid);
            return new JSONObject().put("code", 0).put("data", data).toString();
        } catch (Exception e) {
            // not a JSON body: nothing can be read from it
            return fail(-1);
        }
    }

    private static String fail(int code) {
        return "{\"code\":" + code + ",\"data\":null}";
    }

    private static String faqPage(Map<String, String> q) throws IOException {
        StringBuilder rows = new StringBuilder();
        for (String key : new String[]{"userid", "roleid", "rolelevel", "serverid", "servername", "gamename", "viplevel"}) {
            String value = q.get(key) == null ? "" : q.get(key);
            if (key.equals("servername") || key.equals("gamename")) {
                // the app encodes these twice; form() undid one
                value = URLDecoder.decode(value, "UTF-8");
            }
            rows.append("<tr><td>").append(key).append("</td><td id=\"").append(key).append("\">")
                    .append(StubServers.html(value)).append("</td></tr>");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>FAQ</title></head><body>"
                + "<h3>FAQ</h3><table>" + rows + "</table>"
                + "<button onclick=\"pd.commit()\">OK</button> <button onclick=\"pd.cancel()\">Cancel</button>"
                + "</body></html>";
    }
}
