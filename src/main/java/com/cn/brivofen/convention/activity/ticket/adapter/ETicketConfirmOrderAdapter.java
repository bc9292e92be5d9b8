/*
 * Lists ticket orders, with each row's layout chosen by the sign mode given at construction. Mode
 * 1 shows a select toggle, the price and a per-row payment countdown, while other modes hide the
 * toggle and put the amount in the order-number line. Each TimeCount ticks once a second into that
 * line and, like the toggle, sends a broadcast with action "click" when it acts. A row's timer is
 * kept in its Model tag, so it can be cancelled when the row is recycled or detached.
 */
package com.cn.brivofen.convention.activity.ticket.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.ticket.bean.ETicketConfirmOrderBean;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;

import java.util.ArrayList;

public class ETicketConfirmOrderAdapter extends BaseAdapter {

	/**
	 * Orders are read from this list in place, and selection changes are written back into its
	 * beans.
	 */
	private ArrayList<ETicketConfirmOrderBean> orderList;
	private Context myContext = null;
	/**
	 * Display mode; only 1, 5 and 6 are treated specially in getView.
	 */
	private int sign = 0;
	/**
	 * One flag per order, sized from the list at construction.
	 */
	private boolean[] isStart;

	public ETicketConfirmOrderAdapter(Context context,
			ArrayList<ETicketConfirmOrderBean> orderList, int sign) {
		myContext = context;
		this.orderList = orderList;
		this.sign = sign;
		isStart = new boolean[orderList.size()];
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public ETicketConfirmOrderBean getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ETicketConfirmOrderBean bean = orderList.get(position);
		// The tag is taken to be a Model, as every row built by this adapter gets one.
		if (convertView != null && ((Model) convertView.getTag()).timeCount != null) {
			((Model) convertView.getTag()).timeCount.cancel(); // the recycled row's countdown
		}
		Model model = new Model();
		convertView = LayoutInflater.from(myContext).inflate(
				R.layout.eticket_order_list, null);
		model.img_select = (ImageView) convertView
				.findViewById(R.id.img_select);
		model.eticketImage = (ImageView) convertView
				.findViewById(R.id.img_icon);
		model.eticketKind = (TextView) convertView.findViewById(R.id.tx_kind);
		model.eticketAmount = (TextView) convertView
				.findViewById(R.id.tx_amount);
		model.eticketDate = (TextView) convertView.findViewById(R.id.tx_time);
		model.eticketOrderNo = (TextView) convertView
				.findViewById(R.id.tx_order_no);
		convertView.setTag(model);
		if (sign != 1) {
			model.img_select.setVisibility(View.GONE);
		}
		model.eticketAmount.setVisibility(View.GONE);
		model.eticketKind.setText(bean.getTicketKind() + "(" + bean.getTicketNum()
				+ "张)");
		if (bean.getIconUrl() != null && !bean.getIconUrl().equals("")) {

			Glide.with(myContext)
					.load(Constant.URLPATH + bean.getIconUrl())
					.into(model.eticketImage);
		} else {

			model.eticketImage.setImageResource(R.drawable.image_bg);
		}
		model.eticketDate.setText("下单时间：" + bean.getTicketDate());
		model.eticketOrderNo.setText("订单编号：" + bean.getOrderNo());
		if (sign == 5 || sign == 6) {
			model.eticketOrderNo.setText("金额：" + bean.getTicketAmount());
		} else if (sign == 1) {
			model.eticketAmount.setVisibility(View.VISIBLE);
			model.eticketKind.setText(bean.getTicketKind());
			model.eticketDate.setText("数量：" + bean.getTicketNum() + "张");
			String time = SharedPreferencesManager.Getinstance(myContext)
					.GetString("TIMESTAMP");
			long sysTime = 0;
			if (time != null && !"".equals(time)) {
				sysTime = Long.parseLong(time);
			}
			// remaining payment time in milliseconds, based on the stored timestamp
			int pay_minute= Integer.valueOf(bean.getPay_minute());
			// The deadline in milliseconds is the order time scaled by 1000 plus the payment
			// window, e.g. a pay_minute of 15 adds 15 * 60 * 1000 = 900000 ms. The difference
			// curTime - sysTime, also scaled by 1000, is subtracted from it, and a positive result
			// starts the countdown. A pay_minute that is not an integer throws on the line above.
			long limitTime = CommenMethods.getTime(bean.getTicketDate()) * 1000 + pay_minute * 60 * 1000;
			long curTime = CommenMethods.getCurrentStrTime();
			long time_dif = curTime - sysTime;
			long Time = limitTime - time_dif * 1000;
			if (Time > 0) {
				model.eticketAmount.setText(bean.getTicketAmount() + "元");
				// The timer's only target is this row's order-number view, which it overwrites
				// every second with the remaining time.
				final TimeCount timeCount = new TimeCount(Time, 1000,
						model.eticketOrderNo, position);
				timeCount.start();
				model.timeCount = timeCount;
				// A row taken off the window (its list emptied or replaced, the screen gone) stops its countdown.
				convertView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
					public void onViewAttachedToWindow(View v) {
					}

					public void onViewDetachedFromWindow(View v) {
						timeCount.cancel();
					}
				});
				isStart[position] = true;
				if (!isStart[position]) {
					timeCount.cancel();
				}
			} else {
				// A deadline that has passed shows the order time instead of a timer and marks the
				// amount as expired in gray.
				model.eticketOrderNo.setText("下单时间：" + bean.getTicketDate());
				model.eticketAmount.setText("已过期");
				model.eticketAmount.setTextSize(16);
				model.eticketAmount.setTextColor(myContext.getResources().getColor(R.color.gray));
			}

		} else {
			model.eticketOrderNo.setText("金额：" + bean.getTicketAmount() + "元");
		}
		// The toggle image follows the bean's stored selection, so it survives the row being
		// rebuilt.
		if (bean.isSelect()) {
			model.img_select.setImageResource(R.drawable.icon_select_active);
		} else {
			model.img_select.setImageResource(R.drawable.icon_select);
		}
		model.img_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flipping both the image and the bean keeps view and data in step; the broadcast
				// then announces the change to any receiver of "click".
				if (bean.isSelect()) {
					((ImageView) v).setImageResource(R.drawable.icon_select);
					bean.setSelect(false);
				} else {
					((ImageView) v)
							.setImageResource(R.drawable.icon_select_active);
					bean.setSelect(true);
				}
				Intent mIntent = new Intent("click");
				myContext.sendBroadcast(mIntent);

			}
		});

		return convertView;

	}

	/**
	 * Counts down one order's payment window, writing into the view passed in.
	 */
	class TimeCount extends CountDownTimer {
		private TextView tv;
		private int position;

		public TimeCount(long millisInFuture, long countDownInterval,
				TextView tv, int position) {

			super(millisInFuture, countDownInterval);
			this.tv = tv;
			this.position = position;
		}

		@Override
		public void onFinish() {
			tv.setText("已过期");
			tv.setTextColor(Color.GRAY);
			Intent mIntent = new Intent("click");
			myContext.sendBroadcast(mIntent);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tv.setClickable(false);
			// Formats the time as minutes:seconds, padding one-digit seconds; e.g. 125000 ms gives
			// 125000 / 60000 = 2 minutes and 125000 % 60000 / 1000 = 5 seconds, shown as 2:05.
			if (((millisUntilFinished % 60000 / 1000) + "").length() == 1) {
				tv.setText("剩余时间" + millisUntilFinished / 60000 + ":0"
						+ (millisUntilFinished % 60000 / 1000));
			} else {
				tv.setText("剩余时间" + millisUntilFinished / 60000 + ":"
						+ (millisUntilFinished % 60000 / 1000));
			}
			tv.setTextColor(Color.RED);

		}
	}

	private class Model {

		private ImageView img_select = null;
		private ImageView eticketImage = null;
		private TextView eticketKind = null;
		private TextView eticketAmount = null;
		private TextView eticketDate = null;
		private TextView eticketOrderNo = null;
		/**
		 * The timer running in this row, if any; it is read when the row comes back as convertView
		 * so the old countdown can be cancelled.
		 */
		private TimeCount timeCount = null;

	}

}
