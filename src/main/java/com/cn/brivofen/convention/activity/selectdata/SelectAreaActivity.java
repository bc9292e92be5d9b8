/*
 * Shows a province list and a row of fixed hot-city links. A hot-city tap settles the whole area
 * at once: it sets a result intent, saves a "country,province,city" string under "area_bean" and
 * closes the screen. A province tap opens SelectCityActivity with the province, a country and the
 * flag. That screen then finishes this one through the static instance reference. initView must
 * run before initData, because initData attaches the adapter and item listener to the list view
 * that initView looks up.
 */
package com.cn.brivofen.convention.activity.selectdata;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;
import com.cn.brivofen.convention.activity.view.MyListView;

import java.util.ArrayList;

/**
 * 地区
 */
public class SelectAreaActivity extends BaseActivity {
	/**
	 * Assigned in onCreate and read by SelectCityActivity, which calls finish() on it so that both
	 * screens close once a city is chosen. It keeps pointing at the most recently created
	 * instance.
	 */
	public static SelectAreaActivity instance;
	private MyListView list_allprovince;
	private TextView tx_beijing;

	private TextView tx_shanghai;

	private TextView tx_guangzhou;

	private TextView tx_shenzhen;

	private TextView tx_tianjin;

	private TextView tx_chongqing;

	private TextView tx_nanjing;

	private TextView tx_hangzhou;

	private TextView tx_chengdu;

	private TextView tx_wuhan;

	private TextView tx_xian;

	/**
	 * Filled once in initData. Item positions in the list index straight into this list, so the
	 * two must stay in the same order.
	 */
	private ArrayList<String> provices;
	/**
	 * Read from the "flag" extra and passed on unchanged to SelectCityActivity. If the extras
	 * exist but hold no "flag" key, Bundle.getString returns null and the field becomes null
	 * instead of "".
	 */
	private String flag = "";// 有值表示修改个人资料

	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_area);
		// Set before the views are built, so any SelectCityActivity started from this screen can
		// reach it.
		instance = this;
		initView();
		initData();
	}

	@Override
	public void initView() {

		setTitle(R.string.register_area);
		setTitleButtonVisible(true, false);
		list_allprovince = (MyListView) findViewById(R.id.all_city);
		tx_beijing = (TextView) findViewById(R.id.beijing);
		tx_shanghai = (TextView) findViewById(R.id.shanghai);
		tx_guangzhou = (TextView) findViewById(R.id.guangzhou);
		tx_shenzhen = (TextView) findViewById(R.id.shenzhen);
		tx_tianjin = (TextView) findViewById(R.id.tianjin);
		tx_chongqing = (TextView) findViewById(R.id.chongqing);
		tx_nanjing = (TextView) findViewById(R.id.nanjing);
		tx_hangzhou = (TextView) findViewById(R.id.hangzhou);
		tx_chengdu = (TextView) findViewById(R.id.chengdu);
		tx_wuhan = (TextView) findViewById(R.id.wuhan);
		tx_xian = (TextView) findViewById(R.id.xian);
		// Each view gets its own listener instance. The listener keeps no state, so one shared
		// instance would behave the same.
		tx_beijing.setOnClickListener(new onClickListener());
		tx_shanghai.setOnClickListener(new onClickListener());
		tx_guangzhou.setOnClickListener(new onClickListener());
		tx_shenzhen.setOnClickListener(new onClickListener());
		tx_tianjin.setOnClickListener(new onClickListener());
		tx_chongqing.setOnClickListener(new onClickListener());
		tx_nanjing.setOnClickListener(new onClickListener());
		tx_hangzhou.setOnClickListener(new onClickListener());
		tx_chengdu.setOnClickListener(new onClickListener());
		tx_wuhan.setOnClickListener(new onClickListener());
		tx_xian.setOnClickListener(new onClickListener());

	}

	@Override
	public void initData() {

		// getExtras() returns null when the starting intent carried no extras, so flag then keeps
		// its "" default.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			flag = bundle.getString("flag");
		}

		DBManager dbManager = new DBManager(this);

		// The province names come from DBManager for the country named by the china string
		// resource. They are used as display text and are also sent on as the "province" extra.
		provices = dbManager.GetAllprovices(getString(R.string.china));

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, provices);
		list_allprovince.setAdapter(adapter);
		list_allprovince.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(SelectAreaActivity.this, SelectCityActivity.class);
				// The tapped row's position picks the province name from provices. The adapter
				// shows that same list, so position 0 maps to provices.get(0).
				intent.putExtra("province", provices.get(position));
				// This path passes a literal country string, while the hot-city branches below use
				// the china string resource for the country.
				intent.putExtra("country", "中国");
				intent.putExtra("flag", flag);
				startActivity(intent);
			}
		});
	}

	/**
	 * Handles taps on the hot-city views. Each case fills the "city", "province" and "country"
	 * extras, then calls setResult with RESULT_OK. It also saves the same three values as
	 * "country,province,city" under "area_bean" in SharedPreferencesManager. The province value
	 * follows one of two patterns: a city's own name plus the shi suffix, or a separate province
	 * string.
	 */
	private class onClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {

			case R.id.beijing:
				intent.putExtra("city", getString(R.string.beijing));
				// For Beijing the province is the city string with the shi resource appended. With
				// china = C, beijing = B and shi = S, the stored string is "C,BS,B". Shanghai,
				// Tianjin and Chongqing follow this same pattern.
				intent.putExtra("province", getString(R.string.beijing) + getString(R.string.shi));
				intent.putExtra("country", getString(R.string.china));
				setResult(Activity.RESULT_OK, intent);
				SharedPreferencesManager.Getinstance(SelectAreaActivity.this)
						.SaveString("area_bean", getString(R.string.china) + "," + getString(R.string.beijing) + getString(R.string.shi)
								+ "," + getString(R.string.beijing));

				break;
			case R.id.shanghai:
				intent.putExtra("city", getString(R.string.shanghai));
				intent.putExtra("province", getString(R.string.shanghai) + getString(R.string.shi));
				intent.putExtra("country", getString(R.string.china));
				setResult(Activity.RESULT_OK, intent);
				SharedPreferencesManager.Getinstance(SelectAreaActivity.this)
						.SaveString("area_bean", getString(R.string.china) + "," + getString(R.string.shanghai) + getString(R.string.shi)
								+ "," + getString(R.string.shanghai));
				break;
			case R.id.guangzhou:
				intent.putExtra("city", getString(R.string.guangzhou));
				// For Guangzhou the province is a separate resource (guangdong), so the stored
				// string is "china,guangdong,guangzhou". Shenzhen, Nanjing, Hangzhou, Chengdu,
				// Wuhan and Xi'an follow this same pattern.
				intent.putExtra("province", getString(R.string.guangdong));
				intent.putExtra("country", getString(R.string.china));
				setResult(Activity.RESULT_OK, intent);
				SharedPreferencesManager.Getinstance(SelectAreaActivity.this)
						.SaveString("area_bean", getString(R.string.china) + "," + getString(R.string.guangdong) + "," + getString(R.string.guangzhou));
				break;
			case R.id.shenzhen:
				intent.putExtra("city", getString(R.string.shenzhen));
				intent.putExtra("province", getString(R.string.guangdong));
				intent.putExtra("country", getString(R.string.china));
				setResult(Activity.RESULT_OK, intent);
				SharedPreferencesManager.Getinstance(SelectAreaActivity.this)
						.SaveString("area_bean", getString(R.string.china) + "," + getString(R.string.guangdong) + "," + getString(R.string.shenzhen));
				break;
			case R.id.tianjin:
				intent.putExtra("city", getString(R.string.tianjin));
				intent.putExtra("province", getString(R.string.tianjin) + getString(R.string.shi));
				intent.putExtra("country", getString(R.string.china));
				setResult(Activity.RESULT_OK, intent);
				SharedPreferencesManager.Getinstance(SelectAreaActivity.this)
						.SaveString("area_bean", getString(R.string.china) + "," + getString(R.string.tianjin) + getString(R.string.shi) + ","
								+ getString(R.string.tianjin));
				break;
			case R.id.chongqing:
				intent.putExtra("city", getString(R.string.chongqing));
				intent.putExtra("province", getString(R.string.chongqing) + getString(R.string.shi));
				intent.putExtra("country", getString(R.string.china));
				setResult(Activity.RESULT_OK, intent);
				SharedPreferencesManager.Getinstance(SelectAreaActivity.this)
						.SaveString("area_bean", getString(R.string.china) + "," + getString(R.string.chongqing) + getString(R.string.shi) + ","
								+ getString(R.string.chongqing));
				break;
			case R.id.nanjing:
				intent.putExtra("city", getString(R.string.nanjing));
				intent.putExtra("province", getString(R.string.jiangsu));
				intent.putExtra("country", getString(R.string.china));
				setResult(Activity.RESULT_OK, intent);
				SharedPreferencesManager.Getinstance(SelectAreaActivity.this)
						.SaveString("area_bean", getString(R.string.china) + "," + getString(R.string.jiangsu) + "," + getString(R.string.nanjing));
				break;
			case R.id.hangzhou:
				intent.putExtra("city", getString(R.string.hangzhou));
				intent.putExtra("province", getString(R.string.zhejiang));
				intent.putExtra("country", getString(R.string.china));
				setResult(Activity.RESULT_OK, intent);
				SharedPreferencesManager.Getinstance(SelectAreaActivity.this)
						.SaveString("area_bean", getString(R.string.china) + "," + getString(R.string.zhejiang) + "," + getString(R.string.hangzhou));
				break;
			case R.id.chengdu:
				intent.putExtra("city", getString(R.string.chengdu));
				intent.putExtra("province", getString(R.string.sichuan));
				intent.putExtra("country", getString(R.string.china));
				setResult(Activity.RESULT_OK, intent);
				SharedPreferencesManager.Getinstance(SelectAreaActivity.this)
						.SaveString("area_bean", getString(R.string.china) + "," + getString(R.string.sichuan) + "," + getString(R.string.chengdu));
				break;
			case R.id.wuhan:
				intent.putExtra("city", getString(R.string.wuhan));
				intent.putExtra("province", getString(R.string.hubei));
				intent.putExtra("country", getString(R.string.china));
				setResult(Activity.RESULT_OK, intent);

				SharedPreferencesManager.Getinstance(SelectAreaActivity.this)
						.SaveString("area_bean", getString(R.string.china) + "," + getString(R.string.hubei) + "," + getString(R.string.wuhan));
				break;
			case R.id.xian:
				intent.putExtra("city", getString(R.string.xian));
				intent.putExtra("province", getString(R.string.shanxi));
				intent.putExtra("country", getString(R.string.china));
				setResult(Activity.RESULT_OK, intent);
				SharedPreferencesManager.Getinstance(SelectAreaActivity.this)
						.SaveString("area_bean", getString(R.string.china) + "," + getString(R.string.shanxi) + "," + getString(R.string.xian));
				break;
			}
			// Runs after the switch whatever view was tapped. A view id outside the cases closes
			// the screen without setting a result or saving anything.
			finish();
		}
	}
}
