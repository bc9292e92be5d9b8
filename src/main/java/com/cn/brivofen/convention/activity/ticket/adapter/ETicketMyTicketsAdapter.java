/*
 * Builds one row per ticket bean for a list, with the constructor's sign choosing which of three
 * layouts the row's fields take. Sign 0 shows ticket kind, use count and code, with a send button
 * or a recipient name. Sign 1 shows the recipient, kind and code, with take-back and forward
 * actions. Sign 2 marks each ticket as used or expired. Every getView inflates a fresh row and
 * attaches listeners that start the send screen, or the take-back screen after a confirmation
 * dialog. The context must be an Activity, because the constructor casts it to read display
 * metrics.
 */
package com.cn.brivofen.convention.activity.ticket.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketAddTellOtherActivity;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketTakeBackActivity;
import com.cn.brivofen.convention.activity.ticket.bean.ETicketMyTicketBean;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;

import java.util.List;

public class ETicketMyTicketsAdapter extends BaseAdapter {
	private Context myContext = null;
	private List<ETicketMyTicketBean> listData = null;
	private DisplayMetrics dm = null;
	/**
	 * Selects the row variant in getView (0, 1 or 2); any other value leaves the variant-specific
	 * views as the layout inflates them.
	 */
	private int sign = 0;
	
	public ETicketMyTicketsAdapter(Activity context,List<ETicketMyTicketBean> list,int sign){
		myContext = context;
		// The list is held by reference, so getCount and getView always read its current contents.
		listData = list;
		dm = new DisplayMetrics();
		((Activity) myContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.sign = sign;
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
		// The id is just the position, so ids change when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ETicketMyTicketBean bean = listData.get(position);	
		Model model = new Model();
		// convertView is not reused, so every row starts from the layout's defaults and no
		// visibility, text or colour from an earlier bean carries over.
		View view = LayoutInflater.from(myContext).inflate(R.layout.eticket_mytickets_adapter, null);	
		model.eventName = (TextView)view.findViewById(R.id.eticket_myticket_event_name);
		model.eticketKind = (TextView)view.findViewById(R.id.eticket_myticket_kind);
		model.eticketTime = (TextView)view.findViewById(R.id.eticket_myticket_event_time);
		model.sendButton = (TextView)view.findViewById(R.id.bt_eticket_myticket_send);
		model.sendName = (TextView)view.findViewById(R.id.eticket_myticket_sendedname);
		model.eticketNo = (TextView)view.findViewById(R.id.eticket_myticket_no);
		model.layout_retell = (LinearLayout)view.findViewById(R.id.layout_myeticket_retell);
		model.eticketToMe = (TextView)view.findViewById(R.id.eticket_myeticket_tome);
		model.eticketReTell = (TextView)view.findViewById(R.id.eticket_myeticket_retell);
		view.setTag(model);
		
		// Odd positions get light gray to stripe the list; in variant 0 a row whose link ids
		// differ is recoloured light blue below, overriding the stripe.
		if(position%2 == 1){
			view.setBackgroundColor(myContext.getResources().getColor(R.color.lightgray));
		}

		if(bean!=null){
			//活动名称
			if(bean.getEvent_shortname()!=null){
				model.eventName.setText(bean.getEvent_shortname());
			}
			//活动时间
			if(bean.getTicket_sdate()!=null){
				// Keeps the first ten characters of the start and end dates, so a value shaped
				// like yyyy-MM-dd HH:mm:ss shows only yyyy-MM-dd; both strings need at least ten
				// characters.
				model.eticketTime.setText(bean.getTicket_sdate().substring(0, 10)+"至 "+bean.getTicket_edate().substring(0,10));
			}
				
			switch (sign) {
			case 0:
				model.layout_retell.setVisibility(View.GONE);
				//票类型和可使用次数
				if(bean.getTicket_kind()!=null){
					// For example, kind "VIP" with use_num 3 shows "VIP(可使用3次)".
					model.eticketKind.setText(bean.getTicket_kind()+"(可使用"+bean.getUse_num()+"次)");
				}
				//票码
				if(bean.getTicket_no()!=null){
					model.eticketNo.setText(bean.getTicket_no());
				}
				//赠送和发送名称
				if(bean.getLink_id().equals(bean.getLink2_id())){
					model.sendButton.setVisibility(View.VISIBLE);
					model.sendName.setVisibility(View.GONE);
				}else{
					model.sendName.setVisibility(View.VISIBLE);
					model.sendButton.setVisibility(View.GONE);
					model.sendName.setText(bean.getLink_name());
					
					view.setBackgroundColor(myContext.getResources().getColor(R.color.ltblue));
				}
				break;
			case 1:		
				//接收人名称
				if(bean.getLink2_name()!=null){
					// In this variant the ticket-number field holds the recipient's name instead.
					model.eticketNo.setText(bean.getLink2_name());
				}
				// 票类型和票码
				String ninfo = "";
				if (bean.getTicket_kind() != null) {
					ninfo += bean.getTicket_kind();
				}
				if (bean.getTicket_no() != null) {
					ninfo += "(" + bean.getTicket_no() + ")";
				}
				model.eticketKind.setText(ninfo);
					
				model.sendButton.setVisibility(View.GONE);
				model.sendName.setVisibility(View.GONE);
				
				//收回和转发按钮
				model.layout_retell.setVisibility(View.VISIBLE);
				break;
			case 2:
				model.layout_retell.setVisibility(View.GONE);
				//票类型和状态
				String ntName = "";
				if(bean.getTicket_kind()!=null){
					ntName = bean.getTicket_kind();
				}
				// A use_num of "0" marks the ticket as used and any other value as expired;
				// use_num must be non-null.
				if(bean.getUse_num().equals("0")){
					model.eticketKind.setText(ntName+"（已使用）");
				}else{
					model.eticketKind.setText(ntName+"（已过期）");
				}
				//票码
				if(bean.getTicket_no()!=null){
					model.eticketNo.setText(bean.getTicket_no());
				}
				
				model.sendName.setVisibility(View.GONE);
				model.sendButton.setVisibility(View.GONE);
				break;
			default:
				break;
			}
				
			//赠送
			model.sendButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(myContext, ETicketAddTellOtherActivity.class);
					intent.putExtra("ticket_no", bean.getTicket_no());
					intent.putExtra("bind_card", bean.getBind_cardName());
					myContext.startActivity(intent);
				}
				
			});
			
			//转发
			model.eticketReTell.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(myContext, ETicketAddTellOtherActivity.class);
					intent.putExtra("ticket_no", bean.getTicket_no());
					intent.putExtra("bind_card", bean.getBind_cardName());
					myContext.startActivity(intent);
				}
				
			});
			
			//收回
			model.eticketToMe.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v){
					// The conference id is read on each click. The take-back screen opens on the
					// confirmation dialog's 确定.
					String cnf_id= SharedPreferencesManager.Getinstance(myContext).GetConfId();
					createDialog(position,cnf_id,"",bean.getTicket_no());
				}
				
			});
		}
		
		return view;
	}
	
	/**
	 * Scales each axis on its own to exactly newWidth by newHeight, so aspect ratio can change:
	 * 200x100 to 100x100 gives factors 0.5 and 1.0. Filtering is on, and the result is a new
	 * bitmap built from d. d must have nonzero width and height.
	 */
	public Bitmap changeImageSize(Bitmap d, int newWidth, int newHeight) {
		float scaleWidth = ((float) newWidth) / d.getWidth();
		float scaleHeigh = ((float) newHeight) / d.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeigh);
		Bitmap bitmap = Bitmap.createBitmap(d, 0, 0, d.getWidth(), d.getHeight(), matrix, true);
		return bitmap;
	}
	
	/**
	 * Holds the row's looked-up views so getView can fill them without repeated findViewById
	 * calls.
	 */
	private class Model{
		private TextView eventName = null;
		private TextView eticketKind = null;
		private TextView eticketTime = null;
		private TextView sendName = null;
		private TextView sendButton = null;
		private TextView eticketNo = null;
		private TextView eticketToMe = null;
		private TextView eticketReTell = null;
		private LinearLayout layout_retell = null;
	}
	/**
	 * Confirm dismisses the dialog, shows a toast naming ticket_no and opens the take-back screen.
	 * Cancel only dismisses.
	 */
	private void createDialog(int index,String cnf_id,String order_no,final String ticket_no){
		AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
		builder.setMessage("收回后对方将无法使用该票，您确定要收回该票吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SharedPreferencesManager.Getinstance(myContext).GetUserInfo().getUSER_NO();
				// The toast is shown before the take-back screen starts, and the extras carry only
				// the ticket code.
				Toast.makeText(myContext, ticket_no+"已成功收回!", Toast.LENGTH_LONG).show();
				Intent intent =new Intent();
				intent.setClass(myContext, ETicketTakeBackActivity.class);
				intent.putExtra("ticket_no", ticket_no);
				myContext.startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}	
}
