/*
 * Shows a conference's events in a pull-to-refresh list, filtered by the text in the search box.
 * onCreate binds the views, reads the conference id from the launching intent, then fetches the
 * first page through getData. Pulling down refetches through getFreshVolley, and pulling up
 * fetches the next page through getLoadVolley, which appends it. All three post the same
 * parameters to one endpoint, take the response item named "Activity" and rebuild the adapter over
 * the shared actlist, which item clicks also read. pageNo is shared state moved by the listeners
 * and the load callbacks, and failures become toasts through the handler's message codes.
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
import android.widget.Toast;

import com.ab.util.AbDateUtil;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.adapter.EventListAdapter;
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

import newui.clearedittext.ClearEditText;
import newui.hzwlistview.xlist.XListView;

public class EventsListActivity extends BaseActivity{
	private XListView listView;
	private ClearEditText filter_edit, mClearEditText;
    private Button search_button;
    private ImageView goTop;
    private List<GsonUtil.Item> list=new ArrayList<GsonUtil.Item>();
    private EventListAdapter adapter=null;
    private List<Object> actlist=new ArrayList<Object>();
    /**
     * Set from the CONF_ID intent extra in initData and sent with every request; being static, it
     * is shared by all instances of this activity.
     */
    public static String confId;
    /**
     * The page last requested: reset to 1 by refresh and search, raised by load-more, and stepped
     * back when that load fails or returns empty.
     */
    private int pageNo=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exhibitorlist);
        // initView must run first because initData attaches listeners to the views it finds, and
        // getData needs confId, which initData reads.
        initView();
        initData();
        getData();
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    }
    
    
    @Override
	public void initView(){
		initTitle(getString(R.string.event), true, false);
		filter_edit = (ClearEditText) findViewById(R.id.filter_edit);
		search_button = (Button) findViewById(R.id.search_button);
		listView = (XListView)findViewById(R.id.exhibitor_list);
		goTop = (ImageView) findViewById(R.id.goTop);
		// Looks up the same view id as filter_edit, so both fields refer to one search box.
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		// Both pull gestures start enabled; responses later turn load-more off when a page holds
		// fewer than 10 events.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				listView.setRefreshTime(AbDateUtil
						.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
				pageNo = 1;
				getFreshVolley(pageNo);
			}

			@Override
			public void onLoadMore() {
				// The page number moves forward before the request is sent, and a failed request
				// steps it back.
				pageNo = pageNo + 1;
				getLoadVolley(pageNo);
			}
		});
	}
    @Override
	public void initData(){
		confId=this.getIntent().getStringExtra("CONF_ID");
		goTop.setOnClickListener(new onClickListener());
		search_button.setOnClickListener(new onClickListener());
		// The adapter is still null here; it is set once a response arrives.
		listView.setAdapter(adapter);
		// Opens the detail screen without extras, and lasts only until a successful response
		// replaces it with ItemClickListener.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view,
                    int position, long id) {
            	Intent intent=new Intent();
            	intent.setClass(EventsListActivity.this, EventDetailActivity.class);
            	EventsListActivity.this.startActivity(intent);
            }
        });
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
	}

    class onClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_button:
				// A new search starts from the first page, and getData sends the box's current
				// text as SEARCH_MSG.
				pageNo=1;
				getData();
				break;
			case R.id.goTop:
				listView.setSelection(0);
				break;
			default:
				break;
			}
		}
	}
    
    /**
     * Fetches the given page for pull-to-refresh and replaces the shown events instead of
     * extending them.
     */
    public void getFreshVolley(int pageno){
		VolleyUtil vu=new VolleyUtil(EventsListActivity.this, handler);
		Map<String, String> postparams=new HashMap<String, String>();
		postparams.put("SEARCH_MSG", filter_edit.getText().toString());
		postparams.put("CONF_ID", confId);
		postparams.put("PageNo", pageno+"");
		postparams.put("MEMBER_ID", SharedPreferencesManager.Getinstance(this).GetUserInfo().getMEMBER_ID());
		VolleyUtil.VolleyJsonCallback vjc=new VolleyUtil.VolleyJsonCallback() {
			@Override
			public void onSuccess(String result) {
				if(!result.isEmpty()){
        			list=GsonUtil.format(result);
        			for(GsonUtil.Item item:list){
                		if(item.getName().equals("Activity")){
                			// An empty "Activity" list leaves the previous events on screen; only
                			// a non-empty one replaces them.
                			if(item.getAl().size()>0){
                			// Empties the old list object before actlist is pointed at the new
                			// page's list.
                			actlist.clear();
                    		actlist=item.getAl();
                    		adapter=new EventListAdapter(EventsListActivity.this, actlist);
                    		listView.setAdapter(adapter);
                    		listView.setOnItemClickListener(new ItemClickListener());
                			adapter.notifyDataSetChanged();
                			}
                			// A short page means the server has nothing more: 7 events turn
                			// load-more off, while 10 or more turn it back on.
                			if (item.getAl().size()<10) {
								listView.setPullLoadEnable(false);  //没有更多数据 
							}else{
								listView.setPullLoadEnable(true);
							}
                			listView.stopRefresh();
                			}
                		}
        			}else{
        				// An empty body is treated like a failure: load-more is disabled, a
        				// failure toast is posted and the refresh indicator is stopped.
        				listView.setPullLoadEnable(false);   //没有更多数据
        				handler.sendEmptyMessage(11);
        				if (adapter != null) {
        					adapter.notifyDataSetChanged();
        				}
        				listView.stopRefresh();
					}
			}					
			@Override
			public void onFailed(String result) {
				listView.setPullLoadEnable(false);   //没有更多数据
				handler.sendEmptyMessage(11);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				listView.stopRefresh();
			}
		};
		vu.getDataFromServer(Constant.getConfActivity, postparams, vjc);
	}
    
    /**
     * Fetches the next page for load-more, appends its events to actlist and rebuilds the adapter
     * over the grown list.
     */
    public void getLoadVolley(int pageno){
		VolleyUtil vu=new VolleyUtil(EventsListActivity.this, handler);
		Map<String, String> postparams=new HashMap<String, String>();
		postparams.put("SEARCH_MSG", filter_edit.getText().toString());
		postparams.put("CONF_ID", confId);
		postparams.put("PageNo", pageno+"");
		postparams.put("MEMBER_ID", SharedPreferencesManager.Getinstance(this).GetUserInfo().getMEMBER_ID());
		VolleyUtil.VolleyJsonCallback vjc=new VolleyUtil.VolleyJsonCallback() {
			@Override
			public void onSuccess(String result) {
				if(!result.isEmpty()){
        			list=GsonUtil.format(result);
        			for(GsonUtil.Item item:list){
                		if(item.getName().equals("Activity")){
                			if(item.getAl().size()>0){
                    		// Earlier pages are kept: with 10 rows shown and 4 arriving, actlist
                    		// holds 14.
                    		actlist.addAll(item.getAl());
                    		adapter=new EventListAdapter(EventsListActivity.this, actlist);
                    		listView.setAdapter(adapter);
                    		listView.setOnItemClickListener(new ItemClickListener());
                			}
                			// Unlike refresh, a full page never re-enables load-more here; it only
                			// stays as it was.
                			if (item.getAl().size()<10) {
								listView.setPullLoadEnable(false);  //没有更多数据 
							}
                			if (adapter != null) {
                				adapter.notifyDataSetChanged();
                			}
                			listView.stopLoadMore();
                			// Moves the selection to the last loaded row, for example index 13
                			// when actlist holds 14 rows.
                			listView.setSelection(actlist.size()-1);
                		}
        			}
				}else{
    				// Undoes the increment made in onLoadMore, so the next pull asks for the same
    				// page again: pageNo 3 falls back to 2.
    				pageNo--;
    				handler.sendEmptyMessage(11);
    				if (adapter != null) {
    					adapter.notifyDataSetChanged();
    				}
    				listView.stopLoadMore();
    				listView.setSelection(actlist.size()-1);
				}
			}					
			@Override
			public void onFailed(String result) {
				pageNo--;
				handler.sendEmptyMessage(11);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				listView.stopLoadMore();
				listView.setSelection(actlist.size()-1);
			}
		};
		vu.getDataFromServer(Constant.getConfActivity, postparams, vjc);
	}
    
    /**
     * Opens the event screen for the tapped row, passing the conference id and that event's
     * ACTIVITY_ID.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int num, long arg3) {
			Intent intent = new Intent();
			intent.putExtra("CONF_ID", confId);
			// The position is lowered by one before indexing, so position 1 reads actlist entry 0;
			// each entry is cast to a map and must hold ACTIVITY_ID.
			intent.putExtra("ACTIVITY_ID", ((Map<String, Object>)actlist.get(num-1)).get("ACTIVITY_ID").toString());
			intent.setClass(EventsListActivity.this, ExhibitionActActivity.class);
			startActivity(intent);
		}
	}
    /**
     * Turns message codes into toasts: 10 reports no connection, 11 a failed fetch, and 9 a failed
     * fetch while also closing the progress dialog.
     */
    private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9:
				CommenMethods.dismisProgressDialog(progressDialog);
				Toast.makeText(EventsListActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			case 10:
				Toast.makeText(EventsListActivity.this, R.string.internet_not, Toast.LENGTH_LONG).show();
				break;
			case 11:
				Toast.makeText(EventsListActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	private void getData() {
		// Without a connection, no request is made and code 10 shows the offline toast.
		if(checkInternetConnection()){
			progressDialog = CommenMethods.showProgressDialog(this);
			VolleyUtil vu=new VolleyUtil(EventsListActivity.this, handler);
			Map<String, String> postparams=new HashMap<String, String>();
			postparams.put("SEARCH_MSG", filter_edit.getText().toString());
			postparams.put("CONF_ID", confId);
			// The first load asks for page 1 whatever pageNo holds.
			postparams.put("PageNo", "1");
			postparams.put("MEMBER_ID", SharedPreferencesManager.Getinstance(this).GetUserInfo().getMEMBER_ID());
			VolleyUtil.VolleyJsonCallback vjc=new VolleyUtil.VolleyJsonCallback() {
				@Override
				public void onSuccess(String result) {
					if(!result.isEmpty()){
            			list=GsonUtil.format(result);
            			for(GsonUtil.Item item:list){
                    		if(item.getName().equals("Activity")){
                        		// Unlike refresh, an empty "Activity" list still replaces actlist
                        		// and the adapter, which leaves the list blank.
                        		actlist=item.getAl();
                        		adapter=new EventListAdapter(EventsListActivity.this, actlist);
                        		listView.setAdapter(adapter);
                        		listView.setOnItemClickListener(new ItemClickListener());
                    			if (actlist.size()<10) {
    								listView.setPullLoadEnable(false);  //没有更多数据 
    							}else{
    								listView.setPullLoadEnable(true);
    							}
                    		}
            			}
					}else{
						handler.sendEmptyMessage(11);
					}
					// The progress dialog opened above is closed after any successful response,
					// empty or not.
					CommenMethods.dismisProgressDialog(progressDialog);
				}					
				@Override
				public void onFailed(String result) {
					handler.sendEmptyMessage(11);
				}
			};
			vu.getDataFromServer(Constant.getConfActivity, postparams, vjc);
		}else{
			handler.sendEmptyMessage(10);
		}
	}
}
