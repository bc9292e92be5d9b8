/*
 * Lists the projects of one conference page by page, with a search filter. onCreate runs initView,
 * then initData, which stores the CONF_ID extra, and then getData, so the first request already
 * carries the id. Three request paths share one endpoint and the same parameters: getData and
 * getFreshVolley replace listal, getLoadVolley appends to it, and each rebuilds the adapter over
 * listal. A page with fewer than ten rows is taken as the last and turns load-more off. pageNo is
 * shared by refresh, load-more and search, and a tapped row opens ProjectDetailActivity with its
 * CONFITEM_ID.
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
import com.cn.brivofen.convention.activity.adapter.ProjectListAdapter;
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

public class ProjectListActivity extends BaseActivity{
	/**
	 * filter_edit and mClearEditText are both bound to R.id.filter_edit, so they are one view; its
	 * text is the SEARCH_MSG of every request.
	 */
	private ClearEditText filter_edit;
	private Button search_button;
	private XListView listView = null;
	private ClearEditText mClearEditText;
	private CharacterParser characterParser;
	private BasePinyinComparator baseComparator;
	private ProjectListAdapter adapter = null;
	private ArrayList<GsonUtil.Item> list;
	/**
	 * Rows shown by the list, each a Map read by key; getData and getFreshVolley replace it,
	 * getLoadVolley appends to it, and the item click listener indexes it.
	 */
	private List<Object> listal = new ArrayList<Object>();
	/**
	 * Sent as PageNo by getData and by load-more; refresh and search reset it to 1.
	 */
	private int pageNo=1;
	/**
	 * Static, so it holds the CONF_ID from whichever instance ran initData last, and every request
	 * and the item click listener read it.
	 */
	public static String confId;
	private TextView dialog;
	private ImageView goTop;

	/**
	 * Only codes 9 and 10 dismiss the progress dialog here. That is why getData dismisses it itself
	 * after sending 11.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9:
				CommenMethods.dismisProgressDialog(progressDialog);
				Toast.makeText(ProjectListActivity.this,
						R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			case 10:
				CommenMethods.dismisProgressDialog(progressDialog);
				Toast.makeText(ProjectListActivity.this, R.string.internet_not,
						Toast.LENGTH_LONG).show();
				break;
			case 11:
				Toast.makeText(ProjectListActivity.this,
						R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibitorlist);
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
		filter_edit = (ClearEditText) findViewById(R.id.filter_edit);
		search_button = (Button) findViewById(R.id.search_button);
		initTitle(getString(R.string.project), true, false);
		listView = (XListView) findViewById(R.id.exhibitor_list);
		goTop = (ImageView) findViewById(R.id.goTop);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		characterParser = CharacterParser.getInstance();
		baseComparator = new BasePinyinComparator();
		dialog = (TextView) findViewById(R.id.dialog);
		// Both pull directions start enabled, and the size of each returned page then decides
		// whether load-more stays on.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// Refresh runs without the progress dialog; the stopRefresh calls in getFreshVolley's
		// callbacks end the pull state.
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				listView.setRefreshTime(AbDateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
				pageNo = 1;
				getFreshVolley(pageNo);
			}

			@Override
			public void onLoadMore() {
				// The incremented page number is the one sent with the request; a failed request
				// steps it back.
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
		// All three callbacks are empty, so typing alone sends no request; the filter text only
		// takes effect on the next request.
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Replaces the shown rows with the given page.
	 */
	public void getFreshVolley(int pageNo){
		VolleyUtil volleyUtil = new VolleyUtil(this, handler);
		Map<String, String> params = new HashMap<String, String>();
		params.put("SEARCH_MSG", filter_edit.getText().toString());
		params.put("CONF_ID", confId);
		params.put("PageNo", pageNo+"");
		params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(this).GetUserInfo().getMEMBER_ID());
		VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {
			@Override
			public void onSuccess(String result) {
				if (!result.isEmpty()) {
					list = GsonUtil.format(result);
					for (GsonUtil.Item item : list) {
						if (item.getName().equals("ConfProject")) {
							// A page with zero rows leaves the old rows and adapter in place; only
							// a non-empty page replaces them.
							if (item.getAl().size() > 0) {
								listal.clear();
								listal = item.getAl();
								adapter = new ProjectListAdapter(ProjectListActivity.this, listal);
								listView.setAdapter(adapter);
								listView.setOnItemClickListener(new ItemClickListener());
							}
							// For example, a page of 10 rows leaves load-more on and a page of 9
							// turns it off.
							if (item.getAl().size() < 10) {
								listView.setPullLoadEnable(false);
							}else {
								listView.setPullLoadEnable(true);
							}
							// adapter is still null if no page with rows has arrived yet.
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							listView.stopRefresh();
						}
					}
				}else {
					// After an empty body or a failure, load-more stays off until a later refresh
					// or search returns a full page.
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
		volleyUtil.getDataFromServer(Constant.getConfProjectList, params, callback);

	}
	/**
	 * The parameter pageNo shadows the field and is the value onLoadMore already incremented; the
	 * field is written back only when the request gives nothing.
	 */
	public void getLoadVolley(int pageNo){
		VolleyUtil volleyUtil = new VolleyUtil(this, handler);
		Map<String, String> params = new HashMap<String, String>();
		params.put("SEARCH_MSG", filter_edit.getText().toString());
		params.put("CONF_ID", confId);
		params.put("PageNo", pageNo+"");
		params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(this).GetUserInfo().getMEMBER_ID());
		VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {
			@Override
			public void onSuccess(String result) {
				if (!result.isEmpty()) {
					list = GsonUtil.format(result);
					for (GsonUtil.Item item : list) {
						if (item.getName().equals("ConfProject")) {
							if (item.getAl().size() > 0) {
								// New rows are appended to the same listal and a fresh adapter is
								// built over the whole list, which is why setSelection then moves
								// to the end.
								listal.addAll(item.getAl());
								adapter = new ProjectListAdapter(ProjectListActivity.this, listal);
								listView.setAdapter(adapter);
								listView.setOnItemClickListener(new ItemClickListener());
							}
							// Load-more only ever turns itself off; only refresh and search turn it
							// back on.
							if (item.getAl().size() < 10) {
								listView.setPullLoadEnable(false);
							}
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							listView.stopLoadMore();
							// Jumps to index listal.size() - 1, for example 19 after a second page
							// of ten rows.
							listView.setSelection(listal.size()-1);
						}
					}
				}else {
					handler.sendEmptyMessage(11);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					listView.stopLoadMore();
					listView.setSelection(listal.size()-1);
					// Steps the field back to the page before the failed one: if page 3 comes back
					// empty, the field becomes 2 and the next pull asks for page 3 again.
					ProjectListActivity.this.pageNo = pageNo - 1;
				}
			}
			@Override
			public void onFailed(String result) {
				handler.sendEmptyMessage(11); 
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				listView.stopLoadMore();
				listView.setSelection(listal.size()-1);
				ProjectListActivity.this.pageNo = pageNo - 1;
			}
		};
		volleyUtil.getDataFromServer(Constant.getConfProjectList, params, callback);

	}
	/**
	 * Full load used at start and by search, both times with pageNo at 1. Unlike getFreshVolley,
	 * it replaces listal with the ConfProject rows even when there are none, leaving an empty
	 * list.
	 */
	private void getData() {
		progressDialog = CommenMethods.showProgressDialog(this);
		VolleyUtil volleyUtil = new VolleyUtil(this, handler);
		Map<String, String> params = new HashMap<String, String>();
		params.put("SEARCH_MSG", filter_edit.getText().toString());
		params.put("PageNo", pageNo+"");
		params.put("CONF_ID", confId);
		params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(this).GetUserInfo().getMEMBER_ID());
		VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {
			@Override
			public void onSuccess(String result) {
				if (!result.isEmpty()) {
					list = GsonUtil.format(result);
					for (GsonUtil.Item item : list) {
						if (item.getName().equals("ConfProject")) {
							listal = item.getAl();
								adapter = new ProjectListAdapter(ProjectListActivity.this, listal);
								listView.setAdapter(adapter);
								// A short first page disables load-more, and a full one enables it again.
								if (listal.size() < 10) {
									listView.setPullLoadEnable(false);
								} else {
									listView.setPullLoadEnable(true);
								}
						}
					}
				}else {
					handler.sendEmptyMessage(11); 
				}
				CommenMethods.dismisProgressDialog(progressDialog);
			}
			@Override
			public void onFailed(String result) {
				handler.sendEmptyMessage(11); 
				CommenMethods.dismisProgressDialog(progressDialog);
			}
		};
		volleyUtil.getDataFromServer(Constant.getConfProjectList, params, callback);
	}

	/**
	 * Each title gets a sort letter: the upper-cased first character of
	 * characterParser.getSelling, or "#" when that character is not A-Z. For example, a spelling
	 * starting with "m" gives "M". If getSelling returns an empty string, substring(0, 1) throws
	 * StringIndexOutOfBoundsException.
	 */
	private List<Exhibition> filledData(String[] date) {
		List<Exhibition> mSortList = new ArrayList<Exhibition>();

		for (int i = 0; i < date.length; i++) {
			Exhibition sortModel = new Exhibition();
			sortModel.setTitle(date[i]);
			String pinyin = characterParser.getSelling(date[i]);
			String sortString = pinyin.substring(0, 1).toUpperCase();

			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	@SuppressWarnings("rawtypes")
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Sends the CONF_ID and CONFITEM_ID extras that ProjectDetailActivity.initData reads.
			// The row map must hold CONFITEM_ID, because a null from get makes toString throw.
			Intent intent = new Intent();
			intent.setClass(ProjectListActivity.this, ProjectDetailActivity.class);
			intent.putExtra("CONF_ID", confId);
			// position - 1 skips the list header
			intent.putExtra("CONFITEM_ID", ((Map) listal.get(position-1)).get("CONFITEM_ID").toString());
			startActivity(intent);
		}

	}
	class onClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_button:
				// Search restarts at page 1 through getData, so the progress dialog shows and the
				// rows are replaced by those matching the current filter text.
				pageNo = 1;
				getData();
				break;
			case R.id.goTop:
				// Only scrolls the list to position 0; the rows and pageNo are unchanged.
				listView.setSelection(0);
				break;

			}
		}

	}
}
