/*
 * Builds a three-tab screen for either order lists or ticket lists, chosen by the ticket extra,
 * where each tab launches its own list activity with a state extra. The back image closes the
 * screen, and the title label starts with the first tab's name.
 */
package com.cn.brivofen.convention.activity.ticket.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.ticket.utils.TabActivityManager;

/**
 * 全部订单(未支付、已支付、历史订单)或全部电子票(未使用、已转赠、历史)的标签页, Intent的ticket(boolean)为true时显示电子票
 */
public class ETicketTabActivity extends TabActivity {

	private final String[] ticketStates = { "unused", "send", "history" };
	/**
	 * Paired with the order tab names by position; for example, the second tab, 已支付, sends state
	 * 0.
	 */
	private final int[] orderStates = { 1, 0, 2 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.eticket_tab_activity);
		findViewById(R.id.details_imageview_gohome).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		boolean ticket = getIntent().getBooleanExtra("ticket", false);
		String[] tabNames = ticket ? new String[] { "未使用", "已转赠", "历史" } : new String[] { "未支付", "已支付", "历史订单" };
		Intent[] intents = new Intent[tabNames.length];
		// Both state arrays have three entries, matching the three tab names.
		for (int i = 0; i < intents.length; i++) {
			intents[i] = ticket ? new Intent(this, ETicketTicketActivity.class).putExtra("state", ticketStates[i])
					: new Intent(this, ETicketOrdersActivity.class).putExtra("state", orderStates[i]);
		}
		TextView label = (TextView) findViewById(R.id.details_textview_title);
		label.setText(tabNames[0]);
		TabActivityManager.InitialTabhost(tabNames, tabNames, intents, this, getTabHost(), label, null);
	}
}
