/*
 * Gives the game two shared objects, a handle for actions and a lifecycle forwarder, and every
 * method in both passes its arguments straight on to the matching static PlatformChannel method.
 * Neither object holds state. The only shared state is the static game callback, which init stores
 * before the channel starts. gameStarted and pay unpack the game's GameInfo and Goods beans into
 * the long argument lists the channel takes. gameStarted also reads the uid and token from
 * InstanceCore, so it relies on whatever the login left there.
 */
package com.obvanix.sdk.game.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.PlatformChannel;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.game.platform.bean.GameInfo;
import com.obvanix.sdk.game.platform.bean.Goods;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;

/**
 * Game-facing layer: the handle and the lifecycle forward each call 1:1 to PlatformChannel. The
 * game's callback from init is kept here, where ReflectResultToGame finds it.
 */
public class PlatformGame {

    /**
     * Both objects are stateless and created once, so each getter returns the same instance on
     * every call.
     */
    private static final GameHandle GAME_HANDLE = new GameHandle();
    private static final GameLifeCycle GAME_LIFE_CYCLE = new GameLifeCycle();
    /**
     * Static, so one callback serves the whole process; a second init replaces the one stored by
     * the first.
     */
    private static OnGameHandleCallback gameCallback;

    public static GameHandle getGameHandle() {
        return GAME_HANDLE;
    }

    public static GameLifeCycle getGameLifeCycle() {
        return GAME_LIFE_CYCLE;
    }

    /**
     * The callback the game gave at init; null before it.
     */
    public static OnGameHandleCallback getGameCallback() {
        return gameCallback;
    }

    public static class GameHandle {

        public void init(Activity activity, boolean log, OnGameHandleCallback callback) {
            // Stored before PlatformChannel.init runs, so the callback is already in place while
            // the channel initialises.
            gameCallback = callback;
            PlatformChannel.init(activity, log);
        }

        public void login(Activity activity, boolean auto) {
            PlatformChannel.login(activity, auto);
        }

        /**
         * The channel oid and token are the SDK's own, from the login; GameInfo has no exinfo.
         */
        public void gameStarted(Activity activity, GameInfo info) {
            // InstanceCore's uid and token are read at call time, so calling before a login passes
            // whatever InstanceCore holds then. info must be non-null, or the first getter throws
            // NullPointerException.
            PlatformChannel.gameStarted(activity, InstanceCore.getPd_uid(), InstanceCore.getPd_token(), info.getGameUid(),
                    info.getRoleId(), info.getRoleLevel(), info.getServerId(), info.getServerName(), info.getGameName(),
                    info.getPartyName(), info.getPushInfo(), info.getBalance(), info.getVipLevel(),
                    info.getRolecreatetime(), "", "");
        }

        public void goodsData(Activity activity) {
            PlatformChannel.goodsData(activity);
        }

        public void pay(Activity activity, Goods goods, String customparams) {
            // goods must be non-null; its fields come from GoodsItem, and customparams is passed
            // through untouched.
            PlatformChannel.pay(activity, goods.getGoodsName(), goods.getGoodsNumber(), goods.getGoodsId(),
                    goods.getGoodsRegisterId(), goods.getGoodsPrice(), goods.getGoodsIcon(), goods.getGoodsDescribe(),
                    goods.getType(), customparams);
        }

        public void logout(Activity activity) {
            PlatformChannel.logout(activity);
        }

        public void exit(Activity activity) {
            PlatformChannel.exit(activity);
        }

        /**
         * The show flag and the x, y position reach the channel unchanged; no bounds are checked
         * here.
         */
        public void floatWindow(Activity activity, boolean show, int x, int y) {
            PlatformChannel.floatWindow(activity, show, x, y);
        }

        /**
         * Returns the channel's answer unchanged, so whatever the channel returns, null included,
         * reaches the game.
         */
        public String doSetExtData(Activity activity, String data, String type) {
            return PlatformChannel.doSetExtData(activity, data, type);
        }

        public void clearLocalNotifications(Activity activity) {
            PlatformChannel.clearLocalNotifications(activity);
        }

        public void addLocalNotification(Activity activity, Bundle bundle) {
            PlatformChannel.addLocalNotification(activity, bundle);
        }

        public String getPushToken(Activity activity) {
            return PlatformChannel.getPushToken(activity);
        }

        public void doShare(Activity activity, String data) {
            PlatformChannel.doShare(activity, data);
        }

        public void callCustomerService(Activity activity) {
            PlatformChannel.callCustomerService(activity);
        }

        public void callCustomerServiceWeb(Activity activity) {
            PlatformChannel.callCustomerServiceWeb(activity);
        }

        public String getChannelID(Activity activity) {
            return PlatformChannel.getChannelID(activity);
        }

        /**
         * Returns the channel's boxed Boolean as it is, without converting it to a primitive.
         */
        public Boolean getApiAvailable(Activity activity, int api) {
            return PlatformChannel.getApiAvailable(activity, api);
        }

        public void doSaveImageToPhotoLibrary(Activity activity, String data) {
            PlatformChannel.doSaveImageToPhotoLibrary(activity, data);
        }
    }

    /**
     * The game calls each method from its own matching Activity callback; like the handle, it
     * keeps nothing between calls.
     */
    public static class GameLifeCycle {

        public void onStart(Activity activity) {
            PlatformChannel.onStart(activity);
        }

        public void onResume(Activity activity) {
            PlatformChannel.onResume(activity);
        }

        public void onPause(Activity activity) {
            PlatformChannel.onPause(activity);
        }

        public void onStop(Activity activity) {
            PlatformChannel.onStop(activity);
        }

        public void onDestroy(Activity activity) {
            PlatformChannel.onDestroy(activity);
        }

        public void onRestart(Activity activity) {
            PlatformChannel.onRestart(activity);
        }

        /**
         * Forwarded unchanged, so the channel receives exactly the request code, result code and
         * Intent the game's activity got.
         */
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            PlatformChannel.onActivityResult(activity, requestCode, resultCode, data);
        }

        /**
         * This and the next two hooks take no Activity, unlike the other lifecycle methods.
         */
        public void onNewIntent(Intent intent) {
            PlatformChannel.onNewIntent(intent);
        }

        public void onConfigurationChanged(Configuration newConfig) {
            PlatformChannel.onConfigurationChanged(newConfig);
        }

        public void onSaveInstanceState(Bundle outState) {
            PlatformChannel.onSaveInstanceState(outState);
        }
    }
}
