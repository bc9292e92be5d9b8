/*
 * Binds scan records, each a string-keyed map, into the item layout the event list uses, showing
 * name, scan count, scan time and an optional logo. The constructor's type decides once, for the
 * whole adapter, whether the logo column appears. The follow icon and count in that layout are
 * hidden on every bind. updateListView replaces the rows and rebinds.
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

import com.bumptech.glide.Glide;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.constant.Constant;

import java.util.List;
import java.util.Map;

public class ScanRecordListAdapter extends BaseAdapter implements SectionIndexer{

	/**
	 * Caller's list, not copied and never null; each row must be a Map<String,Object> with
	 * non-null NAME, COUNT, TIME and LOGO, since each is read with toString().
	 */
	private List<Object> list = null;
	private Context context;
	private LayoutInflater inflater;
	//为3时不显示图标
	private int type;

	
	public ScanRecordListAdapter(Context context, List<Object> list,int type) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.type=type;
	}

	public void updateListView(List<Object> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return this.list.size();
	}

	/**
	 * Returns the boxed position, not the row map.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 记住回收view,复用view，利于节省内存
	 */
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		final Map<String,Object> bean= (Map<String,Object>) list.get(position);

		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.event_listview_item, null);
			viewHolder.imageView1=(ImageView) view.findViewById(R.id.icon);
			viewHolder.tv_date=(TextView) view.findViewById(R.id.item_date);
			viewHolder.tv_title=(TextView) view.findViewById(R.id.item_title);
			viewHolder.tv_zannum=(TextView) view.findViewById(R.id.item_zannum);
			viewHolder.tv_address=(TextView) view.findViewById(R.id.item_address);
			viewHolder.image_comments=(ImageView) view.findViewById(R.id.image_comments);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.tv_title.setText(bean.get("NAME").toString());
		// The count sits between the scan_times label and a fixed unit suffix; COUNT 3 shows the
		// label, then "3", then the suffix.
		viewHolder.tv_address.setText(context.getResources().getString(R.string.scan_times)+
				bean.get("COUNT").toString()+"次");
		viewHolder.tv_date.setText(context.getResources().getString(R.string.scan_date)+
				bean.get("TIME").toString());
		
		// type is set only in the constructor, so every row of one adapter takes the same branch
		// and a hidden icon never has to be made visible again on reuse.
		if(type!=3){
			// An empty LOGO shows the local placeholder instead of loading the bare base path.
			if(bean.get("LOGO").toString().equals("")){
				viewHolder.imageView1.setImageResource(R.drawable.image_bg);
			}else{
				Glide.with(context).load(Constant.URLPATH+bean.get("LOGO").toString())
				.into(viewHolder.imageView1);
			}	
		}else{
			viewHolder.imageView1.setVisibility(View.GONE);
		}
		
		// This adapter fills neither the follow icon nor the count, so both are hidden on every
		// bind, recycled rows included.
		viewHolder.image_comments.setVisibility(View.GONE);
		viewHolder.tv_zannum.setVisibility(View.GONE);

		return view;

	}
	
	/**
	 * Puts the pressed-arrow image on a view whose id is exhibition_get or exhibition_zan; other
	 * ids are left alone, and a matching view must be an ImageView.
	 */
	class OnclickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.exhibition_get){
				((ImageView) v).setImageDrawable(context.getResources()
						.getDrawable(R.drawable.arraw_select_pressed));
			}else if(v.getId()==R.id.exhibition_zan){
				((ImageView) v).setImageDrawable(context.getResources()
						.getDrawable(R.drawable.arraw_select_pressed));				
			}
		}
		
	}

	static final class ViewHolder {
		ImageView imageView1;
		TextView tv_title;
		TextView tv_date;
		TextView tv_address;
		TextView tv_zannum;
		ImageView image_comments;
	}
	/**
	 * The SectionIndexer methods return fixed values: section 0 for each position, -1 for each
	 * section, and no section array.
	 */
	@Override
	public int getSectionForPosition(int arg0) {
		return 0;
	}

	@Override
	public int getPositionForSection(int arg0) {
		return -1;
	}

	/**
	 * 姓名首字大写
	 */
	private String getAlpha(String str) {
		// Takes the upper-cased first character of the trimmed string; a letter A to Z is
		// returned, anything else gives "#", and an empty or all-space string makes substring
		// throw.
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
