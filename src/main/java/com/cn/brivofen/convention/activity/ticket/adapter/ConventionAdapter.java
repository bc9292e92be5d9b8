/*
 * Fills a list of conferences from the rows held by an AsynGetDatafromServer, which supplies both
 * the row count and each field by row position and key. For each row, getView inflates a fresh
 * layout and binds its views into a Model kept as the row's tag. It then writes the name, city and
 * date range, and picks a sale-status badge by checking the conference state before comparing the
 * current date string against the sale window and end date. The logo is loaded with Glide from
 * Constant.URLPATH joined to the row's logo path.
 */
package com.cn.brivofen.convention.activity.ticket.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.ticket.utils.AsynGetDatafromServer;
import com.cn.brivofen.convention.activity.utils.CommenMethods;

public class ConventionAdapter extends BaseAdapter {
	private Context myContext = null;
	private AsynGetDatafromServer datafromServer = null;
	private DisplayMetrics dm = null;

	/**
	 * The context must be an Activity, since its window manager is read here to fill the display
	 * metrics.
	 */
	public ConventionAdapter(Activity context,
			AsynGetDatafromServer datafromServer) {
		myContext = context;
		this.datafromServer = datafromServer;
		dm = new DisplayMetrics();
		((Activity) myContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
	}

	@Override
	public int getCount() {
		// Count and items are read from the data source on each call, not copied into the adapter.
		return datafromServer.getDataSize();
	}

	@Override
	public Object getItem(int position) {
		return datafromServer.getPosition(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and binds its views afresh; convertView is not reused.
		Model model = new Model();
		convertView = LayoutInflater.from(myContext).inflate(
				R.layout.eticket_convention_adpater, null);
		model.imageView = (ImageView) convertView
				.findViewById(R.id.convention_imageviews);

		model.conventionName = (TextView) convertView
				.findViewById(R.id.conventon_introduce_name);
		model.salestate = (TextView) convertView
				.findViewById(R.id.conventon_introduce_state);
		model.conventionCity = (TextView) convertView
				.findViewById(R.id.conventon_introduce_address);
		model.conventionTime = (TextView) convertView
				.findViewById(R.id.conventon_introduce_time);

		convertView.setTag(model);

		String city = datafromServer.getItem(position, "CONF_ADDRESS");
		if (city != null) {
			model.conventionCity.setText("举办城市:" + city);
		}

		String name = datafromServer.getItem(position, "ACT_NAME");
		if (name != null) {
			model.conventionName.setText(name);
		}
		// Keeps only the first 10 characters of each conference date; a shorter value, e.g. a missing
		// date (""), stays as it is.
		String sdate = datafromServer.getItem(position, "STDATE_CONF").replaceFirst("(.{10}).*", "$1");
		String edate = datafromServer.getItem(position, "EDDATE_CONF").replaceFirst("(.{10}).*", "$1");
		if (sdate.length() > 0 && edate.length() > 0) {
			model.conventionTime.setText("举办时间:" + sdate + "至" + edate);
		}
		String sdate_sale = datafromServer.getItem(position, "STDATE_SALE");
		String edate_sale = datafromServer.getItem(position, "EDDATE_SALE");
		String state = datafromServer.getItem(position, "CONFSTATE");
		// Dates are compared as strings, so the ordering is right only when the current time and
		// the sale bounds share one fixed-width format with the largest unit first.
		String currentDate = CommenMethods.getCurrentTime();
		// Explicit states win over dates: the terminated and paused values both give the gray
		// overdue badge, with different labels, before any date is looked at.
		if (state.equals("终止")) {
			model.salestate
					.setBackgroundResource(R.drawable.ticket_icon01_overdue);
			model.salestate.setText("售完");
			model.salestate.setTextColor(myContext.getResources().getColor(R.color.gray));
		} else if (state.equals("暂停")) {
			model.salestate
					.setBackgroundResource(R.drawable.ticket_icon01_overdue);
			model.salestate.setText("停售");
			model.salestate.setTextColor(myContext.getResources().getColor(R.color.gray));
		} else {
			if (currentDate.compareTo(sdate_sale) < 0) {
				model.salestate.setBackgroundResource(R.drawable.ticket_icon06);
				model.salestate.setText("待售");
			} else {
				// Once the sale has opened, the row shows as sold out when the sale has ended,
				// when the truncated conference end date has passed, or when the state is the
				// finished value; only otherwise does the buy label appear.
				if (currentDate.compareTo(edate_sale) > 0
						|| currentDate.compareTo(edate) > 0
						|| state.equals("结束")) {
					model.salestate
							.setBackgroundResource(R.drawable.ticket_icon01_overdue);
					model.salestate.setText("售完");
					model.salestate.setTextColor(myContext.getResources().getColor(R.color.gray));
				} else {
					model.salestate.setBackgroundResource(R.drawable.ticket_icon06);
					model.salestate.setText("购票");
				}
			}
		}
		String url = Constant.URLPATH
				+ datafromServer.getItem(position, "CONF_LOGO");
		if (null != url && url.length() > 0) {
			Glide.with(myContext).load(url).into(model.imageView);
		} else {
			model.imageView.setBackgroundResource(R.drawable.image_bg);
		}
		return convertView;
	}

	private class Model {

		private ImageView imageView = null;
		private TextView conventionName = null;
		private TextView salestate = null;
		private TextView conventionCity = null;
		private TextView conventionTime = null;

	}
}
