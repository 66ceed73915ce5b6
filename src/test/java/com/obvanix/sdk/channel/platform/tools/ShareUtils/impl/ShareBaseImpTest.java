/*
 * Each test builds the share data as JSON, calls doShare on a new ShareBaseImp and then runs the
 * main looper. WeChat is installed as a package carrying the signature its SDK checks. Its reply
 * is played back by starting WXEntryActivity with a response bundle. GameRun.weiboAnswers plays
 * Weibo's reply. GameRun.await then checks which state code reached the game.
 */
package com.obvanix.sdk.channel.platform.tools.ShareUtils.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.widget.GridView;

import com.obvanix.example.ExampleGameActivity;
import com.obvanix.example.GameRun;
import com.obvanix.qqh.wxapi.WXEntryActivity;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.ui.WeiboShareActivity;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * The base share (channels without their own doShare): the game's share data goes to WeChat through
 * the WeChat open SDK or to Weibo through the share screen, and their answers reach the game as
 * 1200 (shared), 1201 (failed) or 1202 (cancelled).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareBaseImpTest {

    private ExampleGameActivity game;
    private String image;

    @Before
    public void startGame() throws Exception {
        game = GameRun.ready();
        image = GameRun.image("raid.png");
    }

    /**
     * shareType 1 sends the text and 2 the image. Platform 0 opens a chooser, 1 and 2 go straight
     * to WeChat (2 to the timeline) and 3 goes to Weibo.
     */
    private void share(int shareType, String imagePath, int platform) throws Exception {
        new ShareBaseImp().doShare(game, new JSONObject().put("Text", "Raid tonight").put("Title", "Raid")
                .put("Url", "http://127.0.0.1/raid").put("ImagePath", imagePath).put("shareType", shareType)
                .put("sharePlatform", platform).toString());
        // Running the main looper lets whatever doShare posted happen before the test looks for
        // started activities or toasts.
        ShadowLooper.idleMainLooper();
    }

    /** WeChat on the device, signed as the WeChat SDK expects. */
    private void installWechat() throws Exception {
        // The signature the WeChat SDK compares against is read by reflection from its static
        // field, so the installed package matches it.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(game.getPackageManager()).installPackage(wechat);
    }

    /**
     * What WeChat was sent; it answers by starting this package's entry activity, which reads the
     * answer with the old WeChat SDK.
     */
    private SendMessageToWX.Req wechatAnswers(int errCode) {
        // getNextStartedActivity takes the oldest unread started intent, so each call pairs with
        // the share made just before it.
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(sent.getExtras());
        // The answer is built with the old SDK's response class, the one WXEntryActivity reads,
        // and carries the request's transaction.
        com.tencent.mm.sdk.modelmsg.SendMessageToWX.Resp resp = new com.tencent.mm.sdk.modelmsg.SendMessageToWX.Resp();
        resp.errCode = errCode;
        resp.transaction = req.transaction;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        // Starting the entry activity with this bundle delivers the answer the way WeChat would.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(answer)).setup();
        return req;
    }

    @Test
    public void sharesTextAndImageToWechatAndReportsItsAnswer() throws Exception {
        installWechat();
        share(1, image, 0);
        GridView platforms = GameRun.shareChooser();
        // The chooser offers three platforms; item 1 is expected to send to a WeChat session.
        assertEquals(3, platforms.getAdapter().getCount());
        platforms.performItemClick(null, 1, 1);
        SendMessageToWX.Req text = wechatAnswers(BaseResp.ErrCode.ERR_OK);
        assertEquals("Raid tonight", ((WXTextObject) text.message.mediaObject).text);
        assertEquals(SendMessageToWX.Req.WXSceneSession, text.scene);
        // ERR_OK is expected to reach the game as 1200.
        GameRun.await(1200);

        share(2, image, 2);
        // ERR_USER_CANCEL is expected as 1202, and the image goes to the timeline by path.
        SendMessageToWX.Req photo = wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals(image, ((WXImageObject) photo.message.mediaObject).imagePath);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, photo.scene);
        GameRun.await(1202);

        share(1, image, 1);
        // An error other than cancel is expected as 1201.
        wechatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED);
        GameRun.await(1201);
    }

    @Test
    public void sharesTextAndImageToWeiboAndReportsItsAnswer() throws Exception {
        installWechat();
        // Sets WeiboShareSDK's static installed switch before any share to platform 3.
        WeiboShareSDK.installed = true;
        share(1, image, 3);
        // The second argument is the errCode Weibo answers with: 0 success gives 1200, 1 cancel
        // gives 1202, 2 failure gives 1201.
        assertEquals("Raid tonight", GameRun.weiboAnswers(WeiboShareActivity.class, 0).multiMessage.textObject.text);
        GameRun.await(1200);

        share(2, image, 3);
        // The image travels as JPEG bytes, so a non-empty array is enough to show it was sent.
        assertTrue(GameRun.weiboAnswers(WeiboShareActivity.class, 1).multiMessage.imageObject.imageData.length > 0);
        GameRun.await(1202);

        share(1, image, 3);
        GameRun.weiboAnswers(WeiboShareActivity.class, 2);
        GameRun.await(1201);

        // back with its saved state (the game's process was ended while Weibo was in front), it does not share again
        WeiboShareSDK.lastRequest = null;
        share(1, image, 3);
        Robolectric.buildActivity(WeiboShareActivity.class, GameRun.started(WeiboShareActivity.class.getName())).create(new Bundle());
        assertNull(WeiboShareSDK.lastRequest);
    }

    @Test
    public void missingImageShowsItsToastAndSendsNothing() throws Exception {
        installWechat();
        // The path with ".gone" appended names no file, so the share must stop at the toast.
        share(2, image + ".gone", 1);
        // The toast is the string resource, then " path = ", then the path that was tried.
        assertEquals(GameRun.string("pd_sdk_show_toast_share_no_image") + " path = " + image + ".gone", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
