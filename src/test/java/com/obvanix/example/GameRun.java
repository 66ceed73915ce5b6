package com.obvanix.example;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.widget.GridView;

import com.alipay.sdk.app.PayTask;
import com.appsflyer.AppsFlyerLib;

import com.obvanix.stubs.server.AccountServer;
import com.obvanix.stubs.server.CustomerServiceServer;
import com.obvanix.stubs.server.PlatformGatewayServer;
import com.obvanix.stubs.server.SignInServer;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.TIMManager;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.sdk.openapi.WXApp;
import com.tencent.tauth.QQApp;
import com.unionpay.UPPayAssistEx;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the example game under Robolectric against the stand-in servers and waits for the results
 * the SDK sends it.
 */
public class GameRun {

    /** How long a wait lasts (wall clock) before it fails. */
    public static final long DEADLINE_MS = 30000;

    /** Starts the stand-in servers, resets what they hold and sets the stand-in apps back to their defaults. */
    public static void servers() {
        AccountServer.start();
        PlatformGatewayServer.start();
        CustomerServiceServer.start();
        SignInServer.start();
        AccountServer.reset();
        PlatformGatewayServer.reset();
        CustomerServiceServer.reset();
        WXApp.reset();
        QQApp.reset();
        PayTask.paid = false;
        UPPayAssistEx.paid = false;
        WeiboShareSDK.reset();
        TIMManager.reset();
        XGPushManager.clearLocalNotifications(RuntimeEnvironment.getApplication());
    }

    /** Starts the example game, which starts the SDK. */
    public static ExampleGameActivity launch() {
        prepare();
        return Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
    }

    /** Before a game starts: no results received yet, no config, and the device as the game finds it. */
    public static void prepare() {
        ExampleGameActivity.RESULTS.clear();
        ExampleGameActivity.config = null;
        // The device has an id, and AppsFlyer's tracking is not sent: this host reaches only 127.0.0.1.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "example-device-1");
        AppsFlyerLib.getInstance().stopTracking(true, RuntimeEnvironment.getApplication());
    }

    public static ExampleGameActivity start() {
        servers();
        return launch();
    }

    /** start, then wait for the init result (400); the game. */
    public static ExampleGameActivity ready() throws Exception {
        ExampleGameActivity game = start();
        await(400);
        return game;
    }

    /** The body of a GET of this URL. */
    public static String fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        in.close();
        return text;
    }

    /**
     * Idles the main looper (replies and timers come on other threads) until check gives a value other than
     * null and false, and returns it; fails with what after DEADLINE_MS.
     */
    public static <T> T waitFor(String what, Callable<T> check) throws Exception {
        long end = System.currentTimeMillis() + DEADLINE_MS;
        while (true) {
            ShadowLooper.idleMainLooper();
            T value = check.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited " + DEADLINE_MS + " ms for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** The first result with this state_code received since the last take (taken), waiting for it. */
    public static JSONObject await(final int stateCode) throws Exception {
        return waitFor("result " + stateCode + " (got " + ExampleGameActivity.RESULTS + ")", () -> {
            for (String json : ExampleGameActivity.RESULTS) {
                JSONObject result = new JSONObject(json);
                if (result.optInt("state_code") == stateCode) {
                    ExampleGameActivity.RESULTS.remove(json);
                    return result;
                }
            }
            return null;
        });
    }

    /**
     * The next started activity whose class name ends with name (or whose action is name), waiting for it;
     * activities started before it are passed over.
     */
    public static Intent started(final String name) throws Exception {
        return waitFor("a started " + name, () -> startedSoFar(name));
    }

    /** Like started, without waiting: null when no such activity has been started (all started so far are passed over). */
    public static Intent startedSoFar(String name) {
        for (Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); next != null;
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            if (name.equals(next.getAction()) || next.getComponent() != null && next.getComponent().getClassName().endsWith(name)) {
                return next;
            }
        }
        return null;
    }

    /** Whether a line logged under this tag (PlatformLog's is "PlatformLog") contains text. */
    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * WeChat's answer: the WeChat stand-in starts this package's wxapi entry activity of that name
     * (WXEntryActivity or WXPayEntryActivity); Android builds entry (that class or a copy in another game's package) with it.
     */
    public static <T extends Activity> T wechatAnswer(Class<T> entry) throws Exception {
        return Robolectric.buildActivity(entry, started(".wxapi." + entry.getSimpleName())).setup().get();
    }

    /** The id of the resource of this name and type ("id", "string", "layout" ...) in the app, asserted to exist. */
    public static int res(String name, String type) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, type, RuntimeEnvironment.getApplication().getPackageName());
        assertNotEquals(type + " " + name, 0, id);
        return id;
    }

    /** The app's string of this name. */
    public static String string(String name) {
        return RuntimeEnvironment.getApplication().getString(res(name, "string"));
    }

    /** A small PNG image file of this name in the app's cache; its path. */
    public static String image(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    /** The platform grid of the share chooser on screen. */
    public static GridView shareChooser() {
        int grid = res("pd_share_grideview", "id");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(grid) != null) {
                return dialog.findViewById(grid);
            }
        }
        throw new AssertionError("no share chooser on screen");
    }

    /** The Weibo share screen of this class starts and sends to Weibo, which answers errCode; what it sent. */
    public static SendMultiMessageToWeiboRequest weiboAnswers(Class<? extends Activity> screen, int errCode) throws Exception {
        WeiboShareSDK.answer = errCode;
        Robolectric.buildActivity(screen, started(screen.getName())).setup();
        ShadowLooper.idleMainLooper();
        return (SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest;
    }

    /** Idles the main looper for a while, so that replies on their way arrive. */
    public static void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
