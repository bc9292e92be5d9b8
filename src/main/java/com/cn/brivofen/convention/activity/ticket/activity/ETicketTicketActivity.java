/*
 * Shows the signed-in member's electronic tickets in one of three states, picked by the "state"
 * extra of the launching intent: "unused", "send", or any other value for used tickets. Each
 * resume requests page 1 from the server through AsynGetDatafromServer, whose answer comes back as
 * a message to the handler. On success dealResult builds the rows, caches them through
 * RecordDBmanager keyed by member id and state code, and shows them. On a network failure the
 * handler shows the cached rows for the same state code instead. The field sign carries that state
 * code from initData to the adapter, the cache and the tap handling.
 */
package com.cn.brivofen.convention.activity.ticket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.db.RecordDBmanager;
import com.cn.brivofen.convention.activity.ticket.adapter.ETicketMyTicketsAdapter;
import com.cn.brivofen.convention.activity.ticket.bean.ETicketMyTicketBean;
import com.cn.brivofen.convention.activity.ticket.utils.AsynGetDatafromServer;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子票中我的票：未使用、已转赠、已使用
 */
public class ETicketTicketActivity extends BaseActivity {
	private LinearLayout linearLayout;
	private ListView myTicketlList;// 信息列表
	/**
	 * Rows shown in the list; initData replaces it with a new empty list on every resume, so a
	 * reload does not add to the previous rows, and the offline path replaces it with the cached
	 * rows.
	 */
	private List<ETicketMyTicketBean> listData = null;
	private AsynGetDatafromServer asynData;
	private ETicketMyTicketsAdapter myTicketAdapter;

	private String userName;

	private String userId;

	/**
	 * State code of the list: 0 unused, 1 given away, 2 used. initData sets it before the request
	 * goes out; it is then passed to the adapter, stored with each cached row, and used to choose
	 * what a row tap does.
	 */
	private int sign = 0;
	private int dataSize = 0;
	/**
	 * Never changed in this class, so every request asks for page 1; it is sent twice, as the
	 * second and third request parameters.
	 */
	private int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eticket_myticket);
		initView();
	}

	/**
	 * Loading here rather than in onCreate reloads the list each time the screen comes back to the
	 * front, for example after leaving a ticket's detail screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	/**
	 * The empty layout is added to the list's parent and set as its empty view, so the list shows
	 * it whenever the adapter has no rows.
	 */
	@Override
	public void initView() {
		myTicketlList = (ListView) findViewById(R.id.eticket_myticket_list);

		linearLayout = CommenMethods.getEmptyLayout(
				"没有票信息", this);
		((ViewGroup) myTicketlList.getParent()).addView(linearLayout);
		myTicketlList.setEmptyView(linearLayout);
	}

	@Override
	public void initData() {
		dismisProgressDialog();
		userId = SharedPreferencesManager.Getinstance(
				ETicketTicketActivity.this).GetUserInfo().getMEMBER_ID();

		// Without a member id nothing is requested and the list keeps what it showed before.
		if (userId == null || "".equals(userId)) {

			return;
		}
		userName = SharedPreferencesManager.Getinstance(
				ETicketTicketActivity.this).GetUserInfo().getUSER_NO();
		Bundle bundle = getIntent().getExtras();
		listData = new ArrayList<ETicketMyTicketBean>();
		// With no extras no request is sent and the adapter is left as it was.
		if (bundle != null) {
			String state = bundle.getString("state");
			asynData = new AsynGetDatafromServer(ETicketTicketActivity.this,
					handler);

			// All three branches send the same parameter shape, one query holding one row of
			// [member id, page, page], with request id 1; only the service name and sign differ.
			if (state.equals("unused")) {
				sign = 0;
				String[] url = { "电子票_获取未使用的票" };
				// 存放一个参数3个查询条件
				ArrayList<ArrayList<ArrayList<String>>> allData = new ArrayList<ArrayList<ArrayList<String>>>();
				// 存放同一次查询的所有参数
				ArrayList<ArrayList<String>> valueMemberId = new ArrayList<ArrayList<String>>();
				// 存放不同的查询条件
				ArrayList<String> orders1 = new ArrayList<String>();
				orders1.add(userId);
				orders1.add(pageNo + "");
				orders1.add(pageNo + "");
				valueMemberId.add(orders1);
				allData.add(valueMemberId);
				asynData.executeJsonObject(1, url, allData);

			} else if (state.equals("send")) {
				sign = 1;
				String[] url = { "电子票_获取转赠出的票" };
				ArrayList<ArrayList<ArrayList<String>>> allData = new ArrayList<ArrayList<ArrayList<String>>>();
				// 存放同一次查询的所有参数
				ArrayList<ArrayList<String>> valueMemberId = new ArrayList<ArrayList<String>>();
				// 存放不同的查询条件
				ArrayList<String> orders1 = new ArrayList<String>();
				orders1.add(userId);
				orders1.add(pageNo + "");
				orders1.add(pageNo + "");
				valueMemberId.add(orders1);
				allData.add(valueMemberId);
				asynData.executeJsonObject(1, url, allData);


			} else {
				sign = 2;
				String[] url = { "电子票_获取历史的票" };
				ArrayList<ArrayList<ArrayList<String>>> allData = new ArrayList<ArrayList<ArrayList<String>>>();
				// 存放同一次查询的所有参数
				ArrayList<ArrayList<String>> valueMemberId = new ArrayList<ArrayList<String>>();
				// 存放不同的查询条件
				ArrayList<String> orders1 = new ArrayList<String>();
				orders1.add(userId);
				orders1.add(pageNo + "");
				orders1.add(pageNo + "");
				valueMemberId.add(orders1);
				allData.add(valueMemberId);
				asynData.executeJsonObject(1, url, allData);

			}
			
		}

	}

	/**
	 * Runs on the handler's success message. Only a state of "OK" is acted on; any other state
	 * leaves the list as it was. An empty result sets an adapter over the still-empty listData, so
	 * the empty layout shows.
	 */
	private void dealResult() {
		String state = asynData.getState();
		if (state != null && state.equals("OK")) {
			int size = asynData.getDataSize();
			if (size == 0) {
				linearLayout.setVisibility(View.VISIBLE);

				myTicketAdapter = new ETicketMyTicketsAdapter(
						ETicketTicketActivity.this, listData, sign);
				myTicketlList.setAdapter(myTicketAdapter);
				return;
			}
			linearLayout.setVisibility(View.GONE);
			RecordDBmanager dbManager = new RecordDBmanager(this);
			// 插入数据前先打开数据库连接
			dbManager.open();
			// Each row becomes a bean whose first field is an empty string. It is added to
			// listData and written to the cache with the current sign and member id, so the
			// offline path can read the same rows back for this state.
			for (int i = 0; i < size; i++) {
				ETicketMyTicketBean data = new ETicketMyTicketBean("",
						asynData.getItem(i, "TICKITNO"), asynData.getItem(i,
								"TYPENAME"), asynData.getItem(i,
								"UNIT_TYPE"), asynData.getItem(i, "CNF_ID"),
						asynData.getItem(i, "CNF_NAME"), asynData.getItem(i,
								"SHORTCNF_NAME"), asynData.getItem(i,
								"CONF_ADDRESS"), asynData.getItem(i,
								"CARD_NAME"), asynData.getItem(i, "ST_USEDATE"),
						asynData.getItem(i, "ED_USEDATE"), asynData.getItem(i,
								"LINK_ID"), asynData.getItem(i, "LINK_NAME"),
						asynData.getItem(i, "LINK2_ID"), asynData.getItem(i,
								"LINK2_NAME"), asynData.getItem(i, "USED_NUM"));
				listData.add(data);
				if (data != null) {
					dbManager.insertEticketMyTicketsRecord(data,
							sign + "", this.userId);
				}

			}
			// 插入数据后关闭数据库
			dbManager.close();

			myTicketAdapter = new ETicketMyTicketsAdapter(
					ETicketTicketActivity.this, listData, sign);
			myTicketlList.setAdapter(myTicketAdapter);
			// Taps on unused (0) and used (2) tickets open the ticket detail screen with the
			// tapped bean and a status label; rows given away (1) do nothing. position indexes
			// listData directly.
			myTicketlList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							switch (sign) {
							case 0:// 未使用的
								Intent intent = new Intent();
								intent.setClass(ETicketTicketActivity.this,
										ETicketOneTicketInfoActivity.class);
								intent.putExtra("ticket_info",
										listData.get(position));
								intent.putExtra("ticket_state", "有效票券");
								startActivity(intent);
								break;
							case 2:// 已使用的

								Intent intentOne = new Intent();
								intentOne
										.setClass(ETicketTicketActivity.this,
												ETicketOneTicketInfoActivity.class);
								intentOne.putExtra("ticket_info",
										listData.get(position));
								intentOne.putExtra("ticket_state", "已使用");
								startActivity(intentOne);

								break;
							default:
								break;

							}

						}
					});

		}
	}

	/**
	 * Any result other than RESULT_OK from a child screen also closes this screen; the superclass
	 * call still runs afterwards.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			// 子Activity返回出错
			ETicketTicketActivity.this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Message codes: 2 success, 4 network failure, 9 server error. Every message first closes the
	 * progress dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismisProgressDialog();
			if (msg.what == 2) {

				dealResult();
			} else if (msg.what == 4) {
				Toast.makeText(ETicketTicketActivity.this,
						R.string.internet_not, Toast.LENGTH_LONG).show();
				// 网络连接失败之后从本地读取数据库中的数据
				String userSign = sign + "";
				dismisProgressDialog();
				// The state code travels as text, matching how dealResult stored it, and is parsed
				// back to an int inside.
				showMyTicketsFromDatabase(userSign);
			} else if (msg.what == 9) {
				// A server error shows only a toast; the list keeps its previous rows.
				Toast.makeText(ETicketTicketActivity.this, "访问服务器异常!",
						Toast.LENGTH_LONG).show();
				dismisProgressDialog();
			}

		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	// 当网络连接失败之后从本地读取数据库创建数据
	private void showMyTicketsFromDatabase(final String ticketState) {
		// Reads the cached rows that dealResult wrote for this member and state code. When none
		// are found, a second empty layout with a different message is added and becomes the
		// list's empty view.
		RecordDBmanager dbManager = new RecordDBmanager(this);
		dbManager.open();
		listData = dbManager.getEticketMyTicketsRecord(this.userId, ticketState);
		if (listData == null || listData.size() == 0) {
			LinearLayout linearLayout = CommenMethods.getEmptyLayout("没有您查询的信息",
					this);
			((ViewGroup) myTicketlList.getParent()).addView(linearLayout);
			myTicketlList.setEmptyView(linearLayout);
		}

		// This local sign shadows the field. It only selects the adapter's state and the tap
		// switch, and every case of that switch does nothing, so cached rows do not open a detail
		// screen.
		int sign = Integer.valueOf(ticketState);
		myTicketAdapter = new ETicketMyTicketsAdapter(
				ETicketTicketActivity.this, listData, sign);
		myTicketlList.setAdapter(myTicketAdapter);

		myTicketlList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						switch (sign) {
						case 0:
							break;
						case 1:// 转赠
							break;
						case 2:// 已使用的
							break;

						}

					}
				});

		dbManager.close();
	}
}
