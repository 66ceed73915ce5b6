// Stand-in for Tencent IM's TIMManager (old com.tencent IM SDK, not available here).
// The IM service is played here: a login with an identifier and a sig succeeds, one without fails (6017);
// deliver() hands messages to the registered listeners as an incoming message would. Callbacks come on the main looper.
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();
    private final List<TIMMessageListener> listeners = new ArrayList<>();
    private String loginUser = "";

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public synchronized void login(final String identifier, String userSig, final TIMCallBack cb) {
        final int error = (identifier == null || identifier.isEmpty() || userSig == null || userSig.isEmpty()) ? 6017 : 0;
        if (error == 0) {
            loginUser = identifier;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (error == 0) {
                    cb.onSuccess();
                } else {
                    cb.onError(error, "login failed");
                }
            }
        });
    }

    public synchronized void logout(final TIMCallBack cb) {
        loginUser = "";
        post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess();
            }
        });
    }

    public synchronized String getLoginUser() {
        return loginUser;
    }

    public synchronized void addMessageListener(TIMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    public synchronized void setOfflinePushListener(TIMOfflinePushListener listener) {
    }

    /** Test control: no listener, nobody logged in. */
    public static void reset() {
        synchronized (INSTANCE) {
            INSTANCE.listeners.clear();
            INSTANCE.loginUser = "";
        }
    }

    /** An incoming message: every registered listener gets it on the main looper. */
    public void deliver(TIMMessage... msgs) {
        final List<TIMMessage> list = Arrays.asList(msgs);
        final List<TIMMessageListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (TIMMessageListener l : copy) {
                    l.onNewMessages(list);
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
