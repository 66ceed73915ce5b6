package com.obvanix.sdk.channel.platform.core.impl.PlatformWebview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.network.UrlParser;

/**
 * A page the game names (callWebView). Without a page address it opens the platform's dispatch
 * list. Results carry the label: commit() 1600, a page that fails 1601, cancel() or close 1602.
 * The page reads the game's JSON data through pd.getData().
 */
public class UserDefinedWebviewBaseImpl extends QuestionWebviewBaseImpl {

    private final String urlStr;
    private final int screenMode;
    private final int titleHideFlag;
    private final String lable;
    private final String jsonData;

    /**
     * @param screenMode    1 full screen
     * @param titleHideFlag 1 hides the title bar
     */
    public UserDefinedWebviewBaseImpl(Activity activity, String urlStr, int screenMode, int titleHideFlag, String lable, String jsonData) {
        this.urlStr = urlStr;
        this.screenMode = screenMode;
        this.titleHideFlag = titleHideFlag;
        this.lable = lable;
        this.jsonData = jsonData;
    }

    @Override
    public String handleUrl(Activity activity) {
        if (TextUtils.isEmpty(urlStr)) {
            return UrlParser.getInstance().getBaseWebUrl() + UrlParser.GEI_BASE_WEBVIEW;
        }
        return urlStr;
    }

    @Override
    public View handleUI(Activity activity) {
        View root = super.handleUI(activity);
        mTitleView.setText(lable == null ? "" : lable);
        if (titleHideFlag == 1) {
            mTitleBar.setVisibility(View.GONE);
        }
        if (screenMode == 1) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return root;
    }

    @Override
    protected Object createBridge() {
        return new JSData();
    }

    @Override
    public void handleCancel() {
        PlatformCallbackHandle.callBackBaseWebview(Result.CANCEL, lable);
    }

    @Override
    public void handleSuccess() {
        PlatformCallbackHandle.callBackBaseWebview(Result.SUCCESS, lable);
    }

    @Override
    public void handleFailed() {
        PlatformCallbackHandle.callBackBaseWebview(Result.FAILED, lable);
    }

    /**
     * The bridge of the questionnaire with the game's data added.
     */
    public class JSData extends JSNotify {
        @JavascriptInterface
        public String getData() {
            return jsonData == null ? "" : jsonData;
        }
    }
}
