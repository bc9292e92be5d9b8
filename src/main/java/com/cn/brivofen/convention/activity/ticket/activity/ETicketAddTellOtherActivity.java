/*
 * Collects a recipient's name and phone, plus a card type and number when the ticket is bound to
 * an ID document, then transfers the ticket through the server and texts the recipient. The work
 * takes two server rounds through the shared asynData helper and handler. checkUserExists asks
 * whether the phone is registered, and the handler's what 2 runs dealResult. dealResult saves that
 * answer in messageContent and calls updateTicketInfo, which registers the user, transfers the
 * ticket and reads the holder in one request. On the second OK result the local record is updated,
 * an SMS is sent by a separate AsyncTask, and the screen closes.
 */
package com.cn.brivofen.convention.activity.ticket.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.db.RecordDBmanager;
import com.cn.brivofen.convention.activity.ticket.utils.AsynGetDatafromServer;
import com.cn.brivofen.convention.activity.ticket.utils.SpinnerArrayAdapter;
import com.cn.brivofen.convention.activity.utils.CheckStringFormat;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * <p>Title: ETicketAddTellOtherActivity</p>
 * <p>Description: 添加转赠他人</p>
 * 
 */
public class ETicketAddTellOtherActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText et_username;
	private EditText et_phone;
	private ImageView bt_back;
	private TextView bt_ok;
	private ImageView bt_fromContacts;
	private Spinner sp_cardType;
	private EditText et_cardId;
	private String cnf_id;
	private String other_name;
	private String other_phone;
	private String order_no; //订单号
	private String userId;
	private String ticket_no;
	private String card_type;
	private String card_num;
	/**
	 * An empty value means the ticket has no bound document; the validation and the spinner setup
	 * both branch on comparisons with "".
	 */
	private String bind_card="";
	/**
	 * This is the spinner position last selected; it picks the matching entry from the rules that
	 * getCradRule returns.
	 */
	private int type_index = 0;
	/**
	 * Tells dealResult which of the two requests the current response answers: true for the
	 * existence check, false for the transfer.
	 */
	private boolean isCheckExist=false;
	/**
	 * First holds a registration marker set by dealResult, and later is replaced by the SMS text
	 * built in sendMessageToOther.
	 */
	private String messageContent="";
	/**
	 * Generated just before the transfer request so the same value is both registered and sent in
	 * the SMS.
	 */
	private String other_password="";
	
	private AsynGetDatafromServer asynData;

	/**
	 * Builds six independent digits from 0 to 9 using SecureRandom, so leading zeros are kept, for
	 * example "048213".
	 */
	private static String createInitialPassword() {
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eticket_addticket);
		initView();
		initData();
		
	}

	@Override
	public void initView() {
		// Both the conference id and the member id come from the stored login, so a user record
		// must already be saved.
		cnf_id = SharedPreferencesManager.Getinstance(this)
				.GetConfId();
		userId = SharedPreferencesManager.Getinstance(this).GetUserInfo().getMEMBER_ID();
		
		et_username = (EditText) findViewById(R.id.eticket_addticket_username);
		et_phone = (EditText) findViewById(R.id.eticket_addticket_userphone);
		bt_back =  (ImageView) findViewById(R.id.eticket_addticket_back);
		bt_ok =  (TextView) findViewById(R.id.eticket_addticket_ok);
		bt_back.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
		bt_fromContacts = (ImageView) findViewById(R.id.bt_addticket_fromContacts);
		bt_fromContacts.setOnClickListener(this);
		sp_cardType =  (Spinner) findViewById(R.id.sp_addticket_cardtype);
		et_cardId = (EditText) findViewById(R.id.eticket_addticket_cardId);
		
	}

	@Override
	public void initData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null) {
			order_no =  bundle.getString("order_no");
			ticket_no = bundle.getString("ticket_no");
			
			// The empty default keeps bind_card non-null when the extra is missing, which the
			// later equals("") checks rely on.
			bind_card = bundle.getString("bind_card", "");
		}
		if((bind_card!=null)&&!bind_card.equals("")) {
			// The spinner choices come from bind_card. card_type is only set when the spinner
			// reports a selection, which it does for the initial item once laid out.
			final String[] mItems = CommenMethods.getCradType(bind_card); 
			ArrayAdapter<String> adapter = new SpinnerArrayAdapter(this, mItems);
			sp_cardType.setAdapter(adapter);
			sp_cardType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					card_type = mItems[arg2];
					type_index = arg2;
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			});
		} else {
			// Without a bound document both card inputs are hidden, so card_type stays unset and
			// card_num reads the hidden, empty field.
			sp_cardType.setVisibility(View.GONE);
			et_cardId.setVisibility(View.GONE);
		}
		
		
		// The helper reports results to this handler as messages, and it must exist before OK can
		// start a request.
		asynData = new AsynGetDatafromServer(ETicketAddTellOtherActivity.this, handler);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		//返回
		case R.id.eticket_addticket_back:
			finish();
			break;
		case R.id.bt_addticket_fromContacts:
			gotoContacts();
			break;
		case R.id.eticket_addticket_ok:
			checkUserInfo();
			break;
		default:
			break;
		}
	}
	
	private void checkUserInfo() {
		other_name = et_username.getText().toString();
		other_phone = et_phone.getText().toString();
		// All spaces are removed before validation and sending, so "138 0000 0000" becomes
		// "13800000000".
		other_phone = other_phone.replace(" ", "");
		card_num = et_cardId.getText().toString();
		
		if(other_name.equals("")) {
			CommenMethods.createDialog("姓名不能为空，请您继续填写！", this);
		} else if(other_phone.equals("")){
			CommenMethods.createDialog("手机号码不能为空，请您继续填写！", this);
		} else if(card_num.equals("")&&!bind_card.equals("")){
			CommenMethods.createDialog("该票已绑定证件，证件号码不能为空，请您继续填写！", this);
		} else if((!bind_card.equals("")) && card_type.equals("身份证") && (!card_num.equals("")) && CheckStringFormat.isMobileNO(other_phone)) {
			String[] cardRule = CommenMethods.getCradRule(bind_card);
			// The format rule is picked by type_index, so it lines up with the card type shown at
			// that spinner position.
			if(!CheckStringFormat.isIDCard(card_num, cardRule[type_index])) {
				CommenMethods.createDialog("身份证号码错误，请您检查或重新填写！", this);
			} else {
				String userPhone = SharedPreferencesManager.Getinstance(this).GetUserInfo().getPHONE();
				// A transfer to the user's own stored phone is refused before any server call.
				if(other_phone.equals(userPhone)) {
					CommenMethods.createDialog("电话号码为自己的，票不能转赠自己！", this);
				} else {
					checkUserExists();
				}
						
			}
		} else if(!CheckStringFormat.isMobileNO(other_phone)) {
			CommenMethods.createDialog("手机号码有误,请您重新填写！", this);
		} else {
			String userPhone = SharedPreferencesManager.Getinstance(this).GetUserInfo().getPHONE();
			if(other_phone.equals(userPhone)) {
				CommenMethods.createDialog("电话号码为自己的，票不能转赠自己！", this);
			} else {
				checkUserExists();
			}
		}
	}
	
	private void checkUserExists() {
		// The flag is set first so that the handler's response is routed to the existence branch
		// of dealResult.
		isCheckExist = true;
		showProgressDialog();
		String[] tables = {"电子票_用户登录"};
		ArrayList<ArrayList<ArrayList<String>>> values = new ArrayList<ArrayList<ArrayList<String>>>();
		
		//电子票_用户登录
		ArrayList<ArrayList<String>> ticketUser = new ArrayList<ArrayList<String>>();
		ArrayList<String> params = new ArrayList<String>();
		params.add(other_phone);
		ticketUser.add(params);
		values.add(ticketUser);
		
		// Request code 1 sends one table with one row whose only parameter is the recipient phone.
		asynData.executeJsonObject(1, tables, values);
	}
	
	private void updateTicketInfo() {
		isCheckExist = false;
		showProgressDialog();
		other_password = createInitialPassword();
		// The three tables go in one request, and the values list must keep the same order as the
		// names, one row list per table.
		String[] tables = {"电子票_用户注册", "电子票_转赠他人" , "电子票_查看持票人"};
		ArrayList<ArrayList<ArrayList<String>>> values = new ArrayList<ArrayList<ArrayList<String>>>();
		
		//电子票，用户注册
		ArrayList<ArrayList<String>> ticketUser = new ArrayList<ArrayList<String>>();
		ArrayList<String> userParams = new ArrayList<String>();
		userParams.add(other_name);
		userParams.add(other_phone);
		userParams.add("");
		userParams.add(other_password);
		userParams.add(other_phone);
		ticketUser.add(userParams);
		values.add(ticketUser);
	
		//电子票_转赠他人
		ArrayList<ArrayList<String>> tickets = new ArrayList<ArrayList<String>>();
		ArrayList<String> transferParams = new ArrayList<String>();
		transferParams.add(other_phone);
		transferParams.add(card_type);
		transferParams.add(card_num);
		transferParams.add(ticket_no);
		tickets.add(transferParams);
		values.add(tickets);
		
		//电子票_查看持票人
		ArrayList<ArrayList<String>> ticketC = new ArrayList<ArrayList<String>>();
		ArrayList<String> holderParams = new ArrayList<String>();
		holderParams.add(ticket_no);
		ticketC.add(holderParams);
		values.add(ticketC);
		
		// Request code 3 carries registration, transfer and holder lookup together. dealResult
		// later reads the holder name and conference name from row 0 of the reply.
		asynData.executeJsonObject(3, tables, values);
	}
	
	private void sendMessageToOther(String cnf_name) {
		// A registered recipient is only told to download the app and log in. A new recipient also
		// gets the phone as account and the generated password.
		if(messageContent.equals("已注册")) {
			messageContent = "好友转赠"+cnf_name+"门票一张，请您到http://www.download.example下载、登陆！[展览通]";
		} else {
			messageContent = "好友转赠"+cnf_name+"门票一张，请您到http://www.download.example下载展览通看详情，账号/密码"+other_phone+"/"+other_password+"[展览通]";
		}
		// The phone and text are passed as params[0] and params[1] of the SMS task.
		new GetETicketTellOtherData().execute(new String[] {other_phone,messageContent});
	}
	
	private void dealResult() {
		
		// Any state other than "OK" leaves the screen as it is; the handler has already closed the
		// progress dialog.
		String state = asynData.getState();
		if(isCheckExist) {
			if(state.equals("OK")) {
				int size = asynData.getDataSize();
				// Exactly one returned row counts as registered; zero or several rows count as not
				// registered.
				if(size==1) {
					messageContent = "已注册";
				} else {
					messageContent = "未注册";
				}
				updateTicketInfo();
			}
		} else {
			if(state.equals("OK")) {
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// One timestamp is taken so the database row and the order detail screen show the
				// same send time.
				final String send_time = sdf.format(new Date());
				String link2_name = asynData.getItem(0, "LINK2_NAME");
				String cnf_name = asynData.getItem(0, "SHORTCNF_NAME");
				sendMessageToOther(cnf_name);
				Toast.makeText(this, ticket_no +"已成功转赠给"+link2_name,
						Toast.LENGTH_LONG).show();
				
				//修改数据库信息
				RecordDBmanager dbmanager = new RecordDBmanager(this);
				// The local ticket record is updated with the new holder's name and the send time.
				dbmanager.open();
				dbmanager.updateETicketUserInfo(cnf_id, order_no, ticket_no, other_name, send_time);
				dbmanager.close();
				
				finish();
				
				// With an order number the order detail screen opens and receives the send time;
				// without one the screen just closes.
				if(order_no!=null) {
					Intent intent = new Intent();
					intent.setClass(ETicketAddTellOtherActivity.this, ETicketOrderDetailActivity.class);
					intent.putExtra("send_time", send_time);
					intent.putExtra("order_no", order_no);
					startActivity(intent);
				} else {
					finish();
				}
				
			}
		}
		
	}
	
	
	/**
	 * <p>Description: 发送短信</p>
	 * 
	 */
	private class GetETicketTellOtherData extends AsyncTask<String, Void, String> {
		/**
		 * This stays empty and is attached to the failure messages as their object.
		 */
		String cacheString = "";
		
		@Override
		protected String doInBackground(String... params) {
			String beanData = null;
			// 指定url
			final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			String strUrl = Constant.ticketSendTicketTOOther;
			try {
				parameters.add(new BasicNameValuePair("phone", params[0]));
				// The text is URL-encoded as UTF-8 before being added. If encoding fails, only the
				// phone parameter is sent.
				parameters.add(new BasicNameValuePair("content", URLEncoder.encode(params[1], "UTF-8")));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			try {
				// Connectivity is checked first, and no connection posts what 4 to the handler for
				// the network toast.
				if (checkInternetConnection()) {
					// 加载数据
					String strData = CommenMethods.getStringByURL(strUrl,parameters);
					Log.i("strData", "strData" + strData);
					// A non-empty reply is returned as the result; an empty reply posts what 9.
					if (strData != null && strData.length() > 0) {
						beanData = strData;
						
					}else{
						Message msg = handler.obtainMessage();
						msg.what = 9;
						msg.obj = cacheString;
						msg.sendToTarget();
					}
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 4;
					msg.sendToTarget();
					msg.obj = cacheString;
				}
			} catch (Exception e) {
				Message msg = handler.obtainMessage();
				msg.what = 9;
				msg.sendToTarget();
				msg.obj = cacheString;
				e.printStackTrace();
			}
			return beanData;
		}
		
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty result also posts what 9, from the UI thread.
			if((result==null)||result.equals("")) {
				handler.sendEmptyMessage(9);
			}
		}
		
	}
	
	private void gotoContacts() {
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // The picked contact comes back in onActivityResult under PICK_CONTACT.
        startActivityForResult(intent, PICK_CONTACT);
	}
	
	private static final int PICK_CONTACT = 1124;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case PICK_CONTACT:
				if (resultCode == Activity.RESULT_OK && null != data) {
					// 利用内容提供者返回选中联系人所在行数据
					ContentResolver contentResolver = getContentResolver();
					Uri contactData = data.getData();
					// 查询获得游标
					Cursor cursor = managedQuery(contactData, null, null, null,null);
					if (cursor.moveToFirst()) {
						String name = cursor.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						
						// 设置联系人的名称
						et_username.setText(name);
						// This moves the cursor to the end of the filled-in name.
						et_username.setSelection(et_username.getText().toString().length());
						// The contact's _id is used to look up that contact's phone rows.
						String contactId = cursor.getString(cursor.getColumnIndex(Phone._ID));
						
						Cursor phone = contentResolver.query(
								CommonDataKinds.Phone.CONTENT_URI, null,
								Phone.CONTACT_ID + " = ?", new String[] {contactId}, null);
						// Each number overwrites the field in turn, so the contact's last listed
						// number is the one that stays.
						while (phone.moveToNext()) { //遍历，取所有号码
							String usernumber = phone.getString(phone.getColumnIndex(Phone.NUMBER));
							// 设置联系人电话
							et_phone.setText(usernumber);
						}
					}
				}
				break;
		default:
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			dismisProgressDialog();
			if (msg.what == 2) {
				dealResult();
				/* 没有网连接 */
			}else if (msg.what == 4) {
				Toast.makeText(ETicketAddTellOtherActivity.this, R.string.internet_not, Toast.LENGTH_LONG).show();
				dismisProgressDialog();
			}
			/* 服务器异常 */
			else if (msg.what == 9) {
				Toast.makeText(ETicketAddTellOtherActivity.this, "访问服务器异常!", Toast.LENGTH_LONG).show();
				dismisProgressDialog();
			}
			else if (msg.what == 10) {
				Toast.makeText(ETicketAddTellOtherActivity.this, "没有可选择的票品", Toast.LENGTH_LONG).show();
			}
			
		}
	};
	
}
