/*
 * Lists the ticket types of one event, reading each field from an AsynGetDatafromServer by row
 * position and key. For each row, getView inflates a fresh layout and shows the sold count as
 * HTML. It sets a pending or sold-out label from the sale window, and picks the price from the
 * unit-price list built by CommenMethods, falling back to the row's PRICE field. changeImageSize
 * is a standalone bitmap scaler that getView does not call.
 */
package com.cn.brivofen.convention.activity.ticket.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.Html;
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
import com.cn.brivofen.convention.activity.ticket.bean.ETicketPricesBean;
import com.cn.brivofen.convention.activity.ticket.utils.AsynGetDatafromServer;
import com.cn.brivofen.convention.activity.utils.CommenMethods;

import java.util.ArrayList;

public class ETicketKindsAdapter extends BaseAdapter {
	private Context myContext = null;
	private AsynGetDatafromServer datafromServer = null;
	private DisplayMetrics dm = null;
	/**
	 * Passed unchanged to getCurrentPrice when choosing the current price.
	 */
	private String systemTime = null;

	public ETicketKindsAdapter(Activity context,
			AsynGetDatafromServer datafromServer, String systemTime) {
		myContext = context;
		this.datafromServer = datafromServer;
		dm = new DisplayMetrics();
		this.systemTime = systemTime;
		((Activity) myContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
	}

	@Override
	public int getCount() {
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
		
		// Unit prices for this row; when null, the price view keeps its layout text.
		final ArrayList<ETicketPricesBean>  pricesArray = CommenMethods.getTicketUnitPrice(datafromServer,position);
		Model model = new Model();
		convertView = LayoutInflater.from(myContext).inflate(
				R.layout.eticket_kinds_adapter, null);
		model.eticketImage = (ImageView) convertView
				.findViewById(R.id.eticket_kind_image);

		model.eticketKind = (TextView) convertView
				.findViewById(R.id.eticket_kind);
		model.eticketPrice = (TextView) convertView
				.findViewById(R.id.eticket_price);
		model.eticketDate = (TextView) convertView
				.findViewById(R.id.eticket_date);
		model.eticketState = (TextView) convertView.findViewById(R.id.img_buy);
		model.payedNum = (TextView) convertView.findViewById(R.id.ticket_payed);

		convertView.setTag(model);
		
		
		if (datafromServer.getItem(position, "TYPENAME") != null) {
			model.eticketKind.setText(datafromServer.getItem(position, "TYPENAME"));
		}
		String num = datafromServer.getItem(position, "NUM");
		// An empty sold count is shown as 0 rather than left blank.
		if(num.equals("")){
			num = "0";
		}
	    // Only the number is wrapped in a font tag, so Html.fromHtml colors it while the
	    // surrounding text keeps the default style.
	    num = "已售出"+"<font color=#ff7800 size=5>"+num+"</font>"+"张";
	    model.payedNum.setText(Html.fromHtml(num));
	    String st_date = datafromServer.getItem(position, "ST_DATE");
		String ed_date = datafromServer.getItem(position, "ED_DATE");
	    String curDate = CommenMethods.getCurrentTime();
	    // Dates are compared as strings: before the start gives the pending label, after the end
	    // gives the gray sold-out badge, and inside the window the layout's own badge stays.
	    if(curDate.compareTo(st_date)<0){
	    	  model.eticketState.setText("待售");
	    }
	    else if(curDate.compareTo(ed_date)>0){
	    	model.eticketState.setBackgroundResource(R.drawable.ticket_icon01_overdue);
			model.eticketState.setText("售完");
			model.eticketState.setTextColor(myContext.getResources().getColor(R.color.gray));
	    }
	  
		model.eticketDate.setText("[售票时间]"+st_date+"至"+ed_date);
		if (pricesArray != null) {
			String price = CommenMethods.getCurrentPrice(pricesArray, 1, systemTime);
			if(price == null || price.equals("")){
				price = datafromServer.getItem(position, "PRICE");
			}
			else{
				// A price from the list without a decimal point gets .00 appended, e.g. 120
				// becomes 120.00; the PRICE fallback is shown as returned.
				if (price.contains(".")) {
					
				} else {
					price += ".00";
				}
			}
			model.eticketPrice.setText("￥"+price);
		}
		String eticket_icon = Constant.URLPATH
				+ datafromServer.getItem(position, "URL_PIC");

		// The URL_PIC field itself is tested, not the joined URL, to decide between loading the
		// image and showing the placeholder background.
		if (datafromServer.getItem(position, "URL_PIC") != null
				&& datafromServer.getItem(position, "URL_PIC").length() > 0) {
			
                   Glide.with(myContext).load(eticket_icon).into(model.eticketImage);
        
			
		} else {

			model.eticketImage.setBackgroundResource(R.drawable.image_bg);
		}


		return convertView;
	}

	public Bitmap changeImageSize(Bitmap d, int zoomW, int zoomH) {

		int w = d.getWidth();
		int h = d.getHeight();

		// Separate scale factors stretch the bitmap to the exact target size without keeping the
		// aspect ratio, e.g. 200x100 to 100x100 gives 0.5 and 1.0; createBitmap with filtering on
		// then builds the scaled copy.
		float scaleW = ((float) zoomW) / w;
		float scaleH = ((float) zoomH) / h;

		Matrix matrix = new Matrix();

		matrix.postScale(scaleW, scaleH);
		Bitmap resizeBmp = Bitmap.createBitmap(d, 0, 0, w, h, matrix, true);

		return resizeBmp;

	}

	private class Model {

		private ImageView eticketImage = null;
		private TextView eticketKind = null;
		private TextView eticketPrice = null;
		private TextView eticketDate = null;
		private TextView eticketState = null;
		private TextView payedNum = null;

	}

}
