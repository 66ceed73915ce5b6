/*
 * Connects the SDK's customer-service entry points to an instant-messaging library. init sets up
 * the library and its login parameters on the UI thread; callCustomerService asks the platform
 * server for IM credentials and then opens a one-to-one chat with the returned agent account. The
 * server reply fills uid, token and kefuuid, which the IM login success callback later reads. A
 * listener added in onResume and removed in onPause raises a shared flag on user-visible text, and
 * the start callback registered in init opens the customer-service page once and clears that flag.
 * A separate path launches the web help page.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMLogLevel;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.qcloud.presentation.business.InitBusiness;
import com.tencent.qcloud.presentation.business.LoginBusiness;
import com.tencent.qcloud.timchat.TencentImApplicationLike;
import com.tencent.qcloud.timchat.model.Contants;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.tencent.qcloud.utils.IMCallbackHandle;
import com.tencent.qcloud.utils.OnHandleImCallback;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.CustomerServiceApi;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.SignUtils;
import com.obvanix.sdk.channel.platform.tools.SystemUtils;
import com.obvanix.sdk.channel.platform.ui.activity.CustomServiceActivity;

import java.util.List;

import org.json.JSONObject;

/**
 * 客服sdk接入
 *
 */
public class CustomerServiceImpl implements CustomerServiceApi {
    /**
     * Sent as the platform field of the customer-service login request to identify the Android
     * client.
     */
    private final int PLATFORM_ANDROID_TYPE = 2;
    private Context mContext;
    private Activity mActivity;
    /**
     * Keys looked up in the channel parameters; both values must parse as integers, or IM login
     * setup is skipped.
     */
    private static final String TECENTIM_ACCOUNT_TYPE = "tecentim_account_type";
    private static final String TECENTIM_SDK_APPID = "tecentim_sdk_appid";
    /**
     * Filled from the server reply in callCustomerService; kefuuid is the agent account the chat
     * opens with and is read again by myTimCallBack after an IM login.
     */
    private String uid;
    private String token;
    private String kefuuid;

    // 腾讯im
    private TencentImApplicationLike imApplicationLike;
    private OnHandleImCallback onHandleImCallback;

    /**
     * 服务端返回码: 0.成功 :{“code”:0,”data”:{...}} 1.创建IM出错:{“code”:1,”data”:null}
     * 2.创建客服IM出错:{“code”:2,”data”:null} 3.IM用户超限:{“code”:3,”data”:null}
     * -1.缺少参数 5. 签名错误 :{“code”:5,”data”:null}
     */
    // 创建im失败
    private static final int RES_CREATEIM_FAIL = 1;
    // 创建客服im失败
    private static final int RES_CREATE_CS_FAIL = 2;
    // im用户超限
    private static final int RES_IM_USERNUM_LIT = 3;
    // 缺少参数
    private static final int RES_NEED_PARAM = -1;
    // 成功
    private static final int RES_SUCCESS = 0;
    // 签名错误
    private static final int RES_SIGN_ERROR = 5;

    @Override
    public void init(final Activity activity, final PlatformConfig config) {
        // All IM setup runs on the UI thread, so init can return before it finishes, and mContext
        // and the start callback are set later.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // im init
                TencentImApplicationLike.onCreate(activity);
                // The level is passed as the enum ordinal: WARN in debug mode and ERROR otherwise.
                int loglvl;
                if (PlatformConfig.MODE_DEBUG == config.getDebugMode()) {
                    // 开发阶段打印 warning 级别日志，发布后只打印 error 级别日志
                    loglvl = TIMLogLevel.WARN.ordinal();
                } else {
                    loglvl = TIMLogLevel.ERROR.ordinal();
                }
                InitBusiness.start(activity.getApplicationContext(), loglvl);

                mContext = activity;

                // login
                initLoginBusiness();

                // 开启ChatActivity
                onHandleImCallback = new OnHandleImCallback() {
                    @Override
                    public void CallbackImStart(String callBackResult) {
                        // The flag is raised by myMessageListener when a user-visible text message
                        // arrives; clearing it after opening the page stops later start callbacks
                        // from reopening it until another message arrives.
                        if (Contants.IM_NEEDSHOW_FLAG) {
                            // 开启客服页面
                            callCustomerService(activity);
                            Contants.IM_NEEDSHOW_FLAG = false;
                        }
                    }
                };
                IMCallbackHandle.setCallback(onHandleImCallback);
            }
        });

    }

    private void initLoginBusiness() {
        int account_type;
        int sdk_appid;
        // A parse error, including parseInt on a missing parameter, is logged and returns early
        // without calling initLoginBusiness.
        try {
            account_type =
                    Integer.parseInt(PlatformConfig.getChannelParam(TECENTIM_ACCOUNT_TYPE));
            sdk_appid = Integer.parseInt(PlatformConfig.getChannelParam(TECENTIM_SDK_APPID));
        } catch (Exception e) {
            e.printStackTrace();
            PlatformLog.d("initLoginBusiness failed ,check param");
            return;
        }

        LoginBusiness.initLoginBusiness(account_type, sdk_appid);
    }

    @Override
    public void login(Activity activity) {

    }

    @Override
    public void logout(Activity activity) {
        // Logout runs asynchronously and its outcome is only logged; the caller is not told
        // whether it succeeded.
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                PlatformLog.d("txim logout failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess() {
                PlatformLog.d("txim logout onSuccess ");
            }
        });
    }

    @Override
    public void switchUser(Activity activity) {
        // Switching user only logs out of IM; the next callCustomerService compares the IM login
        // user with the returned uid and logs in again when they differ.
        logout(activity);
    }

    // 设置腾讯im的回调
    private TIMCallBack myTimCallBack = new TIMCallBack() {
        @Override
        public void onError(int errorCode, String errorMessage) {
            PlatformLog.d("TIMCallBack error ! res is " + errorMessage);
        }

        @Override
        public void onSuccess() {
            // Runs only after LoginBusiness.loginIm succeeds and opens the chat with whatever
            // mContext and kefuuid hold at that moment, so a later callCustomerService can change
            // which activity and agent are used.
            PlatformLog.d("TIMCallBack  onSuccess ,start chating !");
            ChatActivity.navToChat(mContext, kefuuid, TIMConversationType.C2C);
        }
    };

    @Override
    public void callCustomerService(Activity activity) {
        mContext = activity;
        mActivity = activity;
        ChannelGameInfo mGameInifo = null;
        PlatformConfig mConfig = null;
        // Any exception while fetching game info or config aborts before a request is built.
        try {
            mGameInifo = InstanceCore.getGameInfo();
            mConfig = InstanceCore.getConfig();
        } catch (Exception e) {
            e.printStackTrace();
            PlatformLog.e("please check init pararm,just return");
            return;
        }
        // The same ts string is placed in the payload and in the signature input, so the signature
        // covers the posted timestamp.
        String ts = SystemUtils.getTime();
        JSONObject jsonObject = new JSONObject();
        try {
            String appKey = InstanceCore.getConfig().getAppKey();
            String channelId = InstanceCore.getConfig().getChannelId();
            String userId = mGameInifo.getGameUid();
            String deviceId = mConfig.getDeviceId();
            jsonObject.put("appKey", appKey);
            jsonObject.put("channelId", channelId);
            jsonObject.put("userId", userId);
            jsonObject.put("roleId", mGameInifo.getRoleId());
            jsonObject.put("roleName", mGameInifo.getGameName());
            jsonObject.put("serverId", mGameInifo.getServerId());
            jsonObject.put("serverName", mGameInifo.getServerName());
            jsonObject.put("roleLevel", mGameInifo.getRoleLevel());
            jsonObject.put("vipInfo", mGameInifo.getVipLevel());
            jsonObject.put("phoneModel", mConfig.getPhoneModel());
            jsonObject.put("phoneSystem", mConfig.getPhoneSystem());
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("platform", PLATFORM_ANDROID_TYPE);
            jsonObject.put("ts", ts);
            // Signs five of the posted fields plus the fixed key TXIM; see getSign for the order
            // in which they are joined.
            String sign = getSign(appKey, channelId, userId, deviceId, ts, "TXIM");
            jsonObject.put("sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
            PlatformLog.e("callCustomerService getjsoninfo error ,please check");
            return;
        }

        // The reply is a JSON object with an integer code; only code 0 carries a data object, each
        // other known code shows a toast, and unknown codes are ignored.
        NetworkPlatform.getInstance().requestCustomerServiceLogin(jsonObject,
                new OnNetworkCallBack<String, String>() {
                    @Override
                    public void onHandlerFinish(Object[] params,
                                                HandleStatus handleStatus) {
                    }

                    @Override
                    public void onHandlerError(Object[] params,
                                               HandleStatus handleStatus, String results,
                                               HandleError error) {
                        PlatformLog.d("requestCustomerServiceLogin  onHandlerError !");
                    }

                    @Override
                    public void onHandlerResult(Object[] params, HandleStatus handleStatus, String result) {
                        // An empty reply is only logged; malformed JSON or missing fields throw
                        // into the catch below and are only logged as well.
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonReg = new JSONObject(result);
                                int code = jsonReg.getInt("code");
                                switch (code) {
                                    case RES_SUCCESS:
                                        // 正常的im开启流程
                                        String data = jsonReg.getString("data");
                                        JSONObject info = new JSONObject(data);
                                        uid = info.getString("uid");
                                        token = info.getString("token");
                                        kefuuid = info.getString("kefuUid");
                                        // 判断用户是否一致，一致直接开启，不一致就重新登录im
                                        String tmpUserId = TIMManager.getInstance().getLoginUser();
                                        if (!TextUtils.isEmpty(tmpUserId)
                                                && tmpUserId.equals(uid)) {
                                            // 直接进入对话框
                                            ChatActivity.navToChat(mContext, kefuuid, TIMConversationType.C2C);
                                        } else {
                                            PlatformLog.d("do im");
                                            // 重新登陆腾讯im，提供一个成功回调
                                            LoginBusiness.loginIm(uid, token, myTimCallBack);
                                        }
                                        break;
                                    case RES_NEED_PARAM:
                                        // The toast is posted through mActivity.runOnUiThread so
                                        // it is shown on the UI thread whichever thread delivers
                                        // the network result.
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(mContext, "缺少参数", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                        break;
                                    case RES_CREATEIM_FAIL:
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(mContext, "创建IM失败", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                        break;
                                    case RES_CREATE_CS_FAIL:
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(mContext, "创建客服IM失败", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                        break;
                                    case RES_IM_USERNUM_LIT:
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(mContext, "IM用户超限", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                        break;
                                    case RES_SIGN_ERROR:
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(mContext, "签名错误", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                        break;
                                    // Codes without a case produce no message and no log.
                                    default:
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                PlatformLog.d("requestCustomerServiceLogin  onHandlerResult error !");
                            }

                        } else {
                            PlatformLog.d("requestCustomerServiceLogin  onHandlerResult is empty !");
                        }
                    }

                });
    }

    // 生成sign
    private String getSign(String appKey, String channelId, String userId, String deviceId, String ts, String infoKey) {
        // Stays empty if hashing throws, and that empty sign is still sent in the request.
        String sign = "";
        // Joins the values without separators in the order ts, appKey, channelId, userId,
        // deviceId, infoKey; for example t1, k, c, u, d and TXIM hash the string t1kcudTXIM, so
        // any change to the order changes the signature.
        String str = ts + appKey + channelId + userId + deviceId + infoKey;
        try {
            sign = SignUtils.stringToMD5(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }

    @Override
    public void addCustomerServiceListern(Activity activity, TIMMessageListener listern) {
        // Passes the listener straight to the IM manager; the activity argument is not used.
        TIMManager.getInstance().addMessageListener(listern);
    }

    @Override
    public void removeCustomerServiceListern(Activity activity, TIMMessageListener listern) {
        // A null listener is skipped here, while the add method forwards whatever it receives.
        if (listern != null) {
            TIMManager.getInstance().removeMessageListener(listern);
        }
    }

    // 需要每次添加listerner
    private TIMMessageListener myMessageListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> msgs) {
            // 接到消息,弹框。去掉系统消息
            for (TIMMessage msg : msgs) {
                // Checks every element of every message, but only text elements; text containing
                // the #SYSTEM?:# marker counts as a system message and does not raise the flag.
                for (int i = 0; i < msg.getElementCount(); ++i) {
                    TIMElem elem = msg.getElement(i);
                    if (elem.getType() == TIMElemType.Text) {
                        TIMTextElem elemText = (TIMTextElem) elem;
                        if (!elemText.getText().contains("#SYSTEM?:#")) {
                            PlatformLog.d("im get a message");
                            Contants.IM_NEEDSHOW_FLAG = true;
                        }
                    }
                }
            }
            return false;
        }
    };

    /**
     * Pairs with onPause: the listener is added on every resume and removed on every pause, so the
     * show flag is only raised while this activity is resumed.
     */
    @Override
    public void onResume(Activity activity) {
        // 添加Listen用于控制提示框
        TIMManager.getInstance().addMessageListener(myMessageListener);
    }

    @Override
    public void onPause(Activity activity) {
        // 去除监听
        TIMManager.getInstance().removeMessageListener(myMessageListener);
    }

    // 全渠道客服问题提交网页
    @Override
    public void callCustomerServiceWeb(Activity activity) {
        // The class is looked up by name at runtime, so closeTips is invoked only when that lookup
        // finds the method with an Activity parameter; the web page opens either way.
        String CHANNEL_ACCESS_IMPL_CLASSNAME = "com.obvanix.sdk.platform.impl.ChannelAccessImpl";
        if (ClassUtils.findMethod(CHANNEL_ACCESS_IMPL_CLASSNAME, "closeTips", new Object[]{activity}, Activity.class)) {
            ClassUtils.invokeMethod(CHANNEL_ACCESS_IMPL_CLASSNAME, "closeTips", new Object[]{activity}, Activity.class);
        }

        Intent intent = new Intent(activity, CustomServiceActivity.class);
        activity.startActivity(intent);
    }
}
