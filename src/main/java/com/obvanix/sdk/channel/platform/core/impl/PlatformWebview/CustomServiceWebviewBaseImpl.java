/*
 * Builds and hosts a customer-service web page inside a WebView for an activity. handleUI inflates
 * the layout and wires the back and close buttons, handleData loads the platform config and game
 * info from InstanceCore, handleUrl turns those into a query string on the customer-service base
 * URL, and handleWebView configures the view, its chrome client and a JavaScript bridge. handleUrl
 * reads the fields handleData sets and handleWebView uses the WebView that handleUI finds, so
 * those calls must come first. The page reports its outcome through the bridge, which sends a
 * question callback and finishes the activity, while file uploads go out through the activity's
 * startActivityForResult with request codes 1 and 2.
 */
package com.obvanix.sdk.channel.platform.core.impl.PlatformWebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qcloud.utils.IMCallbackHandle;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.interfaces.WebViewInterface;
import com.obvanix.sdk.channel.platform.network.UrlParser;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.tools.SystemUtils;

import java.net.URLEncoder;

public class CustomServiceWebviewBaseImpl implements WebViewInterface{

    /**
     * Request code for the single-Uri chooser opened by the openFileChooser overloads; the result
     * with this code is the one meant for mUploadMessage.
     */
    public static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Request code for the Uri-array chooser opened by onShowFileChooser; the result with this
     * code is the one meant for mUploadMessageForAndroid5.
     */
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

    private ImageView mBackImageView;
    private ImageView mExitImageView;

    private RelativeLayout mMainRelativeLayout;
    private FrameLayout mFrameLayout;
    private WebView mWebView;
    private LinearLayout mWebviewLoading;
    private TextView mLoadingTextView;
    private GridView mGrideView;
    private View mView;

    private Activity mActivity = null;
    private Context mContext = null;
    private String mURL = "";

    private PlatformConfig myPlatformConfig;
    private ChannelGameInfo mGameInifo;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Pending upload callbacks, one per chooser path, kept here from the moment a chooser opens
     * until its activity result arrives.
     */
    private ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * Lets onProgressChanged send the IM start callback only once per instance; it is cleared
     * after the first firing.
     */
    private boolean canCallback_flag = true;

    @Override
    public String handleUrl(Activity activity) {

        String url = UrlParser.getInstance().getCustomerServiceWebUrl();
        //获取相关参数
        String userCenter = url + "/passport/profile_ball.obvanix?action=faq";
        // The base already carries action=faq, so every further parameter is appended with a
        // leading &.
        StringBuffer buffer = new StringBuffer(userCenter);
        try {
			String cs_name;
        	//如果为官方id的请参数设为pd_uid
			if(myPlatformConfig.getChannelId().equals(UrlParser.PD_CHANNEL_ID)){
				cs_name = InstanceCore.getPd_uid();
			}else {
				cs_name = mGameInifo.getGameUid();
			}

            // Server name, game name and party name are percent-encoded twice, so a space becomes
            // + after the first pass and %2B after the second; ids, levels and balance are
            // appended as they are.
            buffer.append("&").append("userid=").append(cs_name)
                    .append("&").append("device=").append(myPlatformConfig.getDeviceId())
                    .append("&").append("token=").append(InstanceCore.getPd_token())
                    .append("&").append("channelId=").append(myPlatformConfig.getChannelId())
                    .append("&").append("roleid=").append(mGameInifo.getRoleId())
                    .append("&").append("rolelevel=").append(mGameInifo.getRoleLevel())
                    .append("&").append("serverid=").append(mGameInifo.getServerId())
                    .append("&").append("servername=").append(URLEncoder.encode(URLEncoder.encode(mGameInifo.getServerName(), "UTF-8"), "UTF-8"))
                    .append("&").append("gamename=").append(URLEncoder.encode(URLEncoder.encode(mGameInifo.getGameName(), "UTF-8"), "UTF-8"))
                    .append("&").append("balance=").append(mGameInifo.getBalance())
                    .append("&").append("partyname=").append(URLEncoder.encode(URLEncoder.encode(mGameInifo.getPartyName(), "UTF-8"), "UTF-8"))
                    .append("&").append("viplevel=").append(mGameInifo.getVipLevel())
                    .append("&").append("operationSystem=").append(myPlatformConfig.getPhoneSystem())
                    .append("&").append("mobileClass=").append(myPlatformConfig.getPhoneModel())
                    .append("&").append("connectionType=").append(SystemUtils.getNetState(mContext)); //ConnectType


        } catch (Exception e) {
            // Any exception, such as a null value reaching URLEncoder, closes the activity and
            // yields an empty URL instead of a partial one.
            e.printStackTrace();
            handleExit();
            return "";
        }
        return buffer.toString();
    }

    @Override
    public View handleUI(final Activity activity) {
        // The activity is kept for later finish() calls and for starting file choosers;
        // ResourcesUtil is initialised first so the layout and id lookups below can resolve their
        // names.
        mContext = activity;
        this.mActivity = activity;
        ResourcesUtil.init(activity);
        mMainRelativeLayout = (RelativeLayout) View.inflate(mContext, ResourcesUtil.getLayout("pd_platform_cs_web"), null);
        mFrameLayout = (FrameLayout) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_floatWindow_fl"));
        mWebView = (WebView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("float_web_view"));

        mWebviewLoading = (LinearLayout) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_layout_progress_prefecture"));
        mLoadingTextView = (TextView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("float_web_view_loading"));

        mBackImageView = (ImageView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_iv_payment_back"));
        mExitImageView = (ImageView) mMainRelativeLayout.findViewById(ResourcesUtil.getId("pd_payment_iv_close"));

        // Back walks the WebView history first and closes the activity only when there is no
        // earlier page to return to.
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mWebView) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        mActivity.finish();
                    }
                }
            }
        });

        // Close ends the activity at once, whatever history the WebView holds.
        mExitImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        return mMainRelativeLayout;
    }

    @Override
    public void handleData(Activity activity) {
        myPlatformConfig = InstanceCore.getConfig();
        // A missing config only logs and asks the activity to finish; the method still goes on to
        // read the game info.
        if (null == myPlatformConfig) {
            PlatformLog.e("question activity can not get config");
            this.handleExit();
        }
        try{
            // An exception from getGameInfo is swallowed and leaves mGameInifo null, which the
            // check below handles the same way as a missing value.
            mGameInifo = InstanceCore.getGameInfo();
        }catch (Exception e){
            e.printStackTrace();
        }

        if (null == mGameInifo) {
            PlatformLog.e("question activity can not get gameinfo!");
            this.handleExit();
        }
    }

    @Override
    public WebView handleWebView(Activity activity) {
        // JavaScript must be on for the JSNotify bridge added below to be reachable from the page.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.requestFocusFromTouch();
        mWebView.getSettings().setSupportZoom(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        /**
         * 存储与显示设置
         */
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        // With wide viewport off the page lays out at the view's width, and overview mode zooms
        // the content out to fit it.
        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        /**
         * 软件层渲染
         */
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        /**
         * 缓存设置
         */
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Returning false keeps each navigated link loading inside this WebView rather than
        // handing it to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  //由WebView自行加载
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {  //页面加载完成后开启图片自动加载
                // Switches automatic image loading back on once a page finishes, if it was off at
                // that point.
                if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                    mWebView.getSettings().setLoadsImagesAutomatically(true);
                }
            }
        });

        /**
         * 处理上传文件功能
         */
        mWebView.setWebChromeClient(webChromeClient);

        /**
         *优化：内存回收接口
         */
        mWebView.freeMemory();
        // Registers JSNotify under the name pd, so page script can end the session with
        // pd.cancel() or pd.commit().
        mWebView.addJavascriptInterface(new JSNotify(), "pd");


        return mWebView;
    }
    /**
     * handle result
     */

    @Override
    public void handleSuccess() {
        // Each outcome is reported through the question callback with its matching Result code.
        PlatformCallbackHandle.callBackQuestion(Result.SUCCESS);
    }

    @Override
    public void handleCancel() {
        PlatformCallbackHandle.callBackQuestion(Result.CANCEL);
    }

    @Override
    public void handleFailed() {
        PlatformCallbackHandle.callBackQuestion(Result.FAILED);
    }

    @Override
    public void handleonBackPressed() {

    }
    @Override
    public void handleExit() {
        // mActivity is null until handleUI runs, so an earlier call does nothing.
        if(null != mActivity){
            mActivity.finish();
        }
    }

    private String decode(String code, byte key) {
        if (key != 0) {
            byte[] bytes;
            try {
                bytes = code.getBytes("UTF-8");
                for (int i = 0; i < bytes.length; ++i) {
                    bytes[i] ^= key;
                }
                code = new String(bytes);
            } catch (Exception e) {
                e.printStackTrace();
                PlatformLog.e("get string utf-8 decode error");
                code = null;
            }
        }

        return code;
    }

    // For Android < 5.0
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        mActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

    // For Android 5.0+
    private void onenFileChooseImpleForAndroid( ValueCallback<Uri[]> filePathCallback) {
        mUploadMessageForAndroid5 = filePathCallback;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

        mActivity.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);

    }
    /**
     * Web 加载网页，处理上传文件功能
     */
    public WebChromeClient webChromeClient = new WebChromeClient() {
        // Android 5.0+
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true tells the WebView the request is taken and the stored callback will
            // be answered later.
            onenFileChooseImpleForAndroid(filePathCallback);
            return true;
        }

        // These overloads are not in the public WebChromeClient API; older WebViews look them up
        // by signature, and all of them ignore the accept type and capture hints.
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooserImpl(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooserImpl(uploadMsg);

        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooserImpl(uploadMsg);
        }

        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // Fires the first time progress reaches 80 or more; for steps of 30, 85 and 100 only
            // the 85 step enables the view and sends the IM start callback, and the flag blocks it
            // after that.
            if (newProgress >= 80 && canCallback_flag ){           //加载到80%时回调IM开始，只回调一次
                mWebView.setEnabled(true);
                IMCallbackHandle.callBackImStart("客服页面加载完成,回调IM");
                canCallback_flag = false;
            }
        }
    };

    /**
     * Its methods run when page script calls them, on a WebView background thread rather than the
     * UI thread; each reports its result before finishing the activity.
     */
    public class JSNotify {
        @JavascriptInterface
        public void cancel() {
            handleCancel();
            handleExit();
        }

        @JavascriptInterface
        public void commit() {
            handleSuccess();
            handleExit();
        }
    }
}
