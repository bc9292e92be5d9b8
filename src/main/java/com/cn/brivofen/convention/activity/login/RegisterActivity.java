/*
 * Collects a new user's registration details, checks them field by field and submits them to the
 * server through VolleyUtil. Focus-loss listeners check each field's format. For username and
 * email they also ask the server through checkUserInfo whether the value is taken, and write
 * marker text into error labels that goToRegister later reads back. getVerify requests an SMS code
 * for the current phone, saves that number in the phone field and starts a TimeThread countdown on
 * bt_verify. goToRegister submits only while that countdown runs and the phone text still matches;
 * area and industry come back from picker activities through onActivityResult, and network
 * failures go through the shared handler.
 */
package com.cn.brivofen.convention.activity.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.brivofen.convention.activity.ExhibitionMainActivity;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.bean.UserInfoBean;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.selectdata.SelectAreaActivity;
import com.cn.brivofen.convention.activity.selectdata.SelectIndustryActivity;
import com.cn.brivofen.convention.activity.utils.CheckStringFormat;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;
import com.cn.brivofen.convention.activity.utils.activity.SysApplication;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText edit_username;
	private EditText edit_pswd;
	private EditText edit_pswd_confirm;
	private EditText edit_verify;
	private EditText edit_phone;
	private EditText edit_email;
	/**
	 * Although declared as EditText, these act as tap targets: onClick opens the area and industry
	 * pickers, and onActivityResult writes the chosen text back.
	 */
	private EditText tx_register_area;
	private EditText tx_register_industry;

	private Button bt_register;
	private Button bt_verify;
	/**
	 * These start as empty strings so goToRegister can test them with equals("") before any picker
	 * has returned. area is later split on commas into country, province and city.
	 */
	private String area="";
	private String industry="";

	/**
	 * Values captured at a check point. userName and email are taken when their fields lose focus,
	 * and phone when a verification code is requested; the text watchers and goToRegister compare
	 * the live text against them.
	 */
	private String userName;
	private String phone;
	private String email;

	private TextView tx_username_error;
	private TextView tx_email_error;
	private TextView tx_pwd_error;
	private TextView tx_pwd_confirm_error;
	private TextView tx_phone_error;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		// Registers this activity with SysApplication, whose exit() is called after a successful
		// registration.
		SysApplication.getInstance().addActivity(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		setTitle(R.string.register_newuser);
		setTitleButtonVisible(true, false);
		edit_username = (EditText) findViewById(R.id.register_username);
		edit_pswd = (EditText) findViewById(R.id.register_pwd);
		edit_pswd_confirm = (EditText) findViewById(R.id.register_pwd_confirm);
		edit_phone = (EditText) findViewById(R.id.register_phone);
		edit_verify = (EditText) findViewById(R.id.verify_edit);
		edit_email = (EditText) findViewById(R.id.register_email);
		tx_register_area = (EditText) findViewById(R.id.register_area);
		tx_register_industry = (EditText) findViewById(R.id.register_industry);

		bt_register = (Button) findViewById(R.id.regist);
		bt_verify = (Button) findViewById(R.id.bt_verify);


		bt_verify.setOnClickListener(this);
		tx_register_area.setOnClickListener(this);
		tx_register_industry.setOnClickListener(this);
		bt_register.setOnClickListener(this);
		
		// Each field gets its own listener instance, but all of them share the id-based switch in
		// onFocuesListener.
		edit_username.setOnFocusChangeListener(new onFocuesListener());
		edit_pswd.setOnFocusChangeListener(new onFocuesListener());
		edit_pswd_confirm.setOnFocusChangeListener(new onFocuesListener());
		edit_email.setOnFocusChangeListener(new onFocuesListener());
		
		tx_username_error = (TextView) findViewById(R.id.tx_username_error);
		tx_email_error = (TextView) findViewById(R.id.tx_email_error);
		tx_pwd_error = (TextView) findViewById(R.id.tx_pwd_error);
		tx_pwd_confirm_error = (TextView) findViewById(R.id.tx_pwd_confirm_error);
		tx_phone_error = (TextView) findViewById(R.id.tx_phone_error);
		
		//用户名改变
		edit_username.addTextChangedListener(new TextWatcher() {
			
			// Clears the username error label as soon as the text differs from the value last
			// checked on focus loss, so a stale marker does not block goToRegister. Typing back
			// the exact checked value leaves the marker in place.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String user_name = edit_username.getText().toString();
				if(!user_name.equals(userName)){
					tx_username_error.setText("");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		//邮箱改变
		edit_email.addTextChangedListener(new TextWatcher() {
			
			// Follows the username rule: the label is cleared once the text differs from the email
			// field, which holds the value checked when this field last lost focus.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String email = edit_email.getText().toString();
				if(!email.equals(RegisterActivity.this.email)){
					tx_email_error.setText("");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	/**
	 * Checks fields as focus moves. Only the username and email cases write markers into error
	 * labels; the other cases only show a toast.
	 */
	private class onFocuesListener implements View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.register_username:
				// Checked only on focus loss, and an empty field is skipped, so tabbing through
				// without typing shows nothing. A format failure sets the label here, while a
				// well-formed name goes to the server through checkUserInfo with sign 0.
				if(!hasFocus){
					userName = edit_username.getText().toString();
					if(!userName.equals("")){
						if(!CheckStringFormat.isUserName(userName)){
							// This exact text matters, because goToRegister searches the label for
							// it to refuse submission.
							tx_username_error.setText("用户名不符");
							Toast.makeText(RegisterActivity.this, R.string.username_error, Toast.LENGTH_LONG).show();
						}else {
							checkUserInfo(userName, 0);
						}
					}
				}
				break;
			case R.id.register_pwd:
				// Runs on both gaining and losing focus, so a bad password is reported again when
				// the user comes back to the field.
				String password = edit_pswd.getText().toString();
				if(!password.equals("")){
					if(!CheckStringFormat.isPassword(password)){
						Toast.makeText(RegisterActivity.this, R.string.password_error, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.register_pwd_confirm:
				String psd = edit_pswd.getText().toString();
				String pswd_confirm = edit_pswd_confirm.getText().toString();
				// On entering the confirmation field with an empty password the user is prompted.
				// On leaving it, a non-empty confirmation is compared with the password.
				if(hasFocus){
					if(psd.equals("")){
						Toast.makeText(RegisterActivity.this, "请先输入密码！", Toast.LENGTH_LONG).show();
					}
				}else {
					if(!pswd_confirm.equals("")){
						if(!psd.equals(pswd_confirm)){
							Toast.makeText(RegisterActivity.this, R.string.pwd_error, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			case R.id.register_phone:
				String phone = edit_phone.getText().toString();
				if(!phone.equals("")){
					if(!CheckStringFormat.isMobileNO(phone)){
						Toast.makeText(RegisterActivity.this, R.string.phone_error, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.register_email:
				// On focus gain the label is cleared if the text no longer equals the last checked
				// email. In the else branch the local from the if block is out of scope, so that
				// assignment updates the email field, which the text watcher compares against.
				if(hasFocus){
					String email = edit_email.getText().toString();
					if(!email.equals(RegisterActivity.this.email)){
						tx_email_error.setText("");
					}
				}else {
					email = edit_email.getText().toString();
					if(!email.equals("")){
						if(!CheckStringFormat.isEmail(email)){
							// Like the username marker, this text is matched as a substring by
							// goToRegister.
							tx_email_error.setText("邮箱不符");
							Toast.makeText(RegisterActivity.this, R.string.email_error, Toast.LENGTH_LONG).show();
						}else {
							checkUserInfo(email, 1);
						}
					}
				}
				break;

			default:
				break;
			}
		}
		
	}
	
	
	@Override
	public void initData() {
	}

	/**
	 * 查询用户名或邮箱是否存在
	 *          sign 0 检查的是用户名  1 检查的是邮箱
	 */
	private void checkUserInfo(final String userInfo , final int sign){
		// Without a connection, only message 10 is posted and no check is made. The reply arrives
		// asynchronously, so the label may change after the user has moved on. Any non-empty
		// MESSAGE counts as already in use and is also toasted, while an empty or absent MESSAGE
		// leaves the label untouched.
		if(checkInternetConnection()){
			VolleyUtil volleyUtil=new VolleyUtil(this, handler);
			Map<String,String> params=new HashMap<String, String>();
			params.put("userInfo", userInfo);
			VolleyUtil.VolleyJsonCallback callback=new VolleyUtil.VolleyJsonCallback() {
				
				@Override
				public void onSuccess(String result) {
					// 返回用户名或邮箱是否重复
					Map<String, Object> map = GsonUtil.toMap(result);
					if(map.containsKey("MESSAGE")){
						String message = map.get("MESSAGE").toString();
						if (!message.equals("")) {
							if(sign == 0){
								// The bracketed text contains the substring goToRegister checks
								// for, so submission stays blocked until the text watcher clears
								// the label.
								tx_username_error.setText("(该用户名已被使用)");
							}else {
								tx_email_error.setText("(该邮箱已被使用)");
							}
							Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_LONG).show();
						} 
					}
				}
				
				@Override
				public void onFailed(String result) {
					handler.sendEmptyMessage(11);
					
				}
			};
			volleyUtil.getDataFromServer(Constant.checkUserInfo, params, callback);
		}else {
			handler.sendEmptyMessage(10);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The pickers use request code 0 for area and 1 for industry, and onActivityResult relies
		// on these codes.
		switch (v.getId()) {
		case R.id.bt_verify:
			getVerify();
			break;
		case R.id.register_area:
			Intent intent = new Intent(this, SelectAreaActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.register_industry:
			Intent intent1 = new Intent(this,
					SelectIndustryActivity.class);
			startActivityForResult(intent1, 1);
			break;
		case R.id.regist:
			goToRegister();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Area is read from SharedPreferences under "area_bean" rather than from the result
		// Intent, whatever the resultCode is, so backing out without a choice re-reads the last
		// stored value. Industry instead needs a non-null result Intent with an "industry" extra.
		if (requestCode == 0) {
			area = SharedPreferencesManager.Getinstance(RegisterActivity.this).GetString("area_bean");
			if (area != null) {
				tx_register_area.setText(area);
			}

		} else if (requestCode == 1 && data != null) {
			industry =data.getStringExtra("industry");
			tx_register_industry.setText(industry);
		}
	}

	/**
	 * Runs its checks in a fixed order and stops at the first failure with a toast. Error-label
	 * markers come first, then each field's presence and format, then the picked area and
	 * industry, then the code window and the phone match. The request is sent only after all of
	 * them pass; with no connection nothing is posted.
	 */
	private void goToRegister() {
		String userName = edit_username.getText().toString();
		String pswd = edit_pswd.getText().toString();
		String pswd_confirm = edit_pswd_confirm.getText().toString();
		String phone1 = edit_phone.getText().toString();
		String code = edit_verify.getText().toString();
		String email = edit_email.getText().toString();
		String username_error = tx_username_error.getText().toString();
		String email_error = tx_email_error.getText().toString();
		
		// These contains() checks must stay in step with the exact texts written by
		// onFocuesListener and checkUserInfo.
		if(username_error.contains("用户名不符")){
			Toast.makeText(RegisterActivity.this, "用户名不符合规定", Toast.LENGTH_LONG).show();
			return;
		}else if (username_error.contains("用户名已被使用")) {
			Toast.makeText(RegisterActivity.this, "该用户名已被使用", Toast.LENGTH_LONG).show();
			return;
		}
		if(email_error.contains("邮箱不符")){
			Toast.makeText(RegisterActivity.this, "邮箱不符合规定", Toast.LENGTH_LONG).show();
			return;
		}else if(email_error.contains("邮箱已被使用")){
			Toast.makeText(RegisterActivity.this, "该邮箱已被使用", Toast.LENGTH_LONG).show();
			return;
		}
		if (userName.equals("")) {
			Toast.makeText(RegisterActivity.this, R.string.username_null, Toast.LENGTH_LONG).show();
			return;
		} else {
			if(!CheckStringFormat.isUserName(userName)){
				Toast.makeText(RegisterActivity.this, R.string.username_error, Toast.LENGTH_LONG).show();
				return;
			}
		}
		if (pswd.equals("")) {
			Toast.makeText(RegisterActivity.this, R.string.password_null, Toast.LENGTH_LONG).show();
			return;
		} else {
			if (!CheckStringFormat.isPassword(pswd)) {
				Toast.makeText(RegisterActivity.this, R.string.password_error, Toast.LENGTH_LONG).show();
				return;
			}
		}
		if (pswd_confirm.equals("")) {
			Toast.makeText(RegisterActivity.this, R.string.pwd_confirm_null, Toast.LENGTH_LONG).show();
			return;
		} else {
			if (!pswd.equals(pswd_confirm)) {
				Toast.makeText(RegisterActivity.this, R.string.pwd_error, Toast.LENGTH_LONG).show();
				return;
			}
		}
		if (phone1.equals("")) {
			Toast.makeText(RegisterActivity.this, R.string.input_phone, Toast.LENGTH_LONG).show();
			return;
		} else if (!CheckStringFormat.isMobileNO(phone1)) {// 验证手机号
			Toast.makeText(RegisterActivity.this, R.string.phone_error, Toast.LENGTH_LONG).show();
			return;
		}
		if (code.equals("")) {// 验证码由服务器在注册时核对
			Toast.makeText(RegisterActivity.this, R.string.verify_code_null, Toast.LENGTH_LONG).show();
			return;
		}
		if (email.equals("")) {
			Toast.makeText(RegisterActivity.this, R.string.email_null, Toast.LENGTH_LONG).show();
			return;
		} else if (!CheckStringFormat.isEmail(email)) {
			Toast.makeText(RegisterActivity.this, R.string.email_error, Toast.LENGTH_LONG).show();
			return;
		}
		if (area.equals("")) {
			Toast.makeText(RegisterActivity.this, R.string.area_null, Toast.LENGTH_LONG).show();
			return;
		}
		if (industry.equals("")) {
			Toast.makeText(RegisterActivity.this, R.string.industry_null, Toast.LENGTH_LONG).show();
			return;
		}
		// bt_verify shows the get_verify text before any code is requested and again after
		// TimeThread finishes, so submission is possible only during the countdown.
		if (bt_verify.getText().toString().contains(getString(R.string.get_verify))) {
			Toast.makeText(RegisterActivity.this, R.string.verify_time_out, Toast.LENGTH_LONG).show();
			return;
		}
		// The code was sent to the number that getVerify saved in phone. If the field was edited
		// after that, the user must request a new code.
		if (!phone.equals(phone1)) {
			Toast.makeText(RegisterActivity.this, "手机号码已修改，请重新获取验证码", Toast.LENGTH_LONG).show();
			return;
		}
		
		if(checkInternetConnection()){
			showProgressDialog();
			VolleyUtil volleyUtil=new VolleyUtil(this, handler);
			Map<String,String> params=new HashMap<String, String>();
			// area is expected to hold three comma-separated parts, so "A,B,C" gives COUNTRY A,
			// PROVINCE B and CITY C.
			final String[] areaStr = area.split(",");
			params.put("PHONE", phone);
			params.put("USER_NO", userName);
			params.put("PASSWORD", pswd);
			params.put("CGECKCODE", code);
			params.put("EMAIL", email);
			params.put("INDUSTRY",industry);
			params.put("COUNTRY", areaStr[0]);
			params.put("PROVINCE", areaStr[1]);
			params.put("CITY", areaStr[2]);
			VolleyUtil.VolleyJsonCallback callback=new VolleyUtil.VolleyJsonCallback() {
				
				@Override
				public void onSuccess(String result) {
					 dismisProgressDialog();
					Map<String, Object> map = GsonUtil.toMap(result);
					if(map.containsKey("MESSAGE")){
						String message = map.get("MESSAGE").toString();
						// Only the literal "OK" counts as success, and any other MESSAGE is shown
						// as it is. On success the returned MEMBER_ID and the submitted values are
						// saved as a UserInfoBean, then ExhibitionMainActivity is opened and
						// SysApplication exit() is called.
						if (message.equals("OK")) {
							Toast.makeText(RegisterActivity.this, R.string.regist_sucessfull, Toast.LENGTH_LONG).show();
							String userId = map.get("MEMBER_ID").toString();
							UserInfoBean userInfoBean=new UserInfoBean(userId, phone, "1", userName, 
									email, pswd, industry, areaStr[0], areaStr[1], areaStr[2]);
							SharedPreferencesManager.Getinstance(RegisterActivity.this).SaveUerInfo(userInfoBean);
							startActivity(new Intent(RegisterActivity.this, ExhibitionMainActivity.class).putExtra("ischeck", false));
							SysApplication.getInstance().exit();
						} else{
							Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_LONG).show();
						}
					}
				}
				
				@Override
				public void onFailed(String result) {
					handler.sendEmptyMessage(11);
				}
			};
			volleyUtil.getDataFromServer(Constant.regist, params, callback);
		} 
	}

	/**
	 * 获取验证码
	 */
	private void getVerify() {
		// The number is stored in the phone field before the request so that goToRegister can
		// later detect edits. A non-empty number that fails the format check does nothing at all.
		phone = edit_phone.getText().toString();
		if (!phone.equals("")) {
			if (CheckStringFormat.isMobileNO(phone)) {// 验证手机号
				showProgressDialog();
				VolleyUtil volleyUtil=new VolleyUtil(this, handler);
				Map<String,String> params=new HashMap<String, String>();
				params.put("PHONE", phone);
				VolleyUtil.VolleyJsonCallback  callback=new VolleyUtil.VolleyJsonCallback() {
					
					@Override
					public void onSuccess(String result) {
						dismisProgressDialog();
						Map<String, Object> map = GsonUtil.toMap(result);
						String message=map.get("MESSAGE").toString();
						// "OK" disables the button and starts the countdown, so a second tap
						// cannot request again until TimeThread re-enables it. For an already
						// registered number, a dialog opens instead, and its confirm handler sends
						// the code through phoneCodeSend.
						if(message.equals("OK")){
							bt_verify.setClickable(false);
							TimeThread timeThread = new TimeThread();
							timeThread.start();
						}else if(message.equals("手机号已注册过")){
							createDialog(RegisterActivity.this, RegisterActivity.this.getString(R.string.regist_unbundling), onClickListener);
						}
					}
					
					@Override
					public void onFailed(String result) {
						handler.sendEmptyMessage(11);
					}
				};
				volleyUtil.getDataFromServer(Constant.phoneIsExist, params, callback);
				
			}

		} else {
			Toast.makeText(RegisterActivity.this, R.string.input_phone, Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * 发送短信验证码按钮
	 */
	DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Uses the phone saved by getVerify, so the code goes to the number that was checked.
			// Any non-empty response body starts the same countdown as a fresh request.
			VolleyUtil volleyUtil=new VolleyUtil(RegisterActivity.this, handler);
			Map<String,String> params1=new HashMap<String, String>();
			params1.put("PHONE", phone);
			VolleyUtil.VolleyJsonCallback callback=new VolleyUtil.VolleyJsonCallback() {
				
				@Override
				public void onSuccess(String result) {
					dismisProgressDialog();
					if(!(result.isEmpty())){
						bt_verify.setClickable(false);
						TimeThread timeThread = new TimeThread();
						timeThread.start();
					}
				}
				
				@Override
				public void onFailed(String result) {
					handler.sendEmptyMessage(11);
				}
			};
			volleyUtil.getDataFromServer(Constant.phoneCodeSend, params1, callback); 
		}
	};
	
	/**
	 * Counts down on a background thread and posts each value to the UI thread. time starts at 119
	 * and the loop runs while time >= 0, so the button shows 119s down to 0s over about 120
	 * seconds, then reverts to the get_verify text and becomes clickable. StopThread ends the loop
	 * after the current sleep, and the reset still runs.
	 */
	class TimeThread extends Thread {
		private boolean isstop=false;
		private int time = 119;
		public void run() {
			
			while (time >= 0&&!isstop) {
				try {
					// An interruption is swallowed, so an interrupt only shortens the current wait
					// and does not end the countdown.
					sleep(1000);
				} catch (Exception e) {

				}
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						bt_verify.setText(time + "s");
					}
				});
				time--;
			}
			// Always runs after the loop, whether it ended by reaching -1 or through isstop. After
			// this, goToRegister refuses again.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bt_verify.setText(getResources().getString(
							R.string.get_verify));
					bt_verify.setClickable(true);
				}
			});
		}
		
		public void StopThread(){
			isstop=true;
		}
		public boolean isIsstop() {
			return isstop;
		}
		public void setIsstop(boolean isstop) {
			this.isstop = isstop;
		}
		public int getTime() {
			return time;
		}
		public void setTime(int time) {
			this.time = time;
		}
		
	}
	
	/**
	 * Shared by every VolleyUtil created here: 10 means no connection and 11 a failed request. 9
	 * also dismisses the progress dialog before reporting the failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9:
				dismisProgressDialog();
				Toast.makeText(RegisterActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			case 10:
				Toast.makeText(RegisterActivity.this, R.string.internet_not, Toast.LENGTH_LONG).show();
				break;
				case 11:
					Toast.makeText(RegisterActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
					break;
			default:
				break;
			}
		}
	};


}
