/*
 * Shows the details of one exhibition activity and lets the user mark it as attended, open its
 * comments or fill a sign-up form. onCreate finds the views, reads ACTIVITY_ID, TYPE and CONF_ID
 * from the launching intent, then requests the activity detail behind a loading dialog that cannot
 * be cancelled. The success callback fills the title, time, attention count and attention icon
 * from the first row of the first item, then loads the content page into a WebView that collapses
 * or expands. One Handler, passed to VolleyUtil and goToAttention, turns message codes into toasts
 * and marks the activity as attended on code 15.
 */
package com.cn.brivofen.convention.activity.convention;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.utils.CheckStringFormat;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会展活动页面
 */
public class ExhibitionActActivity extends BaseActivity {

	private TextView tv;
	private ImageView btn_title_back;// 返回
	private ImageView btn_title_one;
	private WebView mWebView = null;// webview
	private RelativeLayout webly;
	private ImageView pullmore;
	private TextView activity_name;
	private TextView activity_time;
	private TextView signup;
	private TextView comment;
	private ProgressBar myProgressBar;// 加载进度条
	private ImageView img_attention;
	private String confId;
	private EditText edit_name;
	private EditText edit_phone;
	private Button bt_iwant;

	/**
	 * True while the content area is expanded to WRAP_CONTENT; false means it is collapsed to a
	 * height of 300.
	 */
	private boolean isopen = false;

	private String title;
	private String title_time;
	private ArrayList<GsonUtil.Item> list;
	private String id = "";
	private String type = "";
	/**
	 * Static, so every instance of this class shares it; dismisProgressDialog sets it back to null
	 * after dismissing.
	 */
	public static Dialog progressDialog = null;
	/**
	 * Set when the server row has a non-empty MEMBER_ID or the handler gets code 15; while true,
	 * tapping the icon only shows a toast and sends no new request.
	 */
	private boolean isAttention = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exhibitionact);

		// Order matters: initView must find the views before initData writes the title and adds
		// listeners, and getDate needs the id and type that initData reads.
		initView();
		initData();
		getDate();
	}

	private void getDate() {
		showProgressDialog();
		VolleyUtil volleyUtil = new VolleyUtil(this, handler);
		VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {
			@Override
			public void onSuccess(String result) {
				// Only the first row of the first parsed item is used; a non-empty reply that
				// parses to no rows just dismisses the dialog and leaves the defaults on screen.
				if (!result.isEmpty()) {
					list = GsonUtil.format(result);
					if (list.size() > 0) {
						GsonUtil.Item item = list.get(0);
						List<Object> activityRows = item.getAl();
						if (activityRows.size() > 0) {
							tv.setText(((Map)activityRows.get(0)).get("ACTIVITY_NAME").toString());
							title = ((Map)activityRows.get(0)).get("ACTIVITY_NAME").toString();
							title_time = ((Map)activityRows.get(0)).get("ACTIVITY_TIME").toString();
							activity_name.setText(title);
							activity_time.setText(title_time);
							signup.setText(String.format(
									getString(R.string.event_signup_num), "0"));
							// An empty APPRAISECOUNT is shown as a count of "0" rather than as an
							// empty string.
							if (!((Map)activityRows.get(0)).get("APPRAISECOUNT").equals("")){
								String attention_count = String.format(
										getString(R.string.event_attention_num),
										((Map)activityRows.get(0)).get("APPRAISECOUNT").toString());
								comment.setText(attention_count);				
							}else {
								comment.setText(String.format(
										getString(R.string.event_attention_num), "0"));
							}
							// A non-empty MEMBER_ID in the row means the current member already
							// attends, so the active icon is shown and isAttention is set.
							if (((Map)activityRows.get(0)).get("MEMBER_ID").toString().equals("")) {
								img_attention
										.setImageResource(R.drawable.icon_focus_big);	
							}else {
								isAttention = true;
								img_attention
								.setImageResource(R.drawable.icon_focus_big_active);
							}

							
							mWebView.loadUrl(Constant.URLPATH+((Map)activityRows.get(0)).get("CONTENT_ID").toString());
							initWebView();
						}
					}
				} else {
					// An empty reply is treated like a failure: message 11 makes the handler show
					// the failure toast and dismiss the dialog.
					handler.sendEmptyMessage(11);
				}
				dismisProgressDialog();
			}

			@Override
			public void onFailed(String result) {
				// This path does not dismiss the dialog itself; handleMessage does it for every
				// message code.
				handler.sendEmptyMessage(11);
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		params.put("ACTIVITY_ID", id);// ACTIVITY_ID
		// getStringExtra returns null when the intent has no TYPE extra, so null is turned into ""
		// before it goes into the request parameters.
		if (type == null) {
			type = "";
		}
		params.put("TYPE", type);
		params.put("MEMBER_ID", SharedPreferencesManager
				.Getinstance(ExhibitionActActivity.this).GetUserInfo()
				.getMEMBER_ID());
		volleyUtil.getDataFromServer(Constant.getActivityDetail, params,
				callback);
	}

	/**
	 * Each message code shows its own string resource as a toast, and every message first
	 * dismisses the loading dialog; codes that match no case only close the dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dismisProgressDialog();
			switch (msg.what) {
			case 9:
				Toast.makeText(ExhibitionActActivity.this,
						R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;

			case 10:
				Toast.makeText(ExhibitionActActivity.this,
						R.string.internet_not, Toast.LENGTH_LONG).show();
				break;

			case 11:
				Toast.makeText(ExhibitionActActivity.this,
						R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			case 12:
				Toast.makeText(ExhibitionActActivity.this,
						R.string.login_error, Toast.LENGTH_LONG).show();
				break;
			case 15:// 关注成功
				// After this, a later tap on the attention icon shows the "already attended" toast
				// instead of sending the request again.
				isAttention = true;
				img_attention
						.setImageResource(R.drawable.icon_focus_big_active);
				Toast.makeText(ExhibitionActActivity.this,
						R.string.attention_success, Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};

	@Override
	public void initView() {

		tv = (TextView) findViewById(R.id.details_textview_title);
		btn_title_back = (ImageView) findViewById(R.id.details_imageview_gohome);
		btn_title_one = (ImageView) findViewById(R.id.details_imageview_right);
		btn_title_one.setVisibility(View.GONE);
		mWebView = (WebView) findViewById(R.id.webView);
		webly = (RelativeLayout) findViewById(R.id.webly);
		pullmore = (ImageView) findViewById(R.id.pullmore);
		activity_name = (TextView) findViewById(R.id.activity_name);
		activity_time = (TextView) findViewById(R.id.activity_time);
		signup = (TextView) findViewById(R.id.pl);
		comment = (TextView) findViewById(R.id.gz);
		// Each view gets its own ClickListener instance; the listener keeps no state and only
		// branches on the id of the view that was tapped.
		comment.setOnClickListener(new ClickListener());
		myProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
		img_attention = (ImageView) findViewById(R.id.img_attention);
		img_attention.setOnClickListener(new ClickListener());
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		bt_iwant = (Button) findViewById(R.id.iwant);
		bt_iwant.setOnClickListener(new ClickListener());
	}

	@Override
	public void initData() {
		id = getIntent().getStringExtra("ACTIVITY_ID");
		type = getIntent().getStringExtra("TYPE");
		confId = getIntent().getStringExtra("CONF_ID");
		// Placeholder title; the success callback replaces it with ACTIVITY_NAME.
		tv.setText("活动详情");
		btn_title_back.setVisibility(View.VISIBLE);
		pullmore.setOnClickListener(new ClickListener());
		btn_title_back.setOnClickListener(new ClickListener());
		btn_title_one.setOnClickListener(new ClickListener());
	}

	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.details_imageview_gohome:// 返回
				finish();
				break;
			case R.id.img_attention:
				if (isAttention) {
					Toast.makeText(ExhibitionActActivity.this,
							R.string.attentioned, Toast.LENGTH_SHORT).show();
				} else {
					// The inherited request is sent with type "3" and the ACTIVITY_ID key; its
					// outcome comes back through handler, where code 15 switches the icon.
					goToAttention(handler, "3", "ACTIVITY_ID", id, confId);
				}
				break;
			case R.id.iwant:
				gotoPartActivity();
				break;
			case R.id.gz:
				Intent intent1 = new Intent();
				intent1.setClass(ExhibitionActActivity.this,
						CommetActivity.class);
				intent1.putExtra("ID", id);
				intent1.putExtra("IDNAME", "ACTIVITY_ID");
				intent1.putExtra("TYPE", "3");
				intent1.putExtra("TITLE", title);
				intent1.putExtra("TITLETIME", title_time);
				// The reply to request code 0 is handled in onActivityResult, which does not check
				// the request code.
				startActivityForResult(intent1, 0);
				break;
			case R.id.pullmore:// 完整
				// Example: the first tap finds isopen false, so the height becomes WRAP_CONTENT
				// and the arrow points up; the next tap sets the height back to 300 and the arrow
				// down.
				RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) webly
						.getLayoutParams();
				if (isopen) {
					isopen = false;
					linearParams.height = 300;
					pullmore.setImageResource(R.drawable.arrow_select_down);
				} else {
					isopen = true;
					linearParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					pullmore.setImageResource(R.drawable.arrow_select_up);
				}
				mWebView.setLayoutParams(linearParams);
				break;
			}
		}
	}

	/**
	 * The checks run in a fixed order: empty phone, then phone format, then empty name; only input
	 * that passes all three reaches the success toast, and nothing is sent anywhere.
	 */
	private void gotoPartActivity() {
		String phone = edit_phone.getText().toString();
		String name = edit_name.getText().toString();
		if (phone.equals("")) {
			Toast.makeText(ExhibitionActActivity.this, "请输入电话号码！",
					Toast.LENGTH_SHORT).show();
		} else if (!CheckStringFormat.isMobileNO(phone)) {
			Toast.makeText(ExhibitionActActivity.this, "电话号码有误！",
					Toast.LENGTH_SHORT).show();
		} else if (name.equals("")) {
			Toast.makeText(ExhibitionActActivity.this, "请输入姓名！",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(ExhibitionActActivity.this, "报名成功！",
					Toast.LENGTH_SHORT).show();
		}
	}
	private void initWebView() {
		mWebView.setHorizontalScrollBarEnabled(false);// 水平不显示
		mWebView.setVerticalScrollBarEnabled(false);// 垂直不显示
		// 点击事件
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each link opens inside this WebView rather than in an outside browser; returning
				// true tells the WebView that the app has handled the URL itself.
				view.loadUrl(url);
				return true;
			}
		});
		// 当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载，如果应用程序接管，
		// 则返回true,否则返回false
		// 进度条设置
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the progress bar is hidden, and if the page is no taller than the 300
				// collapsed height, the expand arrow is removed because there is nothing more to
				// show.
				if (newProgress == 100) {
					// 网页加载完成
					myProgressBar.setVisibility(View.INVISIBLE);
					if (mWebView.getContentHeight() <= 300) {
						pullmore.setVisibility(View.GONE);
					}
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
	 * Each call builds a new dialog from dialog_loading and stores it in the static field,
	 * replacing any earlier reference.
	 */
	@Override
	public void showProgressDialog() {
		// get the new view
		View v = LayoutInflater.from(ExhibitionActActivity.this).inflate(
				R.layout.dialog_loading, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ProgressBar img = (ProgressBar) v.findViewById(R.id.img);
		TextView tip = (TextView) v.findViewById(R.id.tipTextView);
		tip.setText(R.string.loading);
		// loading dialog
		progressDialog = new Dialog(ExhibitionActActivity.this,
				R.style.loading_dialog);// 创建自定义样式dialog
		progressDialog.setCancelable(false);
		progressDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		progressDialog.show();
	}

	@Override
	public void dismisProgressDialog() {
		// The guard allows several calls in a row, since both the success callback and the handler
		// dismiss the dialog; after the first call the field is null and later calls do nothing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the comment screen returns without setting a result; if it returns
		// data without NUM, the formatted text shows "null" as the count.
		if (data != null) {
			String num = data.getStringExtra("NUM");
			comment.setText(String.format(getString(R.string.event_attention_num), num));
		}
	}
}
