/*
 * Stand-in for UPPayAssistEx of the UnionPay payment plugin SDK (com.unionpay), which cannot be had.
 * Written from union/UninoPayment and union/OnActivityResult: it opens the pay screen (the stand-in
 * com.unionpay.uppay.PayActivity) for result with request code 10. No payment is made here.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	public static void startPayByJAR(Activity activity, Class<?> payActivity, String unused1, String unused2,
			String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, 10);
	}
}
