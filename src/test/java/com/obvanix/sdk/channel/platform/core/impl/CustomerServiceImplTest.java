/*
 * Drives the customer service paths of the platform service from an example game: the native chat
 * reached through callCustomerService, the web page through callCustomerServiceWeb with its
 * JavaScript bridge and file chooser, the tips point raised by incoming IM messages, and the
 * im_flag and push_flag switches. Each test begins with startGame, which sets the agent the server
 * hands out, reports a PD login for user pd42 and then reports the role. The later URL and IM user
 * name checks rest on these values.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvanix.example.ExampleGameActivity;
import com.obvanix.example.GameRun;
import com.obvanix.pd.PDManager;
import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.CustomServiceWebviewBaseImpl;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.channel.platform.ui.activity.CustomServiceActivity;
import com.obvanix.sdk.platform.PdPlatformService;
import com.obvanix.stubs.server.CustomerServiceServer;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceImplTest {

    /**
     * Key under which the customer service server is told which agent to hand out;
     * PdPlatformServiceTest asserts the same app key in the game's config.
     */
    private static final String APP_KEY = "pd_test_app_key";
    /**
     * Class names used to find the intents the SDK started, through GameRun.started and
     * GameRun.startedSoFar.
     */
    private static final String CHAT = ChatActivity.class.getName();
    private static final String PAGE = CustomServiceActivity.class.getName();
    private ExampleGameActivity game;
    private PdPlatformService service;

    @Before
    public void startGame() throws Exception {
        game = GameRun.ready();
        CustomerServiceServer.setAgent(APP_KEY, "kefu_7");
        service = game.sdk;
        // the PD layer reports the account login to the channel
        PDManager.getInstance().callBack("{\"state_code\":102,\"token\":\"tk1\",\"userid\":\"pd42\"}");
        // Role id role1, level 12, server s1 and the server name reappear in the web page URL; the
        // second argument 1001 ends the IM login name pd_2010011001_1001, after the channel id.
        service.gameStarted("role1", "1001", "12", "s1", "服务器 一", "勇者", 100, "party", 3, "", 0L);
    }

    @Test
    public void callCustomerServiceOpensTheChatWithTheAgentTheServerGave() throws Exception {
        service.callCustomerService(game);
        // The SDK only starts the chat's intent, so the test builds the activity from that intent
        // to see what it shows.
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, GameRun.started(CHAT)).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The first child of the content view should show the agent name given to setAgent.
        assertEquals("kefu_7", ((TextView) content.getChildAt(0)).getText().toString());
        assertEquals("pd_2010011001_1001", TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void aRefusedCustomerServiceLoginOnlyToasts() throws Exception {
        // A null agent makes the server refuse, so the SDK should show a toast and start no chat.
        CustomerServiceServer.setAgent(APP_KEY, null);
        service.callCustomerService(game);
        // The toast follows the server's answer, so it is waited for rather than asserted at once.
        GameRun.waitFor("the refusal toast", () -> "创建客服IM失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(GameRun.startedSoFar(CHAT));
    }

    @Test
    public void callCustomerServiceWebOpensThePageAndItsBridgeAnswersTheGame() throws Exception {
        service.callCustomerServiceWeb(game);
        CustomServiceActivity activity = Robolectric.buildActivity(CustomServiceActivity.class, GameRun.started(PAGE)).setup().get();
        WebView web = webOf(activity);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL starts with the FAQ action and the PD user id, then carries the role and server
        // fields. The server name appears percent-encoded twice: the % of each UTF-8 byte is
        // encoded again as %25.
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
        // The chooser is started for a result; handing RESULT_OK with a content URI back to the
        // activity must reach the callback given to onShowFileChooser.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://x/1")));
        assertEquals(Uri.parse("content://x/1"), picked[0][0]);

        ((CustomServiceWebviewBaseImpl.JSNotify) shadowOf(web).getJavascriptInterface("pd")).cancel();
        GameRun.await(1301);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aServiceMessageRaisesTheTipsPointAndOpeningCustomerServiceClearsIt() throws Exception {
        // the game's onResume registered the listeners
        TIMManager.getInstance().deliver(message("#SYSTEM?:# joined"));
        ShadowLooper.idleMainLooper();
        assertFalse(tipsShown(game));

        // With a second, ordinary text element in the same message the tips point shows, after the
        // listeners have handled the delivery.
        TIMManager.getInstance().deliver(message("#SYSTEM?:# joined", "hello"));
        GameRun.waitFor("the tips point", () -> tipsShown(game));

        // Opening the web customer service hides the tips point once the main looper has run.
        service.callCustomerServiceWeb(game);
        ShadowLooper.idleMainLooper();
        assertFalse(tipsShown(game));

        // the message is still unseen: once the page has loaded, the chat opens
        CustomServiceActivity page = Robolectric.buildActivity(CustomServiceActivity.class, GameRun.started(PAGE)).setup().get();
        WebView web = webOf(page);
        // Progress 100 marks a finished page load. The chat must then have been started, because
        // the message is still unread; GameRun.started is used here only to find that intent.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        GameRun.started(CHAT);
    }

    @Test
    public void aPausedGameGetsNoTipsAndFlagsOffGiveTheEmptyServiceAndPush() throws Exception {
        // paused, the game's listeners are removed
        service.onPause(game);
        TIMManager.getInstance().deliver(message("hello"));
        ShadowLooper.idleMainLooper();
        assertFalse(tipsShown(game));

        // im_flag and push_flag "0" (the server's property file, kept from the last start)
        PlatformPropertySP.SetValueFormSP(game, "im_flag", "0");
        PlatformPropertySP.SetValueFormSP(game, "push_flag", "0");
        ExampleGameActivity off = GameRun.launch();
        // Waits for the new game's answer with code 400 before reporting the role.
        GameRun.await(400);
        off.sdk.gameStarted("role1", "1001", "12", "s1", "s", "r", 0, "", 0, "", 0L);
        TIMManager.getInstance().deliver(message("hello"));
        ShadowLooper.idleMainLooper();
        assertFalse(tipsShown(off));
        off.sdk.callCustomerServiceWeb(off);
        // With both flags off, the web page is not started, the push token is empty and no local
        // notification is held.
        assertNull(GameRun.startedSoFar(PAGE));
        assertEquals("", off.sdk.getPushToken());
        off.sdk.addLocalNotification("Raid", "starts soon", "20991231", "20", "30");
        assertTrue(XGPushManager.getLocalNotifications().isEmpty());
    }

    /**
     * Builds one message with one text element per argument, in order; the tips checks depend on
     * which text comes first.
     */
    private static TIMMessage message(String... texts) {
        TIMMessage msg = new TIMMessage();
        for (String text : texts) {
            TIMTextElem elem = new TIMTextElem();
            elem.setText(text);
            msg.addElement(elem);
        }
        return msg;
    }

    private static WebView webOf(Activity page) {
        return page.findViewById(GameRun.res("float_web_view", "id"));
    }

    /**
     * Counts as shown only when visibility is exactly VISIBLE; INVISIBLE and GONE both read as
     * hidden.
     */
    private static boolean tipsShown(Activity game) {
        return game.findViewById(GameRun.res("pd_sdk_float_tips", "id")).getVisibility() == View.VISIBLE;
    }
}
