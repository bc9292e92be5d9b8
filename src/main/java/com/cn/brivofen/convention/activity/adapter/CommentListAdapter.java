/*
 * Shows comment rows from a list of maps, filling the name, time and content text views of a
 * recycled row layout; subclasses reuse the same binding.
 */
package com.cn.brivofen.convention.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.R;

import java.util.List;
import java.util.Map;

/**
 * 评论列表, 行为Map: USER_NO(评论人), CONTENT, RECTIME
 */
public class CommentListAdapter extends BaseAdapter {

	private List<Object> list;
	private Context context;

	public CommentListAdapter(Context context, List<Object> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		// Unlike the other list adapters here, this returns the map itself.
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		Map<String, Object> bean = (Map<String, Object>) list.get(position);
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.comment_list_adapter, null);
		}
		((TextView) view.findViewById(R.id.comment_name)).setText(bean.get("USER_NO").toString());
		((TextView) view.findViewById(R.id.comment_time)).setText(bean.get("RECTIME").toString());
		((TextView) view.findViewById(R.id.comment_content)).setText(bean.get("CONTENT").toString());
		return view;
	}
}
