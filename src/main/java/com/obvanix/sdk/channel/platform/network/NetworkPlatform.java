/*
 * Builds each SDK request to the billing gateway and related services and hands it to
 * NetworkCenter to run. Each request method picks a NetworkAction, resolves the URL through the
 * shared UrlParser, sets a content type and either a body or query parameters, and then calls
 * execute. Results go straight to the caller's OnNetworkCallBack, except for order creation, which
 * decodes and checks the response itself before reporting to an OnCreateOrderCallBack.
 * checkForHttpKey fetches key parts when FWLUtil reports no key set, hands them to FWLUtil and
 * switches UrlParser into key mode. Most bodies read InstanceCore's config and game info, so
 * InstanceCore must be set up before these calls.
 */
package com.obvanix.sdk.channel.platform.network;

import android.text.TextUtils;
import android.util.Base64;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.callback.OnCreateOrderCallBack;
import com.obvanix.sdk.channel.platform.interfaces.PdHttpKeyInterface;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkBuilder;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.base.Request;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.DesUtil;
import com.obvanix.sdk.channel.platform.tools.FWLUtil;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.SignUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Eager singleton whose only state is the shared UrlParser, so one instance serves every caller
 * and every request method can be called in any order.
 */
public class NetworkPlatform {

    private static NetworkPlatform networkPlatform = new NetworkPlatform();
    private UrlParser urlParser = UrlParser.getInstance();

    private NetworkPlatform() {

    }

    public static NetworkPlatform getInstance() {
        return networkPlatform;
    }

    /**
     * Both cancel overloads only delegate to NetworkCenter, which matches the pending request by
     * its callback or by the request itself.
     */
    public void cancelRequest(OnNetworkCallBack callBack) {
        NetworkCenter.getInstance().cancelRequest(callBack);
    }

    public void cancelRequest(Request request) {
        NetworkCenter.getInstance().cancelRequest(request);
    }

    /**
     * The URL is used exactly as given, with no gateway prefix and no content type set.
     */
    public void requestBillingConnect(String url, OnNetworkCallBack onNetworkCallBack) {

        NetworkBuilder networkBuilder = new NetworkBuilder(NetworkAction.GET_BILLING_CONNECT, url, onNetworkCallBack);
        NetworkCenter.getInstance().execute(networkBuilder);
    }

    /**
     * Fetches the key parts that checkForHttpKey parses, and sends the request as JSON.
     */
    public void requestBillingKey(OnNetworkCallBack onNetworkCallBack) {
        NetworkBuilder networkBuilder = new NetworkBuilder(NetworkAction.GET_BILLING_KEY, urlParser
                .getGatewayURL(UrlParser.GEI_BILLING_KEY), onNetworkCallBack);
        networkBuilder.setContentType("application/json");
        NetworkCenter.getInstance().execute(networkBuilder);

    }

    public void requestProductList(OnNetworkCallBack onNetworkCallBack) {

        NetworkBuilder networkBuilder = new NetworkBuilder(NetworkAction.PRODUCT_LIST, urlParser.getGatewayURL(UrlParser.PRODUCT_LIST), onNetworkCallBack);

        NetworkCenter.getInstance().execute(networkBuilder);
    }

    /**
     * The URL becomes the gateway path plus "/serverconfig/" plus the file name, so the file name
     * must not begin with a slash.
     */
    public void requestPlatformProperty(OnNetworkCallBack onNetworkCallBack, String platform_filename) {

        NetworkBuilder networkBuilder = new NetworkBuilder(NetworkAction.PLATFORM_PROPERTY,
                urlParser.getPlatformKeyUrl(UrlParser.GEI_PLATFORM_PROPERTY_KEY, platform_filename), onNetworkCallBack);
        NetworkCenter.getInstance().execute(networkBuilder);
    }

    /**
     * Form-encodes the map into the body in its iteration order. For example, {token: "a b", uid:
     * "7"} becomes "token=a+b&uid=7". Only values are URL-encoded and keys are sent as they are.
     */
    public void requestVerifyToken(String url, Map<String, String> veriyInfo, OnNetworkCallBack onNetworkCallBack) {

        Iterator<Map.Entry<String, String>> iterator = veriyInfo.entrySet().iterator();
        StringBuilder sb = new StringBuilder();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            // The empty branch means a separator is written only before the second and later
            // pairs.
            if (sb.length() == 0) {
            } else {
                sb.append("&");
            }
            sb.append(next.getKey());
            sb.append("=");
            try {
                sb.append(URLEncoder.encode(next.getValue(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        NetworkBuilder networkBuilder = new NetworkBuilder(NetworkAction.VERIFY_LOGIN_RESULT, url, onNetworkCallBack);
        networkBuilder.setContentType("application/x-www-form-urlencoded");
        networkBuilder.setNoEncrptyBody(sb.toString());
        NetworkCenter.getInstance().execute(networkBuilder);
    }

    /**
     * Sends the JSON object's text as the body through setPostBody rather than the form path used
     * by requestVerifyToken.
     */
    public void requestVerifyTokenReal(String url, JSONObject veriyInfo, OnNetworkCallBack onNetworkCallBack) {

        NetworkBuilder networkBuilder = new NetworkBuilder(NetworkAction.VERIFY_LOGIN_RESULT_REAL, url, onNetworkCallBack);
        networkBuilder.setContentType("application/json");
        networkBuilder.setPostBody(veriyInfo.toString());
        NetworkCenter.getInstance().execute(networkBuilder);
    }

    public void requestCreateOrder(ChannelGameInfo gameInfo,
                                   GoodsItem goodsItem, String accoundId, String customparams, final OnCreateOrderCallBack orderCallBack) {
        JSONObject params = new JSONObject();
        final String uid = gameInfo.getGameUid();
        String pushInfo = gameInfo.getPushInfo();
        final String cmbiId = InstanceCore.getConfig().getCmbiAppId();
        try {
            // account_id falls back to the game uid when no account id is given, while user_id is
            // always the uid.
            params.put("account_id", accoundId == null ? uid : accoundId);
            params.put("user_id", uid);
            params.put("goods_id", goodsItem.getGoodsId());
            params.put("goods_register_id", goodsItem.getGoodsRegisterId());
            params.put("goods_number", goodsItem.getGoodsNumber());
            // The price is sent as a string, not as a JSON number.
            params.put("goods_price", String.valueOf(goodsItem.getGoodsPrice()));
            params.put("push_info", pushInfo);
            params.put("game_channel", cmbiId);
            params.put("customparams", customparams);
            // The optional role and server fields are added only when they are non-null, so the
            // server never gets JSON nulls for them. role_name is filled from the game name.
            if (gameInfo.getRoleId() != null) {
                params.put("role_id", gameInfo.getRoleId());
            }

            if (gameInfo.getGameName() != null) {
                params.put("role_name", gameInfo.getGameName());
            }

            if (gameInfo.getServerId() != null) {
                params.put("group_id", gameInfo.getServerId());
            }

            if (gameInfo.getServerName() != null) {
                params.put("group_name", gameInfo.getServerName());
            }
        } catch (JSONException e) {

            // A JSON failure is only logged, and the request still goes out with whatever fields
            // were added before it.
            PlatformLog.e(e);
        }
        NetworkBuilder networkBuilder = new NetworkBuilder(NetworkAction.CREATE_ORDER_FROM_SERVER, urlParser.getGatewayURL(UrlParser.CREATE_ORDER_FROM_SERVER), new OnNetworkCallBack<Object, Object>() {

            @Override
            public void onHandlerResult(Object[] params, HandleStatus handleStatus, Object result) {
                try {

                    // The response text is decoded by DesUtil before parsing. If order_id or
                    // orderSign is missing, getString throws, and the catch below reports the
                    // failure.
                    String decodeString = DesUtil.getPdxvReceiveString(result.toString());

                    JSONObject jsonObject = new JSONObject(decodeString);
                    String order_id = jsonObject.getString("order_id");
                    String orderSign = jsonObject.getString("orderSign");

                    // A code of "0", compared ignoring case, is reported as a failure carrying the
                    // raw result, and the sign check is skipped.
                    if (jsonObject.has("code")) {
                        String code = jsonObject.getString("code");
                        if (!code.isEmpty() && code.equalsIgnoreCase("0")) {
                            orderCallBack.onFailed(result.toString());
                            return;
                        }

                    }
                    // the expected sign is md5 of the first 10 chars of md5(uid|order_id|channelId)
                    String md5_one = SignUtils.stringToMD5(uid + "|" + order_id + "|" + InstanceCore.getConfig().getChannelId());
                    // md5_two stays empty when md5_one is empty, so the comparison then succeeds
                    // only for an empty orderSign.
                    String md5_two = "";
                    if (!TextUtils.isEmpty(md5_one)) {
                        md5_two = SignUtils.stringToMD5(md5_one.substring(0, 10));
                    }
                    // For example, uid "u1", order_id "o9" and channel "c" hash "u1|o9|c". The
                    // first 10 characters of that hash are hashed again and must equal orderSign
                    // exactly, case included.
                    if (orderSign.equals(md5_two)) {
                        orderCallBack.onSuccess(order_id);
                    } else {
                        orderCallBack.onFailed(result.toString());

                    }
                } catch (Exception e) {

                    // Any parse or hash error ends in onFailed with the raw result, so the caller
                    // never gets onSuccess without a matching sign.
                    PlatformLog.e(e);
                    orderCallBack.onFailed(result.toString());
                }

            }

            @Override
            public void onHandlerError(Object[] params, HandleStatus handleStatus, Object errorResult, HandleError handleError) {
                // A null error result is reported as the string "null", so the caller always
                // receives a non-null string.
                orderCallBack.onFailed(errorResult == null ? "null" : errorResult.toString());
            }

            @Override
            public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {
                // onFinish is forwarded from this callback alone; the result and error paths do
                // not call it themselves.
                orderCallBack.onFinish();
            }

        });
        // The body is attached after the callback is built; only execute starts the request.
        networkBuilder.setPostBody(params.toString());
        NetworkCenter.getInstance().execute(networkBuilder);
    }


    public void requestVerifyOrder(String orderid, GoodsItem goodsItem, OnNetworkCallBack onNetworkCallBack) {
        NetworkBuilder networkBuilder = new NetworkBuilder(NetworkAction.VERIFY_ORDER, urlParser.getGatewayURL(UrlParser.VERIFY_ORDER), onNetworkCallBack);
        // The uid comes from InstanceCore's current game info, not from a parameter, so it must
        // already be set.
        String uid = InstanceCore.getGameInfo().getGameUid();
        String receipt = null;

        String price = String.valueOf(goodsItem.getGoodsPrice());
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderId", orderid);
            jsonObject.put("goodsPrice", price);
            jsonObject.put("goodsRegisterId", goodsItem.getGoodsRegisterId());

            // The receipt is the Base64 of the JSON {orderId, goodsPrice, goodsRegisterId}.
            // Android's DEFAULT flags wrap the output with newlines, and those newlines stay in
            // the receipt string. getBytes uses the platform default charset.
            byte[] encode = Base64.encode(jsonObject.toString().getBytes(), Base64.DEFAULT);

            receipt = new String(encode);
        } catch (Exception e) {

            PlatformLog.e(e);
        }
        JSONObject params = new JSONObject();
        try {
            // If encoding failed, receipt is still null, and org.json's put with a null value
            // leaves the receipt key out of the body.
            params.put("account_id", uid);
            params.put("user_id", uid);
            params.put("goods_register_id", goodsItem.getGoodsRegisterId());
            params.put("receipt", receipt);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        networkBuilder.setPostBody(params.toString());
        NetworkCenter.getInstance().execute(networkBuilder);

    }

    /**
     * Wraps the caller's data and the opType under fixed keys, so the server receives {"opType":
     * n, "data": {...}}.
     */
    public void requestNotify(JSONObject data, int opType, OnNetworkCallBack onNetworkCallBack) {
        NetworkBuilder networkBuilder = new NetworkBuilder(NetworkAction.PAY_NOTIFY, urlParser.getGatewayURL(UrlParser.PAY_NOTIFY), onNetworkCallBack);
        JSONObject params = new JSONObject();
        try {
            params.put("opType", opType);
            params.put("data", data);
        } catch (Exception e) {

            PlatformLog.e(e);
        }
        networkBuilder.setPostBody(params.toString());
        NetworkCenter.getInstance().execute(networkBuilder);
    }

    /**
     * Static, so it can run before a NetworkPlatform instance is used. A null listener returns at
     * once and sends no request.
     */
    public static void checkForHttpKey(final PdHttpKeyInterface m_PdHttpKeyInterface) {

        if (m_PdHttpKeyInterface != null) {

            PlatformLog.d("checkForHttpKey() -> start");
        } else {
            return;
        }
        // When a key is already set, only onHandlerFinish fires, with no result or error call.
        if (!FWLUtil.isKeySet()) {

            NetworkPlatform.getInstance().requestBillingKey(new OnNetworkCallBack<String, String>() {

                @Override
                public void onHandlerResult(Object[] params, HandleStatus handleStatus, String resultStr) {
                    // The listener's onHandlerResult runs before parsing, so it fires even when
                    // the key is later rejected or the JSON fails.
                    m_PdHttpKeyInterface.onHandlerResult();
                    if (!TextUtils.isEmpty(resultStr)) {
                        // Four slots filled in key order. Slots with no matching key stay as empty
                        // strings.
                        String[] arry = {"", "", "", ""};

                        try {
                            JSONObject jsonObject = new JSONObject(resultStr);
                            int code = jsonObject.getInt("code");

                            // A code of zero or below leaves key mode unchanged.
                            if (code <= 0) {

                                PlatformLog.e("requestBillingKey code no match ,do not in key mode");

                            } else {

                                // key parts are taken in sorted key order, without the "code" field
                                Iterator<String> iteratorKeys = jsonObject.keys();
                                SortedMap<String, String> sMap = new TreeMap<String, String>();
                                while (iteratorKeys.hasNext()) {
                                    String key = iteratorKeys.next();

                                    // optString turns nested values and numbers into their text
                                    // form, so every part reaches FWLUtil as a string.
                                    String vlaue = jsonObject.optString(key);

                                    sMap.put(key, vlaue);
                                }
                                if (sMap.containsKey("code"))
                                    sMap.remove("code");
                                // The TreeMap orders keys ascending. For example, keys "a", "b",
                                // "c", "d" fill arry[0] to arry[3] in that order. A fifth non-code
                                // key overruns the array, and the catch logs "get Json error".
                                Iterator it = sMap.keySet().iterator();
                                int i = 0;
                                while (it.hasNext()) {
                                    Object key = it.next();
                                    arry[i] = sMap.get(key);
                                    i++;
                                }

                                if (arry.length == 4) {

                                    PlatformLog.d("getHttpKey success");
                                    // Only the first digit of code is passed on. For example, code
                                    // 37 gives '3'.
                                    char c = String.valueOf(code).charAt(0);
                                    FWLUtil.getHttpKey(arry[0], arry[1], arry[2], arry[3], c);
                                    // Key mode is turned on only after FWLUtil has received the
                                    // parts, so later requests see it together with a stored key.
                                    UrlParser.setPdKeyMode(UrlParser.PD_KEY_MODE_ON);
                                }

                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                            PlatformLog.e("get Json error");
                        }

                    } else {
                        PlatformLog.e("onHandlerResult empty");
                    }

                }

                @Override
                public void onHandlerError(Object[] params, HandleStatus handleStatus, String errorResult, HandleError handleError) {

                    m_PdHttpKeyInterface.onHandlerError();
                }

                @Override
                public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {

                    m_PdHttpKeyInterface.onHandlerFinish();
                }

            });

        } else {

            m_PdHttpKeyInterface.onHandlerFinish();
        }

    }

    public void requestYYBBenfit(JSONObject sData, OnNetworkCallBack onNetworkCallBack) {
        NetworkBuilder networkBuilder = new NetworkBuilder(NetworkAction.PAY_YYBBENFIT, urlParser.getGatewayURL(UrlParser.PAY_YYBBENFIT), onNetworkCallBack);
        JSONObject params = new JSONObject();
        try {
            // The caller's data is nested under "data" rather than sent as the top-level object.
            params.put("data", sData);
        } catch (Exception e) {

            PlatformLog.e(e);
        }

        networkBuilder.setPostBody(params.toString());
        NetworkCenter.getInstance().execute(networkBuilder);

    }

    public void requestHWAuth(JSONObject sData, OnNetworkCallBack onNetworkCallBack) {
        NetworkBuilder networkBuilder = new NetworkBuilder(NetworkAction.HW_AUTH, urlParser.getGatewayURL(UrlParser.HW_AUTH), onNetworkCallBack);


        // Unlike requestYYBBenfit, the object is sent as-is without a wrapper.
        networkBuilder.setPostBody(sData.toString());
        NetworkCenter.getInstance().execute(networkBuilder);
    }


    public void requestCustomerServiceLogin(JSONObject sData, OnNetworkCallBack onNetworkCallBack) {
        // The URL comes from the customer service host rather than the billing gateway, and the
        // body is set through the same no-encrypt path as the form requests.
        NetworkBuilder networkBuilder = new NetworkBuilder(NetworkAction.CUSTOMER_SERVICE_LOGIN, urlParser.getCustomerServiceHost(UrlParser.CS_LOGIN), onNetworkCallBack);


        networkBuilder.setNoEncrptyBody(sData.toString());
        NetworkCenter.getInstance().execute(networkBuilder);
    }


    public void requestBuyHistory(int page_no, int page_size, OnNetworkCallBack onNetworkCallBack) {
        NetworkBuilder networkBuilder = new NetworkBuilder(NetworkAction.ORDER_LIST, urlParser.getGatewayURL(UrlParser.ORDER_LIST), onNetworkCallBack);
        // A LinkedHashMap keeps the parameter order user_id, page_no, page_size, status as
        // inserted. The page numbers are sent as strings, and status is always empty.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("user_id", InstanceCore.getGameInfo().getGameUid());
        params.put("page_no", String.valueOf(page_no));
        params.put("page_size", String.valueOf(page_size));
        params.put("status", "");
        networkBuilder.setSpellParams(params);
        NetworkCenter.getInstance().execute(networkBuilder);
    }


    public void requestHost(OnNetworkCallBack onNetworkCallBack) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();

        params.put("app_version", InstanceCore.getConfig().getAppVersionName());
        // The time is 14 digits in the device's default time zone, formatted with a new
        // SimpleDateFormat on each call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateStr = sdf.format(new Date());
        params.put("time", dateStr);
        params.put("os", "android");


        NetworkBuilder networkBuilder = new NetworkBuilder(NetworkAction.HOST, urlParser.getGatewayURL(UrlParser.GEI_HOST), onNetworkCallBack);
        networkBuilder.setSpellParams(params);
        NetworkCenter.getInstance().execute(networkBuilder);
    }

    public void requestFirstScreen(OnNetworkCallBack onNetworkCallBack) {
        JSONObject sData = new JSONObject();

        String appKey = InstanceCore.getConfig().getAppKey();
        String channelId = InstanceCore.getConfig().getChannelId();
        String loc = "86";

        // The query is appended directly to the gateway URL, so the request path ends with
        // "?location=86&1=1". The body is an empty JSON object, "{}".
        String url = "?" + "location=" + loc + "&" + "1=1";

        NetworkBuilder networkBuilder = new NetworkBuilder(NetworkAction.GET_FIRST_SCREEN, urlParser.getGatewayURL(UrlParser.GET_FIRST_SCREEN) + url, onNetworkCallBack);
        networkBuilder.setNoEncrptyBody(sData.toString());
        NetworkCenter.getInstance().execute(networkBuilder);

    }

    public void requestNewClientVersion(String appVersion, OnNetworkCallBack onNetworkCallBack) {

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("app_version", appVersion);

        // Unlike requestHost, the version comes from the caller rather than from the config.
        NetworkBuilder networkBuilder = new NetworkBuilder(NetworkAction.GET_NEW_VERSION, urlParser.getGatewayURL(UrlParser.GET_NEW_VERSION_FROM_SERVER), onNetworkCallBack);
        networkBuilder.setSpellParams(params);
        NetworkCenter.getInstance().execute(networkBuilder);
    }

}
