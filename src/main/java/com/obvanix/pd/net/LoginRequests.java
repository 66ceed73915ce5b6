/*
 * Sends password-recovery requests to the passport server: one asks for a find code for an account
 * or a mobile number, the other resets the password with that code. Both check the network, build
 * a string form map and post it through the inherited postWithParams. sendFindCode also needs a
 * non-empty device id and signs the request with a time-based sequence token. The key pair for
 * that token depends on whether the input looks like a mobile number or an account. Most local
 * failures end in callback.onFailed(404, "", null).
 */
package com.obvanix.pd.net;

import android.content.Context;
import android.widget.Toast;

import com.obvanix.pd.config.ServerUrls;
import com.obvanix.pd.model.ServerResponse;
import com.obvanix.pd.util.DesCipher;
import com.obvanix.pd.util.ErrorCodes;
import com.obvanix.pd.util.Md5Util;
import com.obvanix.pd.util.ResourceUtils;
import com.obvanix.pd.util.ToastUtils;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.network.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginRequests extends HttpClient {


    /**
     * Time cipher for the latest sendFindCode call; its key is ServerUrls.mobileKey or
     * ServerUrls.keyOne, chosen by the account type.
     */
    private static DesCipher timeCipher;
    /**
     * Outer cipher for the token; its fixed-literal key matches the literal used in the signature.
     */
    private static DesCipher signCipher;
    /**
     * Shared static token, overwritten by each sendFindCode call just before it is put in the
     * form.
     */
    private static String requestSeq;
    /**
     * Shared static signature computed over requestSeq in the same call.
     */
    private static String requestSign;

    /**
     * 根据验证码修改密码
     *
     * @param code        验证码
     * @param newPassword 新密码
     */
    public static void resetPasswordWithCode(Context context, String username, String code, String newPassword, ResponseCallback<ServerResponse> callback) {
        //判断网络
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));
            callback.onFailed(404, "", null);
            return;
        }

        //构建post数据
        Map<String, String> mParams = new HashMap<String, String>();
        try {
            // The username is sent under the field name "account".
            mParams.put("account", username);
            mParams.put("code", code);
            // The new password is sent only as its MD5 digest.
            mParams.put("password", Md5Util.md5(newPassword));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
            callback.onFailed(404, "", null);
            return;
        }

        String fullUrl = ServerUrls.buildPassportUrl(ServerUrls.resetPasswordPath);

        try {
            // If postWithParams throws, the catch below only shows a short toast. On that path
            // this method does not call the callback, unlike sendFindCode.
            postWithParams(context, fullUrl, mParams, callback);
        } catch (Exception e) {
            Toast.makeText(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_net")), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 根据手机号，或PD账号查找账号
     * {@link HttpClient}
     *
     * @param account  PD 账号或手机号
     */
    public static void sendFindCode(Context context, String account, ResponseCallback<ServerResponse> callback) {
        //判断网络
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));
            callback.onFailed(404, "", null);
            return;
        }

        // 获取PD的机器ID，用于关联同一用户设备
        String pdDeviceId = SystemUtils.getDeviceId(context);
        if (pdDeviceId.isEmpty()) {
            PDLog.e("获取手机信息失败");
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_device_check")));
            callback.onFailed(404, "", null);
            return;
        }

        //生成请求序号与签名，手机号与账号使用不同的密钥
        try {
            // The mobile check runs first, so an input that passes both tests is signed with the
            // mobile key pair.
            if (ErrorCodes.isMobile(account)) {
                timeCipher = new DesCipher(ServerUrls.mobileKey);

                // The token is encrypt(now in ms) + "|a1", encrypted again with the second fixed
                // literal.
                String seqParams = timeCipher.encrypt(System.currentTimeMillis() + "") + "|a1";
                signCipher = new DesCipher("SIGN_KEY_PLACEHOLDER_2");
                requestSeq = signCipher.encrypt(seqParams);
                // sign = md5(account + second literal + deviceId + md5(mobileKey + requestSeq)).
                requestSign = Md5Util.md5(account + "SIGN_KEY_PLACEHOLDER_2" + pdDeviceId + Md5Util.md5(ServerUrls.mobileKey + requestSeq));
            } else if (ErrorCodes.isValidAccount(account)) {
                // Account branch: the same construction as the mobile branch, but with keyOne and
                // the first fixed literal.
                timeCipher = new DesCipher(ServerUrls.keyOne);

                String seqParams = timeCipher.encrypt(System.currentTimeMillis() + "") + "|a1";
                signCipher = new DesCipher("SIGN_KEY_PLACEHOLDER_1");
                requestSeq = signCipher.encrypt(seqParams);
                requestSign = Md5Util.md5(account + "SIGN_KEY_PLACEHOLDER_1" + pdDeviceId + Md5Util.md5(ServerUrls.keyOne + requestSeq));
            } else {
                // Input that is neither a mobile number nor a valid account is rejected here with
                // a toast, before any token or form exists.
                ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_account")));
                callback.onFailed(404, "", null);
                return;
            }
        } catch (Exception e) {
            // Cipher or digest failures report 404 without a toast.
            e.printStackTrace();
            callback.onFailed(404, "", null);
            return;
        }

        //构建post数据
        Map<String, String> mParams = new HashMap<String, String>();
        try {
            mParams.put("account", account);
            mParams.put("pdseq", requestSeq);
            mParams.put("pdsign", requestSign);
            mParams.put("device", pdDeviceId);
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
            callback.onFailed(404, "", null);
            return;
        }

        // Account, token, signature and device id are posted to the find-code path.
        String fullUrl = ServerUrls.buildPassportUrl(ServerUrls.sendFindPath);

        try {
            postWithParams(context, fullUrl, mParams, callback);
        } catch (Exception e) {
            Toast.makeText(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_net")), Toast.LENGTH_SHORT).show();
            // A throw while posting shows a toast and also reports 404, so the caller always hears
            // back from this method.
            callback.onFailed(404, "", null);
        }
    }

}
