package com.obvanix.sdk.channel.platform.ui.activity;

import android.content.Intent;
import android.net.Uri;

import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.CustomServiceWebviewBaseImpl;
import com.obvanix.sdk.channel.platform.interfaces.WebViewInterface;

/**
 * 客服网页: hosts CustomServiceWebviewBaseImpl the way PlatformBaseWebActivity hosts any page, and
 * hands a picked file back to the page.
 */
public class CustomServiceActivity extends PlatformBaseWebActivity {

    @Override
    protected WebViewInterface createWebViewInterface() {
        return new CustomServiceWebviewBaseImpl();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CustomServiceWebviewBaseImpl page = (CustomServiceWebviewBaseImpl) webViewInterface;
        // Only the Android 5+ callback is reachable from here; null tells the page the choice was cancelled.
        if (requestCode == CustomServiceWebviewBaseImpl.FILECHOOSER_RESULTCODE_FOR_ANDROID_5
                && page.mUploadMessageForAndroid5 != null) {
            Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
            page.mUploadMessageForAndroid5.onReceiveValue(result == null ? null : new Uri[]{result});
            page.mUploadMessageForAndroid5 = null;
        }
    }
}
