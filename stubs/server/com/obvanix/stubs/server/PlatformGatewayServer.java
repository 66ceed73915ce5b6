package com.obvanix.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the platform (billing) gateway on 127.0.0.1:18081 (debug_billing_url, debug_base_web_url):
 * /sdk-service/{app_key}/... (version/update.json, goods/goodslist.json, order/serverCreate.json,
 * order/query.json, serverlist/query.json, serverconfig/{file}, version/getNewVersion.json), the game-server
 * token check /sdk-gameserver/{app_key}/superme, and the questionnaire and dispatch-list pages under /html/.
 * Every /sdk-service request must carry the app_key header of its path and sign = md5(sent text + app_key),
 * else 403. It holds goods, the orders it created (signed with the channel the app is registered on), server-config
 * files, the host status and the latest client version; tests may change what it holds.
 */
public class PlatformGatewayServer {

    public static final int PORT = 18081;
    public static final String LATEST_VERSION = "2.0.0";

    private static final List<JSONObject> GOODS = new ArrayList<>();
    private static final Map<String, JSONObject> ORDERS = new LinkedHashMap<>();
    private static final Map<String, String> SERVER_CONFIGS = new LinkedHashMap<>();
    private static final Map<String, String> APP_CHANNELS = new LinkedHashMap<>();
    private static int hostStatus = 1;
    private static int orderSequence;
    private static boolean started;

    public static synchronized void start() {
        if (started) {
            return;
        }
        StubServers.on(PORT).createContext("/sdk-service/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String text = StubServers.body(exchange);
                String query = exchange.getRequestURI().getRawQuery();
                String[] parts = exchange.getRequestURI().getPath().split("/", 4);
                String appKey = parts.length > 2 ? parts[2] : "";
                String path = parts.length > 3 ? "/" + parts[3] : "";
                String signed = text.isEmpty() ? (query == null ? "" : query) : text;
                if (!appKey.equals(exchange.getRequestHeaders().getFirst("app_key"))
                        || !StubServers.md5(signed + appKey).equals(exchange.getRequestHeaders().getFirst("sign"))) {
                    StubServers.reply(exchange, 403, "application/json", "{\"code\":-1,\"message\":\"bad app_key or sign\"}");
                    return;
                }
                Map<String, String> q = StubServers.form(query);
                String[] reply = service(path, q, text, appKey);
                StubServers.reply(exchange, Integer.parseInt(reply[0]), "application/json", reply[1]);
            }
        });
        StubServers.on(PORT).createContext("/sdk-gameserver/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> f = StubServers.form(StubServers.body(exchange));
                Map<String, String> account = AccountServer.account(String.valueOf(f.get("userid")));
                int status = account != null && account.get("token") != null && account.get("token").equals(f.get("token")) ? 1 : 0;
                JSONObject data = new JSONObject();
                try {
                    data.put("status", status).put("userid", String.valueOf(f.get("userid")));
                    StubServers.reply(exchange, 200, "application/json", new JSONObject().put("data", data).toString());
                } catch (Exception e) {
                    StubServers.reply(exchange, 500, "text/plain", String.valueOf(e));
                }
            }
        });
        StubServers.on(PORT).createContext("/html/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> q = StubServers.form(exchange.getRequestURI().getRawQuery());
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/html/question/index.html")) {
                    StubServers.reply(exchange, 200, "text/html", "<html><body><h3>Questionnaire for "
                            + StubServers.html(q.get("userid")) + " / role " + StubServers.html(q.get("roleid"))
                            + " / server " + StubServers.html(q.get("serverid"))
                            + "</h3><button onclick='pd.commit()'>commit</button><button onclick='pd.cancel()'>cancel</button></body></html>");
                } else if (path.equals("/html/dispatch/list.html")) {
                    StringBuilder page = new StringBuilder("<html><body><ul>");
                    synchronized (PlatformGatewayServer.class) {
                        for (JSONObject goods : GOODS) {
                            page.append("<li>").append(StubServers.html(goods.optString("goods_name"))).append("</li>");
                        }
                    }
                    page.append("</ul><script>document.write(pd.getData())</script>"
                            + "<button onclick='pd.commit()'>ok</button><button onclick='pd.cancel()'>cancel</button></body></html>");
                    StubServers.reply(exchange, 200, "text/html", page.toString());
                } else {
                    StubServers.reply(exchange, 404, "text/plain", "no page " + path);
                }
            }
        });
        started = true;
    }

    /** Back to two goods, no orders, no server-config files, host status 1. */
    public static synchronized void reset() {
        GOODS.clear();
        ORDERS.clear();
        SERVER_CONFIGS.clear();
        APP_CHANNELS.clear();
        APP_CHANNELS.put("pd_test_app_key", "2010011001");
        hostStatus = 1;
        addGoods("g60", "Gems", "60", "com.pd.gems60", 6.0, "60 gems");
        addGoods("g300", "Gem chest", "300", "com.pd.gems300", 30.0, "300 gems");
    }

    public static synchronized void addGoods(String id, String name, String number, String registerId, double price, String describe) {
        try {
            GOODS.add(new JSONObject().put("goods_id", id).put("goods_name", name).put("goods_number", number)
                    .put("goods_register_id", registerId).put("goods_price", price).put("goods_describe", describe)
                    .put("goods_icon", "").put("type", 0));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A server-config file the gateway serves at serverconfig/{name}. */
    public static synchronized void putServerConfig(String name, String json) {
        SERVER_CONFIGS.put(name, json);
    }

    /** 1 running, -1 maintenance, anything else closed. */
    public static synchronized void setHostStatus(int status) {
        hostStatus = status;
    }

    /** The channel an app is registered on; orders of the app are signed with it. */
    public static synchronized void setAppChannel(String appKey, String channelId) {
        APP_CHANNELS.put(appKey, channelId);
    }

    /** The last order created (the posted fields plus order_id, channel_id), or null. */
    public static synchronized JSONObject lastOrder() {
        JSONObject last = null;
        for (JSONObject order : ORDERS.values()) {
            last = order;
        }
        return last;
    }

    private static synchronized String[] service(String path, Map<String, String> q, String body, String appKey) {
        try {
            if (path.equals("/version/update.json")) {
                // no key mode here: the key parts stay with the real gateway
                return ok(new JSONObject().put("code", 0));
            }
            if (path.equals("/goods/goodslist.json")) {
                return new String[]{"200", new JSONArray(GOODS).toString()};
            }
            if (path.equals("/order/serverCreate.json")) {
                return createOrder(new JSONObject(body), APP_CHANNELS.get(appKey));
            }
            if (path.equals("/order/query.json")) {
                return queryOrders(q);
            }
            if (path.equals("/serverlist/query.json")) {
                if (!"android".equals(q.get("os")) || q.get("app_version") == null || q.get("time") == null) {
                    return new String[]{"400", new JSONObject().put("status", 0).put("message", "os, app_version and time required").toString()};
                }
                JSONArray servers = new JSONArray();
                servers.put(new JSONObject().put("server_id", "s1").put("server_name", "One").put("host", "127.0.0.1:19001"));
                return ok(new JSONObject().put("status", hostStatus).put("app_version", q.get("app_version"))
                        .put("time", q.get("time")).put("servers", hostStatus == 1 || hostStatus == -1 ? servers : new JSONArray()));
            }
            if (path.startsWith("/serverconfig/")) {
                String file = SERVER_CONFIGS.get(path.substring("/serverconfig/".length()));
                return file == null ? new String[]{"404", "{\"message\":\"no such file\"}"} : new String[]{"200", file};
            }
            if (path.equals("/version/getNewVersion.json")) {
                String version = q.get("app_version");
                if (version != null && compareVersions(version, LATEST_VERSION) >= 0) {
                    return ok(new JSONObject().put("update", 0));
                }
                return ok(new JSONObject().put("update", 1).put("new_version", LATEST_VERSION)
                        .put("url", "http://127.0.0.1:" + PORT + "/html/download/" + LATEST_VERSION));
            }
            return new String[]{"404", "{\"message\":\"unknown path\"}"};
        } catch (Exception e) {
            return new String[]{"400", "{\"message\":\"" + e.getClass().getSimpleName() + "\"}"};
        }
    }

    private static String[] createOrder(JSONObject o, String channelId) throws Exception {
        String userId = o.optString("user_id");
        JSONObject goods = null;
        for (JSONObject g : GOODS) {
            if (g.getString("goods_id").equals(o.optString("goods_id"))) {
                goods = g;
            }
        }
        String error = null;
        if (userId.isEmpty() || channelId == null) {
            error = "user_id required, app registered on a channel";
        } else if (goods == null) {
            error = "unknown goods";
        } else if (!goods.getString("goods_register_id").equals(o.optString("goods_register_id"))
                || goods.getDouble("goods_price") != Double.parseDouble(o.optString("goods_price", "-1"))) {
            error = "goods do not match";
        }
        if (error != null) {
            return ok(new JSONObject().put("code", "0").put("order_id", "").put("orderSign", "").put("message", error));
        }
        String orderId = "PD" + System.currentTimeMillis() + (++orderSequence);
        o.put("order_id", orderId).put("channel_id", channelId);
        ORDERS.put(orderId, o);
        String sign = StubServers.md5(StubServers.md5(userId + "|" + orderId + "|" + channelId).substring(0, 10));
        return ok(new JSONObject().put("code", "1").put("order_id", orderId).put("orderSign", sign));
    }

    private static String[] queryOrders(Map<String, String> q) throws Exception {
        String userId = q.get("user_id");
        if (userId == null || userId.isEmpty()) {
            return new String[]{"400", "{\"message\":\"user_id required\"}"};
        }
        int pageNo = Integer.parseInt(q.get("page_no"));
        int pageSize = Integer.parseInt(q.get("page_size"));
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject order : ORDERS.values()) {
            if (order.optString("user_id").equals(userId)) {
                mine.add(order);
            }
        }
        JSONArray page = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i >= 0 && i < mine.size() && i < pageNo * pageSize; i++) {
            JSONObject order = mine.get(i);
            page.put(new JSONObject().put("order_id", order.getString("order_id")).put("goods_id", order.optString("goods_id"))
                    .put("goods_price", order.optString("goods_price")).put("status", "unpaid"));
        }
        return ok(new JSONObject().put("user_id", userId).put("page_no", pageNo).put("total", mine.size()).put("orders", page));
    }

    private static String[] ok(JSONObject json) {
        return new String[]{"200", json.toString()};
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int m = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int n = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (m != n) {
                return m < n ? -1 : 1;
            }
        }
        return 0;
    }
}
