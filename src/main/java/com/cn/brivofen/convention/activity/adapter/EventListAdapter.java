/*
 * Shows event maps as list rows and lets the user follow an event from its row. getView fills a
 * recycled row through a ViewHolder and attaches a ClickListener that holds the row index, the
 * follow state read from MEMBER_ID and the count view. Tapping an unfollowed row calls
 * goToAttention, which sends the request through VolleyUtil. On success it writes the new count
 * and member id back into the row's map; on failure it posts code 11, and the handler then redraws
 * rows from their maps.
 */
package com.cn.brivofen.convention.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.convention.EventsListActivity;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventListAdapter
  extends BaseAdapter
  implements SectionIndexer
{
  private List<Object> list = null;
  private Context context;
  private LayoutInflater inflater;
  private Handler handler = new Handler()
  {
	@Override
	public void handleMessage(Message msg)
	{
	  // Only a failed follow posts here: rebinding shows each row's icon from its MEMBER_ID again.
	  notifyDataSetChanged();
	  // Codes 9 and 11 show the same fetch-failed text, 10 the no-network text and 12 the
	  // login-error text. Any other code only triggers the rebind above.
	  switch (msg.what)
	  {
	  default: 
		break;
	  case 9: 
		Toast.makeText(EventListAdapter.this.context, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
		break;
	  case 10: 
		Toast.makeText(EventListAdapter.this.context, R.string.internet_not, Toast.LENGTH_LONG).show();
		break;
	  case 11: 
		Toast.makeText(EventListAdapter.this.context, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
		break;
	  case 12: 
		Toast.makeText(EventListAdapter.this.context, R.string.login_error, Toast.LENGTH_LONG).show();
	  }
	}
  };
  
  public EventListAdapter(Context context, List<Object> list)
  {
	this.context = context;
	this.list = list;
	this.inflater = LayoutInflater.from(context);
  }
  
  /**
   * Replaces the backing list and redraws every visible row from it.
   */
  public void updateListView(List<Object> list)
  {
	this.list = list;
	notifyDataSetChanged();
  }
  
  public int getCount()
  {
	return this.list.size();
  }
  
  /**
   * Returns the position itself rather than the row's map, the same value getItemId gives.
   */
  public Object getItem(int position)
  {
	return position;
  }
  
  public long getItemId(int position)
  {
	return position;
  }
  
  public View getView(int index, View view, ViewGroup parent)
  {
	Map item = (Map) this.list.get(index);	
	ViewHolder viewHolder;
	// A new row is inflated only when no recycled view is passed. Its child views are looked up
	// once and kept in the tag, so later binds reuse them.
	if (view == null)
	{
	  viewHolder = new ViewHolder();
	  view = LayoutInflater.from(this.context).inflate(R.layout.event_listview_item, null);
	  viewHolder.imageView1 = ((ImageView)view.findViewById(R.id.icon));	 
	  viewHolder.tv_date = ((TextView)view.findViewById(R.id.item_date));
	  viewHolder.tv_title = ((TextView)view.findViewById(R.id.item_title));
	  viewHolder.tv_zannum = ((TextView)view.findViewById(R.id.item_zannum));
	  viewHolder.tv_address = ((TextView)view.findViewById(R.id.item_address));
	  viewHolder.image_comments = ((ImageView)view.findViewById(R.id.image_comments));
	  view.setTag(viewHolder);
	}
	else
	{
	  viewHolder = (ViewHolder)view.getTag();
	}
	// ACTIVITY_NAME, ADDRESS and ACTIVITY_TIME must be present in the map, since toString on a
	// missing value throws.
	viewHolder.tv_title.setText(item.get("ACTIVITY_NAME").toString());
	viewHolder.tv_address.setText(item.get("ADDRESS").toString());
	viewHolder.tv_date.setText(item.get("ACTIVITY_TIME").toString());
	// A non-empty ACTIVITY_ICON is appended to Constant.URLPATH and loaded by Glide; a null or
	// empty value falls back to the image_bg background.
	if ((item.get("ACTIVITY_ICON")!=null)&&(!item.get("ACTIVITY_ICON").equals("")))
	  Glide.with(this.context).load(Constant.URLPATH+item.get("ACTIVITY_ICON")).into(viewHolder.imageView1);
	else
	  viewHolder.imageView1.setBackgroundResource(R.drawable.image_bg);
	// Hidden on every bind, whichever branch above ran.
	viewHolder.imageView1.setVisibility(View.GONE);
	boolean isAttention = false;
	Drawable focusDrawable = this.context.getResources().getDrawable(R.drawable.icon_focus);
	Drawable focusActiveDrawable = this.context.getResources().getDrawable(R.drawable.icon_focus_active);
	focusDrawable.setBounds(0, 0, 50, 50);
	focusActiveDrawable.setBounds(0, 0, 50, 50);	
	// An empty MEMBER_ID marks the event as not followed. Any other value, including one written
	// back by a successful follow, shows it as followed with the active icon.
	if (((Map)this.list.get(index)).get("MEMBER_ID").toString().equals(""))
	{
	  isAttention = false;
	  viewHolder.image_comments.setImageDrawable(focusDrawable);
	}
	else
	{
	  isAttention = true;
	  viewHolder.image_comments.setImageDrawable(focusActiveDrawable);
	}
	// An empty count shows as "0"; for example "" gives "0", while "12" is shown as is.
	if (((Map)this.list.get(index)).get("ATTENTIONCOUNT").toString().equals(""))
	{
	  viewHolder.tv_zannum.setText("0");
	}
	else
	{
	  viewHolder.tv_zannum.setText(((Map)this.list.get(index)).get("ATTENTIONCOUNT").toString());
	}	
	// A new listener is attached on each bind, so a recycled row never keeps the previous row's
	// index or follow state.
	viewHolder.image_comments.setOnClickListener(new ClickListener(isAttention, index, viewHolder.tv_zannum));
	return view;
  }  
  
  /**
   * Sends the follow request. The count text and the row's map change only when the reply's
   * MESSAGE is "ok". Any other MESSAGE, a missing MESSAGE, an empty body or a failed request posts
   * code 11.
   */
  private void goToAttention(String activityId, final TextView tv_attention, final Map<String,Object> bean) {
	VolleyUtil volleyUtil=new VolleyUtil(context, handler);
	Map<String,String> params=new HashMap<String,String>();
	params.put("CONF_ID", EventsListActivity.confId);
	params.put("TYPE", "3");
	params.put("ACTIVITY_ID", activityId);
	// MEMBER_ID comes from the stored user info. The same value is written into the row map on
	// success, which is what makes later binds show the row as followed.
	params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(context).GetUserInfo().getMEMBER_ID());
	VolleyUtil.VolleyJsonCallback callback=new VolleyUtil.VolleyJsonCallback() {
		
		@Override
		public void onSuccess(String result) {
			if(!result.isEmpty())
			{
				Map<String,Object> map=GsonUtil.toMap(result);
				if(map.containsKey("MESSAGE"))
				{
					if(map.get("MESSAGE").equals("ok"))
					{
					  Toast.makeText(context, R.string.attention_success, Toast.LENGTH_SHORT).show();
					  // NUM must be present in an ok reply. Its string form becomes both the shown
					  // count and the map's ATTENTIONCOUNT, so a redraw keeps it.
					  String num=map.get("NUM").toString();
					  tv_attention.setText(num);
					  bean.put("MEMBER_ID", params.get("MEMBER_ID"));
					  bean.put("ATTENTIONCOUNT", num);
					}
					else
					  handler.sendEmptyMessage(11);
				}
				else
					handler.sendEmptyMessage(11);
			}
			else {
				handler.sendEmptyMessage(11);
			}
		}
		
		@Override
		public void onFailed(String result) {
		  handler.sendEmptyMessage(11);
		}
	};
	volleyUtil.getDataFromServer(Constant.attention, params, callback);
}
  
  /**
   * Every position maps to section 0, every section maps to -1, and getSections gives null, so
   * this indexer offers no sections.
   */
  public int getSectionForPosition(int position)
  {
	return 0;
  }
  
  public int getPositionForSection(int section)
  {
	return -1;
  }
  
  /**
   * Returns the upper-cased first character after trimming if it is A to Z, otherwise "#". For
   * example, " beijing" gives "B" and "9am" gives "#". A blank or empty text throws
   * StringIndexOutOfBoundsException.
   */
  private String getAlpha(String text)
  {
	String str = text.trim().substring(0, 1).toUpperCase();	
	str = !str.matches("[A-Z]") ? "#" : str;
	return str;
  }
  
  public Object[] getSections()
  {
	return null;
  }  
  
  static final class ViewHolder
  {
	ImageView imageView1;
	ImageView image_comments;
	TextView tv_address;
	TextView tv_date;
	TextView tv_title;
	TextView tv_zannum;
  }
  
  class OnclickListener
	implements View.OnClickListener
  {
	OnclickListener() {}
	
	public void onClick(View view)
	{
	  // Both ids get the same pressed image; a view with any other id is left as it is.
	  if (view.getId() == R.id.exhibition_get)
	  {
		((ImageView)view).setImageDrawable(EventListAdapter.this.context.getResources()
		  .getDrawable(R.drawable.arraw_select_pressed));
	  }
	  else if (view.getId() == R.id.exhibition_zan)        
	  {
		  ((ImageView)view).setImageDrawable(EventListAdapter.this.context.getResources()
		    .getDrawable(R.drawable.arraw_select_pressed));
	  }
	}
  }
  
  class ClickListener
  implements View.OnClickListener
  {
	 /**
	  * Per-listener copy of the row's follow state, taken at bind time; num is the row's index
	  * into list, not a count.
	  */
	 private boolean isAttention=false;
	 private int num;
	 private TextView textView;
	public ClickListener(boolean isAttention, int num, TextView textView) {
		super();
		this.isAttention = isAttention;
		this.num = num;
		this.textView = textView;
	}
	@Override
	public void onClick(View v) {
		if(isAttention)
		 Toast.makeText(context, R.string.attentioned, Toast.LENGTH_SHORT).show();
		else
		{
		  // Set before the request is sent, so later taps on this row only show the
		  // already-followed toast, until a failed reply rebinds the row.
		  isAttention=true;
		  ((ImageView)v).setImageResource(R.drawable.icon_focus_active);
		  //3为活动
		  Map<String,Object> map=(Map<String, Object>) list.get(num);
		  // The map is looked up by index when tapped, so it is whatever list holds at that
		  // position at that moment. A missing ACTIVITY_ID throws.
		  String activityId=map.get("ACTIVITY_ID").toString();
		  goToAttention(activityId,textView,map);
		}
	}  
  }
}
