/*
 * Shows one related conference. It reads the conference ID and name from the launching intent and
 * sends them with the member ID to the detail endpoint. From the parsed reply it fills the name,
 * date range and hall addresses, sets the follow icon, and loads the conference page into an
 * embedded WebView. Results come back through a VolleyUtil callback, and errors and the follow
 * result arrive as Handler messages that show toasts. isAttention is shared by the server reply,
 * the icon's click listener and the Handler.
 */
package com.cn.brivofen.convention.activity.convention;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

public class RelateConfDetailActivity extends BaseActivity {
	private ProgressBar myProgressBar;

	private WebView webView;

	private String confId;// 会议ID

	private String confName;// 会议名称

	private TextView tx_conf_name;

	private TextView tx_conf_date;

	private TextView tx_conf_address;

	private ImageView img_attention;

	/**
	 * Set true either by a non-empty MEMBER_ID in the detail reply or by Handler message 15. Once
	 * it is true, tapping the icon only shows a toast.
	 */
	private boolean isAttention = false;

	/**
	 * Replaced by each successful reply, not appended to.
	 */
	private List<GsonUtil.Item> list = new ArrayList<GsonUtil.Item>();

	/**
	 * Reassigned to the rows of each named section as the reply loop reaches it, so it only holds
	 * meaningful data inside that loop.
	 */
	private List<Object> actlist = new ArrayList<Object>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relateconf_detail);
		// Must run before initData: getData's callback writes into the views found here.
		initView();
		initData();
	}


	@Override
	public void initView() {
		myProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
		webView = (WebView) findViewById(R.id.webview);
		tx_conf_name = (TextView) findViewById(R.id.conf_name);
		tx_conf_date = (TextView) findViewById(R.id.conf_date);
		tx_conf_address = (TextView) findViewById(R.id.conf_address);
		img_attention = (ImageView) findViewById(R.id.img_attention);
		img_attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAttention) {
					Toast.makeText(RelateConfDetailActivity.this,
							R.string.attentioned, Toast.LENGTH_SHORT).show();
				} else {
					// The handler is passed along with the IDs. Handler case 15 below is the
					// branch that sets isAttention and switches to the active icon.
					goToAttention(handler, "2",
							"CONF_ID", confId, confId);
				}
			}

		});

	}


	@Override
	public void initData() {
		// Read before getData, which sends this ID as CONF_ID.
		confId = getIntent().getStringExtra("CONF_ID");
		confName = getIntent().getStringExtra("CONF_NAME");
		initTitle(confName, true, true);
		getData();
		webView.setWebViewClient(new WebViewClient() {
			/**
			 * 防止加载网页时调起系统浏览器
			 */
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				view.loadUrl(url);

				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden. Any other value shows it again if it was hidden, so a
				// link tapped after a finished load brings the bar back.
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
	}

	private void getData() {
		// Offline means message 10 and no request, so no progress dialog is opened.
		if (checkInternetConnection()) {
			progressDialog = CommenMethods.showProgressDialog(this);
			VolleyUtil volleyUtil = new VolleyUtil(RelateConfDetailActivity.this,
					handler);
			Map<String, String> params = new HashMap<String, String>();
			params.put("CONF_ID", confId);
			params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(
					RelateConfDetailActivity.this).GetUserInfo().getMEMBER_ID());
			VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {
				@Override
				public void onSuccess(String result) {
					System.out.println(result);
					// An empty body is handled like a failure (message 11). The dialog is
					// dismissed at the end in both cases.
					if (!result.isEmpty()) {
						list = GsonUtil.format(result);
						for (GsonUtil.Item item : list) {
							if (item.getName().equals("RelatedConfDetail")) {
								actlist = item.getAl();
								// Only the first row of the detail section is used.
								if (actlist.size() > 0) {
									Map<String, Object> itemMap = (Map<String, Object>) actlist
											.get(0);
									tx_conf_name.setText(itemMap.get("CONF_NAME").toString());
									// For example, start "2020-05-01", the joiner_to string and
									// end "2020-05-03" are concatenated into a single line.
									tx_conf_date.setText(itemMap.get("CONF_SDATE").toString()+getString(R.string.joiner_to)
											+itemMap.get("CONF_EDATE").toString());
									// An empty MEMBER_ID shows the plain icon. Any other value
									// marks the conference as already followed.
									if (itemMap.get("MEMBER_ID").toString().equals("")) {
										img_attention
												.setImageResource(R.drawable.icon_focus_big);
									} else {
										isAttention = true;
										img_attention
												.setImageResource(R.drawable.icon_focus_big_active);
									}

									// The page address is Constant.URLPATH with the row's FILEURL
									// appended.
									String url = Constant.URLPATH+itemMap.get("FILEURL").toString();
									webView.loadUrl(url);
								}
							}

							// Declared inside the loop, so only the iteration for the hall section
							// can build a non-empty address and set the text.
							String address = "";
							if (item.getName().equals("RelatedConfDetailHALLMsg")) {
								actlist = item.getAl();
								if (actlist.size() > 0) {
									for (int i = 0; i < actlist.size(); i++) {
										Map<String, Object> itemMap = (Map<String, Object>) actlist
												.get(i);
										String ads = itemMap.get("ADDRESS")
												.toString();
										String names = itemMap.get("EXBHALL_NAME")
												.toString();

										// For two halls {"A","H1"} and {"B","H2"} this builds "A
										// H1;B H2;". Blank parts are skipped.
										if (!isEmpty(ads)) {
											address += (ads + " ");
										}
										if (!isEmpty(names)) {
											address += (names + ";");
										}
									}
								}
							}

							// Drops the final character, so "A H1;B H2;" is shown as "A H1;B H2".
							if (!isEmpty(address)&&address.length()>1) {
								tx_conf_address.setText(address.subSequence(0,address.length()-1));
							}
						}

					} else {
						handler.sendEmptyMessage(11);
					}
					CommenMethods.dismisProgressDialog(progressDialog);
				}

				@Override
				public void onFailed(String result) {
					handler.sendEmptyMessage(11);
				}
			};
			volleyUtil.getDataFromServer(Constant.getRelatedConfDetail, params,
					callback);
		} else {
			handler.sendEmptyMessage(10);
		}
	}

	/**
	 * Created as a field, so it posts to the looper of the thread that builds the activity. Codes
	 * without a case are ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 9:
					CommenMethods.dismisProgressDialog(progressDialog);
					Toast.makeText(RelateConfDetailActivity.this,
							R.string.internet_get_faile, Toast.LENGTH_LONG).show();
					break;
				case 10:
					// 没网
					Toast.makeText(RelateConfDetailActivity.this, R.string.internet_not,
							Toast.LENGTH_LONG).show();
					break;
				case 11:
					Toast.makeText(RelateConfDetailActivity.this,
							R.string.internet_get_faile, Toast.LENGTH_LONG).show();
					break;
				case 15:
					isAttention = true;
					img_attention.setImageResource(R.drawable.icon_focus_big_active);
					Toast.makeText(RelateConfDetailActivity.this, R.string.attention_success, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}

		}

	};

}
