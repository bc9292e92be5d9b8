/*
 * Builds grid cells entirely in code, each an image stacked over a title, sized so three fit
 * across the screen width. The item count comes from the size passed to the constructor, not from
 * the list, and list data is read only when a cell is built. Each cell's tag records the position
 * it was built for, and getView checks it to decide on reuse.
 */
package com.cn.brivofen.convention.activity.adapter;

import android.app.Activity;
import android.content.Context;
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

public class ZpAdapter extends BaseAdapter {
	final int TWO = 1;
	final int MAIN = 2;
	private int kind;
	/**
	 * Count reported to the grid; when list is non-empty it must hold at least this many rows,
	 * since getView reads list.get(position) for each position below it.
	 */
	private int size;
	private List<Object> list;
	private Context context;
	
	//构造函数一
	public ZpAdapter(int mkind,int msize,Context mcontext,List<Object> mlist)
	{
		kind=mkind;
		size=msize;
		list=mlist;
		context=mcontext;
	}
	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		// No item object or stable id is offered: getItem gives null and getItemId gives 0 for
		// every position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Content is set only when a cell is built: for a null convertView or one built for another
	 * position (its tag). A recycled convertView of the same position is returned unchanged.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null || (Integer) convertView.getTag() != position)
		{
			ImageView imageView;
			TextView textView1;
			LinearLayout.LayoutParams layoutParams;
			LinearLayout linearLayout;		
			AbsListView.LayoutParams layoutParams1;
			int screenwidth;
			float density;	
			
			//得到屏幕宽度值，从而计算出imageView控件宽度，单位为pixels
			screenwidth= ScreenManager.GetInstance((Activity)context).getScreenWidth();
			density=ScreenManager.GetInstance((Activity)context).getScreenDensity();
		
			// Cell width in pixels is a third of the screen after 28 dp of spacing; with width
			// 1080 and density 3, (1080 - 84) / 3 = 332.
			layoutParams1=new AbsListView.LayoutParams((int) (screenwidth-28*density)/3,AbsListView.LayoutParams.WRAP_CONTENT);
			linearLayout= new LinearLayout(context);
			linearLayout.setLayoutParams(layoutParams1);
			// Image above, title below.
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			
			//图片		
			imageView=new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The image is a square a little narrower than the cell: (1080 - 90) / 3 = 330 pixels
			// on the same screen, stretched to fill it by FIT_XY.
			layoutParams=new LinearLayout.LayoutParams((int)(screenwidth-30*density)/3,(int)(screenwidth-30*density)/3);		
			imageView.setLayoutParams(layoutParams);	
			// The launcher icon stays as the background and is all that shows when list is null or
			// empty.
			imageView.setBackgroundResource(R.drawable.ic_launcher);
			if(list!=null&&list.size()>0)
			{
				Glide.with(context).load(Constant.URLPATH+((Map<String,Object>)list.get(position)).get("LOGOURL").toString())
				.into(imageView);
			}
			linearLayout.addView(imageView);
							
			//信息：标题
			RelativeLayout layout_info = new RelativeLayout(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			layout_info.setLayoutParams(params);
		
			textView1=new TextView(context);		
			RelativeLayout.LayoutParams params_textview =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params_textview.addRule(RelativeLayout.ALIGN_PARENT_LEFT);//左对齐
			// Title is left-aligned with a 20-pixel right margin.
			params_textview.setMargins(0, 0, 20, 0);
			textView1.setLayoutParams(params_textview);
			// "0" remains as the title when there is no list data.
			textView1.setText("0");
			if(list!=null&&list.size()>0)
			{
				textView1.setText(((Map<String,Object>)list.get(position)).get("PROD_NAME").toString());
			}
			textView1.setId(1001);
			layout_info.addView(textView1);

			linearLayout.addView(layout_info);
			
	    	convertView=linearLayout;
	    	// This tag is what the reuse check compares, so a cell offered for a different
	    	// position is rebuilt from scratch.
	    	convertView.setTag(position);
		}
		 return convertView;
	}
}
