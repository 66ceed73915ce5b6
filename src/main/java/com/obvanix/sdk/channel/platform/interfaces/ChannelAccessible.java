/*
 * Declares the calls a channel implementation answers, from setup with the platform config through
 * account, role, payment and service screens; the activity lifecycle comes from LifeCycleAble.
 * Most calls take the current Activity.
 */
package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;

/**
 * What a channel implementation offers. doShare, doQQVIP and closeTips are optional per channel
 * and are found by reflection, so they are not declared here.
 */
public interface ChannelAccessible extends LifeCycleAble {

    public void init(Activity activity, PlatformConfig config);

    public void login(Activity activity, boolean isExchange);

    public void logout(Activity activity);

    public void exit(Activity activity);

    public void gameStarted(Activity activity, ChannelGameInfo gameInfo);

    public void zdcCenter(Activity activity);

    public void userCenter(Activity activity);

    public void floatWindow(Activity activity, boolean show, int x, int y);

    public void switchUser(Activity activity);

    /**
     * Receives an order id together with the goods item it was made for.
     */
    public void pay(Activity activity, String orderId, GoodsItem goodsItem);

    public boolean apiAvailable(int apiId);

    public boolean payHistory(Activity activity);

    public void serviceCenter(Activity activity);

    public void extCommonAPI(Activity activity, Bundle bundle);

    public void resourceClear(Activity activity);

    /**
     * Unlike the other actions it returns a String, so a channel can answer synchronously.
     */
    public String doSetExtData(Activity activity, String data, String type);

    /**
     * This call and the two below take no Activity, unlike the calls above.
     */
    public void onNewIntent(Intent intent);

    public void onConfigurationChanged(Configuration newConfig);

    public void onSaveInstanceState(Bundle outState);
}
