/*
 * Shows the member's point total and a paged history of point records, fetched from the getMyPoint
 * endpoint with the stored member ID. initData loads page 1 through getData, which also fills in
 * the total. Pull-to-refresh reloads page 1 through getFreshVolley, and load-more fetches the next
 * page through getLoadVolley. All three loaders share pageNo, the row list listal and the adapter,
 * and each rebuilds the adapter over listal. A page with fewer than 10 rows turns load-more off,
 * and empty or failed responses post code 11 to the handler, which shows a toast.
 */
package com.cn.brivofen.convention.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.util.AbDateUtil;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import newui.hzwlistview.xlist.XListView;

public class MyPointActivity extends BaseActivity {

	/**
	 * Page number of the latest request. It is reset to 1 for the first load and for a refresh,
	 * and raised by load-more.
	 */
	private int pageNo=1;
	/**
	 * Rows on screen, each a map from the server. The first load and a refresh replace it;
	 * load-more appends to it.
	 */
	private List<Object> listal;
	private ArrayList<ArrayList<String>> lists;
	/**
	 * Items parsed from the most recent response. Each has a name such as "point" or "pointList"
	 * and a list of values.
	 */
	private ArrayList<GsonUtil.Item> list;
	private TextView tx_point, tx_growth;
	private ImageView rightBtn;
	private XListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypoint);
		initView();
		initData();
	}

	@Override
	public void initView() {
		initTitle(getString(R.string.title_mypoint), true, false);
		tx_point = (TextView) findViewById(R.id.tx_mypoint_value);
		tx_growth = (TextView) findViewById(R.id.tx_growth_value);

		rightBtn = (ImageView) findViewById(R.id.details_imageview_right);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setImageResource(R.drawable.selector_point_help);
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(MyPointActivity.this,
						PointHelpActivity.class));
			}
		});

		listView = (XListView) findViewById(R.id.mlist);
		// Both gestures start enabled. The first response turns load-more off when it has fewer
		// than 10 rows.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Stamps the list header with the time of this refresh, in year-month-day
				// hour:minute:second form.
				listView.setRefreshTime(AbDateUtil
						.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
				pageNo=1;
				getFreshVolley(pageNo);
			}

			@Override
			public void onLoadMore() {
				// This is raised before the request is sent and rolled back when the request
				// fails, so the next load-more asks for the same page again.
				pageNo++;
				getLoadVolley(pageNo);
			}

		});
	}

	@Override
	public void initData() {
		listal = new ArrayList<Object>();
		 pageNo=1;
		getData(pageNo);
	}

	/**
	 * Rebuilt over listal after each load that returns rows, so it stays null until some load
	 * returns at least one row.
	 */
	private QuickAdapter adapter;

	/**
	 * Runs once from initData behind a progress dialog, which is dismissed at the end of either
	 * callback.
	 */
	private void getData(int PageNo) {
               progressDialog=CommenMethods.showProgressDialog(MyPointActivity.this);
		VolleyUtil volleyUtil = new VolleyUtil(this, handler);
		Map<String, String> params = new HashMap<String, String>();
		// Parameters are sent as strings. PageNo 1 asks for the first page of records for the
		// logged-in member.
		params.put("PageNo", PageNo+"");
		params.put("MEMBER_ID", SharedPreferencesManager
				.Getinstance(MyPointActivity.this).GetUserInfo()
				.getMEMBER_ID());
		VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {

			@Override
			public void onSuccess(String result) {
				if (!result.isEmpty()) {
					list = GsonUtil.format(result);
					for (GsonUtil.Item item : list) {
						// The total is read from the first map in the "point" item. A POINT of
						// 1200 shows as 1200, and as 1200/5000 in the growth field.
						if (item.getName().equals("point")) {
							List<Object> object = item.getAl();

							String point = ((Map) object.get(0)).get("POINT")
									.toString();
							tx_point.setText(point);
							tx_growth.setText(point + "/5000");
						}
						if (item.getName().equals("pointList")) {

							// The old list is emptied before it is replaced by the server's list
							// for this page.
							listal.clear();
							listal = item.getAl();
							// An empty pointList leaves the list view without a new adapter.
							if (listal.size() > 0) {
								
								adapter = new QuickAdapter(
										MyPointActivity.this,
										R.layout.pointlist_item, listal) {

									@Override
									protected void convert(
											BaseAdapterHelper help, Object item) {
										// Each row is a map with RECTIME, ACTIONTYPE_NAME and
										// POINT. The points column gets a plus sign, so a POINT of
										// 5 shows as +5.
										Map<String, Object> l = (Map<String, Object>) item;
										help.setText(R.id.text1, l
												.get("RECTIME").toString());
										help.setText(R.id.text2,
												l.get("ACTIONTYPE_NAME")
														.toString());
										help.setText(R.id.text3, "+"
												+ l.get("POINT").toString());

									}

								};
								listView.setAdapter(adapter);
							}
							// A page shorter than 10 rows is taken as the last one, so load-more
							// is turned off; 10 or more rows keeps it on.
							if (listal.size() < 10) {
								listView.setPullLoadEnable(false);
							} else {
								listView.setPullLoadEnable(true);
							}
						}
					}
				} else {
					// An empty body is handled like a failure: no further pages are offered and a
					// toast is posted.
					listView.setPullLoadEnable(false);
					handler.sendEmptyMessage(11);
				}
				CommenMethods.dismisProgressDialog(progressDialog);
			}

			@Override
			public void onFailed(String result) {
				handler.sendEmptyMessage(11);
				listView.setPullLoadEnable(false);
				CommenMethods.dismisProgressDialog(progressDialog);
			}

		};
		// All three loaders call the same endpoint with the same two parameters. They differ only
		// in how they apply the returned rows.
		volleyUtil.getDataFromServer(Constant.getMyPoint, params, callback);
	}
	
	/**
	 * Refresh handler. It re-requests page 1 and, when that page has rows, replaces listal and the
	 * adapter. It shows no progress dialog and ends by stopping the header's refresh animation.
	 */
	public void getFreshVolley(int PageNo) {
	   VolleyUtil volleyUtil = new VolleyUtil(this, handler);
		Map<String, String> params = new HashMap<String, String>();
		params.put("PageNo", PageNo + "");
		params.put("MEMBER_ID", SharedPreferencesManager
				.Getinstance(MyPointActivity.this).GetUserInfo()
				.getMEMBER_ID());
		VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {

			@Override
			public void onSuccess(String result) {
				if (!result.isEmpty()) {
					list = GsonUtil.format(result);
					for (GsonUtil.Item item : list) {
						if (item.getName().equals("pointList")) {
							// An empty page leaves the current rows and adapter in place.
							if (item.getAl().size() > 0) {
								listal.clear();
								listal = item.getAl();
								adapter = new QuickAdapter(
										MyPointActivity.this,
										R.layout.pointlist_item, listal) {

									@Override
									protected void convert(
											BaseAdapterHelper help, Object item) {
										Map<String, Object> l = (Map<String, Object>) item;
										help.setText(R.id.text1, l
												.get("RECTIME").toString());
										help.setText(R.id.text2,
												l.get("ACTIONTYPE_NAME")
														.toString());
										help.setText(R.id.text3, "+"
												+ l.get("POINT").toString());


									}

								};
								listView.setAdapter(adapter);
							}
							if (item.getAl().size() < 10) {
								listView.setPullLoadEnable(false);
							} else {
								listView.setPullLoadEnable(true);
							}

							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							// The refresh animation is stopped here only when the response
							// contains a pointList item.
							listView.stopRefresh();
						}
					}
				} else {
					listView.setPullLoadEnable(false);
					handler.sendEmptyMessage(11);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					listView.stopRefresh();
				}

			}

			@Override
			public void onFailed(String result) {
				listView.setPullLoadEnable(false);
				handler.sendEmptyMessage(11);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				listView.stopRefresh();
			}

		};
		volleyUtil.getDataFromServer(Constant.getMyPoint, params, callback);
	}

	/**
	 * Load-more handler. It appends the requested page to listal, rebuilds the adapter over the
	 * longer list and scrolls to the end.
	 */
	public void getLoadVolley(int PageNo) {
		VolleyUtil volleyUtil = new VolleyUtil(this, handler);
		Map<String, String> params = new HashMap<String, String>();
		params.put("PageNo", PageNo+"");
		params.put("MEMBER_ID", SharedPreferencesManager
				.Getinstance(MyPointActivity.this).GetUserInfo()
				.getMEMBER_ID());
		VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {

			@Override
			public void onSuccess(String result) {
				if (!result.isEmpty()) {

					list = GsonUtil.format(result);
					for (GsonUtil.Item item : list) {
						if (item.getName().equals("pointList")) {
							if (item.getAl().size() > 0) {
								// Rows are appended, not replaced, so earlier pages stay on
								// screen.
								listal.addAll(item.getAl());
								adapter = new QuickAdapter(
										MyPointActivity.this,
										R.layout.pointlist_item, listal) {

									@Override
									protected void convert(
											BaseAdapterHelper help, Object item) {
										Map<String, Object> l = (Map<String, Object>) item;
										help.setText(R.id.text1, l
												.get("RECTIME").toString());
										help.setText(R.id.text2,
												l.get("ACTIONTYPE_NAME")
														.toString());
										help.setText(R.id.text3, "+"
												+ l.get("POINT").toString());
									}

								};
								listView.setAdapter(adapter);
							}
							// Only a short page changes load-more; a full page leaves it as it
							// was.
							if (item.getAl().size() < 10) {
								listView.setPullLoadEnable(false);

							}
							adapter.notifyDataSetChanged();
							listView.stopLoadMore();
							// Jumps to the last row, because setting a new adapter returns the
							// list to the top. After two full pages of 10 rows, listal holds 20
							// rows and row 19 is selected.
							listView.setSelection(listal.size() - 1);
						}
					}
				} else {
					MyPointActivity.this.pageNo--;
					handler.sendEmptyMessage(11);
					adapter.notifyDataSetChanged();
					listView.stopLoadMore();
					listView.setSelection(listal.size() - 1);
				}
			}

			@Override
			public void onFailed(String result) {
				MyPointActivity.this.pageNo--;
				handler.sendEmptyMessage(11);
				adapter.notifyDataSetChanged();
				listView.stopLoadMore();
				listView.setSelection(listal.size() - 1);
			}
		};
		volleyUtil.getDataFromServer(Constant.getMyPoint, params, callback);
	}

	/**
	 * Maps message codes to toasts. Codes 9 and 10 are not sent from this class; the handler is
	 * also handed to each VolleyUtil. Both also close the spinner, and 10 (no network) stops a
	 * refresh.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9:
				CommenMethods.dismisProgressDialog(progressDialog);
				Toast.makeText(MyPointActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			case 10:
				CommenMethods.dismisProgressDialog(progressDialog);
				listView.stopRefresh();
				Toast.makeText(MyPointActivity.this, R.string.internet_not, Toast.LENGTH_LONG)
						.show();
				break;
			// All three loaders post this code for empty or failed responses. It only shows the
			// toast, so each caller stops its own spinner or animation.
			case 11:
				Toast.makeText(MyPointActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
}
