/*
 * Shows a grid of feature entries passed in the Intent extra list, each a Map carrying FUNC_NAME,
 * and reacts to a tap by comparing that name with the ticket string resource. initView must run
 * before initData, because initData sets the adapter and the listener on the grid that initView
 * looks up.
 */
package com.cn.brivofen.convention.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.cn.brivofen.convention.activity.adapter.MorePhoneFuncAdapter;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketMainActivity;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 全部功能: 显示Intent中list(FUNC_NAME)的功能图标, 点击打开对应功能
 */
public class MorePhoneFuncActivity extends BaseActivity {

	private GridView gridView;
	private List<Object> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_phone_func_activity);
		initView();
		initData();
	}

	@Override
	public void initView() {
		initTitle(getString(R.string.main_all), true, false);
		gridView = (GridView) findViewById(R.id.more_phone_func_grid);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initData() {
		// A missing extra leaves an empty list, so the grid shows nothing instead of failing on
		// list.size().
		list = (List<Object>) getIntent().getSerializableExtra("list");
		if (list == null) {
			list = new ArrayList<Object>();
		}
		gridView.setAdapter(new MorePhoneFuncAdapter(1, list.size(), this, list));
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 与首页相同: 目前只有电子票有对应界面
				String name = ((Map<String, Object>) list.get(position)).get("FUNC_NAME").toString();
				// The name is compared with the localized resource text, so it must equal the
				// current language's string exactly; every other name is ignored.
				if (name.equals(getString(R.string.main_ticket))) {
					startActivity(new Intent(MorePhoneFuncActivity.this, ETicketMainActivity.class));
				}
			}
		});
	}
}
