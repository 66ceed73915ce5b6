package com.obvanix.sdk.channel.platform.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvanix.example.ExampleGameActivity;
import com.obvanix.example.GameRun;
import com.obvanix.pd.PDManager;
import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.CustomServiceWebviewBaseImpl;
import com.obvanix.sdk.channel.platform.ui.activity.CustomServiceActivity;
import com.obvanix.sdk.platform.PdPlatformService;
import com.obvanix.stubs.server.CustomerServiceServer;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceImplTest {

    private static final String APP_KEY = "pd_test_app_key";
    private ExampleGameActivity game;
    private PdPlatformService service;

    @Before
    public void startGame() throws Exception {
        // a device has an ANDROID_ID; Robolectric starts without one
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        game = GameRun.start();
        CustomerServiceServer.setAgent(APP_KEY, "kefu_7");
        service = game.sdk;
        GameRun.await(400);
        // the PD layer reports the account login to the channel
        PDManager.getInstance().callBack("{\"state_code\":102,\"token\":\"tk1\",\"userid\":\"pd42\"}");
        service.gameStarted("role1", "1001", "12", "s1", "服务器 一", "勇者", 100, "party", 3, "", 0L);
        GameRun.settle();
    }

    @Test
    public void callCustomerServiceOpensTheChatWithTheAgentTheServerGave() throws Exception {
        service.callCustomerService(game);
        Intent chat = waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                return started(ChatActivity.class);
            }
        });
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
        assertEquals("kefu_7", ((TextView) content.getChildAt(0)).getText().toString());
        assertEquals("pd_2010011001_1001", TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void aRefusedCustomerServiceLoginOnlyToasts() throws Exception {
        CustomerServiceServer.setAgent(APP_KEY, null);
        service.callCustomerService(game);
        assertEquals("创建客服IM失败", waitFor(new Callable<String>() {
            @Override
            public String call() {
                return ShadowToast.getTextOfLatestToast();
            }
        }));
        assertNull(started(ChatActivity.class));
    }

    @Test
    public void callCustomerServiceWebOpensThePageAndItsBridgeAnswersTheGame() throws Exception {
        service.callCustomerServiceWeb(game);
        CustomServiceActivity activity = Robolectric.buildActivity(CustomServiceActivity.class, started(CustomServiceActivity.class)).setup().get();
        WebView web = webOf(activity);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:18084/passport/profile_ball.obvanix?action=faq&userid=pd42&"));
        assertTrue(url, url.contains("&roleid=role1&rolelevel=12&serverid=s1&servername=%25E6%259C%258D"));

        // the page picks a file: the chooser's result reaches the page's callback
        final Uri[][] picked = new Uri[1][];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked[0] = value;
            }
        }, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://x/1")));
        assertEquals(Uri.parse("content://x/1"), picked[0][0]);

        ((CustomServiceWebviewBaseImpl.JSNotify) shadowOf(web).getJavascriptInterface("pd")).cancel();
        GameRun.await(1302);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aServiceMessageRaisesTheTipsPointAndOpeningCustomerServiceClearsIt() throws Exception {
        // the game's onResume registered the listeners
        TIMTextElem system = new TIMTextElem();
        system.setText("#SYSTEM?:# joined");
        TIMMessage msg = new TIMMessage();
        msg.addElement(system);
        TIMManager.getInstance().deliver(msg);
        GameRun.settle();
        assertFalse(tipsShown());

        TIMTextElem text = new TIMTextElem();
        text.setText("hello");
        msg.addElement(text);
        TIMManager.getInstance().deliver(msg);
        GameRun.settle();
        assertTrue(tipsShown());

        service.callCustomerServiceWeb(game);
        GameRun.settle();
        assertFalse(tipsShown());

        // the message is still unseen: once the page has loaded, the chat opens
        CustomServiceActivity page = Robolectric.buildActivity(CustomServiceActivity.class, started(CustomServiceActivity.class)).setup().get();
        WebView web = webOf(page);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                return started(ChatActivity.class);
            }
        });
    }

    private static WebView webOf(Activity page) {
        return (WebView) page.findViewById(page.getResources().getIdentifier("float_web_view", "id", page.getPackageName()));
    }

    private boolean tipsShown() {
        View tips = game.findViewById(game.getResources().getIdentifier("pd_sdk_float_tips", "id", game.getPackageName()));
        return tips.getVisibility() == View.VISIBLE;
    }

    private Intent started(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(game).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    private static <T> T waitFor(Callable<T> value) throws Exception {
        T got = null;
        for (int i = 0; i < 200 && got == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            got = value.call();
        }
        assertNotNull(got);
        return got;
    }
}
