/*
 * Stand-in for the UnionPay plugin's pay screen (com.unionpay.uppay.PayActivity), which cannot be had.
 * Written from union/OnActivityResult: it finishes at once with result code 10 and the extra
 * "pay_result". No payment can be made, so the answer is "fail" (unpaid), unless a test has called
 * setNextResult(...) before the screen opens; that value is used once and then reset.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class PayActivity extends Activity {
	private static String nextResult;

	/** For tests only: the pay_result ("success", "fail", "cancel") of the next pay screen. */
	public static void setNextResult(String result) {
		nextResult = result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result = nextResult;
		nextResult = null;
		if (result == null || TextUtils.isEmpty(getIntent().getStringExtra("tn"))) {
			result = "fail";
		}
		setResult(10, new Intent().putExtra("pay_result", result));
		finish();
	}
}
