/*
 * Binds conference rows, each a string-keyed map, into recycled list items showing short name,
 * city, start date, logo, a follow count and a follow icon. getView reads each row's MEMBER_ID to
 * pick the icon, then attaches a ClickListener that holds that state and the row index. Clicking
 * an unfollowed row switches the icon at once and calls goToAttention. The reply either writes the
 * follower and new count into the row map and rebinds, or posts to the Handler, which rebinds
 * every row and shows a toast. The row maps belong to the caller and are changed in place.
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

public class RelateConfListAdapter extends BaseAdapter implements SectionIndexer{

	/**
	 * Holds the caller's list itself, not a copy; each element must be a Map<String,Object>, and
	 * the list must not be null because getCount calls size() on it.
	 */
	private List<Object> list = null;
	private Context context;
	private LayoutInflater inflater;
	
	public RelateConfListAdapter(Context context, List<Object> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the rows and asks the view to rebind; clicks handled later read rows from whichever
	 * list is current.
	 */
	public void updateListView(List<Object> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return this.list.size();
	}

	/**
	 * Returns the boxed position, not the row map; row data is read from list directly.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int index, View view, ViewGroup arg2) {
		final ViewHolder viewHolder;
		// Each key read below (CONF_SHORTNAME, CITY, CONF_SDATE, CONF_LOGO, MEMBER_ID,
		// ATTENTIONCOUNT) must be present and non-null, since each is turned into text with
		// toString().
		final Map<String,Object> bean= (Map<String,Object>) list.get(index);

		// A fresh row inflates the layout and caches its child views in a ViewHolder kept as the
		// tag; a recycled row takes them back from the tag, so every field below is set again on
		// each bind.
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

		viewHolder.tv_title.setText(bean.get("CONF_SHORTNAME").toString());
		viewHolder.tv_address.setText(context.getResources().getString(R.string.confdetail_hall_address)+
				bean.get("CITY").toString());
		viewHolder.tv_date.setText(context.getResources().getString(R.string.confdetail_date)+
				bean.get("CONF_SDATE").toString());
		// The logo path in CONF_LOGO is joined to the server base path before loading.
		Glide.with(context).load(Constant.URLPATH+bean.get("CONF_LOGO").toString())
		.into(viewHolder.imageView1);
		/**
		 * 是否已关注
		 */
		Drawable d=context.getResources().getDrawable(R.drawable.icon_focus);
		Drawable d2=context.getResources().getDrawable(R.drawable.icon_focus_active);
		d.setBounds(0, 0, 50, 50);
		d2.setBounds(0, 0, 50,50);
		boolean isAttention;
		// An empty MEMBER_ID means the logged-in member has not followed this conference; any
		// other value counts as followed.
		if(bean.get("MEMBER_ID").toString().equals("")){
			isAttention=false;
			viewHolder.image_comments.setImageDrawable(d);
		}else{	
			isAttention=true;
			viewHolder.image_comments.setImageDrawable(d2);
		}
		//关注数
		if(bean.get("ATTENTIONCOUNT").toString().equals("")){
			viewHolder.tv_zannum.setText("0");
		}else{
			viewHolder.tv_zannum.setText(bean.get("ATTENTIONCOUNT").toString());
		}
		// A new listener is attached on every bind, so a recycled view never keeps the follow
		// state or index of the row it showed before.
		viewHolder.image_comments.setOnClickListener(new ClickListener(isAttention,index));
		return view;

	}
	
	/**
	 * 进行关注
	 */
	private void goToAttention(String confId,final Map<String,Object> bean){
		// Sends TYPE "2" with CONF_ID and the logged-in member id. When MESSAGE equals "ok" the
		// success toast appears and the row shows the reply's NUM as followed. Any other MESSAGE,
		// an empty body or a reply without MESSAGE posts 11, which rebinds the rows, so the icon
		// the click switched goes back.
		VolleyUtil volleyUtil=new VolleyUtil(context, handler);
		Map map = new HashMap<String, String>();
		map.put("TYPE", "2");
		map.put("CONF_ID", confId);
		//登录用户的id
		String MEMBER_ID=SharedPreferencesManager.Getinstance(context).GetUserInfo().getMEMBER_ID();
		map.put("MEMBER_ID", MEMBER_ID);
		VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {

			@Override
			public void onSuccess(String result) {
				if (!result.isEmpty()) {
					Map<String, Object> map = GsonUtil.toMap(result);
					if(map.containsKey("MESSAGE")){
						if(map.get("MESSAGE").equals("ok")){
							Toast.makeText(context, R.string.attention_success, Toast.LENGTH_SHORT).show();
							bean.put("MEMBER_ID", MEMBER_ID);
							// An ok reply must carry NUM, since it is stored with toString(); the
							// stored value is what getView shows on the next bind.
							bean.put("ATTENTIONCOUNT", map.get("NUM").toString());
							// Rebinding re-reads MEMBER_ID, so the row keeps the active icon and
							// gets a listener that only toasts.
							notifyDataSetChanged();
						}else{
							handler.sendEmptyMessage(11);
						}
					}else{
						handler.sendEmptyMessage(11);
					}
				} else {
					handler.sendEmptyMessage(11);
				}

			}

			@Override
			public void onFailed(String result) {
				handler.sendEmptyMessage(11);
			}
		};
		volleyUtil.getDataFromServer(Constant.attention, map, callback);
	}
	
	/**
	 * Built without a Looper argument, it is tied to the looper of the thread that creates the
	 * adapter, and messages are handled there.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			// Only a failed follow posts here: rebinding shows each row's icon from its MEMBER_ID again.
			notifyDataSetChanged();
			// The rebind above runs for every message; then 9 and 11 show internet_get_faile, 10
			// shows internet_not, 12 shows login_error, and any other value shows nothing.
			switch (msg.what) {
			case 9:
				Toast.makeText(context, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;

			case 10:
				Toast.makeText(context, R.string.internet_not, Toast.LENGTH_LONG).show();
				break;
				
			case 11:
				Toast.makeText(context, R.string.internet_get_faile, Toast.LENGTH_LONG).show();
				break;
				
			case 12:
				Toast.makeText(context, R.string.login_error, Toast.LENGTH_LONG).show();
				break;
			}
		};
	};
	
	/**
	 * Puts the pressed-arrow image on a view whose id is exhibition_get or exhibition_zan; other
	 * ids are left alone, and a matching view must be an ImageView for the cast.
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

	/**
	 * Child views looked up once per inflated row, so rebinding skips repeated findViewById calls.
	 */
	static final class ViewHolder {
		ImageView imageView1;
		TextView tv_title;
		TextView tv_date;
		TextView tv_address;
		TextView tv_zannum;
		ImageView image_comments;
	}
	
	/**
	 * Follow-icon handler created on each bind; num is the row's index in list at bind time.
	 */
	class ClickListener implements View.OnClickListener{
		private boolean isAttention;
		private int num;
		public ClickListener(boolean isAttention,int i) {
			this.isAttention=isAttention;
			this.num=i;
		}
		@Override
		public void onClick(View v) {
			// Once the flag is true, because the row was followed or this listener was already
			// clicked, further clicks only toast, so one listener sends at most one request.
			if(isAttention){
				Toast.makeText(context, R.string.attentioned, Toast.LENGTH_SHORT).show();
			}else{
				//关注同时也要更新显示的图片
				isAttention=true;
				((ImageView) v).setImageResource(R.drawable.icon_focus_active);
				// The row is looked up at click time, in whatever list is current then.
				Map<String,Object> bean= (Map<String,Object>) list.get(num);
				
				//进行关注
				goToAttention(bean.get("CONF_ID").toString(),bean);
			}
		}
		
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
		// Trims, takes the first character and upper-cases it; a letter A to Z is returned,
		// anything else gives "#". " beta" yields "B" and "3x" yields "#"; an empty or all-space
		// string makes substring throw.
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
