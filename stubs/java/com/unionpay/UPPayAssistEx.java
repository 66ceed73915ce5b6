// Stand-in for UnionPay's UPPayAssistEx (com.unionpay), whose SDK cannot be had here.
// Only what PDSDKPayMainFragment calls. The payer is played by the static setting below: the
// result comes back to the calling activity's onActivityResult with extra "pay_result",
// "cancel" unless a test sets it paid ("success").
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {

	/** Test-only: true lets the payer pay; false, the default, leaves the order unpaid. */
	public static boolean paid = false;

	private static final int REQUEST_CODE = 10;

	public static int startPay(final Context context, String spId, String sysProvider, String tn, String mode) {
		final Intent data = new Intent().putExtra("pay_result", paid ? "success" : "cancel");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class,
							Intent.class);
					onResult.setAccessible(true);
					onResult.invoke(context, REQUEST_CODE, Activity.RESULT_OK, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return 0;
	}
}
