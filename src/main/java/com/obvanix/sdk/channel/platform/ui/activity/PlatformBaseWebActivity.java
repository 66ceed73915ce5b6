package com.obvanix.sdk.channel.platform.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.obvanix.sdk.channel.platform.interfaces.WebViewInterface;

/**
 * Hosts a web page described by a WebViewInterface. An Intent cannot carry the interface, so
 * CreateWebView keeps it here for the activity it starts. The hooks run in this order: handleData,
 * handleUI (set as the content), handleWebView, then the URL of handleUrl is loaded.
 */
public class PlatformBaseWebActivity extends Activity {

    private static WebViewInterface pendingWebView;
    protected WebViewInterface webViewInterface;

    public static void CreateWebView(Activity activity, WebViewInterface webViewInterface) {
        pendingWebView = webViewInterface;
        activity.startActivity(new Intent(activity, PlatformBaseWebActivity.class));
    }

    /**
     * The page this activity shows; taken from CreateWebView.
     */
    protected WebViewInterface createWebViewInterface() {
        WebViewInterface webView = pendingWebView;
        pendingWebView = null;
        return webView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        webViewInterface = createWebViewInterface();
        if (webViewInterface == null) {
            finish();
            return;
        }
        webViewInterface.handleData(this);
        View view = webViewInterface.handleUI(this);
        setContentView(view);
        WebView webView = webViewInterface.handleWebView(this);
        webView.loadUrl(webViewInterface.handleUrl(this));
    }

    @Override
    public void onBackPressed() {
        if (webViewInterface != null) {
            webViewInterface.handleonBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
