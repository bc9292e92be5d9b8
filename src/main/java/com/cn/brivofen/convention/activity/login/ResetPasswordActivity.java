/*
 * Collects a new password twice, checks it locally, and sends it to the resetPassword endpoint
 * together with the phone number and verification code taken from the intent extras. Validation
 * runs in the click listener and stops at the first failed check. Only after every check and a
 * connection test pass does it show a progress dialog and start the request. A MESSAGE of "OK" in
 * the response closes this screen and the earlier forget-password screen; any other message is
 * shown as a toast.
 */
package com.cn.brivofen.convention.activity.login;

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
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;
import com.cn.brivofen.convention.activity.utils.activity.SysApplication;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordActivity  extends BaseActivity {
	
	private EditText edit_pswd, edit_pswd_confirm;
	private Button bt_reset;
	private String phone, code;
	private String pswd;
	/**
	 * Runs on the main thread and turns message codes into long toasts: 10 is sent by the click
	 * listener when there is no connection, 11 by the request callbacks on an empty or failed
	 * response, and 9 also dismisses the progress dialog; the handler is also handed to
	 * VolleyUtil.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 9:
					dismisProgressDialog();
					Toast.makeText(ResetPasswordActivity.this,
							R.string.internet_get_faile,
							Toast.LENGTH_LONG).show();
					break;
				case 10:
					Toast.makeText(ResetPasswordActivity.this,
							R.string.internet_not,
							Toast.LENGTH_LONG).show();
					break;
				case 11:
					Toast.makeText(ResetPasswordActivity.this,
							R.string.internet_get_faile,
							Toast.LENGTH_LONG).show();
					break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_pwd);
		SysApplication.getInstance().addActivity(this);

		initView();
		initData();
	}
	@Override
	public void initView() {
		setTitle(R.string.forget_pwd_title);
		setTitleButtonVisible(true, false);

		edit_pswd = (EditText) findViewById(R.id.reset_pwd);
		edit_pswd_confirm = (EditText) findViewById(R.id.reset_pwd_confirm);
		bt_reset = (Button) findViewById(R.id.reset);
	}
	@Override
	public void initData() {
		// Phone and code stay null when the intent carries no extras, and they are then put into
		// the request as null values.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			phone = bundle.getString("phone");
			code = bundle.getString("code");
		}
		bt_reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pswd = edit_pswd.getText().toString();
				String pswd_confirm = edit_pswd_confirm.getText().toString();
				// Each branch shows its own toast and sends nothing: an empty password, a password
				// that CheckStringFormat.isPassword rejects, an empty confirmation, a mismatch,
				// then no connection; the request starts only in the final else.
				if(pswd.equals("")) {
					Toast.makeText(ResetPasswordActivity.this,
							R.string.password_null,
							Toast.LENGTH_LONG).show();
				} else if(!CheckStringFormat.isPassword(pswd)) {
					Toast.makeText(ResetPasswordActivity.this,
							R.string.password_error,
							Toast.LENGTH_LONG).show();
				} else if(pswd_confirm.equals("")) {
					Toast.makeText(ResetPasswordActivity.this,
							R.string.pwd_confirm_null,
							Toast.LENGTH_LONG).show();
				} else if(!pswd.equals(pswd_confirm)) {
					Toast.makeText(ResetPasswordActivity.this,
							R.string.pwd_error,
							Toast.LENGTH_LONG).show();
				} else if(!checkInternetConnection()){
					handler.sendEmptyMessage(10);
				} else {
					showProgressDialog();
					VolleyUtil volleyUtil = new VolleyUtil(ResetPasswordActivity.this, handler);
					Map<String, String> params = new HashMap<String, String>();
					params.put("PHONE",phone);
					params.put("PASSWORD",pswd);
					params.put("CGECKCODE",code);
					VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {
						@Override
						public void onSuccess(String result) {
							// The dialog is dismissed on every success path, but onFailed leaves
							// it to the handler message.
							dismisProgressDialog();
							if (result==null || result.equals("")){
								handler.sendEmptyMessage(11);
							}else{
								// The body is parsed into a map and MESSAGE decides the outcome;
								// any text other than OK is shown to the user unchanged.
								String message = GsonUtil.toMap(result).get("MESSAGE").toString();
								if(message.equals("OK")) {
									Toast.makeText(ResetPasswordActivity.this, R.string.reset_pswd_sucessfull, Toast.LENGTH_LONG).show();
									finish();
									// Also finishes the forget-password screen through its static
									// minstance, so both steps of the flow leave the back stack.
									ForgetPasswordActivity.minstance.finish();
								}
								else {
									Toast.makeText(ResetPasswordActivity.this, message, Toast.LENGTH_LONG).show();
								}
							}
						}
						@Override
						public void onFailed(String result) {
							handler.sendEmptyMessage(11);
						}
					};
					volleyUtil.getDataFromServer(Constant.resetPassword,params,callback);
				}
			}
		});
	}
}
