/*
 * Sends a Weibo share built from the share info in ShareBaseImp.myPdShareInfo and reports the
 * outcome to a static PDShareCallBack. onCreate creates and registers the Weibo share API. On a
 * fresh start it calls dosinashare, which turns the share type into content flags, and
 * sendMultiMessage builds text, image and one media object from the share info and sends the
 * request. The Weibo app's reply reaches onResponse through handleWeiboResponse, called from
 * onNewIntent or from onCreate after recreation. onResponse turns the error code into a callback
 * and closes the activity, so setMypdShareCallback must be called before a reply arrives.
 */
package com.obvanix.sdk.channel.platform.tools.ShareUtils.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.bean.PDShareInfo;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.impl.ShareBaseImp;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.interfaces.PDShareCallBack;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.tools.AccessTokenKeeper;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.tools.Constants;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.tools.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Implements both Weibo handler interfaces so handleWeiboResponse can pass incoming requests and
 * share results back to this activity.
 */
public class WeiboShareActivity extends Activity implements IWeiboHandler.Request, IWeiboHandler.Response {
    /**
     * Stays null when onCreate finishes early for missing share info; onNewIntent and dosinashare
     * use it without a null check.
     */
    private IWeiboShareAPI mWeiboShareAPI = null;

    private Context myContext;
    private static final int THUMB_SIZE = 150;
    private String SinaWeibokey = "";
    private PDShareInfo myPdShareInfo = null;
    /**
     * Static, so one callback is shared by every instance and survives the activity being
     * recreated.
     */
    private static PDShareCallBack mypdShareCallback;


    /**
     * Maps the Weibo error code to a callback: 0 calls onComplete(0), 1 calls onCancel(2), 2 calls
     * onError(1). A null response or any other code fires no callback, but the activity still
     * closes.
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        if (baseResp != null) {
            switch (baseResp.errCode) {
                case 0:
                    mypdShareCallback.onComplete(0, "分享成功");
                    break;
                case 1:
                    mypdShareCallback.onCancel(2, "分享取消");
                    break;
                case 2:
                    mypdShareCallback.onError(1, "分享失败");
                    break;
            }
        }
        // The check avoids calling finish again when the activity is already closing.
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Incoming requests from Weibo are not handled; the screen just closes.
     */
    @Override
    public void onRequest(BaseRequest baseRequest) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myContext = this;
        // The share info is read from a static field, so it must be set before this activity
        // starts.
        myPdShareInfo = ShareBaseImp.myPdShareInfo;
        // Without share info the screen closes before the API is created.
        if (myPdShareInfo == null) {
            PlatformLog.e("sinaweibo share must behind share init, check for PDShare.myPdShareInfo");
            finish();
            return;
        }

        // The same app key is used for the share API here and for AuthInfo in sendMultiMessage.
        SinaWeibokey = Constants.getSinaAppid();

        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(myContext, SinaWeibokey);
        mWeiboShareAPI.registerApp();
        mWeiboShareAPI.isWeiboAppSupportAPI();
        mWeiboShareAPI.registerApp();

        // A non-null bundle means the activity was recreated. The launching intent goes to
        // handleWeiboResponse so onResponse can fire, and the share is not sent again.
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
            return;
        }

        // Reached only on a fresh start, so each share is sent once per launch.
        dosinashare();
    }

    private void dosinashare() {
        // When Weibo is not installed, a toast is shown and the activity closes without calling
        // the share callback.
        if (!mWeiboShareAPI.isWeiboAppInstalled()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(myContext, myContext.getString(ResourcesUtil.getString("pd_platform_share_sina_not_install")), Toast.LENGTH_LONG).show();
                }
            });
            finish();
        } else {
            // VoiceFlag is never set to true in any branch below.
            Boolean textFlag = false, ImageFlag = false, WebpageFlag = false, MusicFlag = false, VedioFlag = false, VoiceFlag = false;
            // Example: type 3 sets text, image and webpage. Type 4, or any unlisted value, leaves
            // every flag false, so sendMultiMessage sends a message with no content objects.
            switch (myPdShareInfo.getShareType()) {
                case 1:
                    textFlag = true;
                    break;
                case 2:
                    textFlag = true;
                    ImageFlag = true;
                    break;
                case 3:
                    textFlag = true;
                    ImageFlag = true;
                    WebpageFlag = true;
                    break;
                case 5:
                    textFlag = true;
                    ImageFlag = true;
                    MusicFlag = true;//音乐分享，无背景音乐
                    break;
                case 6:
                    textFlag = true;
                    ImageFlag = true;
                    VedioFlag = true;
                    break;
            }

            sendMultiMessage(textFlag, ImageFlag, WebpageFlag, MusicFlag, VedioFlag, VoiceFlag);
        }
    }


    /**
     * The Weibo app returns its result as a new intent to this instance, and handleWeiboResponse
     * passes it on to onResponse.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }


    /**
     * Any activity result closes the screen and reports nothing to the callback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }


    /**
     * Wraps the share info's text unchanged.
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = myPdShareInfo.getText();
        return textObject;
    }

    private void sendMultiMessage(boolean textFlag, boolean ImageFlag, boolean WebpageFlag, boolean MusicFlag, boolean VedioFlag, boolean VoiceFlag) {

        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Each content object is set on its own. Webpage, music and video all write mediaObject,
        // so if several were true the last one (video) would win; dosinashare sets at most one of
        // them.
        if (textFlag) {
            weiboMessage.textObject = getTextObj();
        }

        if (ImageFlag) {
            weiboMessage.imageObject = getImageObj();
        }

        if (WebpageFlag) {
            weiboMessage.mediaObject = getWebpageObj();
        }

        if (MusicFlag) {
            weiboMessage.mediaObject = getMusicObj();
        }

        if (VedioFlag) {
            weiboMessage.mediaObject = getVideoObj();
        }

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        // The transaction is the current time in milliseconds as a string, which serves as the
        // request's identifier.
        request.multiMessage = weiboMessage;

        // The AuthInfo, with its redirect URL and "all" scope, is passed along with the token so
        // the SDK has what it needs to authorize if required.
        AuthInfo authInfo = new AuthInfo(this, SinaWeibokey, "https://api.weibo.com/oauth2/default.html", "all");
        // The token stays an empty string when no saved token is found.
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(myContext.getApplicationContext());
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {

            // Authorization errors and cancellation are ignored here and report nothing to
            // mypdShareCallback.
            @Override
            public void onWeiboException(WeiboException e) {
            }

            @Override
            public void onComplete(Bundle bundle) {
                // A token returned by authorization is saved so later shares can pass it to
                // sendRequest.
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(myContext.getApplicationContext(), newToken);
            }

            @Override
            public void onCancel() {
            }
        });
    }


    /**
     * Returns null when the image file is missing or cannot be decoded, which leaves the message's
     * imageObject empty. A bitmap whose Util.getBitmapSize is at or above 33554432 is replaced by
     * a 150x150 scaled copy; smaller ones are set as decoded.
     */
    private ImageObject getImageObj() {
        ImageObject imageObject = null;
        String Path = myPdShareInfo.getImagePath();
        File file = new File(myPdShareInfo.getImagePath());
        if (!file.exists()) {
            PlatformLog.e("图片文件不存在！path" + Path);

        } else {
            imageObject = new ImageObject();
            Bitmap bmpTmp = BitmapFactory.decodeFile(Path);
            if (bmpTmp == null) {
                PlatformLog.e("图片文件无法解码！path" + Path);
                return null;
            }
            if (Util.getBitmapSize(bmpTmp) >= 33554432) {
                // The scale ignores aspect ratio: a 600x300 image becomes 150x150.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmpTmp, THUMB_SIZE, THUMB_SIZE, true);
                // 设置 Bitmap 类型的图片到图片对象里
                imageObject.setImageObject(thumbBmp);
                thumbBmp.recycle();
            } else {
                imageObject.setImageObject(bmpTmp);
            }
            //系统回收
            bmpTmp.recycle();
        }
        return imageObject;

    }


    /**
     * Needs an existing image file for its thumbnail, even though the shared link is the URL.
     * Title and description come from the share info, identify is a fresh GUID, and the thumbnail
     * is always scaled to 150x150.
     */
    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = null;
        String Path = myPdShareInfo.getImagePath();
        File file = new File(myPdShareInfo.getImagePath());
        if (!file.exists()) {
            PlatformLog.e("图片文件不存在！path" + Path);

        } else {
            mediaObject = new WebpageObject();
            mediaObject.identify = Utility.generateGUID();
            mediaObject.title = myPdShareInfo.getTitle();
            mediaObject.description = myPdShareInfo.getText();

            // 设置 Bitmap 类型的缩略图到网页对象里
            Bitmap bmpTmp = BitmapFactory.decodeFile(Path);
            if (bmpTmp == null) {
                PlatformLog.e("图片文件无法解码！path" + Path);
                return null;
            }
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmpTmp, THUMB_SIZE, THUMB_SIZE, true);
            mediaObject.setThumbImage(thumbBmp);

            //系统回收
            bmpTmp.recycle();
            thumbBmp.recycle();

            mediaObject.actionUrl = myPdShareInfo.getUrl();
            mediaObject.defaultText = "Webpage 默认文案";
        }

        return mediaObject;
    }

    /**
     * Follows the same pattern as getWebpageObj, then adds fixed data URLs and a duration of 10. A
     * missing or undecodable image returns null.
     */
    private MusicObject getMusicObj() {
        MusicObject musicObject = null;
        String Path = myPdShareInfo.getImagePath();
        File file = new File(myPdShareInfo.getImagePath());
        if (!file.exists()) {
            PlatformLog.e("图片文件不存在！path" + Path);

        } else {
            musicObject = new MusicObject();
            musicObject.identify = Utility.generateGUID();
            musicObject.title = myPdShareInfo.getTitle();
            musicObject.description = myPdShareInfo.getText();

            // 设置 Bitmap 类型的缩略图到音乐对象里
            Bitmap bmpTmp = BitmapFactory.decodeFile(Path);
            if (bmpTmp == null) {
                PlatformLog.e("图片文件无法解码！path" + Path);
                return null;
            }
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmpTmp, THUMB_SIZE, THUMB_SIZE, true);
            musicObject.setThumbImage(thumbBmp);

            //系统回收
            bmpTmp.recycle();
            thumbBmp.recycle();

            musicObject.actionUrl = myPdShareInfo.getUrl();
            musicObject.dataUrl = "www.weibo.com";
            musicObject.dataHdUrl = "www.weibo.com";
            musicObject.duration = 10;
            musicObject.defaultText = "Music 默认文案";
        }

        return musicObject;
    }

    /**
     * Builds the video object like the music one. It also compresses the thumbnail to JPEG at
     * quality 85 only to print the byte count; the object keeps the scaled bitmap itself.
     */
    private VideoObject getVideoObj() {
        VideoObject videoObject = null;
        String Path = myPdShareInfo.getImagePath();
        File file = new File(myPdShareInfo.getImagePath());
        if (!file.exists()) {
            PlatformLog.e("图片文件不存在！path" + Path);

        } else {
            videoObject = new VideoObject();
            videoObject.identify = Utility.generateGUID();
            videoObject.title = myPdShareInfo.getTitle();
            videoObject.description = myPdShareInfo.getText();

            // 设置 Bitmap 类型的缩略图到视频对象里
            Bitmap bmpTmp = BitmapFactory.decodeFile(Path);
            if (bmpTmp == null) {
                PlatformLog.e("图片文件无法解码！path" + Path);
                return null;
            }
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmpTmp, THUMB_SIZE, THUMB_SIZE, true);
            ByteArrayOutputStream postImagebaos = null;
            try {
                postImagebaos = new ByteArrayOutputStream();
                thumbBmp.compress(Bitmap.CompressFormat.JPEG, 85, postImagebaos);
                System.out.println("kkkkkkk    size  " + postImagebaos.toByteArray().length);

            } catch (Exception e) {
                e.printStackTrace();
                PlatformLog.e("Weibo.BaseMediaObject,put thumb failed");
            } finally {
                if (postImagebaos != null) {
                    try {
                        postImagebaos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            videoObject.setThumbImage(thumbBmp);

            videoObject.actionUrl = myPdShareInfo.getUrl();
            videoObject.dataUrl = "www.weibo.com";
            videoObject.dataHdUrl = "www.weibo.com";
            videoObject.duration = 10;
            videoObject.defaultText = "Vedio 默认文案";
            bmpTmp.recycle();
            thumbBmp.recycle();
        }
        return videoObject;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving any state makes savedInstanceState non-null on recreation, which is what onCreate
        // tests; this class never reads the "firstflag" key.
        outState.putBoolean("firstflag", false);
        super.onSaveInstanceState(outState);
    }

    /**
     * An instance getter that returns the shared static callback.
     */
    public PDShareCallBack getMypdShareCallback() {
        return mypdShareCallback;
    }

    /**
     * Each call replaces the callback for every instance, including one already waiting for a
     * Weibo reply.
     */
    public static void setMypdShareCallback(PDShareCallBack pdShareCallback) {
        mypdShareCallback = pdShareCallback;
    }

}
