/*
 * Binds a list of row maps to event list items. Each row shows a name, a link type, a conference
 * name, a Glide-loaded icon, a follow icon and a follow count. Tapping the follow icon of an
 * unfollowed row marks it followed at once and sends a follow request through VolleyUtil, which is
 * given this adapter's handler. On an ok reply the callback writes the member id and the new count
 * into that same row map and rebinds. Failure paths post code 11, and the handler then rebinds and
 * toasts.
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

/**
 * 多条件查询会议列表适配器
 * 
 */
public class MultipleInfoListAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Each element must be a Map<String, Object>: getView and ClickListener cast each one and read
	 * it by key, and follow replies write back into these maps.
	 */
	private List<Object> list = null;
	private Context context;
	private LayoutInflater inflater;

	public MultipleInfoListAdapter(Context context, List<Object> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Swaps in the new rows and rebinds; listeners made after this call index into the new list.
	 */
	public void updateListView(List<Object> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup relGroup) {
		// Each row map must hold non-null OBJ_NAME, LINKTYPE, CONF_NAME, ICONURL, MEMBER_ID and
		// ATTENTIONCOUNT values, since each is read with toString below.
		Map<String,Object> bean = (Map<String, Object>) list.get(index);
		ViewHolder holder = null;

		// A recycled row carries its ViewHolder as its tag, so views are looked up only when a row
		// is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.event_listview_item, null);
			holder.imageView1 = (ImageView) convertView.findViewById(R.id.icon);
			holder.tv_date = (TextView) convertView.findViewById(R.id.item_date);
			holder.tv_title = (TextView) convertView.findViewById(R.id.item_title);
			holder.tv_zannum = (TextView) convertView.findViewById(R.id.item_zannum);
			holder.tv_address = (TextView) convertView.findViewById(R.id.item_address);
			holder.image_comments = (ImageView) convertView.findViewById(R.id.image_comments);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_title.setText(bean.get("OBJ_NAME").toString());
		holder.tv_address.setText(bean.get("LINKTYPE").toString());
		holder.tv_date.setText(bean.get("CONF_NAME").toString());
		// The placeholder is set as the background, so it stays behind the image Glide loads into
		// the view; ICONURL is appended to Constant.URLPATH.
		holder.imageView1.setBackgroundResource(R.drawable.image_bg);
		Glide.with(context).load(Constant.URLPATH+bean.get("ICONURL").toString()).into(holder.imageView1);
		Drawable drawable = context.getResources().getDrawable(R.drawable.icon_focus);
    	Drawable drawable_select = context.getResources().getDrawable(R.drawable.icon_focus_active);
    	drawable.setBounds(0,0,50, 50);
    	drawable_select.setBounds(0, 0, 50, 50);
    	boolean isAttention;
    	// An empty MEMBER_ID means the stored user has not followed this row; any other value
    	// counts as followed, and this flag decides what a tap does.
    	if(bean.get("MEMBER_ID").toString().equals("")){
    		isAttention = false;
    		holder.image_comments.setImageDrawable(drawable);
    	}else{
    		isAttention = true;
			holder.image_comments.setImageDrawable(drawable_select);
		}
    	// An empty count shows as "0"; any other value is shown as given.
    	if(bean.get("ATTENTIONCOUNT").toString().equals("")){
			holder.tv_zannum.setText("0");
		}else{
			holder.tv_zannum.setText(bean.get("ATTENTIONCOUNT").toString());
		}
    	// Each bind gives the view a new listener holding this bind's followed flag and index,
    	// replacing the one set on a recycled view.
    	holder.image_comments.setOnClickListener(new ClickListener(isAttention, index));
		return convertView;
	}
	/**
	 * The no-argument constructor binds to the looper of the thread that builds the adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only a failed follow posts here: rebinding shows each row's icon from its MEMBER_ID again.
			notifyDataSetChanged();
			// Codes 9 and 11 show the same load-failure text, 10 shows the no-network text and 12
			// shows the login error; any other code only rebinds.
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
		}
	};
	/**
	 * CONF_ID maps to TYPE 2, ENT_ID to 0 and ENTPROD_ID to 1, and any other idtype sends no TYPE.
	 * The id goes under the key named by idtype, so ENT_ID with id 7 in conference 3 sends TYPE=0,
	 * CONF_ID=3, ENT_ID=7 and MEMBER_ID.
	 */
	private void goToAttention(final String idtype,String id,String confid,final Map<String,Object> bean){
		VolleyUtil volleyUtil = new VolleyUtil(context, handler);
		Map<String,String> params = new HashMap<String, String>();
		if("CONF_ID".equals(idtype)){
			params.put("TYPE", "2");
		}else if("ENT_ID".equals(idtype)){
			params.put("TYPE", "0");
		}else if("ENTPROD_ID".equals(idtype)){
			params.put("TYPE", "1");
		}
		params.put("CONF_ID", confid);
		params.put(idtype, id);
		// The member id is read from stored user info when the request is built; on success the
		// same value is copied into the row.
		params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(context).GetUserInfo().getMEMBER_ID());
		VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {
			@Override
			public void onSuccess(String result) {
				if(!result.isEmpty()){
					Map<String, Object> map = GsonUtil.toMap(result);
					// On ok the row shows the reply's NUM as followed. Any other MESSAGE, a missing
					// MESSAGE, an empty body or a failed request shows code 11.
					if(map.containsKey("MESSAGE")){
						if(map.get("MESSAGE").equals("ok")){
							Toast.makeText(context, R.string.attention_success, Toast.LENGTH_SHORT).show();
							bean.put("MEMBER_ID", params.get("MEMBER_ID"));
							bean.put("ATTENTIONCOUNT", map.get("NUM").toString());
							// Rebinding redraws the row from the updated map and gives it a
							// listener whose flag is true.
							notifyDataSetChanged();
						}else{
							handler.sendEmptyMessage(11);
						}
					}else{
						handler.sendEmptyMessage(11);
					}
				}else{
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
	 * Holds one row's views and is kept as the row's tag, so a recycled row skips findViewById.
	 */
	static final class ViewHolder {
		ImageView imageView1;
		TextView tv_date;
		TextView tv_title;
		TextView tv_address;
        TextView tv_zannum;
		ImageView image_comments;
	}


	/**
	 * Shows the pressed arrow on views with id exhibition_get or exhibition_zan; any other view is
	 * left as it is.
	 */
	class OnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId()==R.id.exhibition_get) {
				((ImageView)v).setImageDrawable(context.getResources().getDrawable(R.drawable.arraw_select_pressed));
			} else if(v.getId()==R.id.exhibition_zan){
				((ImageView)v).setImageDrawable(context.getResources().getDrawable(R.drawable.arraw_select_pressed));
			}
		}
	}
	/**
	 * num is the row index at bind time; the row map is fetched from the current list only when
	 * the icon is tapped.
	 */
	class ClickListener implements View.OnClickListener{
		private boolean isAttention;
		private int num;
		public ClickListener(boolean isAttention,int num){
			this.isAttention = isAttention;
			this.num = num;
		}
		@Override
		public void onClick(View v) {
			if(isAttention){
				Toast.makeText(context, R.string.attentioned, Toast.LENGTH_SHORT).show();
			}else{
				// Set before the request is sent, so this listener ignores further taps. A rebind,
				// as a failed request makes, reads MEMBER_ID again.
				isAttention = true;
				((ImageView)v).setImageResource(R.drawable.icon_focus_active);
				Map<String,Object> bean = (Map<String, Object>) list.get(num);
				// The row must hold non-null ID_TYPE, OBJ_ID and CONF_ID values; the map itself is
				// passed on so the reply can update it in place.
				goToAttention(bean.get("ID_TYPE").toString(),bean.get("OBJ_ID").toString(), bean.get("CONF_ID").toString(), bean);
			}
		}
		
	}
	/**
	 * Every position is in section 0, no section maps to a position and no section list is
	 * offered.
	 */
	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public int getPositionForSection(int section) {
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	private String getAlpha(String str) {
		// Takes the first character after trimming, upper-cased: "  apple" gives "A" and "3D"
		// gives "#". An empty or all-blank string makes substring throw.
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}
}
