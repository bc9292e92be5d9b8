/*
 * Binds ExhibitionHuodong beans to rows showing name, address and date, reusing a passed view when
 * one is given.
 */
package com.cn.brivofen.convention.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.bean.ExhibitionHuodong;

import java.util.ArrayList;

public class ExhibitionHuodongListAdapter
  extends BaseAdapter
{
  private ArrayList<ExhibitionHuodong> lists;
  private Context context;
  private LayoutInflater inflater;
  
  public ExhibitionHuodongListAdapter(Context context, ArrayList<ExhibitionHuodong> lists)
  {
	this.context = context;
	this.lists = lists;
	this.inflater = LayoutInflater.from(context);
  }
  
  public int getCount()
  {
	return this.lists.size();
  }
  
  public Object getItem(int position)
  {
	// Returns the position itself rather than the bean.
	return position;
  }
  
  public long getItemId(int position)
  {
	return position;
  }
  
  public View getView(int index, View view, ViewGroup parent)
  {
	// index must lie within lists, or get throws IndexOutOfBoundsException.
	ExhibitionHuodong item = this.lists.get(index);
	if (view == null) {
	  view = this.inflater.inflate(R.layout.exhibition_huodong_list_item, null);
	}
	// Set again on every bind, so a recycled row always gets the same white background.
	view.setBackgroundColor(Color.WHITE);
	// Child views are looked up again on every bind, since no holder is kept in the view's tag.
	ImageView imageView = (ImageView) view.findViewById(R.id.icon);
	TextView textView1 = (TextView) view.findViewById(R.id.exhibition_name);
	TextView textView2 = (TextView) view.findViewById(R.id.exhibition_address);
	TextView textView3 = (TextView) view.findViewById(R.id.exhibition_date);
	textView1.setText(item.getHuodongName());
	textView2.setText(item.getHuodongAddres());
	textView3.setText(item.getHuodongDate());
	// The icon is hidden on every bind and is never given an image here.
	imageView.setVisibility(View.GONE);
	return view;
  }
}
