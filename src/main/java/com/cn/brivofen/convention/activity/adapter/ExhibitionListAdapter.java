/*
 * Shows conference maps as list rows and lets the user follow a conference from its row. getView
 * fills a recycled row through a ViewHolder and attaches a ClickListener holding the row index,
 * the follow state read from MEMBER_ID and the count view. Tapping an unfollowed row sends a TYPE
 * 2 request through goToAttention. An ok reply writes the new count and member id into the row's
 * map; any failure posts code 11, so the handler shows a toast and redraws rows from their maps.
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
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExhibitionListAdapter
  extends BaseAdapter
  implements SectionIndexer
{
  private List<Object> list = null;
  private Context context;
  private LayoutInflater inflater;
  private ImageView img_attention;
  private Handler handler = new Handler()
  {
	@Override
	public void handleMessage(Message msg)
	{
	  // Only a failed follow posts here: rebinding shows each row's icon from its MEMBER_ID again.
	  notifyDataSetChanged();
	  // Codes 9 and 11 share the fetch-failed text, 10 shows the no-network text and 12 the
	  // login-error text. Other codes only rebind.
	  switch (msg.what)
	  {
	  default: 
		break;
	  case 9: 
		Toast.makeText(ExhibitionListAdapter.this.context, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
		break;
	  case 10: 
		Toast.makeText(ExhibitionListAdapter.this.context, R.string.internet_not, Toast.LENGTH_LONG).show();
		break;
	  case 11: 
		Toast.makeText(ExhibitionListAdapter.this.context, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
		break;
	  case 12: 
		Toast.makeText(ExhibitionListAdapter.this.context, R.string.login_error, Toast.LENGTH_LONG).show();
	  }
	}
  };
  
  public ExhibitionListAdapter(Context context, List<Object> list)
  {
	this.context = context;
	this.list = list;
	this.inflater = LayoutInflater.from(context);
  }
  
  /**
   * Swaps in the new list and redraws visible rows from it.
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
	Map bean = (Map) this.list.get(index);
	ViewHolder viewHolder;
	// Child views are found once per inflated row and kept in the tag; a recycled view reuses
	// them.
	if (view == null)
	{
	  viewHolder = new ViewHolder();
	  view = LayoutInflater.from(this.context).inflate(R.layout.listview_item, null);
	  viewHolder.imageView1 = ((ImageView)view.findViewById(R.id.icon));
	  viewHolder.imageView2 = ((ImageView)view.findViewById(R.id.exhibition_get));
	  viewHolder.imageView3 = ((ImageView)view.findViewById(R.id.exhibition_zan));
	  viewHolder.tvdate = ((TextView)view.findViewById(R.id.exhibition_date));
	  viewHolder.tvTitle = ((TextView)view.findViewById(R.id.exhibition_title));
	  viewHolder.tvzannum = ((TextView)view.findViewById(R.id.exhibition_zannum));
	  viewHolder.tvletter = ((TextView)view.findViewById(R.id.catalog));
	  view.setTag(viewHolder);
	}
	else
	{
	  viewHolder = (ViewHolder)view.getTag();
	}
	
	// Builds "[CITY]CONF_SHORTNAME", so CITY "Wuhan" with name "Expo" shows as "[Wuhan]Expo". The
	// date line puts CONF_SDATE and CONF_EDATE between fixed labels. A missing value for any of
	// these keys throws on toString.
	viewHolder.tvTitle.setText("[" + bean.get("CITY").toString() + "]" + bean.get("CONF_SHORTNAME").toString());
	viewHolder.tvdate.setText("举办时间：" + bean.get("CONF_SDATE").toString() + "至" + bean.get("CONF_EDATE").toString());	
	// An empty count shows as "0"; any other text is shown as given.
	if (bean.get("ATTENTIONCOUNT").toString().equals(""))
	{
	  viewHolder.tvzannum.setText("0");
	}
	else
	{
	  viewHolder.tvzannum.setText(bean.get("ATTENTIONCOUNT").toString());
	}
	// The logo is loaded without an empty check, so an empty CONF_LOGO requests the bare
	// Constant.URLPATH.
	Glide.with(this.context).load(Constant.URLPATH+bean.get("CONF_LOGO").toString()).into(viewHolder.imageView1);
	boolean isAttention = false;
	Drawable focusDrawable = this.context.getResources().getDrawable(R.drawable.icon_focus);
	Drawable focusActiveDrawable = this.context.getResources().getDrawable(R.drawable.icon_focus_active);
	focusDrawable.setBounds(0, 0, 50, 50);
	focusActiveDrawable.setBounds(0, 0, 50, 50);
	bean.get("MEMBER_ID").toString();
	// An empty MEMBER_ID shows the plain focus icon and leaves the row unfollowed; any other value
	// shows the active icon.
	if (bean.get("MEMBER_ID").toString().equals(""))
	{
	  isAttention = false;
	  viewHolder.imageView3.setImageDrawable(focusDrawable);
	}
	else
	{
	  isAttention = true;
	  viewHolder.imageView3.setImageDrawable(focusActiveDrawable);
	}
	// Rebound on every getView, so a recycled row's listener carries this row's index and state.
	viewHolder.imageView3.setOnClickListener(new ClickListener(isAttention, index, viewHolder.tvzannum));
	return view;
  }  
  
  /**
* 关注会议
*/
private void goToAttention(final String conf_id, final TextView tv_attention, final Map<String,Object> bean) {
	// Puts TYPE 2, CONF_ID and the stored MEMBER_ID into the request. Only a reply whose MESSAGE
	// is "ok" updates the count view and the row map. An empty body, a missing or different
	// MESSAGE, or onFailed posts code 11.
	VolleyUtil volleyUtil=new VolleyUtil(context, handler);
	Map<String,String> params=new HashMap<String,String>();
	params.put("TYPE", "2");
	params.put("CONF_ID", conf_id);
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
					  // NUM must be present in an ok reply. Writing it and MEMBER_ID into the map
					  // makes the next bind show the row as followed with this count.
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
			else
				handler.sendEmptyMessage(11);
			}		
		@Override
		public void onFailed(String result) {
		  handler.sendEmptyMessage(11);
		}
	};
	volleyUtil.getDataFromServer(Constant.attention, params, callback);
}

  /**
   * These three methods give no sections: every position is in section 0, every section maps to
   * -1, and getSections returns null.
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
   * Upper-cases the first character after trimming and returns it when it is A to Z, otherwise
   * "#"; for example, " shanghai" gives "S". Blank text throws StringIndexOutOfBoundsException.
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
	ImageView imageView2;
	ImageView imageView3;
	TextView tvTitle;
	TextView tvdate;
	TextView tvletter;
	TextView tvzannum;
  }
  
  class OnclickListener
	implements View.OnClickListener
  {
	OnclickListener() {}
	
	public void onClick(View view)
	{
	  // Either id gets the pressed image; other views are unchanged.
	  if (view.getId() == R.id.exhibition_get)
	  {
		((ImageView)view).setImageDrawable(ExhibitionListAdapter.this.context.getResources()
		  .getDrawable(R.drawable.arraw_select_pressed));
	  }
	  else if (view.getId() == R.id.exhibition_zan)        
	  {
		  ((ImageView)view).setImageDrawable(ExhibitionListAdapter.this.context.getResources()
		    .getDrawable(R.drawable.arraw_select_pressed));
	  }
	}
  }
  
  class ClickListener
  implements View.OnClickListener
  {
	 /**
	  * Follow state captured at bind time; num is the row's index into list.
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
		  //2为会议
		  Map<String,Object> map=(Map<String, Object>) list.get(num);
		  // The map is fetched by index at tap time, and a missing CONF_ID throws.
		  String confId=map.get("CONF_ID").toString();
		  goToAttention(confId,textView,map);
		}
	}  
  }  

}
