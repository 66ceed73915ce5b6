/*
 * The contract the game calls on the SDK: one init that takes the result callback, then actions
 * such as login, pay, share and notifications, plus lifecycle hooks the game forwards from its own
 * activity. A few methods return simple values directly (device id, push token, channel id, API
 * availability, ext data); the others return nothing.
 */
package com.obvanix.sdk.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;

/**
 * What the game calls on the SDK. Results come back through the OnGameHandleCallback given to
 * init.
 */
public interface PdPlatformServiceInterface {

    void init(Activity activity, boolean log, OnGameHandleCallback callback);

    void login(String customparams);

    /**
     * The role data arrives as separate arguments: Balance and VipLevel as ints, and
     * RoleCreateTime as a boxed Long that may be null.
     */
    void gameStarted(String strRole, String strGameUid, String RoleLevel, String ServerId, String ServerName,
                     String RoleName, int Balance, String PartyName, int VipLevel, String PushInfo, Long RoleCreateTime);

    void getProductsList();

    /**
     * goodsNumber is an int here, while the Goods bean holds its count as text.
     */
    void pay(String goodsName, String goodsDescribe, int goodsNumber, String goodsId, String goodsRegisterId,
             double goodsPrice, String customparams);

    void logout(String customparams);

    void exit();

    String GetDeviceID();

    void printGameEventLog(String eventID, String remark);

    void showUserCenter(boolean show);

    String doSetExtData(String data, String type);

    void clearLocalNotifications();

    /**
     * The date and time parts all come as separate strings.
     */
    void addLocalNotification(String Title, String Content, String Date, String Hour, String Min);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRestart(Activity activity);

    void onNewIntent(Intent intent);

    String getPushToken();

    void WebInvestigation();

    void doShare(String data);

    void callCustomerService(Activity activity);

    void callCustomerServiceWeb(Activity activity);

    String getChannelID(Activity activity);

    /**
     * Answers with a boxed Boolean, so a caller that unboxes it must expect the implementation to
     * return non-null.
     */
    Boolean getApiAvailable(Activity activity, int api);

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);

    void doSaveImageToPhotoLibrary(Activity activity, String data);
}
