package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.tencent.TIMMessageListener;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;

import java.util.Map;

/**
 * Zlong SDK和游戏集成接口
 */
public interface GameAccessible {

    public void init(Activity activity, boolean debug);

    public void zdcCenter(Activity activity);

    /**
     * 游戏接入Zlong SDK时，必须实现此方法。
     * 该接口用于判断不同Zlong SDK有的功能Android底层未提供。请在调用未提供的功能前，先调用此接口判断功能是否被Android提供。
     *
     * @param apiFunction 某一个能力
     * @return true：api可用，false：api不可用
     */
    public boolean apiAvailable(int apiFunction);

    /**
     * 游戏接入Zlong SDK时，必须实现此方法其中判断Android是否提供某功能。
     *
     * @param activity
     * @param apiFunction
     * @return
     */
    public Boolean getApiAvailable(Activity activity, int apiFunction);

    /**
     * 游戏接入地登录接口。
     *
     * @param activity
     */
    public void login(Activity activity, boolean auto);

    /**
     * 游戏接入Zlong SDK时，必须实现此方法，用于调起支付流程。
     *
     * @param activity
     * @param goodsItem
     * @param customparams 支付代码
     */
    public void pay(Activity activity, GoodsItem goodsItem, String customparams);

    /**
     * 游戏接入Zlong SDK时，必须实现此方法，用于调起应用退出窗口流程。
     *
     * @param activity
     */
    public void exit(Activity activity);

    /**
     * 游戏接入Zlong SDK时，必须实现此方法，用于向Android端上报游戏信息。
     *
     * @param activity
     * @param channelGameInfo
     */
    public void gameStarted(Activity activity, ChannelGameInfo channelGameInfo);

    /**
     * 用户进行Android注销时，调用切换用户方法。游戏此时退回登录页面即可。
     *
     * @param activity
     */
    public void logout(Activity activity);

    /**
     * 用于获取当前渠道号。
     *
     * @param activity
     * @return String
     */
    public String getChannelID(Activity activity);

    /**
     * 调用用户中心接口
     *
     * @param activity
     */
    public void userCenter(Activity activity);

    /**
     * 游戏接入Zlong SDK时，可接此方法，用于调起浮动窗口。
     *
     * @param activity
     */
    public void floatWindow(Activity activity, boolean show, int x, int y);

    /**
     * AndroidMemberService
     *
     * @param activity
     */
    public void serviceCenter(Activity activity);

    /**
     * 玩家可以拉取商品信息，以便向玩家展示。
     *
     * @param activity
     */
    public void goodsData(Activity activity);

    /**
     * 查询支付历史
     *
     * @param activity
     * @param page
     * @param pageSize
     */
    void payHistory(Activity activity, int page, int pageSize);

    /**
     * 打开支付历史页面
     *
     * @param activity
     */
    public void payHistoryActivity(Activity activity);

    /**
     * 游戏接入Zlong SDK时，必须实现此方法，用于调起资源清理。
     *
     * @param activity
     */
    public void resourceClear(Activity activity);

    /**
     * 游戏接入Zlong SDK时，必须实现此方法，账号切换。
     *
     * @param activity
     */
    public void switchUser(Activity activity);

    /**
     * 游戏接入Zlong SDK时，必须实现此方法，用于获取Host。
     *
     * @param activity
     */
    public void getHost(Activity activity);

    /**
     * 打开网页调查
     *
     * @param activity
     */
    public void WebInvestigation(Activity activity);

    /**
     * 添加本地通知
     *
     * @param activity
     */
    void addLocalNotification(Activity activity, Bundle mBundle);

    /**
     * 清除本地通知
     *
     * @param activity
     */
    public void clearLocalNotifications(Activity activity);

    /**
     * 设置扩展数据
     *
     * @param activity
     */
    public String doSetExtData(Activity activity, String data, String type);

    /**
     * 分享
     *
     * @param activity
     * @param data     图片
     */
    void doShare(Activity activity, String data);

    /**
     * 校验token
     *
     * @param url
     * @param cpData
     */
    public void verifyToken(final String url, final Map<String, String> cpData);

    /**
     * QQVIP
     *
     * @param activity
     */
    public void doQQVIP(Activity activity);

    /**
     * 获取图片路径
     *
     * @param activity
     * @param type
     * @param fromType
     */
    public void getImagePath(final Activity activity, final int type, final int fromType);


    /**
     * 图片保存到相册
     *
     * @param
     */
    public void doSaveImageToPhotoLibrary(final Activity curActivity, String filePath);

    /**
     * 通用扩展接口
     *
     * @param
     */
    public void extCommonAPI(final Activity context, Bundle data);

    // 官方客服

    /**
     * 显示客服
     *
     * @param activity
     */
    public void callCustomerService(Activity activity);

    /**
     * 显示客服web
     *
     * @param activity
     */
    public void callCustomerServiceWeb(Activity activity);

    /**
     * 添加游戏回调
     *
     * @param activity
     * @param timMessageListener
     */
    public void addCustomerServiceListern(Activity activity, TIMMessageListener timMessageListener);

    /**
     * 移除游戏回调
     *
     * @param activity
     * @param timMessageListener
     */
    public void removeCustomerServiceListern(Activity activity, TIMMessageListener timMessageListener);

    // 获取推送token
    public String getPushToken(Activity activity);


    /**
     * These lifecycle forwards take no Activity, unlike most methods here. Any Activity an
     * implementation needs has to come from an earlier call. The customer-service methods above
     * repeat the CustomerServiceApi signatures, including the "Listern" spelling, so both
     * interfaces must change together.
     */
    public void onNewIntent(Intent intent);

    /**
     * 横竖屏
     *
     * @param configuration
     */
    public void onConfigurationChanged(Configuration configuration);

    /**
     * 保存实例状态
     *
     * @param outState
     */
    public void onSaveInstanceState(Bundle outState);

    /**
     * screenMode and titleHideFlag are ints, 1 meaning full screen and a hidden title bar. jsonData
     * is passed as unparsed text, so the implementation handles any parsing and its failures.
     */
    void callWebView(Activity context, String url, int screenMode, int titleHideFlag, String action, String jsonData);

}
