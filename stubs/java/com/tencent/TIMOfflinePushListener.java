// Stand-in for Tencent IM's TIMOfflinePushListener (old com.tencent IM SDK): told of offline-push notifications.
package com.tencent;

public interface TIMOfflinePushListener {
    void handleNotification(TIMOfflinePushNotification notification);
}
