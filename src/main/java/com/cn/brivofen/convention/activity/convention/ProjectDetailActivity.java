/*
 * Shows one conference project. onCreate binds the views, then initData reads the CONFITEM_ID and
 * CONF_ID extras, starts the detail request through getDate, and sets up the image pager and the
 * introduction WebView. The request callback fills the title, date, company and industry fields.
 * It also points the WebView at Constant.URLPATH plus the row's CONTENT_ID and sets the attention
 * icon from the row's MEMBER_ID. The handler, which goToAttention also receives, dismisses the
 * progress dialog before acting on any code. isAttention is shared by the callback, the handler
 * and the click listener, and it decides whether a tap calls goToAttention or only shows a toast.
 */
package com.cn.brivofen.convention.activity.convention;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.adapter.ViewPagerAdapter;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.ScreenManager;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectDetailActivity extends BaseActivity {
	private ViewPager viewPager;
	private ViewPagerAdapter viewPagerAdapter;
	private List<View> pageViews = new ArrayList<View>();
	private TextView tx_name, tx_date, tx_company, tx_industry;
	private WebView webView;
	private ProgressBar myProgressBar;
	private ArrayList<GsonUtil.Item> list;
	private List<Object> listal;
	private ImageView img_attention;
	private String confItem_id;
	private String confId;
	/**
	 * Set to true by a detail row with a non-empty MEMBER_ID or by handler code 15, and never
	 * reset to false in this class, so once set, taps on the icon only show the attentioned toast.
	 */
	private boolean isAttention = false;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissing before the switch means every code, including one that matches no case,
			// closes the dialog opened by getDate.
			dismisProgressDialog();
			switch (msg.what) {

			case 12:
				Toast.makeText(ProjectDetailActivity.this, R.string.login_error,
						Toast.LENGTH_LONG).show();
				break;
			case 9:

				Toast.makeText(ProjectDetailActivity.this,
						R.string.internet_get_faile, Toast.LENGTH_LONG).show();

				break;
			case 10:

				Toast.makeText(ProjectDetailActivity.this, R.string.internet_not,
						Toast.LENGTH_LONG).show();

				break;
			case 11:
				Toast.makeText(ProjectDetailActivity.this,
						R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			case 15:
				// Code 15 updates both the flag and the icon, giving the same state as a detail
				// row with a MEMBER_ID, so a second tap is refused.
				isAttention = true;
				img_attention.setImageResource(R.drawable.icon_focus_big_active);
				Toast.makeText(ProjectDetailActivity.this,
						R.string.attention_success, Toast.LENGTH_SHORT).show();

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_detail);
		initView();
		initData();
	}

	@Override
	public void initView() {
		initTitle(getString(R.string.project_detail), true, false);
		viewPager = (ViewPager) findViewById(R.id.main_image_viewpage);
		viewPager.setLayoutParams(ScreenManager.GetTopViewPageLayputParams(this));
		webView = (WebView) findViewById(R.id.introduction);
		tx_name = (TextView) findViewById(R.id.project_title);
		tx_date = (TextView) findViewById(R.id.project_date);
		tx_company = (TextView) findViewById(R.id.company);
		tx_industry = (TextView) findViewById(R.id.industry);
		myProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);

		img_attention = (ImageView) findViewById(R.id.img_attention);

		img_attention.setOnClickListener(new onClickListener());
	}

	@Override
	public void initData() {
		// Read before getDate because getDate puts both ids straight into the request parameters.
		confItem_id = getIntent().getStringExtra("CONFITEM_ID");
		confId = getIntent().getStringExtra("CONF_ID");
		getDate();
		// Three pages are inflated from the same layout, and each image is only sized through
		// ScreenManager; nothing in this class sets a picture on them.
		for (int i = 0; i < 3; i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.top_viewpage,
					null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.top_viewpage_image);
			imageView
					.setLayoutParams(ScreenManager.GetTopImageLayputParams(this));
			pageViews.add(view);
		}
		viewPagerAdapter = new ViewPagerAdapter(pageViews);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in the same view and returning true keeps navigation inside
				// this WebView.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					// 网页加载完成
					myProgressBar.setVisibility(View.INVISIBLE);
				} else {
					// 加载中
					if (View.INVISIBLE == myProgressBar.getVisibility()) {
						myProgressBar.setVisibility(View.VISIBLE);
					}
					myProgressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	/**
	 * All three callbacks are empty, so changing pages has no side effects.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	private void getDate() {
		showProgressDialog();
		VolleyUtil volleyUtil = new VolleyUtil(this, handler);
		Map<String, String> params = new HashMap<String, String>();
		// The stored user's MEMBER_ID is sent along with both ids; the response's MEMBER_ID value
		// then decides the icon state.
		params.put("CONFITEM_ID", confItem_id);
		params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(this)
				.GetUserInfo().getMEMBER_ID());
		params.put("CONF_ID", confId);
		VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {

			@Override
			public void onSuccess(String result) {
				// An empty body is reported as code 11, and dismisProgressDialog also runs on this
				// path, after the handler message is sent.
				if (!result.isEmpty()) {
					list = GsonUtil.format(result);
					for (GsonUtil.Item item : list) {
						if (item.getName().equals("ConfProjectDetail")) {

							listal = item.getAl();
							// Only the first row of the ConfProjectDetail item is used, and an
							// empty row list leaves the views unchanged. Each
							// map.get(...).toString() needs its key present, because a missing key
							// gives null and toString then throws.
							if (listal.size() > 0) {
								Map<String, Object> map = (Map<String, Object>) listal
										.get(0);
								tx_name.setText(map.get("ENTPROJECT_NAME")
										.toString());
								tx_date.setText(getString(R.string.upload_date)
										+ map.get("RECTIME").toString());
								tx_company
										.setText(map.get("ENT_NAME").toString());
								tx_industry.setText(map.get("PROJECT_FIELD")
										.toString());
								String url = Constant.URLPATH
										+ map.get("CONTENT_ID").toString();
								webView.loadUrl(url);
								// An empty MEMBER_ID keeps the plain icon. Any other value sets
								// isAttention and the active icon.
								if (map.get("MEMBER_ID").toString().equals("")) {
									img_attention
											.setImageResource(R.drawable.icon_focus_big);
								} else {
									isAttention = true;
									img_attention
											.setImageResource(R.drawable.icon_focus_big_active);
								}
							}

						}
					}
				} else {
					handler.sendEmptyMessage(11);
				}
				dismisProgressDialog();

			}

			@Override
			public void onFailed(String result) {
				handler.sendEmptyMessage(11);

			}
		};
		volleyUtil.getDataFromServer(Constant.getConfProjectDetail, params,
				callback);

	}

	private class onClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_attention:
				if (isAttention) {
					Toast.makeText(ProjectDetailActivity.this,
							R.string.attentioned, Toast.LENGTH_SHORT).show();

				} else {
					// goToAttention receives the handler, type "5", the key name CONFITEM_ID and
					// both ids; within this class only handler code 15 sets isAttention
					// afterwards.
					goToAttention(handler, "5", "CONFITEM_ID", confItem_id,
							confId);
				}
				break;
			}
		}
	}
}
