/*
 * Shows the signed-in member's scan records as a paged, pull-to-refresh list. A four-tab segment
 * control picks the record category, and tapping a row opens the matching detail screen. Three
 * request methods call the same endpoint with the same parameters (filter text, page number,
 * member ID, type): getData handles first loads, tab switches and searches behind a progress
 * dialog, getFreshVolley handles pull-to-refresh, and getLoadVolley appends the next page. They
 * share the listal rows, the pageNo counter and the type field, and any page with fewer than 10
 * records turns load-more off.
 */
package com.cn.brivofen.convention.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ab.util.AbDateUtil;
import com.cn.brivofen.convention.activity.ExhibitionDetailActivity;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.adapter.ScanRecordListAdapter;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.convention.ExhibitionActActivity;
import com.cn.brivofen.convention.activity.convention.ExhibitorsInfoActivity;
import com.cn.brivofen.convention.activity.convention.ZpDetailActivity;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;
import com.cn.brivofen.convention.activity.view.SegmentView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import newui.clearedittext.ClearEditText;
import newui.hzwlistview.xlist.XListView;

public class ScanRecordActivity extends BaseActivity implements SegmentView.onSegmentViewClickListener {
	private ImageView img_back;
	private ClearEditText filter_edit;
	private Button search_button;
	private ImageView goTop;
	private ScanRecordListAdapter adapter = null;
	/**
	 * Rows currently shown, each cast to a map on click; first-page responses replace this
	 * reference with the server's list, so every such response also builds a new adapter over it,
	 * while load-more appends in place.
	 */
	private List<Object> listal;
	/**
	 * 1-based page counter; refresh, search and tab switches reset it to 1, and load-more raises
	 * it before the request and lowers it again if that request fails or returns nothing.
	 */
	private int pageNo = 1;
	private Dialog progressDialog;
	private LinearLayout linearLayout;
	private XListView listView;
	/**
	 * Sent as TYPE with every request, handed to each new adapter, and used by ItemClickListener
	 * to choose the detail screen.
	 */
	private int type = 0;// 0-展商 1-展品 2-展会 3-活动
	private ArrayList<GsonUtil.Item> list;
	/**
	 * Turns message codes into toasts; callbacks in this class only send 11, which just toasts,
	 * while 9 and 10 also dismiss the progress dialog and 10 also stops the refresh animation.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 9:
				CommenMethods.dismisProgressDialog(progressDialog);
				Toast.makeText(ScanRecordActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;

			case 10:
				CommenMethods.dismisProgressDialog(progressDialog);
				listView.stopRefresh();
				Toast.makeText(ScanRecordActivity.this, R.string.internet_not, Toast.LENGTH_LONG).show();
				break;
			case 11:
				Toast.makeText(ScanRecordActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_record);
		// initView must run first because initData uses img_back and listView, which only initView
		// looks up.
		initView();
		initData();
	}

	@Override
	public void initView() {
		img_back = (ImageView) findViewById(R.id.imageview_back);
		linearLayout = (LinearLayout) findViewById(R.id.layout_segment);

		String[] text = { "展商", "展品", "展会", "活动" };
		SegmentView segmentView = new SegmentView(this, text);
		segmentView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		linearLayout.addView(segmentView);
		// Switching tabs keeps the current filter text but restarts at page 1 with the new type.
		segmentView.setOnSegmentViewClickListener(new SegmentView.onSegmentViewClickListener() {

			@Override
			public void onSegmentViewClick(View v, int position) {
				type = position;
				pageNo = 1;
				getData(pageNo);
			}
		});

		filter_edit = (ClearEditText) findViewById(R.id.filter_edit);
		search_button = (Button) findViewById(R.id.search_button);
		goTop = (ImageView) findViewById(R.id.goTop);
		listView = (XListView) findViewById(R.id.record_list);
		// Only the starting state; every response sets load-more again according to the size of
		// the page it got.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				listView.setRefreshTime(AbDateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
				pageNo = 1;
				getFreshVolley(pageNo);
			}

			@Override
			public void onLoadMore() {
				// Raised before the request so the server is asked for the next page;
				// getLoadVolley rolls this back when nothing arrives.
				pageNo = pageNo + 1;
				getLoadVolley(pageNo);
			}
		});

		// One listener class serves the back, search and go-top buttons, dispatching on view id.
		search_button.setOnClickListener(new onClickListener());
		goTop.setOnClickListener(new onClickListener());
	}

	@Override
	public void initData() {
		img_back.setOnClickListener(new onClickListener());
		listal = new ArrayList<Object>();
		// Binds an adapter over the empty list so the view has one before the first response; type
		// is still 0 here.
		adapter = new ScanRecordListAdapter(ScanRecordActivity.this, listal, type);
		listView.setAdapter(adapter);
		pageNo = 1;
		getData(pageNo);
	}

	/**
	 * Like getData and getLoadVolley, this request carries the SEARCH_MSG typed in the filter.
	 */
	public void getFreshVolley(int pageNo) {
		// Pull-to-refresh variant: reloads page 1 without a progress dialog and ends with
		// stopRefresh on every path.
		VolleyUtil volleyUtil = new VolleyUtil(ScanRecordActivity.this, handler);
		Map<String, String> params = new HashMap<String, String>();
		params.put("SEARCH_MSG", filter_edit.getText().toString());
		params.put("PageNo", pageNo + "");
		params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(ScanRecordActivity.this).GetUserInfo().getMEMBER_ID());
		params.put("TYPE", type + "");
		VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {

			@Override
			public void onSuccess(String result) {
				if (!result.isEmpty()) {
					// GsonUtil.format splits the response into named items; only the item named
					// RECORD is used, its getAl list holding the row maps.
					list = GsonUtil.format(result);
					for (GsonUtil.Item item : list) {
						if (item.getName().equals("RECORD")) {
							// A non-empty first page replaces the list; an empty one clears the
							// records shown.
							if (item.getAl().size() > 0) {
								listal.clear();
								listal=item.getAl();
								adapter = new ScanRecordListAdapter(ScanRecordActivity.this, listal,type);
								listView.setAdapter(adapter);
								listView.setOnItemClickListener(new ItemClickListener());
							} else {
								listal.clear();
							}
							// A page shorter than 10 is taken as the last one: 10 rows keeps
							// load-more on, 7 rows turns it off.
							if (item.getAl().size() < 10) {
								listView.setPullLoadEnable(false);
							} else {
								listView.setPullLoadEnable(true);
							}
							adapter.notifyDataSetChanged();
							listView.stopRefresh();
						}
					}
				}else{
					// An empty response body is treated like a failure: load-more off, a toast,
					// and the refresh animation stopped.
					listView.setPullLoadEnable(false);
					handler.sendEmptyMessage(11);
					adapter.notifyDataSetChanged();
					listView.stopRefresh();
				}
			}

			@Override
			public void onFailed(String result) {
				listView.setPullLoadEnable(false);
				handler.sendEmptyMessage(11);
				adapter.notifyDataSetChanged();
				listView.stopRefresh();
			}
		};
		volleyUtil.getDataFromServer(Constant.getScan, params, callback);
	}

	public void getLoadVolley(int pageNo) {
		VolleyUtil volleyUtil = new VolleyUtil(ScanRecordActivity.this, handler);
		Map<String, String> params = new HashMap<String, String>();
		params.put("SEARCH_MSG", filter_edit.getText().toString());
		params.put("PageNo", pageNo + "");
		params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(ScanRecordActivity.this).GetUserInfo().getMEMBER_ID());
		params.put("TYPE", type + "");
		VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {

			@Override
			public void onSuccess(String result) {
				if (!result.isEmpty()) {
					list = GsonUtil.format(result);
					for (GsonUtil.Item item : list) {
						if (item.getName().equals("RECORD")) {
							if (item.getAl().size() > 0) {
								// Appends to the rows already shown, e.g. 10 shown plus 4 new
								// gives 14, and load-more then turns off because 4 is less than
								// 10.
								listal.addAll(item.getAl());
								adapter = new ScanRecordListAdapter(
										ScanRecordActivity.this, listal,type);
								listView.setAdapter(adapter);
								listView.setOnItemClickListener(new ItemClickListener());
							}
							// Unlike the first-page methods there is no else branch, so a full
							// page leaves load-more as it was.
							if (item.getAl().size() < 10) {
								listView.setPullLoadEnable(false);
							}
							adapter.notifyDataSetChanged();
							listView.stopLoadMore();
							// Scrolls to the last row, e.g. index 13 when 14 rows are shown.
							listView.setSelection(listal.size() - 1);
						}
					}
				}else{
					ScanRecordActivity.this.pageNo--; // the next load-more asks for this page again
					handler.sendEmptyMessage(11);
					adapter.notifyDataSetChanged();
					listView.stopLoadMore();
					listView.setSelection(listal.size() - 1);
				}
			}

			@Override
			public void onFailed(String result) {
				// Same rollback as the empty-body case, so a retried load-more asks for the same
				// page.
				ScanRecordActivity.this.pageNo--;
				handler.sendEmptyMessage(11);
				adapter.notifyDataSetChanged();
				listView.stopLoadMore();
				listView.setSelection(listal.size() - 1);
			}
		};
		volleyUtil.getDataFromServer(Constant.getScan, params, callback);
	}

	private void getData(int pageNo) {
		// Only this loader shows a progress dialog; both callbacks dismiss it.
		progressDialog = CommenMethods.showProgressDialog(ScanRecordActivity.this);
		VolleyUtil volleyUtil = new VolleyUtil(ScanRecordActivity.this, handler);
		Map<String, String> params = new HashMap<String, String>();
		params.put("SEARCH_MSG", filter_edit.getText().toString());
		params.put("PageNo", pageNo + "");
		params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(ScanRecordActivity.this).GetUserInfo().getMEMBER_ID());
		params.put("TYPE", type + "");
		VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {

			@Override
			public void onSuccess(String result) {
				if (!result.isEmpty()) {
					list = GsonUtil.format(result);
					for (GsonUtil.Item item : list) {
						if (item.getName().equals("RECORD")) {
							// The old rows are cleared before listal takes the server's list,
							// which then becomes the adapter's data.
							listal.clear();
							listal = item.getAl();
							if (listal.size() > 0) {
								adapter = new ScanRecordListAdapter(ScanRecordActivity.this, listal,type);
								listView.setAdapter(adapter);
								listView.setOnItemClickListener(new ItemClickListener());
							} else{
								adapter = new ScanRecordListAdapter(ScanRecordActivity.this, listal,type);
								listView.setAdapter(adapter);
							}
							if (listal.size() < 10) {
								listView.setPullLoadEnable(false);
							} else {
								listView.setPullLoadEnable(true);
							}
						}
					}
				}else{
					listView.setPullLoadEnable(false);
					handler.sendEmptyMessage(11);
				}
				// Runs after both success branches, so the dialog closes whether or not records
				// came back.
				CommenMethods.dismisProgressDialog(progressDialog);
			}

			@Override
			public void onFailed(String result) {
				handler.sendEmptyMessage(11);
				listView.setPullLoadEnable(false);
				CommenMethods.dismisProgressDialog(progressDialog);
			}
		};
		volleyUtil.getDataFromServer(Constant.getScan, params, callback);
	}

	private class onClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.imageview_back:
				finish();
				break;

			case R.id.search_button:
				// Search restarts at page 1 and sends the filter text currently in filter_edit.
				pageNo = 1;
				getData(pageNo);
				break;

			case R.id.goTop:
				// Jumps to the first position without reloading anything.
				listView.setSelection(0);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onSegmentViewClick(View v, int position) {
		Toast.makeText(this, "position" + position, Toast.LENGTH_SHORT).show();
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int num, long arg3) {
			// Rows are offset by one because the list's first position belongs to its
			// pull-to-refresh header; each row is a map whose ID value is passed on.
			Map<String, Object> map = (Map<String, Object>) listal.get(num -1);
			Intent intent=new Intent();
			// Type picks both the extra key and the screen, e.g. type 1 puts the row's ID under
			// ENTPROD_ID and opens ZpDetailActivity.
			switch (type) {
			case 0:
				intent.putExtra("ENT_ID", map.get("ID").toString());
				intent.setClass(ScanRecordActivity.this, ExhibitorsInfoActivity.class);
				break;
			case 1:
				intent.putExtra("ENTPROD_ID", map.get("ID").toString());
				intent.setClass(ScanRecordActivity.this, ZpDetailActivity.class);
				break;
			case 2:
				intent.putExtra("CONF_ID", map.get("ID").toString());
				intent.setClass(ScanRecordActivity.this, ExhibitionDetailActivity.class);
				break;
			case 3:
				intent.putExtra("ACTIVITY_ID", map.get("ID").toString());
				intent.setClass(ScanRecordActivity.this, ExhibitionActActivity.class);
				break;

			default:
				break;
			}
			startActivity(intent);
		}
	}
}
