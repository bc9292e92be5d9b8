/*
 * Lists the tickets of one order, requesting them from the server through AsynGetDatafromServer on
 * every resume and falling back to the local database when offline. Server replies arrive at the
 * handler: what 2 runs dealResult, 4 loads the stored rows, and 9 and 10 show toasts. The sign
 * field tells dealResult whether a reply answers the order load (0) or a ticket recall (1) sent by
 * createDialog, which reuses the same asynData. A successful load stores the order's tickets
 * locally the first time, rebuilds the list, and lets a click on a ticket the user still holds
 * open ETicketOneTicketInfoActivity.
 */
package com.cn.brivofen.convention.activity.ticket.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.db.RecordDBmanager;
import com.cn.brivofen.convention.activity.ticket.adapter.ETicketOrderDetailAdapter;
import com.cn.brivofen.convention.activity.ticket.bean.ETicketMyTicketBean;
import com.cn.brivofen.convention.activity.ticket.bean.ETicketOrderDetailBean;
import com.cn.brivofen.convention.activity.ticket.utils.AsynGetDatafromServer;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:	订单详情Activity
 * @Dependencies：显示和订单相关的信息
 */
public class ETicketOrderDetailActivity extends BaseActivity {
	private ListView orderdetailList;
	/**
	 * Stays null until the first reply with rows or a database read; the row click listener
	 * indexes into it by position.
	 */
	private List<ETicketOrderDetailBean> listData = null;
	private ETicketOrderDetailAdapter eticketAdapter;
	private AsynGetDatafromServer asynData;
	/**
	 * sign chooses how dealResult reads a reply, 0 for the order load and 1 for a recall; flag
	 * holds the "sign" extra, is passed to the adapter, and when 6 forces every row's state to
	 * "无效".
	 */
	private int sign = 0, flag=0;
	private String cnf_id, userId, event_name, event_address;
	private String userName,order_no, order_time;
	/** The ticket of the recall sent last, told as recalled once the reply says OK. */
	private String recall_no;
	
	/**
	 * Every message first dismisses the progress dialog, so the dialog shown in initData closes
	 * whatever the outcome.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismisProgressDialog();
			if (msg.what == 2) {
				dismisProgressDialog();
				dealResult();
			} else if (msg.what == 4) {
				Toast.makeText(ETicketOrderDetailActivity.this, R.string.internet_not, Toast.LENGTH_LONG).show();
				dismisProgressDialog();
				// Offline, shows the rows stored by an earlier successful load of this order for
				// the saved conference and user.
				showOrderDetailFromDatabase();
			} else if (msg.what == 9) {
				Toast.makeText(ETicketOrderDetailActivity.this, "访问服务器异常!", Toast.LENGTH_LONG).show();
				dismisProgressDialog();
			} else if (msg.what == 10 ) {
				Toast.makeText(ETicketOrderDetailActivity.this, "没有可选择的票品",Toast.LENGTH_LONG).show();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eticket_order_detail);
		initTitle("订单详情", true, false);
		initView();
	}
	
	@Override
	public void initView() {
		orderdetailList = (ListView) findViewById(R.id.eticket_orderdetail_list);	
	}
	
	/**
	 * Reloads on every resume so the list reflects changes made in screens opened from it.
	 * listData is rebuilt by each reply with rows, so rows are not duplicated and the shown rows
	 * stay those the row clicks read.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initData();
	}
	
	@Override
	public void initData() {
		//获得登陆用户的ID
		cnf_id = SharedPreferencesManager.Getinstance(ETicketOrderDetailActivity.this).GetConfId();
		userId = SharedPreferencesManager.Getinstance(ETicketOrderDetailActivity.this).GetUserInfo().getMEMBER_ID();
		Bundle bd = getIntent().getExtras();
		if(bd != null) {
			order_no = bd.getString("order_no");
			order_time = bd.getString("order_time");
			bd.getString("send_time");
			flag = bd.getInt("sign");
			event_name = bd.getString("event_name");
			event_address = bd.getString("event_address");
		} else {
			// Without extras the request is sent with an empty order number, and flag and the
			// event fields keep their earlier values.
			order_no = "";
		}
		
		// Reset here so a reload after a refused recall is treated as an order load again.
		sign = 0;
		asynData = new AsynGetDatafromServer(ETicketOrderDetailActivity.this,handler);
	    String[] tableNames = new String[]{"电子票_获取订单detail"};
	    // Nested as table, then rows, then values: one table name with one row holding the order
	    // number, sent as request code 1.
	    ArrayList<ArrayList<ArrayList<String>>> values = new ArrayList<ArrayList<ArrayList<String>>>();
	    ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
	    ArrayList<String> userData = new ArrayList<String>();
	    userData.add(order_no);
	    data.add(userData);
	    values.add(data);
	    showProgressDialog();
	    asynData.executeJsonObject(1, tableNames, values);	
	}
	
	private void dealResult() {
		// asynData holds the reply of whichever request finished last, since the recall reuses
		// this instance.
		String state = asynData.getState();
		// A recall reply only gets a toast. The list is not rebuilt, because the recall dialog
		// already updated the row views; a refused recall reloads them as the server has them.
		if(sign == 0) {	
			if(state.equals("OK")) {
				int size = asynData.getDataSize();
				// An OK reply with no rows leaves the previous list and adapter in place.
				if (size != 0) {
					listData = new ArrayList<ETicketOrderDetailBean>();
					RecordDBmanager dbmanager = new RecordDBmanager(ETicketOrderDetailActivity.this);
					dbmanager.open();
					// Checked once for the order, so that all of its tickets are stored the first time.
					boolean stored = dbmanager.isExistOrderDetail(asynData.getItem(0, "CNF_ID"), userId, order_no);
					for(int i = 0; i < size; i++) {
						ETicketOrderDetailBean bean = new ETicketOrderDetailBean(
														asynData.getItem(i, "URL_PIC"),
														asynData.getItem(i, "TICKITNO"),
														asynData.getItem(i, "TYPENAME"),
														asynData.getItem(i, "UNIT_TYPE"),
														asynData.getItem(i, "STATE"),
														asynData.getItem(i, "LINK_ID"),
														asynData.getItem(i, "LINK_NAME"),
														asynData.getItem(i, "LINK2_ID"),
														asynData.getItem(i, "LINK2_NAME"),
														asynData.getItem(i, "CNF_ID"),
														asynData.getItem(i, "CONF_ADDRESS"),
														asynData.getItem(i, "CONF_NAME"), 
														asynData.getItem(i, "CARD_NAME"),
														asynData.getItem(i, "ST_USEDATE"),
														asynData.getItem(i, "ED_USEDATE"),
														asynData.getItem(i, "USED_NUM"));
						// With flag 6 the state no longer contains "有效", so the detail screen
						// shows the stamp image instead of a QR code.
						if(flag == 6 ) {
							bean.setTicket_state("无效");
						}
						if(bean != null) {
							// Rows without a send time take the order time from the extras.
							if(bean.getSend_time() == null || bean.getSend_time().equals("")) {
								bean.setSend_time(order_time);
							}
							bean.setOrder_no(order_no);
							// The position within this reply as text, so the third row gets "2".
							bean.setCurorder_no(i + "");
							// Skipped when the order was stored by an earlier load, so repeated
							// resumes do not insert again.
							if(!stored) {
								dbmanager.insertEticketBuyUserRecord(userId, bean);
							} 
							listData.add(bean);
						}
					}
					dbmanager.close();
					eticketAdapter = new ETicketOrderDetailAdapter(ETicketOrderDetailActivity.this, listData, flag);
					orderdetailList.setAdapter(eticketAdapter);
					orderdetailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							Intent intent = new Intent();
							// Only tickets the user still holds, with equal link ids, open the
							// detail screen; transferred ones get a toast.
							if(listData.get(arg2).getLink_id().equals(listData.get(arg2).getLink2_id())) {
								ETicketMyTicketBean detailBean = 
										listData.get(arg2).toETicketMyTicketBean(event_name);
								// Copied across because the detail screen picks its used or
								// expired stamp from use_num.
								detailBean.setUse_num(listData.get(arg2).getUse_num());
								intent.setClass(ETicketOrderDetailActivity.this, ETicketOneTicketInfoActivity.class);
								intent.putExtra("ticket_info", detailBean);
								// The detail screen fetches a QR code only when this state
								// contains "有效".
								intent.putExtra("ticket_state", listData.get(arg2).getTicket_state()) ;
								startActivity(intent);
							} else {
								Toast.makeText(ETicketOrderDetailActivity.this, "您已经转赠给他人！", Toast.LENGTH_LONG).show();
							}
						}				
					});				
				}
			}
		} else if(state.equals("OK")) {
			// recall_no was set by the confirming dialog just before the recall request was sent.
			Toast.makeText(ETicketOrderDetailActivity.this, recall_no + "已成功收回!", Toast.LENGTH_LONG).show();
			Toast.makeText(ETicketOrderDetailActivity.this, "成功收回", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(ETicketOrderDetailActivity.this, "收回失败", Toast.LENGTH_LONG).show();
			// initData resets sign to 0 and reloads the rows, so the row views changed by the
			// dialog return to the server's state.
			initData();
		}
	}
	
	private void showOrderDetailFromDatabase() {
		RecordDBmanager dbmanager = new RecordDBmanager(ETicketOrderDetailActivity.this);
		dbmanager.open();
		listData = dbmanager.getEticketUserBuyRecord(cnf_id, userId, order_no);
		dbmanager.close();
		// The stored rows are shown with flag 0 rather than the flag from the extras.
		eticketAdapter = new ETicketOrderDetailAdapter(ETicketOrderDetailActivity.this, listData, 0);
		orderdetailList.setAdapter(eticketAdapter);
	}
	
	/**
	 * 弹出确认提示
	 */
	public void createDialog(final Context myContext, 
			String cnf_id, String order_no, final String ticket_no, final TextView tx_username, final TextView tx_send,
			final LinearLayout layout) {
		 // Confirms recalling a transferred ticket. The row views update before the server request
		 // is sent (a refusal reloads them), and success is told once the reply says OK.
		 AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
	     builder.setMessage("收回后对方将无法使用该票，您确定要收回该票吗？");
	     builder.setTitle("提示");
	     builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	    	 public void onClick(DialogInterface dialog, int which) {
	           dialog.dismiss();
	           // The recalled ticket's row now shows the current user's USER_NO as its holder.
	           String username = SharedPreferencesManager.Getinstance(myContext).GetUserInfo().getUSER_NO();
	           tx_username.setText(username);
	           tx_send.setVisibility(View.VISIBLE);
	           layout.setVisibility(View.GONE);
	           recall_no = ticket_no;
	           // Set before sending so dealResult reads the reply as a recall; the request uses
	           // code 2 with the ticket number as its only value.
	           sign = 1;
		       String[] tableNames = new String[]{"电子票_收回"};
		       ArrayList<ArrayList<ArrayList<String>>> values = new ArrayList<ArrayList<ArrayList<String>>>();
		       ArrayList<ArrayList<String>> data = new ArrayList<ArrayList<String>>();
		       ArrayList<String> userData = new ArrayList<String>();
		       userData.add(ticket_no);  
		       data.add(userData);
		       values.add(data);
		       // Needs the asynData built by initData, which onResume runs before the list and its
		       // dialogs can appear.
		       asynData.executeJsonObject(2, tableNames, values);
	          }
	        });
	     builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	    	 public void onClick(DialogInterface dialog, int which) {
	          dialog.dismiss();
	         }
	        });
	     builder.create().show();
	 }
}
