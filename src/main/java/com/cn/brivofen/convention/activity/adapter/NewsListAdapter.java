/*
 * Binds news row maps to newslist_adapter rows. Each row shows a title, a time, a comment count
 * with its icon, and either a Glide-loaded picture or a placeholder. Tapping the comment icon
 * opens CommetActivity for that news item with type 4. goToAttention sends a type 4 follow for a
 * news id through VolleyUtil with this adapter's handler, which turns failure codes into toasts.
 * The constructor needs an Activity as its context, because it reads the default display's metrics
 * through that Activity's window manager.
 */
package com.cn.brivofen.convention.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.convention.CommetActivity;
import com.cn.brivofen.convention.activity.utils.AsyncImageLoaderLocal;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新闻列表适配器
 * 
 */
public class NewsListAdapter extends BaseAdapter {

	private List<Object> listData = null;
	private Context context = null;

	private AsyncImageLoaderLocal downLoandImage = null;

	private DisplayMetrics dm = null;
	
	/**
	 * Any Context that is not an Activity makes the cast throw ClassCastException; dm is filled
	 * here from the default display.
	 */
	public NewsListAdapter(Context contentActivity, List<Object> listData) {
		this.context = contentActivity;
		this.listData = listData;
		downLoandImage = new AsyncImageLoaderLocal();
		dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row map itself, so callers get the same object the row was bound from.
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		@SuppressWarnings("unchecked")
		Map<String, Object> temp = (Map<String, Object>) listData.get(position);
		Model model = new Model();
		Log.i("context", "context=" + context);
		// A fresh row is inflated on every call and convertView is not reused, so the Model tag is
		// set but not read back here.
		convertView = LayoutInflater.from(context).inflate(R.layout.newslist_adapter, null);
		model.newsIcon = (ImageView) convertView.findViewById(R.id.news_icon);
		model.newsName = (TextView) convertView.findViewById(R.id.news_name);
		model.newsAbstract = (TextView) convertView.findViewById(R.id.news_abstract);
		model.newsComments = (TextView) convertView.findViewById(R.id.news_comments);
		model.image_comments = (ImageView)convertView.findViewById(R.id.image_comments);
		
		convertView.setTag(model);
		// A null row map keeps the inflated defaults and gets no click listener.
		if (temp != null) {

			if (temp.get("NEW_TITLE") != null) {
				model.newsName.setText(temp.get("NEW_TITLE").toString());
			}
			if (temp.get("NEWS_TIME") != null) {
				model.newsAbstract.setText(temp.get("NEWS_TIME").toString());
			}
			Drawable drawable = context.getResources().getDrawable(R.drawable.new_message);
	    	drawable.setBounds(0,0,50, 50);
	    	// The comment icon and count are set only when APPRAISECOUNT is present. An empty
	    	// value shows as "0", and an absent key leaves the layout's defaults.
	    	if (temp.get("APPRAISECOUNT") != null) {
	    		model.image_comments.setImageDrawable(drawable);
	    		if(temp.get("APPRAISECOUNT").toString().equals("")){
					model.newsComments.setText("0");
				}else{
					model.newsComments.setText(temp.get("APPRAISECOUNT").toString());
				}
			}
			// A missing or empty NEWS_ICON gets the placeholder background; otherwise the value is
			// appended to Constant.URLPATH and loaded by Glide.
			if (temp.get("NEWS_ICON") != null && !temp.get("NEWS_ICON").equals("")) {
				Glide.with(context).load(Constant.URLPATH+ temp.get("NEWS_ICON")).into(model.newsIcon);
			}else {
				model.newsIcon.setBackgroundResource(R.drawable.image_bg);
			}
			model.image_comments.setOnClickListener(new ClickListener(temp));
		}
		return convertView;
	}
	/**
	 * Holds the row map itself rather than an index, so a tap reads the map this row was bound
	 * from even if the list changes later.
	 */
	class ClickListener implements View.OnClickListener{
		private Map<String, Object> bean;

		public ClickListener(Map<String, Object> bean){
			this.bean = bean;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, CommetActivity.class);
			// NEWS_ID must be present, because toString on a missing value throws; IDNAME and TYPE
			// tell CommetActivity that this id is a news id of type 4.
			intent.putExtra("ID", bean.get("NEWS_ID").toString());
			intent.putExtra("IDNAME","NEWS_ID");
			intent.putExtra("TYPE", "4");
			// Either may be missing, as getView allows; CommetActivity then shows no text.
			intent.putExtra("TITLE", (String) bean.get("NEW_TITLE"));
			intent.putExtra("TITLETIME", (String) bean.get("NEWS_TIME"));
			context.startActivity(intent);
		}
		
	}
	/**
	 * Binds to the looper of the thread constructing the adapter.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Codes 9 and 11 show the same load-failure text, 10 shows the no-network text and 12
			// shows the login error; other codes are ignored, and nothing is rebound.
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
	 * Sends TYPE 4 with the news id and the stored member id; neither outcome changes any row's
	 * state.
	 */
	private void goToAttention(String id){
		VolleyUtil volleyUtil = new VolleyUtil(context, handler);
		Map<String,String> params = new HashMap<String, String>();
		params.put("TYPE", "4");
		params.put("NEWS_ID", id);
		params.put("MEMBER_ID", SharedPreferencesManager.Getinstance(context).GetUserInfo().getMEMBER_ID());
		VolleyUtil.VolleyJsonCallback callback = new VolleyUtil.VolleyJsonCallback() {
			@Override
			public void onSuccess(String result) {
				if(!result.isEmpty()){
					Map<String, Object> map = GsonUtil.toMap(result);
					if(map.containsKey("MESSAGE")){
						// Only a missing MESSAGE, an empty body or a failed request posts code 11;
						// a MESSAGE other than ok shows no toast.
						if(map.get("MESSAGE").equals("ok")){
							Toast.makeText(context, R.string.attention_success, Toast.LENGTH_SHORT).show();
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
	 * Holds one row's views and is set as the row's tag.
	 */
	private class Model {
		private ImageView newsIcon = null;
		private TextView newsName = null;
		private TextView newsAbstract = null;
		private TextView newsComments = null;
		private ImageView image_comments = null;
	}

	/**
	 * 放大或缩小图片
	 */
	public Bitmap changeImageSize(Bitmap d, int w, int h) {
		// Each axis is scaled on its own, so the aspect ratio follows the target. A 200x100 bitmap
		// with w 100 and h 100 gets sx 0.5 and sy 1.0 and comes back 100x100, with filtering on.
		float sx = (float) w / d.getWidth();
		float sy = (float) h / d.getHeight();
		Matrix m = new Matrix();
		m.postScale(sx, sy);
		return Bitmap.createBitmap(d, 0, 0, d.getWidth(), d.getHeight(), m, true);
	}

}
