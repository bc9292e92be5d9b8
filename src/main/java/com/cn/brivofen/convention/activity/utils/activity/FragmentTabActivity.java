/*
 * Builds a row of equal-width text tabs: every tab except the last switches between fragments in
 * one container, and the last calls onMore. initTabs must run after the content view is set and
 * before showTab. showTab creates a page through newFragment the first time it is selected and
 * otherwise shows or hides existing pages, tagging each by its tab name so pages restored by the
 * framework are reused.
 */
package com.cn.brivofen.convention.activity.utils.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.R;

/**
 * 底部文字标签的主界面: 每个标签一个Fragment页面(首次显示时才创建, 切换时显示/隐藏), 最后一个标签为"更多"
 */
public abstract class FragmentTabActivity extends Activity {

	private String[] tabNames;
	private Fragment[] fragments;
	private TextView[] tabs;
	private int contentId;

	/**
	 * 在tabsId的布局中建立标签, names的最后一项为"更多", 其余各对应一个页面, 页面放在contentId中
	 */
	protected void initTabs(String[] names, int tabsId, int contentId) {
		this.tabNames = names;
		this.contentId = contentId;
		// The last name has no page, so names needs at least one entry, and tab i maps to
		// fragments[i] only for i below names.length - 1.
		fragments = new Fragment[names.length - 1];
		tabs = new TextView[names.length];
		LinearLayout layout_tabs = (LinearLayout) findViewById(tabsId);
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
						onMore();
					}
				}
			});
			layout_tabs.addView(tabs[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			// 重建时沿用已恢复的页面
			if (i < fragments.length) {
				// Tab names serve as fragment tags, so they must be distinct for restored pages to
				// be matched up.
				fragments[i] = getFragmentManager().findFragmentByTag(tabNames[i]);
			}
		}
	}

	/**
	 * 显示第index页, 首次显示时才创建
	 */
	protected void showTab(int index) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == index) {
				if (fragments[i] == null) {
					fragments[i] = newFragment(i);
					transaction.add(contentId, fragments[i], tabNames[i]);
				} else {
					transaction.show(fragments[i]);
				}
				// The selected tab turns red and the others grey; the last tab's colour is never
				// changed here.
				tabs[i].setTextColor(Color.rgb(221, 38, 37));
			} else {
				if (fragments[i] != null) {
					transaction.hide(fragments[i]);
				}
				tabs[i].setTextColor(Color.rgb(153, 153, 153));
			}
		}
		// commit is asynchronous, so the fragment change is applied shortly after this returns.
		transaction.commit();
	}

	/**
	 * "更多"的列表
	 */
	protected void showMore(String[] items, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this).setTitle(tabNames[tabNames.length - 1]).setItems(items, listener).show();
	}

	/** 第index页 */
	protected abstract Fragment newFragment(int index);

	/** 点击"更多" */
	protected abstract void onMore();
}
