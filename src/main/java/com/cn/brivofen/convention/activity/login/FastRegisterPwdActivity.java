/*
 * Second step of phone registration: takes the password twice, validates it, and submits it with
 * the phone number and code carried over from FastRegisterActivity. initData reads those extras
 * into phone, code and isBind, and isBind picks between phoneRegist and phoneSetNullAndReg. A
 * reply containing MEMBER_ID becomes a UserInfoBean saved through SharedPreferencesManager, after
 * which the main screen opens. A reply with MESSAGE is shown as a toast, and anything else falls
 * to the generic error.
 */
package com.cn.brivofen.convention.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cn.brivofen.convention.activity.ExhibitionMainActivity;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.bean.UserInfoBean;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.utils.CheckStringFormat;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;
import com.cn.brivofen.convention.activity.utils.activity.SysApplication;

import java.util.HashMap;
import java.util.Map;

public class FastRegisterPwdActivity extends BaseActivity{
	private Button bt_commit;
	private EditText edit_pwd,edit_pwd_confirm;
	private String phone, code;
	private int isBind = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_fast_pwd);
		//程序退出
		SysApplication.getInstance().addActivity(this);
		initView();
		initData();
	}
	public void initView() {
		setTitle(R.string.register_phone);
		setTitleButtonVisible(true, false);
		bt_commit = (Button) findViewById(R.id.commit);
		edit_pwd = (EditText) findViewById(R.id.register_pwd);
		edit_pwd_confirm = (EditText) findViewById(R.id.register_pwd_confirm);

	}
	public void initData() {
		bt_commit.setOnClickListener(new onClickListener());
		Bundle bundle=getIntent().getExtras();
		// Without extras, phone and code stay null and isBind stays 0.
		if(bundle!=null){
			phone=bundle.getString("phone");
			code=bundle.getString("code");
			// getInt returns 0 when the key is absent, which selects plain registration.
			isBind=bundle.getInt("isBind");
		}
		
	}
	private class onClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.commit: //提交信息
				commitInfo();
				break;

			default:
				break;
			}
		}
	}
	//提交信息
	private void commitInfo() {
		String pwd = edit_pwd.getText().toString();
		String  pwd_confirm = edit_pwd_confirm.getText().toString();
		// Validation stops at the first failure: empty password, format rejected by isPassword,
		// empty confirmation, then mismatch.
		if(pwd.equals("")){
			Toast.makeText(this, R.string.password_null, Toast.LENGTH_LONG).show();
		}else if (!CheckStringFormat.isPassword(pwd)) {
			Toast.makeText(this, R.string.password_error, Toast.LENGTH_LONG).show();
		}else if (pwd_confirm.equals("")) {
			Toast.makeText(this, R.string.pwd_confirm_null, Toast.LENGTH_LONG).show();
		}else if(!pwd.equals(pwd_confirm)){
			Toast.makeText(this, R.string.pwd_error, Toast.LENGTH_LONG).show();
		}else{

			showProgressDialog();
			VolleyUtil volleyUtil = new VolleyUtil(this, handler);
			Map<String, String> params = new HashMap<String, String>();
			params.put("PHONE", phone);
			params.put("PASSWORD", pwd);
			// The key names are sent exactly as written here.
			params.put("CGECKCODE", code);
			VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback(){

				@Override
				public void onSuccess(String result) {
					dismisProgressDialog();
					// 将返回值转化为Map集合
					Map<String, Object> map = GsonUtil.toMap(result);
					// The presence of MEMBER_ID is the only success test.
					if(map.containsKey("MEMBER_ID")){
						String member_id = map.get("MEMBER_ID").toString();
						UserInfoBean userInfoBean = new UserInfoBean();
						userInfoBean.setMEMBER_ID(member_id);
						userInfoBean.setPHONE(phone);
						//没有USER_NO，以“zlt”加去掉前三位的手机号再加“_2015”生成登录名
						String userName = "zlt"+phone.substring(3)+"_2015";
						userInfoBean.setUSER_NO(userName);
						userInfoBean.setPASSWORD(pwd);

						SharedPreferencesManager.Getinstance(
								FastRegisterPwdActivity.this).SaveUerInfo(
										userInfoBean);
						Intent intent=new Intent();
						// The main screen receives ischeck set to false.
						intent.putExtra("ischeck", false);
						intent.setClass(FastRegisterPwdActivity.this, ExhibitionMainActivity.class);
						startActivity(intent);
						// exit() runs only after the main screen has been started.
						SysApplication.getInstance().exit();
					}else if(map.containsKey("MESSAGE")){// 服务器拒绝，如验证码错误
						Toast.makeText(FastRegisterPwdActivity.this, map.get("MESSAGE").toString(), Toast.LENGTH_LONG).show();
					}else{
						handler.sendEmptyMessage(11);
					}
				}

				@Override
				public void onFailed(String result) {
					handler.sendEmptyMessage(11);
				}
			};
			//手机号未注册过
			if(isBind==0){
				volleyUtil.getDataFromServer(Constant.phoneRegist, params, callback);
			}else{		
				volleyUtil.getDataFromServer(Constant.phoneSetNullAndReg, params, callback);
			}
		}
	}

	/**
	 * Only code 9 dismisses the progress dialog, while 10 and 11 only show a toast. Both failure
	 * paths in commitInfo send 11.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 9:
				dismisProgressDialog();
				Toast.makeText(FastRegisterPwdActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			case 10://没有网络
				Toast.makeText(FastRegisterPwdActivity.this,R.string.internet_not, Toast.LENGTH_LONG).show();
				break;
			case 11:// 异常
				Toast.makeText(FastRegisterPwdActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			}
		};
	};
}
