package com.obvanix.sdk.channel.platform.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.CustomServiceWebviewBaseImpl;

/**
 * 客服网页: hosts CustomServiceWebviewBaseImpl in the order it documents (handleData, handleUI,
 * handleWebView, then the URL from handleUrl), and hands a picked file back to the page.
 */
public class CustomServiceActivity extends Activity {

    private CustomServiceWebviewBaseImpl mWebviewImpl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mWebviewImpl = new CustomServiceWebviewBaseImpl();
        mWebviewImpl.handleData(this);
        View view = mWebviewImpl.handleUI(this);
        setContentView(view);
        mWebviewImpl.handleWebView(this).loadUrl(mWebviewImpl.handleUrl(this));
    }

    @Override
    public void onBackPressed() {
        mWebviewImpl.handleonBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Android 5+ callback is reachable from here; null tells the page the choice was cancelled.
        if (requestCode == CustomServiceWebviewBaseImpl.FILECHOOSER_RESULTCODE_FOR_ANDROID_5
                && mWebviewImpl.mUploadMessageForAndroid5 != null) {
            Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
            mWebviewImpl.mUploadMessageForAndroid5.onReceiveValue(result == null ? null : new Uri[]{result});
            mWebviewImpl.mUploadMessageForAndroid5 = null;
        }
    }
}
