/*
 * Collects an optional contact email and required feedback text, then posts them with the stored
 * member id to Constant.opinion through VolleyUtil. A progress dialog is shown for the request and
 * closed in both callbacks. Failures reach the Handler as message codes and are shown as toasts.
 */
package com.cn.brivofen.convention.activity.more;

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
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity{

   private EditText edit_email;
   private EditText edit_content;
   private Button bt_commit;
   private String email;
   private String content;
   private String userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		initView();
		initData();
	}

	@Override
	public void initView() {
		initTitle(getString(R.string.more_feedback), true, false);
		edit_email = (EditText) findViewById(R.id.email);
		edit_content = (EditText) findViewById(R.id.content);
		bt_commit = (Button) findViewById(R.id.commit);
		bt_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				email = edit_email.getText().toString();
				content = edit_content.getText().toString();
				// Passes when the email is empty or well formed: an empty email with some text
				// submits, while abc shows the email error. The content is checked only after the
				// email passes.
				if (!(!email.equals("") && !CheckStringFormat.isEmail(email))) {
					if (!(content.equals(""))) {
						commitOpinion();
					} else {
						Toast.makeText(FeedbackActivity.this,"请填写您的意见或建议！", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(FeedbackActivity.this,"邮箱错误！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}

	@Override
	public void initData() {
		// Read once when the screen opens; the click handler then uses this cached id.
		userId = SharedPreferencesManager.Getinstance(this).GetUserInfo().getMEMBER_ID();
	}
	
	private void commitOpinion() {
		showProgressDialog();
		VolleyUtil volleyUtil = new VolleyUtil(this,handler);
		VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {
			@Override
			public void onSuccess(String result) {
				// An empty body counts as a failed request (code 11); a body whose MESSAGE is not
				// ok just closes the progress dialog, with no toast.
				if(!result.isEmpty()){
					Map<String,Object> beanMap = GsonUtil.toMap(result);
					if (beanMap.containsKey("MESSAGE") && beanMap.get("MESSAGE").toString().equals("ok")) {
						Toast.makeText(FeedbackActivity.this,
								"意见已提交！", Toast.LENGTH_LONG).show();
						edit_content.setText("");
						// On success the screen finishes, and the dialog is closed after finish().
						finish();
					}
				}else{
					handler.sendEmptyMessage(11);
				}
				dismisProgressDialog();
			}
			/***
			 * 请求失败回调函数
			 */
			@Override
			public void onFailed(String result) {
				handler.sendEmptyMessage(11);
				dismisProgressDialog();
			}
		};
		Map<String,String> params = new HashMap<String,String>();
		params.put("MEMBER_ID", userId);
		params.put("OPINION_CONTENT", content);
		// May be an empty string, since the form accepts a blank email.
		params.put("LINK_EMAIL", email);
		volleyUtil.getDataFromServer(Constant.opinion, params, callback);
		
	}
	
	/**
	 * This class itself only sends code 11; codes 9 and 11 show the same text.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:// 网络连接失败
				Toast.makeText(FeedbackActivity.this,
						R.string.internet_not, Toast.LENGTH_LONG).show();
				break;
			case 11:// 请求失败
				Toast.makeText(FeedbackActivity.this,
						R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			case 12:// 登录失败
				Toast.makeText(FeedbackActivity.this,
						R.string.login_error, Toast.LENGTH_LONG).show();
				break;
			case 9:
				Toast.makeText(FeedbackActivity.this, R.string.internet_get_faile,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
}
