/*
 * Runs the login screen. Four clickable views share this activity as their listener: three open
 * the registration, fast-registration and forgotten-password screens, and the login button runs
 * userLogin. userLogin checks the username, password and connectivity in turn, then sends userInfo
 * and PASSWORD to Constant.checkUser and decodes the reply with JSONIC into UserInfoResult. A
 * reply with no MESSAGE and at least one MEMINFO entry saves the first user, with the typed
 * password, to shared preferences, opens ExhibitionMainActivity and finishes this screen. Other
 * outcomes become handler message codes that show toasts.
 */
package com.cn.brivofen.convention.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.brivofen.convention.activity.ExhibitionMainActivity;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.bean.UserInfoBean;
import com.cn.brivofen.convention.activity.bean.UserInfoResult;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;
import com.cn.brivofen.convention.activity.utils.activity.SysApplication;

import java.util.HashMap;
import java.util.Map;

import net.arnx.jsonic.JSON;

/**
 * 用于登陆界面，展现给用户
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    public LoginActivity mintance;
    private Button bt_register_newuser, bt_login;
    private TextView tx_forgot_pwd, tx_register_fast;
    private EditText edit_user, edit_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        SysApplication.getInstance().addActivity(this);
        initView();
        initData();
    }

    @Override
    public void initView() {
        setTitle(R.string.login);
        setTitleButtonVisible(true, false);
        bt_login = (Button) findViewById(R.id.login);
        bt_register_newuser = (Button) findViewById(R.id.register);
        tx_forgot_pwd = (TextView) findViewById(R.id.forgot_pwd);
        tx_register_fast = (TextView) findViewById(R.id.register_fast);
        edit_user = (EditText) findViewById(R.id.login_user);
        edit_pwd = (EditText) findViewById(R.id.login_pswd);
        tx_register_fast.setOnClickListener(this);
        tx_forgot_pwd.setOnClickListener(this);
        bt_login.setOnClickListener(this);
        bt_register_newuser.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    /**
     * 用于实现点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register:
                startActivity(new Intent(LoginActivity.this,
                        RegisterActivity.class));
                break;
            case R.id.register_fast:
                startActivity(new Intent(LoginActivity.this,
                        FastRegisterActivity.class));
                break;
            case R.id.forgot_pwd:
                startActivity(new Intent(LoginActivity.this,
                        ForgetPasswordActivity.class));
                break;
            case R.id.login:
                userLogin();
                break;
            default:
                break;
        }
    }

    /**
     * 实现用户登录
     */
    private void userLogin() {
        // Both are final because the anonymous callback below reads pswd when the reply arrives.
        final String user = edit_user.getText().toString();
        final String pswd = edit_pwd.getText().toString();
        // The nested checks stop at the first problem, so an empty username hides the password
        // check and no request is sent.
        if (user.equals("")) {
            Toast.makeText(this, R.string.login_user_null, Toast.LENGTH_LONG)
                    .show();
        } else {
            if (pswd.equals("")) {
                Toast.makeText(this, R.string.password_null, Toast.LENGTH_LONG)
                        .show();
            } else {
                // When there is no connection, message 10 shows a toast and no progress dialog or
                // request is started.
                if (checkInternetConnection()) {
                    showProgressDialog();
                    VolleyUtil volleyUtil=new VolleyUtil(LoginActivity.this,handler);
                    Map<String,String> params=new HashMap<String, String>();
                    // Whatever was typed in the user field is sent under the key userInfo.
                    params.put("userInfo",user);
                    params.put("PASSWORD",pswd);
                    VolleyUtil.VolleyJsonCallback callback=new VolleyUtil.VolleyJsonCallback() {
                        @Override
                        public void onSuccess(String result) {
                            dismisProgressDialog();
                            // A null or empty body is reported the same way as a failed request
                            // (code 11).
                            if(result!=null&&!result.equals("")){
                                UserInfoResult results = JSON.decode(result, UserInfoResult.class);
                                String message = results.getMESSAGE();
                                // Any non-null MESSAGE counts as a rejected login and shows
                                // login_error, whatever the text.
                                if(message==null){
                                    // With MESSAGE null but MEMINFO null or empty, nothing
                                    // happens: no toast, no navigation, and the screen stays open.
                                    if(results.getMEMINFO()!=null&&results.getMEMINFO().size()>0){
                                        UserInfoBean userInfoBean = results.getMEMINFO().get(0);
                                        // Only the first MEMINFO entry is used, and its PASSWORD
                                        // is overwritten with the typed one before saving.
                                        userInfoBean.setPASSWORD(pswd);
                                        SharedPreferencesManager.Getinstance(LoginActivity.this)
                                                .SaveUerInfo(userInfoBean);
                                        startActivity(new Intent(LoginActivity.this,ExhibitionMainActivity.class)
                                                .putExtra("ischeck", false));
                                        // Finishing removes login from the back stack, so back
                                        // from the main screen does not return here.
                                        finish();
                                    }
                                }else{
                                    handler.sendEmptyMessage(12);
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
                    volleyUtil.getDataFromServer(Constant.checkUser, params, callback);
                } else {
                    handler.sendEmptyMessage(10);
                }
            }
        }
    }

    /**
     * Runs on the main thread and is also passed to VolleyUtil. Code 9 dismisses the progress
     * dialog and shows internet_access_server_faile, while code 12 is sent only by userLogin for a
     * rejected login.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    dismisProgressDialog();
                    Toast.makeText(LoginActivity.this, R.string.internet_access_server_faile, Toast.LENGTH_LONG).show();
                    break;
                case 10:
                    Toast.makeText(LoginActivity.this, R.string.internet_not, Toast.LENGTH_LONG).show();
                    break;
                case 11:
                    Toast.makeText(LoginActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
                    break;
                case 12:
                    Toast.makeText(LoginActivity.this, R.string.login_error, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };
}
