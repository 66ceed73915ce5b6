/*
 * Resolves the base URLs the SDK uses from the debug mode and app key in InstanceCore's config,
 * and holds the path constants that request builders append. Online mode uses fixed hosts; debug
 * mode first tries a PlatformConfig channel parameter and falls back to a fixed test host. Gateway
 * URLs insert the app key as a path segment unless it matches QQH_APPKEY. It also keeps
 * process-wide static state: the PD key mode, turned on after a billing key is stored, and
 * flag_billing_ip, which UrlParserCallBack sets.
 */
package com.obvanix.sdk.channel.platform.network;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

public class UrlParser {
    private static UrlParser urlParser = new UrlParser();
    public static final String PD_CHANNEL_ID = "2010011001";

    /**
     * Package-visible and static: 1 after a result and 2 after an error, as set by
     * UrlParserCallBack.
     */
    static int flag_billing_ip = 1;
    public static final String HW_AUTH = "/cs/verify.json";

    public static final String VERIFY_ORDER = "/order/verify.json";
    public static final String PAY_NOTIFY = "/order/payNotify.json";
    public static final String PAY_YYBBENFIT = "/order/getBalance.json";
    public static final String GEI_BILLING_KEY = "/version/update.json";
    private static final String QQH_APPKEY = "YOUR_APP_KEY";

    public static final String GET_NEW_VERSION_FROM_SERVER = "/version/getNewVersion.json";

    public static final String CS_LOGIN = "/activity/im/connect.do";

    public static final String GET_VERIFY_TOKEN = "/superme";
    public static final String GEI_PLATFORM_PROPERTY_KEY = "/serverconfig/";

    public static final String CREATE_ORDER_FROM_SERVER = "/order/serverCreate.json";

    public static final String GET_BILLING_CONNECT = "";

    public static final String GEI_BASE_WEBVIEW = "/html/dispatch/list.html";


    public static final String PRODUCT_LIST = "/goods/goodslist.json";
    public static final String ORDER_LIST = "/order/query.json";
    public static final String GEI_HOST = "/serverlist/query.json";
    public static final String GET_FIRST_SCREEN = "/screen/show.json";
    public static final int PD_KEY_MODE_ON = 1;
    public static final int PD_KEY_MODE_OFF = 0;
    /**
     * Static and starts off. NetworkPlatform.checkForHttpKey is the only place in these files that
     * turns it on.
     */
    private static int PD_KEY_MODE = PD_KEY_MODE_OFF;


    private UrlParser() {

    }

    public static UrlParser getInstance() {
        return urlParser;
    }

    public static int getPdKeyMode() {
        return PD_KEY_MODE;
    }

    public static void setPdKeyMode(int pdKeyMode) {
        PD_KEY_MODE = pdKeyMode;
    }

    /**
     * Only the online and debug modes set a host; any other mode value returns null.
     */
    private String getHost() {
        String host = null;

        switch (InstanceCore.getConfig().getDebugMode()) {
            case PlatformConfig.MODE_ON_LINE:
                host = "http://billing.platform-one.example:8081";
                break;
            case PlatformConfig.MODE_DEBUG:
                host = PlatformConfig.getChannelParam("debug_billing_url");
                if (host == null) {

                    host = "http://billingtest.platform-one.example:8081";
                }

                break;
        }

        return host;
    }

    /**
     * For app key "k1" and "/order/verify.json", this gives host +
     * "/sdk-service/k1/order/verify.json". When the key matches QQH_APPKEY, ignoring case, the
     * "/k1" segment is left out.
     */
    public String getGatewayURL(String url) {
        if (InstanceCore.getConfig().getAppKey().equalsIgnoreCase(QQH_APPKEY)) {
            return getHost() + "/sdk-service" + url;
        } else {
            return getHost() + "/sdk-service/"
                    + InstanceCore.getConfig().getAppKey() + url;
        }
    }

    /**
     * Same as getGatewayURL with the file name added after the path, for example
     * ".../serverconfig/" + filename.
     */
    public String getPlatformKeyUrl(String url, String filename) {
        if (InstanceCore.getConfig().getAppKey().equalsIgnoreCase(QQH_APPKEY)) {
            return getHost() + "/sdk-service" + url + filename;
        } else {
            return getHost() + "/sdk-service/"
                    + InstanceCore.getConfig().getAppKey() + url + filename;

        }
    }

    /**
     * Unlike getHost, every non-debug mode falls to the default host, so the result is never null.
     */
    public String getCustomerServiceHost(String url) {
        String host = null;
        switch (InstanceCore.getConfig().getDebugMode()) {

            case PlatformConfig.MODE_DEBUG:
                host = PlatformConfig.getChannelParam("debug_customer_url");
                if (host == null) {

                    host = "http://activitytest.platform-one.example:9181";
                }
                break;
            default:
                host = "http://activity.platform-one.example";
        }

        return host + url;
    }

    /**
     * Returns only the host, with no path; callers add their own.
     */
    public String getCustomerServiceWebUrl() {

        String host = null;
        switch (InstanceCore.getConfig().getDebugMode()) {

            case PlatformConfig.MODE_DEBUG:
                host = PlatformConfig.getChannelParam("debug_customer_web_url");
                if (host == null) {
                    PlatformLog.e("use default debug_customer_web_url debug url");
                    host = "http://accounttest.platform-one.example:9080";
                }
                break;
            default:
                host = "http://member.platform-one.example";

        }
        return host;
    }

    public String getBaseWebUrl() {

        String host = null;
        switch (InstanceCore.getConfig().getDebugMode()) {

            case PlatformConfig.MODE_DEBUG:
                host = PlatformConfig.getChannelParam("debug_base_web_url");
                if (host == null) {
                    PlatformLog.e("use default debug_base_web_url debug url");
                    host = "http://qa.test-www.studio-one.example";
                }
                break;
            default:
                host = "http://www.studio-one.example";

        }
        return host;
    }

    /**
     * Picks hosts the same way as getHost, but logs when the debug parameter is missing.
     */
    private String getTokenHost() {
        String host = null;
        switch (InstanceCore.getConfig().getDebugMode()) {
            case PlatformConfig.MODE_ON_LINE:
                host = "http://billing.platform-one.example:8081";
                break;
            case PlatformConfig.MODE_DEBUG:
                host = PlatformConfig.getChannelParam("debug_billing_url");
                if (host == null) {
                    PlatformLog.e("get host", "请配置debug billing 的url");
                    host = "http://billingtest.platform-one.example:8081";
                }
                break;
        }
        return host;
    }

    /**
     * Uses the "/sdk-gameserver" prefix instead of "/sdk-service", with the same app key rule as
     * getGatewayURL.
     */
    public String getGetVerifyTokenUrl(String url) {
        if (InstanceCore.getConfig().getAppKey().equalsIgnoreCase(QQH_APPKEY)) {
            return getTokenHost() + "/sdk-gameserver" + url;
        } else {
            return getTokenHost() + "/sdk-gameserver/"
                    + InstanceCore.getConfig().getAppKey() + url;
        }
    }

}
