/*
 * Feeds an expandable list whose groups are the industries in fatherList and whose children are
 * the sub-industries at the same index in childList. Tapping a child either returns the choice at
 * once or, when flag is non-empty, first sends it to the server through commmitModifyInfo. In that
 * second case the choice is returned only after the server answers OK. The context must be the
 * hosting Activity, and in modify mode a BaseActivity, because both paths cast it. Problems are
 * reported by sending empty messages to the given handler.
 */
package com.cn.brivofen.convention.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.bean.UserInfoBean;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 行业选择: 一级为行业, 二级为子行业. 点击子行业时, 注册(flag为空)返回industry;
 * 修改个人资料(flag有值)先提交服务器, 成功后返回content
 */
public class AllAdpter extends BaseExpandableListAdapter {

	private ArrayList<String> fatherList;
	/**
	 * Parallel to fatherList: childList.get(i) holds the children of group i, so both lists need
	 * the same length.
	 */
	private List<List<String>> childList;
	private Context context;
	/**
	 * Null or empty means selection mode; any other value makes a tap send a server update
	 * instead.
	 */
	private String flag;
	private Handler handler;
	private UserInfoBean userInfoBean;

	public AllAdpter(ArrayList<String> fatherList, List<List<String>> childList, Context context, String flag,
			Handler handler, UserInfoBean userInfoBean) {
		this.fatherList = fatherList;
		this.childList = childList;
		this.context = context;
		this.flag = flag;
		this.handler = handler;
		this.userInfoBean = userInfoBean;
	}

	@Override
	public int getGroupCount() {
		return fatherList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return fatherList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, and hasStableIds returns false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of this platform layout is a TextView, which is why the view itself is cast
			// below.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) convertView).setText(fatherList.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		final String industry = childList.get(groupPosition).get(childPosition);
		((TextView) convertView).setText(industry);
		// The listener is set on every bind, so a recycled row reports the industry it shows now,
		// not the one it was first created for.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Selection mode returns the text under the key industry; modify mode returns it
				// under content, and only after success.
				if (flag == null || flag.equals("")) {
					((Activity) context).setResult(Activity.RESULT_OK, new Intent().putExtra("industry", industry));
					((Activity) context).finish();
				} else {
					commmitModifyInfo(industry);
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/***
	 * 修改用户行业
	 */
	private void commmitModifyInfo(final String industry) {
		final BaseActivity activity = (BaseActivity) context;
		// Without a connection no request is sent and the handler gets message 10.
		if (activity.checkInternetConnection()) {
			activity.showProgressDialog();
			VolleyUtil volleyUtil = new VolleyUtil(context, handler);
			Map<String, String> params = new HashMap<String, String>();
			params.put("MEMBER_ID", userInfoBean.getMEMBER_ID());
			params.put("INDUSTRY", industry);
			VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {

				@Override
				public void onSuccess(String result) {
					// The dialog is closed first, so every branch below runs with it already gone.
					activity.dismisProgressDialog();
					if (result != null && !result.equals("")) {
						Map<String, Object> map = GsonUtil.toMap(result);
						if (map.containsKey("MESSAGE")) {
							if (map.get("MESSAGE").toString().equals("OK")) {
								Toast.makeText(context, R.string.modify_success, Toast.LENGTH_LONG).show();
								// The shared bean is updated and saved before finishing, so both
								// the stored profile and the caller's object hold the new
								// industry.
								userInfoBean.setINDUSTRY(industry);
								SharedPreferencesManager.Getinstance(context).SaveUerInfo(userInfoBean);
								activity.setResult(Activity.RESULT_OK, new Intent().putExtra("content", industry));
								activity.finish();
							} else {
								// A MESSAGE other than OK keeps the screen open, so another
								// industry can be chosen.
								Toast.makeText(context, R.string.modify_faile, Toast.LENGTH_LONG).show();
							}
						} else {
							// A reply without MESSAGE is handled like an empty or failed reply,
							// with message 11.
							handler.sendEmptyMessage(11);
						}
					} else {
						handler.sendEmptyMessage(11);
					}
				}

				@Override
				public void onFailed(String result) {
					activity.dismisProgressDialog();
					handler.sendEmptyMessage(11);
				}
			};
			volleyUtil.getDataFromServer(Constant.updateUser, params, callback);
		} else {
			handler.sendEmptyMessage(10);
		}
	}
}
