/*
 * Receives WeChat payment results. onCreate and onNewIntent pass the intent to the WeChat API,
 * which calls onResp. A pay response is mapped to success, cancel or failure for
 * PDReflectResult.callBackPay, with a matching toast, and the activity then closes.
 */
package com.obvanix.yjqy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.util.ResourceUtils;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "WXPayEntryActivity";

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, PDManager.getInstance()
				.getPdInfo().getWxKey());
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A relaunch reuses this instance, so the new intent replaces the old one before it is
		// handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(final BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		// The work is posted to the UI thread because it shows toasts and finishes the activity.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Responses of other types skip the result callback but still close the activity.
				if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
					// ERR_OK maps to success, ERR_USER_CANCEL to cancel, and every other code,
					// including auth denied, to failure.
					if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
						PDReflectResult
								.callBackPay(ResultCode.RESULT_CODE_SUCCESS);
						// Toast strings are looked up by resource name through ResourceUtils.
						Toast.makeText(
								WXPayEntryActivity.this,
								WXPayEntryActivity.this
										.getString(ResourceUtils
												.getStringId("pd_sdk_toast_pay_success")),
								Toast.LENGTH_SHORT).show();
					} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
						PDReflectResult
								.callBackPay(ResultCode.RESULT_CODE_CANCEL);
						Toast.makeText(
								WXPayEntryActivity.this,
								WXPayEntryActivity.this
										.getString(ResourceUtils
												.getStringId("pd_sdk_toast_pay_cancel")),
								Toast.LENGTH_SHORT).show();
					} else {
						PDReflectResult
								.callBackPay(ResultCode.RESULT_CODE_FAIL);
						Toast.makeText(
								WXPayEntryActivity.this,
								WXPayEntryActivity.this
										.getString(ResourceUtils
												.getStringId("pd_sdk_toast_pay_fail")),
								Toast.LENGTH_SHORT).show();
					}
				}
				// Closing inside the runnable keeps it after the pay callback and the toast.
				WXPayEntryActivity.this.finish();
			}
		});
	}
}
