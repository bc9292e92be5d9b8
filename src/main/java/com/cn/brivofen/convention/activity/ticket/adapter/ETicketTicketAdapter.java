/*
 * Turns each ticket bean into one row of the eticket_ticket_list layout, using a display mode
 * fixed by the sign passed at construction. getView fills a Model with the row's views. A switch
 * on sign then hides different buttons and labels and formats the kind, validity dates and ticket
 * or holder text for modes 0, 1 and 2. The icon is loaded with Glide from Constant.URLPATH plus
 * the bean's path, or falls back to a default drawable. Send and resend open
 * ETicketAddTellOtherActivity, and take-back opens ETicketTakeBackActivity.
 */
package com.cn.brivofen.convention.activity.ticket.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketAddTellOtherActivity;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketTakeBackActivity;
import com.cn.brivofen.convention.activity.ticket.bean.ETicketMyTicketBean;
import com.cn.brivofen.convention.activity.utils.CommenMethods;

import java.util.ArrayList;

public class ETicketTicketAdapter extends BaseAdapter {

	private class Model {
		private ImageView eticketImage = null;// 图片
		private TextView eticketKind = null;// 名称
		private TextView eticketSend = null;// 转赠按钮
		private TextView eticketResend = null;// 转赠按钮
		private TextView eticketTome = null;// 收回按钮
		private TextView eticketOver = null;// 已过期/已使用
		private TextView eticketSendName = null;// 赠送人员
		private TextView eticketDate = null;// 使用时间
		private TextView eticketTicketNo = null;// 票号
	}

	private Context myContext = null;
	/**
	 * Picks the switch branch in getView for every row; a value other than 0, 1 or 2 matches no
	 * case, so only the icon and click listeners are set.
	 */
	private int sign = 0;
	private ArrayList<ETicketMyTicketBean> ticketList;

	public ETicketTicketAdapter(Context context,
			ArrayList<ETicketMyTicketBean> ticketList, int sign) {
		this.myContext = context;
		this.ticketList = ticketList;
		this.sign = sign;
	}

	@Override
	public int getCount() {
		return ticketList.size();
	}

	@Override
	public ETicketMyTicketBean getItem(int position) {
		return ticketList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ETicketMyTicketBean bean = ticketList.get(position);
		final Model model = new Model();
		// A new row is inflated on every call and the recycled convertView is not reused, so the
		// Model and listeners always belong to this position alone.
		convertView = LayoutInflater.from(this.myContext).inflate(
				R.layout.eticket_ticket_list, null);
		model.eticketImage = (ImageView) convertView.findViewById(R.id.img_icon);
		model.eticketKind = (TextView) convertView.findViewById(R.id.tx_kind);
		model.eticketSend = (TextView) convertView.findViewById(R.id.tx_send);
		model.eticketResend = (TextView) convertView
				.findViewById(R.id.tx_resend);
		model.eticketTome = (TextView) convertView.findViewById(R.id.tx_tome);
		model.eticketOver = (TextView) convertView.findViewById(R.id.tx_over);
		model.eticketSendName = (TextView) convertView
				.findViewById(R.id.tx_send_name);
		model.eticketDate = (TextView) convertView.findViewById(R.id.tx_time);
		model.eticketTicketNo = (TextView) convertView
				.findViewById(R.id.tx_ticket_no);

		convertView.setTag(model);

		switch (sign) {
		case 0:
			model.eticketResend.setVisibility(View.GONE);
			model.eticketTome.setVisibility(View.GONE);
			model.eticketOver.setVisibility(View.GONE);
			// The giver name shows only when link2_id is non-empty and differs from link_id. With
			// link2_id "A" and link_id "B", the send button is hidden and the row reads the link
			// name followed by 赠送. When the two are equal or link2_id is empty, the name is hidden
			// and the send button stays.
			if (bean.getLink2_id() != null && !bean.getLink2_id().equals("")){
				if (!bean.getLink2_id().equals(bean.getLink_id())) {
					// 判断赠送人员及赠送按钮的显示
					model.eticketSend.setVisibility(View.GONE);
					// Html.fromHtml renders the font tag, so only the name is drawn in #ff7800.
					String content = "<font color=#ff7800>" + bean.getLink_name()
							+ "</font>"+ "赠送";
					model.eticketSendName
							.setText(Html.fromHtml(content));

				}else{
					model.eticketSendName.setVisibility(View.GONE);
				}
			}else{
				model.eticketSendName.setVisibility(View.GONE);
			}
			model.eticketKind.setText(bean.getTicket_kind() + "(可使用"
					+ bean.getUse_num() + "次)");
			// Only the first ten characters of each date string are shown; a string shorter than
			// ten characters throws StringIndexOutOfBoundsException.
			model.eticketDate.setText("有效时间:"
					+ bean.getTicket_sdate().substring(0, 10) + "至"
					+ bean.getTicket_edate().substring(0, 10));
			model.eticketTicketNo.setText("票号:" + bean.getTicket_no());
			break;
		/*
		 * 赠送信息的界面
		 */
		case 1:

			model.eticketSend.setVisibility(View.GONE);
			model.eticketSendName.setVisibility(View.GONE);
			// The current time, cut to ten characters, is compared as a string with the full end
			// date, so the order holds only when both use the same zero-padded layout. If the end
			// date starts with the same ten characters and carries more, the shorter string sorts
			// first and the ticket still counts as valid.
			String date = CommenMethods.getCurrentTime().substring(0, 10);
			bean.getTicket_edate();
			// Before the end date, the expired label is hidden and resend and take-back stay;
			// after it, both buttons are hidden and only the expired label stays.
			if (date.compareTo(bean.getTicket_edate()) <= 0) {
				model.eticketOver.setVisibility(View.GONE);
			} else {
				model.eticketTome.setVisibility(View.GONE);
				model.eticketResend.setVisibility(View.GONE);
			}
			model.eticketKind.setText(bean.getTicket_kind());
			model.eticketDate.setText("有效时间:" + bean.getTicket_sdate() + "至"
					+ bean.getTicket_edate());
			// In this mode the ticket-number slot shows the holder's name from link2_name.
			model.eticketTicketNo.setText("持票人:" + bean.getLink2_name());
			break;
		/*
		 * 无效票信息的界面
		 */
		case 2:
			model.eticketResend.setVisibility(View.GONE);
			model.eticketTome.setVisibility(View.GONE);
			model.eticketSend.setVisibility(View.GONE);
			model.eticketSendName.setVisibility(View.GONE);
			// Only a use count of exactly "0" changes the label to 已使用; any other value keeps the
			// layout's own text, and a null use_num throws NullPointerException.
			if (bean.getUse_num().equals("0")) {
				model.eticketOver.setText("已使用");
			}
			model.eticketKind.setText(bean.getTicket_kind());
			model.eticketDate.setText("有效时间:" + bean.getTicket_sdate() + "至"
					+ bean.getTicket_edate());
			model.eticketTicketNo.setText("票号:" + bean.getTicket_no());
			break;
		}

		if (bean.getTicket_icon() != null && !bean.getTicket_icon().equals("")){
			Glide.with(myContext).load(Constant.URLPATH + bean.getTicket_icon())
			.into(model.eticketImage);
		}else{
			model.eticketImage.setImageResource(R.drawable.image_bg);
		}
		

		/*
		 * 赠送按钮的监听
		 */
		model.eticketSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Listeners are set on all three buttons in every mode; a button hidden above with
				// GONE cannot be clicked.
				Intent intent = new Intent();
				intent.setClass(myContext, ETicketAddTellOtherActivity.class);
				intent.putExtra("ticket_no", bean.getTicket_no());
				intent.putExtra("bind_card", bean.getBind_cardName());
				myContext.startActivity(intent);
			}
		});
		/*
		 * 转赠按扭的监听
		 */
		model.eticketResend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(myContext, ETicketAddTellOtherActivity.class);
				intent.putExtra("ticket_no", bean.getTicket_no());
				intent.putExtra("bind_card", bean.getBind_cardName());
				myContext.startActivity(intent);
			}
		});

		/*
		 * 收回按钮的监听
		 */
		model.eticketTome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(myContext, ETicketTakeBackActivity.class);
				intent.putExtra("ticket_no", bean.getTicket_no());
				myContext.startActivity(intent);
			}
		});

		return convertView;
	}

}
