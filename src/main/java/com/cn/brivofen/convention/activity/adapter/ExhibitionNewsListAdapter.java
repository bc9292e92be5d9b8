/*
 * Lists ExhibitionNews items, writing each title and date into the news row layout and reusing
 * rows the list hands back.
 */
package com.cn.brivofen.convention.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.bean.ExhibitionNews;

import java.util.ArrayList;

/**
 * 展会详情中的展会新闻: 标题和日期
 */
public class ExhibitionNewsListAdapter extends BaseAdapter {

	private ArrayList<ExhibitionNews> lists;
	private Context context;

	public ExhibitionNewsListAdapter(Context context, ArrayList<ExhibitionNews> lists) {
		this.context = context;
		this.lists = lists;
	}

	public int getCount() {
		return this.lists.size();
	}

	public Object getItem(int position) {
		// Returns the position, not the news item, so click handlers must index lists themselves.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int index, View view, ViewGroup parent) {
		ExhibitionNews item = this.lists.get(index);
		if (view == null) {
			// A row is inflated only when no recycled one is given; later binds just overwrite the
			// two texts.
			view = LayoutInflater.from(context).inflate(R.layout.confnewslist_adapter, null);
		}
		((TextView) view.findViewById(R.id.news_name)).setText(item.getNewsTitle());
		((TextView) view.findViewById(R.id.news_date)).setText(item.getNewsDate());
		return view;
	}
}
