/*
 * Binds product rows, each a string-keyed map, into list items showing icon, name, price,
 * exhibitor name, booth number, follow count and follow icon. getView picks the icon from the
 * row's MEMBER_ID and attaches a ClickListener holding that state, the row index and the row's
 * count TextView. Clicking an unfollowed row switches the icon and calls goToAttention, which
 * sends a product follow for the conference id held in ZpListActivity.confId. An ok reply writes
 * the count into that TextView and the follower and count into the row map without a rebind. Any
 * failure posts to the Handler, which rebinds all rows and shows a toast.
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
import com.cn.brivofen.convention.activity.convention.ZpListActivity;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZpListAdapter extends BaseAdapter implements SectionIndexer{

	/**
	 * Caller's list, not copied and never null; each row must be a Map<String,Object> with
	 * non-null ICONURL, PROD_NAME, PROD_PRICE, ENT_NAME, LOCATION_NO, ATTENTIONCOUNT, MEMBER_ID
	 * and ENTPROD_ID.
	 */
	private List<Object> list = null;
	private Context context;
	private LayoutInflater inflater;
	
	public ZpListAdapter(Context context, List<Object> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the rows and rebinds; later clicks read rows from whichever list is current.
	 */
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

	public View getView(int index, View view, ViewGroup arg2) {
		final ViewHolder viewHolder;
		// A fresh row inflates the layout and caches its child views in a ViewHolder kept as the
		// tag, so every field below is set again on each bind.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.exhibitor_list_item, null);
			viewHolder.imageView1=(ImageView) view.findViewById(R.id.icon);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.exhibitor_name);
			viewHolder.tvAddress=(TextView) view.findViewById(R.id.exhibitor_address);
			viewHolder.tvZhanwei=(TextView) view.findViewById(R.id.exhibitor_zhw);
			viewHolder.tvIndustry=(TextView) view.findViewById(R.id.exhibitor_industry);
			viewHolder.tvzannum=(TextView) view.findViewById(R.id.exhibitor_zannum);
			viewHolder.image_comments=(ImageView) view.findViewById(R.id.image_comments);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// The ICONURL path is joined to the server base path before loading.
		Glide.with(context).load(Constant.URLPATH+((Map<String,Object>)list.get(index)).get("ICONURL").toString())
		.into(viewHolder.imageView1);
		viewHolder.tvTitle.setText(((Map<String,Object>)list.get(index)).get("PROD_NAME").toString());
		// The price follows a currency sign; PROD_PRICE 25 shows as ￥25.
		viewHolder.tvAddress.setText("￥"+((Map<String,Object>)list.get(index)).get("PROD_PRICE").toString());
		viewHolder.tvZhanwei.setText(((Map<String,Object>)list.get(index)).get("ENT_NAME").toString());
		// The booth number gets a fixed prefix, and the gray colour is applied again on every
		// bind.
		viewHolder.tvIndustry.setText("展位：" + ((Map<String,Object>)list.get(index)).get("LOCATION_NO").toString());
		viewHolder.tvIndustry.setTextColor(context.getResources().getColor(R.color.gray));
		//关注数
		if(((Map<String,Object>)list.get(index)).get("ATTENTIONCOUNT").toString().equals("")){
			viewHolder.tvzannum.setText("0");
		}else{
			viewHolder.tvzannum.setText(((Map<String,Object>)list.get(index)).get("ATTENTIONCOUNT").toString());
		}
		//是否已关注
		Drawable d=context.getResources().getDrawable(R.drawable.icon_focus);
		Drawable d2=context.getResources().getDrawable(R.drawable.icon_focus_active);
		d.setBounds(0, 0, 40, 40);
		d2.setBounds(0, 0, 40,40);
		boolean isAttention;
		// An empty MEMBER_ID means the logged-in member has not followed this product; any other
		// value counts as followed.
		if(((Map<String,Object>)list.get(index)).get("MEMBER_ID").toString().equals("")){
			isAttention=false;
			viewHolder.image_comments.setImageDrawable(d);
		}else{	
			isAttention=true;
			viewHolder.image_comments.setImageDrawable(d2);
		}
		
		// A new listener is attached on each bind and handed this row's count TextView, so a
		// successful follow can update the count without a rebind.
		viewHolder.image_comments.setOnClickListener(new ClickListener(isAttention,index,viewHolder.tvzannum));
		return view;

	}
	
	/**
	 * 进行关注
	 */
	private void goToAttention(String entprodId,final TextView textView,final Map<String,Object> bean){
		VolleyUtil volleyUtil=new VolleyUtil(context, handler);
		Map map = new HashMap<String, String>();
		// The conference id is read from ZpListActivity's static field at send time, so it must
		// already be set; TYPE "1" together with ENTPROD_ID makes this a product follow.
		map.put("CONF_ID", ZpListActivity.confId);
		map.put("TYPE", "1");
		map.put("ENTPROD_ID", entprodId);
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
							// An ok reply must carry NUM, since it is read with toString().
							String num=map.get("NUM").toString();
							// Only the captured TextView is updated and no rebind is requested;
							// the icon keeps the active image the click set.
							textView.setText(num);
							// Writing MEMBER_ID and the count into the row makes later binds show
							// it as followed.
							bean.put("MEMBER_ID", MEMBER_ID);
							bean.put("ATTENTIONCOUNT", num);
						}else{
							// A non-ok MESSAGE, a reply without MESSAGE, an empty body or a failed
							// request all post 11; the rebind that follows resets the icon from
							// the still-empty MEMBER_ID.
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

	/**
	 * Child views looked up once per inflated row, so rebinding skips repeated findViewById calls.
	 */
	static final class ViewHolder {
		ImageView imageView1;
		TextView tvTitle;
		TextView tvAddress;
		TextView tvZhanwei;
		TextView tvIndustry;
		TextView tvzannum;
		ImageView image_comments;
	}

	/**
	 * The flag turns true on the first click, so repeat clicks on this listener toast instead of
	 * sending again, until the row is rebound (as a failed reply does).
	 */
	class ClickListener implements View.OnClickListener{
		private boolean isAttention;
		/**
		 * Index of the row in list at bind time; textView is that row's count view.
		 */
		private int num;
		private TextView textView;
		public ClickListener(boolean isAttention,int i,TextView textView) {
			this.isAttention=isAttention;
			this.num=i;
			this.textView=textView;
		}
		@Override
		public void onClick(View v) {
			if(isAttention){
				Toast.makeText(context, R.string.attentioned, Toast.LENGTH_SHORT).show();
			}else{
				//关注同时也要更新显示的图片
				isAttention=true;
				((ImageView) v).setImageResource(R.drawable.icon_focus_active);
				// The row is looked up at click time, in whatever list is current then.
				Map<String,Object> bean= (Map<String,Object>) list.get(num);
				
				//进行关注
				goToAttention(bean.get("ENTPROD_ID").toString(),textView,bean);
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
		// Takes the upper-cased first character of the trimmed string; " beta" yields "B" and "3x"
		// yields "#", and an empty or all-space string makes substring throw.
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
