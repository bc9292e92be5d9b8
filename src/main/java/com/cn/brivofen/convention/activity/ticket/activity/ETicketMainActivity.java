/*
 * Hosts the ticket section's tab screen. It stores itself in a static field, builds the tabs and
 * opens the tab given by the index extra, which defaults to 0. newFragment supplies each page, and
 * onMore opens the order list, the ticket list or the about screen.
 */
package com.cn.brivofen.convention.activity.ticket.activity;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.utils.activity.FragmentTabActivity;

/**
 * 电子票主界面: 售票活动、购物车、我的订单、我的票四个页面, Intent的index(int)指定初始页(1为购物车); "更多"列出全部订单、全部电子票和关于电子票
 */
public class ETicketMainActivity extends FragmentTabActivity {

	public static ETicketMainActivity mInstance;
	private final String[] tabNames = { "售票活动", "购物车", "我的订单", "我的票", "更多" };
	private final String[] moreNames = { "全部订单", "全部电子票", "关于电子票" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.eticket_main_activity);
		mInstance = this;
		initTabs(tabNames, R.id.eticket_main_tabs, R.id.eticket_main_content);
		showTab(getIntent().getIntExtra("index", 0));
	}

	@Override
	protected void onMore() {
		showMore(moreNames, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Rows 0 and 1 open the same tab screen, with ticket false for all orders and true
				// for all tickets; row 2 opens the about page.
				if (which < 2) {
					startActivity(new Intent(ETicketMainActivity.this, ETicketTabActivity.class).putExtra("ticket", which == 1));
				} else {
					startActivity(new Intent(ETicketMainActivity.this, ETicketAboutActivity.class));
				}
			}
		});
	}

	@Override
	protected Fragment newFragment(int index) {
		// Only 1, 2 and 3 map to their own pages; 0 and any other value fall through to the
		// activity list page.
		switch (index) {
		case 1:
			return new ETicketMyCartActivity();
		case 2:
			return new ETicketMyOrderActivity();
		case 3:
			return new ETicketMyTicketActivity();
		default:
			return new EticketConfListActivity();
		}
	}
}
