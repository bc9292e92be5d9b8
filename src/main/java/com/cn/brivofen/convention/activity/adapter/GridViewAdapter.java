/*
 * Builds two-column home tiles in code, each an image over a one-line caption, from a list of row
 * maps. getView sizes each tile from the screen width and density read through ScreenManager. It
 * then loads the LOGO image with Glide, picks the caption field by LINKTYPE, and tags the tile
 * with its position.
 */
package com.cn.brivofen.convention.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.utils.ScreenManager;

import java.util.List;
import java.util.Map;

public class GridViewAdapter extends BaseAdapter{
	final int TWO = 1;
	final int MAIN = 2;
	/**
	 * Each bound row needs LOGO and LINKTYPE, plus the name field its LINKTYPE selects.
	 */
	private List<Object> list ;
	private int kind;
	private int size;
	private Context context;
	/**
	 * size alone sets the item count; it must not exceed list.size(), since getView reads
	 * list.get(position) for every position below it.
	 */
	public GridViewAdapter(int kind,int size,Context context,List<Object> list){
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Tiles are built when convertView is null or was built for another position (its tag). A
		// recycled view of the same position comes back unchanged.
		if(convertView == null || (Integer) convertView.getTag() != position){
			// The context is cast to Activity for ScreenManager, so the adapter must be built with
			// an Activity.
			int screenwidth =ScreenManager.GetInstance((Activity)context).getScreenWidth();
			float density = ScreenManager.GetInstance((Activity)context).getScreenDensity();
			ImageView imageView;
			LinearLayout linearLayout;
			linearLayout = new LinearLayout(context);
			// Tile width is (screen width minus 3 density-scaled pixels) / 2 in integer division:
			// 1080 px at density 3 gives (1080 - 9) / 2 = 535.
			linearLayout.setLayoutParams(new AbsListView.LayoutParams((int)(screenwidth-3*density)/2, ViewGroup.LayoutParams.WRAP_CONTENT));
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundResource(R.drawable.list_image_bg);
			Map<String,Object> bean=(Map<String, Object>) list.get(position);			
			// The image is as wide as the tile and a third of the same base tall: 1071 / 3 = 357
			// for the example above.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(screenwidth-3*density)/2, (int)(screenwidth-3*density)/3);
			imageView.setPadding(1, 1, 1, 1);
			imageView.setLayoutParams(layoutParams);
			if (list!=null&&list.size()>0) {
				Glide.with(context).load(Constant.URLPATH+bean.get("LOGO").toString()).into(imageView);
			}			
			linearLayout.addView(imageView);
			
			RelativeLayout layout_info = new RelativeLayout(context);
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(20,0,20,0);
			layout_info.setLayoutParams(params);
			TextView textView = new TextView(context);
			RelativeLayout.LayoutParams params_textview = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);				
			params_textview.addRule(RelativeLayout.CENTER_IN_PARENT);
			params_textview.setMargins(0, 0, 10, 0);
			textView.setLayoutParams(params_textview);
			textView.setSingleLine();
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			// LINKTYPE 展会 shows CONF_NAME, 展商 shows ENT_NAME and 展品 shows PROD_NAME; any other
			// value leaves the caption empty.
			if (bean.get("LINKTYPE").equals("展会")) {
				textView.setText(bean.get("CONF_NAME").toString());
				} 
			else if(bean.get("LINKTYPE").equals("展商")){
				textView.setText(bean.get("ENT_NAME").toString());
			}else if(bean.get("LINKTYPE").equals("展品")) {
				textView.setText(bean.get("PROD_NAME").toString());
			}else {
				textView.setText("");
			}
			textView.setTextColor(context.getResources().getColor(R.color.home_text_cloor));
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
