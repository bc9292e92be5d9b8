/*
 * Binds a list of maps to news rows: each map's TITLE goes in one text view and its SOURCE in the
 * other. Each call to getView inflates a fresh row and tags it with a holder for the two text
 * views.
 */
package com.cn.brivofen.convention.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.utils.AsyncImageLoaderLocal;

import java.util.List;
import java.util.Map;

public class ConfNewsListAdapter extends BaseAdapter {
	private List<Object> listData = null;
	private Context context = null;
	private AsyncImageLoaderLocal downLoandImage = null;
	private DisplayMetrics dm = null;

	/**
	 * The context must be an Activity, because the constructor casts it to read the default
	 * display metrics; any other Context throws ClassCastException here.
	 */
	public ConfNewsListAdapter(Context contentActivity, List<Object> listData) {
		this.context = contentActivity;
		this.listData = listData;
		this.downLoandImage = new AsyncImageLoaderLocal();
		this.dm = new DisplayMetrics();
		((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(this.dm);
	}

	@Override
	public int getCount() {
		return this.listData.size();
	}

	@Override
	public Object getItem(int position) {
		return this.listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		Map bean = (Map) this.listData.get(index);
		Model model = new Model();
		Log.i("context", "context=" + this.context);
		view = LayoutInflater.from(this.context).inflate(R.layout.confnewslist_adapter, null);
		model.newsName = (TextView) view.findViewById(R.id.news_name);
		model.newsDate = (TextView) view.findViewById(R.id.news_date);
		view.setTag(model);
		// A null entry leaves the row's texts as the layout defines them. A present entry needs
		// non-null TITLE and SOURCE values, or toString throws.
		if (bean != null) {
			model.newsName.setText(bean.get("TITLE").toString());
			model.newsDate.setText(bean.get("SOURCE").toString());
		}
		return view;
	}

	private class Model {
		private TextView newsName = null;
		private TextView newsDate = null;

		private Model() {
		};
	}
}
