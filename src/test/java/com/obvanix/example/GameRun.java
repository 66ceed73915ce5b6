package com.obvanix.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.appsflyer.AppsFlyerLib;

import com.obvanix.stubs.server.AccountServer;
import com.obvanix.stubs.server.CustomerServiceServer;
import com.obvanix.stubs.server.PlatformGatewayServer;
import com.obvanix.stubs.server.SignInServer;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the example game under Robolectric against the stand-in servers and waits for the results
 * the SDK sends it.
 */
public class GameRun {

    /** Starts the stand-in servers and resets what they hold. */
    public static void servers() {
        AccountServer.start();
        PlatformGatewayServer.start();
        CustomerServiceServer.start();
        SignInServer.start();
        AccountServer.reset();
        PlatformGatewayServer.reset();
    }

    /** Starts the example game, which starts the SDK. */
    public static ExampleGameActivity launch() {
        ExampleGameActivity.RESULTS.clear();
        // The device has an id, and AppsFlyer's tracking is not sent: this host reaches only 127.0.0.1.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "example-device-1");
        AppsFlyerLib.getInstance().stopTracking(true, RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
    }

    public static ExampleGameActivity start() {
        servers();
        return launch();
    }

    /** The body of a GET of this URL. */
    public static String fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        in.close();
        return text;
    }

    /** The first result with this state_code received since the last take, idling the main looper meanwhile. */
    public static JSONObject await(int stateCode) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String json : ExampleGameActivity.RESULTS) {
                JSONObject result = new JSONObject(json);
                if (result.optInt("state_code") == stateCode) {
                    ExampleGameActivity.RESULTS.remove(json);
                    return result;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no result " + stateCode + " among " + ExampleGameActivity.RESULTS);
    }

    /** Idles the main looper for a while, so that replies on their way arrive. */
    public static void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
