// Stand-in for XG push's XGPushManager (Tencent XG push SDK, not available here).
// The push service is played here: registration gives a token made from the package (and the account, if any),
// reported through the callback on the main looper; local notifications are kept in a list tests can read, until cleared.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class XGPushManager {
    private static final List<XGLocalMessage> LOCAL = new ArrayList<>();

    public static void registerPush(Context context, XGIOperateCallback callback) {
        registerPush(context, "", callback);
    }

    public static void registerPush(Context context, String account, final XGIOperateCallback callback) {
        final String token = UUID.nameUUIDFromBytes((context.getPackageName() + "|" + account).getBytes())
                .toString().replace("-", "");
        XGPushConfig.token = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token, 0);
            }
        });
    }

    public static void setNotifactionCallback(XGPushNotifactionCallback callback) {
    }

    public static synchronized void addLocalNotification(Context context, XGLocalMessage msg) {
        LOCAL.add(msg);
    }

    public static synchronized void clearLocalNotifications(Context context) {
        LOCAL.clear();
    }

    /** The local notifications held (a copy). */
    public static synchronized List<XGLocalMessage> getLocalNotifications() {
        return new ArrayList<>(LOCAL);
    }
}
