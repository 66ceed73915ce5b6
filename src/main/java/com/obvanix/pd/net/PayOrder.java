/*
 * Creates payment orders on the server for five channels: "unionpay", "alipay", "wechatpay",
 * "wechatweb" and "aliweb". Each method returns false without calling the callback when the pay
 * item is null, the network is down, the device id is empty or building the form throws. Otherwise
 * it posts the form to ServerUrls.getCreateOrderUrl(appKey, channel) and returns true, and the
 * order result arrives later through the callback. The channels differ only in the channel string
 * and the total_fee format. "unionpay", "wechatpay" and "wechatweb" send price × 100 rounded to a
 * whole number; "alipay" and "aliweb" send the price with two decimals.
 */
package com.obvanix.pd.net;

import android.content.Context;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDPayItem;
import com.obvanix.pd.config.ServerUrls;
import com.obvanix.pd.model.ServerResponse;
import com.obvanix.pd.util.ToastUtils;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.network.NetWorkUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class PayOrder extends HttpClient {


    /**
     * 银联支付
     */
    public static boolean payUnionPay(Context context, PDPayItem payItem, ResponseCallback<ServerResponse> callback) {
        // Of the five methods, only this one also shows a toast for a null item; the others only
        // log it. No callback fires on any false return, so callers must act on the boolean.
        if (payItem == null) {
            PDLog.e("payItem is null ,check");
            ToastUtils.show(context, "payItem is null ,check");
            return false;
        }

        //判断网络
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(com.obvanix.pd.util.ResourceUtils.getStringId("pd_sdk_error_connect_check")));
            return false;
        }

        // 获取PD的机器ID，用于关联同一用户设备
        String pdDeviceId = SystemUtils.getDeviceId(context);
        // isEmpty is called directly, so the device id must be non-null. An empty id stops the
        // order and returns false.
        if (pdDeviceId.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(context, context.getString(com.obvanix.pd.util.ResourceUtils.getStringId("pd_sdk_error_device_check")));
            return false;
        }


        //构建post数据
        Map<String, String> mParams = new HashMap<String, String>();
        try {
            // The price is scaled by 100 in floating point and then rounded half-up to scale 0. A
            // price of 12.34 multiplies to a double just below 1234, and the rounding makes it
            // 1234. A price of 6 gives 600.
            BigDecimal bigDecimal = new BigDecimal(payItem.getGoodsPrice() * 100.0).setScale(0, BigDecimal.ROUND_HALF_UP);
            // The app key comes from the PDManager singleton. An exception from missing PD info is
            // caught below and returns false.
            mParams.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
            mParams.put("subject", payItem.getGoodsName());
            // The goods name fills both subject and body.
            mParams.put("body", payItem.getGoodsName());
            // intValue turns the rounded amount into a plain integer string such as "1234", with
            // no decimal point.
            mParams.put("total_fee", String.valueOf(bigDecimal.intValue()));
            mParams.put("pd_device_id", pdDeviceId);
            // The item's callback info is passed unchanged under "extra".
            mParams.put("extra", payItem.getCallbackInfo());

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(com.obvanix.pd.util.ResourceUtils.getStringId("pd_sdk_error_toast_other")));
            return false;
        }

        // The app key is read again for the URL, and the channel string "unionpay" selects the
        // order endpoint.
        String url = ServerUrls.getCreateOrderUrl(PDManager.getInstance().getPdInfo().getAppKey(), "unionpay");

        postWithParams(context, url, mParams, callback);
        // true only means the request was handed to postWithParams; it does not mean the order
        // succeeded.
        return true;
    }


    /**
     * 支付宝
     */
    public static boolean payAlipay(Context context, PDPayItem payItem, ResponseCallback<ServerResponse> callback) {
        if (payItem == null) {
            PDLog.e("payItem is null ,check");
            return false;
        }

        //判断网络
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(com.obvanix.pd.util.ResourceUtils.getStringId("pd_sdk_error_connect_check")));
            return false;
        }

        // 获取PD的机器ID，用于关联同一用户设备
        String pdDeviceId = SystemUtils.getDeviceId(context);
        if (pdDeviceId.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(context, context.getString(com.obvanix.pd.util.ResourceUtils.getStringId("pd_sdk_error_device_check")));
            return false;
        }


        //构建post数据
        Map<String, String> mParams = new HashMap<String, String>();
        try {
            // Built straight from the price with no ×100 scaling, so this channel sends the amount
            // in the same unit as getGoodsPrice.
            BigDecimal bigDecimal = new BigDecimal(payItem.getGoodsPrice());
            mParams.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
            mParams.put("subject", payItem.getGoodsName());
            mParams.put("body", payItem.getGoodsName());
            // setScale(2, ROUND_HALF_UP) always yields two decimals, so a price of 6 is sent as
            // "6.00".
            mParams.put("total_fee", bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            mParams.put("pd_device_id", pdDeviceId);
            mParams.put("extra", payItem.getCallbackInfo());

        } catch (Exception e) {

            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(com.obvanix.pd.util.ResourceUtils.getStringId("pd_sdk_error_toast_other")));
            return false;
        }

        // The "alipay" channel string; apart from the fee format, the form matches the integer
        // channels.
        String url = ServerUrls.getCreateOrderUrl(PDManager.getInstance().getPdInfo().getAppKey(), "alipay");
        postWithParams(context, url, mParams, callback);
        return true;
    }

    /**
     * 微信
     */
    public static boolean payWechatPay(Context context, PDPayItem payItem, ResponseCallback<ServerResponse> callback) {
        if (payItem == null) {
            PDLog.e("payItem is null ,check");
            return false;
        }

        //判断网络
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(com.obvanix.pd.util.ResourceUtils.getStringId("pd_sdk_error_connect_check")));
            return false;
        }

        // 获取PD的机器ID，用于关联同一用户设备
        String pdDeviceId = SystemUtils.getDeviceId(context);
        if (pdDeviceId.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(context, context.getString(com.obvanix.pd.util.ResourceUtils.getStringId("pd_sdk_error_device_check")));
            return false;
        }


        //构建post数据
        Map<String, String> mParams = new HashMap<String, String>();
        try {
            // The same ×100 half-up rounding as the "unionpay" channel; for example, 6 becomes
            // "600".
            BigDecimal bigDecimal = new BigDecimal(payItem.getGoodsPrice() * 100.0).setScale(0, BigDecimal.ROUND_HALF_UP);
            mParams.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
            mParams.put("subject", payItem.getGoodsName());
            mParams.put("body", payItem.getGoodsName());
            mParams.put("total_fee", String.valueOf(bigDecimal.intValue()));
            mParams.put("pd_device_id", pdDeviceId);
            mParams.put("extra", payItem.getCallbackInfo());

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(com.obvanix.pd.util.ResourceUtils.getStringId("pd_sdk_error_toast_other")));
            return false;
        }

        // The "wechatpay" channel string selects the endpoint; the form is the same as for
        // "unionpay".
        String url = ServerUrls.getCreateOrderUrl(PDManager.getInstance().getPdInfo().getAppKey(), "wechatpay");

        postWithParams(context, url, mParams, callback);
        return true;
    }

    /**
     * 微信
     */
    public static boolean payWechatWeb(Context context, PDPayItem payItem, ResponseCallback<ServerResponse> callback) {
        if (payItem == null) {
            PDLog.e("payItem is null ,check");
            return false;
        }

        //判断网络
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(com.obvanix.pd.util.ResourceUtils.getStringId("pd_sdk_error_connect_check")));
            return false;
        }

        // 获取PD的机器ID，用于关联同一用户设备
        String pdDeviceId = SystemUtils.getDeviceId(context);
        if (pdDeviceId.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(context, context.getString(com.obvanix.pd.util.ResourceUtils.getStringId("pd_sdk_error_device_check")));
            return false;
        }


        //构建post数据
        Map<String, String> mParams = new HashMap<String, String>();
        try {
            // The same integer fee as "unionpay" and "wechatpay"; only the channel string below
            // differs.
            BigDecimal bigDecimal = new BigDecimal(payItem.getGoodsPrice() * 100.0).setScale(0, BigDecimal.ROUND_HALF_UP);
            mParams.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
            mParams.put("subject", payItem.getGoodsName());
            mParams.put("body", payItem.getGoodsName());
            mParams.put("total_fee", String.valueOf(bigDecimal.intValue()));
            mParams.put("pd_device_id", pdDeviceId);
            mParams.put("extra", payItem.getCallbackInfo());

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(com.obvanix.pd.util.ResourceUtils.getStringId("pd_sdk_error_toast_other")));
            return false;
        }

        // "wechatweb" shares the integer fee format but gets its own channel string in the order
        // URL.
        String url = ServerUrls.getCreateOrderUrl(PDManager.getInstance().getPdInfo().getAppKey(), "wechatweb");

        postWithParams(context, url, mParams, callback);
        return true;
    }

    /**
     * 支付宝网页
     */
    public static boolean payAliWeb(Context context, PDPayItem payItem, ResponseCallback<ServerResponse> callback) {
        if (payItem == null) {
            PDLog.e("payItem is null ,check");
            return false;
        }

        //判断网络
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(com.obvanix.pd.util.ResourceUtils.getStringId("pd_sdk_error_connect_check")));
            return false;
        }

        // 获取PD的机器ID，用于关联同一用户设备
        String pdDeviceId = SystemUtils.getDeviceId(context);
        if (pdDeviceId.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(context, context.getString(com.obvanix.pd.util.ResourceUtils.getStringId("pd_sdk_error_device_check")));
            return false;
        }


        //构建post数据
        Map<String, String> mParams = new HashMap<String, String>();
        try {
            // Like payAlipay, the fee is the unscaled price.
            BigDecimal bigDecimal = new BigDecimal(payItem.getGoodsPrice());
            mParams.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
            mParams.put("subject", payItem.getGoodsName());
            mParams.put("body", payItem.getGoodsName());
            // The price is rounded half-up to two decimals, so 6 is sent as "6.00".
            mParams.put("total_fee", bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            mParams.put("pd_device_id", pdDeviceId);
            mParams.put("extra", payItem.getCallbackInfo());

        } catch (Exception e) {

            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(com.obvanix.pd.util.ResourceUtils.getStringId("pd_sdk_error_toast_other")));
            return false;
        }

        // "aliweb" uses the two-decimal fee format and its own channel string; the return value
        // again only reports the hand-off.
        String url = ServerUrls.getCreateOrderUrl(PDManager.getInstance().getPdInfo().getAppKey(), "aliweb");
        postWithParams(context, url, mParams, callback);
        return true;
    }
}
