/*
 * Shows one e-ticket's details and lets the user pick a quantity. It then either adds the ticket
 * to the server cart or creates an order and opens the order confirmation screen. onCreate binds
 * the views, and initData sends a two-query detail request. Every server reply comes back through
 * the handler to dealResult, which uses isBuy to tell a detail load from an order or a cart
 * insert. Buying may first pass through the card-binding screen, whose chosen card comes back
 * through shared preferences in onActivityResult.
 */
package com.cn.brivofen.convention.activity.ticket.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.db.RecordDBmanager;
import com.cn.brivofen.convention.activity.ticket.bean.ETicketBuyOrderBean;
import com.cn.brivofen.convention.activity.ticket.bean.ETicketPricesBean;
import com.cn.brivofen.convention.activity.ticket.utils.AsynGetDatafromServer;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.utils.ScreenManager;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;
import com.cn.brivofen.convention.activity.utils.activity.SysApplication;

import java.util.ArrayList;

/*
 * 票的详细滴
 */
public class ETicketDetailActivity extends BaseActivity implements View.OnClickListener{
	private String cnf_id = null;//会议ID
	private String sign = null;//标识，如果是从会议入口进来的，null；从观众入口，我要买票进来的，不为空
	private String act_id;//票的所属活动ID
	private String login_id = "";//登录人的ID
	private String card_type;//绑定证件的类型
	private String card_num;//绑定证件的号码
	private String card_names;//绑定证件的列表
	private String defaultPrice;//默认价格
	private String ticket_kind;//票的类别
	private String ticket_notes = "";//票价格备注信息
	private String ticket_id;//票的ID
	private String ticket_price;//票的价格
	private String ticket_icon;//票的图标
	private String ticket_count;//票的数量
	private String ticket_sdate;//票的开始使用时间
	private String ticket_edate;//票的结束使用时间
	private String ticket_image;//票的图片
	private String ticket_detail;//票的详细信息
	private String confName;//票所属会议的名字
	private String systemTime;//系统时间
	
	private TextView tx_ticket_price;//票的价格
	private TextView tx_ticket_kind;//票的类别
	private TextView tx_ticket_time;//票的时间
	private TextView tx_ticket_detail;//票的详细信息
	private TextView tx_ticket_notes;//票的价格备注信息
	private TextView tx_amount;//票的价格和数量信息
	private TextView tx_sold_numm;//已出售多少张票
	private TextView bt_buy;//立即购买
	private TextView bt_cart;//加入购物车
	private TextView bt_phone;//拨打电话
	private String phone;//所属活动的客服的电话
	private EditText et_ticket_count;//用户填写的购票数量
	private ImageView iv_count_des;//票数减1的按钮
	private ImageView iv_count_asc;//票数加1的按钮
	
	private ArrayList<ETicketPricesBean> priceList;//单位时间段的价格list
	/**
	 * Starts at 1 or at the "count" extra. The stepper keeps it between 1 and limit, but purchases
	 * read the number typed into et_ticket_count instead.
	 */
	private int count = 1;//默认的票数
	/**
	 * Replaced by the server's MAXNUM in showTicketDetail when that value is non-empty.
	 */
	private int limit = 100;//默认的票数限制
	
	private String order_no;
	/**
	 * Local order sequence number. It stays null until the first purchase attempt inserts a local
	 * record; later attempts from this screen update that record instead of inserting another.
	 */
	private String  curorder_no;
	
	private ETicketBuyOrderBean orderbean;
	private AsynGetDatafromServer asynData; //与服务器交互
	private ImageView bt_back;//返回按钮
	private ImageView title_cart;//购物车按钮
	private ImageView ticketImage;//票的图片
	
	/**
	 * Also routes dealResult. It stays 0 until a buy or cart button is pressed, so a reply that
	 * arrives while it is 0 is treated as the detail load.
	 */
	private int isBuy = 0;//是否购买，1：购买，2：加入购物车
	
	/**
	 * Order total, set only in ticketBuyControl and reused by the local record, the order request
	 * and the confirmation extras. The display code computes its own local totals.
	 */
	private float ticket_amount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eticket_detail);
		
		initTitle("票的详情", true, true);
		
		//将Activity加入应用程序对象管理器
		SysApplication.getInstance().addActivity(this);
		// initView must run first because initData writes into et_ticket_count.
		initView();
		initData();
	}
	public void initView() {
		ticketImage = (ImageView)findViewById(R.id.eticket_detail_image_view);
		// Sizes the top image from ScreenManager's layout params before any image is loaded.
		LinearLayout.LayoutParams layoutParams = ScreenManager.GetTopImageLayputParams(ETicketDetailActivity.this);
		ticketImage.setLayoutParams(layoutParams);
		bt_back = (ImageView) findViewById(R.id.details_imageview_gohome);
		bt_back.setOnClickListener(this);
		title_cart = (ImageView) findViewById(R.id.details_imageview_right);
		title_cart.setImageResource(R.drawable.ticket_menu03_active);
		title_cart.setOnClickListener(this);
		
		bt_buy = (TextView)findViewById(R.id.eticket_buy);
		bt_buy.setOnClickListener(this);
		
		bt_phone = (TextView)findViewById(R.id.eticket_phone);
		bt_phone.setOnClickListener(this);
		Drawable d = getResources().getDrawable(R.drawable.ticket_phone02);
		// setCompoundDrawables needs explicit bounds, so the phone icon is fixed at 40x40 pixels.
		d.setBounds(0,0,40,40);
		bt_phone.setCompoundDrawables(d, null, null, null);
		bt_phone.setOnClickListener(this);
		
		bt_cart = (TextView)findViewById(R.id.eticket_cart);
		bt_cart.setOnClickListener(this);
		
		tx_ticket_kind = (TextView)findViewById(R.id.eticket_detail_kind);
		tx_ticket_price = (TextView)findViewById(R.id.eticket_detail_price);
		tx_sold_numm = (TextView)findViewById(R.id.eticket_payed);
		tx_ticket_time = (TextView)findViewById(R.id.eticket_detail_time);
		tx_ticket_detail = (TextView)findViewById(R.id.eticket_detail_info);
		tx_ticket_notes = (TextView)findViewById(R.id.eticket_detail_notes);
		tx_amount = (TextView)findViewById(R.id.eticket_amount);
		et_ticket_count = (EditText)findViewById(R.id.eticket_detail_count);
		iv_count_des = (ImageView)findViewById(R.id.eticket_detail_count_des);
		iv_count_asc = (ImageView)findViewById(R.id.eticket_detail_count_asc);
		iv_count_asc.setOnClickListener(this);
		iv_count_des.setOnClickListener(this);
	}
	public void initData() {
		//接收从上一页面传过来的TypeId
		Bundle bundle = ETicketDetailActivity.this.getIntent().getExtras();
		// Without extras, ticket_id stays null and count stays 1. The "count" extra arrives as a
		// string and is parsed with Integer.valueOf.
		if(bundle != null) {
			ticket_id = bundle.getString("typeID");
			confName = bundle.getString("eventname");
			cnf_id = bundle.getString("confId");
			sign = bundle.getString("sign");
			String countStr = bundle.getString("count");
			if(countStr!=null)
			count = Integer.valueOf(countStr);
		}
		// Member ID of the logged-in user, sent with cart and order requests and used as a key for
		// local order records.
		login_id = SharedPreferencesManager.Getinstance(ETicketDetailActivity.this).GetUserInfo().getMEMBER_ID();
		
		et_ticket_count.setText(count+"");
		//和服务器系统时间同步
		String timeStampStr = SharedPreferencesManager.Getinstance(	this).GetString("TIMESTAMP");
		// TIMESTAMP is an offset subtracted from the device clock, e.g. device time 105000 with
		// offset 5000 gives 100000. With no stored value the offset is 0 and device time is used.
		long timeStamp = timeStampStr == null ? 0 : Long.parseLong(timeStampStr);
		long curTime = CommenMethods.getCurrentStrTime();
		long sysTime = curTime - timeStamp;
		// systemTime is the formatted reference time that getCurrentPrice compares against the
		// price periods.
		systemTime = CommenMethods.getStrTime(sysTime+"");
		
		// Replies from this object are posted to handler and read back through getItem and
		// getState.
		asynData = new AsynGetDatafromServer(ETicketDetailActivity.this, handler);
		
		String[] tables = {"电子票_获取票品详情","电子票_获取某票品报价"};
		ArrayList<ArrayList<ArrayList<String>>> values = new ArrayList<ArrayList<ArrayList<String>>>();
		//两个查询使用同一组参数：票的ID
		ArrayList<ArrayList<String>> valuesKinds = new ArrayList<ArrayList<String>>();
		ArrayList<String> kinds = new ArrayList<String>();
		kinds.add(ticket_id);
		valuesKinds.add(kinds);
		values.add(valuesKinds);
		values.add(valuesKinds);
		// The handler dismisses this dialog for every reply message.
		showProgressDialog();
		// Request code 1. Since isBuy is still 0, dealResult answers this reply with
		// showTicketDetail.
		asynData.executeJsonObject(1, tables, values);
		
	}
	
	/**
	 * Fills the screen from row 0 of the reply and sets act_id, phone, card_names, defaultPrice,
	 * priceList and limit. The buy, cart and stepper actions rely on these fields, so they assume
	 * this has already run.
	 */
	private void showTicketDetail() {
		if(asynData.getItem(0,"TYPENAME")!=null){//显示票的详情
			ticket_kind = asynData.getItem(0,"TYPENAME");
			tx_ticket_kind.setText(ticket_kind);
		}
		String st_date = asynData.getItem(0,"ST_USEDATE");
		String ed_date = asynData.getItem(0,"ED_USEDATE");
		// The ticket's CNF_ID becomes act_id, the first parameter of the cart insert.
		act_id = asynData.getItem(0,"CNF_ID");
		tx_ticket_time.setText(st_date+"至"+ed_date);
		tx_ticket_detail.setText(asynData.getItem(0,"REMARK_C"));
		defaultPrice = asynData.getItem(0,"PRICE");
		card_names = asynData.getItem(0,"CARD_NAME");
		priceList = CommenMethods.getTicketUnitPrice(asynData);
		phone = asynData.getItem(0,"PHONE");
		String sold_numm = asynData.getItem(0,"NUM");
		// An empty NUM shows 0 sold. The font tag colours only the number once Html.fromHtml
		// renders it.
		if(sold_numm.equals("")){
			sold_numm = "0";
		}
		sold_numm = "已售出"+"<font color=#ff7800>"+sold_numm+"</font>"+"张";
		tx_sold_numm.setText(Html.fromHtml(sold_numm));
		ticket_icon = asynData.getItem(0, "URL_PIC");
		// A non-empty URL_PIC is appended to Constant.URLPATH and loaded by Glide; otherwise a
		// fixed background is shown.
		if(ticket_icon!=null&&ticket_icon.length()>0)
		Glide.with(ETicketDetailActivity.this).load(Constant.URLPATH+ticket_icon).into(ticketImage);
		else 
			ticketImage.setBackgroundResource(R.drawable.image_bg);
		//处理备注信息
		for(int i = 0;i<priceList.size();i++){
			// Each price period adds an entry such as "D前 2张起 50元; \n" when nums is 2, or "D前 1张
			// 50元; \n" when it is 1, where D is the period's start date.
			ticket_notes = ticket_notes+priceList.get(i).getSt_date()+"前 ";
			int num = Integer.valueOf(priceList.get(i).getNums());
			if(num>1){
				ticket_notes = ticket_notes+num+"张起 ";
			}
			else{
				ticket_notes = ticket_notes+num+"张 ";
			}
			ticket_notes = ticket_notes+priceList.get(i).getUnit_price()+"元; \n";			
		}
		
		//处理显示的价格匹配到当前时间的价格
		ticket_price = CommenMethods.getCurrentPrice(priceList, count,systemTime);
		// A null or empty match falls back to PRICE. A whole number gains ".00", so "80" shows as
		// "80.00" while "80.5" is left as is.
		if((ticket_price==null||"".equals(ticket_price))){
			ticket_price = defaultPrice;
		}
		if(!ticket_price.contains(".")){
			ticket_price = ticket_price+".00";
		}
		//去掉备注信息末尾的分隔符
		
		if (ticket_notes.length()>1) {
			// Drops the trailing "; \n", three characters, so "D前 2张起 50元; \n" ends as "D前 2张起
			// 50元". With no price periods the notes stay empty and this is skipped.
			ticket_notes = ticket_notes.substring(0, ticket_notes.length()-3 );
		} 
		tx_ticket_price.setText("￥"+ticket_price);
		tx_ticket_notes.setText(ticket_notes);
		
		//计算总价，保留两位小数
		float amount = Float.parseFloat(ticket_price)*count;
		// This local shadows the field, so the field ticket_amount is not changed here.
		float ticket_amount = Math.round(amount*100)/(float)100;
		
		String eticket_amount = "(共"+count+"张)"+"<font color=#ff7800>"+ticket_amount+"元</font>";
		tx_amount.setText(Html.fromHtml(eticket_amount));
		
		String ticket_limit = asynData.getItem(0,"MAXNUM");
		// MAXNUM replaces the default limit of 100 only when present and non-empty.
		if(ticket_limit!=null&&!ticket_limit.equals("")){
			limit = Integer.valueOf(ticket_limit);
		}
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.details_imageview_gohome:
			// Closes the screen only while orderbean is null.
			if(orderbean==null)
			finish();
			break;
		case R.id.details_imageview_right:
			// Opens the main ticket screen on index 1 and closes this screen and the static
			// ETicketMainActivity instance. It also closes ETicketConventionActivity's instance
			// when sign is null, meaning the user came in through the conference entry.
			Intent intent0 = new Intent();
			intent0.setClass(ETicketDetailActivity.this, ETicketMainActivity.class);
			intent0.putExtra("index", 1);
			startActivity(intent0);
			finish();
			if(sign==null){
				ETicketConventionActivity.mInstance.finish();
			}
			ETicketMainActivity.mInstance.finish();
			break;
		case R.id.eticket_phone:
			if (phone==null||phone.equals("")) {
				Toast.makeText(ETicketDetailActivity.this, "很遗憾，客服没有留下电话！", Toast.LENGTH_LONG).show();
			}
			else {
			// ACTION_VIEW with a tel: URI opens the dialer with the number filled in rather than
			// placing the call.
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("tel:" + phone));
			startActivity(intent);
			}
			break;

		case R.id.eticket_cart:
			// isBuy is set before ticketBuyControl because onActivityResult and dealResult later
			// read it to choose cart or order handling.
			isBuy = 2;
		ticketBuyControl(1);
			break;
		case R.id.eticket_buy:
			isBuy = 1;
			ticketBuyControl(0);
			break;
		case R.id.eticket_detail_count_des:
			// Decrement stops at 1. The plus icon is re-enabled since count is now below limit,
			// and the unit price is matched again because it depends on quantity.
			if (count>1) {
			count--;
			iv_count_asc.setImageResource(R.drawable.ticket_price_plus_active);
			ticket_price = CommenMethods.getCurrentPrice(priceList,count,systemTime);
			if (ticket_price.equals("")) {
				ticket_price = defaultPrice;
			}
			if(!ticket_price.contains(".")){
				ticket_price = ticket_price+".00";
			}
			tx_ticket_price.setText("￥"+ticket_price);
			//计算总价，保留两位小数
			float amount = Float.parseFloat(ticket_price)*count;
			float ticket_amount = Math.round(amount*100)/(float)100;
			String eticket_amount = "(共"+count+"张)"+"<font color=#ff7800>"+ticket_amount+"元</font>";
			tx_amount.setText(Html.fromHtml(eticket_amount));
			}
			// At 1 the minus button shows its inactive image. The text field is always rewritten
			// with count, discarding any typed value.
			if (count==1) {
			iv_count_des.setImageResource(R.drawable.ticket_price_minus);
			}
			et_ticket_count.setText(count+"");
			break;
		case R.id.eticket_detail_count_asc:
			// Increment stops at limit; e.g. with MAXNUM 5, a click at 5 changes nothing but still
			// shows the limit toast.
			if (count<limit) {
			count++;
			iv_count_des.setImageResource(R.drawable.ticket_price_minus_active);
			if(count<=limit){
			et_ticket_count.setText(count+"");
			ticket_price = CommenMethods.getCurrentPrice(priceList,count,systemTime);
			if (ticket_price.equals("")) {
				ticket_price = defaultPrice;
			}
			if(!ticket_price.contains(".")){
				ticket_price = ticket_price+".00";
			}
			tx_ticket_price.setText("￥"+ticket_price);
			//计算总价，保留两位小数
			float amount = Float.parseFloat(ticket_price)*count;
			float ticket_amount = Math.round(amount*100)/(float)100;
			String eticket_amount = "(共"+count+"张)"+"<font color=#ff7800>"+ticket_amount+"元</font>";
			tx_amount.setText(Html.fromHtml(eticket_amount));
			}
			}
			// Reaching limit switches the plus button to its inactive image and tells the user the
			// maximum.
			if (count==limit) {
				iv_count_asc.setImageResource(R.drawable.ticket_price_plus);
				Toast.makeText(ETicketDetailActivity.this, "您一次最多可以买"+limit+"张哦！", Toast.LENGTH_SHORT).show();
			}
			
			break;
		default:
			break;
		}
	}
	//对购买票的控制，是否立即购买还是加入购物车,加入对没有绑定身份的提示
	private void ticketBuyControl(int sign){
		// Validates the typed quantity, prices it and sets the ticket_amount field. It then
		// continues to order or cart when no card is needed, or opens ETicketBindCardActivity
		// first. The int parameter sign (0 order, otherwise cart) hides the field of the same
		// name.
		ticket_count = et_ticket_count.getText().toString();
		String priceStr = CommenMethods.getDigitfromString(ticket_price);
		float price = Float.parseFloat(priceStr);
		// An empty field, or one starting with "0" such as "0" or "05", is rejected with a dialog
		// and nothing is sent.
		if (ticket_count.equals("")) {
			CommenMethods.createDialog("请填写购票数量！", ETicketDetailActivity.this);
		}
		else if (ticket_count.substring(0, 1).equals("0")) {
			CommenMethods.createDialog("填写的数量有误，请您重新填写！", ETicketDetailActivity.this);
		}
		else{
			//按填写的数量匹配价格
			ticket_price = CommenMethods.getCurrentPrice(priceList, Integer.valueOf(ticket_count), systemTime);
			// Same fallback as the display code: an empty match uses defaultPrice, and whole
			// numbers gain ".00".
			ticket_price = ticket_price.equals("") ? defaultPrice : ticket_price;
			if(!ticket_price.contains(".")){
				ticket_price = ticket_price+".00";
			}
			price = Float.parseFloat(ticket_price);
			//计算总价，保留两位小数
			ticket_amount = Integer.valueOf(ticket_count)*price;
			ticket_amount = Math.round(ticket_amount*100)/(float)100;
			// An empty card_names means no binding step. Otherwise the bind screen's result
			// arrives in onActivityResult, which continues the purchase.
			if (card_names.equals("")) {
				if (sign==0) {
					goToETicketBuyTicketActivity();
				}
				else {
					insertCart(); 
				}
			}
			else {
				Intent bIntent = new Intent();
				bIntent.setClass(ETicketDetailActivity.this, ETicketBindCardActivity.class);
				bIntent.putExtra("bind_cards", card_names);
				startActivityForResult(bIntent, 0);
			}
		}
	}
	/**
	 * Sends request code 2 with one row: act_id, ticket_id, quantity, unit price, member ID, card
	 * type and card number. The card values are whatever onActivityResult last read, null before
	 * that, and the reply reaches dealResult with isBuy 2.
	 */
	private void insertCart(){
		showProgressDialog();
		String[] tables = new String[1];
		tables[0] = "电子票_插入购物车";
		ArrayList<ArrayList<ArrayList<String>>> values = new ArrayList<ArrayList<ArrayList<String>>>();
		ArrayList<ArrayList<String>> valueOrder = new ArrayList<ArrayList<String>>();
		ArrayList<String> value = new ArrayList<String>();
		value.add(act_id);
		value.add(ticket_id);
		value.add(ticket_count);
		value.add(ticket_price);
		value.add(login_id);
		value.add(card_type);
		value.add(card_num);
		valueOrder.add(value);
		values.add(valueOrder);
		asynData.executeJsonObject(2, tables, values);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any returning request, whatever its requestCode or resultCode. The bind
		// screen's choice comes through shared preferences, not the Intent.
		super.onActivityResult(requestCode, resultCode, data);
		card_type = SharedPreferencesManager.Getinstance(ETicketDetailActivity.this).GetString("eticketbindcardtype");
		card_num = SharedPreferencesManager.Getinstance(ETicketDetailActivity.this).GetString("eticketbindcardnum");
		// A non-null card type means a card was chosen, so both keys are cleared so that a later
		// return cannot reuse them. The action chosen by isBuy then resumes; with a null type
		// nothing is sent.
		if (card_type!=null) {
			SharedPreferencesManager.Getinstance(ETicketDetailActivity.this).SaveString("eticketbindcardnum", null);
			SharedPreferencesManager.Getinstance(ETicketDetailActivity.this).SaveString("eticketbindcardtype", null);
			if (isBuy == 2) insertCart(); else goToETicketBuyTicketActivity();
		}
	}
	/**
	 * Records the order locally first, then sends a four-step batch: cart insert, order insert,
	 * order line insert and a query for the new order ID. Each tables[i] takes values.get(i) as
	 * its parameter rows.
	 */
	private void goToETicketBuyTicketActivity(){
		showProgressDialog();
		//不管有么有网，先进行本地的存储
		RecordDBmanager dbmanager = new RecordDBmanager(this);
		dbmanager.open();
		// The first attempt numbers the record as the count of stored records for this conference,
		// member and order_no plus one, e.g. 2 existing records give "3". Later attempts only
		// update quantity and total.
		if (curorder_no == null) {
			int ordercount = dbmanager.getEticketOrderRecordCount(cnf_id, login_id, order_no); //得到本地存储该活动下该用户的所有购票的条数，
			curorder_no = ordercount+1+"";	
			dbmanager.insertEticketOrderRecord(cnf_id, login_id, order_no, curorder_no, ticket_kind, ticket_price, ticket_count, ticket_amount+"", ticket_sdate, ticket_edate, ticket_detail, limit+"", ticket_image,ticket_id,card_type,card_num);
		}
		else {
			dbmanager.updateEticketOrderRecord(cnf_id, login_id, order_no, curorder_no, ticket_count, ticket_amount+"");
		}
		// The database is closed before the network call, so the local record exists even if the
		// request fails.
		dbmanager.close();
		
		//首先将选到的票插入购物车
		ArrayList<ArrayList<String>> valueCart = new ArrayList<ArrayList<String>>();
		ArrayList<String> value = new ArrayList<String>();
		value.add(act_id);
		value.add(ticket_id);
		value.add(ticket_count);
		value.add(ticket_price);
		value.add(login_id);
		value.add(card_type);
		value.add(card_num);
		valueCart.add(value);
		//将上面插入购物车的数据在插入订单
		ArrayList<ArrayList<String>> valueOrder = new ArrayList<ArrayList<String>>();
		ArrayList<String> value0 = new ArrayList<String>();
		value0.add(ticket_amount+"");
		value0.add(login_id);
		valueOrder.add(value0);
		//订单list的数据
		ArrayList<ArrayList<String>> valueList = new ArrayList<ArrayList<String>>();
		ArrayList<String> value1 = new ArrayList<String>();
		value1.add(login_id);
		value1.add(ticket_id);
		value1.add(ticket_count);
		value1.add(ticket_price);
		value1.add(card_type);
		value1.add(card_num);
		valueList.add(value1);
		//最后查询订单的ID
		ArrayList<ArrayList<String>> valueID = new ArrayList<ArrayList<String>>();
		ArrayList<String> value2 = new ArrayList<String>();
		value2.add(login_id);
		valueID.add(value2);
		//将选中的票插入购物车，并生成订单
		asynData = new AsynGetDatafromServer(this, handler);
		String[] tables = new String[4];
		tables[0] = "电子票_插入购物车";
		tables[1] = "电子票_插入订单";
		tables[2] = "电子票_插入订单list";
		tables[3] = "电子票_获得插入订单的ID";
		ArrayList<ArrayList<ArrayList<String>>> values = new ArrayList<ArrayList<ArrayList<String>>>();
		values.add(valueCart);
		values.add(valueOrder);
		values.add(valueList);
		values.add(valueID);
		// Request code 3. With isBuy 1, a successful reply yields ORDERID from row 0 in
		// dealResult.
		asynData.executeJsonObject(3, tables, values);
	}
	private Handler handler = new Handler() {
		// Handles messages posted by asynData: 2 is a reply to process, 4 means no network, 9 a
		// server error. The progress dialog is dismissed first for every message.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismisProgressDialog();
			if (msg.what == 2) {
				dealResult();
			}
			else if (msg.what == 4) {
				Toast.makeText(ETicketDetailActivity.this,R.string.internet_not, Toast.LENGTH_LONG).show();
			}
			
			else if (msg.what == 9) {
				Toast.makeText(ETicketDetailActivity.this,"访问服务器异常!", Toast.LENGTH_LONG).show();
				dismisProgressDialog();
			}
			else {

			}
		};
	};
	
	
	/**
	 * 处理结果：显示票的详情、跳转到确认订单页面或提示加入购物车的结果
	 */
	private void dealResult() {
			// Only the state "OK" counts as success. isBuy 0 shows the detail, 1 opens
			// ETicketConfirmOrderActivity with the new order ID and totals and closes this screen,
			// and 2 reports the cart insert.
			if(asynData.getState().equals("OK")){//走网络成功
				if (isBuy==0) {
					showTicketDetail();
				}
				else if (isBuy==1) {
					String orderId = asynData.getItem(0,"ORDERID");
					Intent intent = new Intent();
					intent.setClass(ETicketDetailActivity.this, ETicketConfirmOrderActivity.class);
					intent.putExtra("order_no", orderId);
					intent.putExtra("order_amount",ticket_amount+"");
					intent.putExtra("order_eventname",confName);
					intent.putExtra("ticket_kind",ticket_kind);
					intent.putExtra("order_count",ticket_count);
					intent.putExtra("ticket_icon",ticket_icon);
					startActivity(intent);
					finish();
				}
				else {
					Toast.makeText(ETicketDetailActivity.this, "加入购物车成功！", Toast.LENGTH_LONG).show();
				}
			}
			else {
				// A failed detail load, with isBuy 0, shows no message here.
				if (isBuy==1) {
					Toast.makeText(ETicketDetailActivity.this, "订单提交失败", Toast.LENGTH_LONG).show();
				}
				else if (isBuy == 2) {
					Toast.makeText(ETicketDetailActivity.this, "加入购物车失败！", Toast.LENGTH_LONG).show();
				}
			}
	}
}
