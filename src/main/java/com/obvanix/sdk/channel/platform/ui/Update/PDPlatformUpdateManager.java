/*
 * Runs one version check. The current app version name goes to
 * NetworkPlatform.requestNewClientVersion, and the reply string arrives in onHandlerResult, where
 * the caller's OnUpdateCallback learns the outcome. The dialog is shown before onSuccess is
 * called, and declining it changes nothing further. The manager keeps no state, so two checks
 * started in turn do not affect each other.
 */
package com.obvanix.sdk.channel.platform.ui.Update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.ui.Update.Fragment.OnUpdateCallback;

import org.json.JSONObject;

/**
 * Asks the gateway for a newer client version. The reply is
 * {"update":1,"new_version":"…","url":"…"} when there is one, else {"update":0}; a newer version
 * is offered in a dialog whose confirm button opens its url. The check succeeds once the reply is
 * read and fails on a network error or an unreadable reply.
 */
public class PDPlatformUpdateManager {

    private static final PDPlatformUpdateManager INSTANCE = new PDPlatformUpdateManager();

    public static PDPlatformUpdateManager getInstance() {
        return INSTANCE;
    }

    public void OnDoUpdate(final Activity activity, final OnUpdateCallback callback) {
        // R and E are both String here, so result is the raw reply text, with no parsing done
        // before this point.
        NetworkPlatform.getInstance().requestNewClientVersion(InstanceCore.getConfig().getAppVersionName(), new OnNetworkCallBack<String, String>() {
            @Override
            public void onHandlerResult(Object[] params, HandleStatus handleStatus, String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // optInt gives 0 when the update key is missing or not numeric, so a reply of
                    // {} counts as no update and still succeeds. With update 1, a missing
                    // new_version or url makes getString throw, which ends in onFailed.
                    if (json.optInt("update") == 1) {
                        showUpdate(activity, json.getString("new_version"), json.getString("url"));
                    }
                    callback.onSuccess();
                } catch (Exception e) {
                    PlatformLog.e(e);
                    callback.onFailed();
                }
            }

            @Override
            public void onHandlerError(Object[] params, HandleStatus handleStatus, String errorResult, HandleError handleError) {
                // Network failures end here and pass no detail on; onHandlerFinish does nothing.
                callback.onFailed();
            }

            @Override
            public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {
            }
        });
    }

    private void showUpdate(final Activity activity, String version, final String url) {
        // The dialog is built and shown from the result callback, which runs on the main thread.
        // The message resource is a format string filled with the version, and the negative
        // button's null listener only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(ResourcesUtil.getString("pd_platform_update_title"))
                .setMessage(activity.getString(ResourcesUtil.getString("pd_platform_update_message"), version))
                .setPositiveButton(ResourcesUtil.getString("pd_platform_update_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(ResourcesUtil.getString("pd_platform_update_later"), null)
                .show();
    }
}
