/*
 * Lets the user change one profile field (user name, phone, e-mail or password), chosen by the
 * "title" extra, then checks the input and sends the change to the server. initData matches the
 * title to set keyString, the request parameter name, and sign, which picks the checks in
 * goToCommit and the special cases in updateInfo. User name and e-mail go first through
 * checkUserInfo, whose empty MESSAGE reply posts message 15 so the handler calls updateInfo; phone
 * and password call updateInfo directly. A phone change needs getVerify first, since it records
 * the number the code was sent to. On success the new value is returned through setResult.
 */
package com.cn.brivofen.convention.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.bean.UserInfoBean;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.utils.CheckStringFormat;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class ModifyUserInfoActivity extends BaseActivity implements View.OnClickListener{
	
	private Button bt_commit,bt_verify;
	private EditText editText,edit_pswd,edit_pswd_confirm,edit_verify;
	/**
	 * phone holds the number last passed to getVerify, and goToCommit refuses a phone change whose
	 * text differs from it; oldcontent is the incoming value, used to detect an unchanged field.
	 */
	private String phone = "",oldcontent ="";
	/**
	 * keyString stays empty and sign stays 0 when the title matches none of the four known
	 * strings, in which case goToCommit runs no field checks.
	 */
	private String title,keyString = "";
	private int sign = 0;
	private UserInfoBean userInfoBean;
	private ImageView img_detlete;
	private LinearLayout layout_verify,layout_pswd;
	
	/**
	 * Message codes used in this class: 10 means no connection, 11 means a failed or unusable
	 * reply, and 15 means checkUserInfo accepted the value. Codes 9 and 10 also close the progress
	 * dialog; 11 does not. This handler is also passed to every VolleyUtil.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 9:
				dismisProgressDialog();
				Toast.makeText(ModifyUserInfoActivity.this, R.string.internet_access_server_faile, Toast.LENGTH_LONG).show();
				break;
			case 10:
				dismisProgressDialog();
				Toast.makeText(ModifyUserInfoActivity.this, R.string.internet_not, Toast.LENGTH_LONG).show();
				break;
			case 11:
				Toast.makeText(ModifyUserInfoActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			case 15:
				// Uses the newContent field that goToCommit stored before calling checkUserInfo,
				// so the value sent is the one that was checked.
				updateInfo(newContent);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_userinfo);
		// initView must run first because initData writes to the views it looks up.
		initView();
		initData();
	}

	@Override
	public void initView() {
		editText = (EditText)findViewById(R.id.edittext);
		img_detlete = (ImageView)findViewById(R.id.delete);
		img_detlete.setOnClickListener(this);
		bt_commit = (Button)findViewById(R.id.commit);
		bt_commit.setOnClickListener(this);
		layout_verify = (LinearLayout)findViewById(R.id.layout_verify);
		layout_pswd = (LinearLayout)findViewById(R.id.layout_modify_pswd);
		edit_pswd = (EditText)findViewById(R.id.edit_pswd);
		edit_pswd_confirm = (EditText)findViewById(R.id.edit_pswd_confirm);
		edit_verify = (EditText)findViewById(R.id.edit_verify);
		bt_verify = (Button)findViewById(R.id.verify);
		bt_verify.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The stored user info supplies MEMBER_ID for the update request and the stored password
		// for the old-password check.
		userInfoBean = SharedPreferencesManager.Getinstance(this).GetUserInfo();
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			title = bundle.getString("title");
			oldcontent = bundle.getString("content");	
		}
		initTitle(title, true, false);
		
		// With no starting value, the title is shown as the hint and the clear button is hidden.
		if(oldcontent.equals("")){
			editText.setHint(title);
			img_detlete.setVisibility(View.GONE);
		}else{
			editText.setText(oldcontent);
			// Places the cursor after the existing text.
			editText.setSelection(oldcontent.length());
			img_detlete.setVisibility(View.VISIBLE);
		}
		
		// sign: 1 user name, 2 phone, 3 e-mail, 4 password
		if(title.equals(getString(R.string.register_username))){
			keyString = "USER_NO";
			sign = 1;
		}else if(title.equals(getString(R.string.phone))){
			keyString = "PHONE";
			sign = 2;
			layout_verify.setVisibility(View.VISIBLE);
		}else if(title.equals(getString(R.string.register_email))){
			keyString = "EMAIL";
			sign = 3;
		}else if(title.equals(getString(R.string.password))){
			// In password mode editText holds the old password, so its text is masked; the new
			// password goes in layout_pswd.
			editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			keyString = "PASSWORD";
			sign = 4;
			layout_pswd.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.commit:
			goToCommit();
			break;
		case R.id.delete:
			editText.setText("");
			break;
		case R.id.verify:
			getVerify();
			break;
		}
	}
	
	private String newContent = "";
	private void goToCommit() {
		newContent = editText.getText().toString();
		// Any text equal to the starting value stops here with a "no change" toast, before the
		// field checks run.
		if(newContent.equals(oldcontent)){
			Toast.makeText(this, R.string.modify_no, Toast.LENGTH_LONG).show();
		}else{
			switch(sign){
			case 1:
				if(isEmpty(newContent)){
					Toast.makeText(this, R.string.username_null, Toast.LENGTH_LONG).show();
					return ;
				}else if(!CheckStringFormat.isUserName(newContent)){
					Toast.makeText(this, R.string.username_error, Toast.LENGTH_LONG).show();
					return ;
				}
				break;
			// Example: the user requests a code for one number, then edits the field to another;
			// phoneString no longer equals phone, so the user is told to request a new code.
			case 2:		//手机
				String code = edit_verify.getText().toString();
				String phoneString = editText.getText().toString();
				if(phoneString.equals("")){
					Toast.makeText(this, R.string.phone_null, Toast.LENGTH_LONG).show();
					return ;
				}
				if(!phoneString.equals(phone)){
					Toast.makeText(this, R.string.get_verify_again, Toast.LENGTH_LONG).show();
					return ;
				}
				if(code.equals("")){// 验证码由服务器在修改时核对
					Toast.makeText(this, R.string.verify_code_null, Toast.LENGTH_LONG).show();
					return ;
				}
				break;
			case 3:
				if(isEmpty(newContent)){
					Toast.makeText(this, R.string.email_null, Toast.LENGTH_LONG).show();
					return ;
				}else if(!CheckStringFormat.isEmail(newContent)){
					Toast.makeText(this, R.string.email_error, Toast.LENGTH_LONG).show();
					return ;
				}
				break;
			// Checks run in order: the old password in editText must equal the stored one, then
			// edit_pswd must be non-empty and pass isPassword, then the confirmation must be
			// non-empty and match exactly.
			case 4:
				String pswd = edit_pswd.getText().toString();
				String pswd_confirm = edit_pswd_confirm.getText().toString();
				if(isEmpty(newContent)){
					Toast.makeText(this, R.string.password_null, Toast.LENGTH_LONG).show();
					return ;
				}else if(!newContent.equals(userInfoBean.getPASSWORD())){
					Toast.makeText(this, R.string.old_pswd_error, Toast.LENGTH_LONG).show();
					return ;
				}else if(pswd.equals("")){
					Toast.makeText(this, R.string.password_null, Toast.LENGTH_LONG).show();
					return ;
				}else if(!CheckStringFormat.isPassword(pswd)){
					Toast.makeText(this, R.string.password_error, Toast.LENGTH_LONG).show();
					return ;
				}else if(pswd_confirm.equals("")){
					Toast.makeText(this, R.string.pwd_confirm_null, Toast.LENGTH_LONG).show();
					return ;
				}else if(!pswd.equals(pswd_confirm)){
					Toast.makeText(this, R.string.pwd_error, Toast.LENGTH_LONG).show();
					return ;
				}
				break;
			}
			if(checkInternetConnection()){
				// User name and e-mail need the server's approval from checkUserInfo before
				// updateInfo runs; phone and password skip that step.
				if(sign == 1 || sign == 3){
					checkUserInfo(newContent);
				}else{
					updateInfo(newContent);
				}
			}else{
				handler.sendEmptyMessage(10);
			}
		}
	}
	
	private void updateInfo(final String newContent){
		VolleyUtil volleyUtil = new VolleyUtil(this, handler);
		Map<String, String> params = new HashMap<String, String>();
		params.put("MEMBER_ID", userInfoBean.getMEMBER_ID());
		// For a password change the new password from edit_pswd is sent, not the old one typed in
		// editText.
		if(sign == 4){
			params.put(keyString,edit_pswd.getText().toString());
		}else{
			params.put(keyString,newContent);
		}
		if(sign == 2){
			// The verification code goes under the parameter name as written, so the server can
			// check it along with the change.
			params.put("CGECKCODE", edit_verify.getText().toString());
		}
		
		showProgressDialog();
		VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {
			
			@Override
			public void onSuccess(String result) {
				dismisProgressDialog();
				// Success needs a MESSAGE of exactly "OK". Any other MESSAGE text is shown to the
				// user as is, and a reply that is empty or has no MESSAGE key posts 11.
				if(result != null && !result.equals("")){
					Map<String, Object> map = GsonUtil.toMap(result);
					if(map.containsKey("MESSAGE")){
						String message = map.get("MESSAGE").toString();
						if(message.equals("OK")){
							Toast.makeText(ModifyUserInfoActivity.this, R.string.modify_success, Toast.LENGTH_LONG).show();
							Intent intent = new Intent();
							if(sign == 4){
								intent.putExtra("content", edit_pswd.getText().toString());
							}else{
								intent.putExtra("content", newContent);
							}
							// The caller reads the "content" extra to show the new value; for a
							// password change it holds the new password.
							setResult(RESULT_OK, intent);
							finish();
						}else{// 服务器拒绝，如验证码错误
							Toast.makeText(ModifyUserInfoActivity.this, message, Toast.LENGTH_LONG).show();
						}
					}else{
						handler.sendEmptyMessage(11);
					}
				}else{
					handler.sendEmptyMessage(11);
				}
			}
			
			@Override
			public void onFailed(String result) {
				handler.sendEmptyMessage(11);
			}
		};
		volleyUtil.getDataFromServer(Constant.updateUser, params, callback);
	}
	
	private void checkUserInfo(final String userInfo){
		if(checkInternetConnection()){
			showProgressDialog();
			VolleyUtil volleyUtil = new VolleyUtil(this, handler);
			Map<String, String> params = new HashMap<String, String>();
			params.put("userInfo", userInfo);
			VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {
				
				@Override
				public void onSuccess(String result) {
					dismisProgressDialog();
					// The reply is parsed with no empty check. If there is no MESSAGE key, only
					// the dialog is closed.
					Map<String, Object> map = GsonUtil.toMap(result);
					if(map.containsKey("MESSAGE")){
						String message = map.get("MESSAGE").toString();
						// An empty MESSAGE means the value was accepted; the update goes through
						// the handler as message 15.
						if(message.equals("")){
							handler.sendEmptyMessage(15);
						}else{
							Toast.makeText(ModifyUserInfoActivity.this, message, Toast.LENGTH_LONG).show();
						}
					}
				}
				
				@Override
				public void onFailed(String result) {
					handler.sendEmptyMessage(11);
				}
			};
			volleyUtil.getDataFromServer(Constant.checkUserInfo, params, callback);
		}else{
			handler.sendEmptyMessage(10);
		}
	}
	
	private void getVerify(){
		// phone is recorded before any checks, so goToCommit compares against the last number the
		// user requested, even if that request failed.
		phone = editText.getText().toString();
		if(!phone.equals("")){
			if(CheckStringFormat.isMobileNO(phone)){
				showProgressDialog();
				VolleyUtil volleyUtil = new VolleyUtil(this, handler);
				Map<String, String> params = new HashMap<String, String>();
				params.put("PHONE", phone);
				VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {
					
					@Override
					public void onSuccess(String result) {
						dismisProgressDialog();
						Map<String, Object> map = GsonUtil.toMap(result);
						String message = map.get("MESSAGE").toString();
						if(message.equals("OK")){
							// The button stays unclickable until TimeThread's final step makes it
							// clickable again.
							bt_verify.setClickable(false);
							TimeThread timeThread = new TimeThread();
							timeThread.start();
						}else if(message.equals("手机号已注册过")){
							// When the number is reported as already registered, a dialog asks for
							// confirmation, and onClickListener then requests the code through
							// phoneCodeSend.
							createDialog(ModifyUserInfoActivity.this,getString(R.string.regist_unbundling),onClickListener);
						}
					}
					
					@Override
					public void onFailed(String result) {
						handler.sendEmptyMessage(11);
					}
				};
				volleyUtil.getDataFromServer(Constant.phoneIsExist, params, callback);
			}else{
				Toast.makeText(this, R.string.phone_error, Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(this, R.string.input_phone, Toast.LENGTH_LONG).show();
		}
	}
	
	DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			VolleyUtil volleyUtil = new VolleyUtil(ModifyUserInfoActivity.this, handler);
			Map<String, String> params = new HashMap<String, String>();
			params.put("PHONE", phone);
			VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {
				
				@Override
				public void onSuccess(String result) {
					dismisProgressDialog();
					// Any non-empty reply starts the same countdown as a direct "OK".
					if(!result.isEmpty()){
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
			volleyUtil.getDataFromServer(Constant.phoneCodeSend, params, callback);
		}
	};
	
	/**
	 * Counts down on the verification button with one-second steps and then restores its label and
	 * clickability on the UI thread.
	 */
	class TimeThread extends Thread{
		private boolean isstop = false;
		private int time = 59;
		
		@Override
		public void run() {
			// time starts at 59. Each pass sleeps one second, posts the label, then decrements, so
			// about 60 passes cover roughly 60 seconds before the loop ends at -1.
			while (time >= 0 && !isstop) {
	            try {
	                Thread.sleep(1000);
	            } catch (Exception e) {
	            }
	            runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                    // 画面的图像转换以及显示数字的更新
	                    bt_verify.setText(time + "s");
	                }
	            });
	            // 时间的生存时间每次减1s
	            time--;
	        }
	        // This reset also runs when StopThread ended the loop early.
	        runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                // 当生存时间为0的时候，按钮被按下可以更改
	            	bt_verify.setText(getResources().getString(R.string.get_verify));
	            	bt_verify.setClickable(true);
	            }
	        });
		}
		
		/**
		 * Only sets the flag, so the loop stops after its current sleep and pass.
		 */
		public void StopThread(){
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
}
