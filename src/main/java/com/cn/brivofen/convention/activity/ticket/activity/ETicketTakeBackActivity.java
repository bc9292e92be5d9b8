/*
 * The confirmation dialog opens as soon as the screen is created, and initView does nothing.
 * initData creates AsynGetDatafromServer before the dialog. On confirm, the request carries only
 * the ticket number, and the reply comes back on handler, which passes a normal result to
 * dealResult.
 */
package com.cn.brivofen.convention.activity.ticket.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.ticket.utils.AsynGetDatafromServer;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;

import java.util.ArrayList;

/**
 * Asks the user to confirm, then sends a take-back request for the ticket number passed in the
 * "ticket_no" extra. The screen closes on the server's answer or on cancel.
 */
public class ETicketTakeBackActivity extends BaseActivity {
	
	private AsynGetDatafromServer asynData;
	private String ticket_no;
	/**
	 * 功能： 处理服务器请求返回的结果
	 */
	private Handler handler = new Handler() {
		// Every reply closes the progress dialog; what 2 goes to dealResult, while 4 and 9 only
		// show a toast and leave the screen open.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismisProgressDialog();
			if (msg.what == 2) {
				dealResult();
			} else if (msg.what == 4) {
				Toast.makeText(ETicketTakeBackActivity.this, R.string.internet_not, Toast.LENGTH_LONG).show();
			} else if (msg.what == 9) {
				Toast.makeText(ETicketTakeBackActivity.this, "访问服务器异常!", Toast.LENGTH_LONG).show();
				dismisProgressDialog();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, since requesting a window feature after content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.eticket_takeback);
		initView();
		initData();
	}

	@Override
	public void initView() {
		
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		// If the extra is missing, ticket_no stays null and is sent as the only request parameter.
		ticket_no = intent.getStringExtra("ticket_no");
		asynData = new AsynGetDatafromServer(ETicketTakeBackActivity.this, handler);
		//自定义弹出对话框
		createDialog();
	}

	
	/**
	 * 弹出收回确认对话框
	 */
	public void createDialog(){
	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("收回后对方将无法使用该票，您确定要收回该票吗？");
		builder.setTitle("提示");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String[] tableName = { "电子票_收回" };
				ArrayList<ArrayList<ArrayList<String>>> properties = new ArrayList<ArrayList<ArrayList<String>>>();
				ArrayList<ArrayList<String>> valueNo = new ArrayList<ArrayList<String>>();
				ArrayList<String> orders = new ArrayList<String>();
				orders.add(ticket_no);
				valueNo.add(orders);
				properties.add(valueNo);
				// Uses request type 2, the same type ETicketOrdersActivity uses for deleting
				// orders; the reply arrives on handler.
				asynData.executeJsonObject(2, tableName, properties);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Cancelling closes the screen without sending any request.
				finish();
			}
		});
		builder.create().show();
	}
	
	/**
	 * 功能：处理电子票收回请求从服务器返回的状态数据
	 */
	private void dealResult() {
		// "OK" closes the screen with a success toast; any other state closes it with a failure toast.
		if (asynData.getState().equals("OK"))// 处理收回状态数据
		{
			Toast.makeText(this, "已成功收回", Toast.LENGTH_LONG).show();
			finish();
		} else {
			Toast.makeText(this, "收回失败", Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
}
