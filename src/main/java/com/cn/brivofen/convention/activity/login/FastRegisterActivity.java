/*
 * First step of phone registration: requests a verification code, then passes the phone number and
 * the typed code to FastRegisterActivity's password screen. getVerify validates the number and
 * asks the server whether it exists. An OK reply starts a countdown that locks the code button.
 * The already-registered reply opens a dialog whose listener sets isBind to 1 and requests a code
 * through a second endpoint. The phone field keeps the number last submitted for a code, and
 * registering only proceeds while the typed number still equals it. isBind travels to the next
 * screen, which uses it to pick the registration endpoint.
 */
package com.cn.brivofen.convention.activity.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.utils.CheckStringFormat;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;
import com.cn.brivofen.convention.activity.utils.activity.SysApplication;

import java.util.HashMap;
import java.util.Map;

public class FastRegisterActivity extends BaseActivity {
	private Button bt_register, bt_verify;
	private TextView tx_login;
	private EditText edit_phone, edit_code;
	private String phone;
	/**
	 * Holds 0 for a fresh registration and 1 once the dialog listener has run. Every getVerify
	 * resets it to 0.
	 */
	private int isBind = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_fast);
		// Registers this screen with the SysApplication instance that the password screen later
		// calls exit() on.
		SysApplication.getInstance().addActivity(this);
		initView();
		initData();
	}

	public void initView() {
		setTitle(R.string.register_phone);
		setTitleButtonVisible(true, false);
		bt_register = (Button) findViewById(R.id.bt_register_fast);
		tx_login = (TextView) findViewById(R.id.register_fast_login);
		bt_verify = (Button) findViewById(R.id.verify);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		edit_code = (EditText) findViewById(R.id.edit_verify);
	}

	public void initData() {
		bt_register.setOnClickListener(new onClickListener());
		tx_login.setOnClickListener(new onClickListener());
		bt_verify.setOnClickListener(new onClickListener());
	}

	private class onClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String phoneString, mCode;
			switch (v.getId()) {
			case R.id.verify:// 获取验证码
				getVerify();
				break;
			case R.id.bt_register_fast:// 注册
					mCode = edit_code.getText().toString();
					phoneString = edit_phone.getText().toString();
					// The checks run in order: empty number, number changed since the code was
					// requested, empty code. Example: a code is requested for number A and the
					// field is then edited to B. phoneString no longer equals phone, so the
					// get_verify_again toast shows and nothing is started.
					if(phoneString.equals("")){
						Toast.makeText(FastRegisterActivity.this, R.string.phone_null, Toast.LENGTH_LONG).show();
					}else{
						if(!phoneString.equals(phone)){
							Toast.makeText(FastRegisterActivity.this, R.string.get_verify_again, Toast.LENGTH_LONG).show();
						}else{
							if (mCode.equals("")) {
								Toast.makeText(FastRegisterActivity.this, R.string.verify_code_null, Toast.LENGTH_LONG).show();
							}else{// 验证码由服务器在注册时核对
								// The code is passed along unchecked. The isBind value decides
								// which endpoint the next screen calls.
								Intent intent = new Intent(FastRegisterActivity.this, 
										FastRegisterPwdActivity.class);
								intent.putExtra("phone", phone);
								intent.putExtra("code", mCode);
								intent.putExtra("isBind", isBind);
								startActivity(intent);
							}
						}
					}


				break;
			case R.id.register_fast_login:// 返回顶层页
				finish();
				break;
			default:
				break;
			}
		}
	}

	// 获取验证码
	private void getVerify() {
		// phone is overwritten before validation, so even a rejected number becomes the value
		// compared at register time. Resetting isBind means a new request starts as a fresh
		// registration until the dialog is accepted again.
		phone = edit_phone.getText().toString();
		isBind = 0;
		if (!phone.equals("")) {
			if (CheckStringFormat.isMobileNO(phone)) {
				//验证手机号是否注册过
					showProgressDialog();
					
					// The handler is passed to VolleyUtil along with the callback, and onFailed
					// below posts code 11 to it.
					VolleyUtil volleyUtil = new VolleyUtil(this, handler);
					Map<String, String> params = new HashMap<String, String>();
					params.put("PHONE", phone);
					VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback(){
						@Override
						public void onSuccess(String result) {
							dismisProgressDialog();
							// 将返回值转化为Map集合
							Map<String, Object> map = GsonUtil.toMap(result);
							// The reply's MESSAGE picks the branch: OK starts the countdown, the
							// already-registered text opens the dialog, and any other text does
							// nothing beyond the dismissal above.
							String message = map.get("MESSAGE").toString();
							if (message.equals("OK")) {
								// 验证码发出，设置按钮不能再点击
								bt_verify.setClickable(false);
								TimeThread timeThread = new TimeThread();
								// 开启倒计时线程
								timeThread.start();
							}else if(message.equals("手机号已注册过")){
								createDialog(FastRegisterActivity.this, 
										getString(R.string.regist_unbundling),  onClickListener);
							}
						}
						@Override
						public void onFailed(String result) {
							handler.sendEmptyMessage(11);
						}
					};
					volleyUtil.getDataFromServer(Constant.phoneIsExist, params, callback);
					


			} else {
				Toast.makeText(this, R.string.phone_error, Toast.LENGTH_LONG).show();
			}

		} else {
			Toast.makeText(this, R.string.input_phone, Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Code 9 also dismisses the progress dialog, while codes 10 and 11 only show a toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 9:
				dismisProgressDialog();
				Toast.makeText(FastRegisterActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			case 10: // 没有网络
				Toast.makeText(FastRegisterActivity.this, R.string.internet_not, Toast.LENGTH_LONG).show();
				break;
			case 11: // 异常
				Toast.makeText(FastRegisterActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	// 获取验证码后启动倒计时线程
	class TimeThread extends Thread {

		/**
		 * isstop is checked once per tick, so after StopThread or setIsstop(true) the loop ends
		 * within about a second, and the button is still restored.
		 */
		private boolean isstop = false;
		private int time = 59;

		@Override
		public void run() {
			// time runs from 59 down to 0, which is 60 iterations of roughly one second each. Each
			// label update is posted to the UI thread because views can only be changed there.
			while (time >= 0 && !isstop) {
				try {
					sleep(1000);
				} catch (Exception e) {
				}
				FastRegisterActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						bt_verify.setText(time + "s");
					}
				});
				time--;
			}
			// After the loop ends, whether by reaching zero or by the stop flag, the label and
			// clickability are restored on the UI thread.
			FastRegisterActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					bt_verify.setText(getResources().getString(R.string.get_verify));
					bt_verify.setClickable(true);
				}
			});
		}

		public void StopThread() {
			isstop = true;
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
	};

	DialogInterface.OnClickListener onClickListener=new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The listener does not check which, and it sets isBind before the request, so the
			// flag is 1 even if the request later fails.
			isBind = 1;
			VolleyUtil volleyUtil = new VolleyUtil(FastRegisterActivity.this, handler);
			Map<String, String> params = new HashMap<String, String>();
			params.put("PHONE", phone);
			VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback(){
				@Override
				public void onSuccess(String result) {
					dismisProgressDialog();
					// Here any non-empty reply counts as a sent code and starts the countdown,
					// unlike the MESSAGE check in getVerify.
					if(!result.isEmpty()){
						// 验证码发出，设置按钮不能再点击
						bt_verify.setClickable(false);
						TimeThread timeThread = new TimeThread();
						// 开启倒计时线程
						timeThread.start();
					}
					
				}

				@Override
				public void onFailed(String result) {
					handler.sendEmptyMessage(11);
				}
			};
			// Only PHONE is sent, to phoneCodeSend rather than phoneIsExist.
			volleyUtil.getDataFromServer(Constant.phoneCodeSend, params, callback);
		}
	};

}
