/*
 * Drives the forgotten-password screen. The verify button first asks the server at
 * Constant.phoneIsExist whether the entered phone is registered, and only a reply whose MESSAGE is
 * "手机号已注册过" leads on to an SMS code request at Constant.phoneCodeSend. A successful code request
 * disables the verify button and starts TimeThread, which counts down on the button text once per
 * second and then re-enables it. The next button passes the phone and the typed code to
 * ResetPasswordActivity, but only while the phone field still matches the shared phone field last
 * sent to the server. Request failures in the callbacks become message 11 on handler, which shows
 * a toast on the main thread.
 */
package com.cn.brivofen.convention.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.utils.CheckStringFormat;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;
import com.cn.brivofen.convention.activity.utils.activity.SysApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于忘记密码界面
 *
 */
public class ForgetPasswordActivity extends BaseActivity {

	private Button bt_verify;
	private EditText edit_phone, edit_verify;
	private Button bt_next;
	/**
	 * Static reference that each onCreate overwrites with the newest instance, so other classes
	 * can reach this screen.
	 */
	public static ForgetPasswordActivity minstance;
	/**
	 * Holds the number last read by checkPhone or getVerify; it stays null until the verify button
	 * is first tapped.
	 */
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		minstance = this;
		SysApplication.getInstance().addActivity(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		setTitle(R.string.forget_pwd_title);
		setTitleButtonVisible(true, false);
		//用于输入手机号码
		edit_phone = (EditText) findViewById(R.id.phone);
		//用于输入验证码
		edit_verify = (EditText) findViewById(R.id.verify_edit);
		//用于获取验证码
		bt_verify = (Button) findViewById(R.id.bt_verify);
		//跳转到重设密码界面
		bt_next = (Button) findViewById(R.id.forgrt_pwd_next);
		bt_next.setOnClickListener(new onClickListener());
		bt_verify.setOnClickListener(new onClickListener());
	}

	@Override
	public void initData() {

	}

	/**
	 * 用于检查是否存在手机号码
	 */
	private void checkPhone() {
		// Assigned before validation, so an empty or malformed entry also overwrites the number
		// that goToNext compares against.
		phone = edit_phone.getText().toString();
		if (!phone.equals("")) {
			if (CheckStringFormat.isMobileNO(phone)) {
					showProgressDialog();
					VolleyUtil volleyUtil=new VolleyUtil(ForgetPasswordActivity.this,handler);
					Map<String,String> params=new HashMap<String, String>();
					params.put("PHONE",phone);
					VolleyUtil.VolleyJsonCallback callback=new VolleyUtil.VolleyJsonCallback() {
						@Override
						public void onSuccess(String result) {
							dismisProgressDialog();
							Map<String,Object> map = GsonUtil.toMap(result);
							// Any MESSAGE other than the two handled below shows nothing, and the
							// progress dialog is already gone.
							String message = map.get("MESSAGE").toString();
							if (message.equals("OK")) {
								/**
								 * 返回的message:"OK"即不存在该手机号码
								 */
								CommenMethods.createDialog("该手机号码尚未注册！",
										ForgetPasswordActivity.this);
							} else if (message.equals("手机号已注册过")) {
								/**
								 * 即手机号码已注册，获取验证码
								 */
								getVerify();
							}
						}

						@Override
						public void onFailed(String result) {
							// The toast for code 11 comes from handler, which keeps UI work on the
							// main thread.
							handler.sendEmptyMessage(11);
						}
					};
					volleyUtil.getDataFromServer(Constant.phoneIsExist, params, callback);
			}else {
				Toast.makeText(this, R.string.phone_error, Toast.LENGTH_LONG)
						.show();
			}
		}else{
			Toast.makeText(this, R.string.input_phone, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * 用于获取验证码
	 */
	private void getVerify() {
		phone = edit_phone.getText().toString();
		if (!phone.equals("")) {
			if (CheckStringFormat.isMobileNO(phone)) {
			    showProgressDialog();
			    VolleyUtil volleyUtil=new VolleyUtil(this,handler);
				Map<String,String> params=new HashMap<String, String>();
				params.put("PHONE",phone);
				VolleyUtil.VolleyJsonCallback callback=new VolleyUtil.VolleyJsonCallback() {
					@Override
					public void onSuccess(String result) {
						dismisProgressDialog();
						Map<String,Object> map = GsonUtil.toMap(result);
						// Success is judged only by the absence of a MESSAGE key; a reply that
						// carries one leaves the button usable and shows nothing.
						if(!map.containsKey("MESSAGE")){
							// Blocks further code requests until TimeThread restores clickability
							// at the end of the countdown.
							bt_verify.setClickable(false);
							TimeThread timeThread =new TimeThread();
							timeThread.start();
						}
					}

					@Override
					public void onFailed(String result) {
						handler.sendEmptyMessage(11);
					}
				};
				volleyUtil.getDataFromServer(Constant.phoneCodeSend, params, callback);
			}else {
                Toast.makeText(this, R.string.phone_error, Toast.LENGTH_LONG).show();
            }
		}else{
			Toast.makeText(this, R.string.input_phone, Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * 计时器，用于控制验证码重新获取
	 */
	class TimeThread extends Thread {
		private boolean isstop = false;
		/**
		 * The loop runs while time >= 0, so starting at 59 it ticks 60 times (59s down to 0s)
		 * before the label resets.
		 */
		private int time = 59;

		public void run() {
			// isstop is read once per tick, so StopThread ends the loop only after the current
			// one-second sleep, and the reset block below still runs.
			while (time >= 0 && isstop == false) {
				try {
					// An interrupt is ignored; the tick still updates the label and decrements
					// time.
					sleep(1000);
				} catch (Exception e) {
				}
				// The button belongs to the UI thread, so each update is posted there instead of
				// being set from this background thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						bt_verify.setText(time + "s");
					}
				});
				time--;
			}
			// Runs both when the countdown reaches below zero and when StopThread ends it,
			// restoring the label and clickability together.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					bt_verify.setText(getResources()
							.getString(R.string.get_verify));
					bt_verify.setClickable(true);
				}
			});
		}

		/**
		 * 停止计时器
		 */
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
	}

	/**
	 * 跳转到重设密码界面
	 */
	private void goToNext() {
		String Verify_code = edit_verify.getText().toString();
		String phone_Strings = edit_phone.getText().toString();
		// Checks run in order: empty phone, then a phone changed since the code request, then an
		// empty code; only one toast appears.
		if (phone_Strings.equals("")) {
			Toast.makeText(this, R.string.phone_null, Toast.LENGTH_LONG).show();
		} else if (!phone_Strings.equals(phone)) {
			Toast.makeText(this, R.string.get_verify_again, Toast.LENGTH_LONG)
					.show();
		} else {
			if (Verify_code.equals("")) {
				Toast.makeText(this, R.string.verify_code_null,
						Toast.LENGTH_LONG).show();
			} else {
				// 验证码由服务器在重设密码时核对
				Intent intent = new Intent(this,
						ResetPasswordActivity.class);
				// At this point phone equals the field text, so the number sent is the one the
				// code was requested for.
				intent.putExtra("phone",phone);
				intent.putExtra("code",Verify_code);
				startActivity(intent);
			}
		}
	}

	/**
	 * A single listener type dispatches by view id; initView attaches a separate instance to each
	 * button.
	 */
	private class onClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_verify:
				checkPhone();
				break;
			case R.id.forgrt_pwd_next:
				goToNext();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Created at field initialisation on the main thread, so handleMessage runs there; it is also
	 * passed to each VolleyUtil. Code 9 also dismisses the progress dialog, while 10 and 11 only
	 * show toasts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9:
				dismisProgressDialog();
                Toast.makeText(ForgetPasswordActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			case 10:
				Toast.makeText(ForgetPasswordActivity.this, R.string.internet_not, Toast.LENGTH_LONG).show();
				break;
			case 11:
				Toast.makeText(ForgetPasswordActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

}
