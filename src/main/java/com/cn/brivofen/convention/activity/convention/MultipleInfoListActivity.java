/*
 * Shows the results of a combined keyword search in a pull-to-refresh list, and opens a detail
 * screen for a tapped row. onCreate puts the keyword from the starting Intent into the search box
 * and fetches page 1 through getData. Pulling down fetches page 1 again through getFreshVolley,
 * and pulling up requests the next page through getLoadVolley and appends it. All three send the
 * box's current text, a page number and the stored member id to the same endpoint, then read the
 * parsed item named "MultipleInfo". Rows are kept in actlist, which the adapter and the click
 * listener share, and problems post codes 10 or 11 to handler, which shows a toast.
 */
package com.cn.brivofen.convention.activity.convention;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.util.AbDateUtil;
import com.cn.brivofen.convention.activity.ExhibitionDetailActivity;
import com.cn.brivofen.convention.activity.NewsDetailActivity;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.adapter.MultipleInfoListAdapter;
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

/**
 * 综合检索结果列表
 *
 */
public class MultipleInfoListActivity extends BaseActivity {

	/**
	 * 搜索关键字
	 */
	private String SEARCH_MSG = "";

	/**
	 * Stays null until a reply carrying a "MultipleInfo" item builds one, which is why every
	 * callback checks for null before notifying it.
	 */
	private MultipleInfoListAdapter adapter = null;

	private XListView listView;

	private TextView tx_select_industry, tx_select_area, dialog;

	private ImageView goTop;

	// 汉字转换成拼音的类
	private CharacterParser characterParser;

	private BasePinyinComparator baseComparator;

	/**
	 * 搜索内容
	 */
	private ClearEditText mClearEditText;

	private ClearEditText filter_edit;
	
	private Button search_button;

	/**
	 * Holds the parsed items of the latest reply and is overwritten by each response.
	 */
	private List<GsonUtil.Item> list = new ArrayList<GsonUtil.Item>();

	/**
	 * The rows on screen. The first load and a refresh with rows replace this list, and load-more
	 * appends to it. The click listener casts each element to Map, so rows must be maps with
	 * LINKTYPE and OBJ_ID.
	 */
	private List<Object> actlist = new ArrayList<Object>();

	/**
	 * One-based number of the page last requested. A refresh and the search button set it back to
	 * 1.
	 */
	private int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibitorlist);
		// Order matters: initData writes into filter_edit and sets listeners on views found in
		// initView, and getData reads filter_edit's text for the request.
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
		// 初始化标题
		String titleString = getString(R.string.main_search_hint);
		initTitle(titleString, true, false);
		// 初始化控件
		filter_edit = (ClearEditText) findViewById(R.id.filter_edit);
		search_button = (Button) findViewById(R.id.search_button);
		tx_select_industry = (TextView) findViewById(R.id.industry);
		tx_select_area = (TextView) findViewById(R.id.dq);
		listView = (XListView) findViewById(R.id.exhibitor_list);
		goTop = (ImageView) findViewById(R.id.goTop);
		// Looks up the same view id as filter_edit, so both fields point to one box.
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		tx_select_industry.setOnClickListener(new onClickListener());
		tx_select_area.setOnClickListener(new onClickListener());

		characterParser = CharacterParser.getInstance();

		baseComparator = new BasePinyinComparator();

		dialog = (TextView) findViewById(R.id.dialog);
		// Both gestures start enabled. Each reply later turns pull-to-load on or off depending on
		// how many rows came back.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				listView.setRefreshTime(AbDateUtil
						.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
				// Going back to page 1 means the next load-more asks for page 2.
				pageNo = 1;
				getFreshVolley(pageNo);
			}

			@Override
			public void onLoadMore() {
				// The page number is advanced before the request is sent, and a failed request
				// steps it back.
				pageNo++;
				getLoadVolley(pageNo);
			}
		});
	}

	@Override
	public void initData() {

		Intent intent = getIntent();
	    SEARCH_MSG = intent.getStringExtra("SEARCH_MSG");

		filter_edit.setText(SEARCH_MSG);

		goTop.setOnClickListener(new onClickListener());
		search_button.setOnClickListener(new onClickListener());

		// 放置查询列表
		listView.setOnItemClickListener(new ItemClickListener());

	}
	
	/**
	 * The pageNo parameter hides the field of the same name, and the listener passes the field's
	 * value. Rows are replaced only when the reply has some, so an empty first page leaves the old
	 * rows visible.
	 */
	public void getFreshVolley(int pageNo) {
		VolleyUtil volleyUtil = new VolleyUtil(MultipleInfoListActivity.this,
				handler);
		Map<String, String> params = new HashMap<String, String>();
		params.put("SEARCH_MSG", filter_edit.getText().toString());
		params.put("PageNo", pageNo + "");
		params.put("MEMBER_ID", SharedPreferencesManager
				.Getinstance(MultipleInfoListActivity.this).GetUserInfo()
				.getMEMBER_ID());
		VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {
			public void onSuccess(String result) {
				if (!result.isEmpty()) {
					list = GsonUtil.format(result);
					for (GsonUtil.Item item : list) {
						if (item.getName().equals("MultipleInfo")) {
							if (item.getAl().size() > 0) {
								// Empties the list the previous adapter was built on before the
								// field is pointed at the new list.
								actlist.clear();
								actlist = item.getAl();
								adapter = new MultipleInfoListAdapter(
										MultipleInfoListActivity.this, actlist);
								listView.setAdapter(adapter);
								listView.setOnItemClickListener(new ItemClickListener());
							}
							// Ten rows count as a full page. A reply with 7 rows turns load-more
							// off, and one with 10 turns it back on.
							if (item.getAl().size() < 10) {
								listView.setPullLoadEnable(false);
							} else {
								listView.setPullLoadEnable(true);
							}
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							listView.stopRefresh();
						}
					}
				} else {
					// An empty reply string is handled like a failure: load-more is turned off, a
					// toast is shown and the refresh indicator stops.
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
		volleyUtil.getDataFromServer(Constant.getMultipleInfo, params, callback);
	}

	/**
	 * Appends the next page to actlist and builds a new adapter over the whole list, so rows from
	 * earlier pages stay.
	 */
	public void getLoadVolley(int pageNo) {
		VolleyUtil volleyUtil = new VolleyUtil(MultipleInfoListActivity.this,
				handler);
		Map<String, String> params = new HashMap<String, String>();
		params.put("SEARCH_MSG", filter_edit.getText().toString());
		params.put("PageNo", pageNo + "");
		params.put("MEMBER_ID", SharedPreferencesManager
				.Getinstance(MultipleInfoListActivity.this).GetUserInfo()
				.getMEMBER_ID());
		VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {
			public void onSuccess(String result) {
				if (!result.isEmpty()) {
					list = GsonUtil.format(result);
					for (GsonUtil.Item item : list) {
						if (item.getName().equals("MultipleInfo")) {
							if (item.getAl().size() > 0) {
								actlist.addAll(item.getAl());
								adapter = new MultipleInfoListAdapter(
										MultipleInfoListActivity.this, actlist);
								listView.setAdapter(adapter);
								listView.setOnItemClickListener(new ItemClickListener());
							}
							// Unlike a refresh, this path only turns load-more off when a page is
							// short and never turns it back on.
							if (item.getAl().size() < 10) {
								listView.setPullLoadEnable(false);
							}
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							listView.stopLoadMore();
							// Moves to the last row. After two full pages this is
							// setSelection(19).
							listView.setSelection(actlist.size() - 1);
						}
					}
				} else {
					// Undoes the increment made in onLoadMore, so the next pull asks for the same
					// page again. The outer field is named explicitly because the parameter hides
					// it.
					MultipleInfoListActivity.this.pageNo--;
					handler.sendEmptyMessage(11);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					listView.stopLoadMore();
					listView.setSelection(actlist.size() - 1);
				}
			}

			@Override
			public void onFailed(String result) {
				// The same step back as for an empty reply. For example, a failed request for page
				// 3 leaves pageNo at 2.
				MultipleInfoListActivity.this.pageNo--;
				handler.sendEmptyMessage(11);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				listView.stopLoadMore();
				listView.setSelection(actlist.size() - 1);
			}

		};
		volleyUtil.getDataFromServer(Constant.getMultipleInfo, params, callback);
	}

	/**
	 * Used for the first load and by the search button. Without a connection it posts code 10 and
	 * returns before any request or progress dialog. It always asks for page 1, whatever pageNo
	 * holds.
	 */
	private void getData() {
		if (checkInternetConnection()) {
			progressDialog = CommenMethods.showProgressDialog(MultipleInfoListActivity.this);
		} else {
			handler.sendEmptyMessage(10);
			return;
		}

		VolleyUtil volleyUtil = new VolleyUtil(MultipleInfoListActivity.this,
				handler);
		Map<String, String> params = new HashMap<String, String>();
		params.put("SEARCH_MSG", filter_edit.getText().toString());
		params.put("PageNo", "1");
		params.put("MEMBER_ID", SharedPreferencesManager
				.Getinstance(MultipleInfoListActivity.this).GetUserInfo()
				.getMEMBER_ID());
		VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {
			public void onSuccess(String result) {
				System.out.println(result);
				if (!result.isEmpty()) {
					list = GsonUtil.format(result);
					for (GsonUtil.Item item : list) {
						if (item.getName().equals("MultipleInfo")) {

							// The first load takes the server list as the row list, and a new
							// adapter shows it even when it has no rows.
							actlist = item.getAl();
								adapter = new MultipleInfoListAdapter(
										MultipleInfoListActivity.this, actlist);
								listView.setAdapter(adapter);
								// Same ten-row rule as a refresh. For example, a first page of 4
								// rows shows them and turns load-more off.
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
				// Closes the dialog opened above once a reply has been handled, whether or not it
				// held rows.
				CommenMethods.dismisProgressDialog(progressDialog);
			}

			@Override
			public void onFailed(String result) {
				handler.sendEmptyMessage(11);
			}

		};
		volleyUtil.getDataFromServer(Constant.getMultipleInfo, params, callback);
	}

	/**
	 * 填充数据并按拼音首字母设置排序字母
	 * 
	 * @param date
	 */
	@SuppressWarnings("unused")
	private List<Exhibition> filledData(String[] date) {
		// Each string becomes an Exhibition titled with it. Its sort letter is the upper-cased
		// first character of the string's pinyin form, kept if it is A–Z and replaced by "#"
		// otherwise. A spelling starting with "b" gives "B", and one starting with a digit gives
		// "#". An empty array gives an empty list.
		List<Exhibition> mSortList = new ArrayList<Exhibition>();

		for (int i = 0; i < date.length; i++) {
			Exhibition sortModel = new Exhibition();
			sortModel.setTitle(date[i]);
			// 转换成汉字拼音
			String sortString = characterParser.getSelling(date[i])
					.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * One listener class handles all four views, choosing the action by view id. Each view gets
	 * its own instance.
	 */
	class onClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_button:
				// The reset keeps a later load-more in step with getData, which always asks for
				// page 1 using the box's current text.
				pageNo = 1;
				getData();
				break;
			case R.id.goTop:
				listView.setSelection(0);
				break;
			case R.id.dq:
				// Opens a quick-action popup on the tapped view with a fixed list of four labels.
				// The industry case below does the same with its own four labels.
				String[] area = { "\u5730\u533a\u4e00", "\u5730\u533a\u4e8c", "\u5730\u533a\u4e09", "\u5730\u533a\u56db" };
				CommenMethods.showQuickAction(v,
						MultipleInfoListActivity.this, area);
				break;
			case R.id.industry:
				String[] industry = { "\u884c\u4e1a\u4e00", "\u884c\u4e1a\u4e8c", "\u884c\u4e1a\u4e09", "\u884c\u4e1a\u56db" };
				CommenMethods.showQuickAction(v,
						MultipleInfoListActivity.this, industry);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Built while the activity is constructed on the main thread, so toasts are shown on that
	 * thread. Codes 9 and 11 show the same text, but only 9 also closes the progress dialog. Any
	 * other code is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9: // 未获取到(无法连接)服务器端数据,提示为网络问题
				CommenMethods.dismisProgressDialog(progressDialog);
				Toast.makeText(MultipleInfoListActivity.this,
						R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			case 10: // 查看网络
				Toast.makeText(MultipleInfoListActivity.this,
						R.string.internet_not, Toast.LENGTH_LONG).show();
				break;
			case 11: // 未获取到服务器端数据
				Toast.makeText(MultipleInfoListActivity.this,
						R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Subtracts one from the click position, so position 1 is actlist's first row. The row's
	 * LINKTYPE is compared with five fixed literals, and each picks a detail activity and the
	 * extra key that carries OBJ_ID.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Fails with an exception if the row has no LINKTYPE or is not a Map.
			String type = ((Map) actlist.get(position - 1))
					.get("LINKTYPE").toString();
			Intent intent = new Intent();
			if (type.equals("\u5c55\u4f1a")) {
				String obj_id = ((Map) actlist.get(position - 1))
						.get("OBJ_ID").toString();
				intent.putExtra("CONF_ID", obj_id);
				intent.setClass(MultipleInfoListActivity.this,
						ExhibitionDetailActivity.class);
			} else if (type.equals("\u5c55\u54c1")) {
				String obj_id = ((Map) actlist.get(position - 1))
						.get("OBJ_ID").toString();
				intent.putExtra("ENTPROD_ID", obj_id);
				intent.setClass(MultipleInfoListActivity.this,
						ZpDetailActivity.class);
			} else if (type.equals("\u5c55\u5546")) {
				String obj_id = ((Map) actlist.get(position - 1))
						.get("OBJ_ID").toString();
				intent.putExtra("ENT_ID", obj_id);
				intent.setClass(MultipleInfoListActivity.this,
						ExhibitorsInfoActivity.class);
			} else if (type.equals("\u65b0\u95fb")) {
				String obj_id = ((Map) actlist.get(position - 1))
						.get("OBJ_ID").toString();
				intent.putExtra("NEWS_ID", obj_id);
				intent.setClass(MultipleInfoListActivity.this,
						NewsDetailActivity.class);
			} else if (type.equals("\u5c55\u4f1a\u65b0\u95fb")) {
				String obj_id = ((Map) actlist.get(position - 1))
						.get("OBJ_ID").toString();
				// This branch is the only one that also passes the row's CONF_ID, and it sends
				// OBJ_NAME as "title".
				String conf_id = ((Map) actlist.get(position - 1))
						.get("CONF_ID").toString();
				String title = ((Map) actlist.get(position - 1))
						.get("OBJ_NAME").toString();
				intent.putExtra("CONFNEWS_ID", obj_id);
				intent.putExtra("CONF_ID", conf_id);
				intent.putExtra("title", title);
				intent.setClass(MultipleInfoListActivity.this,
						ConfNewsDetailActivity.class);
			}
			startActivity(intent);
		}
	}
}
