/*
 * Shows a paged list of exhibitors for one conference, fetched from the server's entity-list
 * endpoint, with a search box, pull-to-refresh and pull-to-load-more. onCreate builds the views,
 * wires the listeners and loads page 1 through getData, while refresh and load-more go through
 * getFreshVolley and getLoadVolley. All three send the search text, conference id, a page number
 * and the stored member id, then parse the reply with GsonUtil and take the rows of the item named
 * "ENT" into listde. listde backs the adapter and the row click that opens an exhibitor's detail
 * screen. The fetch methods share pageNo, and failures reach the toast-showing Handler as message
 * codes.
 */
package com.cn.brivofen.convention.activity.convention;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.util.AbDateUtil;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.adapter.ExhibitorListAdapter;
import com.cn.brivofen.convention.activity.bean.Exhibition;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;
import com.cn.brivofen.convention.activity.view.BasePinyinComparator;
import com.cn.brivofen.convention.activity.view.CharacterParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import newui.clearedittext.ClearEditText;
import newui.hzwlistview.xlist.XListView;

public class ExhibitorListActivity extends BaseActivity {

	private ClearEditText filter_edit;
	private Button search_button;
	private TextView tx_select_industry;
	private TextView tx_select_area;
	private XListView listView;
	private ExhibitorListAdapter adapter = null;
	private ImageView goTop;
	/**
	 * Read from the launching intent's CONF_ID extra in initData, sent with every request and
	 * passed on to the detail screen; being static, it holds the value from whichever instance
	 * last ran initData.
	 */
	public static String confId;
	private ClearEditText mClearEditText;
	private BasePinyinComparator baseComparator;
	private CharacterParser characterParser;
	private TextView dialog;
	/**
	 * Rows on screen: replaced by the first load and by refresh, appended to by load-more; row
	 * clicks index into it.
	 */
	private List<Object> listde = new ArrayList<Object>();
	private ArrayList<GsonUtil.Item> list;
	/**
	 * Page the last paging request asked for; it starts at 1.
	 */
	private int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibitorlist);
		// initView must run first, because initData sets listeners on the views it finds, and
		// getData reads both the search box and the confId that initData sets.
		initView();
		initData();
		getData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void initView() {
		initTitle(getString(R.string.exhibitor), true, false);
		filter_edit = (ClearEditText) findViewById(R.id.filter_edit);
		search_button = (Button) findViewById(R.id.search_button);
		tx_select_industry = (TextView) findViewById(R.id.industry);// 行业
		tx_select_area = (TextView) findViewById(R.id.dq);// 地区
		listView = (XListView) findViewById(R.id.exhibitor_list);
		goTop = (ImageView) findViewById(R.id.goTop);
		// Same view id as filter_edit, so both fields refer to one search box.
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		characterParser = CharacterParser.getInstance();
		baseComparator = new BasePinyinComparator();
		dialog = (TextView) findViewById(R.id.dialog);
		// Both pulls start enabled; the refresh and load-more replies turn load-more off when a
		// page is short.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			public void onRefresh() {
				listView.setRefreshTime(AbDateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
				pageNo = 1;
				getFreshVolley(pageNo);
			}

			public void onLoadMore() {
				// The page number advances before the request is sent, and a failed request steps
				// it back. A refresh or a search sets it back to 1.
				pageNo++;
				getLoadVolley(pageNo);
			}
		});

	}

	/**
	 * 刷新
	 * 
	 * @param pageNo
	 */
	public void getFreshVolley(int pageNo) {
		// Each call builds a new VolleyUtil and passes it the shared handler.
		VolleyUtil volleyUtil = new VolleyUtil(this, handler);
		Map<String, String> params = new HashMap<String, String>();
		params.put("SEARCH_MSG", filter_edit.getText().toString());
		params.put("CONF_ID", confId);
		params.put("PageNo", pageNo + "");
		params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(this).GetUserInfo().getMEMBER_ID());
		VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {
			public void onSuccess(String result) {
				// An empty reply counts as a failure: load-more is turned off, message 11 shows a
				// toast and the refresh header is stopped.
				if (!result.isEmpty()) {
					list = GsonUtil.format(result);
					for (GsonUtil.Item item : list) {
						if (item.getName().equals("ENT")) {
							// The list is only replaced when the page has rows, so an empty "ENT"
							// page leaves the old rows showing; clear() empties the old list
							// object before listde points at the new one.
							if (item.getAl().size() > 0) {
								listde.clear();
								listde = item.getAl();
								adapter = new ExhibitorListAdapter(ExhibitorListActivity.this, listde);
								listView.setAdapter(adapter);
								listView.setOnItemClickListener(new ItemClickListener());
							}
							// Pages are read as holding at most 10 rows: 7 rows means the last
							// page and turns load-more off, while 10 rows keeps it on.
							if (item.getAl().size() < 10) {
								listView.setPullLoadEnable(false);
							} else {
								listView.setPullLoadEnable(true);
							}
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							// The refresh header is stopped inside the "ENT" branch, so this
							// happens only for a reply that contains an item of that name.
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

			};

			public void onFailed(String result) {
				listView.setPullLoadEnable(false);
				handler.sendEmptyMessage(11);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				listView.stopRefresh();
			};
		};
		volleyUtil.getDataFromServer(Constant.getEntList, params, callback);
	}

	/**
	 * 获取更多
	 * 
	 * @param pageNo
	 */
	public void getLoadVolley(int pageNo) {
		VolleyUtil volleyUtil = new VolleyUtil(this, handler);
		Map<String, String> params = new HashMap<String, String>();
		params.put("SEARCH_MSG", filter_edit.getText().toString());
		params.put("CONF_ID", confId);
		params.put("PageNo", pageNo + "");
		params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(this).GetUserInfo().getMEMBER_ID());
		VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {
			public void onSuccess(String result) {
				if (!result.isEmpty()) {
					list = GsonUtil.format(result);
					for (GsonUtil.Item item : list) {
						if (item.getName().equals("ENT")) {
							if (item.getAl().size() > 0) {
								// The new page is appended, and a fresh adapter is built over the
								// whole list each time.
								listde.addAll(item.getAl());
								adapter = new ExhibitorListAdapter(ExhibitorListActivity.this, listde);
								listView.setAdapter(adapter);
								listView.setOnItemClickListener(new ItemClickListener());
							}
							// Unlike refresh, there is no else branch, so a full page leaves
							// load-more as it was.
							if (item.getAl().size() < 10) {
								listView.setPullLoadEnable(false);
							}
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							listView.stopLoadMore();
							// Moves the list to its last row, so the newly loaded rows follow on
							// from the current position.
							listView.setSelection(listde.size() - 1);
						}
					}
				} else {
					// Steps the page back so the next pull asks for the same page again; if page 3
					// fails, pageNo returns to 2 and the next pull requests 3.
					ExhibitorListActivity.this.pageNo--;
					handler.sendEmptyMessage(11);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					listView.stopLoadMore();
					listView.setSelection(listde.size() - 1);
				}

			};

			public void onFailed(String result) {
				ExhibitorListActivity.this.pageNo--;
				handler.sendEmptyMessage(11);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				listView.stopLoadMore();
				listView.setSelection(listde.size() - 1);
			};
		};
		volleyUtil.getDataFromServer(Constant.getEntList, params, callback);

	}

	@Override
	public void initData() {
		confId = getIntent().getStringExtra("CONF_ID");
		// Each view gets its own listener instance, which then switches on the view id.
		tx_select_industry.setOnClickListener(new onClickListener());
		tx_select_area.setOnClickListener(new onClickListener());
		goTop.setOnClickListener(new onClickListener());
		search_button.setOnClickListener(new onClickListener());
		// The row listener is set again each time refresh or load-more builds a new adapter.
		listView.setOnItemClickListener(new ItemClickListener());

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterData(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

	}

	class onClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_button:
				// A search starts over at page 1, and getData sends the current search text.
				pageNo = 1;
				getData();
				break;
			case R.id.industry:
				String[] hy = { "行业一", "行业二", "行业三", "行业四" };// 行业
				// Shows a quick-action popup anchored to the tapped view, listing fixed choices.
				CommenMethods.showQuickAction(v, ExhibitorListActivity.this, hy);
				break;
			case R.id.dq:
				String[] area = { "地区一", "地区二", "地区三", "地区四" };// 地区
				CommenMethods.showQuickAction(v, ExhibitorListActivity.this, area);
				break;
			case R.id.goTop:
				listView.setSelection(0);
				break;
			}

		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			intent.putExtra("CONF_ID", confId);
			// The list position is one ahead of the listde index, because the row taken by the
			// list header is subtracted; position 1 opens listde.get(0). Each row must be a Map
			// holding ENT_ID.
			intent.putExtra("ENT_ID", ((Map) listde.get(position - 1)).get("ENT_ID").toString());
			intent.setClass(ExhibitorListActivity.this, ExhibitorsInfoActivity.class);
			startActivity(intent);
		}
	}

	private void getData() {
		// With no connection, message 10 shows the "no internet" toast and no request is sent.
		if (checkInternetConnection()) {
			// progressDialog comes from BaseActivity and is dismissed below after a successful
			// reply.
			progressDialog = CommenMethods.showProgressDialog(this);
			VolleyUtil volleyUtil = new VolleyUtil(this, handler);
			Map<String, String> params = new HashMap<String, String>();
			params.put("SEARCH_MSG", filter_edit.getText().toString());
			params.put("PageNo", "1");
			params.put("CONF_ID", confId);
			params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(this).GetUserInfo().getMEMBER_ID());
			VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {
				@Override
				public void onSuccess(String result) {
					if (!result.isEmpty()) {
						list = GsonUtil.format(result);
						for (GsonUtil.Item item : list) {
							if (item.getName().equals("ENT")) {
								// Replaces listde outright, with no page-size check, so load-more
								// keeps whatever state initView gave it.
								listde = item.getAl();
									adapter = new ExhibitorListAdapter(ExhibitorListActivity.this, listde);
									listView.setAdapter(adapter);
							}
						}
					} else {
						handler.sendEmptyMessage(11);
					}

					CommenMethods.dismisProgressDialog(progressDialog);
				}

				@Override
				public void onFailed(String result) {
					// Message 11 only shows a toast, so the progress dialog is not dismissed on
					// this path.
					handler.sendEmptyMessage(11);
				}
			};
			volleyUtil.getDataFromServer(Constant.getEntList, params, callback);
		} else {
			handler.sendEmptyMessage(10);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 10 means no connection, 11 means the fetch failed, and 9 also
			// dismisses the progress dialog before showing the failure toast.
			switch (msg.what) {
			case 10:
				Toast.makeText(ExhibitorListActivity.this, R.string.internet_not, Toast.LENGTH_LONG).show();
				break;
			case 11:
				Toast.makeText(ExhibitorListActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			case 9:
				CommenMethods.dismisProgressDialog(progressDialog);
				Toast.makeText(ExhibitorListActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	private List<Exhibition> filledData(String[] date) {
		List<Exhibition> mSortList = new ArrayList<Exhibition>();
		for (int i = 0; i < date.length; i++) {
			Exhibition sortModel = new Exhibition();
			sortModel.setTitle(date[i]);
			// The sort letter is the first character of the parser's getSelling result,
			// upper-cased. A result starting with "b" gives "B", one starting with a digit falls
			// to "#", and an empty result makes substring throw.
			String sortString = characterParser.getSelling(date[i]).substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;
	}

	private void filterData(String filterStr) {
	}

}
