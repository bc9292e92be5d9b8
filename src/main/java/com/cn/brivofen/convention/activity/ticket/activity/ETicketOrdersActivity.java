/*
 * Lists the signed-in member's e-ticket orders in one of three modes chosen by the "state" extra:
 * 0 paid, 1 unpaid, 2 history. On each resume, listData is reset and a request goes out through
 * AsynGetDatafromServer, whose reply comes back on handler. dealResult then fills listData, writes
 * orders into RecordDBmanager and builds an ETicketOrderAdapter with a click listener for that
 * mode. On a network failure, paid orders saved earlier in the local database are shown instead.
 * createDialog sends delete requests through the same handler, so isDelete tells dealResult which
 * kind of reply it is handling.
 */
package com.cn.brivofen.convention.activity.ticket.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.db.RecordDBmanager;
import com.cn.brivofen.convention.activity.login.LoginActivity;
import com.cn.brivofen.convention.activity.ticket.adapter.ETicketOrderAdapter;
import com.cn.brivofen.convention.activity.ticket.bean.ETicketOrderBean;
import com.cn.brivofen.convention.activity.ticket.utils.AsynGetDatafromServer;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * class name:ETicketOrdersActivity
 * class description：显示购买者的电子票订单信息界面
 */
public class ETicketOrdersActivity extends BaseActivity {
	/**
	 * Shared static list of the rows the adapter shows; initData replaces it with a new empty
	 * list, and showMyOrderFromDatabase replaces it with the stored rows.
	 */
	public static List<ETicketOrderBean> listData = null;
	private ListView eticketList;
	private LinearLayout linearLayout;
	/**
	 * Static; rebuilt in dealResult and showMyOrderFromDatabase, and notified by createDialog
	 * after a row is removed.
	 */
	public static ETicketOrderAdapter eticketAdapter;
	/**
	 * Mode read from the "state" extra: 0 paid, 1 unpaid, 2 history; it picks the request that is
	 * sent, the adapter mode and the click behaviour.
	 */
	private int stateSign = 0;//状态标志位
	/**
	 * Taken from the "TIMESTAMP" preference, 0 when absent or empty; passed to the adapter in
	 * modes 1 and 2.
	 */
	private long timeStamp = 0;//时间标签
	private AsynGetDatafromServer asynData;
	/**
	 * Set to true only by the delete confirmation and reset to false by initData when extras are
	 * present; while true, a successful reply only shows a deletion toast instead of rebuilding
	 * the list.
	 */
	private boolean isDelete = false;
	private int delete_index = 0;//删除的索引号
	private String userId;//用户id
	/**
	 * Not changed in this class, so every request asks for page 1.
	 */
	private int pageNo = 1;//默认获取第一页
	
	/**
	 * 功能： 处理服务器请求返回的结果
	 */
	private Handler handler = new Handler() {
		// Every reply first closes the progress dialog: what 2 goes to dealResult, 4 shows the
		// network toast and falls back to stored paid orders, and 9 shows a server-error toast;
		// other values only close the dialog.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismisProgressDialog();//关闭进度条
			if (msg.what == 2) {
				dealResult();//处理数据显示的结果
			} 
				else if(msg.what == 4)//网络异常
			{
				Toast.makeText(ETicketOrdersActivity.this, R.string.internet_not, Toast.LENGTH_LONG).show();
				dismisProgressDialog();//关闭进度条
				showMyOrderFromDatabase();//显示从数据库中已支付的订单信息
			}
			else if (msg.what == 9) {//服务器异常
				Toast.makeText(ETicketOrdersActivity.this, "访问服务器异常!", Toast.LENGTH_LONG).show();
				dismisProgressDialog();
			}
		}
	};
	
	@Override
   	protected void onCreate(Bundle savedInstanceState) {
   		super.onCreate(savedInstanceState);
   		setContentView(R.layout.eticket_myorder);
   		initView();
   	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs initData on every resume, so coming back from login or from a detail screen queries
		// the server again and rebuilds the list.
		initData();
	}
	/**
     * 功能: 初始化界面
     */
    public void initView() {
    	eticketList = (ListView) findViewById(R.id.eticket_kind_list);
    	//在listview显示空视图
    	linearLayout = CommenMethods.getEmptyLayout("没有订单信息", this);
		((ViewGroup)eticketList.getParent()).addView(linearLayout);
		eticketList.setEmptyView(linearLayout);
    }
   
    /**
     * 功能：获取bundle的跳转数据并进行网络访问
     */
	public void initData() {
		// The member id comes from stored user info; it is sent with every request and used as the
		// key for local order records.
		userId=SharedPreferencesManager.Getinstance(this).GetUserInfo().getMEMBER_ID();
		// Without a login, LoginActivity is opened with type 2, but the method does not return, so
		// the request below is still built with the null or empty id.
		if(userId==null || "".equals(userId))
		{
			Toast.makeText(this, "尚未登录", Toast.LENGTH_LONG).show();
			Intent intent=new Intent();
			intent.setClass(this, LoginActivity.class);
			intent.putExtra("type", 2);
			startActivityForResult(intent, 0);
		}
		// Cleared before each request so that rows from an earlier resume are not added a second
		// time by dealResult.
		listData=new ArrayList<ETicketOrderBean>();
		String value=SharedPreferencesManager.Getinstance(this).GetString("TIMESTAMP");
		if(value!=null && !"".equals(value))
			timeStamp=Long.parseLong(value);
		else
			timeStamp=0;
		Bundle bundle = getIntent().getExtras();

		// Without extras, no request is sent.
		if (bundle != null) {
			stateSign = bundle.getInt("state");//获取对应状态的类别标志位
			isDelete = false;
			asynData = new AsynGetDatafromServer(this, handler);
			switch (stateSign) {
				case 0:// 电子票已支付的订单
					// Paid and unpaid modes call the same service and differ only in the
					// order-state string; the parameters are user id, state, then the page number
					// twice.
					String[] tableName = { "电子票_获取订单" };
					ArrayList<ArrayList<ArrayList<String>>> properties = new ArrayList<ArrayList<ArrayList<String>>>();
					ArrayList<ArrayList<String>> value1 = new ArrayList<ArrayList<String>>();
					ArrayList<String> d = new ArrayList<String>();
					d.add(userId);// 用户id
					d.add("已支付");// 订单状态
					d.add(pageNo+"");
					d.add(pageNo+"");
					value1.add(d);
					properties.add(value1);
					// Request type 1 is the order query; the reply arrives later on handler.
					asynData.executeJsonObject(1,tableName, properties);
					break;
				case 1:// 电子票未支付的订单
					String[] tableName2 = { "电子票_获取订单" };
					ArrayList<ArrayList<ArrayList<String>>> properties2 = new ArrayList<ArrayList<ArrayList<String>>>();
					ArrayList<ArrayList<String>> value2 = new ArrayList<ArrayList<String>>();
					ArrayList<String> d2 = new ArrayList<String>();
					d2.add(userId);// 用户id
					d2.add("未支付");// 订单状态
					d2.add(pageNo+"");
					d2.add(pageNo+"");
					value2.add(d2);
					properties2.add(value2);
					asynData.executeJsonObject(1, tableName2, properties2);
					break;
				case 2:// 电子票历史订单
					// History uses its own service and sends no order-state parameter.
					String[] tableName3 = { "电子票_获取历史订单" };
					ArrayList<ArrayList<ArrayList<String>>> properties3 = new ArrayList<ArrayList<ArrayList<String>>>();
					ArrayList<ArrayList<String>> value3 = new ArrayList<ArrayList<String>>();
					ArrayList<String> d3 = new ArrayList<String>();
					d3.add(userId);// 用户id
					d3.add(pageNo+"");
					d3.add(pageNo+"");
					value3.add(d3);
					properties3.add(value3);
					asynData.executeJsonObject(1, tableName3, properties3);
					break;
				default:
					break;
			}
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 功能：处理电子票订单从服务器获取的数据
	 */
	private void dealResult(){
		// Any state other than "OK" is ignored here: no toast, and the list is left as it was.
		if (asynData.getState().equals("OK"))// 处理订单数据
		{
			if (isDelete) {
				Toast.makeText(this, "订单删除成功", Toast.LENGTH_LONG).show();
			} else {
				//根据返回数据的条数判断是否存在数据
				int size = asynData.getDataSize();			
				if(size!=0){
					linearLayout.setVisibility(View.GONE);
					//将电子票订单信息插入记录数据库
					RecordDBmanager dBmanager = new RecordDBmanager(ETicketOrdersActivity.this);
					dBmanager.open();
					for (int i = 0; i < size; i++) {
						ETicketOrderBean order=new ETicketOrderBean(
								asynData.getItem(i,"ORDERID"),
								asynData.getItem(i,"ORDER_DATE"),
								asynData.getItem(i,"GET_NUM"),
								asynData.getItem(i,"ORDER_FEES"),
								asynData.getItem(i,"CONF_NAME"),
								asynData.getItem(i,"CNF_ID"),
								asynData.getItem(i,"ORDER_STATE"),
								asynData.getItem(i,"PAY_MINUTE")
								);
						
						if (order != null) {
							listData.add(order);
							boolean flag = dBmanager.ifExistOrderRecord(userId, order.getOrder_no(), order.getCnf_id());
							if (flag) {
								dBmanager.insertEticketPaidOrderRecord(order.getCnf_id(), userId, order, order.getOrder_state());
							}
	
						}
					}
					dBmanager.close();
					// Each mode binds the adapter with its own mode number and click handler;
					// clicks look up listData by position, so the list and the adapter must keep
					// the same order.
					switch (stateSign) {
					case 0:// 当前订单
						eticketAdapter=new ETicketOrderAdapter(ETicketOrdersActivity.this, listData, 0,0);
						eticketList.setAdapter(eticketAdapter);
						// Moves the list to position 2, the third row.
						eticketList.setSelection(2);
						eticketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
								Intent intent=new Intent();
								intent.setClass(ETicketOrdersActivity.this, ETicketOrderDetailActivity.class);
								// Paid rows open the detail screen with the order number, time,
								// event address and conference name.
								intent.putExtra("order_no", listData.get(arg2).getOrder_no());
								intent.putExtra("order_time", listData.get(arg2).getOrder_time());
								intent.putExtra("event_address", listData.get(arg2).getEvent_address());
								intent.putExtra("event_name", listData.get(arg2).getCnf_name());
								startActivity(intent);
							}
						});
						break;
						
					case 1://未支付订单
						eticketAdapter = new ETicketOrderAdapter(ETicketOrdersActivity.this, listData, 1,timeStamp);
						eticketList.setAdapter(eticketAdapter);
						eticketList.setSelection(2);
						eticketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
								SharedPreferencesManager sp=SharedPreferencesManager.Getinstance(ETicketOrdersActivity.this);
								String limitMinute=sp.GetString("ETICKETPAYMINIUTE");//获取电子票支付时间限制值
								int payMinute=Integer.valueOf(listData.get(arg2).getPay_minute());
								// The order time is treated as seconds and scaled to milliseconds;
								// with pay_minute 15 the window is 15*60*1000 = 900000 ms, so an
								// order placed at second 1000 expires once the clock reaches
								// second 1900, where current drops to 0.
								long orderStart = CommenMethods.getTime(listData.get(arg2).getOrder_time())*1000l;//下单时间（单位：毫秒）
								long paySpan = payMinute*60*1000;//支付时限（单位：毫秒）
								long  current= (paySpan + orderStart) - CommenMethods.getCurrentStrTime()*1000l;
								// Only expired unpaid orders react to a click, by opening the
								// delete dialog; orders still inside their window do nothing.
								if(current<=0){
									createDialog(listData.get(arg2).getOrder_no(),arg2);
									Toast.makeText(ETicketOrdersActivity.this, "订单已过期，请您重新下单！", Toast.LENGTH_LONG).show();
								}
							}
						});
						break;
					case 2://订单历史
						eticketAdapter = new ETicketOrderAdapter(ETicketOrdersActivity.this, listData, 2,timeStamp);
						eticketList.setAdapter(eticketAdapter);
						eticketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
								// A history row whose state is anything other than exactly "已支付"
								// offers deletion; paid history rows ignore clicks.
								if(!(listData.get(arg2).getOrder_state()).equals("已支付"))
								{
									createDialog(listData.get(arg2).getOrder_no(),arg2);
									Toast.makeText(ETicketOrdersActivity.this, "订单已过期，无法进行支付", Toast.LENGTH_LONG).show();
								}
							}
						});
						break;
					default:
						break;
					}
				}
				else{
					// No rows: the empty layout added in initView is shown.
					linearLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * 功能：返回订单已支付的记录
	 */
	private void showMyOrderFromDatabase() {
		RecordDBmanager dBmanager = new RecordDBmanager(ETicketOrdersActivity.this);
		dBmanager.open();
		// The offline fallback holds only paid orders. It uses adapter mode 0 (order time).
		listData = dBmanager.getEticketPaidOrderRecord(userId, "已支付");
		// A separate empty layout with its own message is added each time the stored list is
		// empty.
		if (listData == null || listData.size() == 0) {
			LinearLayout linearLayout = CommenMethods.getEmptyLayout("没有您查询的信息", this);
			((ViewGroup)eticketList.getParent()).addView(linearLayout);
			eticketList.setEmptyView(linearLayout);
		}
		eticketAdapter = new ETicketOrderAdapter(ETicketOrdersActivity.this, listData, 0,0);
		eticketList.setAdapter(eticketAdapter);
		// Clicks do nothing in offline mode.
		eticketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}
		});
		dBmanager.close();
	}
	/**
	 * 删除过期订单确认对话框
	 * @param order_id:订单号
	 * @param index:索引号
	 */
	public void createDialog(String order_id,final int index) {
		// getParent() supplies the dialog's context, so this screen has to run inside a parent
		// activity for the dialog to show.
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setMessage("您确定要删除该订单吗？");
		builder.setTitle("提示");
		final String id=order_id;
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Marks the next reply on handler as a delete result, so dealResult only shows a
				// toast instead of reloading.
				isDelete = true;
				asynData = new AsynGetDatafromServer(ETicketOrdersActivity.this, handler);
				String[] tableName = { "电子票_删除订单" };
				ArrayList<ArrayList<ArrayList<String>>> properties = new ArrayList<ArrayList<ArrayList<String>>>();
				ArrayList<ArrayList<String>> valueID = new ArrayList<ArrayList<String>>();
				ArrayList<String> orders = new ArrayList<String>();
				orders.add(id);
				valueID.add(orders);
				properties.add(valueID);
				// Request type 2 is the delete call; the row is removed locally right away, before
				// the server answers, using the position captured when the row was clicked.
				asynData.executeJsonObject(2, tableName,properties);
				listData.remove(index);
				eticketAdapter.notifyDataSetChanged();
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
