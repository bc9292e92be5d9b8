/*
 * Builds one row per order, each holding a nested MyListView of that order's lines, which an
 * ETicketConfirmOrderAdapter fills with the same listSign. sign chooses which header fields show.
 * listSign decides which screen a tapped line opens and whether the amount is hidden. The select
 * icon toggles the order and all its lines together, refreshes the nested list and sends a "click"
 * broadcast so other components can react to the new selection held in the beans.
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

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketDetailActivity;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketOrderDetailActivity;
import com.cn.brivofen.convention.activity.ticket.bean.EticketOrderListBean;
import com.cn.brivofen.convention.activity.view.MyListView;

import java.util.ArrayList;

/**
 * 确认订单适配器，订单列表
 */
public class ETicketOrderListAdapter extends BaseAdapter {

	private Context myContext = null;
	private ArrayList<EticketOrderListBean> orderList;
	/**
	 * 1 shows the select icon and conference name and hides the number and amount; 0 hides the
	 * icon, puts the order number in the name slot and shows the amount.
	 */
	private int sign = 0;	//判断显示的布局
	/**
	 * Also handed to each nested adapter. 1 opens ticket detail, 5 or 6 open order detail, 2 hides
	 * the amount, and other values open nothing.
	 */
	private int listSign = 0;	//点击订单列表项时跳转的页面
	
	public ETicketOrderListAdapter(Activity context, ArrayList<EticketOrderListBean> orderList,int sign,int listSign) {
		this.myContext = context;
		this.orderList = orderList;
		this.sign = sign;
		this.listSign = listSign;
	}
	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public EticketOrderListBean getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 final EticketOrderListBean bean = orderList.get(position);//注册点击事件时需要使用
		  // Every row this adapter returns carries a Model tag, so the cast holds for recycled
		  // views; the old view is still not reused, because a new one is inflated below.
		  if (convertView != null) {
			  // The replaced row's lines leave the window, which stops their pay countdowns.
			  ((Model) convertView.getTag()).listView.setAdapter(null);
		  }
		  Model model=new Model();
		  //将布局资源转换为View对象，然后找相应的组件
		  View view=LayoutInflater.from(myContext).inflate(R.layout.eticket_orderlist, null);
		  
		  model.img_select = (ImageView) view.findViewById(R.id.img_select);
		  model.tx_confName = (TextView) view.findViewById(R.id.orderlist_eventname);
		  model.tx_orderNo = (TextView) view.findViewById(R.id.orderlist_orderno);
		  model.tx_amount = (TextView) view.findViewById(R.id.orderlist_amount);
		  model.listView = (MyListView) view.findViewById(R.id.orderlist_kind);
				
		  view.setTag(model);
		  
		  //显示不同的布局
		  if(sign==1){
			  model.tx_orderNo.setVisibility(View.GONE);
			  model.tx_amount.setVisibility(View.GONE);
			  model.tx_confName.setText(bean.getConf_name());
			  // For sign 1 the number and amount are filled even though their views are hidden.
			  model.tx_orderNo.setText(""+bean.getOrder_no());
			  model.tx_amount.setText(""+bean.getOrder_amount());
		  }
		  else if(sign == 0){
			  model.img_select.setVisibility(View.GONE);
			  model.tx_confName.setText(""+bean.getOrder_no());
			  model.tx_orderNo.setVisibility(View.GONE);
			  model.tx_amount.setText(""+bean.getOrder_amount());
		  }
		  
		  // Applied after the sign branch, so listSign 2 hides the amount even for sign 0.
		  if(listSign == 2){
			  model.tx_amount.setVisibility(View.GONE);
		  }
		  
		  //判断选中状态，设置并显示图片
		  if(bean.isSelect()){
			  model.img_select.setImageResource(R.drawable.icon_select_active);
			  for(int i=0;i<bean.getList().size();i++){
				  bean.getList().get(i).setSelect(true);
			  }
		  }else{
			  model.img_select.setImageResource(R.drawable.icon_select);
		  }
		  // Final so that the select listener can refresh this row's nested list.
		  final ETicketConfirmOrderAdapter adapter=new ETicketConfirmOrderAdapter(myContext, bean.getList(),listSign);
		  //将数据设置给listview
		  model.listView.setAdapter(adapter);
		  
		  //设置listView的监听事件
		  model.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					// This position is the tapped line inside the nested list and shadows the row
					// position. Case 1 reads the type id and ticket count from that line.
					switch (listSign) {
					case 1:
						Intent intent = new Intent();
						intent.setClass(myContext, ETicketDetailActivity.class);
						intent.putExtra("typeID", bean.getList().get(position).getTypeId());
						intent.putExtra("count", bean.getList().get(position).getTicketNum());
						intent.putExtra("sign", "cart");
						myContext.startActivity(intent);
						break;
					case 5:
					case 6:
						Intent intent1 = new Intent();
						intent1.setClass(myContext, ETicketOrderDetailActivity.class);
						intent1.putExtra("order_no", bean.getOrder_no());
						intent1.putExtra("event_name", bean.getConf_name());
						intent1.putExtra("sign", listSign);
						myContext.startActivity(intent1);
						break;
					}
				}
			});
		  
		  //注册监听事件
		  model.img_select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap flips the order and every one of its lines to the same state, sets the
				// icon directly on the tapped view and refreshes the nested list.
				if(!bean.isSelect()){
					//选中
					bean.setSelect(true);
					((ImageView)v).setImageResource(R.drawable.icon_select_active);
					for(int i=0;i<bean.getList().size();i++){
						  bean.getList().get(i).setSelect(true);
					  }
					adapter.notifyDataSetChanged();
				}else{
					//未选中
					bean.setSelect(false);
					((ImageView)v).setImageResource(R.drawable.icon_select);
					for(int i=0;i<bean.getList().size();i++){
						  bean.getList().get(i).setSelect(false);
					  }
					adapter.notifyDataSetChanged();
				}
				
				//发送广播
				Intent mIntent = new Intent("click");//发送自定义广播
				// The broadcast carries only the action click and no extras; the new selection
				// lives in the beans.
				myContext.sendBroadcast(mIntent);
			}
		});
		  
		  return view;
	}
	
	/**
	 * Holder attached as each row's tag; getView reads listView back from it to detach a replaced
	 * row's nested adapter.
	 */
	private class Model{
		private ImageView img_select = null;//选中时显示的图片
		private TextView tx_confName = null;//会议名称
		private TextView tx_orderNo = null;	//订单编号
		private TextView tx_amount = null;	//订单金额
		private MyListView listView = null;
	}

}
