/*
 * Declares callbacks for a web view screen: supplying data, URL, WebView and UI view for an
 * activity, plus back-press, cancel, success, failure and exit hooks.
 */
package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

public interface WebViewInterface {

    void handleData(Activity activity);

    String handleUrl(Activity activity);

    WebView handleWebView(Activity activity);

    View handleUI(Activity activity);

    void handleonBackPressed();

    void handleCancel();

    void handleSuccess();

    void handleFailed();

    void handleExit();

}
