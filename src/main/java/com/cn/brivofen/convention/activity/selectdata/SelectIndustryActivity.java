/*
 * Builds a two-level industry list from RecordDBmanager and shows it in an ExpandableListView
 * through AllAdpter. If the parent table is empty, the tables are first seeded from the raw
 * "industry" JSON resource and read again. Parent names and each parent's children are loaded into
 * two lists that share the same index order. The flag extra, the stored user info and the handler
 * are all handed to the adapter, and the handler turns message codes into toasts.
 */
package com.cn.brivofen.convention.activity.selectdata;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.adapter.AllAdpter;
import com.cn.brivofen.convention.activity.bean.UserInfoBean;
import com.cn.brivofen.convention.activity.db.RecordDBmanager;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class SelectIndustryActivity extends BaseActivity {
	private ExpandableListView listView;

	private AllAdpter adpter;

	/**
	 * childList.get(i) holds the children of the parent whose name is fatherList.get(i). Both
	 * lists are built from fartherBean in the same order.
	 */
	private List<List<String>> childList;// 二级列表名称数组
	private ArrayList<String> fatherList;// 一级列表名称数组
	private ArrayList<IndustryFartherBean> fartherBean; // 一级列表
	private String flag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_industry);

		initView();
		initData();
	}

	@Override
	public void initView() {

		initTitle(getString(R.string.register_industry), true, false);

		listView = (ExpandableListView) findViewById(R.id.all);

	}

	@Override
	public void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			flag = bundle.getString("flag");
		}

		RecordDBmanager dBmanager = new RecordDBmanager(SelectIndustryActivity.this);
		dBmanager.open();
		fatherList = new ArrayList<String>();
		childList = new ArrayList<List<String>>();
		fartherBean = dBmanager.getIndustryFarther();
		// A database already holding parent rows is never re-seeded, even if it holds fewer rows
		// than the JSON resource.
		if (fartherBean.isEmpty()) {
			fillIndustry(dBmanager);
			fartherBean = dBmanager.getIndustryFarther();
		}
		for (int i = 0; i < fartherBean.size(); i++) {

			fatherList.add(fartherBean.get(i).getINDUSTRY_NAME());
		}

		for (int i = 0; i < fatherList.size(); i++) {
			// Each child lookup uses the INDUSTRY_ID of the parent at the same index. The database
			// stays open until all lookups are done.
			childList.add(dBmanager.getIndustryChild(fartherBean.get(i).getINDUSTRY_ID()));
		}

		setAdpter();

		dBmanager.close();

	}

	/** 行业表为空时, 用随应用发布的行业列表(raw/industry)填入 */
	private void fillIndustry(RecordDBmanager dBmanager) {
		try {
			Scanner in = new Scanner(getResources().openRawResource(R.raw.industry), "UTF-8");
			// The "\\A" delimiter matches only at the start of input, so next() returns the whole
			// resource as one token. That token is parsed as a JSON array of objects, each with a
			// "name" and a "child" array of strings.
			JSONArray all = new JSONArray(in.useDelimiter("\\A").next());
			in.close();
			for (int i = 0; i < all.length(); i++) {
				// IDs come from array positions, not from the JSON. The third parent gets "03",
				// and its fifth child gets "0305" (parent id plus "05"). From the hundredth entry
				// on, %02d gives three digits.
				String id = String.format("%02d", i + 1);
				dBmanager.insertIndustryFarther(new IndustryFartherBean(id, id, all.getJSONObject(i).getString("name")));
				JSONArray child = all.getJSONObject(i).getJSONArray("child");
				for (int j = 0; j < child.length(); j++) {
					String no = String.format("%02d", j + 1);
					dBmanager.insertIndustryChild(new IndustryChildBean(id + no, id, no, child.getString(j)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 初始化 */
	private void setAdpter() {

		// The adapter is created only once. A second call keeps the first adapter and its data.
		if (adpter == null) {
			UserInfoBean userInfoBean = SharedPreferencesManager.Getinstance(SelectIndustryActivity.this).GetUserInfo();
			adpter = new AllAdpter(fatherList, childList, SelectIndustryActivity.this, flag, handler, userInfoBean);
			listView.setAdapter(adpter);
		}
	}

	// 处理网络请求结果
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Code 9 also dismisses the progress dialog, while codes 10 and 11 only show a toast.
			// Codes 9 and 11 show the same message.
			switch (msg.what) {

			case 9:
				dismisProgressDialog();
				Toast.makeText(SelectIndustryActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			case 10:
				Toast.makeText(SelectIndustryActivity.this, R.string.internet_not, Toast.LENGTH_LONG).show();
				break;
			case 11:
				Toast.makeText(SelectIndustryActivity.this, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
}
