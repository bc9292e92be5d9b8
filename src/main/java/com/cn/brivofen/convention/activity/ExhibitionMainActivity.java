/*
 * Hosts the app's main tab screen. onCreate installs the layout, stores this activity in a static
 * field, prepares the region-database directory and caches the screen width, then builds the tabs
 * and shows the first one. The tab framework asks newFragment for page contents. onMore answers
 * the last tab by listing the extra features and launching the one tapped. The names in moreNames
 * and the classes in moreClasses are paired by position, so the two arrays must be edited
 * together.
 */
package com.cn.brivofen.convention.activity;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.ab.util.AbSharedUtil;
import com.cn.brivofen.convention.activity.jmessage.JmessageActivity;
import com.cn.brivofen.convention.activity.mine.AttentionRecordActivity;
import com.cn.brivofen.convention.activity.mine.MyMessageActivity;
import com.cn.brivofen.convention.activity.mine.MyPointActivity;
import com.cn.brivofen.convention.activity.mine.PointExchangeActivity;
import com.cn.brivofen.convention.activity.mine.ScanRecordActivity;
import com.cn.brivofen.convention.activity.mine.UserInfoActivity;
import com.cn.brivofen.convention.activity.more.FeedbackActivity;
import com.cn.brivofen.convention.activity.selectdata.DBManager;
import com.cn.brivofen.convention.activity.utils.ScreenManager;
import com.cn.brivofen.convention.activity.utils.activity.FragmentTabActivity;

import java.io.File;

/**
 * 主界面: 首页、展会两个页面(各只创建一次, 切换时显示/隐藏), "更多"列出其余功能
 */
public class ExhibitionMainActivity extends FragmentTabActivity {

	/**
	 * Set to the most recently created instance in onCreate; nothing here ever resets it.
	 */
	public static ExhibitionMainActivity minstance;
	private final String[] tabNames = { "首页", "展会", "更多" };
	private final String[] moreNames = { "个人资料", "我的积分", "扫描记录", "我的关注", "我的留言", "积分兑换", "意见反馈", "即时消息" };
	/**
	 * Same length and order as moreNames, so entry i here is the screen for name i; for example
	 * 意见反馈 at index 6 opens FeedbackActivity.
	 */
	private final Class<?>[] moreClasses = { UserInfoActivity.class, MyPointActivity.class,
			ScanRecordActivity.class, AttentionRecordActivity.class, MyMessageActivity.class,
			PointExchangeActivity.class, FeedbackActivity.class, JmessageActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because Android throws once content
		// has been added; the other activities here keep the same order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exhibition_main_activity);
		minstance = this;
		// 地区数据库(DBManager)复制到此目录
		new File(DBManager.DB_PATH).mkdirs();
		// Stores the measured width under the key screen_width in shared preferences, so later
		// reads need no fresh measurement.
		AbSharedUtil.putInt(this, "screen_width", ScreenManager.GetInstance(this).getScreenWidth());
		initTabs(tabNames, R.id.exhibition_main_tabs, R.id.exhibition_main_content);
		showTab(0);
	}

	/**
	 * 首页的ischeck由本界面Intent传入
	 */
	@Override
	protected Fragment newFragment(int index) {
		// Only index 0 gives the home page; every other index, including any beyond the two pages,
		// gives a new exhibition page.
		return index == 0 ? new ExhibitionHomePageActivity() : new ExhibitionExhibitionPageActivity();
	}

	@Override
	protected void onMore() {
		showMore(moreNames, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row of moreNames and indexes moreClasses directly, so a name
				// without a matching class would throw ArrayIndexOutOfBoundsException.
				startActivity(new Intent(ExhibitionMainActivity.this, moreClasses[which]));
			}
		});
	}
}
