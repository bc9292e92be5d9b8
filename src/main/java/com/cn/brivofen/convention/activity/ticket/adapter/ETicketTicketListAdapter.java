/*
 * Shows one row per ticket group, each holding the group's conference name and a nested MyListView
 * backed by an ETicketTicketAdapter over that group's tickets. The same sign goes to every nested
 * adapter and also drives item-click handling, so display and click behaviour share one mode.
 * Clicking a nested ticket opens ETicketOneTicketInfoActivity with that ticket and a state label,
 * or shows a toast, depending on sign.
 */
package com.cn.brivofen.convention.activity.ticket.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketOneTicketInfoActivity;
import com.cn.brivofen.convention.activity.ticket.bean.EticketListbean;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.view.MyListView;

import java.util.ArrayList;

public class ETicketTicketListAdapter extends BaseAdapter {

	private class Model {

		private ImageView img_select;
		private TextView tx_confName;
		private TextView tx_orderNo;
		private TextView tx_amount;

		private MyListView listView;

		public Model() {
			img_select = null;
			tx_confName = null;
			tx_orderNo = null;
			tx_amount = null;
			listView = null;
		}

	}

	private Context myContext = null;

	private ArrayList<EticketListbean> ticketList = null;

	private int sign = 0;

	public ETicketTicketListAdapter(Activity context,
			ArrayList<EticketListbean> ticketList, int sign) {
		this.myContext = context;
		this.ticketList = ticketList;
		this.sign = sign;
	}

	@Override
	public int getCount() {
		return ticketList.size();
	}

	@Override
	public EticketListbean getItem(int position) {
		return ticketList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final EticketListbean bean = ticketList.get(position);
		final Model model = new Model();
		convertView = LayoutInflater.from(this.myContext).inflate(
				R.layout.eticket_orderlist, null);

		model.img_select = (ImageView) convertView.findViewById(R.id.img_select);
		model.tx_confName = (TextView) convertView.findViewById(R.id.orderlist_eventname);
		model.tx_orderNo = (TextView) convertView.findViewById(R.id.orderlist_orderno);
		model.tx_amount = (TextView) convertView.findViewById(R.id.orderlist_amount);
		model.listView = (MyListView) convertView.findViewById(R.id.orderlist_kind);
		convertView.setTag(model);
		// Order number, amount and select icon are hidden, leaving only the conference name and
		// the nested ticket list.
		model.tx_orderNo.setVisibility(View.GONE);
		model.tx_amount.setVisibility(View.GONE);
		model.img_select.setVisibility(View.GONE);
		model.tx_confName.setText(bean.getConfName());

		CommenMethods.setListViewHeightBasedOnChildren(model.listView);
		// Each nested adapter gets this group's own list and the outer sign.
		ETicketTicketAdapter orderlistAdapter = new ETicketTicketAdapter(
				myContext, bean.getList(), sign);
		model.listView.setAdapter(orderlistAdapter);
		// A new listener per row captures the outer position, since onItemClick only receives the
		// nested position.
		model.listView.setOnItemClickListener(new OnItemClickListener(position));

		return convertView;
	}

	/**
	 * Resolves a click as group index then ticket position: with index 2 and position 0 it opens
	 * the first ticket of the third group.
	 */
	private class OnItemClickListener implements
			AdapterView.OnItemClickListener {
		private int index = 0;

		public OnItemClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Modes 0 and 2 open the same detail screen and differ only in the ticket_state extra,
			// mode 1 only shows a toast, and any other value does nothing.
			switch (sign) {
			/*
			 * 有效票的条目监听
			 */
			case 0:
				Intent intent = new Intent();
				intent.setClass(myContext, ETicketOneTicketInfoActivity.class);
				// The ticket bean goes in as a Serializable extra.
				intent.putExtra("ticket_info", ticketList.get(index).getList()
						.get(position));
				intent.putExtra("ticket_state", "有效");
				myContext.startActivity(intent);
				break;
			case 1:
				Toast.makeText(myContext, "此票已转赠！", Toast.LENGTH_LONG).show();
				break;
			case 2:
				Intent intent2 = new Intent();
				intent2.setClass(myContext, ETicketOneTicketInfoActivity.class);
				intent2.putExtra("ticket_info", ticketList.get(index).getList()
						.get(position));
				intent2.putExtra("ticket_state", "无效");
				myContext.startActivity(intent2);
				break;
			}
		}

	}
}
