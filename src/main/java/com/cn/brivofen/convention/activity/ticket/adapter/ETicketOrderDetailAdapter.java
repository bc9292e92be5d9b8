/*
 * Builds one list row per ticket in an order: ticket number, conference name, an icon loaded with
 * Glide from Constant.URLPATH plus the icon path, the kind with its use count, the holder's name
 * and the price. getView decides which of three action buttons appear, using the sign passed to
 * the constructor, whether the two link ids match and whether the use count is "0". The buttons
 * open ETicketAddTellOtherActivity or ETicketTakeBackActivity. createDialog asks for confirmation,
 * updates the row views it is given and starts GetETicketTellOtherData. That task builds the
 * request pairs in the background and, on a non-empty result, opens and closes RecordDBmanager
 * around a lookup of the current user.
 */
package com.cn.brivofen.convention.activity.ticket.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.db.RecordDBmanager;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketAddTellOtherActivity;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketTakeBackActivity;
import com.cn.brivofen.convention.activity.ticket.bean.ETicketOrderDetailBean;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ETicketOrderDetailAdapter extends BaseAdapter {

	private Context myContext = null;
	private List<ETicketOrderDetailBean> listData = null;
	private DisplayMetrics dm = null;
	/**
	 * Screen mode from the caller: 1 or 2 start each row with the send-to-self button hidden, and
	 * 6 hides all three action buttons once a bean is present; other values add neither rule.
	 */
	private int sign;

	/**
	 * Needs an Activity because the constructor reads its window manager and the first send button
	 * finishes it; dm receives the default display's metrics.
	 */
	public ETicketOrderDetailAdapter(Activity context,
			List<ETicketOrderDetailBean> list, int sign) {
		this.myContext = context;
		this.listData = list;
		this.sign = sign;
		dm = new DisplayMetrics();
		((Activity) myContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ETicketOrderDetailBean bean = listData.get(position);//注册事件时需要使用到此变量，所以需要被final修饰
		// convertView is ignored: every call inflates a fresh row and a new Model, so rows are
		// never recycled.
		Model model = new Model();

		// 将布局资源转换为View对象，然后找相应的组件
		View view = LayoutInflater.from(myContext).inflate(
				R.layout.eticket_orderdetail_adapter, null);

		model.eticketIcon = (ImageView) view.findViewById(R.id.img_icon);
		model.eticketUserName = (TextView) view
				.findViewById(R.id.tx_user_name);
		model.eticketNo = (TextView) view.findViewById(R.id.tx_ticket_no);
		model.eticketKind = (TextView) view.findViewById(R.id.tx_kind);
		model.eticketPrice = (TextView) view.findViewById(R.id.tx_amount);
		model.confName = (TextView) view.findViewById(R.id.tx_conf_name);
		model.eticketSend = (TextView) view.findViewById(R.id.tx_send);
		model.eticketSend2 = (TextView) view.findViewById(R.id.tx_send2);
		model.eticketToMe = (TextView) view.findViewById(R.id.tx_tome);

		view.setTag(model);

		// Odd positions (1, 3, 5…) get a light gray background so rows alternate; even rows keep
		// the layout's default.
		if (position % 2 == 1) {
			view.setBackgroundColor(myContext.getResources().getColor(
					R.color.lightgray));
		}
		
		// This early hide can be undone below: with link_id "A" and link2_id "B" the else branch
		// makes the to-me button visible again, even for sign 1.
		if(sign == 1 || sign == 2){
			model.eticketToMe.setVisibility(View.GONE);
		}
		
			
     // With a null bean the row keeps only its layout defaults and gets no click listeners.
     if(bean !=null){
    	 if(bean.getLink_id()!=null){
    		 // Equal link ids show only the first send button; different ones show the second send
    		 // button together with send-to-self. A null link_id skips this and keeps the layout's
    		 // visibility.
    		 if(bean.getLink_id().equals(bean.getLink2_id())){
    			 model.eticketSend.setVisibility(View.VISIBLE);
    			 model.eticketSend2.setVisibility(View.GONE);
    			 model.eticketToMe.setVisibility(View.GONE);
    		 }else{
    			 model.eticketSend.setVisibility(View.GONE);
    			 model.eticketSend2.setVisibility(View.VISIBLE);
    			 model.eticketToMe.setVisibility(View.VISIBLE);
    		 }
    	 }
    	 
    	 // Runs after the link-id choice, so sign 6 overrides it.
    	 if(sign == 6 ){
    		 model.eticketSend.setVisibility(View.GONE);
    		 model.eticketSend2.setVisibility(View.GONE);
    		 model.eticketToMe.setVisibility(View.GONE);
    	 }
		
		if (bean.getTicket_no() != null)
			model.eticketNo.setText("" + bean.getTicket_no());
		
		if (bean.getConf_name() != null) {
			model.confName.setText("" + bean.getConf_name());
		}
		// A null or empty icon path falls back to the image_bg drawable instead of a network load.
		if (bean.getTicket_icon() != null
				&& !bean.getTicket_icon().equals("")) {
			Glide.with(myContext)
					.load(Constant.URLPATH
							+ bean.getTicket_icon()).into(model.eticketIcon);
		} else {
			model.eticketIcon.setImageResource(R.drawable.image_bg);
		}

		// A count other than "0" is appended to the kind, so kind "VIP" with use_num "2" shows
		// "VIP2". A count of "0" hides all three buttons, and it is the last visibility rule
		// applied. A null count leaves the kind text unset.
		if (bean.getUse_num() != null) {
			if(!bean.getUse_num().equals("0")){
				model.eticketKind.setText(bean.getTicket_kind() + "" + bean.getUse_num() + "");
		
			}else{
				model.eticketKind.setText(bean.getTicket_kind() + "");
				model.eticketToMe.setVisibility(View.GONE);
				model.eticketSend.setVisibility(View.GONE);
				model.eticketSend2.setVisibility(View.GONE);
			}
		}

		if (bean.getLink2_name() != null)
			model.eticketUserName.setText("" + bean.getLink2_name());
		// Concatenating with "" means a null price would appear as the text null.
		model.eticketPrice.setText("" + bean.getTicket_price() );

		//注册监听事件
		model.eticketSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both send buttons open the add-other screen with the order number, ticket number
				// and bind card name; only this one also finishes the hosting activity.
				Intent intent = new Intent();
				intent.setClass(myContext, ETicketAddTellOtherActivity.class);
				intent.putExtra("order_no", bean.getOrder_no());
				intent.putExtra("ticket_no", bean.getTicket_no());
				intent.putExtra("bind_card", bean.getBind_cardName());
				myContext.startActivity(intent);
				((Activity) myContext).finish();
			}
		});
		
		model.eticketSend2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(myContext, ETicketAddTellOtherActivity.class);
				intent.putExtra("order_no", bean.getOrder_no());
				intent.putExtra("ticket_no", bean.getTicket_no());
				intent.putExtra("bind_card", bean.getBind_cardName());
				myContext.startActivity(intent);
				
			}
		});
		
		model.eticketToMe.setOnClickListener(new View.OnClickListener() {//送给自己
			
			@Override
			public void onClick(View v) {
				// Send-to-self passes only the ticket number to the take-back screen.
				Intent intent = new Intent();
				intent.setClass(myContext, ETicketTakeBackActivity.class);
				intent.putExtra("ticket_no", bean.getTicket_no());
				myContext.startActivity(intent);
			}
		});

     }
		return view;
	}

	/**
	 * View holder filled once per inflated row and stored as that row's tag.
	 */
	private class Model {
		private ImageView eticketIcon = null;// 电子门票图片
		private TextView eticketNo = null;// 电子门票编码
		private TextView eticketKind = null;// 电子门票类别
		private TextView confName = null;// 会议名称
		private TextView eticketUserName = null;// 门票使用人

		private TextView eticketPrice = null;// 门票价格
		private TextView eticketSend = null;// 送他人
		private TextView eticketSend2 = null;// 送他人
		private TextView eticketToMe = null;//送给自己

	}

	/** 
	 * 功能：创建确认弹出框
	 */
	private void createDialog(final String cnf_id,final String order_no,final String ticket_no,final TextView tx_username,final TextView tx_send,final LinearLayout layout){
		// On confirm, it writes the current user's USER_NO into tx_username, shows tx_send, hides
		// layout, toasts the ticket number and only then starts the send task. Cancel only
		// dismisses and changes nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
		builder.setMessage("");
		builder.setTitle("");
		builder.setPositiveButton("", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String username = SharedPreferencesManager.Getinstance(myContext).GetUserInfo().getUSER_NO();
				tx_username.setText(username);
				tx_send.setVisibility(View.VISIBLE);
				layout.setVisibility(View.GONE);
				Toast.makeText(myContext, ticket_no+"", Toast.LENGTH_LONG).show();
				// The argument order must stay cnf_id, order_no, ticket_no, because doInBackground
				// reads them by index 0 to 2.
				new GetETicketTellOtherData().execute(cnf_id,order_no,ticket_no);
			}
		});
		builder.setNegativeButton("", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/** 处理送他人Ticket数据 */

	private class GetETicketTellOtherData extends AsyncTask<String, Void, String>

	{
		/**
		 * Copies of the three task arguments, set at the start of doInBackground.
		 */
		private String cnf_id,order_no,ticket_no;

		@Override
		protected String doInBackground(String... param) {
			String beanData = null;
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

			cnf_id = param[0];
			order_no = param[1];
			ticket_no = param[2];

			// The request pairs are built in a fixed order, and the first one carries the
			// conference id.
			nameValuePairList.add(new BasicNameValuePair("", param[0]));
			nameValuePairList.add(new BasicNameValuePair("order_no", param[1]));
			nameValuePairList.add(new BasicNameValuePair("ticket_no", param[2]));
			nameValuePairList.add(new BasicNameValuePair("other_phone", ""));
			nameValuePairList.add(new BasicNameValuePair("other_name", ""));

			try {
				String strData = "";
				Log.i("strData", "strData" + strData);
				// A non-empty response becomes the task result. Otherwise, or on an exception, a
				// toast is shown and null is returned, which onPostExecute treats as failure.
				if (strData != null && strData.length() > 0) {

					beanData = strData;
				} else {
					Toast.makeText(myContext,
							"", Toast.LENGTH_LONG)
							.show();
				}
			} catch (Exception e) {
				Toast.makeText(myContext,
						"", Toast.LENGTH_LONG)
						.show();
			}

			return beanData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Only a non-null, non-empty result reaches the database step; anything else ends in a
			// toast.
			if (result != null && !result.equals("")) {
				try {

					SimpleDateFormat formatter;
					formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// The current time is formatted with a 24-hour clock, so the time part reads
					// like 14:05:09.
					Date curDate = new Date(System.currentTimeMillis());//获取当前时间	

					String str = formatter.format(curDate);

					// The record database is opened and closed around the user lookup; any
					// exception in this block is caught and shown as a toast.
					RecordDBmanager dbmanager = new RecordDBmanager(myContext);
					dbmanager.open();
					SharedPreferencesManager.Getinstance(myContext).GetUserInfo().getUSER_NO();
					dbmanager.close();

				} catch (Exception e) {
					Toast.makeText(myContext,
							"", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(myContext,
						"", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

}
