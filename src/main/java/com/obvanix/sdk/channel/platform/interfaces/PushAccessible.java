/*
 * Declares the push service's hooks: setup with the platform config, most lifecycle forwards,
 * account and payment events, local notifications, and the push token.
 */
package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;

/**
 * Push service. It has no onStart, so it does not extend LifeCycleAble.
 */
public interface PushAccessible {

    public void init(Activity activity, PlatformConfig config);

    public void onResume(Activity activity);

    public void onPause(Activity activity);

    public void onStop(Activity activity);

    public void onDestroy(Activity activity);

    public void onRestart(Activity activity);

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * Its flag is hideLogin, where ChannelAccessible's login takes isExchange.
     */
    public void login(Activity activity, boolean hideLogin);

    public void gameStarted(Activity activity, ChannelGameInfo gameInfo);

    public void pay(Activity activity, String order, GoodsItem goodsItem);

    public boolean payHistory(Activity activity);

    public void logout(Activity activity);

    public void exit(Activity activity);

    /**
     * The notification's details come in a Bundle, whose keys are not fixed here.
     */
    public void addLocalNotification(Activity activity, Bundle bundle);

    public void clearLocalNotifications(Activity activity);

    /**
     * Returns the token as a String; PushBaseImp returns an empty one.
     */
    public String getPushToken(Activity activity);
}
