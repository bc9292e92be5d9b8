/*
 * Binds message rows, each a Map, into message_adapter views. Every row shows CONF_SHORTNAME and
 * RECTIME, and the other fields are filled according to the type fixed at construction. The
 * SectionIndexer methods return fixed values, and the inner click listener only swaps drawables.
 */
package com.cn.brivofen.convention.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.R;

import java.util.List;
import java.util.Map;

public class MessageListAdapter extends BaseAdapter implements SectionIndexer {
	private List<Object> list = null;
	private Context context;
	/**
	 * 0 puts ENT_NAME in tv_zp and hides tv_ent; 1 puts ENT_NAME in tv_ent and PROD_NAME in tv_zp;
	 * other values set neither view.
	 */
	private int type = 0;
	private LayoutInflater inflater;

	 public MessageListAdapter(Context context, List<Object> list,int type) {
	 this.context = context;
	 this.list = list;
	 inflater = LayoutInflater.from(context);
	 this.type = type;
	 }

	public void updateListView(List<Object> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return position;

	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder holder = null;
		// The row map is read before the view is inflated or reused; every key used below must be
		// present with a non-null value.
		Map<String,Object> beanMap=(Map<String, Object>) list.get(position);
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(this.context).inflate(
					R.layout.message_adapter, null);
			holder.tv_conf =  view.findViewById(R.id.item_conf);
			holder.tv_ent =  view.findViewById(R.id.item_ent);
			holder.tv_zp =  view.findViewById(R.id.item_zp);
			holder.tv_time =  view.findViewById(R.id.item_time);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.tv_conf.setText(beanMap.get("CONF_SHORTNAME").toString());
		holder.tv_time.setText(beanMap.get("RECTIME").toString());
		// Since type never changes, every row takes the same branch, so a tv_ent hidden under type
		// 0 never needs to be shown again.
		switch (type) {
		case 0://展商
			holder.tv_zp.setText(beanMap.get("ENT_NAME").toString());
			holder.tv_ent.setVisibility(View.GONE);
			break;
		case 1://展品
			holder.tv_ent.setText(beanMap.get("ENT_NAME").toString());
			holder.tv_zp.setText(beanMap.get("PROD_NAME").toString());
			
			break;

		default:
			break;
		}

		return view;
	}
	

	static final class ViewHolder {
		TextView tv_conf,tv_ent,tv_zp,tv_time;
	}

	class OnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.exhibition_get) {
				ImageView v1 = (ImageView) v;
				v1.setImageDrawable(context.getResources().getDrawable(
						R.drawable.arraw_select_pressed));
			}
			if (v.getId() == R.id.exhibition_zan) {

				ImageView v1 = (ImageView) v;
				v1.setImageDrawable(context.getResources().getDrawable(
						R.drawable.arraw_select_pressed));
			}

		}
	}

	/**
	 * Reports section 0 for any position; the other indexer methods give -1 and null.
	 */
	@Override
	public int getSectionForPosition(int sectionIndex) {

		return 0;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		return -1;
	}

	/**
	 * Upper-cases the first character of the trimmed string and returns it if it is A to Z, else
	 * "#"; an empty trimmed string throws from substring.
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
