/*
 * Shows one conference news item: it reads the news and conference ids from the launching intent,
 * requests the item's details from the server, and fills the title, date, attention state and
 * comment count while a WebView loads the body page. Server results and errors reach the UI
 * through a Handler keyed by message codes. The same Handler is handed to the attention and
 * comment helpers. Tapping the comment count opens the comment list, and the count it returns
 * replaces the one shown.
 */
package com.cn.brivofen.convention.activity.convention;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfNewsDetailActivity extends BaseActivity {
	private WebView webView;
	private EditText edit_commet;
	private TextView tx_title, tx_date, tx_comment,tx_commet_num,tx_attention;
	private ImageView img_attention,img_message;
	private boolean isAttention = false;// 是否已关注此新闻
	private String confNews_id;
	private String confId;
	/**
	 * Set from the server response and forwarded to the comment list screen; both stay null until
	 * a detail response has arrived.
	 */
	private String title,title_time;
	private ProgressBar myProgressBar;
	/**
	 * Replaced wholesale by each parsed response; only the item named ConfNewsDetail is read from
	 * it.
	 */
	private List<GsonUtil.Item> list = new ArrayList<GsonUtil.Item>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		// initView must run first because initData and its callbacks write into the views it looks
		// up.
		initView();
		initData();
	}

	/**
	 * 初始化布局
	 */
	public void initView() {
		myProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
		// 获取 WebView
		webView = (WebView) findViewById(R.id.newsdetail_content);
		tx_title = (TextView) findViewById(R.id.newsdetail_title);
		tx_date = (TextView) findViewById(R.id.newsdetail_date);
		tx_comment = (TextView) findViewById(R.id.newsdetail_comments);
		img_attention = (ImageView) findViewById(R.id.newsdetail_attention);
		img_attention.setOnClickListener(new onClickListener());
		edit_commet = (EditText) findViewById(R.id.edit_comment);
		edit_commet.setOnClickListener(new onClickListener());
		tx_commet_num=(TextView) findViewById(R.id.text_comment_num);
		tx_commet_num.setOnClickListener(new onClickListener());
		img_message=(ImageView) findViewById(R.id.img_message);
		tx_attention=(TextView) findViewById(R.id.tx_attention);
		img_message.setOnClickListener(new onClickListener());
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// This local title only feeds the header; the title field is set later from the server
		// response.
		String title = getIntent().getStringExtra("title");
		confNews_id = getIntent().getStringExtra("CONFNEWS_ID");
		confId = getIntent().getStringExtra("CONF_ID");
		initTitle(title, true, false);
		// 覆盖 WebView 默认使用第三方或系统默认浏览器打开网页的行为，使网页用 WebView 打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 使用当前 WebView 加载 HTML 页面
				view.loadUrl(url);
				// 告诉 WebView 已经处理了该事件
				return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden; any lower value shows it again if needed, so a later
				// page load brings it back. For example, 40 shows the bar at 40, then 100 hides
				// it.
				if (newProgress == 100) {
					myProgressBar.setVisibility(View.INVISIBLE);
				} else {
					if (View.INVISIBLE == myProgressBar.getVisibility()) {
						myProgressBar.setVisibility(View.VISIBLE);
					}
					myProgressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		getData();
	}

	private void getData() {
		// 判断网络是否正常
		if (checkInternetConnection()) {
			// 显示对话框，正在获取数据
			progressDialog = CommenMethods.showProgressDialog(this);
			// The handler lets VolleyUtil and this callback report errors on the main thread
			// through message codes.
			VolleyUtil volleyUtil = new VolleyUtil(this, handler);
			Map<String, String> map = new HashMap<String, String>();
			map.put("CONFNEWS_ID", confNews_id);
			// MEMBER_ID is sent with the news id, and the response's MEMBER_ID field below decides
			// the attention state.
			map.put("MEMBER_ID", SharedPreferencesManager.Getinstance(this).GetUserInfo().getMEMBER_ID());
			VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {

				@Override
				public void onSuccess(String string) {
					if (!string.isEmpty()) {
						// 利用GSON对获取到的String字符串，进行转换，放入list
						list = GsonUtil.format(string);
						if (list != null) {
							// 遍历list，处理表名为“ConfNewsDetail”的项
							for (GsonUtil.Item item : list) {
								if (item.getName().equals("ConfNewsDetail")) {
									// Only the first row of the ConfNewsDetail table is used.
									Map<String, Object> map = item.getAl().get(0);
									tx_title.setText(map.get("TITLE").toString());
									title = map.get("TITLE").toString();
									title_time = map.get("RECTIME").toString();
									tx_date.setText(getString(R.string.news_time) + map.get("RECTIME").toString());
									// The body is a server page addressed by appending CONTENT_ID
									// to Constant.URLPATH.
									webView.loadUrl(Constant.URLPATH + map.get("CONTENT_ID").toString());
									// 是否关注过此新闻
									if (map.get("MEMBER_ID").toString().equals("")) {
										tx_attention.setText("未关注");
										img_attention.setImageResource(R.drawable.icon_focus_big);
									} else {
										isAttention = true;
										tx_attention.setText("已关注");
										img_attention.setImageResource(R.drawable.icon_focus_big_active);
									}
									// An empty APPRAISECOUNT is shown as 0, so neither count view
									// is left blank.
									if (map.get("APPRAISECOUNT").toString().equals("")) {
										tx_comment.setText("0" + getString(R.string.comment));
										tx_commet_num.setText("0");
									} else {
										String comment = map.get("APPRAISECOUNT").toString();
										tx_comment.setText(comment + getString(R.string.comment));
										tx_commet_num.setText(comment);
									}
								}
							}
						}
					} else {
						// An empty body is treated like a failed request: code 11 shows the
						// load-failure toast.
						handler.sendEmptyMessage(11);
					}
					// 隐藏对话框
					CommenMethods.dismisProgressDialog(progressDialog);
				}

				@Override
				public void onFailed(String string) {
					handler.sendEmptyMessage(11);
				}
			};
			volleyUtil.getDataFromServer(Constant.getConfNewsDetail, map, callback);
		} else {
			// Without a connection no request is made and code 10 shows the no-network toast.
			handler.sendEmptyMessage(10);
		}
	}
	/**
	 * Codes 9, 10 and 11 only show toasts, and 9 also dismisses the dialog; 15 marks the news
	 * followed, and 16 sets both comment-count views from the NUM string in the message data.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9:
				// 隐藏对话框
				CommenMethods.dismisProgressDialog(progressDialog);
				Toast.makeText(ConfNewsDetailActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			case 10:
				Toast.makeText(ConfNewsDetailActivity.this, R.string.internet_not, Toast.LENGTH_LONG).show();
				break;
			case 11:
				Toast.makeText(ConfNewsDetailActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			case 15:
				isAttention = true;
				tx_attention.setText("已关注");
				img_attention.setImageResource(R.drawable.icon_focus_big_active);
				Toast.makeText(ConfNewsDetailActivity.this, R.string.attention_success, Toast.LENGTH_SHORT).show();
				break;
			case 16:
				String comment=msg.getData().getString("NUM");
				tx_commet_num.setText(comment);
				tx_comment.setText(comment + getString(R.string.comment));
				break;
			default:
				break;
			}
		};
	};
	/**
	 * One listener class serves the attention icon, the comment box and the comment count; a view
	 * with no case falls through to default.
	 */
	public class onClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.newsdetail_attention:
				// An attention request is sent only while the news is not yet marked followed.
				if (isAttention) {
					Toast.makeText(ConfNewsDetailActivity.this, R.string.attentioned, Toast.LENGTH_SHORT).show();
				} else {
					System.out.println(confNews_id+","+confId);
					// goToAttention receives the handler, type 6, the id key name and both the
					// news and conference ids.
					goToAttention(handler, "6", "CONFNEWS_ID", confNews_id,confId);
				}
				break;
			case R.id.edit_comment:
				// The comment popup uses type 5 with the same key, matching the TYPE passed to the
				// comment list below.
				showPopupWindow("5", "CONFNEWS_ID", confNews_id, "",  handler, 0);
				break;
			case R.id.text_comment_num:
				Intent intent = new Intent();
				intent.setClass(ConfNewsDetailActivity.this, CommetActivity.class);
				intent.putExtra("ID",confNews_id);
				intent.putExtra("IDNAME", "CONFNEWS_ID");
				intent.putExtra("TYPE", "5");
				intent.putExtra("TITLE", title);
				intent.putExtra("TITLETIME", title_time);
				// Request code 0; onActivityResult reads the updated count back.
				startActivityForResult(intent,0);
				break;
			default:
				break;
			
			}
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned intent is read for NUM, whatever the request or result code; a return
		// without data leaves the counts unchanged.
		if(data!=null){
			String resultString=data.getStringExtra("NUM");
			tx_comment.setText(resultString+getString(R.string.comment));
			tx_commet_num.setText(resultString);
		}
	}

}
