/*
 * Lists the cities of one province, which the previous screen passes in as extras, and handles a
 * tap on a city. When the flag is empty, it saves "country,province,city" under "area_bean" and
 * closes both this screen and SelectAreaActivity. When the flag is set, it first posts the new
 * area to the server through VolleyUtil. Only on a reply whose MESSAGE is "OK" does it save the
 * area locally, update the stored user info and close both screens. Failures surface as toasts
 * through the handler.
 */
package com.cn.brivofen.convention.activity.selectdata;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.bean.UserInfoBean;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;
import com.cn.brivofen.convention.activity.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 二级地区
 */
public class SelectCityActivity extends BaseActivity {

	private MyListView list_allcity;

	private TextView tx_province;

	private String province;
	private String country;
	/**
	 * A non-empty value switches a city tap from a local save to a server update.
	 */
	private String flag = "";// 有值表示修改个人资料

	private UserInfoBean userInfoBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city);

		initView();
		initData();
	}

	@Override
	public void initView() {
		list_allcity = (MyListView) findViewById(R.id.all_city);
		tx_province = (TextView) findViewById(R.id.current_province);
	}

	@Override
	public void initData() {

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			province = bundle.getString("province");
			country = bundle.getString("country");
			// The two-argument getString returns "" when the key is missing or holds null. So
			// flag.equals("") in the click listener never sees null, even when SelectAreaActivity
			// forwarded a null flag.
			flag = bundle.getString("flag", "");
		}

		tx_province.setText(province);
		setTitle(province);
		setTitleButtonVisible(true, false);

		userInfoBean = SharedPreferencesManager.Getinstance(SelectCityActivity.this).GetUserInfo();

		DBManager dbManager = new DBManager(this);
		// The database is opened only around the getAllCities call and closed right after. The
		// list is copied into citys first, so the adapter does not need the database.
		dbManager.openDatabase();

		final ArrayList<String> citys = dbManager.getAllCities(getString(R.string.china), province);
		dbManager.closeDatabase();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, citys);
		list_allcity.setAdapter(adapter);
		list_allcity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Non-empty flag: the area goes to the server, and the screens stay open until it
				// replies. Empty flag: the area is stored locally and both screens close at once.
				if (!flag.equals("")) {

					String[] area = { country, province, citys.get(position) };
					commmitModifyInfo(area);
				} else {
					SharedPreferencesManager.Getinstance(SelectCityActivity.this)
							.SaveString("area_bean", country + "," + province + "," + citys.get(position));
					finish();
					SelectAreaActivity.instance.finish();
				}

			}
		});

	}

	// 处理网络请求结果
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Code 9 is the only case that dismisses the progress dialog. Codes 10 and 11 only
			// show a toast. This handler is also given to VolleyUtil.
			switch (msg.what) {

			case 9:
				dismisProgressDialog();
				Toast.makeText(SelectCityActivity.this, R.string.internet_access_server_faile, Toast.LENGTH_LONG).show();
				break;
			case 10:
				Toast.makeText(SelectCityActivity.this, R.string.internet_not, Toast.LENGTH_LONG).show();
				break;
			case 11:
				Toast.makeText(SelectCityActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/***
	 * 修改用户信息
	 * 
	 * @param area 国家、省、市
	 */
	private void commmitModifyInfo(final String[] area) {
		// Without a connection, no dialog is shown and code 10 is posted instead.
		if (checkInternetConnection()) {
			showProgressDialog();
			VolleyUtil volleyUtil = new VolleyUtil(SelectCityActivity.this, handler);
			Map<String, String> params = new HashMap<String, String>();
			params.put("MEMBER_ID", userInfoBean.getMEMBER_ID());
			params.put("COUNTRY", area[0]);
			params.put("PROVINCE", area[1]);
			params.put("CITY", area[2]);
			VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {

				@Override
				public void onSuccess(String result) {
					dismisProgressDialog();
					// A null or empty reply, or a reply without a MESSAGE key, posts code 11. A
					// MESSAGE other than "OK" shows the modify-failed toast and leaves the screen
					// open.
					if (result != null && !result.equals("")) {
						Map<String, Object> map = GsonUtil.toMap(result);
						if (map.containsKey("MESSAGE")) {
							if (map.get("MESSAGE").toString().equals("OK")) {
								Toast.makeText(SelectCityActivity.this, R.string.modify_success, Toast.LENGTH_LONG).show();
								SharedPreferencesManager.Getinstance(SelectCityActivity.this).SaveString("area_bean",
										area[0] + "," + area[1] + "," + area[2]);
								userInfoBean.setCOUNTRY(area[0]);
								userInfoBean.setPROVINCE(area[1]);
								userInfoBean.setCITY(area[2]);
								SharedPreferencesManager.Getinstance(SelectCityActivity.this).SaveUerInfo(userInfoBean);
								finish();
								SelectAreaActivity.instance.finish();
							} else {
								Toast.makeText(SelectCityActivity.this, R.string.modify_faile, Toast.LENGTH_LONG).show();
							}
						} else {
							handler.sendEmptyMessage(11);
						}
					} else {
						handler.sendEmptyMessage(11);
					}
				}

				@Override
				public void onFailed(String result) {
					handler.sendEmptyMessage(11);
				}
			};
			volleyUtil.getDataFromServer(Constant.updateUser, params, callback);
		} else {
			handler.sendEmptyMessage(10);
		}

	}
}
