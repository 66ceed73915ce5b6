/*
 * Routes every game-facing SDK call to a channel, a push and a customer-service implementation,
 * each created by reflection from a class name, and reports network-backed results back to the
 * game through PlatformCallbackHandle. init builds the PlatformConfig, checks screen orientation,
 * loads the three implementations, registers the channel and push objects in InstanceCore, sets up
 * MBI logging and NetworkCenter, and then initialises each implementation. The other methods read
 * the three fields that init assigns, so init must have passed its reflection step first; before
 * that they are null. gameStarted stores the game info that pay later reads from InstanceCore, and
 * it may replace the push or customer-service object with the full implementation.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.TIMMessageListener;
import com.obvanix.sdk.channel.platform.ReflectResultToGame;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.bean.GoodsList;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.callback.OnCreateOrderCallBack;
import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.QuestionWebviewBaseImpl;
import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.UserDefinedWebviewBaseImpl;
import com.obvanix.sdk.channel.platform.core.impl.base.CustomerServiceEmptyImpl;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.sdk.channel.platform.interfaces.CustomerServiceApi;
import com.obvanix.sdk.channel.platform.interfaces.GameAccessible;
import com.obvanix.sdk.channel.platform.interfaces.LifeCycleAble;
import com.obvanix.sdk.channel.platform.interfaces.PdHttpKeyInterface;
import com.obvanix.sdk.channel.platform.interfaces.PushAccessible;
import com.obvanix.sdk.channel.platform.interfaces.callback.OnHandleCallback;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.network.impl.ErrorParsableImpl;
import com.obvanix.sdk.channel.platform.network.impl.RequestHeadersImpl;
import com.obvanix.sdk.channel.platform.network.impl.ResultParserImpl;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.DesUtil;
import com.obvanix.sdk.channel.platform.tools.FWLUtil;
import com.obvanix.sdk.channel.platform.tools.ImageFilePath;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.channel.platform.ui.Update.Fragment.OnUpdateCallback;
import com.obvanix.sdk.channel.platform.ui.Update.PDPlatformUpdateManager;
import com.obvanix.sdk.channel.platform.ui.activity.PlatformBaseWebActivity;
import com.obvanix.sdk.mbi.callback.MBICallBack;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements both the game API and the lifecycle API, so the hosting activity forwards its
 * lifecycle events here as well as its feature calls.
 */
public class GameAccessImpl implements
        GameAccessible, LifeCycleAble {

    //反射用类名
    private static String  CHANNEL_ACCESS_IMPL_CLASSNAME = "com.obvanix.sdk.platform.impl.ChannelAccessImpl";
    /**
     * Class whose static-style doShare(Activity, String) is invoked through ClassUtils when share
     * is enabled but the channel class has no doShare method.
     */
    private static String  SHAREACCESSIMPPKGNAME= "com.obvanix.sdk.channel.platform.tools.ShareUtils.impl.ShareBaseImp";
    /**
     * Chosen by init when the im flag is not "1"; if loading it fails, a CustomerServiceEmptyImpl
     * is built directly instead.
     */
    private static String  customerEmptyimpl_classname=  "com.obvanix.sdk.channel.platform.core.impl.base.CustomerServiceEmptyImpl";
    /**
     * Loaded by init when the im flag is "1", and by checkStartgameProperty when the properties
     * file later turns im_flag on.
     */
    private static String customerimpl_classname="com.obvanix.sdk.channel.platform.core.impl.CustomerServiceImpl";
    /**
     * Used when the push flag is not "1"; init's fallback also constructs PushBaseImp directly if
     * loading by name fails.
     */
    private static String push_empty_classname="com.obvanix.sdk.channel.platform.core.impl.PushBaseImp";
    /**
     * Full push implementation, selected by push flag "1" in init and again in
     * checkStartgameProperty.
     */
    private static String push_xg_classname="com.obvanix.sdk.channel.platform.core.impl.PushAccessImpl";
    /**
     * Static, so it holds the instance set by the most recent init call across all objects of this
     * class.
     */
    private static ResourcesUtil mResourcesUtil;
    /**
     * Same string as customerimpl_classname; checkStartgameProperty compares the current
     * customer-service object's class name to it to decide whether a reload is needed.
     */
    private static String CUSTOMERSERVICEIMPL_NAME= "com.obvanix.sdk.channel.platform.core.impl.CustomerServiceImpl";
    /**
     * Set at the start of init and read later by the update check, checkStartgameProperty and the
     * property download, none of which receive an activity of their own.
     */
    private Activity myActivity;

    /**
     * 渠道功能接口类对象
     */
    private ChannelAccessible channelAccessible;

    /**
     * Replaced in checkStartgameProperty without updating InstanceCore, so InstanceCore keeps the
     * push object registered during init.
     */
    private PushAccessible pushAccessible;
    /**
     * 平台参数配置对象
     */
    private PlatformConfig platformConfig;
    /**
     * 客服功能接口类对象
     */
    private CustomerServiceApi customerServiceAccessible;

    private Boolean isFirstCheckKey = true;


    /**
     * Runs as an ordered chain, and every early return leaves the later fields unset: a config
     * parse failure reports FAILED, an orientation mismatch only requests a rotation, and a
     * failure to load the channel class reports FAILED.
     */
    @Override
    public void init(Activity activity, boolean debug) {
        PlatformLog.i("init() -> start");
        myActivity=activity;
        // Runs before the config is parsed, so it happens even when init later fails.
        FWLUtil.initManger(activity);
        FWLUtil.startNativeThread();
        // The resource helper must be initialised before any ResourcesUtil.getString lookup, such
        // as the pay-error toast text in pay.
        mResourcesUtil = ResourcesUtil.getInstance();
        //初始化资源解析工具类
        mResourcesUtil.init(myActivity);
        //第一步,解析渠道参数配置
        platformConfig = PlatformConfig.build(activity);
        // The callback has to be installed before callBackInit, because that call reports through
        // whatever callback PlatformCallbackHandle currently holds.
        if (platformConfig == null) {
            PlatformLog.e("platform param init failed,please check common.properties");
            OnHandleCallback callback = new ReflectResultToGame();
            PlatformCallbackHandle.setCallback(callback);
            PlatformCallbackHandle.callBackInit(Result.FAILED);
            return ;
        } else {
            // Only logs the two flags; the flag values that choose push and customer service are
            // read through getPushFlag and getImFlag further down.
            PlatformLog.e("平台配置已经设置完毕,打印日志");

            PlatformLog.e("imflag :" + platformConfig.getImFlag() + "push_flag " + platformConfig.getPush_flag());
        }
        // Debug logging follows the config's debug mode; the debug argument of init is not
        // consulted anywhere in this method.
        PlatformLog.setDebugLog(platformConfig.getDebugMode() == PlatformConfig.MODE_DEBUG);

        //第二步,解析屏幕横竖屏参数配置
        Configuration configuration = activity.getResources().getConfiguration();
        // Init continues only when the current orientation already matches the config, and in that
        // case the game gets the config through onPlatformConfig before any implementation is
        // loaded.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && platformConfig.isLandscape()) {
            OnHandleCallback callback = new ReflectResultToGame();
            PlatformCallbackHandle.setCallback(callback);
            callback.onPlatformConfig(platformConfig);

        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT && !platformConfig.isLandscape()) {
            // Portrait device plus a portrait config takes the same path as the matching landscape
            // case.
            OnHandleCallback callback = new ReflectResultToGame();
            PlatformCallbackHandle.setCallback(callback);
            callback.onPlatformConfig(platformConfig);

        } else {

            // Mismatch, or an undefined orientation: for example, a landscape config on a portrait
            // screen requests landscape and returns, so nothing after this point runs in this call
            // and the fields stay null.
            if (platformConfig.isLandscape())
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;

        }
        //第三步,解析渠道功能接口对象,设置渠道接口对象

        InstanceCore.setConfig(platformConfig);

        // Failure to load the channel implementation is fatal: init reports FAILED to the game and
        // stops. A failure to load the push or customer-service implementation below is logged, and
        // the empty implementation is used instead.
        try {
            // Needs a public no-argument constructor, because newInstance is used, and the class
            // must implement ChannelAccessible or the cast throws and the catch below reports
            // failure.
            Class ChannelAccessClass = Class.forName(CHANNEL_ACCESS_IMPL_CLASSNAME);
            channelAccessible = (ChannelAccessible) ChannelAccessClass.newInstance();

        } catch (Exception er) {
            PlatformLog.e(er);
            OnHandleCallback callback = new ReflectResultToGame();
            PlatformCallbackHandle.setCallback(callback);
            PlatformCallbackHandle.callBackInit(Result.FAILED);
            return;
        }

        String  push_classname;
        // Exactly "1" selects the full push class; any other string, including an empty one,
        // selects the base class.
        if (platformConfig.getPushFlag().equals("1")) {
            push_classname = push_xg_classname;


        }else{
            push_classname = push_empty_classname;
        }
        // Any exception from loading, constructing or casting falls back to a PushBaseImp, so
        // pushAccessible is never null after this block.
        try {
            Class PushAccessClass = Class.forName(push_classname);
            pushAccessible = (PushAccessible) PushAccessClass.newInstance();
        }catch (Exception e) {
            PlatformLog.e(e);
            PlatformLog.e("channel intend push ,but not imp");
            pushAccessible = new PushBaseImp();

        }

        String  cust_classname;
        // Same "1" test as push, using the im flag to choose between the full and empty
        // customer-service classes.
        if (platformConfig.getImFlag().equals("1")) {
            cust_classname =customerimpl_classname;


        }else{
            cust_classname = customerEmptyimpl_classname;
        }
        // Like the push block, the fallback guarantees customerServiceAccessible is non-null from
        // here on.
        try {
            Class CsAccessClass = Class.forName(cust_classname);
            customerServiceAccessible = (CustomerServiceApi) CsAccessClass.newInstance();
        }catch (Exception er) {
            PlatformLog.e(er);
            PlatformLog.e("can not create im iml");
            customerServiceAccessible = new CustomerServiceEmptyImpl();
        }



        // Only channel and push are registered; pay later reaches the channel through
        // InstanceCore.getChannelAccessible rather than the field.
        InstanceCore.setChannelAccessible(channelAccessible);
        InstanceCore.setPushAccessible(pushAccessible);

        //初始化CMBI 方法
        PlatformLog.i("cmbi","init cmbi ->start");
        // MBI is set up with fixed arguments on every init, and its completion callback only
        // writes a log line.
        MBIServiceManager.getInstance().init(activity, "NEWMBI", true, "1.0", new MBICallBack() {
            @Override
            public void onFinished() {
                PlatformLog.i("cmbi", " CMBI INIT IS OK");
            }
        });
        PlatformLog.i("cmbi","init cmbi ->end");

        // NetworkCenter is given its header, parser and error handlers before any request in this
        // method is issued, and its debug flag comes from the same debug-mode comparison as
        // logging.
        NetworkCenter.getInstance().initialize(activity, new RequestHeadersImpl(), new ResultParserImpl(), new ErrorParsableImpl());
        NetworkCenter.getInstance().configNetwork(platformConfig.getDebugMode() == PlatformConfig.MODE_DEBUG, "platform network");

        //第4步  初始化各个接口对象

        channelAccessible.init(activity, platformConfig);
        // The channel is initialised before push, matching the call order used by the other
        // forwarding methods.
        pushAccessible.init(activity,platformConfig);
        //第5步 核查属性列表
        String platform_filename = PropertiesUtil.getCommPro(activity, "platform_property_filename");
        // The platform property download happens only when common.properties names a file; a
        // missing or empty entry skips it.
        if (!TextUtils.isEmpty(platform_filename)) {
            checkPLatformProperty(platform_filename);
        }


        // Only the finish callback acts: it runs the update check through doUpdate with the
        // activity saved in myActivity, so the update check is tied to the HTTP key check.
        NetworkPlatform.checkForHttpKey(new PdHttpKeyInterface() {
            @Override
            public void onHandlerResult() {

            }

            @Override
            public void onHandlerError() {

            }

            @Override
            public void onHandlerFinish() {
                doUpdate(myActivity);
            }
        });



        //第6步 初始化客服接口对象
        customerServiceAccessible.init(activity, platformConfig);



        // Customer service is initialised last, after the key check has been started.
        PlatformLog.i("init() -> finish");
    }



    /**
     * Forwards to channel and then push; the customer-service object is not told about logins.
     */
    @Override
    public void login(Activity activity, boolean isExchange) {
        PlatformLog.d("login() -> start");
        channelAccessible.login(activity, isExchange);
        pushAccessible.login(activity,isExchange);
        PlatformLog.d("login() -> finish");


    }



    /**
     * Unlike login, logout also reaches the customer-service object, in the order channel, push,
     * customer service.
     */
    @Override
    public void logout(Activity activity) {
        PlatformLog.d("logout() -> start");
        channelAccessible.logout(activity);
        pushAccessible.logout(activity);
        customerServiceAccessible.logout(activity);
        PlatformLog.d("logout() -> finish");
    }

    /**
     * Exit reaches channel and push only.
     */
    @Override
    public void exit(Activity activity) {
        PlatformLog.d("exit() -> start");
        channelAccessible.exit(activity);
        pushAccessible.exit(activity);
        PlatformLog.d("exit() -> finish");
    }

    /**
     * gameInfo must be non-null, since its getters are called directly for the MBI account fields.
     */
    @Override
    public void gameStarted(Activity activity, ChannelGameInfo gameInfo) {
        PlatformLog.d("gameStarted() -> start");
        // Stored first, because pay reads the game info from InstanceCore when it creates an
        // order.
        InstanceCore.setGameInfo(gameInfo);
         // May replace the push or customer-service object before the game start is forwarded, so
         // the new object is the one that receives gameStarted below.
         checkStartgameProperty();

        // All three callbacks are empty; the call only starts a key check and nothing here waits
        // on its outcome.
        NetworkPlatform.checkForHttpKey(new PdHttpKeyInterface() {
            @Override
            public void onHandlerResult() {

            }

            @Override
            public void onHandlerError() {

            }

            @Override
            public void onHandlerFinish() {

            }
        });

        // The account id and the user id both take the game uid; the server id becomes the realm,
        // and both MBI logs are printed with these values.
        MBILogManager.mAccount.setAccountid(gameInfo.getGameUid());
        MBILogManager.mAccount.setRoleid(gameInfo.getRoleId());
        MBILogManager.mAccount.setUserid(gameInfo.getGameUid());
        MBILogManager.mAccount.setGamerealm(gameInfo.getServerId());
        MBILogManager.printLoginLog(activity);
        MBILogManager.printGabrielLog(activity);

        channelAccessible.gameStarted(activity, gameInfo);
        pushAccessible.gameStarted(activity,gameInfo);
        PlatformLog.i("gameStart gameinfo is :" + gameInfo.toString());
        PlatformLog.d("gameStarted() -> finish");
    }

    /**
     * Re-reads im_flag and push_flag from common.properties rather than from platformConfig, and
     * loads the full implementation only when a flag is "1" and the current object is some other
     * class; "1".equals also treats a missing entry as off.
     */
    private void  checkStartgameProperty(){
        if ("1".equals(PropertiesUtil.getCommPro(myActivity,"im_flag"))){
            // If the full class is already in place nothing happens, so repeated gameStarted calls
            // do not re-initialise it.
            if (!customerServiceAccessible.getClass().getName().equals(CUSTOMERSERVICEIMPL_NAME)){
                try {
                    Class CsAccessClass= Class.forName(customerimpl_classname);
                    customerServiceAccessible=(CustomerServiceApi) CsAccessClass.newInstance();

                } catch (Exception er) {
                    PlatformLog.e(er);
                    PlatformLog.e("can not create im iml");
                }
                // Runs even when reflection failed, in which case the old object stays and is
                // initialised a second time.
                customerServiceAccessible.init(myActivity, platformConfig);
            }
           
        }

        if ("1".equals(PropertiesUtil.getCommPro(myActivity,"push_flag"))){
            // Same rule for push: a missing class leaves the previous object in the field and
            // calls init on it again.
            if (!pushAccessible.getClass().getName().equals(push_xg_classname)){
                try {
                    Class PushAccessClass= Class.forName(push_xg_classname);
                    pushAccessible=(PushAccessible) PushAccessClass.newInstance();

                } catch (Exception er) {
                    PlatformLog.e(er);
                    PlatformLog.e("can not create push iml");
                }
                pushAccessible.init(myActivity,platformConfig);
            }

        }
    }
    /**
     * Forwarded unchanged to the channel implementation.
     */
    @Override
    public void zdcCenter(Activity activity) {
        PlatformLog.d("zdcCenter() -> start");
        channelAccessible.zdcCenter(activity);
        PlatformLog.d("zdcCenter() -> finish");
    }

    @Override
    public void userCenter(Activity activity) {
        PlatformLog.d("userCenter() -> start");
        channelAccessible.userCenter(activity);
        PlatformLog.d("userCenter() -> finish");
    }

    /**
     * Visibility and coordinates are passed through untouched; only the channel implementation
     * interprets them.
     */
    @Override
    public void floatWindow(Activity activity, boolean visible, int x, int y) {
        PlatformLog.d("floatWindow() -> start   show?" + visible + "  x=" + x + "  y" + y);
        channelAccessible.floatWindow(activity, visible, x, y);
        PlatformLog.d("floatWindow() -> finish");
    }


    /**
     * Switching users reaches channel and customer service, not push.
     */
    @Override
    public void switchUser(Activity activity) {
        PlatformLog.d("switchUser() -> start");
        channelAccessible.switchUser(activity);
        customerServiceAccessible.switchUser(activity);
        PlatformLog.d("switchUser() -> finish");
    }

    /**
     * The product list is requested only from the key check's finish callback, so no request is
     * made unless that callback runs.
     */
    @Override
    public void goodsData(final Activity activity) {
        PlatformLog.d("goodsData() -> start");
        NetworkPlatform.checkForHttpKey(new PdHttpKeyInterface() {
            @Override
            public void onHandlerResult() {

            }

            @Override
            public void onHandlerError() {

            }

            @Override
            public void onHandlerFinish() {
                NetworkPlatform.getInstance().requestProductList(new OnNetworkCallBack<GoodsList, String>() {
                    @Override
                    public void onHandlerResult(Object[] params, HandleStatus handleStatus, GoodsList result) {
                        // A null list on success is sent as "[]", so the game always receives a
                        // JSON array string on success.
                        PlatformCallbackHandle.callBackProductData(Result.SUCCESS, result == null ? "[]" : result.toString());
                    }

                    @Override
                    public void onHandlerError(Object[] params, HandleStatus handleStatus, String errorResult, HandleError handleError) {
                        // On error the raw error text is passed on, or "[]" when there is none.
                        PlatformCallbackHandle.callBackProductData(Result.FAILED, errorResult == null ? "[]" : errorResult);
                    }

                    @Override
                    public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {

                    }
                });
            }
        });



        PlatformLog.d("goodsData() -> end");
    }

    /**
     * Creates a server order first and hands the resulting order id to the channel's payment; the
     * key check must finish before the order request is sent.
     */
    @Override
    public void pay(final Activity activity, final GoodsItem goodsItem, final String customparams) {
        PlatformLog.d("pay() -> start");

        NetworkPlatform.checkForHttpKey(new PdHttpKeyInterface() {
            @Override
            public void onHandlerResult() {

            }

            @Override
            public void onHandlerError() {

            }

            @Override
            public void onHandlerFinish() {
                // Game info comes from InstanceCore, so gameStarted must have run first; the third
                // argument is passed as null.
                NetworkPlatform.getInstance().requestCreateOrder(InstanceCore.getGameInfo(), goodsItem, null, customparams, new OnCreateOrderCallBack() {
                    @Override
                    public void onSuccess(String orderId) {
                        // Payment itself is started through the instance registered in
                        // InstanceCore, which is the channel object loaded in init.
                        InstanceCore.getChannelAccessible().pay(activity, orderId, goodsItem);
                    }

                    @Override
                    public void onFailed(String result) {

                        // 下单返回 code 为 0 时提示支付错误
                        try{
                            // The failure text is decrypted before parsing; for example a
                            // decrypted body of {"code":"0"} shows the pay-error toast, while
                            // {"code":"5"} or a body without a code shows nothing.
                            JSONObject object = new JSONObject(DesUtil.getPdxvReceiveString(result));
                            if(object.has("code")){
                                String code = object.getString("code");
                                if(!code.isEmpty()&&code.equalsIgnoreCase("0")){
                                    // Toasts must be shown from the UI thread, and the order
                                    // callback gives no guarantee about which thread it runs on.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(
                                                    activity,
                                                    activity.getString(ResourcesUtil
                                                            .getString("pd_sdk_platform_toast_pay_error_str")),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }catch (Exception e){
                            // Parse or decrypt errors are printed and swallowed, so the failure
                            // report below is still sent.
                            e.printStackTrace();
                        }
                        // Every order failure reports FAILED with empty order and extra strings,
                        // whether or not the toast was shown.
                        PlatformCallbackHandle.callBackPay(Result.FAILED, "", "", goodsItem);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
        });


        PlatformLog.d("pay() -> finish");

    }

    /**
     * Delegates straight to the channel; compare getApiAvailable, which answers some ids from the
     * config instead.
     */
    @Override
    public boolean apiAvailable(int apiId) {
        return channelAccessible.apiAvailable(apiId);
    }

    @Override
    public void payHistoryActivity(Activity activity) {
        // The channel's boolean reply is only logged; there is no fallback when it returns false.
        boolean channel = channelAccessible.payHistory(activity);
        PlatformLog.d("payHistory() -> start  channel is impl = " + channel);
        PlatformLog.d("payHistory() -> finish");
    }

    /**
     * Unlike goodsData and pay, this request is sent without first waiting for a key check.
     */
    @Override
    public void payHistory(Activity activity, int pageNum, int pageSize) {

        // Page number and page size reach the server unchanged, and both success and error texts
        // go to the game as received.
        NetworkPlatform.getInstance().requestBuyHistory(pageNum, pageSize, new OnNetworkCallBack<String, String>() {
            @Override
            public void onHandlerResult(Object[] params, HandleStatus handleStatus, String result) {
                PlatformCallbackHandle.callbackPayHistory(Result.SUCCESS, result);
            }

            @Override
            public void onHandlerError(Object[] params, HandleStatus handleStatus, String errorResult, HandleError handleError) {
                PlatformCallbackHandle.callbackPayHistory(Result.FAILED, errorResult);
            }

            @Override
            public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {

            }
        });
    }





    /**
     * Forwarded unchanged to the channel implementation.
     */
    @Override
    public void serviceCenter(Activity activity) {
        PlatformLog.d("serviceCenter() -> start");
        channelAccessible.serviceCenter(activity);
        PlatformLog.d("serviceCenter() -> finish");
    }


    @Override
    public void extCommonAPI(Activity activity, Bundle bundle) {
        // bundle must be non-null, because the log line calls toString on it before the channel is
        // reached.
        PlatformLog.d("extCommonAPI() -> start   bundle:" + bundle.toString());
        channelAccessible.extCommonAPI(activity, bundle);
        PlatformLog.d("extCommonAPI() -> finish");
    }

    @Override
    public void getHost(Activity activity) {
        PlatformLog.d("getHost() -> start");
        // Uses the raw callback type, so result and errorResult arrive as Object and are turned
        // into text with toString.
        NetworkPlatform.getInstance().requestHost(new OnNetworkCallBack() {
            @Override
            public void onHandlerResult(Object[] params, HandleStatus handleStatus, Object result) {

                try {
                    if (result != null) {
                        JSONObject obj = new JSONObject(result.toString());
                        // A status of 1 or -1 counts as success; for example {"status":-1} reports
                        // SUCCESS, while {"status":0} reports FAILED with the same JSON text.
                        if ((obj != null && obj.getInt("status") == 1) || (obj != null && obj.getInt("status") == -1)) {
                            PlatformCallbackHandle.callBackHost(Result.SUCCESS, obj.toString());
                        } else {
                            PlatformCallbackHandle.callBackHost(Result.FAILED, obj.toString());
                        }
                    } else {
                        // A null body reports FAILED with an empty string.
                        PlatformCallbackHandle.callBackHost(Result.FAILED, "");
                    }
                } catch (Exception e) {
                    PlatformLog.e(e);
                    // Text that is not JSON, or has no integer status, lands here and is reported
                    // as FAILED with the raw text.
                    PlatformCallbackHandle.callBackHost(Result.FAILED, result == null ? "" : result.toString());
                }
            }

            @Override
            public void onHandlerError(Object[] params, HandleStatus handleStatus, Object errorResult, HandleError handleError) {
                PlatformCallbackHandle.callBackHost(Result.FAILED, errorResult == null ? "" : errorResult.toString());
            }

            @Override
            public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {

            }
        });
        PlatformLog.d("getHost() -> finish");
    }

    /**
     * Inside the callback below, params names the callback's Object array, which hides the request
     * map passed to this method.
     */
    @Override
    public void verifyToken(String url, Map<String, String> params) {
        PlatformLog.d("verifyToken() -> start");
        NetworkPlatform.getInstance().requestVerifyToken(url, params, new OnNetworkCallBack<String, String>() {
            @Override
            public void onHandlerResult(Object[] params, HandleStatus handleStatus, String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The status is read from inside the data object, and the whole data
                        // object is what gets passed on; for example {"data":{"status":1}} reports
                        // SUCCESS with {"status":1}.
                        int status = jsonObject.getJSONObject("data").getInt("status");
                        String data = jsonObject.getString("data");
                        if (status == 1) {
                            PlatformCallbackHandle.callbackVerifyToken(Result.SUCCESS, data);
                        } else {
                            PlatformCallbackHandle.callbackVerifyToken(Result.FAILED, data);
                        }

                    } catch (Exception e) {
                        // A missing or non-object data field, or text that is not JSON, reports
                        // FAILED with an empty string.
                        PlatformCallbackHandle.callbackVerifyToken(Result.FAILED, "");
                    }

                } else {
                    PlatformCallbackHandle.callbackVerifyToken(Result.FAILED, "");
                }
            }

            @Override
            public void onHandlerError(Object[] params, HandleStatus handleStatus, String errorResult, HandleError handleError) {
                // The server's error text is dropped; the game only ever receives an empty string
                // on failure.
                PlatformCallbackHandle.callbackVerifyToken(Result.FAILED, "");
            }

            @Override
            public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {

            }


        });
        PlatformLog.d("verifyToken() -> finish");


    }

    /**
     * Resume and pause reach all three implementations, in the order channel, push, customer
     * service.
     */
    @Override
    public void onResume(Activity activity) {
        PlatformLog.d("onResume() -> start");
        channelAccessible.onResume(activity);
        pushAccessible.onResume(activity);
        customerServiceAccessible.onResume(activity);
        PlatformLog.d("onResume() -> finish");
    }

    @Override
    public void onPause(Activity activity) {
        PlatformLog.d("onPause() -> start");
        channelAccessible.onPause(activity);
        pushAccessible.onPause(activity);
        customerServiceAccessible.onPause(activity);
        PlatformLog.d("onPause() -> finish");
    }

    /**
     * Stop, destroy and restart reach channel and push only; customer service is not told about
     * them.
     */
    @Override
    public void onStop(Activity activity) {
        PlatformLog.d("onStop() -> start");
        channelAccessible.onStop(activity);
        pushAccessible.onStop(activity);
        PlatformLog.d("onStop() -> finish");
    }

    @Override
    public void onDestroy(Activity activity) {
        PlatformLog.d("onDestroy() -> start");
        channelAccessible.onDestroy(activity);
        pushAccessible.onDestroy(activity);
        PlatformLog.d("onDestroy() -> finish");
    }

    /**
     * Results go to channel, then push, then ImageFilePath, which takes the image picked after
     * getImagePath.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PlatformLog.d("onActivityResult() -> start");
        PlatformLog.d("requestCode = " + requestCode + "  resultCode = " + resultCode + "  Intent = " + (data == null ? "null" : data.toString()));
        channelAccessible.onActivityResult(activity, requestCode, resultCode, data);
        pushAccessible.onActivityResult(activity, requestCode, resultCode, data);


        //处理界面返回后的各类情况
        ImageFilePath.onActivityResult(activity, requestCode, resultCode, data);



        PlatformLog.d("onActivityResult() -> finish");
    }

    /**
     * Only the channel implementation is asked to clear resources.
     */
    @Override
    public void resourceClear(Activity activity) {
        PlatformLog.d("resourceClear() -> start");
        channelAccessible.resourceClear(activity);
        PlatformLog.d("resourceClear() -> finish");
    }

    /**
     * A null from the channel becomes "", so callers always receive a non-null string.
     */
    @Override
    public String doSetExtData(Activity activity, String data, String type) {
        PlatformLog.d("doSetExtData() -> start");
        String result = channelAccessible.doSetExtData(activity, data, type);
        if (result == null)
            result = "";
        PlatformLog.d("doSetExtData() -> finish");
        return result;
    }

    @Override
    public void onRestart(Activity activity) {
        PlatformLog.d("onRestart() -> start");
        channelAccessible.onRestart(activity);
        pushAccessible.onRestart(activity);
        PlatformLog.d("onRestart() -> finish");
    }

    /**
     * Start is forwarded to the channel only, unlike onRestart, which also reaches push.
     */
    @Override
    public void onStart(Activity activity) {
        PlatformLog.d("onStart() -> start");
        channelAccessible.onStart(activity);
        PlatformLog.d("onStart() -> finish");
    }

    /**
     * Local notifications are handled entirely by the current push object, which may be the base
     * class when push is off.
     */
    @Override
    public void clearLocalNotifications(Activity activity) {
        PlatformLog.d("clearLocalNotifications() -> start");
        pushAccessible.clearLocalNotifications(activity);
        PlatformLog.d("clearLocalNotifications() -> finish");
    }

    @Override
    public void addLocalNotification(Activity activity, Bundle bundle) {
        PlatformLog.d("addLocalNotification() -> start");
        pushAccessible.addLocalNotification(activity, bundle);
        PlatformLog.d("addLocalNotification() -> finish");
    }

    /**
     * New intents, configuration changes and saved state are forwarded to the channel only.
     */
    @Override
    public void onNewIntent(Intent intent) {
        PlatformLog.d("onNewIntent() -> start");
        channelAccessible.onNewIntent(intent);
        PlatformLog.d("onNewIntent() -> finish");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        PlatformLog.d("onConfigurationChanged() -> start");
        channelAccessible.onConfigurationChanged(newConfig);
        PlatformLog.d("onConfigurationChanged() -> finish");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        PlatformLog.d("onSaveInstanceState() -> start");
        channelAccessible.onSaveInstanceState(outState);
        PlatformLog.d("onSaveInstanceState() -> finish");
    }


    /**
     * The channel is probed by class name for doShare(Activity, String); if it has that method it
     * is used, otherwise the base share class handles the share.
     */
    @Override
    /**
     * 处理分享功能
     */
    public void doShare(final Activity activity, final String data) {
        // When the share flag is anything other than "1", nothing is shared and the call only
        // logs.
        PlatformLog.d("doShare() -> start");

        if (platformConfig.getShareFlag().equals("1")) {
            PlatformLog.d("doShare need do ,check channel imp");

            if (ClassUtils.findMethod(CHANNEL_ACCESS_IMPL_CLASSNAME, "doShare",new Object[]{activity, data}, Activity.class, String.class)) {

                ClassUtils.invokeMethod(CHANNEL_ACCESS_IMPL_CLASSNAME, "doShare",new Object[]{activity, data}, Activity.class, String.class);
            } else {
                PlatformLog.d("没有渠道分享实现,使用基础分享功能");
                ClassUtils.invokeMethod(SHAREACCESSIMPPKGNAME, "doShare",new Object[]{activity, data}, Activity.class, String.class);

            }
        } else {
            PlatformLog.d("分享功能已经禁用!");
        }



        PlatformLog.d("doShare() -> finish");


    }

    @Override
    /**
     * 处理QQ VIP, 渠道没有实现时只打印日志
     * */
    public void doQQVIP(Activity activity) {
        PlatformLog.d("doQQVIP() -> start");
        // The lookup matches a method taking a single Activity on the channel class named in
        // CHANNEL_ACCESS_IMPL_CLASSNAME.
        if (ClassUtils.findMethod(CHANNEL_ACCESS_IMPL_CLASSNAME, "doQQVIP",new Object[]{activity}, Activity.class)) {
            ClassUtils.invokeMethod(CHANNEL_ACCESS_IMPL_CLASSNAME, "doQQVIP", new Object[]{activity},Activity.class);
        } else {
            PlatformLog.d("这个渠道没有qqvip获取的功能");
        }



        PlatformLog.d("doQQVIP() -> finish");
    }

    /**
     * The token is returned as the push object gives it, without the null-to-empty conversion that
     * doSetExtData applies.
     */
    @Override
    public String getPushToken(Activity activity){
        PlatformLog.d("getPushToken() -> start");
        String token = pushAccessible.getPushToken(activity);
        PlatformLog.d("getPushToken() -> finish");
        return token;

    }

    /**
     * Goes to the current customer-service object, which may be the empty class or the one swapped
     * in by checkStartgameProperty.
     */
    @Override
    public void callCustomerService(Activity activity) {
        PlatformLog.d("callCustomerService() -> start");


        customerServiceAccessible.callCustomerService(activity);
        PlatformLog.d("callCustomerService() -> finish");
    }

    @Override
    public void callCustomerServiceWeb(Activity activity) {
        PlatformLog.d("callCustomerServiceWeb() -> start");
        customerServiceAccessible.callCustomerServiceWeb(activity);
        PlatformLog.d("callCustomerService() -> finish");
    }
    /**
     * Listeners are handed to whichever customer-service object is current at call time.
     */
    @Override
    public void addCustomerServiceListern(Activity activity, TIMMessageListener listener) {
        PlatformLog.d("addCustomerServiceListern() -> start");


        customerServiceAccessible.addCustomerServiceListern(activity, listener);
        PlatformLog.d("addCustomerServiceListern() -> finish");
    }
    @Override
    public void removeCustomerServiceListern(Activity activity, TIMMessageListener listener) {
        PlatformLog.d("removeCustomerServiceListern() -> start");


        customerServiceAccessible.removeCustomerServiceListern(activity, listener);
        PlatformLog.d("removeCustomerServiceListern() -> finish");
    }
    /**
     * Reads the config stored in InstanceCore, which init sets only after the orientation check
     * passes.
     */
    @Override
    public String getChannelID(Activity activity){

        PlatformLog.d("do getChannelID()");
        return InstanceCore.getConfig().getChannelId();
    }

    //用于获取各种API支持情况的方法
    @Override
    public Boolean getApiAvailable(Activity activity, int apiId) {
        PlatformLog.d("do getApiAvailable() ,api:" +apiId);
        Boolean result ;
        // Ids 1 and 2 are answered from config flags, 3 from InstanceCore, 4 from a static field
        // on the channel class, and 5 from the channel; for example id 2 with official flag "1"
        // gives true.
        switch (apiId){
            case 1:
                 if (platformConfig.getShareFlag().equals("1")){
                        result =true;
                 }else {
                     result =false;
                 }
                break;
            case 2:
                if(platformConfig.getOfficalFlag().equals("1")){
                    result =true;
                }else {
                    result = false;
                }
                break;
            case 3:
                result = InstanceCore.isQQVIP();
                break;
            case 4:
                final String YSDK_CHANNEL_FLAG_NAME ="isYSDK";
                // The static isYSDK field is read by reflection and unboxed, so it must exist and
                // hold a Boolean on the channel class.
                boolean isYSDK = (Boolean) ClassUtils.getStaticField(CHANNEL_ACCESS_IMPL_CLASSNAME,YSDK_CHANNEL_FLAG_NAME);
                result = isYSDK;
                break;
            case 5:
                result = channelAccessible.apiAvailable(apiId);
                break;

            // Any id outside 1 to 5, including 0 or a negative value, reports false.
            default:
                 result =false;
                break;

        }
        return  result;

    }

    /**
     * Opens the file chooser only; the chosen path is delivered later through onActivityResult,
     * which passes the result to ImageFilePath.
     */
    @Override
    public void getImagePath(Activity activity, int fileType, int sourceFlag) {
        PlatformLog.d("do getImagePath()-> start");

        ImageFilePath.ShowFileChoose(activity, fileType,sourceFlag);
        PlatformLog.d("do getImagePath()-> end");
    }

    @Override
    public void doSaveImageToPhotoLibrary(Activity activity,String imagePath) {
        PlatformLog.d("do doSaveImageToPhotoLibrary()-> start");
        ImageFilePath.doSaveImageToPhotoLibrary(activity,imagePath);
        PlatformLog.d("do doSaveImageToPhotoLibrary()-> end");
    }

    /**
     * Called from init's key-check finish callback; both result callbacks are empty, so the update
     * outcome is never reported to the game.
     */
    private void doUpdate(Activity activity){
        PDPlatformUpdateManager.getInstance().OnDoUpdate(activity, new OnUpdateCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Downloads the named property file and stores each top-level key with its string value
     * through PlatformPropertySP; for example {"a":"1","b":"x"} stores a="1" and b="x".
     */
    private  void checkPLatformProperty(String platform_filename){
        PlatformLog.d("checkPLatformProperty() ->start");
        NetworkPlatform.getInstance().requestPlatformProperty(new OnNetworkCallBack<String, String>() {
            @Override
            public void onHandlerResult(Object[] params, HandleStatus handleStatus, String result) {
                PlatformLog.d("获取到配置文件,解析");
                try {
                    JSONObject json= new JSONObject(result);
                    Iterator<String> iterator =json.keys();
                    while (iterator.hasNext()){
                        String key =iterator.next();
                        String value =json.getString(key) ;
                        PlatformPropertySP.SetValueFormSP(myActivity,key,value);
                    }
                }catch (Exception e){
                    PlatformLog.d("配置文件解析错误");
                }

            }

            // Download errors are ignored, so previously stored property values remain in use.
            @Override
            public void onHandlerError(Object[] params, HandleStatus handleStatus, String errorResult, HandleError handleError) {

            }

            @Override
            public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {

            }
        },platform_filename);
        PlatformLog.d("checkPLatformProperty() ->finish");

    }


    /**
     * All arguments are wrapped in a UserDefinedWebviewBaseImpl, and the web activity is opened
     * with that object.
     */
    @Override
    public void callWebView(Activity activity, String urlStr, int screenMode, int titleHideFlag, String lable, String jsonData) {
        UserDefinedWebviewBaseImpl userDefinedWebviewBaseImpl = new UserDefinedWebviewBaseImpl(activity, urlStr, screenMode, titleHideFlag, lable, jsonData);
        PlatformBaseWebActivity.CreateWebView(activity, userDefinedWebviewBaseImpl);  //创建webView
    }

    /**
     * Opens the questionnaire page through the same web activity; the activity argument is only
     * used to launch it.
     */
    @Override
    public void WebInvestigation(Activity activity) {

        PlatformBaseWebActivity.CreateWebView(activity, new QuestionWebviewBaseImpl());  //创建webView


    }
}
