/*
 * Loads the platform's goods, lists them in a dialog on the given activity, and starts a payment
 * for whichever entry is tapped. The request, the dialog and the pay call happen in that order,
 * each one started from the previous one's callback.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.obvanix.sdk.channel.platform.PlatformChannel;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.bean.GoodsList;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;

import java.util.List;

/**
 * Test product list: shows the platform's goods in a list; a picked item is paid through
 * PlatformChannel.pay. Nothing is done until openTestProductList is called.
 */
public class GameTestImpl {

    public void openTestProductList(final Activity activity) {
        // The dialog can only be built once this reply arrives, so everything after the request
        // lives in its callbacks.
        NetworkPlatform.getInstance().requestProductList(new OnNetworkCallBack<GoodsList, String>() {
            @Override
            public void onHandlerResult(Object[] params, HandleStatus handleStatus, GoodsList result) {
                // Kept final so the click listener can map a tapped position back to its item.
                final List<GoodsItem> items = result.getData();
                String[] names = new String[items.size()];
                for (int i = 0; i < names.length; i++) {
                    // Each label is the name, two spaces, then the price, e.g. Gems and 6 give
                    // "Gems  6"; labels keep the list's order.
                    names[i] = items.get(i).getGoodsName() + "  " + items.get(i).getGoodsPrice();
                }
                new AlertDialog.Builder(activity)
                        .setTitle(ResourcesUtil.getString("pd_platform_test_goods_title"))
                        .setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped index in names, and names shares its order
                                // with items.
                                GoodsItem item = items.get(which);
                                PlatformChannel.pay(activity, item.getGoodsName(), item.getGoodsNumber(), item.getGoodsId(),
                                        item.getGoodsRegisterId(), item.getGoodsPrice(), item.getGoodsIcon(),
                                        item.getGoodsDescribe(), item.getType(), "test");
                            }
                        })
                        .show();
            }

            @Override
            public void onHandlerError(Object[] params, HandleStatus handleStatus, String errorResult, HandleError handleError) {
                // A failed load only logs; no dialog appears and nothing is paid.
                PlatformLog.e("test product list failed: " + errorResult);
            }

            // Nothing needs releasing when the request ends.
            @Override
            public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {
            }
        });
    }
}
