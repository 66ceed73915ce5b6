/*
 * Implements CustomerServiceApi with empty bodies only: every call returns at once, the activity,
 * config and listeners passed in are neither stored nor used, and no lifecycle hook does anything.
 */
package com.obvanix.sdk.channel.platform.core.impl.base;

import android.app.Activity;

import com.tencent.TIMMessageListener;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.CustomerServiceApi;

public class CustomerServiceEmptyImpl implements CustomerServiceApi {
    @Override
    public void init(Activity activity, PlatformConfig config) {

    }

    @Override
    public void login(Activity activity) {

    }

    @Override
    public void logout(Activity activity) {

    }

    @Override
    public void switchUser(Activity activity) {

    }

    @Override
    public void callCustomerService(Activity activity) {

    }

    @Override
    public void callCustomerServiceWeb(Activity activity) {

    }

    /**
     * A listener added here is never kept, so it receives no messages, and removing one has no
     * effect either.
     */
    @Override
    public void addCustomerServiceListern(Activity activity, TIMMessageListener timMessageListener) {

    }

    @Override
    public void removeCustomerServiceListern(Activity activity, TIMMessageListener timMessageListener) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }
}
