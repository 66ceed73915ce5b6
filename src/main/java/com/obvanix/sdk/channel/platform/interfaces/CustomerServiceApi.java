/*
 * Declares the customer-service contract: setup with a PlatformConfig, session calls for login,
 * logout and user switching, showing the service natively or as a web page, adding and removing
 * message listeners, and forwarding activity resume and pause.
 */
package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;

import com.tencent.TIMMessageListener;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;

public interface CustomerServiceApi {
    /**
     * 初始化客服
     *
     * @param activity
     */
    public void init(Activity activity, PlatformConfig config);

    /**
     * 客服登录
     *
     * @param activity
     */
    public void login(Activity activity);

    /**
     * 客服登出
     *
     * @param activity
     */
    public void logout(Activity activity);

    /**
     * 切换用户
     *
     * @param activity
     */
    public void switchUser(Activity activity);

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
     * Both listener methods take an activity and the same message listener type, and
     * CustomerServiceEmptyImpl ignores both.
     */
    public void addCustomerServiceListern(Activity activity, TIMMessageListener timMessageListener);

    public void removeCustomerServiceListern(Activity activity, TIMMessageListener timMessageListener);

    public void onResume(Activity activity);

    public void onPause(Activity activity);

}
