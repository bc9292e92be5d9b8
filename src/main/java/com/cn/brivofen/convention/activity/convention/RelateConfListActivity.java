/*
 * Lists the conferences related to one conference ID as pages, and opening a row starts
 * RelateConfDetailActivity. Three request paths send the same parameters to the same endpoint:
 * getData for the first load and for search (with a progress dialog), getFreshVolley for
 * pull-to-refresh, which replaces the rows, and getLoadVolley for load-more, which appends the
 * next page. Every path keeps its rows in actlist, which the item click listener indexes, so
 * actlist must stay in step with the adapter. A page with fewer than 10 rows switches load-more
 * off. A Handler shows toasts for no-connection and fetch-failure messages.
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
import com.cn.brivofen.convention.activity.adapter.RelateConfListAdapter;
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

public class RelateConfListActivity extends BaseActivity {

	private XListView listView;

	private CharacterParser characterParser;

	private BasePinyinComparator baseComparator;

	/**
	 * Null until the first page arrives. The notifyDataSetChanged calls check for null because a
	 * failure can come first.
	 */
	private RelateConfListAdapter adapter = null;

	private TextView dialog;

	private ImageView goTop = null;

	private Button search_button;// 搜索按钮

	private ClearEditText filter_edit;

	private TextView tx_select_industry;// 行业类型

	private TextView tx_select_area;// 地区选择

	/**
	 * Looked up with the same id as filter_edit, so both fields refer to one widget.
	 */
	private ClearEditText mClearEditText;

	private List<GsonUtil.Item> list = new ArrayList<GsonUtil.Item>();

	/**
	 * Backs the list rows. ItemClickListener reads it with position - 1, so it must match what the
	 * adapter shows.
	 */
	private List<Object> actlist = new ArrayList<Object>();

	/**
	 * Static, so each new instance overwrites it for every other instance.
	 */
	public static String confId; // 会议ID

	/**
	 * The page requested most recently. Refresh and search reset it to 1, and load-more advances
	 * it before sending the request and steps it back when that request fails.
	 */
	private int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibitorlist);
		initView();
		// Runs after initData because the request sends confId, which initData reads from the
		// intent.
		initData();
		getData();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void initView() {
		initTitle(getString(R.string.relate_conf), true, false);
		filter_edit = (ClearEditText) findViewById(R.id.filter_edit);
		search_button = (Button) findViewById(R.id.search_button);
		tx_select_industry = (TextView) findViewById(R.id.industry);
		tx_select_area = (TextView) findViewById(R.id.dq);
		listView = (XListView) findViewById(R.id.exhibitor_list);
		goTop = (ImageView) findViewById(R.id.goTop);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		tx_select_industry.setOnClickListener(new onClickListener());
		tx_select_area.setOnClickListener(new onClickListener());
		characterParser = CharacterParser.getInstance();
		baseComparator = new BasePinyinComparator();
		dialog = (TextView) findViewById(R.id.dialog);

		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				listView.setRefreshTime(AbDateUtil
						.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
				// Refresh always restarts from page 1.
				pageNo = 1;
				getFreshVolley(pageNo);
			}

			@Override
			public void onLoadMore() {
				// Advanced before the request. getLoadVolley steps it back if that page fails or
				// comes back empty.
				pageNo++;
				getLoadVolley(pageNo);

			}
		});

	}

	@Override
	public void initData() {
		confId = getIntent().getStringExtra("CONF_ID");
		goTop.setOnClickListener(new onClickListener());
		search_button.setOnClickListener(new onClickListener());
		listView.setOnItemClickListener(new ItemClickListener());

		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 更新会议列表
	 */
	public void getFreshVolley(int pageNo) {
		// 实例化网络访问辅助类
		VolleyUtil volleyUtil = new VolleyUtil(RelateConfListActivity.this,
				handler);

		Map<String, String> params = new HashMap<String, String>();
		// The current search text goes into every request, so refresh and load-more keep the
		// active filter.
		params.put("SEARCH_MSG", filter_edit.getText().toString());
		params.put("CONF_ID", confId);
		params.put("PageNo", pageNo + "");
		params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(
				RelateConfListActivity.this).GetUserInfo().getMEMBER_ID());

		// 实例化回调接口
		VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {
			@Override
			public void onSuccess(String result) {
				if (!result.isEmpty()) {
					list = GsonUtil.format(result);
					for (GsonUtil.Item item : list) {
						if (item.getName().equals("conf")) {
							// An empty page leaves the rows already shown in place.
							if (item.getAl().size() > 0) {
								// Clearing first empties the list object the old adapter still
								// holds, and then actlist points to the new page's list.
								actlist.clear();
								actlist = item.getAl();
								adapter = new RelateConfListAdapter(
										RelateConfListActivity.this, actlist);
								listView.setAdapter(adapter);
								listView.setOnItemClickListener(new ItemClickListener());
							}
							// 10 rows is taken as a full page. A page of 7 rows switches load-more
							// off, and a page of 10 switches it back on.
							if (item.getAl().size() < 10) {
								listView.setPullLoadEnable(false);
							} else {
								listView.setPullLoadEnable(true);
							}
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							// Refresh mode is ended on every path, whether success, empty body or
							// failure.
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
		volleyUtil.getDataFromServer(Constant.getRelatedConfList, params,
				callback);
	}

	/**
	 * 更新会议列表
	 */
	public void getLoadVolley(int pageNo) {
		// 实例化网络访问辅助类
		VolleyUtil volleyUtil = new VolleyUtil(RelateConfListActivity.this,
				handler);

		Map<String, String> params = new HashMap<String, String>();
		params.put("SEARCH_MSG", filter_edit.getText().toString());
		params.put("CONF_ID", confId);
		params.put("PageNo", pageNo + "");
		params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(
				RelateConfListActivity.this).GetUserInfo().getMEMBER_ID());

		// 实例化回调接口
		VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {
			@Override
			public void onSuccess(String result) {
				if (!result.isEmpty()) {
					list = GsonUtil.format(result);
					for (GsonUtil.Item item : list) {
						if (item.getName().equals("conf")) {
							if (item.getAl().size() > 0) {
								// Appends the new page, so for example 10 rows plus 4 more gives
								// 14. A new adapter is then built over the whole list.
								actlist.addAll(item.getAl());
								adapter = new RelateConfListAdapter(
										RelateConfListActivity.this, actlist);
								listView.setAdapter(adapter);
								listView.setOnItemClickListener(new ItemClickListener());
							}
							if (item.getAl().size() < 10) {
								listView.setPullLoadEnable(false);
							}
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							listView.stopLoadMore();
							// Scrolls to the last row so the newly loaded rows are in view.
							listView.setSelection(actlist.size() - 1);
						}
					}
				} else {
					handler.sendEmptyMessage(11);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					listView.stopLoadMore();
					listView.setSelection(actlist.size() - 1);
					// Uses the page number that was requested: a failed request for page 3 puts
					// pageNo back to 2, so the next load-more asks for page 3 again.
					RelateConfListActivity.this.pageNo = pageNo - 1;
				}

			}

			@Override
			public void onFailed(String result) {
				handler.sendEmptyMessage(11);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				listView.stopLoadMore();
				listView.setSelection(actlist.size() - 1);
				RelateConfListActivity.this.pageNo = pageNo - 1;
			}
		};
		volleyUtil.getDataFromServer(Constant.getRelatedConfList, params,
				callback);
	}

	private void getData() {
		if (checkInternetConnection()) {
			progressDialog = CommenMethods.showProgressDialog(this);
			VolleyUtil volleyUtil = new VolleyUtil(RelateConfListActivity.this,
					handler);
			Map<String, String> params = new HashMap<String, String>();
			params.put("SEARCH_MSG", filter_edit.getText().toString());
			params.put("CONF_ID", confId);
			params.put("PageNo", "1");
			params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(
					RelateConfListActivity.this).GetUserInfo().getMEMBER_ID());
			VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {
				@Override
				public void onSuccess(String result) {
					System.out.println(result);
					if (!result.isEmpty()) {

						list = GsonUtil.format(result);
						for (GsonUtil.Item item : list) {
							if (item.getName().equals("conf")) {
								// Unlike refresh, this replaces the rows even when the section is
								// empty, which clears the list on a search with no results.
								actlist = item.getAl();
									adapter = new RelateConfListAdapter(
											RelateConfListActivity.this, actlist);
									listView.setAdapter(adapter);
									if (actlist.size() < 10) {
										listView.setPullLoadEnable(false);
									} else {
										listView.setPullLoadEnable(true);
									}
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
			volleyUtil.getDataFromServer(Constant.getRelatedConfList, params,
					callback);
		} else {
			handler.sendEmptyMessage(10);
		}
	}

	/**
	 * 为ListView填充数据
	 */
	private List<Exhibition> filledData(String[] date) {
		// Each title's sort letter is the upper-cased first letter of its pinyin, for example "B"
		// for pinyin "beijing", and "#" when that first character is not A–Z.
		List<Exhibition> mSortList = new ArrayList<Exhibition>();

		for (int i = 0; i < date.length; i++) {
			Exhibition sortModel = new Exhibition();
			sortModel.setTitle(date[i]);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i]);
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {

			Intent intent = new Intent();
			// Offsets the position by one so that position 1 reaches actlist index 0. The CONF_ID
			// and CONF_SHORTNAME values become the detail screen's extras.
			intent.putExtra("CONF_ID",
					((Map<String, Object>) actlist.get(position - 1)).get(
							"CONF_ID").toString());
			intent.putExtra("CONF_NAME",
					((Map<String, Object>) actlist.get(position - 1)).get(
							"CONF_SHORTNAME").toString());
			intent.setClass(RelateConfListActivity.this,
					RelateConfDetailActivity.class);
			startActivity(intent);
		}
	}


	class onClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.search_button:
					// Search goes through getData, which always requests page 1, and resets pageNo
					// to match.
					pageNo = 1;
					getData();
					break;

				case R.id.goTop:
					listView.setSelection(0);
					break;

				case R.id.dq: {
					// A fixed list of four labels is shown in a QuickAction anchored to the tapped
					// view.
					String[] dq = {"地区一", "地区二", "地区三", "地区四"};
					// 初始化 QuickAction
					CommenMethods.showQuickAction(v,
							RelateConfListActivity.this, dq);
					break;
				}

				case R.id.industry: {// 行业选择
					String[] hy = {"行业一", "行业二", "行业三", "行业四"};
					// 初始化 QuickAction
					CommenMethods.showQuickAction(v,
							RelateConfListActivity.this, hy);
					break;
				}
			}

		}
	}

	/**
	 * Message 9 also dismisses the progress dialog. Messages 10 and 11 only show a toast, and
	 * other codes are ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 9:
					CommenMethods.dismisProgressDialog(progressDialog);
					Toast.makeText(RelateConfListActivity.this,
							R.string.internet_get_faile, Toast.LENGTH_LONG).show();
					break;
				case 10:
					// 没网
					Toast.makeText(RelateConfListActivity.this, R.string.internet_not,
							Toast.LENGTH_LONG).show();
					break;
				case 11:
					Toast.makeText(RelateConfListActivity.this,
							R.string.internet_get_faile, Toast.LENGTH_LONG).show();
					break;
				default:
					break;
			}
		}
	};

}
