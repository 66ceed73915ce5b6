/*
 * Exercises PDShare end to end. Each share builds a PDShareInfo with fixed text, title, URL and
 * image, calls doshare with one callback, and idles the main looper so the platform is reached.
 * The callback turns every answer into a string such as "complete 0" in answers, and tests drain
 * that list in order. WeChat answers are delivered through the entry activity, and Weibo answers
 * come back through WeiboShareActivity. Further cases cover a restarted process with no callback,
 * a Weibo screen restored from saved state, and the toasts for a missing WeChat app or image file.
 */
package com.obvanix.pd.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.obvanix.example.ExampleGameActivity;
import com.obvanix.example.GameRun;
import com.obvanix.qqh.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * PDShare: a text or image share goes to WeChat (chat or moments) or to Weibo through their SDKs, and
 * their answers reach the PDShareCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class PDShareTest {

    /**
     * Filled only by the callback below, in arrival order. Tests remove from the front, and an
     * empty list shows that no answer was sent.
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * Records only the kind of answer and its code. msg is dropped, so assertions compare strings
     * like "cancel 2".
     */
    private final PDShareCallback callback = new PDShareCallback() {
        @Override
        public void onComplete(int code, String msg) {
            answers.add("complete " + code);
        }

        @Override
        public void onError(int code, String msg) {
            answers.add("error " + code);
        }

        @Override
        public void onCancel(int code, String msg) {
            answers.add("cancel " + code);
        }
    };
    private ExampleGameActivity game;
    private PDShare share;
    private String image;

    @Before
    public void startGame() throws Exception {
        // PDShare is initialised with the running game before any doshare. The image path comes
        // from GameRun for raid.png.
        game = GameRun.ready();
        share = new PDShare();
        share.initshare(game);
        image = GameRun.image("raid.png");
    }

    private void share(int shareType, String imagePath, int platform) {
        PDShareInfo info = new PDShareInfo();
        info.setText("Raid tonight");
        info.setTitle("Raid");
        info.setUrl("http://127.0.0.1/raid");
        info.setImagePath(imagePath);
        info.setShareType(shareType);
        info.setSharePlatform(platform);
        share.doshare(game, info, callback);
        // Idling the main looper runs whatever doshare posted, so the chooser, toast or started
        // activity is there when the caller checks.
        ShadowLooper.idleMainLooper();
    }

    /** WeChat answers through this package's entry activity; the callback's answer. */
    private String wechatAnswers() throws Exception {
        GameRun.wechatAnswer(WXEntryActivity.class);
        // Takes the oldest recorded answer. If the callback was never called, remove throws and
        // the test fails.
        return answers.remove(0);
    }

    @Test
    public void sharesTextAndImageToWechatAndReportsItsAnswer() throws Exception {
        WXApp.installed = true;
        WXApp.shareErrCode = BaseResp.ErrCode.ERR_OK;
        // ST_ALL_PLATFORM opens a chooser instead of sharing directly. It lists three platforms,
        // and item 1 leads to WeChat, whose OK answer gives complete 0.
        share(PDShare.PDshareType.TEXT_SHARE, image, PDShare.ST_ALL_PLATFORM);
        GridView platforms = GameRun.shareChooser();
        assertEquals(3, platforms.getAdapter().getCount());
        platforms.performItemClick(null, 1, 1);
        assertEquals("complete 0", wechatAnswers());

        // The callback codes follow the SDK's answer: ERR_OK gives 0, ERR_USER_CANCEL gives cancel
        // 2, and ERR_AUTH_DENIED gives error 1.
        WXApp.shareErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        share(PDShare.PDshareType.PHOTO_SHARE, image, PDShare.ST_WECHATMOMENTS_PLATFORM);
        assertEquals("cancel 2", wechatAnswers());

        WXApp.shareErrCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        share(PDShare.PDshareType.PHOTO_SHARE, image, PDShare.ST_WECHAT_PLATFORM);
        assertEquals("error 1", wechatAnswers());

        // the game's process was restarted (no share callback set) and the answer reaches an open entry screen
        share(PDShare.PDshareType.TEXT_SHARE, image, PDShare.ST_WECHAT_PLATFORM);
        Intent answer = GameRun.started(".wxapi.WXEntryActivity");
        // With the static callback cleared, both packages' entry activities receive the same
        // answer as a new intent and must report nothing.
        WXEntryActivity.setMypdShareCallback(null);
        Robolectric.buildActivity(WXEntryActivity.class).setup().newIntent(answer);
        Robolectric.buildActivity(com.obvanix.yjqy.wxapi.WXEntryActivity.class).setup().newIntent(answer);
        assertTrue(answers.isEmpty());
    }

    @Test
    public void sharesTextAndImageToWeiboAndReportsItsAnswer() throws Exception {
        WeiboShareSDK.installed = true;
        share(PDShare.PDshareType.TEXT_SHARE, image, PDShare.ST_SINA_WEIBO_PLATFORM);
        // The second argument picks Weibo's answer: 0 leads to complete 0, 1 to cancel 2, and 2 to
        // error 1. The returned request shows what was sent, here the text object.
        assertEquals("Raid tonight", GameRun.weiboAnswers(WeiboShareActivity.class, 0).multiMessage.textObject.text);
        assertEquals("complete 0", answers.remove(0));

        share(PDShare.PDshareType.PHOTO_SHARE, image, PDShare.ST_SINA_WEIBO_PLATFORM);
        // A photo share carries the file's bytes in imageObject rather than text.
        assertTrue(GameRun.weiboAnswers(WeiboShareActivity.class, 1).multiMessage.imageObject.imageData.length > 0);
        assertEquals("cancel 2", answers.remove(0));

        share(PDShare.PDshareType.TEXT_SHARE, image, PDShare.ST_SINA_WEIBO_PLATFORM);
        GameRun.weiboAnswers(WeiboShareActivity.class, 2);
        assertEquals("error 1", answers.remove(0));
    }

    @Test
    public void weiboScreenBackWithItsSavedStateOrWithoutAShareSendsNothing() throws Exception {
        WeiboShareSDK.installed = true;
        share(PDShare.PDshareType.TEXT_SHARE, image, PDShare.ST_SINA_WEIBO_PLATFORM);
        // the game's process was ended while Weibo was in front; Android brings the screen back with its state
        Bundle saved = new Bundle();
        // When recreated with firstflag false in its saved state, the screen sends no new request,
        // so WeiboShareSDK.lastRequest stays null.
        saved.putBoolean("firstflag", false);
        Robolectric.buildActivity(WeiboShareActivity.class, GameRun.started(WeiboShareActivity.class.getName())).create(saved);
        ShadowLooper.idleMainLooper();
        assertNull(WeiboShareSDK.lastRequest);

        // With no pending share info, a freshly started Weibo screen finishes at once and reports
        // nothing to the callback.
        PDShare.myPdShareInfo = null;
        assertTrue(Robolectric.buildActivity(WeiboShareActivity.class).setup().get().isFinishing());
        assertTrue(answers.isEmpty());
    }

    @Test
    public void wechatMissingOrImageMissingShowTheirToastsAndSendNothing() {
        // WeChat is not marked installed at this point, so the text share stops at the
        // not-installed toast.
        share(PDShare.PDshareType.TEXT_SHARE, image, PDShare.ST_WECHAT_PLATFORM);
        assertEquals(GameRun.string("pd_sdk_show_toast_share_no_install_wechat"), ShadowToast.getTextOfLatestToast());

        WXApp.installed = true;
        // A path that does not exist stops a photo share with the no-image toast, which appends "
        // path = " and the path. No activity is started and the callback gets nothing.
        share(PDShare.PDshareType.PHOTO_SHARE, image + ".gone", PDShare.ST_WECHAT_PLATFORM);
        assertEquals(GameRun.string("pd_sdk_show_toast_share_no_image") + " path = " + image + ".gone", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(answers.isEmpty());
    }
}
