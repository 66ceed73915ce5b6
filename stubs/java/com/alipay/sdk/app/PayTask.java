// Stand-in for Alipay's PayTask (com.alipay.sdk.app), which this build cannot complete a payment with.
// Only what PDSDKPayMainFragment calls. The payer is played by the static setting below: unpaid
// unless a test sets it paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** Test-only: true lets the payer pay (status 9000); false, the default, leaves the cashier unpaid (6001). */
	public static boolean paid = false;

	public PayTask(Activity activity) {
	}

	/** Runs the cashier on the caller's worker thread and answers with the result string. */
	public String pay(String orderInfo) {
		return "resultStatus={" + (paid ? "9000" : "6001") + "};memo={};result={}";
	}
}
