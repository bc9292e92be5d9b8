/*
 * Feeds a swipe-to-reveal list of orders. The swipe base class calls generateView to inflate a row
 * and fillValues to bind a bean to it. Both attach a delete listener that closes the swipe and
 * asks the hosting ETicketOrdersActivity to show its dialog for that order, so the context must be
 * that activity. Sign 0 shows the order time as is. Sign 1 runs a per-row payment countdown from
 * order time, pay minutes and the constructor timestamp. Other values show the time, and in the
 * amount field the order state.
 */
package com.cn.brivofen.convention.activity.ticket.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketOrdersActivity;
import com.cn.brivofen.convention.activity.ticket.bean.ETicketOrderBean;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;

import java.util.List;

import newui.hzwlistview.swipe.SimpleSwipeListener;
import newui.hzwlistview.swipe.SwipeLayout;
import newui.hzwlistview.swipe.adapters.BaseSwipeAdapter;

public class ETicketOrderAdapter extends BaseSwipeAdapter {
	private Context myContext = null;
	private List<ETicketOrderBean> listData = null;
	private DisplayMetrics dm = null;
	private int sign = 0;// 1 时显示支付倒计时，2 时显示订单状态
	/**
	 * Subtracted from the current time in fillValues and multiplied by 1000 there, so it is
	 * treated as seconds, like CommenMethods.getCurrentStrTime.
	 */
	private long timeStamp;
	/**
	 * One flag per row, sized from the list at construction and indexed by position, so the list
	 * must not grow past that size while sign is 1.
	 */
	private boolean[] isStart;

	public ETicketOrderAdapter(Activity context,
			List<ETicketOrderBean> list, int sign, long timeStamp) {
		myContext = context;
		this.listData = list;
		dm = new DisplayMetrics();
		((Activity) myContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		this.sign = sign;
		this.timeStamp = timeStamp;
		isStart = new boolean[list.size()];
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Every row uses the same SwipeLayout id, whatever the position.
		return R.id.swipe;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the bean; callers needing the order read
		// listData directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The delete button is bound again to the row's position on every fillValues.
	 */
	@Override
	public View generateView(final int position, ViewGroup parent) {
		View v = LayoutInflater.from(myContext).inflate(
				R.layout.eticket_order_adapter, parent, false);
		SwipeLayout swipeLayout = (SwipeLayout) v
				.findViewById(getSwipeLayoutResourceId(position));
		swipeLayout.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {
			}
		});

		swipeLayout
				.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
					@Override
					public void onDoubleClick(SwipeLayout layout,
							boolean surface) {

					}
				});
		// This listener captures the position the view was first made for; fillValues replaces it
		// on each bind.
		v.findViewById(R.id.recent_del_btn).setOnClickListener(
				new ButtonOnClick(swipeLayout, position));
		return v;
	}

	@Override
	public void fillValues(final int position, View convertView) {
		final ETicketOrderBean bean = listData.get(position);
		TextView order_no = (TextView) convertView
				.findViewById(R.id.eticket_order_no);
		TextView order_time = (TextView) convertView
				.findViewById(R.id.eticket_order_time);
		TextView order_count = (TextView) convertView
				.findViewById(R.id.eticket_order_count);
		TextView order_amount = (TextView) convertView
				.findViewById(R.id.eticket_order_amount);
		TextView order_event = (TextView) convertView
				.findViewById(R.id.eticket_order_eventname);
		ImageView order_delete = (ImageView) convertView
				.findViewById(R.id.eticket_delete);
		ImageView order_next = (ImageView) convertView
				.findViewById(R.id.eticket_next);
		// Rebinding is needed because the base class can hand a view made for one position to
		// another; otherwise delete would act on the old order.
		convertView.findViewById(R.id.recent_del_btn).setOnClickListener(
				new ButtonOnClick((SwipeLayout) convertView.findViewById(R.id.swipe), position));
		
		// Both branches set a colour because a reused view keeps the background of its previous
		// position.
		if(position%2==1){
			convertView.setBackgroundColor(myContext.getResources().getColor(R.color.lightgray));
		}else{
			convertView.setBackgroundColor(myContext.getResources().getColor(R.color.white));
		}

		if (bean != null) {
			if (bean.getCnf_name() != null) {
				order_event.setText(bean.getCnf_name());
			}
			if (bean.getOrder_no() != null) {
				order_no.setText(bean.getOrder_no());
			}
			if (bean.getOrder_time() != null) {
				if (sign == 0) {
					order_time.setText(bean.getOrder_time());
				} else if (sign == 1) {
					SharedPreferencesManager.Getinstance(
							myContext).GetString("ETICKETPAYMINIUTE");
					// pay_minute must parse as an int. Example: order time 1000 s, 15 pay minutes,
					// and 1500 s between now and timeStamp give payTime 1,900,000 ms and
					// millisInFuture 400,000 ms, a 6:40 countdown.
					int payLimit = Integer.valueOf(bean.getPay_minute());
					long limitTime = CommenMethods.getTime(bean.getOrder_time());
					long payTime = limitTime * 1000 + payLimit * 60 * 1000;
					long curTime = CommenMethods.getCurrentStrTime();

					long sysTime = curTime - timeStamp; // 当前时间与 timeStamp 的差

					long millisInFuture;
					millisInFuture = payTime - sysTime * 1000; // 剩余支付时间
					// A recycled row's timer stops; each bind starts a new one that ticks once per second.
					if (order_time.getTag() != null) ((TimeCount) order_time.getTag()).cancel();
					if (millisInFuture > 0) {
						TimeCount time = new TimeCount(millisInFuture, 1000,
								order_time, position);
						time.start();
						order_time.setTag(time);
						isStart[position] = true;
						if (!isStart[position]) {
							time.cancel();
						}
					} else {
						// An elapsed limit shows a red expired label and swaps the next arrow for
						// the delete icon.
						order_time.setText("已过期");
						order_time.setTextColor(Color.RED);
						order_next.setVisibility(View.GONE);
						order_delete.setVisibility(View.VISIBLE);
					}
				} else {
					order_time.setText(bean.getOrder_time());
					// order_state must be non-null here; unpaid orders swap the next arrow for the
					// delete icon.
					if (bean.getOrder_state().equals("未支付")) {
						order_next.setVisibility(View.GONE);
						order_delete.setVisibility(View.VISIBLE);
					}
				}
			}
			if (bean.getOrder_count() != null) {
				order_count.setText(bean.getOrder_count() + "张");
			}
			if (bean.getOrder_amount() != null) {
				// For example, amount "30" with state "未支付" shows "30元(未支付)".
				if (sign == 2) {
					order_amount.setText(bean.getOrder_amount() + "元" + "("
							+ bean.getOrder_state() + ")");
				} else {
					order_amount.setText(bean.getOrder_amount() + "元");
				}
			}

		}

	}

	/**
	 * Same per-axis scaling as the tickets adapter: each factor is target over source size, and d
	 * must have nonzero dimensions.
	 */
	public Bitmap changeImageSize(Bitmap d, int newWidth, int newHeight) {
		float scaleWidth = ((float) newWidth) / d.getWidth();
		float scaleHeigh = ((float) newHeight) / d.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeigh);
		Bitmap bitmap = Bitmap.createBitmap(d, 0, 0, d.getWidth(),
				d.getHeight(), matrix, true);
		return bitmap;
	}

	/**
	 * Reads the order from listData only at click time, so the stored position must still be
	 * inside the list then.
	 */
	class ButtonOnClick implements android.view.View.OnClickListener {

		private SwipeLayout swipeLayout;
		private int position;

		public ButtonOnClick(SwipeLayout swipeLayout, int position) {
			this.swipeLayout = swipeLayout;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The swipe closes before the activity's dialog opens, so the row is back at rest
			// behind the dialog.
			swipeLayout.close();
			((ETicketOrdersActivity) myContext).createDialog(listData.get(position).getOrder_no(), position);
		}
	}

	// 继承CountDownTimer
	class TimeCount extends CountDownTimer {
		private TextView tv; // 显示倒计时的控件
		private int position;

		// 参数 总时间，间隔时间
		public TimeCount(long millisInFuture, long countDownInterval,
				TextView tv, int position) {
			// CountDownTimer calls onTick every countDownInterval ms until millisInFuture elapses,
			// then calls onFinish.
			super(millisInFuture, countDownInterval);
			this.tv = tv;
			this.position = position;
		}

		@Override
		// 计时完毕时触发
		public void onFinish() {
			// Replaces the countdown with a fixed label in red once no time is left.
			tv.setText("\ufffd\u0479\ufffd\ufffd\ufffd");
			tv.setTextColor(Color.RED);
		}

		@Override
		// 计时过程显示
		public void onTick(long millisUntilFinished) {
			// Makes the label unclickable while the countdown runs.
			tv.setClickable(false);
			// Seconds within the current minute: 125,000 ms gives minutes 2 and seconds "5". One
			// digit takes the branch that pads it, showing 2:05, while 400,000 ms shows 6:40
			// unpadded.
			String sec = (millisUntilFinished % (60 * (long) 1000)) / (long) 1000 + "";
			if (sec.length() == 1) {
				tv.setText("\u02a3\ufffd\ufffd\u02b1\ufffd\ufffd" + (millisUntilFinished / (60 * (long) 1000))
						+ ":0"
						+ (millisUntilFinished % (60 * (long) 1000))
						/ (long) 1000);
			} else {
				tv.setText("\u02a3\ufffd\ufffd\u02b1\ufffd\ufffd" + (millisUntilFinished / (60 * (long) 1000)) + ":"
						+ (millisUntilFinished % (60 * (long) 1000))
						/ (long) 1000);
			}
			tv.setTextColor(Color.RED);
		}
	}

}
