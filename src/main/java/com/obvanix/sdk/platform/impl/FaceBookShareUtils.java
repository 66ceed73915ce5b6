/*
 * Shares to Facebook through the Facebook SDK's ShareDialog and reports to a PDShareCallback with
 * code 0 for success, 1 for an error and 2 for a cancel. Callers must call setActivity and
 * setShareCallback before doShare, because doShare uses both fields without checking them. Each
 * doShare builds photo or link content from the JSON, then binds a new CallbackManager to the
 * dialog it shows.
 */
package com.obvanix.sdk.platform.impl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.obvanix.pd.share.PDShareCallback;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import org.json.JSONObject;

/**
 * Facebook share for the channel's doShare. The dialog's result comes back through
 * onActivityResult to the CallbackManager and goes on to the share callback.
 */
public class FaceBookShareUtils {
    /**
     * The singleton is created lazily and without synchronisation; it keeps the activity and the
     * callback between shares.
     */
    private static FaceBookShareUtils instance;
    private Activity mActivity;
    private CallbackManager callbackManager;
    private PDShareCallback mShareCallback;

    public static FaceBookShareUtils getInstance() {
        if (instance == null) {
            instance = new FaceBookShareUtils();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
        // The Facebook SDK is initialised with the application context each time an activity is
        // set.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
    }

    public void setShareCallback(PDShareCallback shareCallback) {
        mShareCallback = shareCallback;
    }

    /**
     * data is the game's share JSON (Text, Url, ImagePath, shareType): shareType 2 shares the image
     * at ImagePath, any other type the link Url with Text as its quote.
     */
    public void doShare(String data) {
        ShareContent content;
        // Any failure in parsing or building, such as a missing key, lands in the catch and
        // reports error 1 without showing a dialog.
        try {
            JSONObject js = new JSONObject(data);
            // getInt throws when shareType is absent, so the JSON must carry it. For example,
            // shareType 2 with an ImagePath decodes that file as a photo, while shareType 1 with
            // Url and Text shares the link with the text as its quote.
            if (js.getInt("shareType") == 2) {
                SharePhoto photo = new SharePhoto.Builder().setBitmap(BitmapFactory.decodeFile(js.getString("ImagePath"))).build();
                content = new SharePhotoContent.Builder().addPhoto(photo).build();
            } else {
                content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(js.getString("Url"))).setQuote(js.getString("Text")).build();
            }
        } catch (Exception e) {
            PlatformLog.e(e);
            mShareCallback.onError(1, "分享失败");
            return;
        }
        // A fresh CallbackManager for each share replaces the previous one, so onActivityResult
        // feeds only the latest dialog's result.
        callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(mActivity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                mShareCallback.onComplete(0, "分享成功");
            }

            @Override
            public void onCancel() {
                mShareCallback.onCancel(2, "分享取消");
            }

            @Override
            public void onError(FacebookException error) {
                // Facebook's error message becomes the callback text, in place of the fixed text
                // used for a parse failure.
                mShareCallback.onError(1, error.getMessage());
            }
        });
        shareDialog.show(content);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Before the first doShare there is no manager, so results that arrive earlier are
        // dropped.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
