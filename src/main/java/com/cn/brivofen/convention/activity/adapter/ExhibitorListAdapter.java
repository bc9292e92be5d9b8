/*
 * Binds exhibitor rows, each a Map of upper-case keys, into exhibitor_list_item views and lets the
 * user follow an exhibitor from its row. getView fills the text and images, chooses the follow
 * icon from MEMBER_ID and attaches a ClickListener holding that state. A first click runs
 * goToAttention, which sends the request through VolleyUtil. A success writes MEMBER_ID and
 * ATTENTIONCOUNT back into the row's map for later binds, while failures go through the handler,
 * which rebinds and shows a toast.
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
import com.cn.brivofen.convention.activity.convention.ExhibitorListActivity;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExhibitorListAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Each element is cast to Map when bound, so every entry must be a Map holding the keys
	 * getView reads, with non-null values, since each value is passed to toString.
	 */
	private List<Object> list = null;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Built with the no-argument Handler constructor, so messages are handled on the looper of the
	 * thread that created the adapter, not on the network callback's thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Only a failed follow posts here: rebinding shows each row's icon from its MEMBER_ID again.
			notifyDataSetChanged();

			// Codes 9 and 11 show the same fetch-failure text, 10 a no-network text and 12 a login
			// error; any other code only rebinds.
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
			default:
				break;
			}
		};
	};

	public ExhibitorListAdapter(Context context, List<Object> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the given list object itself, not a copy, and rebinds the visible rows from it.
	 */
	public void updateListView(List<Object> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return position;

	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.exhibitor_list_item, null);
			holder.imageView1 = (ImageView) view.findViewById(R.id.icon);
			holder.tvTitle = (TextView) view.findViewById(R.id.exhibitor_name);
			holder.tvAddress = (TextView) view
					.findViewById(R.id.exhibitor_address);
			holder.tvZhanwei = (TextView) view.findViewById(R.id.exhibitor_zhw);
			holder.tvIndustry = (TextView) view
					.findViewById(R.id.exhibitor_industry);
			holder.tvzannum = (TextView) view
					.findViewById(R.id.exhibitor_zannum);
			holder.image_comments = (ImageView) view
					.findViewById(R.id.image_comments);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Glide.with(context).load(((Map) list.get(position)).get("FILEURL").toString()).into(holder.imageView1);
		holder.tvTitle.setText(((Map) list.get(position)).get("ENT_NAME").toString());
		holder.tvAddress.setText(((Map) list.get(position)).get("ENT_ADDRESS")
				.toString());
		holder.tvZhanwei.setText("展位："+((Map) list.get(position)).get("LOCATION_NO").toString());
		holder.tvIndustry
				.setText(((Map) list.get(position)).get("INDUSTRY").toString());
		// An empty ATTENTIONCOUNT shows as 0; any other value, such as "12", is shown unchanged.
		if(((Map) list.get(position)).get("ATTENTIONCOUNT").toString().equals("")){
			holder.tvzannum.setText("0");
		}else {
			holder.tvzannum.setText(((Map) list.get(position)).get("ATTENTIONCOUNT")
					.toString());
		}

		Glide.with(context).load(Constant.URLPATH + ((Map) list.get(position)).get("FILEURL").toString()).into(holder.imageView1);
		Drawable drawl = context.getResources().getDrawable(
				R.drawable.icon_focus);
		Drawable drawl_tow = context.getResources().getDrawable(
				R.drawable.icon_focus_active);
		drawl.setBounds(0, 0, 50, 50);
		drawl_tow.setBounds(0, 0, 50, 50);
        boolean isFlag = true;
		// An empty MEMBER_ID means not followed: the plain icon and flag false, so a click sends a
		// request. Any other value shows the active icon and makes clicks only toast.
		if (((Map) list.get(position)).get("MEMBER_ID").toString().equals("")) {
			holder.image_comments.setImageDrawable(drawl);
			isFlag = false;
		} else {
			holder.image_comments.setImageDrawable(drawl_tow);
			isFlag = true;
			
		}
		// A new listener is set on each bind, replacing the one from the view's previous binding,
		// so a recycled view never acts on an old position or count view.
		holder.image_comments.setOnClickListener(new ClickListener(isFlag,
				position, holder.tvzannum));
		return view;
	}

	/**
	 * Sends a follow request with TYPE "0" for this ENT_ID and the logged-in member. On MESSAGE
	 * "ok" the count view and the row's map take NUM from the reply. Any other MESSAGE, an empty
	 * reply, a reply without MESSAGE, or a failure posts code 11.
	 */
	private void goToAttention(String ent_id, final TextView tvzannum, final Map<String, Object> bean) {
		VolleyUtil volleyUtil = new VolleyUtil(context, handler);
		Map<String, String> params = new HashMap<String, String>();
		// CONF_ID is read from a static field of ExhibitorListActivity, which must hold the
		// current conference before any click.
		params.put("CONF_ID", ExhibitorListActivity.confId);
		params.put("TYPE", "0");
		params.put("ENT_ID", ent_id);
		// The member id is read from stored user info at click time; the success branch copies
		// this same value into the row map.
		params.put("MEMBER_ID",
				SharedPreferencesManager.Getinstance(context).GetUserInfo()
						.getMEMBER_ID());
		VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {

			@Override
			public void onSuccess(String result) {
				if (!result.isEmpty()) {
					Map<String, Object> map = GsonUtil.toMap(result);
					if (map.containsKey("MESSAGE")) {
						if (map.get("MESSAGE").equals("ok")) {
							Toast.makeText(context,R.string.attention_success, Toast.LENGTH_SHORT).show();
							String num = map.get("NUM").toString();
							tvzannum.setText(num);
							// Writing these two keys into the row's map is what makes the next
							// bind show the active icon and the new count; a value set only on the
							// TextView would be overwritten on rebind.
							bean.put("MEMBER_ID", params.get("MEMBER_ID"));
							bean.put("ATTENTIONCOUNT", num);
						} else {
							handler.sendEmptyMessage(11);
						}
					} else {
						handler.sendEmptyMessage(11);// 获取数据错误
						
					}

				} else {
					handler.sendEmptyMessage(11);// 获取数据错误
				}
			}

			@Override
			public void onFailed(String result) {
				handler.sendEmptyMessage(11);// 获取数据错误
			}
		};

		volleyUtil.getDataFromServer(Constant.attention, params, callback);

	}

	/**
	 * Holds the child views found once per inflated row and kept in the row's tag, so a recycled
	 * row is rebound without looking them up again.
	 */
	static final class ViewHolder {
		public ImageView imageView1;
		public TextView tvTitle;
		public TextView tvAddress;
		public TextView tvZhanwei;
		public TextView tvIndustry;
		public TextView tvzannum;
		public ImageView image_comments;
	}

	/**
	 * Swaps the clicked ImageView to the pressed drawable when its id is exhibition_get or
	 * exhibition_zan; other ids are ignored.
	 */
	class OnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.exhibition_get) {
				ImageView v1 = (ImageView) v;
				v1.setImageDrawable(context.getResources().getDrawable(
						R.drawable.arraw_select_pressed));
			}
			if (v.getId() == R.id.exhibition_zan) {

				ImageView v1 = (ImageView) v;
				v1.setImageDrawable(context.getResources().getDrawable(
						R.drawable.arraw_select_pressed));
			}

		}
	}

	/**
	 * The flag turns true before the request is sent, so later clicks on this listener only toast,
	 * until a failed reply rebinds the row. The flag lives in the listener, so the next bind resets
	 * it from MEMBER_ID.
	 */
	class ClickListener implements View.OnClickListener {

		private boolean isAttention = false;
		/**
		 * Row position in list, used at click time to fetch that row's map.
		 */
		private int num;
		private TextView textView;

		public ClickListener(boolean isAttention, int position, TextView textView) {
			super();
			this.isAttention = isAttention;
			this.num = position;
			this.textView = textView;
		}

		@Override
		public void onClick(View v) {
			if (isAttention) {
				Toast.makeText(context,R.string.attentioned, Toast.LENGTH_SHORT).show();
			} else {
				isAttention = true;
				ImageView v1 = (ImageView) v;
				v1.setImageResource(R.drawable.icon_focus_active);
				// The map is handed over as the same object the list holds, so goToAttention's
				// updates land in the list entry itself.
				Map<String, Object> bean = (Map<String, Object>) list.get(num);
				goToAttention(bean.get("ENT_ID").toString(), textView, bean);
			}
		}
	}

	/**
	 * Together with the two indexer methods below, this reports no real sections: section 0 for
	 * every position, -1 for every section and a null section array.
	 */
	@Override
	public int getSectionForPosition(int sectionIndex) {

		return 0;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		return -1;
	}

	/**
	 * Returns the upper-cased first character after trimming when it is A to Z, else "#": " apple"
	 * gives "A", "3M" gives "#". A blank string throws from substring.
	 */
	private String getAlpha(String str) {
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
