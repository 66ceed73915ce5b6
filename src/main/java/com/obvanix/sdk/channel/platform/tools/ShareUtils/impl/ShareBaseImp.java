/*
 * Runs a social share described by a JSON string. doShare reads the Sina and WeChat keys from
 * channel params, registers with the WeChat SDK, and parses the JSON into the static
 * myPdShareInfo. It then dispatches on sharePlatform to a chooser dialog, WeChat chat, WeChat
 * Moments or WeiboShareActivity. The WeChat paths build a SendMessageToWX request for the
 * shareType and send it through the shared static IWXAPI. The instance registers itself as the
 * result callback with the WeChat entry activity and WeiboShareActivity, and its three callback
 * methods forward SUCCESS, FAILED or CANCEL to PlatformCallbackHandle. doShare must run first,
 * because every other path reads the api, share data and context it sets.
 */
package com.obvanix.sdk.channel.platform.tools.ShareUtils.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.bean.PDShareInfo;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.bean.ShareAdapter;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.bean.ShareItem;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.interfaces.PDShareCallBack;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.tools.Constants;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.tools.Util;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.ui.WeiboShareActivity;

import java.io.File;
import java.util.LinkedList;

import org.json.JSONObject;

public class ShareBaseImp implements PDShareCallBack {

    /**
     * Shared by all instances. It is created and registered in checkInit, and both WeChat paths
     * use it to check for the app and send requests.
     */
    private static IWXAPI api;
    /**
     * Set by each instance whose checkInit succeeds, so only the latest share's instance (and its
     * Activity) is held.
     */
    private static PDShareCallBack mPdShareCallback = null;
    /**
     * Both keys come from channel params in doShare. checkInit stops the share if either one is
     * null.
     */
    private String SINA_APPID, WECHAT_APPKEY;
    private Context mContext;
    /**
     * Holds the same Activity as mContext. The chooser dialog and the UI-thread toast need it as
     * an Activity.
     */
    private Activity myActivty;
    /**
     * Chooser items in grid order (Sina, WeChat, Moments). The click listener reads the clicked
     * item by position from this list.
     */
    private LinkedList<ShareItem> list;
    private GridView mGrideview;
    /**
     * Kept so the item click listener can dismiss the chooser.
     */
    private Dialog mydialog;
    /**
     * Because this field is static, each doShare replaces the share data that the send methods of
     * every instance read.
     */
    public static PDShareInfo myPdShareInfo;

    /**
     * The order of steps matters here. The keys are stored before checkInit reads them, and
     * myPdShareInfo is created only after checkInit succeeds. A missing JSON field among Text,
     * Title, Url, ImagePath, shareType and sharePlatform makes getString or getInt throw. The
     * share then stops with only a log line and no callback to the caller.
     */
    public void doShare(Activity myActivity, String ShareInfo) {
        PlatformLog.d("这是默认分享");
        mContext = myActivity;
        myActivty = myActivity;
        try {
            SINA_APPID = PlatformConfig.getChannelParam("sina_key");
            WECHAT_APPKEY = PlatformConfig.getChannelParam("wx_key");
            Constants.setSinaAppid(SINA_APPID);
            Constants.setWechatAppkey(WECHAT_APPKEY);
        } catch (Exception e) {
            e.printStackTrace();
            PlatformLog.e("get doShare param error ,cancel share");
            // The share also stops here without any callback when a channel param lookup throws.
            return;
        }
        boolean cankeShare = checkInit();
        if (cankeShare) {
            myPdShareInfo = new PDShareInfo();
        } else {
            PlatformLog.e("init share error,cancal share");
            return;
        }

        try {
            JSONObject js = new JSONObject(ShareInfo);
            myPdShareInfo.setText(js.getString("Text"));
            myPdShareInfo.setTitle(js.getString("Title"));
            myPdShareInfo.setUrl(js.getString("Url"));
            myPdShareInfo.setImagePath(js.getString("ImagePath"));
            myPdShareInfo.setShareType(js.getInt("shareType"));
            myPdShareInfo.setSharePlatform(js.getInt("sharePlatform"));

        } catch (Exception e) {
            e.printStackTrace();
            PlatformLog.e("解析分享json失败,分享失败");
            return;
        }
        doPlatformshare();
    }

    /**
     * sharePlatform 0 opens the chooser, 1 shares to WeChat chat, 2 to WeChat Moments and 3 to
     * Weibo. Any other value does nothing and fires no callback.
     */
    public void doPlatformshare() {

        switch (myPdShareInfo.getSharePlatform()) {
            case 0:
                doallshare();
                break;
            case 1:
                dowechat();
                break;
            case 2:
                dowechatmoments();
                break;
            case 3:
                dosina();
                break;
            default:
                break;
        }
    }

    private void doallshare() {
        chooseplatform();
    }

    private void chooseplatform() {
        // Without an Activity there is no window for the dialog, so the chooser is skipped and no
        // callback fires.
        if (null == myActivty) {
            Log.e("sdk_yyb", "myActivty is null");
            return;
        }
        mydialog = new Dialog(myActivty, ResourcesUtil.getStyle("pd_platform_share_choose_platform_dialog"));
        View dialogContain = LayoutInflater.from(myActivty).inflate(ResourcesUtil.getLayout("pd_platform_share_choose_platform"), null);
        mydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mydialog.setContentView(dialogContain);
        mGrideview = (GridView) dialogContain.findViewById(ResourcesUtil.getId("pd_share_grideview"));
        // A new list is built on each call, and it must stay in step with the grid's adapter,
        // because the click listener reads it by position.
        list = new LinkedList<ShareItem>();
        // 构造数据
        ShareItem sinaItem = new ShareItem();
        sinaItem.setPhoto(ResourcesUtil.getDrawable("pd_platfrom_share_sina"));
        sinaItem.setName(ResourcesUtil.getString("pd_platform_share_sina_name"));
        list.add(sinaItem);
        ShareItem wechatItem = new ShareItem();
        wechatItem.setPhoto(ResourcesUtil.getDrawable("pd_platform_share_wechat"));
        wechatItem.setName(ResourcesUtil.getString("pd_platform_share_wx_name"));
        list.add(wechatItem);
        ShareItem momentsItem = new ShareItem();
        momentsItem.setPhoto(ResourcesUtil.getDrawable("pd_platform_share_wechatmoments"));
        momentsItem.setName(ResourcesUtil.getString("pd_platform_share_wx_pyq_name"));
        list.add(momentsItem);

        ShareAdapter adapter = new ShareAdapter(list, mContext);
        mGrideview.setAdapter(adapter);
        mGrideview.setOnItemClickListener(shareonItemClick);
        // The dialog is cancelable but ignores outside touches, so only a back press cancels it
        // and reaches the cancel listener below.
        mydialog.setCancelable(true);
        mydialog.setCanceledOnTouchOutside(false);
        mydialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // mPdShareCallback is the instance whose checkInit last succeeded. That is this
                // one unless another share has started since.
                mPdShareCallback.onCancel(2, "分享取消");

            }
        });
        mydialog.show();
    }

    // 初始化微信分享
    private boolean checkInit() {
        // Returns true only when both keys are present and registerApp succeeds. Only then does
        // this instance become the static callback and get handed to the WeChat and Weibo
        // activities.
        boolean check_state = false;
        if ((null == WECHAT_APPKEY) || (null == SINA_APPID)) {
            PlatformLog.e("调用分享时,基础数据为空,请检查配置参数");
            return check_state;
        }

        // A new api object is created on every call, replacing the one set by any earlier
        // instance.
        api = WXAPIFactory.createWXAPI(mContext, WECHAT_APPKEY);
        if (api.registerApp(WECHAT_APPKEY)) {
            mPdShareCallback = this;
            SetWXCallBack(this);
            SetSinweiboCallBack(this);
            check_state = true;
        }
        return check_state;
    }

    /**
     * @fn SetSinweiboCallBack
     * @brief 设置新浪微博回调
     */
    private void SetSinweiboCallBack(PDShareCallBack myPDShareCallBack) {
        WeiboShareActivity.setMypdShareCallback(myPDShareCallBack);
    }

    /**
     * @fn SetWXCallBack
     * @brief 设置微信回调
     */
    private void SetWXCallBack(PDShareCallBack myPDShareCallBack) {
        // The WeChat entry activity is found by name under the app's own package. For example,
        // package com.example.game gives com.example.game.wxapi.WXEntryActivity. Its static
        // setMypdShareCallback is then called by reflection, with PDShareCallBack as the parameter
        // type.
        String WXACtivityname = "", WXsetCallbackname = "";
        String Packagename = mContext.getPackageName();
        String WxEntryPathname = ".wxapi.WXEntryActivity";
        WXACtivityname = Packagename + WxEntryPathname;
        WXsetCallbackname = "setMypdShareCallback";
        ClassUtils.invokeStaticMethod(WXACtivityname, WXsetCallbackname, new Object[]{myPDShareCallBack},
                PDShareCallBack.class);

    }

    // 分享到sina
    private void dosina() {
        // Starts WeiboShareActivity from the stored context. The result callback reaches it
        // through setMypdShareCallback in checkInit, not through the Intent.
        Intent intent = new Intent(mContext, WeiboShareActivity.class);
        mContext.startActivity(intent);

    }

    // 分享到微信
    private void dowechat() {
        // When WeChat isn't installed, only a toast is posted to the UI thread, and no share
        // callback fires.
        if (!api.isWXAppInstalled()) {
            myActivty.runOnUiThread(new Runnable() {

                public void run() {
                    Toast.makeText(mContext,
                            mContext.getString(ResourcesUtil.getString("pd_sdk_platform_toast_wehchat_no_install")),
                            Toast.LENGTH_LONG).show();
                }
            });
            return;
        }
        // shareType 1 shares text, 2 an image, 3 a webpage, 5 music and 6 video. A value of 4, or
        // any other value, sends nothing. Argument 1 selects the chat scene.
        switch (myPdShareInfo.getShareType()) {
            case 1:
                wx_text_share(1);
                break;
            case 2:
                wx_imgage_share(1);
                break;
            case 3:
                wx_webpage_share(1);
                break;
            case 5:
                wx_music_share(1);
                break;
            case 6:
                wx_video_share(1);
                break;
            default:
                break;
        }
    }

    // 分享到微信朋友圈
    private void dowechatmoments() {
        if (!api.isWXAppInstalled()) {
            myActivty.runOnUiThread(new Runnable() {

                public void run() {
                    Toast.makeText(mContext,
                            mContext.getString(ResourcesUtil.getString("pd_sdk_platform_toast_wehchat_no_install")),
                            Toast.LENGTH_LONG).show();
                }
            });
            return;
        }
        // Uses the same shareType mapping as dowechat, with argument 2 selecting the Moments
        // timeline scene.
        switch (myPdShareInfo.getShareType()) {
            case 1:
                wx_text_share(2);
                break;
            case 2:
                wx_imgage_share(2);
                break;
            case 3:
                wx_webpage_share(2);
                break;
            case 5:
                wx_music_share(2);
                break;
            case 6:
                wx_video_share(2);
                break;
            default:
                break;
        }
    }

    /**
     * 微信文本分享
     *
     * @param wx_type
     */
    private void wx_text_share(int wx_type) {
        // The text goes both into the text object and into the message description. If sendReq
        // returns false, FAILED is reported through the static callback.
        WXTextObject textObj = new WXTextObject();
        textObj.text = myPdShareInfo.getText();
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = myPdShareInfo.getText();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        // wx_type 1 maps to chat and 2 to Moments. Any other value leaves scene at the Req
        // default.
        if (wx_type == 1)
            req.scene = SendMessageToWX.Req.WXSceneSession;
        else if (wx_type == 2)
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        if (!api.sendReq(req))
            mPdShareCallback.onError(2, "分享失败");
    }

    /**
     * 微信图片分享
     *
     * @param wx_type
     */
    private void wx_imgage_share(int wx_type) {
        // ImagePath must name an existing file. If it doesn't, only a toast showing the path
        // appears and no callback fires. A file that exists but can't be decoded reports FAILED.
        WXImageObject imgObj;
        String Path = myPdShareInfo.getImagePath();
        File file = new File(myPdShareInfo.getImagePath());
        if (!file.exists()) {
            String tip = mContext.getString(ResourcesUtil.getString("pd_sdk_show_toast_share_no_image"));
            Toast.makeText(mContext, tip + " path = " + myPdShareInfo.getImagePath(), Toast.LENGTH_LONG).show();
        } else {
            // 照片
            imgObj = new WXImageObject();
            imgObj.setImagePath(Path);
            WXMediaMessage msg = new WXMediaMessage();
            msg.title = myPdShareInfo.getTitle();
            msg.description = myPdShareInfo.getText();
            msg.mediaObject = imgObj;
            // The thumbnail is scaled to 80x80. The full bitmap is recycled once the thumbnail
            // bytes are taken, since scaling an 80x80 image gives back the same bitmap.
            Bitmap bmp = BitmapFactory.decodeFile(Path);
            if (bmp == null) {
                mPdShareCallback.onError(2, "分享失败");
                return;
            }
            // The requested 80x80 size ignores the aspect ratio. A 400x200 image is scaled down 5
            // times in width and 2.5 times in height, giving a square thumbnail.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
            bmp.recycle();
            // checkArgs and serialize into a new Bundle run before sending, and their return
            // values are discarded.
            msg.mediaObject.checkArgs();
            msg.mediaObject.serialize(new Bundle());
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            if (wx_type == 1)
                req.scene = SendMessageToWX.Req.WXSceneSession;
            else if (wx_type == 2)
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            // The thumbnail's bytes are already in msg.thumbData, so the bitmap itself isn't
            // needed for the send.
            thumbBmp.recycle();
            if (!api.sendReq(req)) {
                mPdShareCallback.onError(2, "分享失败");
                // These calls run only after FAILED has been reported, and they don't change the
                // outcome.
                req.checkArgs();
                req.toBundle(new Bundle());
            }
        }
    }

    /**
     * 微信链接分享
     *
     * @param wx_type
     */
    private void wx_webpage_share(int wx_type) {
        // Url becomes the page link. ImagePath must still name an existing, decodable image for
        // the thumbnail; a missing file shows the same no-image toast as image shares.
        WXWebpageObject webpage;
        String Path = myPdShareInfo.getImagePath();
        File file = new File(myPdShareInfo.getImagePath());
        if (!file.exists()) {
            String tip = mContext.getString(ResourcesUtil.getString("pd_sdk_show_toast_share_no_image"));
            Toast.makeText(mContext, tip + " path = " + myPdShareInfo.getImagePath(), Toast.LENGTH_LONG).show();
        } else {
            webpage = new WXWebpageObject();
            webpage.webpageUrl = myPdShareInfo.getUrl();
            // Passing the object to the constructor sets msg.mediaObject, which the checkArgs call
            // below uses.
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = myPdShareInfo.getTitle();
            msg.description = myPdShareInfo.getText();
            Bitmap bmp = BitmapFactory.decodeFile(Path);
            if (bmp == null) {
                mPdShareCallback.onError(2, "分享失败");
                return;
            }
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
            bmp.recycle();
            msg.mediaObject.checkArgs();
            msg.mediaObject.serialize(new Bundle());
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            if (wx_type == 1)
                req.scene = SendMessageToWX.Req.WXSceneSession;
            else if (wx_type == 2)
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            if (!api.sendReq(req)) {
                mPdShareCallback.onError(2, "分享失败");
                req.checkArgs();
                req.toBundle(new Bundle());
            }
        }
    }

    /**
     * 微信音乐分享
     *
     * @param wx_type
     */
    private void wx_music_share(int wx_type) {
        // Url is sent as musicUrl. As with the other media types, an image at ImagePath is needed
        // for the thumbnail, or nothing is sent.
        WXMusicObject music;
        String Path = myPdShareInfo.getImagePath();
        File file = new File(myPdShareInfo.getImagePath());
        if (!file.exists()) {
            String tip = mContext.getString(ResourcesUtil.getString("pd_sdk_show_toast_share_no_image"));
            Toast.makeText(mContext, tip + " path = " + myPdShareInfo.getImagePath(), Toast.LENGTH_LONG).show();
        } else {
            music = new WXMusicObject();
            music.musicUrl = myPdShareInfo.getUrl();
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = music;
            msg.title = myPdShareInfo.getTitle();
            msg.description = myPdShareInfo.getText();
            Bitmap bmp = BitmapFactory.decodeFile(Path);
            if (bmp == null) {
                mPdShareCallback.onError(2, "分享失败");
                return;
            }
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
            bmp.recycle();
            // Both bitmaps are recycled before the request is built, after their bytes are already
            // in thumbData.
            thumbBmp.recycle();
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("music");
            req.message = msg;
            if (wx_type == 1)
                req.scene = SendMessageToWX.Req.WXSceneSession;
            else if (wx_type == 2)
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            if (!api.sendReq(req)) {
                mPdShareCallback.onError(2, "分享失败");
                req.checkArgs();
                req.toBundle(new Bundle());
            }
        }
    }

    /**
     * 微信视频分享
     *
     * @param wx_type
     */
    private void wx_video_share(int wx_type) {
        // Url becomes videoUrl. The thumbnail and failure handling match wx_music_share.
        WXVideoObject video;
        String Path = myPdShareInfo.getImagePath();
        File file = new File(myPdShareInfo.getImagePath());
        if (!file.exists()) {
            String tip = mContext.getString(ResourcesUtil.getString("pd_sdk_show_toast_share_no_image"));
            Toast.makeText(mContext, tip + " path = " + myPdShareInfo.getImagePath(), Toast.LENGTH_LONG).show();
        } else {
            video = new WXVideoObject();
            video.videoUrl = myPdShareInfo.getUrl();
            WXMediaMessage msg = new WXMediaMessage(video);
            msg.title = myPdShareInfo.getTitle();
            msg.description = myPdShareInfo.getText();
            Bitmap bmp = BitmapFactory.decodeFile(Path);
            if (bmp == null) {
                mPdShareCallback.onError(2, "分享失败");
                return;
            }
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
            bmp.recycle();
            thumbBmp.recycle();
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("video");
            req.message = msg;
            if (wx_type == 1)
                req.scene = SendMessageToWX.Req.WXSceneSession;
            else if (wx_type == 2)
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            if (!api.sendReq(req)) {
                mPdShareCallback.onError(2, "分享失败");
                req.checkArgs();
                req.toBundle(new Bundle());
            }
        }
    }

    /**
     * Tags a request with its type followed by the current time in milliseconds. For example,
     * "text" at 1234 ms gives "text1234", and a null type gives the bare time.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Both arguments are ignored, so every success maps to Result.SUCCESS.
     */
    @Override
    public void onComplete(int shareType, String result) {
        // 分享成功了
        PlatformCallbackHandle.callBackShare(Result.SUCCESS);
    }

    /**
     * Every error reported here maps to FAILED, including a false sendReq and an image that can't
     * be decoded.
     */
    @Override
    public void onError(int shareType, String errorMessage) {
        PlatformCallbackHandle.callBackShare(Result.FAILED);
    }

    /**
     * A back-press cancel of the chooser dialog ends here and is reported as CANCEL.
     */
    @Override
    public void onCancel(int shareType, String resultMsg) {
        PlatformCallbackHandle.callBackShare(Result.CANCEL);

    }

    /** 分享代码监听 */
    private AdapterView.OnItemClickListener shareonItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // dismiss() doesn't fire the dialog's cancel listener, so picking a target reports no
            // cancel.
            mydialog.dismiss();
            ShareItem item = list.get(position);
            int iconId = item.getPhoto();
            // An icon that matches none of the three ids does nothing once the dialog has closed,
            // and no callback fires.
            if (iconId == ResourcesUtil.getDrawable("pd_platfrom_share_sina")) {
                // 分享到sina
                dosina();
            } else if (iconId == ResourcesUtil.getDrawable("pd_platform_share_wechat")) {
                // 分享到微信
                dowechat();
            } else if (iconId == ResourcesUtil.getDrawable("pd_platform_share_wechatmoments")) {
                // 分享到微信朋友圈
                dowechatmoments();
            }
        }
    };
}
