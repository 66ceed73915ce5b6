/*
 * Turns SDK operation outcomes into JSON strings and delivers all of them through the single
 * OnHandleCallback.onCommonResult. Each public method maps a Result to an operation-specific code
 * with PlatformMessage and looks up the message text for that code. It then builds the payload
 * with ResultHandle, or directly with JSONObject for product data and host, and passes it to
 * callBackResult, which logs it and forwards it. setCallback must run before any result arrives.
 * On success, init, login and switch-user also write an MBI game event log before the listener is
 * called.
 */
package com.obvanix.sdk.channel.platform.core;

import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.core.result.ResultHandle;
import com.obvanix.sdk.channel.platform.interfaces.callback.OnHandleCallback;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformCallbackHandle {
    /**
     * One static listener shared by every result type; setting a new one redirects all later
     * results to it.
     */
    private static OnHandleCallback callback;

    public static void setCallback(OnHandleCallback callback) {
        PlatformCallbackHandle.callback = callback;
    }

    private static void callBackResult(String callBack) {
        PlatformLog.d("callBackResult = " + callBack);
        // Throws NullPointerException if setCallback has not been called.
        callback.onCommonResult(callBack);
    }

    /**
     * 初始化回调代码处理
     */
    public static void callBackInit(Result result) {
        int initCode = PlatformMessage.getInitCode(result);
        String content = PlatformMessage.getContentByCode(initCode);
        String callBack = ResultHandle.getCommonResult(initCode, content,
                "");
        // The event log is written before the callback runs, and only for Result.SUCCESS; other
        // results skip it.
        if(result == Result.SUCCESS)
			MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"4","");
        callBackResult(callBack);
    }

    /**
     * 商品信息回调代码处理
     */
    public static void callBackProductData(Result result, String product) {
        // Stays "" if building the JSON fails, so the listener is still called, with an empty
        // string.
        String callBack = "";
        int dataCode = PlatformMessage.getGoodsDataCode(result);
        try {
            JSONObject root = new JSONObject();
            // product is stored as a string value, so a JSON list passed in arrives as quoted text
            // inside "data", not as a nested array.
            root.put("data", product);
            root.put("state_code", dataCode);
            root.put("message", PlatformMessage.getContentByCode(dataCode));
            callBack = root.toString();
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        callBackResult(callBack);
    }

    /**
     * 登陆回调代码处理
     */
    public static void callBackLogin(Result result, Bundle extras) {
        int loginCode = PlatformMessage.getLoginCode(result);
        String content = PlatformMessage
                .getContentByCode(loginCode);
        String callBack = ResultHandle.getLoginResult(loginCode,
                content, extras);
        // Login and switch-user log the same event tag.
        if(result == Result.SUCCESS)
        	MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"7","");
        callBackResult(callBack);
    }

    /**
     * 切换账号回调代码处理
     */
    public static void callBackSwitchUser(Result result, Bundle extras) {
        int switchUserCode = PlatformMessage.getSwitchUserCode(result);
        String content = PlatformMessage
                .getContentByCode(switchUserCode);
        // Switch-user reuses the login payload builder, so its result has the same shape as a
        // login result and differs only in the code.
        String callBack = ResultHandle.getLoginResult(switchUserCode,
                content, extras);
        if(result == Result.SUCCESS)
        	MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"7","");
        callBackResult(callBack);
    }

    /**
     * 退出回调代码处理
     */
    public static void callBackExit(Result result) {
        int exitCode = PlatformMessage.getExitCode(result);
        String content = PlatformMessage.getContentByCode(exitCode);
        String callBack = ResultHandle.getCommonResult(exitCode, content,
                "");
        callBackResult(callBack);
    }

    /**
     * 客服中心回调代码处理
     */
    public static void callBackQuestion(Result result) {
        int questionCode = PlatformMessage.getQuestionCode(result);
        String content = PlatformMessage
                .getContentByCode(questionCode);
        String callBack = ResultHandle.getCommonResult(questionCode,
                content, "");
        callBackResult(callBack);
    }

    public static void callBackBaseWebview(Result result, String base_webview_action) {
        int code = PlatformMessage.getBaseWebviewCode(result);
        String content = PlatformMessage
                .getContentByCode(code);
        // The webview action string is passed in the third argument, the slot the other methods
        // use for their extra data.
        String callBack = ResultHandle.getCommonResult(code,
                content, base_webview_action);
        callBackResult(callBack);
    }

    /**
     * 支付回调处理
     */
    public static void callBackPay(Result result, String uid,
                                   String outerOrderId, GoodsItem goodsItem) {
        int payCode = PlatformMessage.getPayCode(result);

        String content = PlatformMessage.getContentByCode(payCode);
        String callBack = ResultHandle.getPayResult(payCode, uid, outerOrderId, goodsItem,
                content);
        callBackResult(callBack);
    }

    /**
     * 支付回调验证
     */
    public static void callBackPayVerify(Result result, String uid, String outerOrderId, GoodsItem goods) {
        // Uses the same code mapping and payload builder as callBackPay, so a verification result
        // has the same shape as a pay result.
        int payVerifyCode = PlatformMessage.getPayCode(result);
        String content = PlatformMessage.getContentByCode(payVerifyCode);
        String callBack = ResultHandle.getPayResult(payVerifyCode, uid, outerOrderId, goods, content);
        callBackResult(callBack);
    }

    /**
     * 分享回调处理
     */
    public static void callBackShare(Result result) {
        int shareCode = PlatformMessage.getShareCode(result);
        String content = PlatformMessage.getContentByCode(shareCode);
        String callBack = ResultHandle.getCommonResult(shareCode, content,
                "");
        callBackResult(callBack);
    }

    /**
     * 获取截图路径回调
     */
    public static void callBackImagePath(Result result, String ImagePath) {
        int imagePathCode = PlatformMessage.getImagePathCode(result);
        String content = PlatformMessage.getContentByCode(imagePathCode);
        String callBack = ResultHandle.getCommonResult(imagePathCode, content,
                ImagePath);
        callBackResult(callBack);
    }

    /**
     * 获取保存截图回调
     */
    public static void callBackDoSaveImageToPhotoLibrary(Result result) {
        int saveImageCode = PlatformMessage.getDosaveImageToPhotoLibrarycode(result);
        String content = PlatformMessage.getContentByCode(saveImageCode);
        String callBack = ResultHandle.getCommonResult(saveImageCode, content,
                "");
        callBackResult(callBack);
    }

    /**
     * 当前host ip回调
     */
    public static void callBackHost(Result result, String content) {
        int code = PlatformMessage.getHostCode(result);
        String message = PlatformMessage.getContentByCode(code);
        // Built by hand with the same three keys as product data. If a put fails, the partly
        // filled object is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("data", content);
            jsonObject.put("state_code", code);
            jsonObject.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callBackResult(jsonObject.toString());
    }

    /**
     * 登出回调代码处理
     */
    public static void callBackLogout(Result result) {
        int logoutCode = PlatformMessage.getLogoutCode(result);
        String content = PlatformMessage
                .getContentByCode(logoutCode);
        String callBack = ResultHandle.getCommonResult(logoutCode,
                content, "");
        callBackResult(callBack);
    }

    /**
     * 验证token回调
     */
    public static void callbackVerifyToken(Result result, String extras) {
        int verifyTokenCode = PlatformMessage.getVerifyTokenCode(result);
        String content = PlatformMessage
                .getContentByCode(verifyTokenCode);
        String callBack = ResultHandle.getCommonResult(verifyTokenCode, content,
                extras);
        callBackResult(callBack);
    }

    /**
     * 查询充值历史信息
     */
    public static void callbackPayHistory(Result result, String goodshistory) {
        // Uses getGoodsCode, a separate mapping from the getGoodsDataCode used by
        // callBackProductData.
        int payHistoryCode = PlatformMessage.getGoodsCode(result);
        String content = PlatformMessage.getContentByCode(payHistoryCode);
        String callBack = ResultHandle.getCommonResult(payHistoryCode,
                content, goodshistory);
        callBackResult(callBack);
    }

    /**
     * 设置游戏数据
     */
    public static void callbackDoSetExtData(Result result, String roleArea,
                                            String roleInfo) {
        int extDataCode = PlatformMessage.getDoSetextDataCode(result);
        String content = PlatformMessage.getContentByCode(extDataCode);
        // Both role strings are passed to ResultHandle, which builds the payload from them.
        String callBack = ResultHandle.getExDataResult(extDataCode,
                content, roleArea, roleInfo);
        callBackResult(callBack);
    }
}
