/*
 * Stand-in for the app's Alipy class, its wrapper of the Alipay payment SDK, which cannot be had.
 * Written from its callers (ticket/activity/ETicketConfirmOrderActivity, view/PayDialog). No payment
 * can be made: Pay() opens the stand-in's pay screen, which closes at once as the SDK's does when the
 * user leaves it, shows that the amount stays unpaid and never calls OnPaySuccesssful, unless a test has
 * called setNextPaid(true) before; that switch is used once and then reset.
 */
package com.cn.brivofen.convention.activity.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Alipy {
	private static boolean nextPaid;
	private float amount;
	private Activity activity;
	private String exId;
	private IonPaySuccessful onPaySuccessful;

	public Alipy(float amount, Activity activity, String exId, IonPaySuccessful onPaySuccessful) {
		this.amount = amount;
		this.activity = activity;
		this.exId = exId;
		this.onPaySuccessful = onPaySuccessful;
	}

	/** For tests only: the next Pay() succeeds. */
	public static void setNextPaid(boolean paid) {
		nextPaid = paid;
	}

	public void Pay() {
		final boolean paid = nextPaid;
		nextPaid = false;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (paid) {
					onPaySuccessful.OnPaySuccesssful(
							new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + exId);
				} else {
					activity.startActivity(new Intent(activity, PayScreen.class));
					Toast.makeText(activity, "支付宝支付未完成，" + amount + "元未支付", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/** The SDK's pay screen: nothing can be paid here, so it closes at once. */
	public static class PayScreen extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			finish();
		}
	}

	public interface IonPaySuccessful {
		void OnPaySuccesssful(String orderNo);
	}
}
