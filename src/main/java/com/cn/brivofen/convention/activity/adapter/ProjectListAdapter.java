/*
 * Binds project row maps to project_list_item rows. Each row shows the project name, company and
 * industry with localized labels, a follow count and a follow icon, and the booth text and picture
 * views are hidden on every bind. Tapping the follow icon of an unfollowed row switches the icon
 * at once and sends a type 5 follow through VolleyUtil, using the conference id in
 * ProjectListActivity.confId. On an ok reply the callback writes the new count straight into the
 * row's count view and into the row map, without a rebind. Failure paths post code 11, and the
 * handler then rebinds and toasts.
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
import com.cn.brivofen.convention.activity.convention.ProjectListActivity;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 项目列表适配器
 * 
 */
public class ProjectListAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Rows must be Map<String, Object>; they are read by index on bind and on tap, and follow
	 * replies write back into them.
	 */
	private List<Object> list = null;
	private Context context;
	private LayoutInflater inflater;

	public ProjectListAdapter(Context context, List<Object> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the rows and rebinds; listeners made after this call index into the new list.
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
		// Each row must hold non-null ENTPROJECT_NAME, ENT_NAME, PROJECT_FIELD, ATTENTIONCOUNT and
		// MEMBER_ID values, all read with toString below.
		Map<String,Object> bean = (Map<String, Object>) list.get(index);
		ViewHolder holder = null;

		// The ViewHolder is kept as the row's tag, so a recycled row skips findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.project_list_item, null);
			holder.imageView1 = (ImageView) convertView.findViewById(R.id.icon);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.exhibitor_name);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.exhibitor_address);
			holder.tvZhanwei = (TextView) convertView.findViewById(R.id.exhibitor_zhw);
			holder.tvIndustry = (TextView) convertView.findViewById(R.id.exhibitor_industry);
            holder.tvzannum = (TextView) convertView.findViewById(R.id.exhibitor_zannum);
			holder.image_comments = (ImageView) convertView.findViewById(R.id.image_comments);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The booth text is hidden on every bind, whether the row is new or recycled.
		holder.tvZhanwei.setVisibility(View.GONE);
		holder.tvTitle.setText(bean.get("ENTPROJECT_NAME").toString());
		// Each label and value are joined with a colon: the company label, then ":", then
		// ENT_NAME.
		holder.tvAddress.setText(context.getResources().getString(R.string.company)+":"+bean.get("ENT_NAME").toString());
		holder.tvIndustry.setText(context.getResources().getString(R.string.industry)+":"+bean.get("PROJECT_FIELD").toString());
		// An empty count shows as "0"; any other value is shown as given.
		if(bean.get("ATTENTIONCOUNT").toString().equals("")){
			holder.tvzannum.setText("0");
		}else{
			holder.tvzannum.setText(bean.get("ATTENTIONCOUNT").toString());
		}
		// A missing or empty PROJECT_ICON gets the placeholder; otherwise Constant.URLPATH plus
		// the icon path is loaded by Glide.
		if(bean.get("PROJECT_ICON") != null && !bean.get("PROJECT_ICON").equals("")){
			Glide.with(context)
					.load(Constant.URLPATH+bean.get("PROJECT_ICON").toString())
					.into(holder.imageView1);
		}else{
			holder.imageView1.setBackgroundResource(R.drawable.image_bg);
		}
		// The picture view is hidden on every bind, whether or not an image was requested above.
		holder.imageView1.setVisibility(View.GONE);
    	Drawable drawable = context.getResources().getDrawable(R.drawable.icon_focus);
    	Drawable drawable_select = context.getResources().getDrawable(R.drawable.icon_focus_active);
    	drawable.setBounds(0,0,50, 50);
    	drawable_select.setBounds(0, 0, 50, 50);
    	boolean isAttention;
    	// An empty MEMBER_ID means the stored user has not followed this row yet; any other value
    	// counts as followed.
    	if(bean.get("MEMBER_ID").toString().equals("")){
    		isAttention = false;
    		holder.image_comments.setImageDrawable(drawable);
    	}else{
    		isAttention = true;
			holder.image_comments.setImageDrawable(drawable_select);
		}
    	// The count view is handed to the listener so a successful reply can update the shown
    	// number without a rebind.
    	holder.image_comments.setOnClickListener(new ClickListener(isAttention,index,holder.tvzannum));
		return convertView;
	}
	/**
	 * Binds to the looper of the thread constructing the adapter.
	 */
	private Handler handler = new Handler(){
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
		};
    };
	/**
	 * Sends TYPE 5 with the conference id, the item id and the stored member id. For example, item
	 * 42 in conference 3 sends TYPE=5, CONF_ID=3, CONFITEM_ID=42 and MEMBER_ID.
	 */
	private void goToAttention(String confitemId,final TextView textView,final Map<String,Object> bean){
		VolleyUtil volleyUtil = new VolleyUtil(context, handler);
		Map<String,String> params = new HashMap<String, String>();
		params.put("TYPE", "5");
		// confId is a static field of ProjectListActivity, read when the request is built, so the
		// request carries whatever it holds at tap time.
		params.put("CONF_ID", ProjectListActivity.confId);
		params.put("CONFITEM_ID", confitemId);
		params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(context).GetUserInfo().getMEMBER_ID());
		VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {
			@Override
			public void onSuccess(String result) {
				if(!result.isEmpty()){
					Map<String, Object> map = GsonUtil.toMap(result);
					if(map.containsKey("MESSAGE")){
						// On ok, the response must carry NUM, which replaces the shown count and the
						// row's. Any other MESSAGE, a missing MESSAGE, an empty body or a failure
						// shows code 11.
						if(map.get("MESSAGE").equals("ok")){
							Toast.makeText(context, R.string.attention_success, Toast.LENGTH_SHORT).show();
							String num = map.get("NUM").toString();
                            textView.setText(num);
							// Storing the member id makes the next bind show this row as followed,
							// and that bind's listener then toasts instead of sending again.
							bean.put("MEMBER_ID", params.get("MEMBER_ID"));
							bean.put("ATTENTIONCOUNT", num);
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
	 * Holds one row's views and is kept as the row's tag.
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
	 * Shows the pressed arrow on views with id exhibition_get or exhibition_zan; other views are
	 * left as they are.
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
	 * Holds this bind's followed flag, the row index and the row's count view.
	 */
	class ClickListener implements View.OnClickListener{
		private boolean isAttention;
		private int num;
        private TextView textView;
		public ClickListener(boolean isAttention,int num,TextView textView){
			this.isAttention = isAttention;
			this.num = num;
            this.textView = textView;
		}
		@Override
		public void onClick(View v) {
			if(isAttention){
				Toast.makeText(context, R.string.attentioned, Toast.LENGTH_SHORT).show();
			}else{
				// Set before the request is sent, so later taps on this bound row toast. A rebind,
				// as a failed request makes, restores state from MEMBER_ID.
				isAttention = true;
				((ImageView)v).setImageResource(R.drawable.icon_focus_active);
				Map<String,Object> bean = (Map<String, Object>) list.get(num);
				// The row must hold a non-null CONFITEM_ID; the map itself is passed on so the
				// reply can update it in place.
				goToAttention(bean.get("CONFITEM_ID").toString(),textView,bean);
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
		// Upper-cases the first character after trimming: " beta" gives "B" and "9x" gives "#". An
		// empty or all-blank string makes substring throw.
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}
}
