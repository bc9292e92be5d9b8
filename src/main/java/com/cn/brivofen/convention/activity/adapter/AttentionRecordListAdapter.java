/*
 * Binds the rows of the followed-items list from a list of maps into the event row layout, reusing
 * views through a ViewHolder. The type, fixed at construction, decides whether rows show an icon
 * at all.
 */
package com.cn.brivofen.convention.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.constant.Constant;

import java.util.List;
import java.util.Map;

/**
 * 我的关注列表, 行为Map: NAME, TIME, 以及LOGO(新闻、活动没有图标, type为0或4时不用)
 */
public class AttentionRecordListAdapter extends BaseAdapter {

	private List<Object> list = null;
	private Context context;
	// 0新闻 1展会 2展商 3展品 4活动 5项目
	private int type;

	public AttentionRecordListAdapter(Context context, List<Object> list, int type) {
		this.context = context;
		this.list = list;
		this.type = type;
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		// Returns the position, not the map, so callers must read list themselves.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		final Map<String, Object> bean = (Map<String, Object>) list.get(position);

		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.event_listview_item, null);
			viewHolder.imageView1 = (ImageView) view.findViewById(R.id.icon);
			viewHolder.tv_date = (TextView) view.findViewById(R.id.item_date);
			viewHolder.tv_title = (TextView) view.findViewById(R.id.item_title);
			// These three views are hidden only when a row is first inflated; recycled rows keep
			// that state because nothing here shows them again.
			view.findViewById(R.id.item_zannum).setVisibility(View.GONE);
			view.findViewById(R.id.item_address).setVisibility(View.GONE);
			view.findViewById(R.id.image_comments).setVisibility(View.GONE);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// NAME and TIME must be present, since toString is called on their values.
		viewHolder.tv_title.setText(bean.get("NAME").toString());
		viewHolder.tv_date.setText(bean.get("TIME").toString());

		// type never changes for one adapter, so a hidden icon never has to be made visible again
		// on a recycled row.
		if (type == 0 || type == 4) {
			viewHolder.imageView1.setVisibility(View.GONE);
		} else if (bean.get("LOGO").toString().equals("")) {
			viewHolder.imageView1.setImageResource(R.drawable.image_bg);
		} else {
			// LOGO is a path relative to the server root; for example, a LOGO of logo/a.png is
			// fetched from URLPATH plus logo/a.png.
			Glide.with(context).load(Constant.URLPATH + bean.get("LOGO").toString()).into(viewHolder.imageView1);
		}
		return view;
	}

	static final class ViewHolder {
		ImageView imageView1;
		TextView tv_title;
		TextView tv_date;
	}
}
