package com.obvanix.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the account server: the passport (debug_account_url / debug_center_url, port 18082) and the
 * create-order and QR-code pay pages of the billing base (debug_billing_url, port 18081), at the paths of
 * com.obvanix.pd.config.ServerUrls. Every passport answer is {"status":1,"info":0,"data":{...}} or
 * {"status":0,"info":code,"data":{}}, computed from the form posted and the accounts, tokens, SMS codes and
 * orders held here. Passwords arrive as md5 and are held as sent. Codes:
 * quickregister 10111104 no device or appkey, 10111106 bad identity, 10111107 real name required;
 * emailregister 10111201 bad e-mail, 10111202 e-mail taken; sendregistercode 10111301 bad mobile, 10111302 bad
 * pdsign, 10111303 mobile taken; mobileregister 10111401 bad mobile, 10111402 wrong code, 10111403 mobile taken;
 * guestlogin 10112101 unknown guest id or wrong recode; login 10112201 unknown account, 10112202 wrong password,
 * 10112206 bad identity, 10112209 real name required; autologin 10112301 token
 * not valid for userid; sendfindcode 10112401 unknown account, 10112402 bad pdsign; resetpassword 10112501
 * unknown account, 10112502 wrong code; openlogin 10112601 unknown openname, 10112602 no openID, 10112606 bad
 * identity, 10112609 real name required (data: open_id, open_token);
 * modifypassword 10112701 token not valid for userid, 10112702 wrong old password; create order 10130001 app_id
 * not the path's app key, 10130002 bad total_fee, 10130003 unknown pay way, 10130004 no subject;
 * orderstatus 10130005 unknown order. Orders stay unpaid until test code calls setPaid.
 */
public class AccountServer {

    public static final int PORT = 18082;

    // keys and sign keys as ServerUrls and the request classes use them for pdsign
    private static final String KEY_ONE = "KEY_ONE_PLACEHOLDER";
    private static final String MOBILE_KEY = "MOBILE_KEY_PLACEHOLDER";
    private static final String SIGN_KEY_1 = "SIGN_KEY_PLACEHOLDER_1";
    private static final String SIGN_KEY_2 = "SIGN_KEY_PLACEHOLDER_2";

    private static final class Account {
        String userid;
        String login;
        String password;
        String token;
        String id;
        String recode;
        String idno = "";
        String name = "";
        String openId;
        String openToken;
    }

    /** mobile or e-mail -> account */
    private static final Map<String, Account> LOGINS = new HashMap<>();
    private static final Map<String, Account> USERS = new HashMap<>();
    /** guest id -> guest account */
    private static final Map<String, Account> GUESTS = new HashMap<>();
    /** openname:openID -> open account */
    private static final Map<String, Account> OPENS = new HashMap<>();
    private static final Map<String, Account> TOKENS = new HashMap<>();
    /** mobile or account -> last code issued */
    private static final Map<String, String> CODES = new HashMap<>();
    private static final Map<String, Map<String, String>> ORDERS = new LinkedHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static boolean realNameRequired;
    private static int sequence;
    private static boolean started;

    /** The WeChat app id this server holds for the game (common.properties wx_key), sent back for wechatpay. */
    private static final String WECHAT_APP_ID = "wx_test_key";

    public static synchronized void start() {
        if (started) {
            return;
        }
        StubServers.on(PORT).createContext("/passport/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String op = exchange.getRequestURI().getPath().substring("/passport/".length());
                String reply = passport(op, StubServers.form(StubServers.body(exchange)));
                StubServers.reply(exchange, reply == null ? 404 : 200, "application/json", reply == null ? "{}" : reply);
            }
        });
        StubServers.on(PlatformGatewayServer.PORT).createContext("/billing/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String[] parts = exchange.getRequestURI().getPath().split("/");
                String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
                if (parts.length == 5 && "order".equals(parts[2])) {
                    StubServers.reply(exchange, 200, "application/json",
                            createOrder(parts[3], parts[4], StubServers.form(StubServers.body(exchange)), host));
                } else if (parts.length == 4 && "qrpay".equals(parts[2])) {
                    StubServers.reply(exchange, 200, "text/html",
                            qrPage(parts[3], StubServers.form(exchange.getRequestURI().getRawQuery())));
                } else if (parts.length == 3 && "orderstatus".equals(parts[2])) {
                    Map<String, String> order = order(StubServers.form(exchange.getRequestURI().getRawQuery()).get("orderId"));
                    StubServers.reply(exchange, 200, "application/json", order == null ? fail(10130005)
                            : ok("orderId", order.get("orderId"), "paid", order.get("paid")));
                } else {
                    StubServers.reply(exchange, 404, "text/plain", "unknown path");
                }
            }
        });
        started = true;
    }

    /** Forgets every account, token, code and order, and the real-name rule. */
    public static synchronized void reset() {
        LOGINS.clear();
        USERS.clear();
        GUESTS.clear();
        OPENS.clear();
        TOKENS.clear();
        CODES.clear();
        ORDERS.clear();
        realNameRequired = false;
    }

    /** When set, logins and guest registrations of accounts without a real name are refused (…07 / …09). */
    public static synchronized void setRealNameRequired(boolean required) {
        realNameRequired = required;
    }

    /** Registers a mobile or e-mail account with this plain password (held as md5); returns its userid. */
    public static synchronized String addAccount(String login, String password) {
        return register(login, StubServers.md5(password)).userid;
    }

    /** The last SMS (or retrieve) code issued for this mobile or account and not yet used, or null. */
    public static synchronized String lastSmsCode(String mobileOrAccount) {
        return CODES.get(mobileOrAccount);
    }

    /**
     * What is held for an account, found by mobile, e-mail, userid, guest id or open id: userid, login, password
     * (md5), token, id, recode, idno, name, open_id, open_token; null if none.
     */
    public static synchronized Map<String, String> account(String key) {
        Account a = find(key);
        if (a == null) {
            return null;
        }
        Map<String, String> m = new LinkedHashMap<>();
        m.put("userid", a.userid);
        m.put("login", a.login);
        m.put("password", a.password);
        m.put("token", a.token);
        m.put("id", a.id);
        m.put("recode", a.recode);
        m.put("idno", a.idno);
        m.put("name", a.name);
        m.put("open_id", a.openId);
        m.put("open_token", a.openToken);
        return m;
    }

    /** The fields of the last order created (the form posted plus orderId, payWay, appKey, paid "0"/"1"), or null. */
    public static synchronized Map<String, String> lastOrder() {
        Map<String, String> last = null;
        for (Map<String, String> order : ORDERS.values()) {
            last = order;
        }
        return last == null ? null : new LinkedHashMap<>(last);
    }

    /** The fields of this order (as lastOrder), or null. */
    public static synchronized Map<String, String> order(String orderId) {
        Map<String, String> order = ORDERS.get(orderId);
        return order == null ? null : new LinkedHashMap<>(order);
    }

    /** Test code only: the order is paid (the QR page then reports PaySuccess). */
    public static synchronized boolean setPaid(String orderId) {
        Map<String, String> order = ORDERS.get(orderId);
        if (order != null) {
            order.put("paid", "1");
        }
        return order != null;
    }

    private static Account find(String key) {
        Account a = LOGINS.get(key);
        a = a != null ? a : USERS.get(key);
        a = a != null ? a : GUESTS.get(key);
        a = a != null ? a : OPENS.get("weixin:" + key);
        return a != null ? a : OPENS.get("qq:" + key);
    }

    private static Account newAccount() {
        Account a = new Account();
        a.userid = String.valueOf(100000 + ++sequence);
        a.token = random(32, "0123456789abcdef");
        USERS.put(a.userid, a);
        TOKENS.put(a.token, a);
        return a;
    }

    private static Account register(String login, String passwordMd5) {
        Account a = newAccount();
        a.login = login;
        a.password = passwordMd5;
        LOGINS.put(login, a);
        return a;
    }

    private static synchronized String passport(String op, Map<String, String> f) {
        boolean withIdentity = !empty(f.get("idno")) || !empty(f.get("name"));
        boolean identityError = withIdentity && !(String.valueOf(f.get("idno")).matches("\\d{17}[\\dXx]") && !empty(f.get("name")));
        Account a;
        String code;
        switch (op) {
            case "quickregister":
                if (empty(f.get("device")) || empty(f.get("appkey"))) {
                    return fail(10111104);
                }
                if (identityError) {
                    return fail(10111106);
                }
                if (realNameRequired && !withIdentity) {
                    return fail(10111107);
                }
                a = newAccount();
                a.id = String.valueOf(80000000 + sequence);
                a.recode = random(8, "abcdefghjkmnpqrstuvwxyz23456789");
                identity(a, f, withIdentity);
                GUESTS.put(a.id, a);
                return ok("id", a.id, "recode", a.recode, "token", a.token, "userid", a.userid);
            case "emailregister":
                String email = f.get("email");
                if (empty(email) || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return fail(10111201);
                }
                if (LOGINS.containsKey(email)) {
                    return fail(10111202);
                }
                register(email, f.get("password"));
                return ok();
            case "sendregistercode":
                if (!isMobile(f.get("mobile"))) {
                    return fail(10111301);
                }
                if (!signed(f.get("mobile"), f, KEY_ONE, SIGN_KEY_1)) {
                    return fail(10111302);
                }
                if (LOGINS.containsKey(f.get("mobile"))) {
                    return fail(10111303);
                }
                CODES.put(f.get("mobile"), random(6, "0123456789"));
                return ok();
            case "mobileregister":
                if (!isMobile(f.get("mobile"))) {
                    return fail(10111401);
                }
                code = CODES.get(f.get("mobile"));
                if (code == null || !code.equals(f.get("code"))) {
                    return fail(10111402);
                }
                if (LOGINS.containsKey(f.get("mobile"))) {
                    return fail(10111403);
                }
                CODES.remove(f.get("mobile"));
                register(f.get("mobile"), f.get("password"));
                return ok();
            case "guestlogin":
                a = GUESTS.get(f.get("id"));
                if (a == null || !a.recode.equals(f.get("code"))) {
                    return fail(10112101);
                }
                return ok("token", a.token, "userid", a.userid);
            case "login":
                a = login(f.get("account"));
                if (a == null) {
                    return fail(10112201);
                }
                if (!String.valueOf(f.get("password")).equals(a.password)) {
                    return fail(10112202);
                }
                if (identityError) {
                    return fail(10112206);
                }
                identity(a, f, withIdentity);
                if (realNameRequired && a.idno.isEmpty()) {
                    return fail(10112209);
                }
                return ok("token", a.token, "userid", a.userid);
            case "autologin":
                a = TOKENS.get(f.get("token"));
                if (a == null || !a.userid.equals(f.get("userid"))) {
                    return fail(10112301);
                }
                return ok("token", a.token, "userid", a.userid);
            case "sendfindcode":
                if (!signed(f.get("account"), f, MOBILE_KEY, SIGN_KEY_2) && !signed(f.get("account"), f, KEY_ONE, SIGN_KEY_1)) {
                    return fail(10112402);
                }
                if (login(f.get("account")) == null) {
                    return fail(10112401);
                }
                CODES.put(f.get("account"), random(6, "0123456789"));
                return ok();
            case "resetpassword":
                a = login(f.get("account"));
                if (a == null) {
                    return fail(10112501);
                }
                code = CODES.get(f.get("account"));
                if (code == null || !code.equals(f.get("code"))) {
                    return fail(10112502);
                }
                CODES.remove(f.get("account"));
                a.password = f.get("password");
                return ok();
            case "openlogin":
                String openName = f.get("openname");
                if (!"weixin".equals(openName) && !"qq".equals(openName)) {
                    return fail(10112601);
                }
                if (empty(f.get("openID"))) {
                    return fail(10112602);
                }
                if (identityError) {
                    return fail(10112606);
                }
                a = OPENS.get(openName + ":" + f.get("openID"));
                if (a == null) {
                    a = newAccount();
                    a.openId = f.get("openID");
                    a.openToken = random(32, "0123456789abcdef");
                    OPENS.put(openName + ":" + a.openId, a);
                }
                identity(a, f, withIdentity);
                if (realNameRequired && a.idno.isEmpty()) {
                    return fail(10112609, "open_id", a.openId, "open_token", a.openToken);
                }
                return ok("token", a.token, "userid", a.userid, "open_id", a.openId, "open_token", a.openToken);
            case "modifypassword":
                a = TOKENS.get(f.get("token"));
                if (a == null || !a.userid.equals(f.get("userid"))) {
                    return fail(10112701);
                }
                if (a.password == null || !a.password.equals(f.get("oldpwd"))) {
                    return fail(10112702);
                }
                a.password = f.get("newpwd");
                return ok();
            default:
                return null;
        }
    }

    private static Account login(String account) {
        Account a = LOGINS.get(account);
        return a != null ? a : USERS.get(account);
    }

    private static void identity(Account a, Map<String, String> f, boolean withIdentity) {
        if (withIdentity) {
            a.idno = f.get("idno");
            a.name = f.get("name");
        }
    }

    /** pdsign = md5(account + signKey + device + md5(key + pdseq)), as AuthRequests / LoginRequests build it. */
    private static boolean signed(String account, Map<String, String> f, String key, String signKey) {
        return StubServers.md5(account + signKey + f.get("device") + StubServers.md5(key + f.get("pdseq"))).equals(f.get("pdsign"));
    }

    private static synchronized String createOrder(String appKey, String payWay, Map<String, String> f, String host) {
        boolean yuan = "alipay".equals(payWay) || "aliweb".equals(payWay);
        String fee = String.valueOf(f.get("total_fee"));
        if (!appKey.equals(f.get("app_id"))) {
            return fail(10130001);
        }
        if (!yuan && !"unionpay".equals(payWay) && !"wechatpay".equals(payWay) && !"wechatweb".equals(payWay)) {
            return fail(10130003);
        }
        if (!fee.matches(yuan ? "\\d+\\.\\d{2}" : "\\d+") || new BigDecimal(fee).signum() <= 0) {
            return fail(10130002);
        }
        if (empty(f.get("subject"))) {
            return fail(10130004);
        }
        String orderId = String.format("PD%d%04d", System.currentTimeMillis(), ++sequence % 10000);
        Map<String, String> order = new LinkedHashMap<>(f);
        order.put("orderId", orderId);
        order.put("payWay", payWay);
        order.put("appKey", appKey);
        order.put("paid", "0");
        ORDERS.put(orderId, order);
        switch (payWay) {
            case "unionpay":
                return ok("tn", orderId);
            case "alipay":
                Map<String, String> ali = new TreeMap<>();
                ali.put("_input_charset", "utf-8");
                ali.put("body", f.get("body"));
                ali.put("goods_type", "1");
                ali.put("it_b_pay", "30m");
                ali.put("notify_url", host + "/billing/notify/alipay");
                ali.put("out_trade_no", orderId);
                ali.put("partner", "pd_partner");
                ali.put("payment_type", "1");
                ali.put("seller_id", "pd_seller");
                ali.put("service", "mobile.securitypay.pay");
                ali.put("subject", f.get("subject"));
                ali.put("total_fee", fee);
                return ok(signedFields(ali, "sign_type", "MD5"));
            case "wechatpay":
                Map<String, String> wx = new TreeMap<>();
                wx.put("appid", WECHAT_APP_ID);
                wx.put("partnerid", "pd_partner");
                wx.put("prepayid", "wx" + orderId);
                wx.put("noncestr", random(16, "0123456789abcdef"));
                wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                wx.put("package", "Sign=WXPay");
                return ok(signedFields(wx));
            default:
                order.put("codeUrl", "pdpay://" + payWay + "/" + orderId);
                return ok("totalFee", fee, "subject", f.get("subject"), "codeUrl", order.get("codeUrl"), "orderId", orderId);
        }
    }

    /** The fields as key/value pairs with "sign" = md5 of "k=v&..." in key order, then the extra pairs. */
    private static String[] signedFields(Map<String, String> fields, String... extra) {
        StringBuilder text = new StringBuilder();
        String[] kv = new String[fields.size() * 2 + 2 + extra.length];
        int i = 0;
        for (Map.Entry<String, String> e : fields.entrySet()) {
            text.append(i == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            kv[i++] = e.getKey();
            kv[i++] = e.getValue();
        }
        kv[i++] = "sign";
        kv[i++] = StubServers.md5(text.toString());
        System.arraycopy(extra, 0, kv, i, extra.length);
        return kv;
    }

    /** The QR pay page: shows the order and polls its state; calls pdPay.PaySuccess() + exit() once it is paid. */
    private static synchronized String qrPage(String appKey, Map<String, String> q) {
        Map<String, String> order = ORDERS.get(q.get("orderId"));
        if (order == null || !appKey.equals(order.get("appKey")) || !order.get("payWay").equals(q.get("payWay"))) {
            return "<html><body><p>订单不存在</p><button onclick=\"pdPay.exit()\">关闭</button>"
                    + "<script>pdPay.PayFailed();</script></body></html>";
        }
        String fee = order.get("total_fee");
        String yuan = "aliweb".equals(order.get("payWay")) ? fee : new BigDecimal(fee).movePointLeft(2).toString();
        return "<html><head><meta charset=\"utf-8\"></head><body>"
                + "<p>" + StubServers.html(order.get("subject")) + "</p><p>¥" + yuan + "</p>"
                + "<p id=\"code\">" + StubServers.html(order.get("codeUrl")) + "</p><p id=\"state\">等待支付</p>"
                + "<button onclick=\"pdPay.PayCancel();pdPay.exit()\">取消支付</button>"
                + "<script>var timer = setInterval(function () {"
                + " var x = new XMLHttpRequest(); x.open('GET', '/billing/orderstatus?orderId=" + order.get("orderId") + "');"
                + " x.onload = function () { var r = JSON.parse(x.responseText);"
                + "  if (r.status == 1 && r.data.paid == '1') { clearInterval(timer);"
                + "   document.getElementById('state').innerHTML = '支付成功'; pdPay.PaySuccess(); pdPay.exit(); } };"
                + " x.send(); }, 2000);</script></body></html>";
    }

    private static String ok(String... kv) {
        return "{\"status\":1,\"info\":0,\"data\":" + json(kv) + "}";
    }

    private static String fail(int info, String... kv) {
        return "{\"status\":0,\"info\":" + info + ",\"data\":" + json(kv) + "}";
    }

    private static String json(String... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i + 1 < kv.length; i += 2) {
            b.append(i == 0 ? "" : ",").append(quote(kv[i])).append(':').append(quote(kv[i + 1]));
        }
        return b.append('}').toString();
    }

    private static String quote(String s) {
        return JSONObject.quote(s == null ? "" : s);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean isMobile(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    private static String random(int length, String alphabet) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) {
            b.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return b.toString();
    }
}
