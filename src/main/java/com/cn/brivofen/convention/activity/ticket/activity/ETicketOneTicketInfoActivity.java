/*
 * Shows the details of one e-ticket passed in the intent extras and, for a ticket whose state
 * contains "有效", fetches and displays its QR code image. initData fills the text views from the
 * ETicketMyTicketBean, then either starts CreateQRCode or stamps the ticket as used or expired
 * through setTicketUsed. CreateQRCode posts the ticket's four values to the server off the main
 * thread and returns the image path in the reply. onPostExecute joins that path to
 * Constant.URLPATH and loads it with Glide. Network and server failures travel to the main thread
 * as handler messages 4 and 9, which show toasts.
 */
package com.cn.brivofen.convention.activity.ticket.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.db.RecordDBmanager;
import com.cn.brivofen.convention.activity.ticket.bean.ETicketMyTicketBean;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @Description:	单张门票详细信息（二维码）activity
 */
public class ETicketOneTicketInfoActivity extends BaseActivity {
	private ImageView qrticketImage;
	private TextView tx_event_name, tx_ticket_no, tx_ticket_time, tx_ticket_kind, tx_ticket_price, tx_ticket_username, tx_ticket_address;
	private ETicketMyTicketBean detailBean;
	private String state;
	private String qrUrl = "";
	private int count = 0;
	/**
	 * Runs on the main thread so the background task can report failures: what 4 means no
	 * connection and 9 means a server error, and any other code is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 4) {
				Toast.makeText(ETicketOneTicketInfoActivity.this, R.string.internet_not, Toast.LENGTH_LONG).show();
			} else if (msg.what == 9) {
				Toast.makeText(ETicketOneTicketInfoActivity.this, "访问服务器异常!", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eticket_ticketinfo);
		initTitle("电子票信息", true, false);
		initView();
		initData();
	}
	
	@Override
	public void initView() {
		qrticketImage = (ImageView) findViewById(R.id.eticket_info_qr);
		tx_event_name = (TextView) findViewById(R.id.eticket_info_event_name);
		tx_ticket_no = (TextView) findViewById(R.id.eticket_info_no);
		tx_ticket_time = (TextView) findViewById(R.id.eticket_info_time);
		tx_ticket_kind = (TextView) findViewById(R.id.eticket_info_kind);
		tx_ticket_price = (TextView) findViewById(R.id.eticket_info_price);
		tx_ticket_username = (TextView) findViewById(R.id.eticket_info_username);
		tx_ticket_address = (TextView) findViewById(R.id.eticket_info_address);
	}
	
	@Override
	public void initData() {
		Bundle bd = getIntent().getExtras();
		// Without extras every view keeps its layout default and no request is made; with extras,
		// "ticket_info" and "ticket_state" must both be present, since they are used without null
		// checks.
		if(bd != null) {
			detailBean = (ETicketMyTicketBean) bd.get("ticket_info");
			state = bd.getString("ticket_state");
			tx_ticket_kind.setText(detailBean.getTicket_kind());
			String price = "票价<font size=20>￥" + detailBean.getTicket_price() + "</font>";
			tx_ticket_price.setText(Html.fromHtml(price));
			tx_ticket_no.setText("票号:" + detailBean.getTicket_no());
			// Keeps only the first ten characters of each date, so both values must be at least
			// that long or substring throws; a value shaped like yyyy-MM-dd hh:mm shows as
			// yyyy-MM-dd.
			tx_ticket_time.setText(detailBean.getTicket_sdate().substring(0,10) + "至" +
									detailBean.getTicket_edate().substring(0,10));
			tx_ticket_address.setText(detailBean.getEvent_address());
			// Equal link ids mark a ticket bought for oneself, and different ones a transferred
			// ticket; either way the name shown is LINK2_NAME.
			if(detailBean.getLink_id().equals(detailBean.getLink2_id())) {
				tx_ticket_username.setText(detailBean.getLink2_name() + "(自购)");
			} else {
				tx_ticket_username.setText(detailBean.getLink2_name() + "(转赠)");
			}
			
			// Uses contains, so any state text that includes "有效" gets a QR code; every other
			// state gets the stamp image instead.
			if(state.contains("有效") ) {
				String confId = detailBean.getCnf_id();
				String ticketNo = detailBean.getTicket_no();
				// Unlike the shown dates, the request sends the full start and end strings joined
				// by a hyphen.
				String date = detailBean.getTicket_sdate() + "-" + detailBean.getTicket_edate();
				String useNum = detailBean.getUse_num();				
				CreateQRCode creatQrCode = new CreateQRCode();
				// The array order is the contract with doInBackground, which reads index 0 as
				// confId, 1 as ticketNo, 2 as date and 3 as num.
				creatQrCode.execute(new String[]{confId, ticketNo, date, useNum});
			} else {
				setTicketUsed();
			}
		}
	}
	
	/**
	 * Confirmation that marks this ticket as void: on OK it writes state "2" for the conference
	 * and ticket number to the local database, then shows the stamp.
	 */
	private void createDialog() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
	     builder.setMessage("该操作由工作人员进行确认，确定后该票作废，您确定要继续吗？");
	     builder.setTitle("提示");
	     builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	    	 public void onClick(DialogInterface dialog, int which) {
	            RecordDBmanager dbmanager = new RecordDBmanager(ETicketOneTicketInfoActivity.this);
	            dbmanager.open();
	            dbmanager.updateETicketState(detailBean.getCnf_id(), "", detailBean.getTicket_no(), "2");
	            dbmanager.close();
	            setTicketUsed();
	         }
	        });
	     builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	    	 public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	         }
	        });
	     builder.create().show();
	}
	
	/**
	 * Chooses the stamp by use_num: exactly "0" gives the eticket_isused image, and any other
	 * value gives eticket_isover. It greys four text fields, while kind and price keep their
	 * colour.
	 */
	private void setTicketUsed() {
		if(detailBean.getUse_num().equals("0")) {
			qrticketImage.setImageDrawable(this.getResources().getDrawable(R.drawable.eticket_isused));
		} else {
			qrticketImage.setImageDrawable(this.getResources().getDrawable(R.drawable.eticket_isover));
		}
		
		tx_ticket_no.setTextColor(Color.GRAY);
		tx_ticket_username.setTextColor(Color.GRAY);
		tx_ticket_time.setTextColor(Color.GRAY);
		tx_ticket_address.setTextColor(Color.GRAY);
	}
	
	/**
	 * Returns the server's reply text, or null when there is no connection, the reply is empty, or
	 * the request throws.
	 */
	private class CreateQRCode extends AsyncTask<String, Void, String> {
		String cacheString = "";
		@Override
		protected String doInBackground(String... arg0) {
			String beanData = null,strUrl;
			List<NameValuePair> clientData = new ArrayList<NameValuePair>();
			strUrl = Constant.creatQrCode;
			try {
				clientData.add(new BasicNameValuePair("confId", arg0[0]));
				// Only the ticket number is URL-encoded here; the other three values are sent as
				// given.
				clientData.add(new BasicNameValuePair("ticketNo", URLEncoder.encode(arg0[1], "UTF-8")));
				clientData.add(new BasicNameValuePair("date", arg0[2]));
				clientData.add(new BasicNameValuePair("num", arg0[3]));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			try {
				if(checkInternetConnection()) {
					String strData = CommenMethods.getStringByURL(strUrl, clientData);
					Log.i("strData", "strData" + strData);
					// A null or empty reply posts message 9 and leaves beanData null for
					// onPostExecute.
					if (strData != null && strData.length() > 0) {						
						beanData = strData;
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 9;
						msg.obj = cacheString;
						msg.sendToTarget();
					}
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 4;
					msg.sendToTarget();
					msg.obj = cacheString;
				}
			} catch (Exception e) {	
				Message msg = handler.obtainMessage();
				msg.what = 9;
				msg.sendToTarget();
				msg.obj = cacheString;
				e.printStackTrace();
			}
			return beanData;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);		
			// The screen may have been left before the reply; Glide can't load into a destroyed one.
			if (isDestroyed()) {
				return;
			}
            if (result != null &&!result.equals("")) {
            	// The reply is a path relative to the server root; a reply of "qr/1.png" is loaded
            	// from Constant.URLPATH + "qr/1.png".
            	qrUrl = Constant.URLPATH + result;
        		Glide.with(ETicketOneTicketInfoActivity.this)
    				.load(qrUrl)
    				.into(qrticketImage);			 
    		} else {
    			handler.sendEmptyMessage(9);
    		}
		}
	}
}
