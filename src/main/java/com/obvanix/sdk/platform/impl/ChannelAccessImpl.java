/*
 * Connects the channel layer to PDManager. init builds PDInfo from channel params and starts
 * PDManager with this object as its result callback, and later login, logout, pay, role updates,
 * user-center and float-window calls are forwarded to PDManager. PDManager reports back through
 * onCommonResult with a JSON state_code, which is turned into PlatformCallbackHandle init, login,
 * logout and pay callbacks. The pay callbacks read the game info stored by gameStarted and the
 * order and goods stored by pay. A Tencent IM listener, attached in onResume and removed in
 * onPause, sets isHit and shows a tips point when a non-system text arrives, so that a later code
 * 111 opens customer service.
 */
package com.obvanix.sdk.platform.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDGameInfo;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.sdk.channel.platform.PlatformChannel;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.CallBack.OnPDHandleCallback;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.pd.config.PDPayItem;
import com.obvanix.pd.share.PDShareCallback;

import java.util.List;

import org.json.JSONObject;

public class ChannelAccessImpl implements ChannelAccessible, OnPDHandleCallback {
    private CallbackManager facebookCallMa;
    private PlatformConfig mPlatformConfig;
    private Context mContext;
    private Activity mActivity;
    private ChannelGameInfo mGameInfo;
    /**
     * This stays 0 unless init reads a floatwindow_offset param, in which case it becomes 1.
     * onResume uses it to choose which showFloatWindow overload to call.
     */
    private int float_window_default_flag = 0;
    /**
     * Parsed from the floatwindow_offset param and only read when the flag above is non-zero.
     */
    private int floatwindow_offset;
    /**
     * Set by a customer-service text message or by state_code 112. checkForIM reads it and clears
     * it on code 111.
     */
    private boolean isHit = false;
    /**
     * One PDGameInfo is reused for every update. gameStarted fills it, and doSetExtData overwrites
     * only the six role fields, so fields such as VIP level and balance keep their gameStarted
     * values.
     */
    private PDGameInfo mpdGameInfo = new PDGameInfo();
    PDInfo mPDInfo = new PDInfo();
    /**
     * pay records the goods and the order id so a later pay result (codes 108 to 110) can report
     * them. A second pay before the first result replaces both.
     */
    private GoodsItem mgoodsItem;
    private String morderId;

    /**
     * Receives results from PDManager, which gets this object in init. The JSON must hold an
     * integer state_code: 100/101 map to init, 102/103 to login, 104/105 to logout, 108/109/110 to
     * pay success, failure and cancel, and 111/112 to customer service. Other codes do nothing,
     * and the raw result is logged at the end even when parsing fails.
     */
    public void onCommonResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int stat_code = jsonObject.getInt("state_code");
            switch (stat_code) {
                case 100:
                    PlatformCallbackHandle.callBackInit(Result.SUCCESS);
                    break;
                case 101:
                    PlatformCallbackHandle.callBackInit(Result.FAILED);
                    break;
                case 102:
                    // Code 102 needs string fields token and userid. If either is missing,
                    // getString throws, the catch below drops the result, and no login callback
                    // fires.
                    this.token = jsonObject.getString("token");
                    this.userId = jsonObject.getString("userid");
                    Bundle b = new Bundle();
                    b.putString("userip", this.mPlatformConfig.getIp());
                    b.putString("deviceid", this.mPlatformConfig.getDeviceId());
                    // isdebug is "1" only when the config mode equals MODE_DEBUG, otherwise "0".
                    b.putString("isdebug", this.mPlatformConfig.getDebugMode() == PlatformConfig.MODE_DEBUG ? "1" : "0");
                    b.putString("channel_id", this.mPlatformConfig.getChannelId());
                    b.putString("opcode", "10001");
                    // The token and the userid are stored globally before the login success callback fires.
                    InstanceCore.setPd_token(this.token);
                    InstanceCore.setPd_uid(this.userId);
                    b.putString("token", this.token);
                    b.putString("oid", this.userId);
                    // Event "6" marks login success; PdPlatformService logs "5" when login is
                    // requested.
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "6", "");
                    PlatformCallbackHandle.callBackLogin(Result.SUCCESS, b);
                    break;
                case 103:
                    PlatformCallbackHandle.callBackLogin(Result.FAILED, new Bundle());
                    break;
                case 104:
                    PlatformCallbackHandle.callBackLogout(Result.SUCCESS);
                    break;
                case 105:
                    PlatformCallbackHandle.callBackLogout(Result.FAILED);
                    break;
                case 108:
                    // mGameInfo is null until gameStarted runs. In that case getGameUid throws,
                    // the catch swallows the exception, and no pay callback is made.
                    PlatformCallbackHandle.callBackPay(Result.SUCCESS, this.mGameInfo.getGameUid(), this.morderId, this.mgoodsItem);
                    break;
                case 109:
                    PlatformCallbackHandle.callBackPay(Result.FAILED, this.mGameInfo.getGameUid(), this.morderId, this.mgoodsItem);
                    break;
                case 110:
                    PlatformCallbackHandle.callBackPay(Result.CANCEL, this.mGameInfo.getGameUid(), this.morderId, this.mgoodsItem);
                    break;
                case 111:
                    // Customer service opens only if isHit was set since the last check; otherwise
                    // nothing happens.
                    this.checkForIM();
                    break;
                case 112:
                    // Code 112 sets isHit and opens customer service at once, and isHit stays true
                    // here, so a later 111 opens it again.
                    isHit = true;
                    PlatformChannel.callCustomerService(mActivity);

            }
        } catch (Exception e) {
            // Parse errors and exceptions from the callbacks are swallowed; the result is still
            // logged below.
            ;
        }

        PDLog.d(result);
    }

    private void checkForIM() {
        if(isHit) {
            PlatformChannel.callCustomerService(mActivity);
            isHit = false;
        }
    }

    public void init(Activity activity, PlatformConfig platformConfig) {
        this.mPlatformConfig = platformConfig;
        this.mContext = activity;
        this.mActivity = activity;
        // Channel params are read by key. Missing qq, wx and sina keys become empty strings, while
        // app_key, google_id and the AppsFlyer key are passed on as read.
        String App_key = PlatformConfig.getChannelParam("app_key");
        String qq_key = PlatformConfig.getChannelParam("qq_key");
        String sina_key = PlatformConfig.getChannelParam("sina_key");
        String google_id = PlatformConfig.getChannelParam("google_id");
        String float_offset = PlatformConfig.getChannelParam("floatwindow_offset");
        String pd_appslfyer_key = PlatformConfig.getChannelParam("pd_appslfyer_key");
        // Without floatwindow_offset the default float-window position is used, as the log line
        // says. A non-numeric value makes parseInt throw out of init before PDManager starts.
        if(TextUtils.isEmpty(float_offset)) {
            PlatformLog.e("没有配置悬浮球位置,使用默认配置");
        } else {
            this.floatwindow_offset = Integer.parseInt(float_offset);
            this.float_window_default_flag = 1;
        }

        boolean Debug;
        boolean flagScreenlandscape;
        if(qq_key == null) {
            qq_key = "";
        }

        String wx_key = PlatformConfig.getChannelParam("wx_key");
        if(wx_key == null) {
            wx_key = "";
        }

        if(sina_key == null) {
            sina_key = "";
        }

        // Only "1", compared ignoring case, turns debug mode on.
        if(PlatformConfig.getChannelParam("debug_mode").equalsIgnoreCase("1")) {
            Debug = true;
        } else {
            Debug = false;
        }

        this.mPDInfo.setAppKey(App_key);
        this.mPDInfo.setDebugMoudle(Debug);
        this.mPDInfo.setChannelId(this.mPlatformConfig.getChannelId());
        this.mPDInfo.setQqKey(qq_key);
        this.mPDInfo.setWxKey(wx_key);
        this.mPDInfo.setSinaWeiboKey(sina_key);
        this.mPDInfo.setGoogleLoginID(google_id);
        flagScreenlandscape = this.mPlatformConfig.isLandscape();
        if(flagScreenlandscape) {
            this.mPDInfo.setScreenlandscape(true);
        } else {
            this.mPDInfo.setScreenlandscape(false);
        }

        boolean flagShowTitle;
        // The literal is on the left, so a missing flag_show_text_title reads as false. The title
        // flag is only ever set to true here.
        if("1".equalsIgnoreCase(PlatformConfig.getChannelParam("flag_show_text_title"))) {
            flagShowTitle = true;
        } else {
            flagShowTitle = false;
        }

        if(flagShowTitle) {
            this.mPDInfo.setBshowTextTitle(true);
        }

        // PDManager gets this object as its callback, so its results return through
        // onCommonResult; the debug URLs are set after this call.
        PDManager.getInstance().init(activity, this.mPDInfo, this);

        String strZLDomain;
        // The debug URLs override PDManager's defaults only in debug mode and only for params that
        // are present.
        if(Debug) {
            strZLDomain = PlatformConfig.getChannelParam("debug_account_url");
            if(strZLDomain != null) {
                PDManager.getInstance().PDSetDebugAccountURL(strZLDomain);
            }

            strZLDomain = PlatformConfig.getChannelParam("debug_center_url");
            if(strZLDomain != null) {
                PDManager.getInstance().PDSetDebugUserCenterURL(strZLDomain);
            }

            strZLDomain = PlatformConfig.getChannelParam("debug_billing_url");
            if(strZLDomain != null) {
                PDManager.getInstance().PDSetDebugBillingURL(strZLDomain);
            }
        }

        try {
            // The TelephonyManager device id is handed to AppsFlyer. Any failure here, such as a
            // missing permission, is ignored and tracking still starts below.
            TelephonyManager tm = (TelephonyManager)this.mContext.getSystemService(Context.TELEPHONY_SERVICE);
            AppsFlyerLib.getInstance().setImeiData(tm.getDeviceId());
        } catch (Exception e) {
            ;
        }

        AppsFlyerLib.getInstance().startTracking(activity.getApplication(), pd_appslfyer_key);
        View decorView = this.mActivity.getWindow().getDecorView();
        // These flags hide the navigation and status bars of the main Activity and are set only
        // once, here in init.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * auto is not used and an empty Bundle is passed. The outcome arrives later through
     * onCommonResult as code 102 or 103.
     */
    public void login(Activity activity, boolean auto) {
        Bundle bundle = new Bundle();
        PDManager.getInstance().login(activity, bundle);
    }

    public void logout(Activity activity) {
        PDManager.getInstance().logout(activity);
    }

    public void exit(Activity activity) {
        // Reports exit success immediately without involving PDManager.
        PlatformCallbackHandle.callBackExit(Result.SUCCESS);
    }

    /**
     * Keeps gameInfo for the pay callbacks and copies its fields into the shared PDGameInfo, with
     * the game name copied as the role name. The updateUserInfo kind is 0 here, 1 for a level-up
     * and 2 for role creation in doSetExtData.
     */
    public void gameStarted(Activity activity, ChannelGameInfo gameInfo) {
        this.mGameInfo = gameInfo;
        this.mpdGameInfo.setRoleLevel(gameInfo.getRoleLevel());
        this.mpdGameInfo.setRolename(gameInfo.getGameName());
        this.mpdGameInfo.setRoleId(gameInfo.getRoleId());
        this.mpdGameInfo.setServerId(gameInfo.getServerId());
        this.mpdGameInfo.setServerName(gameInfo.getServerName());
        this.mpdGameInfo.setChannelOid(gameInfo.getChannelOid());
        this.mpdGameInfo.setVipLevel(gameInfo.getVipLevel());
        this.mpdGameInfo.setGameUid(gameInfo.getGameUid());
        this.mpdGameInfo.setBalance(gameInfo.getBalance());
        this.mpdGameInfo.setPartyName(gameInfo.getPartyName());
        this.mpdGameInfo.setPushInfo(gameInfo.getPushInfo());
        this.mpdGameInfo.setToken(gameInfo.getToken());
        PDManager.getInstance().updateUserInfo(this.mpdGameInfo, 0);
    }

    public void pay(Activity activity, String orderId, GoodsItem goodsItem) {
        this.mgoodsItem = goodsItem;
        this.morderId = orderId;
        Bundle bundle = new Bundle();
        String goodsName = goodsItem.getGoodsName();
        String goodsNumber = goodsItem.getGoodsNumber();
        String goodsId = goodsItem.getGoodsId();
        String goodsRegisterId = goodsItem.getGoodsRegisterId();
        Double goodsPrice = goodsItem.getGoodsPrice();
        // The boxed price is unboxed here, so a null price throws after the order and goods are
        // already stored. The order id also travels inside the PDPayItem.
        PDPayItem mpdPayItemItem = new PDPayItem(goodsName, goodsNumber, goodsId, goodsRegisterId, goodsPrice.doubleValue(), orderId);
        bundle.putSerializable("pdpayItem", mpdPayItemItem);
        PDManager.getInstance().dopay(activity, bundle);
    }

    public boolean payHistory(Activity activity) {
        // No pay history is offered, so this always returns false.
        return false;
    }

    public void zdcCenter(Activity activity) {
    }

    public void userCenter(Activity activity) {
        PDManager.getInstance().usercenter(activity);
    }

    public void serviceCenter(Activity activity) {
    }

    public void floatWindow(Activity activity, boolean show, int x, int y) {
        // show, x and y are ignored, and every call opens the user center.
        this.userCenter(activity);
    }

    public void extCommonAPI(Activity activity, Bundle bundle) {
    }

    /**
     * Only api ids 0 and 10 to 14 return true. Every other value, listed or not, falls through to
     * false.
     */
    public boolean apiAvailable(int api) {
        boolean flag = false;
        switch(api) {
            case 0:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                flag = true;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 15:
            case 16:
            case 17:
            default:
                flag = false;
        }

        return flag;
    }

    public void switchUser(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The result goes to PDManager first, then to the Facebook share helper when it has an
        // instance.
        PDManager.getInstance().PDSDKonActivityResult(requestCode, resultCode, data);
        if(FaceBookShareUtils.getInstance() != null) {
            FaceBookShareUtils.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        }

    }

    public void onResume(Activity activity) {
        // The configured offset is used only when init parsed one.
        if(this.float_window_default_flag != 0) {
            PDManager.getInstance().showFloatWindow(activity, this.floatwindow_offset);
        } else {
            PDManager.getInstance().showFloatWindow(activity);
        }
        // The IM listener is added here and removed in onPause, so customer-service messages raise
        // the tips point only while the Activity is resumed.
        PlatformChannel.addCustomerServiceListern(activity,timMessageListener);

    }

    public void onPause(Activity activity) {
        PDManager.getInstance().hideFloatWindow(activity);
        PlatformChannel.removeCustomerServiceListern(activity,timMessageListener);
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void resourceClear(Activity activity) {
    }

    public String doSetExtData(Activity activity, String data, String type) {
        // Only RoleLevelUp and CreateRole are handled; other types do nothing, and "" is returned
        // in every case. A null type throws NullPointerException from the string switch.
        switch(type) {
            case "RoleLevelUp":
                try {
                    // If a key is missing, parsing stops partway. Fields set before it stay
                    // changed in mpdGameInfo, but updateUserInfo is skipped.
                    JSONObject object = new JSONObject(data);
                    // If a key is missing, the fields set before it stay changed, and the break in
                    // the catch skips updateUserInfo.
                    this.mpdGameInfo.setGameUid(object.getString("GameUid"));
                    this.mpdGameInfo.setRoleId(object.getString("RoleId"));
                    this.mpdGameInfo.setRolename(object.getString("RoleName"));
                    this.mpdGameInfo.setServerId(object.getString("ServerId"));
                    this.mpdGameInfo.setServerName(object.getString("ServerName"));
                    this.mpdGameInfo.setRoleLevel(object.getString("RoleLevel"));
                } catch (Exception e) {
                    e.printStackTrace();
                    PDLog.e("拓展数据解析错误");
                    break;
                }

                // Reached only when all six keys parsed; update kind 1 marks a level-up.
                PDManager.getInstance().updateUserInfo(this.mpdGameInfo, 1);
                break;
            case "CreateRole":
                try {
                    JSONObject object = new JSONObject(data);
                    this.mpdGameInfo.setGameUid(object.getString("GameUid"));
                    this.mpdGameInfo.setRoleId(object.getString("RoleId"));
                    this.mpdGameInfo.setRolename(object.getString("RoleName"));
                    this.mpdGameInfo.setServerId(object.getString("ServerId"));
                    this.mpdGameInfo.setServerName(object.getString("ServerName"));
                    this.mpdGameInfo.setRoleLevel(object.getString("RoleLevel"));
                } catch (Exception e) {
                    e.printStackTrace();
                    PDLog.e("拓展数据解析错误");
                    break;
                }

                // Kind 2 marks role creation. Because this is the last case, execution falls out
                // of the switch to the return.
                PDManager.getInstance().updateUserInfo(this.mpdGameInfo, 2);
        }

        return "";
    }

    public static void closeTips(Activity activity) {
        // Hides the tips point that callTipsPoint in the IM listener shows; as a static method it
        // needs no instance.
        PDManager.getInstance().hideTipsPoint();
    }

    public void onNewIntent(Intent intent) {
    }

    public void onStart(Activity activity) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Set from a code 102 login result, which also stores both values in InstanceCore.
     */
    String token;
    String userId;

    private TIMMessageListener timMessageListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> msgs) {
           // Each text element of each new message is checked, and every element whose text lacks
           // the "#SYSTEM?:#" marker sets isHit and shows the tips point again.
           for(TIMMessage msg: msgs){
               for(int i = 0;i<msg.getElementCount();i++){
                   // Non-text elements are skipped; the cast to TIMTextElem happens only after the
                   // type check.
                   if(msg.getElement(i).getType() == TIMElemType.Text){
                       TIMTextElem element = (TIMTextElem) msg.getElement(i);
                        if(!element.getText().contains("#SYSTEM?:#")){
                            //服务客服发送信息
                            PlatformLog.d("添加红点");
                            isHit = true;
                            PDManager.getInstance().callTipsPoint();
                        }
                   }
               }
           }
            return false;
        }
    };

    /**
     * The share helper is a singleton, so each share replaces its activity and callback. The
     * callback only logs success, failure or cancel on the UI thread and reports nothing back to
     * the game.
     */
    public void doShare(final Activity activity, String data) {
        FaceBookShareUtils.getInstance().setActivity(activity);
        FaceBookShareUtils.getInstance().setShareCallback(new PDShareCallback() {
            @Override
            public void onComplete(int i, String s) {
                
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        PlatformLog.d("FaceBook分享成功");
                    }
                });
            
            }
            
            @Override
            public void onError(int i, String s) {
                
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        PlatformLog.d("FaceBook分享失败");
                    }
                });
            
            }
            
            @Override
            public void onCancel(int i, String s) {
                
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        PlatformLog.d("FaceBook取消分享");
                    }
                });
            
            }
        });
        FaceBookShareUtils.getInstance().doShare(data);
    }
}
