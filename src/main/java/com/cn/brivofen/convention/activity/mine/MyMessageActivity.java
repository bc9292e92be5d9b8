/*
 * Shows messages for the member id stored in shared preferences in a pull-to-refresh list, split
 * by a two-option segment control into type 0 and type 1 messages. getData, getFreshVolley and
 * getLoadVolley each send the same four parameters (search text, page number, member id, type) to
 * the leave-word list endpoint and differ only in how they use the reply: the first two replace
 * the rows, load-more appends them. pageNo, type, listal and adapter are shared by all three
 * callbacks, so the adapter is rebuilt whenever listal is replaced by a new list. Failures are
 * reported as a toast through the handler, and tapping a row opens MessageDetailActivity with the
 * id field that matches the current type.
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
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.adapter.MessageListAdapter;
import com.cn.brivofen.convention.activity.constant.Constant;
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

public class MyMessageActivity extends BaseActivity{
	private LinearLayout linearLayout;
	private ClearEditText filter_edit;
	private Button search_button;
	private XListView listView;
	private ImageView img_back,goTop;
	/**
	 * Parsed items from the latest reply; each callback scans it for the item named "comment",
	 * whose list holds the rows.
	 */
	private ArrayList<GsonUtil.Item> list;
	/**
	 * Rows behind the adapter. First-page loads replace this reference with the reply's list and
	 * load-more appends to it, so after a replace the adapter must be rebuilt to see the new list.
	 */
	private List<Object> listal;
	private Dialog progressDialog;
	private MessageListAdapter adapter = null;
	/**
	 * Page last requested, starting at 1. It is raised before a load-more request and lowered
	 * again when that request brings nothing back.
	 */
	private int pageNo=1;
	private int type=0;//0.展商1.展品

	/**
	 * Turns message codes into user feedback on the main thread. Code 11 is the only code posted
	 * in this class and only shows a toast; 9 and 10 also dismiss the progress dialog, and 10 also
	 * stops the refresh indicator.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9:
				CommenMethods.dismisProgressDialog(progressDialog);
				Toast.makeText(MyMessageActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			case 10:
				CommenMethods.dismisProgressDialog(progressDialog);
				listView.stopRefresh();
				Toast.makeText(MyMessageActivity.this, R.string.internet_not, Toast.LENGTH_LONG).show();
				break;
			case 11:
				Toast.makeText(MyMessageActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention_record);
		initView();
		initData();
	}

	@Override
	public void initView() {
		img_back = (ImageView) findViewById(R.id.imageview_back);
		img_back.setOnClickListener(new onClickListener());
		linearLayout=(LinearLayout) findViewById(R.id.layout_segment);
		String[] array = {"展商留言","展品留言"};
		SegmentView segmentView = new SegmentView(this,array);
		segmentView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
	    linearLayout.addView(segmentView);
	    // Segment positions 0 and 1 become the request TYPE. Switching reloads from page 1, and
	    // the rebuilt adapter receives the new type in getData's callback.
	    segmentView.setOnSegmentViewClickListener(new SegmentView.onSegmentViewClickListener() {		
			@Override
			public void onSegmentViewClick(View v, int position) {
				type=position;
				getData(pageNo=1);
			}
		});
		filter_edit = (ClearEditText) findViewById(R.id.filter_edit);
		search_button = (Button) findViewById(R.id.search_button);
		goTop=(ImageView)findViewById(R.id.goTop);

		listView = (XListView) findViewById(R.id.record_list);
		// Both gestures start enabled; each page callback turns pull-load off once a page returns
		// fewer than 10 rows.
		listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				listView.setRefreshTime(AbDateUtil
						.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
				// A refresh always restarts paging, so a later load-more asks for page 2.
				pageNo=1;
				getFreshVolley(pageNo);
				
			}
			
			@Override
			public void onLoadMore() {
				// Increment before requesting so the right page is sent; for example, pageNo 2
				// becomes 3, and if page 3 fails the callback sets it back to 2.
				pageNo=pageNo+1;
				getLoadVolley(pageNo);
			}
		});
		search_button.setOnClickListener(new onClickListener());
		goTop.setOnClickListener(new onClickListener());
	}

	@Override
	public void initData() {
		img_back.setOnClickListener(new onClickListener());
		// Starts with an empty list and an adapter so the list has an adapter before the first
		// reply; the refresh and load-more callbacks call adapter.notifyDataSetChanged without
		// checking it.
		listal = new ArrayList<Object>();
		adapter=new MessageListAdapter(MyMessageActivity.this, listal,type);
		listView.setAdapter(adapter);
		pageNo=1;
		getData(pageNo);
	}

	private void getData(int pageNo) {
		// Only this first-page path shows a progress dialog. Every branch of the callback
		// dismisses it, and a failure also posts code 11.
		progressDialog = CommenMethods.showProgressDialog(MyMessageActivity.this);
		VolleyUtil volleyUtil = new VolleyUtil(MyMessageActivity.this, handler);
		Map<String, String> params = new HashMap<String, String>();
		// The current filter text goes with every request, so searching and paging both stay
		// inside the active search.
		params.put("SEARCH_MSG", filter_edit.getText().toString());
		params.put("PageNo",pageNo+"");
		params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(this).GetUserInfo().getMEMBER_ID());
		params.put("TYPE", type+"");
		VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {

			@Override
			public void onSuccess(String result) {
				if(!result.isEmpty()){
					list = GsonUtil.format(result);
					for (GsonUtil.Item item : list) {
						if (item.getName().equals("comment")) {
							// Empties the old list before swapping in the new one; the new adapter
							// is then built around the new reference.
							listal.clear();
							listal = item.getAl();
							if(listal.size()>0){
								adapter = new MessageListAdapter(MyMessageActivity.this, listal,type);
								listView.setAdapter(adapter);
								// Row clicks are only wired when there is at least one row to
								// open.
								listView.setOnItemClickListener(new ItemClickListener());
							}else{
								adapter=new MessageListAdapter(MyMessageActivity.this, listal,type);
								listView.setAdapter(adapter);
							}
							// A full page is 10 rows. A reply with 7 rows turns load-more off,
							// while one with 10 turns it back on.
							if(listal.size()<10){
								listView.setPullLoadEnable(false);
							}else{
								listView.setPullLoadEnable(true);
							}
						}

					}
				}else{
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
		volleyUtil.getDataFromServer(Constant.getleaveWordList, params, callback);
	}
	
	/**
	 * Same request as getData without the dialog; an empty page clears the rows already shown.
	 */
	public void getFreshVolley(int pageNo) {
		VolleyUtil volleyUtil = new VolleyUtil(MyMessageActivity.this, handler);
		Map<String, String> params = new HashMap<String, String>();
		params.put("SEARCH_MSG", filter_edit.getText().toString());
		params.put("PageNo",pageNo+"");
		params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(this).GetUserInfo().getMEMBER_ID());
		params.put("TYPE", type+"");
		VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {

			@Override
			public void onSuccess(String result) {
				if(!result.isEmpty()){
					list = GsonUtil.format(result);
					for (GsonUtil.Item item : list) {
						if (item.getName().equals("comment")) {
							// Rows are replaced only when the page has data. An empty page just
							// empties the existing list, which the current adapter still shows
							// until notified below.
							if(item.getAl().size()>0){
							listal.clear();
							listal = item.getAl();
							adapter = new MessageListAdapter(MyMessageActivity.this, listal,type);
							listView.setAdapter(adapter);
							listView.setOnItemClickListener(new ItemClickListener());
							}else{
								listal.clear();
							}
							if(item.getAl().size()<10){
								listView.setPullLoadEnable(false);
							}else{
								listView.setPullLoadEnable(true);
							}
							// Runs after either branch, so the list redraws and the refresh
							// spinner stops whether rows arrived or not.
							adapter.notifyDataSetChanged();
							listView.stopRefresh();
						}
					}
				}else{
					listView.setPullLoadEnable(false);
					handler.sendEmptyMessage(11);
					// An empty reply keeps the old rows, turns off load-more and reports the
					// failure.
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
		volleyUtil.getDataFromServer(Constant.getleaveWordList, params, callback);
	}
	
	public void getLoadVolley(int pageNo) {
		VolleyUtil volleyUtil = new VolleyUtil(MyMessageActivity.this, handler);
		Map<String, String> params = new HashMap<String, String>();
		params.put("SEARCH_MSG", filter_edit.getText().toString());
		params.put("PageNo",pageNo+"");
		params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(this).GetUserInfo().getMEMBER_ID());
		params.put("TYPE", type+"");
		VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {

			@Override
			public void onSuccess(String result) {
				if(!result.isEmpty()){
					list = GsonUtil.format(result);
					for (GsonUtil.Item item : list) {
						if (item.getName().equals("comment")) {
							if(item.getAl().size()>0){
							// Appends the new page to the shared list, then rebuilds the adapter
							// over the enlarged list.
							listal.addAll(item.getAl());
							adapter = new MessageListAdapter(MyMessageActivity.this, listal,type);
							listView.setAdapter(adapter);
							listView.setOnItemClickListener(new ItemClickListener());
							}
							// A short page marks the end of the data; a full page leaves load-more
							// as it was.
							if(item.getAl().size()<10){
								listView.setPullLoadEnable(false);
							}
							adapter.notifyDataSetChanged();
							listView.stopLoadMore();
							// Keeps the view on the last row so the user stays where the load-more
							// gesture began.
							listView.setSelection(listal.size()-1);
						}
					}
				}else{
					MyMessageActivity.this.pageNo--;// the next load-more asks for this page again
					handler.sendEmptyMessage(11);
					adapter.notifyDataSetChanged();
					listView.stopLoadMore();
					listView.setSelection(listal.size()-1);
				}
			}

			@Override
			public void onFailed(String result) {
				MyMessageActivity.this.pageNo--;
				handler.sendEmptyMessage(11);
				adapter.notifyDataSetChanged();
				listView.stopLoadMore();
				listView.setSelection(listal.size()-1);
			}
		};
		volleyUtil.getDataFromServer(Constant.getleaveWordList, params, callback);
	}
	
	class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int num,
				long arg3) {
			// position 0 is the list header
			Map<String,Object> map=(Map<String, Object>) listal.get(num-1);
			Intent intent=new Intent();
			// type is read at click time, so it is the segment currently selected, and it decides
			// both the id column sent and the TYPE extra.
			switch (type) {
			case 0:
				intent.putExtra("ID", map.get("ENT_ID").toString());
				intent.putExtra("IDNAME", "ENT_ID");
				intent.putExtra("TYPE", "0");
				intent.setClass(MyMessageActivity.this, MessageDetailActivity.class);
				break;
			case 1:
				intent.putExtra("ID", map.get("ENTPROD_ID").toString());
				intent.putExtra("IDNAME", "ENTPROD_ID");
				intent.putExtra("TYPE", "1");
				intent.setClass(MyMessageActivity.this, MessageDetailActivity.class);
				break;
			}
			startActivity(intent);
		}
		
	}

	private class onClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
		  switch (v.getId()) {
		case R.id.imageview_back:
			finish();
			break;
		case R.id.search_button:
			// Resets the shared page counter as well as the argument, so later load-more requests
			// continue from page 1 of the new search.
			getData(pageNo=1);
			break;
		case R.id.goTop:
			// Jumps to position 0, the list header, which is the top of the list.
			listView.setSelection(0);
			break;
		}
		}
	}
}
