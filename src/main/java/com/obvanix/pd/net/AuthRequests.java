/*
 * Builds account requests and posts them to the passport server: quick device registration, email
 * registration, identity submission, SMS code sending and mobile registration. Each method first
 * checks the network. Most also require a non-empty device id. Each then fills a string map of
 * form fields and hands it, with a URL from ServerUrls.buildPassportUrl, to the inherited
 * postWithParams, which reports the outcome to the callback. Every local failure ends in
 * callback.onFailed(404, "", null) and no request is sent. Only sendSmsCode writes the four static
 * signing fields, and it overwrites them on each call.
 */
package com.obvanix.pd.net;

import android.content.Context;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.ServerUrls;
import com.obvanix.pd.model.ServerResponse;
import com.obvanix.pd.util.DesCipher;
import com.obvanix.pd.util.Md5Util;
import com.obvanix.pd.util.ResourceUtils;
import com.obvanix.pd.util.ToastUtils;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.network.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

public class AuthRequests extends HttpClient {

    /**
     * DesCipher keyed with ServerUrls.keyOne; sendSmsCode uses it to encrypt the current time in
     * milliseconds.
     */
    private static DesCipher timeCipher;
    /**
     * DesCipher keyed with a fixed literal that also appears inside the signature; it encrypts the
     * time token into requestSeq.
     */
    private static DesCipher signCipher;
    /**
     * Sequence token sent as "pdseq"; it holds the value from the latest sendSmsCode call.
     */
    private static String requestSeq;
    /**
     * Signature sent as "pdsign". It is computed from requestSeq, so it is only valid together
     * with the token written in the same call.
     */
    private static String requestSign;

    /**
     * 静默注册
     */
    public static void submitDeviceInfo(Context context, ResponseCallback<ServerResponse> callback) {
        //判断网络
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(com.obvanix.pd.util.ResourceUtils.getStringId("pd_sdk_error_connect_check")));
            // Local failures in this class all use code 404 with an empty message and null data,
            // even though no request was made.
            callback.onFailed(404, "", null);
            return;
        }

        // 获取PD的机器ID，用于关联同一用户设备
        String pdDeviceId = SystemUtils.getDeviceId(context);
        // isEmpty is called directly on the result, so getDeviceId must not return null here; an
        // empty id stops the request before any form is built.
        if (pdDeviceId.isEmpty()) {
            PDLog.e("获取手机信息失败");
            ToastUtils.show(context, context.getString(com.obvanix.pd.util.ResourceUtils.getStringId("pd_sdk_error_device_check")));
            callback.onFailed(404, "", null);
            return;
        }

        //构建post数据
        Map<String, String> mParams = new HashMap<String, String>();
        try {

            mParams.put("device", pdDeviceId);
            // The app key comes from the PDManager singleton. If getPdInfo() yields null, the
            // resulting exception is caught below and reported as a 404 failure without a toast.
            mParams.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception:");
            PDLog.e(e);
            callback.onFailed(404, "", null);
            return;
        }
        // The quick-registration path receives only the device id and the app key.
        String fullPath = ServerUrls.buildPassportUrl(ServerUrls.registerQuickPath);
        postWithParams(context, fullPath, mParams, callback);
    }

    /**
     * 邮箱注册
     */
    public static void registerWithEmail(Context context, String email, String password, ResponseCallback<ServerResponse> callback) {
        //判断网络
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(com.obvanix.pd.util.ResourceUtils.getStringId("pd_sdk_error_connect_check")));
            callback.onFailed(404, "", null);
            return;
        }

        //构建post数据
        Map<String, String> mParams = new HashMap<String, String>();
        try {
            mParams.put("email", email);
            // Only the MD5 digest of the password goes into the form, never the plain text.
            mParams.put("password", Md5Util.md5(password));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(com.obvanix.pd.util.ResourceUtils.getStringId("pd_sdk_error_toast_other")));
            callback.onFailed(404, "", null);
            return;
        }

        // Email and password digest are posted to the email registration path.
        String fullPath = ServerUrls.buildPassportUrl(ServerUrls.registerEmailPath);
        postWithParams(context, fullPath, mParams, callback);
    }

    /**
     * 实名登录
     */
    public static void submitIdentity(Context context, String idno, String idtype, String name, ResponseCallback<ServerResponse> callback) {
        //判断网络
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(com.obvanix.pd.util.ResourceUtils.getStringId("pd_sdk_error_connect_check")));
            callback.onFailed(404, "", null);
            return;
        }

        // 获取PD的机器ID，用于关联同一用户设备
        String pdDeviceId = SystemUtils.getDeviceId(context);
        if (pdDeviceId.isEmpty()) {
            PDLog.e("获取手机信息失败");
            ToastUtils.show(context, context.getString(com.obvanix.pd.util.ResourceUtils.getStringId("pd_sdk_error_device_check")));
            callback.onFailed(404, "", null);
            return;
        }

        //构建post数据
        Map<String, String> mParams = new HashMap<String, String>();
        try {

            mParams.put("device", pdDeviceId);
            mParams.put("idno", idno);
            mParams.put("idtype", idtype);
            mParams.put("name", name);
            // The identity fields travel together with the same device and app key fields that
            // submitDeviceInfo sends.
            mParams.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception:");
            PDLog.e(e);
            callback.onFailed(404, "", null);
            return;
        }
        // Posts to the same registerQuickPath as submitDeviceInfo; the extra idno, idtype and name
        // fields are what distinguish this request.
        String fullPath = ServerUrls.buildPassportUrl(ServerUrls.registerQuickPath);
        postWithParams(context, fullPath, mParams, callback);
    }

    /**
     * 短信注册
     */
    public static void sendSmsCode(Context context, String mobile, ResponseCallback<ServerResponse> callback) {
        //判断网络
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(com.obvanix.pd.util.ResourceUtils.getStringId("pd_sdk_error_connect_check")));
            callback.onFailed(404, "", null);
            return;
        }

        // 获取PD的机器ID，用于关联同一用户设备
        String pdDeviceId = SystemUtils.getDeviceId(context);
        if (pdDeviceId.isEmpty()) {
            PDLog.e("获取手机信息失败");
            ToastUtils.show(context, context.getString(com.obvanix.pd.util.ResourceUtils.getStringId("pd_sdk_error_device_check")));
            callback.onFailed(404, "", null);
            return;
        }

        //生成请求序号与签名
        try {
            // The token is built in two layers. First the current time in milliseconds, as a
            // decimal string, is encrypted with keyOne and a fixed "|a1" suffix is appended. Then
            // that whole string is encrypted again with the fixed-literal cipher.
            timeCipher = new DesCipher(ServerUrls.keyOne);

            String seqParams = timeCipher.encrypt(System.currentTimeMillis() + "") + "|a1";
            signCipher = new DesCipher("SIGN_KEY_PLACEHOLDER_1");
            requestSeq = signCipher.encrypt(seqParams);
            // sign = md5(mobile + the same fixed literal + deviceId + md5(keyOne + requestSeq)).
            // This line must run after requestSeq is set, because the signature covers the token.
            requestSign = Md5Util.md5(mobile + "SIGN_KEY_PLACEHOLDER_1" + pdDeviceId + Md5Util.md5(ServerUrls.keyOne + requestSeq));
        } catch (Exception e) {
            // A cipher or digest failure is printed to the stack trace and reported as 404, with
            // no toast.
            e.printStackTrace();
            callback.onFailed(404, "", null);
            return;
        }

        //构建post数据
        Map<String, String> mParams = new HashMap<String, String>();
        try {
            mParams.put("mobile", mobile);
            // Token and signature from the block above are sent next to the mobile number they
            // were computed over.
            mParams.put("pdseq", requestSeq);
            mParams.put("pdsign", requestSign);
            mParams.put("device", pdDeviceId);
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(com.obvanix.pd.util.ResourceUtils.getStringId("pd_sdk_error_toast_other")));
            callback.onFailed(404, "", null);
            return;
        }

        // The mobile number, token, signature and device id are posted to the SMS-sending path.
        String fullPath = ServerUrls.buildPassportUrl(ServerUrls.sendMobileRegisterPath);
        postWithParams(context, fullPath, mParams, callback);
    }

    /**
     * 手机注册
     */
    public static void registerWithMobile(Context context, String mobile, String code, String password, ResponseCallback<ServerResponse> callback) {
        //判断网络
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(com.obvanix.pd.util.ResourceUtils.getStringId("pd_sdk_error_connect_check")));
            callback.onFailed(404, "", null);
            return;
        }

        //构建post数据
        Map<String, String> mParams = new HashMap<String, String>();
        try {
            mParams.put("mobile", mobile);
            mParams.put("code", code);
            // As in email registration, only the password digest is sent. The SMS code goes in
            // unchanged.
            mParams.put("password", Md5Util.md5(password));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
            callback.onFailed(404, "", null);
            return;
        }

        // No device id or signature is added here, unlike sendSmsCode.
        String fullPath = ServerUrls.buildPassportUrl(ServerUrls.registerMobilePath);
        postWithParams(context, fullPath, mParams, callback);
    }
}
