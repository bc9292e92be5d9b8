/*
 * Shows a paged, pull-to-refresh list of exhibitions fetched for the current member and an
 * optional search keyword, and opens a detail screen when a row is tapped. onCreateView inflates
 * the layout, then initView binds widgets and listeners, then initData attaches an empty adapter
 * and loads page 1 through getData behind a progress dialog. Pull-down calls getFreshVolley to
 * reload page 1 and pull-up calls getLoadVolley to append the next page. These three share pageNo,
 * listal, adapter and listView, and report failures to handler. Three filter bars each open a
 * pop-up menu of fixed choices.
 */
package com.cn.brivofen.convention.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.util.AbDateUtil;
import com.cn.brivofen.convention.activity.adapter.ExhibitionListAdapter;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import newui.clearedittext.ClearEditText;
import newui.hzwlistview.xlist.XListView;
import newui.quickaction.ActionItem;
import newui.quickaction.QuickAction;

/**
 * ( 展览—展览页面)
 */
@SuppressLint("NewApi")
public class ExhibitionExhibitionPageActivity extends Fragment {
	/**
	 * Root view inflated in onCreateView; every findViewById in initView reads from it, so it must
	 * be set first.
	 */
	private View fragmetView;
	/**筛选文本框显示输入的关键字*/
	private ClearEditText filter_edit;
	/**筛选的关键字进行筛选*/
	private Button search_button;
	/**显示界面顶部条目*/
	private TextView tv;
	/**显示展期分类选择条目*/
	private TextView zqfl;
	/**显示地区选择条目*/
	private TextView dq;
	/**显示时间选择条目*/
	private TextView scsj;
	/**显示返回顶部*/
	private ImageView goTop;
	/***
	 * 筛选框输入关键字进行筛选
	 */
	private ClearEditText mClearEditText;
	/**列表适配器*/
	private ExhibitionListAdapter adapter = null;
	/**列表*/
	private XListView listView;
	/**加载进度条*/
	private Dialog progressDialog;
	/**页数*/
	private int pageNo = 1;
	/**json数据转MAP的格式*/
	private ArrayList<GsonUtil.Item> list;
	/**
	 * Rows behind the adapter, each later cast to Map<String, Object> on tap; first load and
	 * refresh replace this reference with the server's list, while load-more appends to it.
	 */
	private List<Object> listal;
	
	/**
	 * Turns message codes into toasts on the main thread; the callbacks in this class send 11
	 * after an empty or failed response, and only code 9 also dismisses progressDialog.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9:
				CommenMethods.dismisProgressDialog(progressDialog);
				Toast.makeText(getActivity(), R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			case 10:
				Toast.makeText(getActivity(), R.string.internet_not , Toast.LENGTH_LONG).show();
				break;
			case 11:
				Toast.makeText(getActivity(), R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment system adds the returned view to the
		// container itself.
		fragmetView =  inflater.inflate(R.layout.exhibition_exhibition, container, false);
		// initView must run before initData, since initData uses tv and listView and getData reads
		// filter_edit.
		initView();
		initData();
		return fragmetView;
	}

	private void initView() {
		filter_edit = (ClearEditText) fragmetView.findViewById(R.id.filter_edit);
		search_button = (Button) fragmetView.findViewById(R.id.search_button);
		tv = (TextView) fragmetView.findViewById(R.id.exhibition_title);
		zqfl = (TextView) fragmetView.findViewById(R.id.zqfl);
		dq = (TextView) fragmetView.findViewById(R.id.dq);
		scsj = (TextView) fragmetView.findViewById(R.id.scsj);
		goTop = (ImageView) fragmetView.findViewById(R.id.goTop);
		mClearEditText = (ClearEditText) fragmetView.findViewById(R.id.filter_edit);
		// 列表设置
 		listView = (XListView) fragmetView.findViewById(R.id.exhibition_list);
	    // 设置下拉刷新和上拉加载更多的功能
		listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {
		    @Override
		    public void onRefresh() {
	    		listView.setRefreshTime(AbDateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
		    	// Resetting to 1 means the next pull-up asks for page 2 again instead of
		    	// continuing from an old count.
		    	pageNo = 1;
	    		getFreshVolley(pageNo);
		    }

		    @Override
		    public void onLoadMore() {
		    	// The counter advances before the request; for example, after the first load
		    	// pageNo is 1, so the first pull-up requests page 2.
		    	pageNo++;
	    		getLoadVolley(pageNo);
		    }
		});
		
		// Each view gets its own listener instance, but they share one onClick that dispatches on
		// the view id.
		search_button.setOnClickListener(new onClickListener());
		goTop.setOnClickListener(new onClickListener());
		zqfl.setOnClickListener(new onClickListener());
		dq.setOnClickListener(new onClickListener());
		scsj.setOnClickListener(new onClickListener());
		
		// 筛选关键字
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				System.out.println(s.toString());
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

	private void initData() {
		tv.setText("展会");
		tv.setOnClickListener(new onClickListener());
		// The list starts empty and shows nothing until getData's response installs the server
		// rows.
		listal = new ArrayList<Object>();
        adapter = new ExhibitionListAdapter(getActivity(), listal);
        listView.setAdapter(adapter);
        pageNo = 1;
        // The first load goes through getData rather than getFreshVolley so that a progress dialog
        // is shown.
        getData(pageNo);
	}
	
	/** Volley 请求刷新*/
	public void getFreshVolley(int pageNo) {
		// Builds the same three parameters as the other requests: the keyword as SEARCH_MSG, the
		// page number as a string under PageNo, and MEMBER_ID from the stored user info.
		VolleyUtil volleyUtil = new VolleyUtil(getActivity(), handler);
        Map<String, String> params = new HashMap<String, String>();
        params.put("SEARCH_MSG", filter_edit.getText().toString());
        params.put("PageNo", pageNo + "");
        params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(getActivity()).GetUserInfo().getMEMBER_ID());
        VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {
            @Override
            public void onSuccess(String result) {
               // GsonUtil.format splits the response into named items, and only the item named
               // "conf" supplies rows.
               if(!result.isEmpty()){
                   	list = GsonUtil.format(result);
            		for (GsonUtil.Item item : list) {
            			if(item.getName().equals("conf")){
            				// A non-empty page replaces listal and a new adapter is built over it;
            				// an empty page leaves the old rows on screen.
            				if (item.getAl().size()>0) {
            					listal.clear();
            					listal = item.getAl();
        	        			adapter = new ExhibitionListAdapter(getActivity(), listal);
        	        			listView.setAdapter(adapter);
        	    	    		listView.setOnItemClickListener(new ItemClickListener());
            				}
            				// A page with fewer than 10 rows counts as the last one: 7 rows turn
            				// pull-up off, while exactly 10 leave it on.
            				if (item.getAl().size()<10) {
            					listView.setPullLoadEnable(false);
							}else {
								listView.setPullLoadEnable(true);
							}
            				adapter.notifyDataSetChanged();
            				listView.stopRefresh();
            			}
            		}
            	}else {
            		// An empty body ends the refresh like a failure: pull-up is turned off, code
            		// 11 shows a toast, and the header stops.
            		listView.setPullLoadEnable(false);
            		handler.sendEmptyMessage(11);
            		adapter.notifyDataSetChanged();
					listView.stopRefresh();
				}
            }

            @Override
            public void onFailed(String result) {
        		// A failed request is handled like an empty body, so pull-up stays off until a
        		// later refresh or search turns it on again.
        		listView.setPullLoadEnable(false);
        		handler.sendEmptyMessage(11);
        		adapter.notifyDataSetChanged();
				listView.stopRefresh();
            }
        };
        volleyUtil.getDataFromServer(Constant.getConfList, params, callback);
	}
	
	/**
	 * Volley 加载更多
	 */ 
	public void getLoadVolley(int pageNo) {
		VolleyUtil volleyUtil = new VolleyUtil(getActivity(), handler);
        Map<String, String> params = new HashMap<String, String>();
        params.put("SEARCH_MSG", filter_edit.getText().toString());
        params.put("PageNo", pageNo + "");
        params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(getActivity()).GetUserInfo().getMEMBER_ID());
        VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {
            @Override
            public void onSuccess(String result) {
               if(!result.isEmpty()){
                   	list = GsonUtil.format(result);
            		for (GsonUtil.Item item : list) {
            			if(item.getName().equals("conf")){
            				if (item.getAl().size()>0) {
            					// Appending keeps earlier rows at the same positions; the adapter
            					// is rebuilt over the combined list.
            					listal.addAll(item.getAl());
        	        			adapter = new ExhibitionListAdapter(getActivity(), listal);
        	        			listView.setAdapter(adapter);
        	        			listView.setOnItemClickListener(new ItemClickListener());
            				}
            				// This branch only turns pull-up off; only getData or getFreshVolley
            				// can turn it back on.
            				if (item.getAl().size()<10) {
            					listView.setPullLoadEnable(false);
            				}

            				adapter.notifyDataSetChanged();
            				listView.stopLoadMore();
            				// Jumps to the last row of the combined list; with 20 rows that is
            				// position 19.
            				listView.setSelection(listal.size() - 1);
            			}
            		}
            	}else {
            		handler.sendEmptyMessage(11);
            		adapter.notifyDataSetChanged();
            		listView.stopLoadMore();
            		// An empty reply leaves listal as it was, so the view returns to its current
            		// last row.
            		listView.setSelection(listal.size() - 1);
				}
            }

            @Override
            public void onFailed(String result) {
            	handler.sendEmptyMessage(11);
        		adapter.notifyDataSetChanged();
        		listView.stopLoadMore();
        		listView.setSelection(listal.size() - 1);
            }
        };
        volleyUtil.getDataFromServer(Constant.getConfList, params, callback);
	}
	
	
	private void getData(int pageNo) {
		// The dialog is dismissed on both the success and failure paths below, and also by handler
		// code 9.
		progressDialog = CommenMethods.showProgressDialog(getActivity());
		VolleyUtil volleyUtil = new VolleyUtil(getActivity(), handler);
        Map<String, String> params = new HashMap<String, String>();
        params.put("SEARCH_MSG", filter_edit.getText().toString());
        params.put("PageNo", pageNo + "");
        params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(getActivity()).GetUserInfo().getMEMBER_ID());
        VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {
            @Override
            public void onSuccess(String result) {
               if(!result.isEmpty()){
                   	list = GsonUtil.format(result);
            		for (GsonUtil.Item item : list) {
            			if(item.getName().equals("conf")){
            				// Unlike refresh, the first load takes the "conf" list as it is, even
            				// when it is empty, and it does not use the clear-then-assign step.
            				listal = item.getAl();
            				adapter = new ExhibitionListAdapter(getActivity(), listal);
            				listView.setAdapter(adapter);
            				listView.setOnItemClickListener(new ItemClickListener());
            				// Same last-page rule as refresh: fewer than 10 rows disables pull-up.
            				if (listal.size()<10) {
            					listView.setPullLoadEnable(false);
            				}else {
            					listView.setPullLoadEnable(true);
            				}
            			}
            		}
            	}else {
            		listView.setPullLoadEnable(false);
            		handler.sendEmptyMessage(11);
				}
               // Dismissal happens after the loop, so it runs whether or not a "conf" item was
               // found.
               CommenMethods.dismisProgressDialog(progressDialog);
            }

            @Override
            public void onFailed(String result) {
            	// On failure pull-up is turned off, so the user must search or pull down to retry.
            	handler.sendEmptyMessage(11);
        		listView.setPullLoadEnable(false);
        		CommenMethods.dismisProgressDialog(progressDialog);
            }
        };
        volleyUtil.getDataFromServer(Constant.getConfList, params, callback); 
	}

	/** 显示展期分类*/
	private void showZqflQuickAction(View v){
    	// The ids given to each ActionItem, 1 to 5, are the actionId values the listener switches
    	// on, and the position in the menu is not used.
    	QuickAction quickAction = new QuickAction(getActivity(), 1);
    	quickAction.addActionItem(new ActionItem(1, "分类一", getResources().getDrawable(R.drawable.status_qme)));
    	quickAction.addActionItem(new ActionItem(2, "分类二", getResources().getDrawable(R.drawable.status_online)));
    	quickAction.addActionItem(new ActionItem(3, "分类三", getResources().getDrawable(R.drawable.status_leave)));
    	quickAction.addActionItem(new ActionItem(4, "分类四", getResources().getDrawable(R.drawable.status_invisible)));
    	quickAction.addActionItem(new ActionItem(5, "分类五", getResources().getDrawable(R.drawable.status_shield)));
    	
    	quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				switch (actionId) {
				case 1:

					break;
				case 2:

					break;
				case 3:

					break;
				case 4:

					break;
				case 5:

					break;

				default:
					break;
				}
			}
		});
    	// The pop-up is anchored to the bar that was tapped.
    	quickAction.show(v);
    }
	
	/** 显示地区*/
	private void showDqQuickAction(View v){
    	// Same pattern as the category menu, with three region choices with ids 1 to 3.
    	QuickAction quickAction = new QuickAction(getActivity(), 1);
    	quickAction.addActionItem(new ActionItem(1, "地区一", getResources().getDrawable(R.drawable.status_qme)));
    	quickAction.addActionItem(new ActionItem(2, "地区二", getResources().getDrawable(R.drawable.status_online)));
    	quickAction.addActionItem(new ActionItem(3, "地区三", getResources().getDrawable(R.drawable.status_leave)));
    	
    	quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				switch (actionId) {
				case 1:

					break;
				case 2:

					break;
				case 3:

					break;
				default:
					break;
				}
			}
		});
    	quickAction.show(v);
    }
	
	/** 显示筛选时间*/
	private void showScsjQuickAction(View v){
    	// Same pattern again, with four time choices with ids 1 to 4.
    	QuickAction quickAction = new QuickAction(getActivity(), 1);
    	quickAction.addActionItem(new ActionItem(1, "时间一", getResources().getDrawable(R.drawable.status_qme)));
    	quickAction.addActionItem(new ActionItem(2, "时间二", getResources().getDrawable(R.drawable.status_online)));
    	quickAction.addActionItem(new ActionItem(3, "时间三", getResources().getDrawable(R.drawable.status_leave)));
    	quickAction.addActionItem(new ActionItem(4, "时间四", getResources().getDrawable(R.drawable.status_invisible)));
    	
    	quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				switch (actionId) {
				case 1:

					break;
				case 2:

					break;
				case 3:

					break;
				case 4:

					break;
				default:
					break;
				}
			}
		});
    	quickAction.show(v);
    }

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * One handler for all clickable views, chosen by view id.
	 */
	class onClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_button:
				// A search restarts from page 1 through getData, so a new keyword shows the
				// progress dialog and replaces the list.
				pageNo = 1;
				getData(pageNo);
				break;
			case R.id.goTop:
				// Scrolls the list back to position 0.
				listView.setSelection(0);
				break;
			case R.id.zqfl:
				showZqflQuickAction(v);
				break;	
			case R.id.dq:
				showDqQuickAction(v);
				break;	
			case R.id.scsj:
				showScsjQuickAction(v);
				break;	
			default:
				break;
			}
		}
	}
	
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int num, long arg3) {
			// 列表头部占一个位置
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) listal.get(num-1);
			Intent intent = new Intent();
			// Both values are passed as strings, and the short name goes under the extra key
			// CONF_NAME, not CONF_SHORTNAME.
			intent.putExtra("CONF_ID", map.get("CONF_ID").toString());
			intent.putExtra("CONF_NAME", map.get("CONF_SHORTNAME").toString());
			intent.setClass(getActivity(), ExhibitionDetailActivity.class);
			startActivity(intent);
		}
	}
}
