/*
 * Shows the user's tickets in three swipeable tabs, each a pull-to-refresh list of tickets grouped
 * by conference name. onCreateView builds the tab radio buttons and listeners; each onResume
 * resets paging and asks the server for all three tables at once through AsynGetDatafromServer,
 * whose reply comes back to the handler. The first successful reply builds all three pages in
 * iniVariable, while a later refresh or load-more on one tab goes through freshData and
 * dealResultData for that tab alone. The flag, freshIndex and pageNo fields carry an in-flight
 * request's state from request to reply, and the radio group, indicator bar and ViewPager are kept
 * in step by their listeners.
 */
package com.cn.brivofen.convention.activity.ticket.activity;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.ticket.adapter.ETicketTicketListAdapter;
import com.cn.brivofen.convention.activity.ticket.bean.ETicketMyTicketBean;
import com.cn.brivofen.convention.activity.ticket.bean.EticketListbean;
import com.cn.brivofen.convention.activity.ticket.utils.AsynGetDatafromServer;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.utils.ScreenManager;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

import newui.hzwlistview.xlist.XListView;

public class ETicketMyTicketActivity extends Fragment implements RadioGroup.OnCheckedChangeListener{	

	private TextView tx_title;
	private ImageView img_back;
	private ImageView img_share;
	private EditText search_edit;
	private ImageButton search;
	private RadioGroup mRadioGroup;
	private HorizontalScrollView mHorizontalScrollView;
	private ViewPager mViewPager;
	private ArrayList<View> mViews;
	private ImageView mImageView;
	private float mCurrentCheckedRadioLeft;
	private View fragmetView;
	private List<XListView> listViews;
	private AsynGetDatafromServer asynData;
	/**
	 * Current page per tab, indexed 0 to 2 in tab order; onResume resets every entry to 1 and
	 * load-more advances its tab's entry.
	 */
	private int[] pageNo = {1,1,1};
	private String userId; 	
	private Dialog progressDialog=null;
	/**
	 * Index of the tab now shown, updated by onCheckedChanged and onPageSelected; it chooses the
	 * page number placed in outgoing requests.
	 */
	private int curIndex = 0;
	ETicketTicketListAdapter adapter;
	/**
	 * 0 when no refresh or load-more is pending, so the handler treats a success as the first
	 * load; 1 during a refresh and 2 during a load-more.
	 */
	private int flag = 0;
	/**
	 * The tab whose refresh or load-more is waiting for its reply; the user may have switched tabs
	 * since.
	 */
	private int freshIndex = 0;
	
	/**
	 * The three tab buttons in tab order; their view ids are set to 0, 1 and 2, so a checked id
	 * doubles as a tab index.
	 */
	private ArrayList<RadioButton> radioButtonList;
	/**
	 * Per tab, the tickets grouped by conference name; each inner list holds one EticketListbean
	 * per distinct name.
	 */
	private ArrayList<ArrayList<EticketListbean>> allTicketList;
	
	/**
	 * Width of one tab and of the indicator bar, one third of the screen width in pixels, set in
	 * initData; for a 1080-pixel screen it is 360.
	 */
	private int host_width;
	
	/**
	 * Every reply closes the progress dialog first, whatever its code. Code 2 is success: with
	 * flag 0 it is the first load of all three tabs and builds the pages; otherwise it is a
	 * refresh or load-more for its tab, and flag returns to 0 afterwards. Codes 4 and 9 show a
	 * toast; after a refresh or load-more they also stop its spinner and keep its page number. A
	 * reply after the screen was left is dropped.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			CommenMethods.dismisProgressDialog(progressDialog);
			if (msg.what != 2 && flag != 0) {
				listViews.get(freshIndex).stopRefresh();
				listViews.get(freshIndex).stopLoadMore();
				if (flag == 2) {
					pageNo[freshIndex]--;
				}
				flag = 0;
			}
			switch (msg.what) {	
				case 2:	
					if (flag==0){
						iniVariable();
					}else {
						dealResultData();
						flag=0;
					}					
					break;
				case 4:
					Toast.makeText(ETicketMyTicketActivity.this.getActivity(), R.string.internet_not, Toast.LENGTH_LONG).show();
					break;
				case 9:
					Toast.makeText(ETicketMyTicketActivity.this.getActivity(), R.string.internet_get_faile, Toast.LENGTH_LONG).show();
					break;
				default:
					break;					
				}			
			};
		};
	
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
	
	    @Override
	    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		    // Inflation comes first because initView, initData and iniListener all look up views
		    // in fragmetView.
		    fragmetView = inflater.inflate(R.layout.eticket_order_layout, container, false);	    
		    initView();
		    // initData must follow initView, since it adds the tab buttons to mRadioGroup.
		    initData();
			iniListener();
			
			return fragmetView;
	    }
	    
	    @Override
		public void onResume() {
			super.onResume();
			// Every resume starts over: pages go back to 1, the first tab is selected, and the
			// list-view and ticket lists are emptied, so the reply rebuilds all three pages from
			// scratch.
			pageNo[0]=1;
			pageNo[1]=1;
			pageNo[2]=1;
			curIndex=0;
			listViews = new ArrayList<XListView>();
			allTicketList.clear();
			getData();
		}
	    
		private void initView() {
			tx_title = (TextView) fragmetView.findViewById(R.id.details_textview_title);
			tx_title.setText("我的票");
			img_back = (ImageView) fragmetView.findViewById(R.id.details_imageview_gohome);
			img_back.setVisibility(View.GONE);
			img_share = (ImageView) fragmetView.findViewById(R.id.details_imageview_right);
			img_share.setVisibility(View.GONE);
			mRadioGroup = (RadioGroup) fragmetView.findViewById(R.id.radioGroup);
			mImageView = (ImageView) fragmetView.findViewById(R.id.img1);		
			mHorizontalScrollView = (HorizontalScrollView) fragmetView.findViewById(R.id.horizontalScrollView);
			mViewPager = (ViewPager) fragmetView.findViewById(R.id.pager);
		}
		
		private void iniListener() {
			mRadioGroup.setOnCheckedChangeListener(this);
			mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
		}
		
		private void iniVariable() {
			// The indicator bar under the tabs is one tab wide and 4 dp tall; with density 2 that
			// is 8 pixels.
			float density = ScreenManager.GetInstance(getActivity()).getScreenDensity();
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(host_width, (int)(4* density));
			p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			mImageView.setLayoutParams(p);
			mViews = new ArrayList<View>();
			// Builds one page per tab in order 0, 1, 2, so mViews, listViews and allTicketList
			// share the tab index.
			for(int i=0;i<3;i++){
				// Selects result set i of the combined reply before its rows are read.
				asynData.setIndex(i);
				ArrayList<EticketListbean> ticketList = new ArrayList<EticketListbean>();
				for(int j=0; j<asynData.getDataSize(); j++){
					String orderName = asynData.getItem(j, "CNF_NAME");
					// The first row with a conference name starts a new group and later rows with
					// that name join it, so rows A, B, A give two groups, with A holding two
					// tickets.
					int result = isExist(ticketList, orderName);
				  if (result==-1){
					  EticketListbean orderbean = new EticketListbean();
					  ArrayList<ETicketMyTicketBean> oderDetailList = new ArrayList<ETicketMyTicketBean>();
					  ETicketMyTicketBean bean = new ETicketMyTicketBean(
						asynData.getItem(j,"URL_PIC"),  asynData.getItem(j,"TICKITNO"),
						asynData.getItem(j,"TYPENAME"), asynData.getItem(j,"UNIT_TYPE"), 
						asynData.getItem(j,"CNF_ID"),  asynData.getItem(j,"CNF_NAME"),	
						asynData.getItem(j,"SHORTCNF_NAME"),  asynData.getItem(j,"CONF_ADDRESS"),
						asynData.getItem(j,"CARD_NAME"),  asynData.getItem(j,"ST_USEDATE"),
						asynData.getItem(j,"ED_USEDATE"),  asynData.getItem(j,"LINK_ID"),
						asynData.getItem(j,"LINK_NAME"),  asynData.getItem(j,"LINK2_ID"),
						asynData.getItem(j,"LINK2_NAME"),  asynData.getItem(j,"USED_NUM"));
					    oderDetailList.add(bean);	
					    
					  orderbean.setList(oderDetailList);
					  orderbean.setConfName(asynData.getItem(j,"CNF_NAME"));
					  ticketList.add(orderbean);
				  }
				  else {
				   		ArrayList<ETicketMyTicketBean> detailList = ticketList.get(result).getList();
					    ETicketMyTicketBean bean = new ETicketMyTicketBean(
								asynData.getItem(j,"URL_PIC"),  asynData.getItem(j,"TICKITNO"),
								asynData.getItem(j,"TYPENAME"), asynData.getItem(j,"UNIT_TYPE"), 
								asynData.getItem(j,"CNF_ID"),  asynData.getItem(j,"CNF_NAME"),	
								asynData.getItem(j,"SHORTCNF_NAME"),  asynData.getItem(j,"CONF_ADDRESS"),
								asynData.getItem(j,"CARD_NAME"),  asynData.getItem(j,"ST_USEDATE"),
								asynData.getItem(j,"ED_USEDATE"),  asynData.getItem(j,"LINK_ID"),
								asynData.getItem(j,"LINK_NAME"),  asynData.getItem(j,"LINK2_ID"),
								asynData.getItem(j,"LINK2_NAME"),  asynData.getItem(j,"USED_NUM"));
					    detailList.add(bean);					    				    	  
				  } 	
			}
			allTicketList.add(ticketList);
			final int index = i;
			LayoutInflater mLi = ETicketMyTicketActivity.this.getActivity().getLayoutInflater();
			View view = mLi.inflate(R.layout.eticket_myorder, null);
			final XListView mListView = (XListView) view.findViewById(R.id.eticket_order_list);
			
			// An empty tab gets a placeholder added beside the list as its empty view, and no
			// refresh or load-more listener is attached to it.
			if (ticketList.size()==0){
				LinearLayout layout = CommenMethods.getEmptyLayout("没有票信息", ETicketMyTicketActivity.this.getActivity());
				ViewGroup vg = (ViewGroup)mListView.getParent();
				vg.addView(layout);
				mListView.setEmptyView(layout);
			}else{			
				adapter = new ETicketTicketListAdapter(ETicketMyTicketActivity.this.getActivity(), ticketList, i);
				mListView.setAdapter(adapter);
				mListView.setOnItemClickListener(new ItemClickListener());
				mListView.setPullLoadEnable(true);
				mListView.setPullRefreshEnable(true);
				// Counts tickets across all groups, since a group may hold several; groups of 4, 3
				// and 2 tickets sum to 9, which is below 10 and turns load-more off.
				int itemSum=0;
				for (int z=0; z<ticketList.size();z++){
					itemSum+=ticketList.get(z).getList().size();
				}
				if(itemSum<10){
					mListView.setPullLoadEnable(false);
				}else {
					mListView.setPullLoadEnable(true);
				}
				mListView.setXListViewListener(new XListView.IXListViewListener() {
					
					// Refresh keeps this tab's groups until its reply, which rebuilds them from
					// page 1.
					@Override
					public void onRefresh() {
						pageNo[index]=1;
						flag=1;
						freshData(index);
					}
					
					@Override
					public void onLoadMore() {
						pageNo[index]++;
						flag=2;
						freshData(index);
					}
				});
			}						
					
				mViews.add(view);
				listViews.add(mListView);
			}
			// The pager adapter is set only after all three views exist, because getCount reads
			// mViews.size().
			mViewPager.setAdapter(new MyPagerAdapter());
			// Checking the first button runs onCheckedChanged, which moves the indicator to offset
			// 0 and the pager to page 0.
			radioButtonList.get(0).setChecked(true);
			mViewPager.setCurrentItem(0);
			mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft(0);
		} 
		
		private int isExist(ArrayList<EticketListbean> orderList, String orderName){
			// Linear search that returns the index of the first group whose conference name equals
			// orderName, or -1 when none does; callers use -1 to start a new group.
			int result = -1;
			for (int i=0;i<orderList.size();i++){
				if(orderList.get(i).getConfName().equals(orderName)){
					result=i;
					break;
				}					
			}
			return result;
		}		
		
		private void initData(){
			// The member id read here is the first parameter of every request that getData and
			// freshData build.
			userId = SharedPreferencesManager.Getinstance(getActivity()).GetUserInfo().getMEMBER_ID();
			radioButtonList = new ArrayList<RadioButton>();
			allTicketList = new ArrayList<ArrayList<EticketListbean>>();
			int width = ScreenManager.GetInstance(getActivity()).getScreenWidth();
			String[] tabName={"未使用的票", "转赠出的票", "历史的票"};
			for (int i = 0; i < 3; i++) {
				RadioButton rdbtn=(RadioButton)LayoutInflater.from(getActivity()).inflate(R.layout.radiobutton, null);
				// Integer division drops the remainder, so on a 1000-pixel screen each tab is 333
				// pixels and one pixel is left over.
				host_width = width/3;
				LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(host_width,LinearLayout.LayoutParams.MATCH_PARENT);
				rdbtn.setLayoutParams(p);
				rdbtn.setId(i);
				rdbtn.setText(tabName[i]);
				mRadioGroup.addView(rdbtn);
				radioButtonList.add(rdbtn);
			}
		}
		
		private void getData() {
			// The dialog stays up until the handler receives a reply of any code.
			progressDialog=CommenMethods.showProgressDialog(getActivity());
			// A new AsynGetDatafromServer is made per request, and iniVariable and dealResultData
			// read rows from whichever instance was stored last.
			asynData = new AsynGetDatafromServer(getActivity(),handler);
			String[] tables = {"电子票_获取未使用的票", "电子票_获取转赠出的票", "电子票_获取历史的票"};
			ArrayList<ArrayList<ArrayList<String>>> values = new ArrayList<ArrayList<ArrayList<String>>>();
			ArrayList<ArrayList<String>> condition = new ArrayList<ArrayList<String>>();
			ArrayList<String> params = new ArrayList<String>();
			// One parameter row: the member id, then the shown tab's page number twice; right
			// after onResume the shown tab is 0, so the page sent is 1.
			params.add(userId);
			params.add("" + pageNo[curIndex]);
			params.add("" + pageNo[curIndex]);
			condition.add(params);
			// The same condition list serves all three tables, so each table is queried with
			// identical parameters.
			values.add(condition);
			values.add(condition);
			values.add(condition);
			asynData.executeJsonObject(1, tables, values);
		}
		
		/**
		 * Sends only the table for tag, so the reply holds a single result set. dealResultData
		 * reads it against that tab.
		 */
		private void freshData(int tag) {
			// Recorded before sending, so the reply is applied to this tab even if the user swipes
			// to another one in the meantime.
			freshIndex = tag;
			progressDialog=CommenMethods.showProgressDialog(getActivity());
			asynData = new AsynGetDatafromServer(getActivity(),handler);
			String[] tables = {"电子票_获取未使用的票", "电子票_获取转赠出的票", "电子票_获取历史的票"};
			String[] tables1={tables[tag]};
			ArrayList<ArrayList<ArrayList<String>>> values = new ArrayList<ArrayList<ArrayList<String>>>();
			ArrayList<ArrayList<String>> condition = new ArrayList<ArrayList<String>>();
			ArrayList<String> params = new ArrayList<String>();
			params.add(userId);
			params.add("" + pageNo[curIndex]);
			params.add("" + pageNo[curIndex]);
			condition.add(params);
			values.add(condition);
			asynData.executeJsonObject(1, tables1, values);
		}
		
		/**
		 * Merges a single-tab reply into the groups of the tab that asked; a refresh reply replaces
		 * them. A load-more row whose conference is already listed joins that existing group
		 * instead of starting a new one.
		 */
		private void dealResultData(){
			int curIndex = freshIndex; // the tab that asked, not the one shown now
			// A refresh empties the tab's groups before merging, so the reply replaces them; a
			// load-more keeps them and appends to them.
			if(flag == 1){
				allTicketList.get(curIndex).clear();
				listViews.get(curIndex).stopRefresh();
			}
			else {
				listViews.get(curIndex).stopLoadMore();
			}
			for (int j=0; j<asynData.getDataSize(); j++){
				String orderName = asynData.getItem(j, "CNF_NAME");
				int result = isExist(allTicketList.get(curIndex), orderName);
			  if (result==-1){
				  EticketListbean orderbean = new EticketListbean();
				  ArrayList<ETicketMyTicketBean> oderDetailList = new ArrayList<ETicketMyTicketBean>();
				  ETicketMyTicketBean bean = new ETicketMyTicketBean(
					asynData.getItem(j,"URL_PIC"),  asynData.getItem(j,"TICKITNO"),
					asynData.getItem(j,"TYPENAME"), asynData.getItem(j,"UNIT_TYPE"), 
					asynData.getItem(j,"CNF_ID"),  asynData.getItem(j,"CNF_NAME"),	
					asynData.getItem(j,"SHORTCNF_NAME"),  asynData.getItem(j,"CONF_ADDRESS"),
					asynData.getItem(j,"CARD_NAME"),  asynData.getItem(j,"ST_USEDATE"),
					asynData.getItem(j,"ED_USEDATE"),  asynData.getItem(j,"LINK_ID"),
					asynData.getItem(j,"LINK_NAME"),  asynData.getItem(j,"LINK2_ID"),
					asynData.getItem(j,"LINK2_NAME"),  asynData.getItem(j,"USED_NUM"));
				    oderDetailList.add(bean);	
				    
				  orderbean.setList(oderDetailList);
				  orderbean.setConfName(asynData.getItem(j,"CNF_NAME"));
				  allTicketList.get(curIndex).add(orderbean);
			  }
			  else {
			   		ArrayList<ETicketMyTicketBean> detailList = allTicketList.get(curIndex).get(result).getList();
				    ETicketMyTicketBean bean = new ETicketMyTicketBean(
							asynData.getItem(j,"URL_PIC"),  asynData.getItem(j,"TICKITNO"),
							asynData.getItem(j,"TYPENAME"), asynData.getItem(j,"UNIT_TYPE"), 
							asynData.getItem(j,"CNF_ID"),  asynData.getItem(j,"CNF_NAME"),	
							asynData.getItem(j,"SHORTCNF_NAME"),  asynData.getItem(j,"CONF_ADDRESS"),
							asynData.getItem(j,"CARD_NAME"),  asynData.getItem(j,"ST_USEDATE"),
							asynData.getItem(j,"ED_USEDATE"),  asynData.getItem(j,"LINK_ID"),
							asynData.getItem(j,"LINK_NAME"),  asynData.getItem(j,"LINK2_ID"),
							asynData.getItem(j,"LINK2_NAME"),  asynData.getItem(j,"USED_NUM"));
				    detailList.add(bean);					    				    	  
			  } 	
		}
			
			// A new adapter over the tab's grouped list is attached each time, so the list view
			// shows the merged groups.
			adapter= new ETicketTicketListAdapter(ETicketMyTicketActivity.this.getActivity(), allTicketList.get(curIndex), curIndex);
			listViews.get(curIndex).setAdapter(adapter);
			listViews.get(curIndex).setOnItemClickListener(new ItemClickListener());
			adapter.notifyDataSetChanged();
			// Unlike iniVariable, which counts tickets across all groups, this tests only the rows
			// in this reply: a page of 7 rows turns load-more off, while 10 or more keep it on.
			if(asynData.getDataSize()<10){
				listViews.get(curIndex).setPullLoadEnable(false);
			}else {
				listViews.get(curIndex).setPullLoadEnable(true);
			}			
		}

		private float getCurrentCheckedRadioLeft(int index) {
			// Left offset of a tab's indicator position, the tab index times the tab width, so tab
			// 2 on a 1080-pixel screen starts at 720.
			return host_width * index;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			AnimationSet animationSet = new AnimationSet(true);
			TranslateAnimation translateAnimation;
			// Slides the indicator from the previous tab's offset to the new one; fill-after keeps
			// it at the end position once the slide finishes.
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(checkedId), 0f, 0f);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			// The duration in milliseconds equals the tab width in pixels, for example 360 ms for
			// 360-pixel tabs.
			animationSet.setDuration(host_width);
			mImageView.startAnimation(animationSet);
			// checkedId is used directly as the page index, which holds because initData gave the
			// buttons ids 0 to 2.
			mViewPager.setCurrentItem(checkedId);
			curIndex =checkedId;
			mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft(checkedId);
			mHorizontalScrollView.smoothScrollTo((int)mCurrentCheckedRadioLeft, 0);
		}	

		class ItemClickListener implements AdapterView.OnItemClickListener{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}

		}	
		/**
		 * Pager over the prebuilt mViews list; pages are added to and removed from the pager when
		 * it asks, nothing is inflated here, and each page's key object is the view itself.
		 */
		private class MyPagerAdapter extends PagerAdapter {

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(mViews.get(position));
			}

			@Override
			public void finishUpdate(View container) {
			}

			@Override
			public int getCount() {
				return mViews.size();
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(mViews.get(position));
				return mViews.get(position);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// This identity test works because instantiateItem returns the page view as its
				// key object.
				return view == object;
			}

			@Override
			public void restoreState(Parcelable state, ClassLoader loader) {
			}

			@Override
			public Parcelable saveState() {
				return null;
			}

			@Override
			public void startUpdate(View container) {
			}
		}
	
		/**
		 * Keeps the tab buttons in step with swipes between pages.
		 */
		private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				if(position == 0){
					mViewPager.setCurrentItem(0);
				}else if(position == 1){
					mViewPager.setCurrentItem(1);
				}else{
					mViewPager.setCurrentItem(2);
				}
				curIndex=position;
				// Clicking the matching radio button checks it, which runs onCheckedChanged to
				// move the indicator and scroll the tab strip.
				radioButtonList.get(position).performClick();
			}
		}
	
	    /**
	     * Closes the hosting activity when the back image is clicked and ignores clicks on any
	     * other view.
	     */
	    private class onClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {	
				case R.id.details_imageview_gohome:
					ETicketMyTicketActivity.this.getActivity().finish();
					break;				
				default:
					break;
			}
		}		
	   }
}
