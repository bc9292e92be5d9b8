/*
 * Shows an electronic-ticket order for confirmation and pays for it with Alipay or UnionPay.
 * Loading and paying both run through myHandler. initData requests a shopping ID, then dealResult
 * stores it and dealOrder builds the order list from the intent extras. After a payment succeeds,
 * one batch records the paid order and deletes each paid cart line, and the reply to that batch
 * opens the order detail. The payed flag tells dealResult which of the two requests it is
 * answering, and order_no, amount and orderList must be filled before any payment callback runs.
 */
package com.cn.brivofen.convention.activity.ticket.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.alipay.Alipy;
import com.cn.brivofen.convention.activity.ticket.adapter.ETicketOrderListAdapter;
import com.cn.brivofen.convention.activity.ticket.bean.ETicketConfirmOrderBean;
import com.cn.brivofen.convention.activity.ticket.bean.EticketOrderListBean;
import com.cn.brivofen.convention.activity.ticket.utils.AsynGetDatafromServer;
import com.cn.brivofen.convention.activity.union.OnActivityResult;
import com.cn.brivofen.convention.activity.union.UninoPayment;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;
import com.cn.brivofen.convention.activity.utils.activity.SysApplication;
import com.cn.brivofen.convention.activity.view.PayDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ETicketConfirmOrderActivity extends BaseActivity implements View.OnClickListener{

	private ListView list_confirm_order;
	private ETicketOrderListAdapter adapter;
	private ArrayList<EticketOrderListBean> orderList;
	private ImageView img_alipay,img_card;
	private TextView tx_order_amount,tx_order_eventname;
	private Button bt_next,bt_back,bt_wait;
	private PayDialog mypayDialog = null;
	/**
	 * amount holds the order total as a decimal string. It is parsed with Float.parseFloat at
	 * purchase and sent unchanged in the payment record.
	 */
	private String amount,order_no,userId,shopId,cnf_id,order_count,order_detail,order_time;
	private String order_eventname;
	private AsynGetDatafromServer asynData;
	/**
	 * False while the shopping-ID request is outstanding and true once the paid-order batch is
	 * sent. dealResult branches on it.
	 */
	private boolean payed=false;
	private int paysign=0;//支付方式，0:支付宝，1：银联
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eticket_confirm_order);
		SysApplication.getInstance().addActivity(this);
		initTitle("订单确认", true, false);
		setTitleBackgroud(R.color.white);
		initView();
		initData();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Clears any progress dialog left from before a payment screen was opened, once the user
		// returns here.
		dismisProgressDialog();
	}
	
	@Override
	public void initView() {
		list_confirm_order=(ListView) findViewById(R.id.list_confirm);
		img_alipay=(ImageView) findViewById(R.id.select_alipay);
		img_card=(ImageView) findViewById(R.id.select_card);
		img_alipay.setOnClickListener(this);
		img_card.setOnClickListener(this);
		bt_next=(Button) findViewById(R.id.eticket_confirm_buy);
		bt_next.setOnClickListener(this);
		tx_order_amount=(TextView) findViewById(R.id.ticket_amount);
		tx_order_eventname=(TextView) findViewById(R.id.eticket_confirm_order_eventname);
	}

	@Override
	public void initData() {
		cnf_id=SharedPreferencesManager.Getinstance(this).GetConfId();
		userId=SharedPreferencesManager.Getinstance(this).GetUserInfo().getMEMBER_ID();
		// The handler given here receives the result codes that drive dealResult and the steps
		// after payment.
		asynData=new AsynGetDatafromServer(ETicketConfirmOrderActivity.this, myHandler);
		getShoppingId();
	}
	/**
	 * Builds orderList from one of two shapes of extras. If a serialized "orderList" is present,
	 * the shared order_no is stamped on each order. Otherwise the single-ticket extras are wrapped
	 * into one EticketOrderListBean holding one ETicketConfirmOrderBean.
	 */
	private void dealOrder(){
		Bundle bundle = getIntent().getExtras();
		if(bundle==null){
		}else{
			orderList=(ArrayList<EticketOrderListBean>) bundle.getSerializable("orderList");
			amount=bundle.getString("orderAmount");
			order_no=bundle.getString("order_no");
			if(orderList==null){
				orderList=new ArrayList<EticketOrderListBean>();
				order_count=bundle.getString("order_count");
				// In the single-ticket shape the total comes from "order_amount", replacing the
				// value read from "orderAmount" above.
				amount=bundle.getString("order_amount");
				order_detail=bundle.getString("order_detail");
				order_time=bundle.getString("order_time");
				order_eventname=bundle.getString("order_eventname");
				String ticket_kind=bundle.getString("ticket_kind");
				String ticket_count=bundle.getString("order_count");
				String ticket_icon=bundle.getString("ticket_icon");
				tx_order_eventname.setText(order_eventname);
				if(order_time==null || order_no.equals("")){
					// Falls back to the current time in year-month-day hour:minute:second form.
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					order_time=sdf.format(new Date());
				}
				ArrayList<ETicketConfirmOrderBean> arrayList=new ArrayList<ETicketConfirmOrderBean>();
				EticketOrderListBean orderBean=new EticketOrderListBean();
				// shopId must already be set by dealResult, which is why dealOrder runs only after
				// the shopping-ID reply.
				ETicketConfirmOrderBean bean=new ETicketConfirmOrderBean(ticket_icon, ticket_kind, ticket_count, order_time, shopId, amount, "", "", "","","");
				arrayList.add(bean);
				orderBean.setList(arrayList);
				orderBean.setConf_name(order_eventname);
				orderBean.setOrder_no(order_no);
				orderBean.setOrder_amount(amount);
				orderList.add(orderBean);
			}else{
				for(int i=0;i<orderList.size();i++){
					orderList.get(i).setOrder_no(order_no);
				}
			}
		}
		// The total is wrapped in an orange font tag and rendered by Html.fromHtml. For example,
		// an amount of "30.00" shows as 共计：30.00元 with the number in orange.
		String amountStr = "共计：<font color="+"#ff7800"+" size="+"5"+">"+amount
				 +"元</font>";
		 tx_order_amount.setText(Html.fromHtml(amountStr));
		adapter=new ETicketOrderListAdapter(this, orderList, 0,2);
		list_confirm_order.setAdapter(adapter);
		CommenMethods.setListViewHeightBasedOnChildren(list_confirm_order);
	}
	
	/**
	 * Requests the cart's shopping ID for the current user. The reply reaches dealResult through
	 * myHandler.
	 */
	private void  getShoppingId(){
		// Reset here so that dealResult treats the reply as the shopping-ID answer rather than a
		// payment confirmation.
		payed = false;
		showProgressDialog();
		String tables[]={"电子票_获取购物车ID"};
		// Request arguments are nested as one group per table, each holding rows of values. Here
		// there is one table with one row containing userId.
		ArrayList<ArrayList<ArrayList<String>>> values=new ArrayList<ArrayList<ArrayList<String>>>();
		ArrayList<ArrayList<String>> valuePay = new ArrayList<ArrayList<String>>();
	    ArrayList<String> pays=new ArrayList<String>();
	    pays.add(userId);
	    valuePay.add(pays);
	    values.add(valuePay);
	    asynData.executeJsonObject(1, tables, values);
	}
	
	/**
	 * Dispatches results posted by AsynGetDatafromServer and OnActivityResult. Every message first
	 * dismisses the progress dialog.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismisProgressDialog();
			// Code 2 answers either request, and dealResult tells them apart by payed.
			if (msg.what == 2) {
				dismisProgressDialog();
				// 关闭progressdialog
				dealResult();
			} else if (msg.what == 4) {
				Toast.makeText(ETicketConfirmOrderActivity.this,
						R.string.internet_not, Toast.LENGTH_LONG).show();
			} else if (msg.what == 9) {
				Toast.makeText(ETicketConfirmOrderActivity.this, "访问服务器异常!",
						Toast.LENGTH_LONG).show();
			} else if(msg.what==11||msg.what==12||msg.what==13||msg.what==14){//银联支付回调操作
				
			}else if (msg.what == 15) {
				//支付成功，显示订单详情
				dismisProgressDialog();
				// Code 15 is posted by dealResult after a confirmed payment. It opens the detail
				// for order_no and closes this screen, and closes ETicketConventionActivity too
				// when its instance is set.
				Intent intent=new Intent();
				intent.setClass(ETicketConfirmOrderActivity.this, ETicketOrderDetailActivity.class);
				  intent.putExtra("order_no", order_no);
				  startActivity(intent);
				  finish();
				   if(ETicketConventionActivity.mInstance!=null){
					   ETicketConventionActivity.mInstance.finish();
			        }
			}else if(msg.what==16){
				//银联支付成功，插入订单
				UnionInsertAccount();
			}
		}
	};

	/**
	 * Reads the server state of the last request. On "OK" a payment reply shows success and posts
	 * code 15, while the first reply stores the first SHOPPING_ID item and builds the order. Any
	 * other state shows a toast only for a payment reply, so a failed first request leaves no
	 * order shown.
	 */
	private void dealResult() {
		String state = asynData.getState();
		if("OK".equals(state)){
			if(payed){
				Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
				myHandler.sendEmptyMessage(15);
				//显示订单详情界面
				
			}else{
				shopId=asynData.getItem(0, "SHOPPING_ID");
				dealOrder();
			}
		}else{
			if(payed){
				Toast.makeText(this, "更新支付状态失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.eticket_confirm_buy://购买
			if (amount == null) break;//订单还未显示
			// amount is a decimal string such as "30.00", and parseFloat throws on a non-numeric
			// value.
			float payAmount=Float.parseFloat(amount);
			showProgressDialog();
			// paysign picks the provider. Alipay reports success through onPaySuccessful, while
			// the UnionPay result comes back through onActivityResult.
			if(paysign==0){
               new Alipy(payAmount, this, "", onPaySuccessful).Pay();
			}else{
				new UninoPayment(9, payAmount, this, "", "", onTnNoGet, "").Pay();
			}
			break;
		case R.id.select_alipay://选中支付宝
			img_alipay.setImageResource(R.drawable.icon_select_active);
			img_card.setImageResource(R.drawable.icon_select);
			// The two images act as a radio pair: selecting one resets the other's icon.
			paysign=0;
			break;
		case R.id.select_card://选中银联
			img_alipay.setImageResource(R.drawable.icon_select);
			img_card.setImageResource(R.drawable.icon_select_active);
			paysign=1;
			break;
		}
	}
	
	/**
	 * Called from OnActivityResult during the UnionPay flow. It replaces asynData with a fresh
	 * instance bound to myHandler before handing off to the pay dialog.
	 */
	OnActivityResult.Iinsertaccount iinsertaccount = new OnActivityResult.Iinsertaccount() {

		@Override
		public void InsertintoAccount() {
			if (mypayDialog != null) {
				asynData = new AsynGetDatafromServer(ETicketConfirmOrderActivity.this,
						myHandler);
				mypayDialog.UnionInsertAccount(asynData, order_no,amount);
			}

		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All UnionPay result handling goes to OnActivityResult, which reports back through
		// iinsertaccount and myHandler codes such as 16.
		new OnActivityResult(requestCode, resultCode, data, this, iinsertaccount,
				myHandler);
	}
	
	/**
	 * Sends one batch for a UnionPay payment. Table 0 records order_no, the method label and
	 * amount, and each following table deletes one cart line. For example, two orders with 3 and 1
	 * lines give size 4, a tables1 array of length 5 and five value groups.
	 */
	public void UnionInsertAccount() {
		int size=0;
		for(int i=0;i<orderList.size();i++){
			size+=orderList.get(i).getList().size();
		}
		String tables1[]=new String[size+1];
		ArrayList<ArrayList<ArrayList<String>>> values1=new ArrayList<ArrayList<ArrayList<String>>>();
		tables1[0]="电子票_插入支付订单";
		ArrayList<ArrayList<String>> valuePay=new ArrayList<ArrayList<String>>();
		ArrayList<String> pays=new ArrayList<String>();
		pays.add(order_no);
		pays.add("银联支付");
		pays.add(amount);
	    valuePay.add(pays);
	    values1.add(valuePay);
	    int index=1;
	    for(int i=0;i<orderList.size();i++){
	    	for(int j=0;j<orderList.get(i).getList().size();j++){
	    		tables1[index]="电子票_购物车删除";
	    		ArrayList<ArrayList<String>> valueID=new ArrayList<ArrayList<String>>();
	    		ArrayList<String> orders=new ArrayList<String>();
	    		// Each line item's own order number identifies the cart row to delete, not the
	    		// shared order_no.
	    		orders.add(orderList.get(i).getList().get(j).getOrderNo());
	    		 valueID.add(orders);
	    		 values1.add(valueID);
	    		 index++;
	    	}
	    }
	    // Set before the request so that its reply takes the payment branch in dealResult.
	    payed = true;
	    asynData.executeJsonObject(2, tables1, values1);
	}

	UninoPayment.IOnTnNoGet onTnNoGet = new UninoPayment.IOnTnNoGet() {

		@Override
		public void OnTnNoGet(String tn, String orderNumber) {//返回银联流水号和订单号
			tnNo=tn;
			ETicketConfirmOrderActivity.this.orderNumber=orderNumber;
		}
	};
	
	private String tnNo, orderNumber;
	/**
	 * Alipay success callback. It builds the same record-then-delete batch as UnionInsertAccount
	 * and differs only in the method label.
	 */
	Alipy.IonPaySuccessful onPaySuccessful = new Alipy.IonPaySuccessful() {

		@Override
		public void OnPaySuccesssful(String ordetNo) {
			Toast.makeText(ETicketConfirmOrderActivity.this, ordetNo+"支付成功", Toast.LENGTH_LONG).show();
			int size=0;
			for(int i=0;i<orderList.size();i++){
				size+=orderList.get(i).getList().size();
			}
			String tables1[]=new String[size+1];
			ArrayList<ArrayList<ArrayList<String>>> values1=new ArrayList<ArrayList<ArrayList<String>>>();
			tables1[0]="电子票_插入支付订单";
			ArrayList<ArrayList<String>> valuePay=new ArrayList<ArrayList<String>>();
			ArrayList<String> pays=new ArrayList<String>();
			pays.add(order_no);
			pays.add("支付宝");
			pays.add(amount);
		    valuePay.add(pays);
		    values1.add(valuePay);
		    int index=1;
		    for(int i=0;i<orderList.size();i++){
		    	for(int j=0;j<orderList.get(i).getList().size();j++){
		    		tables1[index]="电子票_购物车删除";
		    		ArrayList<ArrayList<String>> valueID=new ArrayList<ArrayList<String>>();
		    		ArrayList<String> orders=new ArrayList<String>();
		    		orders.add(orderList.get(i).getList().get(j).getOrderNo());
		    		 valueID.add(orders);
		    		 values1.add(valueID);
		    		 index++;
		    	}
		    }
		    // As in UnionInsertAccount, payed must be true before the request so the OK reply
		    // opens the order detail instead of rebuilding the order.
		    payed=true;
			asynData.executeJsonObject(2, tables1, values1);
		}
	};
	
	 /**
	  * Back is intercepted so the user must confirm leaving an unpaid order. Returning true stops
	  * the default finish.
	  */
	 @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {

       if ((keyCode == KeyEvent.KEYCODE_BACK)) {// 如果返回键按下
         createDialog();
         return true;
       } else {
         return super.onKeyDown(keyCode, event);
       }
     }
	 
	 /**
	  * The warning text includes the payment time limit in minutes, read from the preferences key
	  * ETICKETPAYMINIUTE. Only the positive button closes the screen.
	  */
	 private void createDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String pay_miniute=SharedPreferencesManager.Getinstance(this).GetString("ETICKETPAYMINIUTE");
			builder.setMessage("请您及时支付，如果您未在"+pay_miniute+"分钟之内支付系统自动将取消的订单，你确定要退出吗？");
			builder.setTitle("提示");
			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	 
	 private void createExitDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String pay_miniute=SharedPreferencesManager.Getinstance(this).GetString("ETICKETPAYMINIUTE");
			builder.setMessage("您确定要放弃该订单吗？");
			builder.setTitle("提示");
			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
							asynData = new AsynGetDatafromServer(ETicketConfirmOrderActivity.this,
									myHandler);
							String tables[]={"电子票_删除订单"};
							ArrayList<ArrayList<ArrayList<String>>> values=new ArrayList<ArrayList<ArrayList<String>>>();
							 ArrayList<ArrayList<String>> valueID=new ArrayList<ArrayList<String>>();
						     ArrayList<String> orders=new ArrayList<String>();
						     orders.add(order_no);
						     valueID.add(orders);
						     values.add(valueID);
						     asynData.executeJsonObject(2, tables, values);
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
}
