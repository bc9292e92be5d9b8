/*
 * Builds four-column function tiles in code, each a fixed-size icon above its FUNC_NAME caption,
 * from a list of row maps. getView sizes each tile from the screen width and density read through
 * ScreenManager and picks the icon by comparing FUNC_NAME with string resources.
 */
package com.cn.brivofen.convention.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.utils.ScreenManager;

import java.util.List;
import java.util.Map;

public class MorePhoneFuncAdapter extends BaseAdapter{	
	final int TWO = 1;
	final int MAIN = 2;
	private List<Object> list ;
	private int kind;
	/**
	 * The item count comes from here alone; it must not exceed list.size(), as each position is
	 * read with list.get.
	 */
	private int size;
	private Context context;
	public MorePhoneFuncAdapter(int kind,int size,Context context,List<Object> list){
		this.kind = kind;
		this.size = size;
		this.list = list;
		this.context = context;
		
	}
	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Built for a null convertView or one built for another position (its tag). A recycled view
		// of the same position is returned as is.
		if(convertView == null || (Integer) convertView.getTag() != position){
			// The context is cast to Activity, so only an Activity may be passed to the
			// constructor.
			int screenwidth =ScreenManager.GetInstance((Activity)context).getScreenWidth();
			float density = ScreenManager.GetInstance((Activity)context).getScreenDensity();
			ImageView imageView;
			LinearLayout linearLayout;
			linearLayout = new LinearLayout(context);
			// Tile width is (screen width minus 8 density-scaled pixels) / 4: 1080 px at density 3
			// gives (1080 - 24) / 4 = 264.
			linearLayout.setLayoutParams(new AbsListView.LayoutParams((int)(screenwidth-8*density)/4, ViewGroup.LayoutParams.WRAP_CONTENT));
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The icon is a fixed 116 by 116 pixels whatever the density, centred in the tile.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(116,116);
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
			imageView.setLayoutParams(layoutParams);
			// ic_launcher is the default background; the chain below replaces it only when
			// FUNC_NAME equals the text of one of the six string resources, and the first match
			// wins.
			imageView.setBackgroundResource(R.drawable.ic_launcher);
			if(((Map<String, Object>)list.get(position)).get("FUNC_NAME").toString().equals(context.getResources().getText(R.string.main_ticket))){
				imageView.setBackgroundResource(R.drawable.home_big_ticket);
			}else if(((Map<String, Object>)list.get(position)).get("FUNC_NAME").toString().equals(context.getResources().getText(R.string.main_exhibition_service))){
				imageView.setBackgroundResource(R.drawable.home_big_food);
			}else if(((Map<String, Object>)list.get(position)).get("FUNC_NAME").toString().equals(context.getResources().getText(R.string.main_public_service))){
				imageView.setBackgroundResource(R.drawable.home_big_service);
			}else if(((Map<String, Object>)list.get(position)).get("FUNC_NAME").toString().equals(context.getResources().getText(R.string.main_more))){
				imageView.setBackgroundResource(R.drawable.message);
			}else if(((Map<String, Object>)list.get(position)).get("FUNC_NAME").toString().equals(context.getResources().getText(R.string.main_all))){
				imageView.setBackgroundResource(R.drawable.ic_launcher);
			}else if(((Map<String, Object>)list.get(position)).get("FUNC_NAME").toString().equals(context.getResources().getText(R.string.main_convention))){
				imageView.setBackgroundResource(R.drawable.home_big_pages);
			}
			
			linearLayout.addView(imageView);
			RelativeLayout layout_info = new RelativeLayout(context);
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams((int)(screenwidth-8*density)/4, ViewGroup.LayoutParams.WRAP_CONTENT);
			layout_info.setLayoutParams(params);
			TextView textView = new TextView(context);
			RelativeLayout.LayoutParams params_textview = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);				
			params_textview.addRule(RelativeLayout.CENTER_HORIZONTAL);
			textView.setLayoutParams(params_textview);
			// The caption starts as "0" and is replaced by FUNC_NAME whenever the list has rows.
			textView.setText("0");
			if (list!=null&&list.size()>0) {
				textView.setText(((Map<String, Object>)list.get(position)).get("FUNC_NAME").toString());
			}
			textView.setId(1001);
			layout_info.addView(textView);
			linearLayout.addView(layout_info);
			convertView = linearLayout;
			convertView.setTag(position);
			return convertView;
		}else	{
			return convertView;
		}
		
	}
}
