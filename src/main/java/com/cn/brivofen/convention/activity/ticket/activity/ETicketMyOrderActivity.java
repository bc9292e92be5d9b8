/*
 * Shows the user's orders in two tabs, each a pull-to-refresh XListView page inside a ViewPager,
 * under a RadioGroup header with a sliding indicator image. onCreateView finds the views, adds the
 * two radio buttons and sends one request for both tabs. The handler's first success reply (flag
 * 0) calls iniVariable, which groups reply rows by ORDERID into order beans and builds both pages.
 * A pull-to-refresh or load-more changes that tab's pageNo and flag, then freshData sends a
 * request for the current tab only; updateData merges the reply into the tab recorded in
 * freshIndex. Radio checks and page swipes keep curIndex, the pager and the indicator in step.
 */
package com.cn.brivofen.convention.activity.ticket.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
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
import com.cn.brivofen.convention.activity.ticket.adapter.ETicketOrderListAdapter;
import com.cn.brivofen.convention.activity.ticket.bean.ETicketConfirmOrderBean;
import com.cn.brivofen.convention.activity.ticket.bean.EticketOrderListBean;
import com.cn.brivofen.convention.activity.ticket.utils.AsynGetDatafromServer;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.utils.ScreenManager;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

import newui.hzwlistview.xlist.XListView;

/**
 * Its fields are shared between the UI callbacks and the handler, which run on the main thread.
 */
public class ETicketMyOrderActivity extends Fragment implements
		RadioGroup.OnCheckedChangeListener {


	/**
	 * Root view inflated in onCreateView; every findViewById in this class goes through it.
	 */
	private View fragmetView;
	private HorizontalScrollView mHorizontalScrollView;
	private RadioGroup mRadioGroup; // 顶部标题栏
	private ImageView mImageView;
	private ViewPager mViewPager;
	/**
	 * One inflated page per tab, in tab order; MyPagerAdapter serves them by position.
	 */
	private ArrayList<View> mViews; // 底部列表项
	private TextView tx_title; // 标题
	private ImageView img_back; // 返回按钮
	private ImageView img_share; // 分享按钮

	// 变量
	private float mCurrentCheckedRadioLeft;
	/**
	 * Half the screen width, set in initData. It is each tab's width and the pixel step per tab
	 * for the indicator; a 1080-pixel screen gives 540, so tab 1 starts at x 540.
	 */
	private int host_width;

	/**
	 * Index 0 is the first tab and 1 the second; each inner list holds one bean per distinct
	 * ORDERID, in order of first appearance.
	 */
	private ArrayList<ArrayList<EticketOrderListBean>> allOrderList;
	private ArrayList<RadioButton> radioButtonList;
	private ETicketOrderListAdapter adapter;
	/**
	 * Kept parallel to mViews, so updateData reaches a tab's list by the same index.
	 */
	private List<XListView> listViews = new ArrayList<XListView>();
	/**
	 * Page number per tab, starting at 1: refresh resets it to 1, load-more adds 1, and a failed
	 * load-more takes the 1 back.
	 */
	private int[] pageNo = { 1, 1 };

	// 数据
	private AsynGetDatafromServer asynData;
	private Dialog progressDialog = null;



	private EditText search_edit; // 输入编号
	private ImageButton voice; // 语音输入
	private ImageButton search; // 搜索
	
	/**
	 * Read from stored user info in initData; it is the first value of every request.
	 */
	private String userId; // 当前用户id
	
	/**
	 * Set by onCheckedChanged and onPageSelected; freshData reads it to choose the request and the
	 * pageNo entry.
	 */
	private int curIndex = 0; // 标识当前页面
	private int flag = 0; // 0：初始化，1:刷新，2：加载更多
	/**
	 * Set only by freshData; read by updateData and by the handler's failure path.
	 */
	private int freshIndex = 0; // 刷新或加载更多的页面，回复到达时用户可能已切到另一页
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment's returned view is attached by the fragment
		// manager.
		fragmetView = inflater.inflate(R.layout.eticket_order_layout,container, false);
		// initView must run before initData, which adds the radio buttons to the mRadioGroup found
		// there; the pages themselves are built later, when the reply arrives.
		initView();
		initData();
		iniListener();
		return fragmetView;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}

	/**
	 * 找到控件
	 */
	private void initView() {
		tx_title = (TextView) fragmetView.findViewById(R.id.details_textview_title);
		tx_title.setText("我的订单");
		img_back = (ImageView) fragmetView.findViewById(R.id.details_imageview_gohome);
		img_back.setVisibility(View.GONE);
		img_share = (ImageView) fragmetView.findViewById(R.id.details_imageview_right);
		img_share.setVisibility(View.GONE);

		mRadioGroup = (RadioGroup) fragmetView.findViewById(R.id.radioGroup);
		mImageView = (ImageView) fragmetView.findViewById(R.id.img1);
		mHorizontalScrollView = (HorizontalScrollView) fragmetView.findViewById(R.id.horizontalScrollView);
		mViewPager = (ViewPager) fragmetView.findViewById(R.id.pager);
	}
	

	/**
	 * 初始化监听
	 */
	private void iniListener() {
		mRadioGroup.setOnCheckedChangeListener(this);
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
	}

	/**
	 * 初始化一些变量
	 */
	@SuppressLint("InflateParams")
	private void iniVariable() {

		ScreenManager screen = ScreenManager.GetInstance(getActivity());
		float density = screen.getScreenDensity();

		// 设置指示条尺寸
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(host_width, (int) (4 * density));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		mImageView.setLayoutParams(params);

		// 加载布局
		mViews = new ArrayList<View>();
		listViews.clear(); // a recreated view drops the lists of the old one
		// 我的订单
		for (int i = 0; i < 2; i++) {

			// Selects which request's reply getDataSize and getItem read; index i is taken as tab
			// i's reply, matching the request order in getData.
			asynData.setIndex(i);
			ArrayList<EticketOrderListBean> tempOrderList = new ArrayList<EticketOrderListBean>();
			
			// Each row is one ticket line; rows sharing an ORDERID become items of one order bean.
			for (int j = 0; j < asynData.getDataSize(); j++) {

				// 获取订单编号
				String order_no_temp = asynData.getItem(j, "ORDERID");
				int position = isExist(tempOrderList, order_no_temp);// 看是否存在相同订单编号的信息
				if (position != -1) {

					// 获取该订单编号的对象信息
					ArrayList<ETicketConfirmOrderBean> orderItems = tempOrderList
							.get(position).getList();

					// Line total is unit price times count rounded to cents: "12.5" and "3" give
					// 37.5, 3750 cents, shown as "37.5元". A non-numeric field throws
					// NumberFormatException.
					float unitPrice = Float.parseFloat((asynData.getItem(j, "UNIT_TYPE")));
					int count = Integer.valueOf(asynData.getItem(j, "GET_NUM")).intValue();
					float lineTotal = unitPrice * count;
					int cents = Math.round(lineTotal * 100);
					lineTotal = (float) cents / 100;
					ETicketConfirmOrderBean orderItem = new ETicketConfirmOrderBean(
							asynData.getItem(j, "URL_PIC"), asynData
									.getItem(j, "TYPENAME"), asynData.getItem(
									j, "GET_NUM"), asynData.getItem(j,
									"ORDER_DATE"), asynData
									.getItem(j, "ORDERID"),
									lineTotal + "元", asynData.getItem(j, "TYPEID"),
									"", "", "","");
					orderItems.add(orderItem);
				} else {
					EticketOrderListBean orderBean = new EticketOrderListBean();
					ArrayList<ETicketConfirmOrderBean> orderItems = new ArrayList<ETicketConfirmOrderBean>();

					float unitPrice = Float.parseFloat((asynData.getItem(j, "UNIT_TYPE")));
					int count = Integer.valueOf(asynData.getItem(j, "GET_NUM")).intValue();
					float lineTotal = unitPrice * count;
					int cents = Math.round(lineTotal * 100);
					lineTotal = (float) cents / 100;
					ETicketConfirmOrderBean orderItem = new ETicketConfirmOrderBean(
							asynData.getItem(j, "URL_PIC"), asynData
									.getItem(j, "TYPENAME"), asynData.getItem(
									j, "GET_NUM"), asynData.getItem(j,
									"ORDER_DATE"), asynData
									.getItem(j, "ORDERID"),
									lineTotal + "元", asynData.getItem(j, "TYPEID"),
									"", "", "","");
					orderItems.add(orderItem);

					// A new order's header comes from its first row; its amount is ORDER_FEES, not
					// a sum of the item totals.
					orderBean.setConf_id(asynData.getItem(j, "ORDERID"));
					orderBean.setConf_name(asynData.getItem(j, "CONF_NAME"));
					orderBean.setOrder_amount(asynData.getItem(j, "ORDER_FEES")+ "元");
					orderBean.setOrder_no(asynData.getItem(j, "ORDERID"));
					orderBean.setList(orderItems);

					tempOrderList.add(orderBean);
				}
			}

			
			// Appending here keeps index i of allOrderList equal to tab i, which updateData relies
			// on.
			if (i == 0) {
				allOrderList.add(tempOrderList);
			} else {
				allOrderList.add(tempOrderList);
			}
			
			
			// Inflated with no parent; the page gets its layout params when the ViewPager adds it.
			View view = getActivity().getLayoutInflater().inflate(R.layout.eticket_myorder, null);
			final XListView mListView = (XListView) view.findViewById(R.id.eticket_order_list);

			// A tab with no orders gets an empty-state layout beside its list, set as the list's
			// empty view; in this branch no adapter or refresh listener is attached.
			if (allOrderList.get(i).size() == 0) {
				LinearLayout emptyLayout = CommenMethods.getEmptyLayout("没有订单信息", getActivity());
				((ViewGroup) mListView.getParent()).addView(emptyLayout);
				mListView.setEmptyView(emptyLayout);
			} else {
				adapter = new ETicketOrderListAdapter(getActivity(), tempOrderList, 0, i + 5);
				mListView.setAdapter(adapter);
				if (tempOrderList.size() < 10) {
					mListView.setPullLoadEnable(false);
				} else {
					mListView.setPullLoadEnable(true);
				}

				mListView.setPullLoadEnable(true);
				mListView.setPullRefreshEnable(true);
				// Final copy of the loop variable, so each listener changes its own tab's page
				// number.
				final int index = i;
				mListView.setXListViewListener(new XListView.IXListViewListener() {

					@Override
					public void onRefresh() {
						// Refresh restarts at page 1; flag 1 makes updateData clear the tab first
						// and stop the refresh spinner.
						pageNo[index] = 1;
						flag = 1;
						freshData();
					}

					@Override
					public void onLoadMore() {

						// Asks for the next page; flag 2 makes updateData append rather than
						// clear.
						pageNo[index] += 1;
						flag = 2;
						freshData();
					}
				});
			}

			mViews.add(view);
			listViews.add(mListView);
		}

		// Set only after both pages are in mViews, since the adapter's count is read from it.
		mViewPager.setAdapter(new MyPagerAdapter());

		// Checking the first button fires onCheckedChanged, which moves the pager and indicator to
		// tab 0.
		radioButtonList.get(0).setChecked(true);
		mViewPager.setCurrentItem(0);
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft(0);
	}

	// 初始化网络返回的数据
	@SuppressWarnings("static-access")
	private void updateData() {
		int curIndex = freshIndex; // the tab that asked, not the one shown now
		// Load more (flag 2) appends to the refreshed tab; refresh clears it first. Because isExist
		// also searches the kept orders, an order split across two pages is merged into one.
		if (flag != 2) {
			allOrderList.get(curIndex).clear();
		}

		// 我的订单
		for (int j = 0; j < asynData.getDataSize(); j++) {
			// 获取订单编号
			String order_no_temp = asynData.getItem(j, "ORDERID");
			// The search covers orders kept from earlier pages, not just this reply.
			int position = isExist(allOrderList.get(curIndex), order_no_temp);// 看是否存在相同订单编号的信息
			if (position != -1) {

				// 获取该订单编号的对象信息
				ArrayList<ETicketConfirmOrderBean> orderItems = allOrderList
						.get(curIndex).get(position).getList();

				
				// Same cent rounding as in iniVariable.
				float unitPrice = Float.parseFloat((asynData.getItem(j, "UNIT_TYPE")));
				int count = Integer.valueOf(asynData.getItem(j, "GET_NUM")).intValue();
				float lineTotal = unitPrice * count;
				int cents = Math.round(lineTotal * 100);
				lineTotal = (float) cents / 100;
				ETicketConfirmOrderBean orderItem = new ETicketConfirmOrderBean(
						asynData.getItem(j, "URL_PIC"), asynData
								.getItem(j, "TYPENAME"), asynData.getItem(j,
								"GET_NUM"), asynData.getItem(j, "ORDER_DATE"),
						asynData.getItem(j, "ORDERID"), lineTotal +"元", asynData
								.getItem(j, "TYPEID"), "", "","","");
				orderItems.add(orderItem);
			} else {
				EticketOrderListBean orderBean = new EticketOrderListBean();
				ArrayList<ETicketConfirmOrderBean> orderItems = new ArrayList<ETicketConfirmOrderBean>();

				float unitPrice = Float.parseFloat((asynData.getItem(j, "UNIT_TYPE")));
				int count = Integer.valueOf(asynData.getItem(j, "GET_NUM")).intValue();
				float lineTotal = unitPrice * count;
				int cents = Math.round(lineTotal * 100);
				lineTotal = (float) cents / 100;
				
				ETicketConfirmOrderBean orderItem = new ETicketConfirmOrderBean(
						asynData.getItem(j, "URL_PIC"), asynData
								.getItem(j, "TYPENAME"), asynData.getItem(j,
								"GET_NUM"), asynData.getItem(j, "ORDER_DATE"),
						asynData.getItem(j, "ORDERID"), lineTotal + "元", asynData
								.getItem(j, "TYPEID"), "", "","","");
				orderItems.add(orderItem);

				orderBean.setConf_id(asynData.getItem(j, "ORDERID"));
				orderBean.setConf_name(asynData.getItem(j, "CONF_NAME"));
				orderBean.setOrder_amount(asynData.getItem(j, "ORDER_FEES")+ "元");
				orderBean.setOrder_no(asynData.getItem(j, "ORDERID"));
				orderBean.setList(orderItems);

				allOrderList.get(curIndex).add(orderBean);
			}
			// The adapter is rebuilt for each row, so after the last row the list shows the whole
			// tab; with no rows nothing is set here and the block below handles it.
			adapter = new ETicketOrderListAdapter(getActivity(), allOrderList.get(curIndex), 0, curIndex+5);
			listViews.get(curIndex).setAdapter(adapter);

			// Counts orders, not rows: a tab holding 7 orders turns load-more off, 10 or more
			// keeps it on.
			if (allOrderList.get(curIndex).size() < 10) {
				listViews.get(curIndex).setPullLoadEnable(false);
			} else {
				listViews.get(curIndex).setPullLoadEnable(true);
			}

			adapter.notifyDataSetChanged();
		}

		// An empty reply ends paging for this tab; the list gets its orders again, as a refresh that
		// found none emptied them.
		if (asynData.getDataSize() == 0) {
			listViews.get(curIndex).setPullLoadEnable(false);
			listViews.get(curIndex).setAdapter(new ETicketOrderListAdapter(getActivity(), allOrderList.get(curIndex), 0, curIndex + 5));
		}

		// Stops only the spinner matching the gesture that started the request.
		if (flag == 1) {
			listViews.get(curIndex).stopRefresh();
		} else if (flag == 2) {
			listViews.get(curIndex).stopLoadMore();
		}
	}

	/**
	 * Returns the index of the first bean whose order number equals orderNo, or -1 when none does;
	 * it scans the whole list each call.
	 */
	private int isExist(ArrayList<EticketOrderListBean> orderList,
			String orderNo) {
		for (int i = 0; i < orderList.size(); i++) {
			if (orderList.get(i).getOrder_no().equals(orderNo)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		// Must be read before getData, which puts it into both requests.
		userId = SharedPreferencesManager.Getinstance(getActivity())
				.GetUserInfo().getMEMBER_ID(); // 当前用户

		// Created empty here and filled per tab by iniVariable.
		allOrderList = new ArrayList<ArrayList<EticketOrderListBean>>();
		radioButtonList = new ArrayList<RadioButton>();

		ScreenManager screen = ScreenManager.GetInstance(getActivity());
		int mScreenWidth = screen.getScreenWidth();

		String[] tabName = { "已支付", "历史的" };

		// Two tabs, each half the screen wide; the button id is its index, so checkedId in
		// onCheckedChanged equals the tab and pager position.
		for (int i = 0; i < 2; i++) {
			RadioButton rdbtn = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.radiobutton, null);
			host_width = mScreenWidth / 2;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(host_width, LinearLayout.LayoutParams.MATCH_PARENT);
			rdbtn.setLayoutParams(params);
			rdbtn.setId(i);
			rdbtn.setText(tabName[i]);

			mRadioGroup.addView(rdbtn);
			radioButtonList.add(rdbtn);
		}

		// Called last, once the buttons and userId are ready.
		getData();
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// Replies come back as messages to the handler, where what 2 means success.
		asynData = new AsynGetDatafromServer(getActivity(), handler);
		// Two request names in tab order, each with its own value list: the first sends userId, a
		// status string and the page number twice, the second userId and the page number twice.
		String extends_table_value[] = { "电子票_获取订单", "电子票_获取历史订单" };

		ArrayList<ArrayList<ArrayList<String>>> valueList = new ArrayList<ArrayList<ArrayList<String>>>();

		ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
		ArrayList<String> array = new ArrayList<String>();
		array.add(userId);
		array.add("已支付");
		// Both requests use pageNo of curIndex.
		array.add(pageNo[curIndex] + "");
		array.add(pageNo[curIndex] + "");

		list.add(array);
		valueList.add(list);

		ArrayList<ArrayList<String>> historyList = new ArrayList<ArrayList<String>>();
		ArrayList<String> historyArray = new ArrayList<String>();
		historyArray.add(userId);
		historyArray.add(pageNo[curIndex]+"");
		historyArray.add(pageNo[curIndex]+"");
		historyList.add(historyArray);
		valueList.add(historyList);

		asynData.executeJsonObject(1, extends_table_value, valueList);
	}
	
	/**
	 * Only the current tab's request is sent, and updateData writes the reply into that tab
	 * (freshIndex), even if the user has switched tabs before it arrives.
	 */
	private void freshData() {
		freshIndex = curIndex;
		// Replaces the instance iniVariable read from; updateData reads this new one's reply.
		asynData = new AsynGetDatafromServer(getActivity(), handler);
		
		// Builds only the current tab's request, with the same values getData uses for that tab.
		if (curIndex == 0) {
			String extends_table_value[] = { "电子票_获取订单" };
			ArrayList<ArrayList<ArrayList<String>>> valueList = new ArrayList<ArrayList<ArrayList<String>>>();
			ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
			ArrayList<String> array = new ArrayList<String>();
			array.add(userId);
			array.add("已支付");
			array.add(pageNo[curIndex] + "");
			array.add(pageNo[curIndex] + "");
			list.add(array);
			valueList.add(list);
			asynData.executeJsonObject(1, extends_table_value, valueList);
		} else {
			String extends_table_value[] = { "电子票_获取历史订单" };
			ArrayList<ArrayList<ArrayList<String>>> valueList = new ArrayList<ArrayList<ArrayList<String>>>();

			ArrayList<ArrayList<String>> historyList = new ArrayList<ArrayList<String>>();
			ArrayList<String> historyArray = new ArrayList<String>();
			historyArray.add(userId);
			historyArray.add(pageNo[curIndex] + "");
			historyArray.add(pageNo[curIndex] + "");
			historyList.add(historyArray);
			valueList.add(historyList);

			asynData.executeJsonObject(1, extends_table_value, valueList);
		}
	}

	/**
	 * 点击RadioButton，移动底部导航条
	 */
	private float getCurrentCheckedRadioLeft(int checkedId) {
		// Left edge of a tab: index times host_width, so tab 1 at width 540 gives 540.
		return (float) (checkedId * host_width);

	}

	/**
	 * RadioGroupy选中状态改变监听
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 处理动画效果
		AnimationSet animationSet = new AnimationSet(true);
		// Slides the indicator from the previous tab's left edge to the new one; fillAfter keeps
		// it there, as its layout position never changes.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				mCurrentCheckedRadioLeft, checkedId * host_width, 0f, 0f);
		animationSet.addAnimation(translateAnimation);
		animationSet.setFillBefore(false);
		animationSet.setFillAfter(true);
		// Duration in milliseconds equals the tab width, so 540 pixels slide in 540 ms.
		animationSet.setDuration(host_width);
		mImageView.startAnimation(animationSet);

		// 设置当前项
		mViewPager.setCurrentItem(checkedId);
		// Kept in step so freshData requests the tab now shown.
		curIndex = checkedId;

		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft(checkedId);
		// Scrolls the header so the checked tab is in view.
		mHorizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft, 0);

	}

	/**
	 * 设置底部图片左右滑动切换listener
	 */
	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

			if (position == 0) {
				mViewPager.setCurrentItem(0);
			} else if (position == 1) {
				mViewPager.setCurrentItem(1);
			}
			// Swiping records the new tab before the radio button is clicked.
			curIndex = position;
			// Clicking checks the matching button, which runs onCheckedChanged to move the
			// indicator and set the pager to the same position.
			radioButtonList.get(position).performClick();
		}
	}

	/**
	 * Serves the prebuilt pages in mViews: instantiateItem adds a page and returns the view itself
	 * as its key, isViewFromObject compares by identity, and destroyItem removes it.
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
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, so the pager keeps no adapter state of its own.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}

	/**
	 * 设置点击事件-R.id.details_imageview_gohome:关闭当前Activity
	 */
    private class onClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.details_imageview_gohome:
				getActivity().finish();
				break;
			default:
				break;
			}

		}
	}

	/**
	 * On message 2 the first reply (flag 0) builds both pages. Later replies update the refreshed
	 * tab and set flag back to 0; a failed refresh or load-more stops its spinner and keeps its
	 * page number. Message 4 shows the internet_not toast. A reply after the screen was left is
	 * dropped.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			// Any reply other than success that follows a refresh or load-more stops the spinners
			// on the tab that asked. A failed load-more from page 2 puts pageNo back to 1, so the
			// next try asks for page 2 again.
			if (msg.what != 2 && flag != 0) {
				listViews.get(freshIndex).stopRefresh();
				listViews.get(freshIndex).stopLoadMore();
				if (flag == 2) {
					pageNo[freshIndex] -= 1;
				}
				flag = 0;
			}
			CommenMethods.dismisProgressDialog(progressDialog);
			switch (msg.what) {
			case 9:
				CommenMethods.dismisProgressDialog(progressDialog);
				break;
			case 2:
				CommenMethods.dismisProgressDialog(progressDialog);

				// Flag 0 means the first load, whose reply holds both tabs; any other flag updates
				// the one tab in freshIndex.
				if (flag == 0) {
					iniVariable();
				} else {
					updateData();
					// Reset only after updateData, which reads flag to choose clear or append and
					// which spinner to stop.
					flag = 0;
				}

				CommenMethods.dismisProgressDialog(progressDialog);
				break;

			case 4:
				// The spinners were already stopped by the check above when this follows a refresh
				// or load-more.
				Toast.makeText(getActivity(), R.string.internet_not, Toast.LENGTH_LONG).show();
				break;
			}
		};
	};
}
