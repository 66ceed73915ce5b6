/*
 * Satisfies PushAccessible with empty bodies: each void method returns at once and ignores its
 * arguments, and the two methods with results give fixed answers.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.PushAccessible;

/**
 * Push used when push_flag is not "1": it receives every push call and does nothing.
 */
public class PushBaseImp implements PushAccessible {

    /**
     * The config is not kept, so later calls have nothing to act on.
     */
    @Override
    public void init(Activity activity, PlatformConfig config) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void login(Activity activity, boolean hideLogin) {
    }

    @Override
    public void gameStarted(Activity activity, ChannelGameInfo gameInfo) {
    }

    /**
     * No push event is recorded for the order or the goods.
     */
    @Override
    public void pay(Activity activity, String order, GoodsItem goodsItem) {
    }

    @Override
    public boolean payHistory(Activity activity) {
        // Always false; the activity is not used.
        return false;
    }

    @Override
    public void logout(Activity activity) {
    }

    @Override
    public void exit(Activity activity) {
    }

    /**
     * The notification bundle is ignored and nothing is scheduled.
     */
    @Override
    public void addLocalNotification(Activity activity, Bundle bundle) {
    }

    @Override
    public void clearLocalNotifications(Activity activity) {
    }

    @Override
    public String getPushToken(Activity activity) {
        // An empty string rather than null, so callers get a usable, if blank, token.
        return "";
    }
}
