/*
 * Lists ticket-selling events from the server, filtered by the search box text, with
 * pull-to-refresh and page-by-page loading in an XListView. initData sends one paged request whose
 * answer arrives at the handler; on success dealResultData replaces the rows on page 1 or adds a
 * later page to the rows shown, and rebuilds the adapter. Tapping a row checks the event's state
 * and its sale and event end dates, then either opens the event screen and saves the event id,
 * name and payment minutes to shared preferences, or shows a dialog. pageNo is the shared paging
 * state: refresh and search reset it, load-more raises it and a failed request lowers it again.
 */
package com.cn.brivofen.convention.activity.ticket.activity;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.util.AbDateUtil;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.ticket.adapter.ConventionAdapter;
import com.cn.brivofen.convention.activity.ticket.utils.AsynGetDatafromServer;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;

import java.util.ArrayList;

import newui.clearedittext.ClearEditText;
import newui.hzwlistview.xlist.XListView;

// 首页中展示所有的展会活动列表
public class EticketConfListActivity extends Fragment implements View.OnClickListener {

	private View fragmetView;

	private int pageNo = 1;
	private XListView mylist;
	private ConventionAdapter adapter;
	private ClearEditText filter_edit;// 输入框

	private ImageView search_button;
	private TextView tx_title;
	private ImageView img_goBack;
	private ImageView img_sahre;
	/**
	 * Static, so it is held by the class rather than by this fragment; each initData replaces it
	 * and the handler closes it.
	 */
	public static Dialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmetView = inflater.inflate(R.layout.eticket_conflist, null);
		// initView looks views up under fragmetView, so it must run after this inflate, and
		// initData reads the search box that initView finds.
		initView();
		initData();
		return fragmetView;

	}

	/**
	 * Answer of the latest request; initData creates a new object on every call. After a later
	 * page is added, it points at the same object as shownData.
	 */
	private AsynGetDatafromServer asynData;
	private AsynGetDatafromServer shownData; // the rows the list shows, all pages loaded

	// 所有异步处理的结果都交给该handler处理
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message closes the progress dialog first. Codes handled: 2 success, 4 network
			// failure, 9 server error, 10 no tickets to choose.
			CommenMethods.dismisProgressDialog(progressDialog);
			if (msg.what == 4 || msg.what == 9) {// 请求失败：列表可再刷新、加载，下次加载更多仍请求这一页
				mylist.stopRefresh();
				mylist.stopLoadMore();
				if (pageNo > 1) pageNo--;
			}
			if (msg.what == 2) {
				dealResultData();
				// The listener reads asynData at click time, so it always indexes the rows
				// shown.
				mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The data index is one less than the list position; for example, position
						// 1 reads row 0.
						int pos = position - 1;
						// 获取当前活动结束时间 是否已经暂停活动，活动是否已经结束
						String confState = asynData.getItem(pos, "CONFSTATE");
						String currentDate = CommenMethods.getCurrentTime();
						String dataEnd = asynData.getItem(pos, "EDDATE_SALE");
						// Keeps only the date part of the conference end: "yyyy-MM-dd HH:mm:ss"
						// becomes "yyyy-MM-dd". A shorter value, e.g. a missing date (""), stays.
						String confEnd = asynData.getItem(pos, "EDDATE_CONF")
								.replaceFirst("(.{10}).*", "$1");

						// Stopped events show the sold-out text and paused events show the
						// server's reason or a default. Otherwise the event opens only when the
						// current time is not past the sale end or the event end date and the
						// state is not ended; dates are compared as strings, character by
						// character. Any other case also shows the sold-out text.
						if (confState.equals("终止")) {
							CommenMethods.createDialog("该售票活动的票已售完", getActivity());

						} else if (confState.equals("暂停")) {

							String conferReason = asynData.getItem(pos,
									"CONFREASON");
							if (conferReason == null
									|| conferReason.equals("")) {
								conferReason = "该售票活动已暂停售票";
							}
							CommenMethods.createDialog(conferReason,
									getActivity());
						} else if (currentDate.compareTo(dataEnd) <= 0
								&& currentDate.compareTo(confEnd) <= 0
								&& !confState.equals("结束")) {
							// 跳转到展会信息界面
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									ETicketConventionActivity.class);
							intent.putExtra("confLogo",
									asynData.getItem(pos, "CONF_LOGO"));
							intent.putExtra("confName",
									asynData.getItem(pos, "ACT_NAME"));// 展会名称
							intent.putExtra("confAddress",
									asynData.getItem(pos, "CONF_ADDRESS"));// 展会地址
							intent.putExtra("conf_stdate",
									asynData.getItem(pos, "STDATE_CONF")
											.replaceFirst("(.{10}).*", "$1"));// 展会开始时间
							intent.putExtra("conf_eddate",
									asynData.getItem(pos, "EDDATE_CONF")
											.replaceFirst("(.{10}).*", "$1"));// 展会结束时间
							intent.putExtra("confRemark",
									asynData.getItem(pos, "REMARK_CONF"));// 展会简介
							intent.putExtra("eddate_sale",
									asynData.getItem(pos, "EDDATE_SALE"));
							intent.putExtra("stdate_sale",
									asynData.getItem(pos, "STDATE_SALE"));
							intent.putExtra("phone",
									asynData.getItem(pos, "PHONE"));
							startActivity(intent);
							// Stores the tapped event's id, its name under "CONF_NAME" and its
							// payment minutes under "ETICKETPAYMINIUTE" in shared preferences.
							SharedPreferencesManager.Getinstance(getActivity())
									.SaveConfId(
											asynData.getItem(pos, "CNF_ID"));
							SharedPreferencesManager
									.Getinstance(getActivity())
									.SaveString("CONF_NAME",
											asynData.getItem(pos, "CNF_NAME"));
							SharedPreferencesManager
									.Getinstance(getActivity())
									.SaveString(
											"ETICKETPAYMINIUTE",
											asynData.getItem(pos, "PAY_MINUTE"));

						} else {
							CommenMethods.createDialog("该售票活动的票已售完",
									getActivity());
						}

					}
				});

			} else if (msg.what == 4) {
				// Codes 4 and 9 already reset the list's loading state above; these branches only
				// add the toast.
				Toast.makeText(getActivity(), R.string.internet_not,
						Toast.LENGTH_LONG).show();
				CommenMethods.dismisProgressDialog(progressDialog);
			} else if (msg.what == 9) {
				Toast.makeText(getActivity(), "访问服务器异常!", Toast.LENGTH_LONG)
						.show();
				CommenMethods.dismisProgressDialog(progressDialog);
			} else if (msg.what == 10) {
				Toast.makeText(getActivity(), "没有可选择的票品", Toast.LENGTH_LONG)
						.show();
			}

		}

	};

	/**
	 * Binds the list, search box and title bar, and installs the refresh and load-more listeners
	 * that drive pageNo.
	 */
	private void initView() {
		mylist = (XListView) fragmetView.findViewById(R.id.choose_convetionitem);
		filter_edit = (ClearEditText) fragmetView
				.findViewById(R.id.search_edit);
		search_button = (ImageView) fragmetView
				.findViewById(R.id.search_button);
		search_button.setOnClickListener(this);
		// 标题
		tx_title = (TextView) fragmetView.findViewById(R.id.details_textview_title);
		tx_title.setText("售票活动");
		img_goBack = (ImageView) fragmetView.findViewById(R.id.details_imageview_gohome);
		img_goBack.setOnClickListener(this);
		img_sahre = (ImageView) fragmetView.findViewById(R.id.details_imageview_right);
		img_sahre.setVisibility(View.GONE);

		// 允许上拉加载更多
		mylist.setPullLoadEnable(true);
		// 允许下拉刷新
		mylist.setPullRefreshEnable(true);

		mylist.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// 设置上次更新时间
				mylist.setRefreshTime(AbDateUtil
						.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
				// Back to page 1, so dealResultData replaces the rows shown instead of adding to
				// them.
				pageNo = 1;
				initData();

			}

			@Override
			public void onLoadMore() {
				// 分页加载数据
				pageNo++;
				// dealResultData appends the new page to the rows shown; a failed request steps
				// pageNo back.
				initData();
			}

		});

	}

	private void dealResultData() {
		CommenMethods.dismisProgressDialog(progressDialog);
		// size counts only the newly received page and is taken before any merge.
		int size = asynData.getDataSize();
		if (size == 0) {
			Toast.makeText(getActivity(), "没有符合条件的展会活动",
					Toast.LENGTH_LONG).show();
		}
		// 加载更多时，新的一页接在已显示的活动后面
		if (pageNo > 1 && shownData != null) {
			shownData.addRows(asynData);
			asynData = shownData;
		}
		shownData = asynData;
		adapter = new ConventionAdapter(getActivity(), asynData);
		mylist.setAdapter(adapter);
		// A page shorter than 10 rows is taken as the last one: 7 rows turn load-more off, 10 rows
		// keep it on.
		if (size < 10) {
			mylist.setPullLoadEnable(false);
		} else {
			mylist.setPullLoadEnable(true);
		}

		adapter.notifyDataSetChanged();
		mylist.stopRefresh();
		mylist.stopLoadMore();
		

	}

	/**
	 * Each call shows a progress dialog and creates a new AsynGetDatafromServer, so asynData holds
	 * only this request until dealResultData merges it. The search text is wrapped as a LIKE
	 * pattern: "abc" becomes "%abc%", and an empty box gives "%%".
	 */
	private void initData() {
		progressDialog = CommenMethods.showProgressDialog(getActivity());
		asynData = new AsynGetDatafromServer(getActivity(), handler);
		String conf_name = filter_edit.getText().toString();
		// 调用工具类执行向服务器发送请求
		String[] url = { "电子票_获取活动" };
		// 存放一个参数3个查询条件
		ArrayList<ArrayList<ArrayList<String>>> allData = new ArrayList<ArrayList<ArrayList<String>>>();
		// 存放同一次查询的所有参数
		ArrayList<ArrayList<String>> valueNo = new ArrayList<ArrayList<String>>();
		// 存放不同的查询条件
		ArrayList<String> orders = new ArrayList<String>();
		// 第一个是按名称模糊匹配的 like 条件
		orders.add("%" + conf_name + "%");
		// 第2，第三个是页码和当前要显示页的页码
		orders.add(pageNo + "");
		orders.add(pageNo + "");
		valueNo.add(orders);
		allData.add(valueNo);
		asynData.executeJsonObject(1, url, allData);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_button:
			// A new search starts again from page 1 with the box's current text.
			pageNo = 1;
			initData();
			break;
		case R.id.details_imageview_gohome:
			// The back button closes the hosting activity.
			getActivity().finish();
			break;
		default:
			break;
		}
	}

}
