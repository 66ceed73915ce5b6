/*
 * Shows a payment dialog with the goods from the "pdpayItem" argument and a list of five payment
 * methods, then reports the outcome through PDReflectResult and finishes the host activity.
 * onCreateView runs initViews, which also builds the hidden QR-code dialog, then initData, then
 * bindListeners. A tapped row is matched by its icon resource to one payBy method. That method
 * asks PayOrder to create a server order, then parses the returned JSON and either starts the
 * WeChat, Alipay or UnionPay SDK or loads a page into the QR WebView. Pages record their result in
 * payResultState through the JSNotify bridge, and cancelling the QR dialog turns that state into
 * success, failure or cancel.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.unionpay.UPPayAssistEx;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.adapter.ChoiceItem;
import com.obvanix.pd.adapter.PayItemAdapter;
import com.obvanix.pd.config.PDPayItem;
import com.obvanix.pd.config.ServerUrls;
import com.obvanix.pd.model.ServerResponse;
import com.obvanix.pd.net.PayOrder;
import com.obvanix.pd.net.HttpClient.ResponseCallback;
import com.obvanix.pd.util.ResourceUtils;
import com.obvanix.utils.LogUtils.PDLog;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * The WeChat and Alipay paths cast the host activity to PDSDKMainActivity, so those payment
 * methods need the fragment attached to that activity.
 */
public class PDSDKPayMainFragment extends BaseDialogFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Set in onAttach. Every result reporter finishes this activity, so its lifetime bounds the
	 * whole payment flow.
	 */
	private Activity activity;
	private ListView payMethodListView;
	private PayItemAdapter payMethodAdapter;
	private ImageView backButton;
	private TextView goodsNameView;
	private TextView goodsAmountView;
	private TextView goodsMoneyView;

	/**
	 * Read in initData. When it is null, initData finishes the activity before the list is built.
	 */
	private PDPayItem payItem;
	private Bundle arguments;
	/**
	 * The row order sets the list positions, but onItemClick identifies a row by its icon
	 * resource, not by its position.
	 */
	private LinkedList<ChoiceItem> payMethodItems;
	private RelativeLayout qrcodeLayout;
	private ProgressBar progressBar;
	private WebView qrcodeWebView;
	/**
	 * Built once in initQrcodeDialog and shown by loadQrcodeUrl. The web payment result is
	 * reported only when this dialog is cancelled.
	 */
	private Dialog qrcodeDialog;
	/**
	 * Holds the last mode argument passed to UPPayAssistEx.startPay. It is rewritten from the
	 * debug flag on each UnionPay order.
	 */
	private String payChannelCode = "00";
	/**
	 * JSNotify writes it from the page (0 cancel, 1 success, 2 failed), and it is read once when
	 * the QR dialog is cancelled. Because it starts at 0, closing the dialog before the page
	 * reports anything counts as a cancel.
	 */
	private int payResultState = 0;

	/**
	 * The style is set before the dialog is created, so the custom dialog theme applies to it.
	 */
	public static PDSDKPayMainFragment newInstance(Bundle payItem) {
		PDSDKPayMainFragment fragment = new PDSDKPayMainFragment();
		fragment.setArguments(payItem);
		fragment.setStyle(STYLE_NORMAL, ResourceUtils.getStyleId("pd_sdk_main_dialog"));
		return fragment;
	}

	/**
	 * The dialog shows at once while the page loads. The WebView stays invisible until progress
	 * reaches 100.
	 */
	private void loadQrcodeUrl(String url) {
		qrcodeWebView.loadUrl(url);
		qrcodeDialog.show();
	}

	/**
	 * No separator is added before "totalFee=", so any "?" or "&" comes from the base URL. subject
	 * and codeUrl are URL-encoded, e.g. "Gold 100" becomes "Gold+100", while totalFee and orderId
	 * are appended as received.
	 */
	private void showWxWebPay(String totalFee, String subject, String codeUrl, String orderId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(ServerUrls.getQrCodeUrl(PDManager.getInstance().getPdInfo().getAppKey()));
		try {

			buffer.append("totalFee=").append(totalFee).append("&subject=").append(URLEncoder.encode(subject, "UTF-8"))
					.append("&codeUrl=").append(URLEncoder.encode(codeUrl, "UTF-8")).append("&orderId=")
					.append(orderId).append("&payWay=wechatweb");
		} catch (Exception e) {
			e.printStackTrace();
			onPayFailed();
		}

		loadQrcodeUrl(buffer.toString());
	}

	/**
	 * Builds the same URL as showWxWebPay, differing only in the payWay value.
	 */
	private void showAliWebPay(String totalFee, String subject, String codeUrl, String orderId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(ServerUrls.getQrCodeUrl(PDManager.getInstance().getPdInfo().getAppKey()));
		try {

			buffer.append("totalFee=").append(totalFee).append("&subject=").append(URLEncoder.encode(subject, "UTF-8"))
					.append("&codeUrl=").append(URLEncoder.encode(codeUrl, "UTF-8")).append("&orderId=")
					.append(orderId).append("&payWay=aliweb");
		} catch (Exception e) {
			e.printStackTrace();
			onPayFailed();
		}

		loadQrcodeUrl(buffer.toString());
	}

	/**
	 * Both close paths only finish the host activity and report no pay result.
	 */
	private void closeActivityFromBack() {
		activity.finish();
	}

	private void finishActivity() {
		activity.finish();
	}

	/**
	 * Prepares the WebView and its dialog once per view creation. The page itself is loaded later
	 * by loadQrcodeUrl.
	 */
	private void initQrcodeDialog() {
		qrcodeLayout = (RelativeLayout) View.inflate(activity, ResourceUtils.getLayoutId("pd_qrcode"), null);
		progressBar = (ProgressBar) qrcodeLayout.findViewById(ResourceUtils.getIdId("pd_progressBar"));
		qrcodeWebView = (WebView) qrcodeLayout.findViewById(ResourceUtils.getIdId("pd_qrcode_webView"));

		// JavaScript has to be enabled for page script to reach the pdPay bridge registered below.
		qrcodeWebView.getSettings().setJavaScriptEnabled(true);

		qrcodeWebView.getSettings().setDomStorageEnabled(true);

		qrcodeWebView.requestFocusFromTouch();

		qrcodeWebView.getSettings().setSupportZoom(false);
		qrcodeWebView.setHorizontalScrollBarEnabled(false);
		qrcodeWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		qrcodeWebView.getSettings().setDomStorageEnabled(true);

		qrcodeWebView.getSettings().setDatabaseEnabled(true);
		qrcodeWebView.getSettings().setAppCacheEnabled(true);
		qrcodeWebView.getSettings().setUseWideViewPort(false);
		qrcodeWebView.getSettings().setLoadWithOverviewMode(true);

		qrcodeWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		qrcodeWebView.setHorizontalScrollBarEnabled(false);
		qrcodeWebView.setVerticalScrollBarEnabled(false);
		// Kept hidden until onProgressChanged reaches 100, so a half-loaded page is never shown.
		qrcodeWebView.setVisibility(View.INVISIBLE);
		// Exposes JSNotify to page script as window.pdPay. Its methods set payResultState or close
		// the dialog.
		qrcodeWebView.addJavascriptInterface(new JSNotify(), "pdPay");

		qrcodeWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				if (!qrcodeWebView.getSettings().getLoadsImagesAutomatically()) {
					qrcodeWebView.getSettings().setLoadsImagesAutomatically(true);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load every navigated URL itself, keeping the
				// flow inside this dialog.
				return false;
			}

		});

		qrcodeWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				// Below 100 only the bar moves, e.g. 40 sets the bar to 40 while the page stays
				// hidden. At 100 the bar hides and the page appears.
				if (progress < 100) {
					progressBar.setProgress(progress);
				} else {
					progressBar.setVisibility(View.INVISIBLE);
					qrcodeWebView.setVisibility(View.VISIBLE);
				}
			}
		});
		qrcodeDialog = new Dialog(activity, ResourceUtils.getStyleId("pd_qrcode_dialog"));

		qrcodeDialog.setContentView(qrcodeLayout);
		// Outside taps cannot close the dialog. It ends by the back key or by the page calling
		// exit, and both go through cancel.
		qrcodeDialog.setCanceledOnTouchOutside(false);
		qrcodeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// result state reported by the page through JSNotify
				switch (payResultState) {
				case 0:
					onPayCancel();
					break;
				case 1:
					onPaySuccess();
					break;
				case 2:
					onPayFailed();
					break;
				// Any value other than 0, 1 or 2 is treated as a failure.
				default:
					onPayFailed();
					break;
				}
				// The WebView is destroyed after this single use. Each reporter above has already
				// finished the activity by this point.
				if (qrcodeWebView != null) {
					qrcodeWebView.removeAllViews();
					qrcodeWebView.destroy();
					System.gc();
				}
				
			}
		});
	}

	/**
	 * Checks for the installed WeChat app first. If it is missing, only a toast appears and the
	 * dialog stays open so another method can be chosen.
	 */
	private void payByWeixin() {
		if (!PDSDKMainActivity.wxApi.isWXAppInstalled()) {
			Toast.makeText(activity, activity.getString(ResourceUtils.getStringId("pd_sdk_error_not_find_wechat")),
					Toast.LENGTH_SHORT).show();
		} else if (!PayOrder.payWechatPay(activity, payItem, new ResponseCallback<ServerResponse>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFailed(int httpCode, String errorMsg, Object extra) {
				PDLog.e("create weixin order failed " + httpCode + " " + errorMsg);
				onPayFailed();
				finishActivity();
			}

			@Override
			public void onSuccess(int httpCode, ServerResponse t) {
				PDLog.i("create weixin order success");
				try {
					// The order data must contain all seven keys read below. getString throws on
					// any missing key, which lands in the catch as a failure.
					String orderJson = t.getData().toString();
					JSONObject jsonObject = new JSONObject(orderJson);
					PayReq req = new PayReq();
					req.appId = jsonObject.getString("appid");
					req.partnerId = jsonObject.getString("partnerid");
					req.prepayId = jsonObject.getString("prepayid");
					req.nonceStr = jsonObject.getString("noncestr");
					req.timeStamp = jsonObject.getString("timestamp");
					req.packageValue = jsonObject.getString("package");
					req.sign = jsonObject.getString("sign");
					PDSDKMainActivity activity = (PDSDKMainActivity) PDSDKPayMainFragment.this.activity;
					// The activity finishes right after the request is sent, and this path does
					// not call callBackPay.
					activity.wxApi.sendReq(req);
					finishActivity();

				} catch (Exception e) {
					PDLog.e("create weixin order，解析json异常");
					PDLog.e(e);
					onPayFailed();
					finishActivity();
				}
			}
		})) {
			// A false return from PayOrder is handled exactly like an onFailed callback: report
			// failure, then finish.
			onPayFailed();
			finishActivity();
		}

	}

	private void payByUnionpay() {
		if (!PayOrder.payUnionPay(activity, payItem, new ResponseCallback<ServerResponse>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFailed(int httpCode, String errorMsg, Object extra) {
				PDLog.e("create unionpay order failed " + httpCode + " " + errorMsg);
				onPayFailed();
				finishActivity();
			}

			@Override
			public void onSuccess(int httpCode, ServerResponse t) {
				PDLog.i("create union order success");
				try {
					String orderData = t.getData().toString();
					JSONObject jsonObject = new JSONObject(orderData);
					String unionTn = jsonObject.getString("tn");
					// The debug flag picks "01", otherwise "00". The chosen code is stored in
					// payChannelCode and passed to startPay as its last argument.
					boolean debugMoudle = PDManager.getInstance().getPdInfo().getDebugMoudle();
					if (debugMoudle) {
						payChannelCode = "01";
					} else {
						payChannelCode = "00";
					}
					// Unlike the other success paths, this one neither dismisses nor finishes. The
					// outcome is read in onActivityResult below from the "pay_result" extra.
					UPPayAssistEx.startPay(activity, null, null, unionTn, payChannelCode);
				} catch (Exception e) {
					PDLog.e("create unionpay order，解析json异常");
					PDLog.e(e);
					onPayFailed();
					finishActivity();
				}
			}
		})) {
			onPayFailed();
			finishActivity();
		}
	}

	/**
	 * Creates a WeChat web order and opens the QR page from its totalFee, subject, codeUrl and
	 * orderId.
	 */
	private void payByWxQrcode() {
		if (!PayOrder.payWechatWeb(activity, payItem, new ResponseCallback<ServerResponse>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFailed(int httpCode, String errorMsg, Object extra) {
				PDLog.e("create 微信二维码 order failed " + httpCode + " " + errorMsg);
				onPayFailed();
				finishActivity();
			}

			@Override
			public void onSuccess(int httpCode, ServerResponse t) {
				PDLog.i("create WXQRcode order success");
				try {
					String orderData = t.getData().toString();
					JSONObject jsonObject = new JSONObject(orderData);
					String totalFee = jsonObject.getString("totalFee");
					String subject = jsonObject.getString("subject");
					String codeUrl = jsonObject.getString("codeUrl");
					String orderId = jsonObject.getString("orderId");
					showWxWebPay(totalFee, subject, codeUrl, orderId);
					// Only the method list is dismissed. The QR dialog stays up, and the activity
					// remains alive until that dialog is cancelled.
					dismiss();
				} catch (Exception e) {
					PDLog.e("create 微信二维码 order，解析json异常");
					PDLog.e(e);
					onPayFailed();
					finishActivity();
				}
			}
		})) {
			onPayFailed();
			finishActivity();
		}
	}

	/**
	 * Follows the same flow as payByWxQrcode, but with an Alipay web order and the aliweb page.
	 */
	private void payByAlipayQrcode() {
		if (!PayOrder.payAliWeb(activity, payItem, new ResponseCallback<ServerResponse>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFailed(int httpCode, String errorMsg, Object extra) {
				PDLog.e("create 支付宝二维码 order failed " + httpCode + " " + errorMsg);
				onPayFailed();
				finishActivity();
			}

			@Override
			public void onSuccess(int httpCode, ServerResponse t) {
				PDLog.i("create WXQRcode order success");
				try {
					String orderData = t.getData().toString();
					JSONObject jsonObject = new JSONObject(orderData);
					String totalFee = jsonObject.getString("totalFee");
					String subject = jsonObject.getString("subject");
					String codeUrl = jsonObject.getString("codeUrl");
					String orderId = jsonObject.getString("orderId");
					showAliWebPay(totalFee, subject, codeUrl, orderId);
					dismiss();
				} catch (Exception e) {
					PDLog.e("create 支付宝二维码 order，解析json异常");
					PDLog.e(e);
					onPayFailed();
					finishActivity();
				}
			}
		})) {
			onPayFailed();
			finishActivity();
		}
	}

	private void payByAlipay() {
		if (!PayOrder.payAlipay(activity, payItem, new ResponseCallback<ServerResponse>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFailed(int httpCode, String errorMsg, Object extra) {
				PDLog.e("create alipay order failed " + httpCode + " " + errorMsg);
				onPayFailed();
				finishActivity();
			}

			@Override
			public void onSuccess(int httpCode, ServerResponse t) {
				PDLog.i("create alipay order success");
				try {
					String orderData = t.getData().toString();
					JSONObject jsonObject = new JSONObject(orderData);
					// Builds the order string in a fixed key order with every value double-quoted,
					// e.g. total_fee="6.00". Every value, including sign, is copied unchanged from
					// the server response.
					String signedOrderInfo = String
							.format("_input_charset=\"%s\"&body=\"%s\"&goods_type=\"%s\"&it_b_pay=\"%s\"&notify_url=\"%s\"&out_trade_no=\"%s\"&partner=\"%s\"&payment_type=\"%s\"&seller_id=\"%s\"&service=\"%s\"&subject=\"%s\"&total_fee=\"%s\"&sign=\"%s\"&sign_type=\"%s\"",
									jsonObject.getString("_input_charset"), jsonObject.getString("body"),
									jsonObject.getString("goods_type"), jsonObject.getString("it_b_pay"),
									jsonObject.getString("notify_url"), jsonObject.getString("out_trade_no"),
									jsonObject.getString("partner"), jsonObject.getString("payment_type"),
									jsonObject.getString("seller_id"), jsonObject.getString("service"),
									jsonObject.getString("subject"), jsonObject.getString("total_fee"),
									jsonObject.getString("sign"), jsonObject.getString("sign_type"));

					// PayTask.pay blocks until the user finishes, so it runs on a new thread. The
					// raw result string is posted to the activity's payHandler with what =
					// SDK_PAY_FLAG.
					Runnable payRunnable = new Runnable() {

						@Override
						public void run() {
							// 构造PayTask 对象
							PayTask alipay = new PayTask(PDSDKPayMainFragment.this.activity);
							// 调用支付接口，获取支付结果
							String result = alipay.pay(signedOrderInfo);
							Message msg = new Message();
							PDSDKMainActivity activity = (PDSDKMainActivity) PDSDKPayMainFragment.this.activity;
							msg.what = PDSDKMainActivity.SDK_PAY_FLAG;
							msg.obj = result;
							activity.payHandler.sendMessage(msg);
						}
					};

					new Thread(payRunnable).start();
					// Dismissed right after the thread starts. The activity stays alive to receive
					// the handler message.
					dismiss();
				} catch (Exception e) {
					PDLog.e("create alipay order，解析json异常");
					PDLog.e(e);
					onPayFailed();
					finishActivity();
				}
			}

		})) {
			onPayFailed();
			finishActivity();
		}
	}

	/**
	 * The page calls these methods on a WebView background thread. Three of them only store a
	 * state code; exit cancels the dialog, which triggers the report.
	 */
	public class JSNotify {

		@JavascriptInterface
		public void PayCancel() {
			payResultState = 0;
		}

		@JavascriptInterface
		public void PayFailed() {
			payResultState = 2;
		}

		@JavascriptInterface
		public void PaySuccess() {
			payResultState = 1;
		}

		@JavascriptInterface
		public void exit() {
			// Cancelling, rather than dismissing, fires the cancel listener that reports
			// payResultState.
			qrcodeDialog.cancel();
		}
	}

	/**
	 * Each of the three reporters sends one result code through PDReflectResult, shows a toast and
	 * finishes the host activity.
	 */
	private void onPaySuccess() {
		PDReflectResult.callBackPay(ResultCode.RESULT_CODE_SUCCESS);
		Toast.makeText(activity, activity.getString(ResourceUtils.getStringId("pd_sdk_toast_pay_success")),
				Toast.LENGTH_SHORT).show();
		activity.finish();
	}

	private void onPayFailed() {
		PDReflectResult.callBackPay(ResultCode.RESULT_CODE_FAIL);
		Toast.makeText(activity, activity.getString(ResourceUtils.getStringId("pd_sdk_toast_pay_fail")),
				Toast.LENGTH_SHORT).show();
		activity.finish();
	}

	private void onPayCancel() {
		PDReflectResult.callBackPay(ResultCode.RESULT_CODE_CANCEL);
		// Reuses the failure toast text while reporting RESULT_CODE_CANCEL.
		Toast.makeText(activity, activity.getString(ResourceUtils.getStringId("pd_sdk_toast_pay_fail")),
				Toast.LENGTH_SHORT).show();
		activity.finish();
	}

	@Override
	protected void initData() {
		arguments = getArguments();
		// This read depends on onCreateView having already run initViews, because the text views
		// are filled right below.
		payItem = (PDPayItem) arguments.getSerializable("pdpayItem");
		if (payItem != null) {
			goodsNameView.setText(payItem.getGoodsName());
			// The price is rounded half-up to two decimals for display, e.g. 6 becomes 6.00 and
			// 12.5 becomes 12.50. The currency suffix comes from a string resource.
			BigDecimal bd = new BigDecimal(payItem.getGoodsPrice()).setScale(2, BigDecimal.ROUND_HALF_UP);
			goodsAmountView.setText(bd.toString() + activity.getString(ResourceUtils.getStringId("pd_sdk_currency_type")));
			goodsMoneyView.setText(bd.toString() + activity.getString(ResourceUtils.getStringId("pd_sdk_currency_type")));

			// onItemClick dispatches on each row's icon id, so every icon added here must stay
			// distinct.
			payMethodItems = new LinkedList<>();

			ChoiceItem weixin = new ChoiceItem();
			weixin.setIconRes(ResourceUtils.getDrawableId("pd_payment_way_weixinpay"));
			weixin.setNameRes(ResourceUtils.getStringId("pd_sdk_dialog_pay_item_wx"));
			payMethodItems.add(weixin);
			ChoiceItem zhifubao = new ChoiceItem();
			zhifubao.setIconRes(ResourceUtils.getDrawableId("pd_payment_way_alipay"));
			zhifubao.setNameRes(ResourceUtils.getStringId("pd_sdk_dialog_pay_item_zfb"));
			payMethodItems.add(zhifubao);

			ChoiceItem wxQrcode = new ChoiceItem();
			wxQrcode.setIconRes(ResourceUtils.getDrawableId("pd_payment_wxqrcode"));
			wxQrcode.setNameRes(ResourceUtils.getStringId("pd_sdk_dialog_pay_item_wxqrcode"));
			payMethodItems.add(wxQrcode);

			ChoiceItem alipayQrcode = new ChoiceItem();
			alipayQrcode.setIconRes(ResourceUtils.getDrawableId("pd_payment_alipay_qrcode"));
			alipayQrcode.setNameRes(ResourceUtils.getStringId("pd_sdk_dialog_pay_item_alipayqrcode"));
			payMethodItems.add(alipayQrcode);
			
			ChoiceItem uppay = new ChoiceItem();
			uppay.setIconRes(ResourceUtils.getDrawableId("pd_payment_way_uppay"));
			uppay.setNameRes(ResourceUtils.getStringId("pd_sdk_dialog_pay_item_uppy"));
			payMethodItems.add(uppay);

			payMethodAdapter = new PayItemAdapter(payMethodItems, activity);
			payMethodListView.setAdapter(payMethodAdapter);
		} else {
			// Without a pay item there is nothing to charge, so the activity closes without
			// reporting a result.
			finishActivity();
		}
	}

	@Override
	protected void initViews(View outerView) {
		backButton = (ImageView) outerView.findViewById(ResourceUtils.getIdId("pay_back"));
		goodsNameView = (TextView) outerView.findViewById(ResourceUtils.getIdId("pd_sdk_dialog_goods_name"));
		goodsMoneyView = (TextView) outerView.findViewById(ResourceUtils.getIdId("pd_sdk_dialog_goods_money"));
		goodsAmountView = (TextView) outerView.findViewById(ResourceUtils.getIdId("pd_sdk_dialog_pay_goods_amount"));
		payMethodListView = (ListView) outerView.findViewById(ResourceUtils.getIdId("pd_sdk_dialog_pay_listview"));
		// This empty listener is replaced in bindListeners, which runs after initData.
		payMethodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		// Built here so the QR dialog exists before any payment method can be chosen.
		initQrcodeDialog();
	}

	@Override
	protected void bindListeners() {
		backButton.setOnClickListener(this);
		payMethodListView.setOnItemClickListener(this);
		// The back key finishes the activity without reporting a result. Returning false leaves
		// normal key handling in place.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					activity.finish();
				}
				return false;

			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A null intent reports nothing. The "pay_result" value is compared case-insensitively,
		// and any value other than success, fail or cancel also reports nothing.
		if (intent != null) {
			Bundle dataBundle = intent.getExtras();
			final String payResult = dataBundle.getString("pay_result");
			// Reporting is posted to the UI thread because each reporter shows a toast.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (payResult.equalsIgnoreCase("success")) {
						onPaySuccess();
					} else if (payResult.equalsIgnoreCase("fail")) {
						onPayFailed();

					} else if (payResult.equalsIgnoreCase("cancel")) {
						onPayCancel();
					}
				}
			});

		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so the payment callbacks can use the activity for toasts, SDK calls and finishing.
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// View ids are looked up by name at runtime, so the click is matched against that lookup
		// instead of a constant.
		if (v.getId() == ResourceUtils.getIdId("pay_back")) {
			closeActivityFromBack();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are found first, then filled, then given listeners. initData needs the views from
		// initViews, and bindListeners replaces the placeholder item listener.
		View payView = inflater.inflate(ResourceUtils.getLayoutId("pd_sdk_dialog_pay"), container, false);
		initViews(payView);
		initData();
		bindListeners();
		return payView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the references to views and row data when the fragment is destroyed.
		if (payMethodItems != null) {
			payMethodItems.clear();
		}
		payMethodListView = null;
		payMethodAdapter = null;
		payItem = null;
		backButton = null;
		goodsNameView = null;
		goodsAmountView = null;
		goodsMoneyView = null;
		payChannelCode = null;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows are matched by icon resource id, not by position. For example, tapping the third
		// row (the wxQrcode icon) calls payByWxQrcode, and an unmatched icon does nothing.
		ChoiceItem choiceItem = payMethodItems.get(position);
		int iconId = choiceItem.getIconRes();
		if (iconId == ResourceUtils.getDrawableId("pd_payment_way_weixinpay")) {
			payByWeixin();

		} else if (iconId == ResourceUtils.getDrawableId("pd_payment_way_alipay")) {
			payByAlipay();
		} else if (iconId == ResourceUtils.getDrawableId("pd_payment_way_uppay")) {
			payByUnionpay();
		} else if (iconId == ResourceUtils.getDrawableId("pd_payment_wxqrcode")) {
			payByWxQrcode();
		} else if (iconId == ResourceUtils.getDrawableId("pd_payment_alipay_qrcode")) {
			payByAlipayQrcode();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The size is applied in onResume, after the dialog window exists, using two dimension
		// resources converted to pixels.
		int width = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_pay_layout_w"));
		int height = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_pay_layout_h"));
		getDialog().getWindow().setLayout(width, height);
	}

}
