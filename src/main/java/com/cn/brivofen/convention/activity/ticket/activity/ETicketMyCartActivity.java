/*
 * Shows the e-ticket shopping cart as a fragment: it loads cart rows page by page, groups them
 * into orders, tracks the selection and a running total, and sends delete or checkout requests.
 * All server calls go through a fresh AsynGetDatafromServer that reports back to the shared
 * handler. The flags isDelete and isBuy are set before a request, so the handler knows whether a
 * success should be handled as a deletion, a checkout or a list load. A broadcast on the "click"
 * action tells the fragment to recompute the total and the group and select-all states after a
 * row's selection changes.
 */
package com.cn.brivofen.convention.activity.ticket.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.util.AbDateUtil;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.ticket.adapter.ETicketOrderListAdapter;
import com.cn.brivofen.convention.activity.ticket.bean.ETicketConfirmOrderBean;
import com.cn.brivofen.convention.activity.ticket.bean.EticketOrderListBean;
import com.cn.brivofen.convention.activity.ticket.utils.AsynGetDatafromServer;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;

import java.util.ArrayList;

import newui.hzwlistview.xlist.XListView;

/**
 * 电子票我的购物车
 * **/
@SuppressWarnings("deprecation")
public class ETicketMyCartActivity extends Fragment {

	private View fragmetView;
	private ImageView img_back;
	private TextView tx_title;
	private ImageView img_delete;
	private XListView listView;
	
	private RelativeLayout layout_bottom;
	private ImageView img_selectAll;
	private TextView tx_amount;
	private TextView tx_goPay;

	/**
	 * Rebuilt on every successful list load and bound to orderList, so selection flags set on the
	 * beans show up after notifyDataSetChanged.
	 */
	private ETicketOrderListAdapter adapter;
	/**
	 * Replaced before each request; the handler and the result methods read the response from
	 * whichever instance was created last.
	 */
	private AsynGetDatafromServer asynData;
	/**
	 * Each group holds the items for one conf_id and one expiry state; "未过期" or "已过期" is computed
	 * in iniVariable.
	 */
	private ArrayList<EticketOrderListBean> orderList;
	/**
	 * Built by deleteCart and read later by the delete dialog's OK handler, so it must still hold
	 * the same selection when the user confirms.
	 */
	private ArrayList<EticketOrderListBean> removeList;
	/**
	 * Holds the groups that contain only selected, unexpired items; it is sent to the confirm
	 * screen after checkout succeeds.
	 */
	private ArrayList<EticketOrderListBean> newOrderList;

	private String userId;
	private int pageNo = 1; // 当前页号
	private Dialog progressDialog = null;
	private float payAmount = 0;
	private boolean selectAll = false;
	/**
	 * Running total of the selected items, shown in tx_amount and sent as the order amount by
	 * gotoPay.
	 */
	private float amount = 0;
	/**
	 * isDelete and isBuy route the next success message in the handler; when both are false, a
	 * success is parsed as a cart page.
	 */
	private boolean isDelete = false;
	private boolean isBuy = false;

	/**
	 * 0 for a normal load, 1 for pull-to-refresh, 2 for load-more; iniVariable appends only when
	 * it is 2 and resets it to 0 afterwards.
	 */
	private int flag = 0;
	/**
	 * Broadcast action that the item adapter is expected to send when a selection changes; it is
	 * the only action added to the receiver's filter.
	 */
	private String ACTION_NAME = "click";
	/**
	 * Read from the "TIMESTAMP" preference in initData and used by iniVariable when it computes
	 * each order's expiry state.
	 */
	private long timeStamp = 0; //系统时间
	
	private String order_no = "";//订单号

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run before initData, because initData writes to tx_amount, which initView
		// looks up.
		fragmetView = inflater.inflate(R.layout.eticket_mycart, container,
				false);
		initView();
		initData();
		registerBoradcastReceiver();
		return fragmetView;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		selectAll = false;
		img_selectAll.setImageResource(R.drawable.icon_select);
		amount=0;
		pageNo = 1;
		getData();
		tx_amount.setText("合计：" + 0.0 + "元");
	}

	private void initView() {
		tx_title = (TextView) fragmetView
				.findViewById(R.id.details_textview_title);
		tx_title.setText("购物车");

		img_back = (ImageView) fragmetView
				.findViewById(R.id.details_imageview_gohome);
		img_back.setOnClickListener(new onClickListener());

		img_delete = (ImageView) fragmetView
				.findViewById(R.id.details_imageview_right);
		img_delete.setOnClickListener(new onClickListener());
		
		layout_bottom = (RelativeLayout) fragmetView.findViewById(R.id.layout_bottom);

		listView = (XListView) fragmetView.findViewById(R.id.eticket_cart_list);
		// Both pull gestures start enabled; iniVariable turns load-more off when a page comes back
		// with fewer than 10 rows.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				listView.setRefreshTime(AbDateUtil
						.getCurrentDate("yyyy-MM-dd HH:mm:ss"));

				// A refresh restarts at page 1 and sets flag 1, so iniVariable clears the list and
				// then stops the refresh animation.
				pageNo = 1;
				flag = 1;
				getData();
			}

			@Override
			public void onLoadMore() {
				// Load-more asks for the next page with flag 2, so iniVariable appends the rows
				// instead of replacing them.
				pageNo += 1;
				flag = 2;
				getData();

			}
		});

		img_selectAll = (ImageView) fragmetView
				.findViewById(R.id.bottom_all_select);
		img_selectAll.setOnClickListener(new onClickListener());

		tx_amount = (TextView) fragmetView.findViewById(R.id.tx_amount);
		tx_goPay = (TextView) fragmetView.findViewById(R.id.tx_goto_buy);
		tx_goPay.setOnClickListener(new onClickListener());
	}

	private class onClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.details_imageview_gohome:// 返回
				getActivity().finish();
				break;
			case R.id.details_imageview_right: // 删除
				deleteCart();
				break;
			case R.id.bottom_all_select: // 全选
				// The total is worked out before the toggle, and only items in unexpired groups
				// are counted, even though every group gets marked as selected.
				amount = 0;
				for (int i = 0; i < orderList.size(); i++) {
					// 只统计未过期的订单
					if (orderList
							.get(i).getState()
							.equals("未过期")) {
						for (int j = 0; j < orderList.get(i).getList().size(); j++) {
							amount += Float.parseFloat(orderList.get(i)
									.getList().get(j).getTicketAmount());
						}
					}
				}

				if (!selectAll) {
					selectAll = true;
					img_selectAll.setImageResource(R.drawable.icon_select_active);
					for (int i = 0; i < orderList.size(); i++) {
						orderList.get(i).setSelect(true);
						for (int j = 0; j < orderList.get(i).getList().size(); j++) {
							orderList.get(i).getList().get(j).setSelect(true);
						}
					}
					// 实现四舍五入
					amount = (float) (Math.round(amount * 100)) / 100;
					tx_amount.setText("合计：" + amount + "元");
				} else {
					selectAll = false;
					img_selectAll.setImageResource(R.drawable.icon_select);
					for (int i = 0; i < orderList.size(); i++) {
						orderList.get(i).setSelect(false);
						for (int j = 0; j < orderList.get(i).getList().size(); j++) {
							orderList.get(i).getList().get(j).setSelect(false);
						}
					}
					amount = 0;
					tx_amount.setText("合计：" + 0.0 + "元");
				}
				adapter.notifyDataSetChanged();
				break;

			case R.id.tx_goto_buy: // 去结算
				// Copies each group's selected items in unexpired groups into new group beans, so
				// expired or unselected items never reach checkout.
				newOrderList = new ArrayList<EticketOrderListBean>();
				for (int i = 0; i < orderList.size(); i++) {
					EticketOrderListBean orderListBean = null;
					ArrayList<ETicketConfirmOrderBean> newList = new ArrayList<ETicketConfirmOrderBean>();
					for (int j = 0; j < orderList.get(i).getList().size(); j++) {
						if (orderList.get(i).getList().get(j).isSelect()
								&& orderList
										.get(i).getState()
										.equals("未过期")) {
							newList.add(orderList.get(i).getList().get(j));
							payAmount += Float
									.parseFloat(orderList.get(i).getList()
											.get(j).getTicketAmount());
						}
					}
					if (newList.size() != 0) {
						orderListBean = new EticketOrderListBean();
						orderListBean.setList(newList);
						newOrderList.add(orderListBean);
					}
				}
				if (newOrderList.size() == 0) {
					Toast.makeText(getActivity(), "请选择未过期的订单进行结算！", Toast.LENGTH_LONG).show();
				} else {
					//从服务器中获取订单号
					isBuy = true;
					asynData = new AsynGetDatafromServer(getActivity(), handler);
					gotoPay();
				}
				break;

			default:
				break;
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message closes the progress dialog shown by getData, the delete confirmation or
			// checkout.
			CommenMethods.dismisProgressDialog(progressDialog);
			// Any result other than success clears both flags, so a failed delete or checkout does
			// not cause the next successful load to be misread.
			if (msg.what != 2) isDelete = isBuy = false;
			switch (msg.what) {
			// Exactly one branch runs, with delete taking priority over buy; if neither flag is
			// set, the response is parsed as a cart page.
			case 2: // 请求成功
				if (isDelete) {
					dealDeleteResult();
				} else if (isBuy) {
					dealGotoPay();
				} else {
					iniVariable();
				}

				break;
			case 9:
				break;
			// What 4 and 11 show a toast and return; 11 is also sent by dealGotoPay when checkout
			// does not return "OK".
			case 4:
				Toast.makeText(getActivity(), R.string.internet_not,
						Toast.LENGTH_LONG).show();
				return;
			case 11:
				Toast.makeText(getActivity(), R.string.internet_get_faile,
						Toast.LENGTH_LONG).show();
				return;
			default:
				return;
			}
			CommenMethods.dismisProgressDialog(progressDialog);
		}
	};

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Recomputes the selection from the item flags alone, because the adapter changes only
			// the beans.
			if (action.equals(ACTION_NAME)) { // 选中状态改变后重新计算合计
				amount=0;
				int count = 0;
				for (int i = 0; i < orderList.size(); i++) {
					int listCount = 0;
					for (int j = 0; j < orderList.get(i).getList().size(); j++) {
						if (orderList.get(i).getList().get(j).isSelect()) {
							listCount++;
							//订单状态为未过期，并且订单时间未超过有效期时间（单位为分钟）
							if(orderList.get(i)
									.getState()
									.equals("未过期")&&
									getMinute(orderList.get(i).getList().get(j).getPay_minute(), orderList.get(i).getList().get(j).getTicketDate())>0){
								amount += Float.parseFloat(orderList.get(i)
										.getList().get(j).getTicketAmount());
							}
						}
					}
					// A group counts as selected only when every one of its items is selected;
					// select-all needs every group to be fully selected.
					if(listCount==orderList.get(i).getList().size()){
						orderList.get(i).setSelect(true);
						count++;
					}else{
						orderList.get(i).setSelect(false);
					}
				}
				
				if(count==orderList.size()){
					img_selectAll.setImageResource(R.drawable.icon_select_active);
					selectAll=true;
				}else{
					img_selectAll.setImageResource(R.drawable.icon_select);
					selectAll=false;
				}
				
				
				adapter.notifyDataSetChanged();
				//实现四舍五入
				amount = (float)(Math.round(amount*100))/100;
				tx_amount.setText("合计：" + amount + "元");
				// A total of 0, for example when only expired items are selected, clears
				// select-all even if every group is fully selected.
				if(amount==0){
					img_selectAll.setImageResource(R.drawable.icon_select);
					selectAll=false;
				}
			}else if(action.equals("timeout")){//超时失效后刷新界面
				getData();
			}

		}
	};
	
	
	/** 
	 * 获取去支付与系统时间的时差
	 * **/
	private long getMinute(String payMinute,String orderDate){
		// Stays 0 when the preference is missing or empty.
		long TIMESTAMP=0;
		String stampStr=SharedPreferencesManager.Getinstance(getActivity()).GetString("TIMESTAMP");
		if(stampStr!=null&&!"".equals(stampStr)){
			TIMESTAMP=Long.parseLong(stampStr);
		}
		int p_m = Integer.valueOf(payMinute);//有效期  单位分钟
		// Expiry time in milliseconds: getTime(orderDate) multiplied by 1000 plus the pay window;
		// for PAY_MINUTE 30 that adds 30*60*1000 = 1,800,000.
		long time_start = CommenMethods.getTime(orderDate)* 1000L + (p_m * 60) * 1000;// 将服务器时间转换为本地时间
		long currentTime = CommenMethods.getCurrentStrTime();// 获取手机当前时间，毫秒
		long times = currentTime-TIMESTAMP; // 获取当前系统累计时间
		// A positive result means the pay window is still open; the receiver only checks whether
		// it is above zero.
		long millisInFuture = time_start - (1000 * times);
		return millisInFuture;
	}

	/** 解析返回的json数据 **/
	private void iniVariable() {
		// Only load-more keeps the rows it already has; a first load or a refresh starts again
		// from an empty list.
		if (flag != 2) {
			orderList.clear();
		}
		
		
		for (int i = 0; i < asynData.getDataSize(); i++) {
			asynData.getItem(i, "ORDERID");
			String conf_id = asynData.getItem(i, "CONF_ID");
			// Line total is unit price times quantity, for example UNIT_TYPE 25.5 and GET_NUM 3
			// give 76.5, rounded to two decimals on the next line.
			float amount =  Float.parseFloat(asynData.getItem(i, "UNIT_TYPE"))* Integer.valueOf(asynData.getItem(i, "GET_NUM"));
			amount = (float)(Math.round(amount*100))/100;
			String payMinute=asynData.getItem(i, "PAY_MINUTE");
			//计算状态
			int p_m = Integer.valueOf(payMinute);//有效期  单位分钟
			// Same expiry formula as getMinute, but it uses the timeStamp cached in initData
			// instead of reading the preference again.
			long time_start = CommenMethods.getTime(asynData.getItem(i, "ORDER_DATE"))* 1000L + (p_m * 60) * 1000;// 将服务器时间转换为本地时间
			long currentTime = CommenMethods.getCurrentStrTime();// 获取手机当前时间，毫秒
			long times = currentTime-timeStamp; // 获取当前系统累计时间
			long millisInFuture = time_start - (1000 * times);
			String state;
			if(millisInFuture>0){ //未过期
				state="未过期";
			}else{
				state="已过期";
			}
			

			// Rows with the same CONF_ID and state share one group, so a conference's expired and
			// unexpired items show as separate groups.
			int index = isExist(orderList, conf_id, state);
			if (index != -1) { //不为-1说明已有包含该会议和订单状态的商品了
				ArrayList<ETicketConfirmOrderBean> lists = orderList
						.get(index).getList();
				ETicketConfirmOrderBean confirmOrderBean = new ETicketConfirmOrderBean(
						asynData.getItem(i, "URL_PIC"), asynData.getItem(i,
								"TYPENAME"), asynData.getItem(i, "GET_NUM"),
						asynData.getItem(i, "ORDER_DATE"), asynData.getItem(i,
								"ORDERID"), amount
								+ "", asynData.getItem(i, "TYPEID"),asynData.getItem(i, "PAY_MINUTE"),asynData.getItem(i, "UNIT_TYPE"),
								asynData.getItem(i, "CARD_NAME"),asynData.getItem(i, "CARDNUM"));
				lists.add(confirmOrderBean);
			} else {
				// A new group takes its name, id, order number and amount from the first row that
				// creates it; later rows only add items.
				EticketOrderListBean orderListBean = new EticketOrderListBean();
				ArrayList<ETicketConfirmOrderBean> mList = new ArrayList<ETicketConfirmOrderBean>();
				amount = (float)(Math.round(amount*100))/100;
				ETicketConfirmOrderBean confirmOrderBean = new ETicketConfirmOrderBean(
						asynData.getItem(i, "URL_PIC"), asynData.getItem(i,
								"TYPENAME"), asynData.getItem(i, "GET_NUM"),
						asynData.getItem(i, "ORDER_DATE"), asynData.getItem(i,
								"ORDERID"), amount
								+ "", asynData.getItem(i, "TYPEID"),asynData.getItem(i, "PAY_MINUTE"),asynData.getItem(i, "UNIT_TYPE")
								,asynData.getItem(i, "CARD_NAME"),asynData.getItem(i, "CARDNUM"));
				mList.add(confirmOrderBean);
				orderListBean.setConf_id(asynData.getItem(i, "ORDERID"));
				orderListBean.setConf_name(asynData.getItem(i, "CONF_NAME"));
				orderListBean.setConf_id(asynData.getItem(i, "CONF_ID"));
				orderListBean.setOrder_amount(amount + "");
				orderListBean.setOrder_no(asynData.getItem(i, "ORDERID"));
				orderListBean.setState(state);
				orderListBean.setList(mList);
				orderList.add(orderListBean);
			}
		}

		// An empty result hides the bottom bar and the delete icon and sets an empty-state view
		// built by CommenMethods.
		if (orderList.size() == 0) { // 如果为空，则放了一个无数据的布局
			layout_bottom.setVisibility(View.GONE);
			LinearLayout emptyLayout = CommenMethods.getEmptyLayout("购物车为空",
					getActivity());
			((ViewGroup) listView.getParent()).addView(emptyLayout);
			listView.setEmptyView(emptyLayout);
			img_delete.setVisibility(View.GONE);
		} else {
			img_delete.setVisibility(View.VISIBLE);
			layout_bottom.setVisibility(View.VISIBLE);
			// The adapter is rebuilt even on load-more, so the list is bound again to the whole
			// orderList.
			adapter = new ETicketOrderListAdapter(getActivity(), orderList, 1,1);
			listView.setAdapter(adapter);
			// A page with fewer than 10 rows is taken as the last page, so load-more is turned
			// off.
			if (asynData.getDataSize() < 10) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true); // 判断是否含有下一页，来觉得是否设置上啦
			}
		}
		// Ends whichever pull animation started this load, using the flag set by the listener.
		if (flag == 1) {
			listView.stopRefresh();
		} else if (flag == 2) {
			listView.stopLoadMore();
		}
		flag = 0;
	}

	/**
	 * Linear search that returns the first group matching both conf_id and state, or -1 when none
	 * matches.
	 */
	private int isExist(ArrayList<EticketOrderListBean> orderList,
			String conf_id, String state) {
		for (int i = 0; i < orderList.size(); i++) {
			if (orderList.get(i).getConf_id().equals(conf_id)
					&& orderList.get(i).getState().equals(state)) {
				return i;
			}
		}
		return -1;
	}

	/** 初始化数据 **/
	private void initData() {
		// Reads the member id from stored user info; every query and order request sends this id.
		userId = SharedPreferencesManager.Getinstance(getActivity())
				.GetUserInfo().getMEMBER_ID();
		tx_amount.setText("合计：" + 0.0 + "元");
		orderList = new ArrayList<EticketOrderListBean>();
		String stampStr=SharedPreferencesManager.Getinstance(getActivity()).GetString("TIMESTAMP");
		if(stampStr!=null&&!"".equals(stampStr)){
			timeStamp=Long.parseLong(stampStr);
		}else{
			timeStamp=0;
		}
		
	}

	private void getData() {
		progressDialog = CommenMethods.showProgressDialog(getActivity());
		asynData = new AsynGetDatafromServer(getActivity(), handler);
		String[] tables = { "电子票_购物车查询" };
		ArrayList<ArrayList<ArrayList<String>>> values = new ArrayList<ArrayList<ArrayList<String>>>();
		ArrayList<ArrayList<String>> valueOrder = new ArrayList<ArrayList<String>>();
		ArrayList<String> value = new ArrayList<String>();

		// Query parameters are the user id and then the page number twice.
		value.add(userId);
		value.add(pageNo + "");
		value.add(pageNo + "");

		valueOrder.add(value);
		values.add(valueOrder);

		asynData.executeJsonObject(1, tables, values);
	}

	/** 从购物车中删除 **/
	private void deleteCart() {
		// Collects every selected item whatever its expiry state; size counts those items so the
		// dialog can size its request array.
		removeList = new ArrayList<EticketOrderListBean>();
		int size = 0;
		for (int i = 0; i < orderList.size(); i++) {
			EticketOrderListBean orderListBean = null;
			ArrayList<ETicketConfirmOrderBean> newList = new ArrayList<ETicketConfirmOrderBean>();
			for (int j = 0; j < orderList.get(i).getList().size(); j++) {
				if (orderList.get(i).getList().get(j).isSelect()) {
					size++;
					newList.add(orderList.get(i).getList().get(j));
				}
			}
			if (newList.size() != 0) {
				orderListBean = new EticketOrderListBean();
				orderListBean.setList(newList);
				removeList.add(orderListBean);
			}
		}

		// With nothing selected, no dialog opens and no request is sent.
		if (removeList.size() == 0) {
			Toast.makeText(getActivity(), "请选择要删除的订单", Toast.LENGTH_SHORT).show();
		} else {
			createDialog(size);
		}
	}

	/** 删除时弹出的对话框 ***/
	private void createDialog(final int size) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("您确定要删除该订单吗？");
		builder.setTitle(R.string.dialog_title);
		builder.setPositiveButton(R.string.dialog_button_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						isDelete = true;
						progressDialog = CommenMethods
								.showProgressDialog(getActivity());
						asynData = new AsynGetDatafromServer(getActivity(),
								handler);
						// One "电子票_购物车删除" table entry per selected item, each with a single row
						// that holds that item's order number; for example, three selected items
						// become three entries.
						String[] tables = new String[size];
						ArrayList<ArrayList<ArrayList<String>>> values = new ArrayList<ArrayList<ArrayList<String>>>();
						int index = 0;
						for (int i = 0; i < removeList.size(); i++) {
							for (int j = 0; j < removeList.get(i).getList()
									.size(); j++) {
								tables[index] = "电子票_购物车删除";
								ArrayList<ArrayList<String>> valueId = new ArrayList<ArrayList<String>>();
								ArrayList<String> orders = new ArrayList<String>();
								orders.add(removeList.get(i).getList().get(j)
										.getOrderNo());

								valueId.add(orders);
								values.add(valueId);
								index++;
							}
						}
						// Request code 2; the reply reaches the handler, where isDelete routes it
						// to dealDeleteResult.
						asynData.executeJsonObject(2, tables,
								values);
					}
				});

		builder.setNegativeButton(R.string.dialog_button_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/** 删除之后的处理结果 **/
	private void dealDeleteResult() {
		isDelete = false;
		// On "OK", the cart is reloaded from page 1 and the total is cleared; any other state does
		// nothing here.
		if (asynData.getState().equals("OK")) {
			pageNo = 1;
			getData();
			Toast.makeText(getActivity(), "订单删除成功！", Toast.LENGTH_SHORT).show();
			tx_amount.setText("合计：" + 0.0 + "元");
		}
	}

	/** 提交订单，去购买 **/
	private void gotoPay() {
		asynData = new AsynGetDatafromServer(getActivity(), handler);
		int size = 0;
		for (int i = 0; i < newOrderList.size(); i++) {
			size = size + newOrderList.get(i).getList().size();
		}
		// Layout is the order header at index 0, then one entry per item, then the id query at the
		// end; for example, groups with 1 and 2 items give 3 items and 5 entries.
		String[] tables = new String[size + 2];
		ArrayList<ArrayList<ArrayList<String>>> values = new ArrayList<ArrayList<ArrayList<String>>>();

		tables[0] = "电子票_插入订单";
		ArrayList<ArrayList<String>> valueOrder = new ArrayList<ArrayList<String>>();
		ArrayList<String> order = new ArrayList<String>();
		// The header row carries the current amount total and the user id.
		order.add(amount + "");
		order.add(userId);
		valueOrder.add(order);

		values.add(valueOrder);
		int index = 1;
		for (int i = 0; i < newOrderList.size(); i++) {
			for (int j = 0; j < newOrderList.get(i).getList().size(); j++) {
				tables[index] = "电子票_插入订单list";
				ArrayList<ArrayList<String>> valueList = new ArrayList<ArrayList<String>>();
				ArrayList<String> list = new ArrayList<String>();
				list.add(userId);
				list.add(newOrderList.get(i).getList().get(j).getTypeId());
				list.add(newOrderList.get(i).getList().get(j).getTicketNum());
				list.add(newOrderList.get(i).getList().get(j).getTicket_price());
				// The last two fields of each item row are sent as empty strings.
				list.add("");
				list.add("");
				valueList.add(list);
				values.add(valueList);
				index = index + 1;
			}
		}

		// The last entry asks for the new order's id, which dealGotoPay then reads as ORDERID from
		// row 0.
		tables[size + 1] = "电子票_获得插入订单的ID";
		ArrayList<ArrayList<String>> valueID = new ArrayList<ArrayList<String>>();
		ArrayList<String> orders = new ArrayList<String>();
		orders.add(userId);

		valueID.add(orders);
		values.add(valueID);
		asynData.executeJsonObject(3, tables, values);
	}
	

	/** 处理结算的返回结果 **/
	private void dealGotoPay() {
		isBuy = false;
		// On success, opens the confirm screen with the checkout groups, the total and the new
		// order number; otherwise it posts what 11 so the handler shows the failure toast.
		if (asynData.getState().equals("OK")) {
			String order_no = asynData.getItem(0, "ORDERID");
			Intent intent = new Intent();
			intent.setClass(getActivity(), ETicketConfirmOrderActivity.class);
			intent.putExtra("orderList", newOrderList);
			intent.putExtra("orderAmount", amount+"");
			intent.putExtra("order_no", order_no);
			startActivity(intent);
		} else {
			handler.sendEmptyMessage(11);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that registerBoradcastReceiver added in onCreateView; both
		// calls use the host activity, so they must use the same one.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		// 注册广播
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

}
