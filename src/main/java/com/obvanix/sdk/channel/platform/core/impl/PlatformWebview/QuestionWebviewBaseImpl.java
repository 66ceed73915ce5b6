/*
 * Builds the questionnaire screen for a hosting activity and reports its outcome to the platform.
 * The host must call handleData first, since handleUrl reads the config and role it stores, and
 * handleUI before handleWebView, since handleWebView configures the WebView that handleUI
 * inflates. Every way off the page sends one result and then finishes the activity through
 * handleExit.
 */
package com.obvanix.sdk.channel.platform.core.impl.PlatformWebview;

import android.app.Activity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.interfaces.WebViewInterface;
import com.obvanix.sdk.channel.platform.network.UrlParser;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;

import java.net.URLEncoder;

/**
 * Questionnaire page. The page reports through the script bridge "pd": commit() gives 1300;
 * cancel(), the close button or a page that fails to load gives 1301.
 */
public class QuestionWebviewBaseImpl implements WebViewInterface {

    /**
     * Appended to the platform's base web address to form the page URL.
     */
    public static final String QUESTION_PAGE = "/html/question/index.html";

    protected Activity mActivity;
    protected WebView mWebView;
    protected View mTitleBar;
    protected TextView mTitleView;
    protected PlatformConfig myPlatformConfig;
    /**
     * Stays null when no role has been reported yet; handleUrl then leaves out the role
     * parameters.
     */
    protected ChannelGameInfo mGameInfo;

    @Override
    public void handleData(Activity activity) {
        mActivity = activity;
        myPlatformConfig = InstanceCore.getConfig();
        // getGameInfo can throw before the game has started; the exception is only logged, so the
        // page still opens.
        try {
            mGameInfo = InstanceCore.getGameInfo();
        } catch (Exception e) {
            PlatformLog.e("web page opened before gameStarted, no role info");
        }
    }

    @Override
    public String handleUrl(Activity activity) {
        StringBuilder url = new StringBuilder(UrlParser.getInstance().getBaseWebUrl()).append(QUESTION_PAGE);
        try {
            // Only the user id and the role values are URL-encoded; channelId and device are
            // appended as they are.
            url.append("?channelId=").append(myPlatformConfig.getChannelId())
                    .append("&userid=").append(URLEncoder.encode(InstanceCore.getPd_uid(), "UTF-8"))
                    .append("&device=").append(myPlatformConfig.getDeviceId());
            if (mGameInfo != null) {
                url.append("&roleid=").append(URLEncoder.encode(mGameInfo.getRoleId(), "UTF-8"))
                        .append("&serverid=").append(URLEncoder.encode(mGameInfo.getServerId(), "UTF-8"));
            }
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        return url.toString();
    }

    @Override
    public View handleUI(Activity activity) {
        mActivity = activity;
        // Views are looked up by resource name at run time, so the layout must contain each of
        // these ids.
        View root = View.inflate(activity, ResourcesUtil.getLayout("pd_platform_base_web"), null);
        mWebView = (WebView) root.findViewById(ResourcesUtil.getId("pd_base_web_view"));
        mTitleBar = root.findViewById(ResourcesUtil.getId("pd_base_web_title_bar"));
        mTitleView = (TextView) root.findViewById(ResourcesUtil.getId("pd_base_web_title"));
        mTitleView.setText(ResourcesUtil.getString("pd_platform_question_title"));
        ImageView back = (ImageView) root.findViewById(ResourcesUtil.getId("pd_base_web_back"));
        ImageView close = (ImageView) root.findViewById(ResourcesUtil.getId("pd_base_web_close"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleonBackPressed();
            }
        });
        // Reports cancel before finishing, so the result is sent even though the activity then
        // goes away.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCancel();
                handleExit();
            }
        });
        return root;
    }

    @Override
    public WebView handleWebView(Activity activity) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link inside this WebView instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any reported load error sends the failed result and closes the screen.
                handleFailed();
                handleExit();
            }
        });
        // Goes through createBridge so a subclass can give the page a richer object under the same
        // name.
        mWebView.addJavascriptInterface(createBridge(), "pd");
        return mWebView;
    }

    /**
     * The object the page reaches as "pd".
     */
    protected Object createBridge() {
        return new JSNotify();
    }

    /**
     * Back walks the page history first and cancels when there is none.
     */
    @Override
    public void handleonBackPressed() {
        // Null-checked because back may arrive before handleUI has created the WebView.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            handleCancel();
            handleExit();
        }
    }

    @Override
    public void handleCancel() {
        PlatformCallbackHandle.callBackQuestion(Result.CANCEL);
    }

    @Override
    public void handleSuccess() {
        PlatformCallbackHandle.callBackQuestion(Result.SUCCESS);
    }

    @Override
    public void handleFailed() {
        PlatformCallbackHandle.callBackQuestion(Result.FAILED);
    }

    @Override
    public void handleExit() {
        // Null when neither handleData nor handleUI has run, in which case nothing is finished.
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * Script bridge; its calls come on a WebView thread and are handed to the main thread.
     */
    public class JSNotify {
        @JavascriptInterface
        public void cancel() {
            // Result first, then exit, in the same order as the close button.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleCancel();
                    handleExit();
                }
            });
        }

        @JavascriptInterface
        public void commit() {
            // commit reports success before finishing, mirroring cancel.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleSuccess();
                    handleExit();
                }
            });
        }
    }
}
