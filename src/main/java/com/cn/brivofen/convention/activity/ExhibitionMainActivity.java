package com.cn.brivofen.convention.activity;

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

import java.io.File;

/**
 * 主界面: 首页、展会两个页面(各只创建一次, 切换时显示/隐藏), "更多"列出其余功能
 */
public class ExhibitionMainActivity extends Activity {

	public static ExhibitionMainActivity minstance;
	private final String[] tabNames = { "首页", "展会", "更多" };
	private final String[] moreNames = { "个人资料", "我的积分", "扫描记录", "我的关注", "我的留言", "积分兑换", "意见反馈", "即时消息" };
	private final Class<?>[] moreClasses = { UserInfoActivity.class, MyPointActivity.class,
			ScanRecordActivity.class, AttentionRecordActivity.class, MyMessageActivity.class,
			PointExchangeActivity.class, FeedbackActivity.class, JmessageActivity.class };
	private Fragment[] fragments = new Fragment[2];
	private TextView[] tabs = new TextView[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exhibition_main_activity);
		minstance = this;
		// 地区数据库(DBManager)复制到此目录
		new File(DBManager.DB_PATH).mkdirs();
		AbSharedUtil.putInt(this, "screen_width", ScreenManager.GetInstance(this).getScreenWidth());
		LinearLayout layout_tabs = (LinearLayout) findViewById(R.id.exhibition_main_tabs);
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
		}
		// 重建时沿用已恢复的页面
		for (int i = 0; i < fragments.length; i++) {
			fragments[i] = getFragmentManager().findFragmentByTag(tabNames[i]);
		}
		showTab(0);
	}

	/**
	 * 显示第index页, 首次显示时才创建(首页的ischeck由本界面Intent传入)
	 */
	private void showTab(int index) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == index) {
				if (fragments[i] == null) {
					fragments[i] = i == 0 ? new ExhibitionHomePageActivity() : new ExhibitionExhibitionPageActivity();
					transaction.add(R.id.exhibition_main_content, fragments[i], tabNames[i]);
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
		new AlertDialog.Builder(this).setTitle(tabNames[2])
				.setItems(moreNames, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(ExhibitionMainActivity.this, moreClasses[which]));
					}
				}).show();
	}
}
