package com.cn.brivofen.convention.activity.ticket.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.R;

/**
 * 电子票主界面: 售票活动、购物车、我的订单、我的票四个页面, Intent的index(int)指定初始页(1为购物车); "更多"列出全部订单、全部电子票和关于电子票
 */
public class ETicketMainActivity extends Activity {

	public static ETicketMainActivity mInstance;
	private final String[] tabNames = { "售票活动", "购物车", "我的订单", "我的票", "更多" };
	private final String[] moreNames = { "全部订单", "全部电子票", "关于电子票" };
	private Fragment[] fragments = new Fragment[4];
	private TextView[] tabs = new TextView[5];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.eticket_main_activity);
		mInstance = this;
		LinearLayout layout_tabs = (LinearLayout) findViewById(R.id.eticket_main_tabs);
		for (int i = 0; i < tabs.length; i++) {
			final int index = i;
			tabs[i] = new TextView(this);
			tabs[i].setText(tabNames[i]);
			tabs[i].setBackgroundResource(R.drawable.selector_tabhost_menu);
			tabs[i].setGravity(Gravity.CENTER);
			tabs[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			tabs[i].setTextColor(Color.rgb(153, 153, 153));
			tabs[i].setPadding(5, 5, 5, 5);
			tabs[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (index < fragments.length) {
						showTab(index);
					} else {
						showMore();
					}
				}
			});
			layout_tabs.addView(tabs[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			// 重建时沿用已恢复的页面
			if (i < fragments.length) {
				fragments[i] = getFragmentManager().findFragmentByTag(tabNames[i]);
			}
		}
		showTab(getIntent().getIntExtra("index", 0));
	}

	/**
	 * 显示第index页, 首次显示时才创建
	 */
	private void showTab(int index) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == index) {
				if (fragments[i] == null) {
					fragments[i] = newFragment(i);
					transaction.add(R.id.eticket_main_content, fragments[i], tabNames[i]);
				} else {
					transaction.show(fragments[i]);
				}
				tabs[i].setTextColor(Color.rgb(221, 38, 37));
			} else {
				if (fragments[i] != null) {
					transaction.hide(fragments[i]);
				}
				tabs[i].setTextColor(Color.rgb(153, 153, 153));
			}
		}
		transaction.commit();
	}

	private void showMore() {
		new AlertDialog.Builder(this).setTitle(tabNames[4])
				.setItems(moreNames, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which < 2) {
							startActivity(new Intent(ETicketMainActivity.this, ETicketTabActivity.class).putExtra("ticket", which == 1));
						} else {
							startActivity(new Intent(ETicketMainActivity.this, ETicketAboutActivity.class));
						}
					}
				}).show();
	}

	private Fragment newFragment(int index) {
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
