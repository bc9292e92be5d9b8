/*
 * Shows a bottom sheet for paying for count records and forwards the chosen method to Alipy or
 * UninoPayment. The constructor keeps the order fields and reads a unit price and discount from
 * shared preferences. The shown total and every charged amount come from count*price*discount.
 * Alipay success shows a toast and sends code 15 to the caller's handler. The union-pay callback
 * stores the tn and order id, and UnionInsertAccount records a union-pay order through the given
 * AsynGetDatafromServer.
 */
package com.cn.brivofen.convention.activity.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.alipay.Alipy;
import com.cn.brivofen.convention.activity.ticket.utils.AsynGetDatafromServer;
import com.cn.brivofen.convention.activity.union.UninoPayment;
import com.cn.brivofen.convention.activity.utils.ScreenManager;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;

import java.util.ArrayList;

public class PayDialog {
	private Activity mContext;
	private int count;
	private String exhibitionId;
	private String exhibiterId;
	private String attentionOrScan;
	private String exhibiterOrZp;
	private String orderNumber;
	private String tnNo;
	private int kind;
	private String linkId;
	/**
	 * Both stay 0 when the preference is missing or empty, so the charged amount is then 0.
	 */
	private float price=0,discount=0;
	private Handler handler;

	public PayDialog(int kind,Activity mContext, int count,String exhibitionId,String exhibiterId,String attentionOrScan,String exhibiterOrZp,Handler handler,String linkId) {
		this.mContext = mContext;
		this.count = count;
		this.exhibiterId=exhibiterId;
		this.exhibitionId=exhibitionId;
		this.exhibiterOrZp=exhibiterOrZp;
		this.attentionOrScan=attentionOrScan;
		this.handler=handler;
		this.kind=kind;
		this.linkId=linkId;
		// A non-empty stored value must parse as a float, or the constructor throws
		// NumberFormatException.
		if(SharedPreferencesManager.Getinstance(mContext).GetString("exhibitdiscount")!=null&&!SharedPreferencesManager.Getinstance(mContext).GetString("exhibitdiscount").equals(""))
		discount=Float.parseFloat(SharedPreferencesManager.Getinstance(mContext).GetString("exhibitdiscount"));
		if(SharedPreferencesManager.Getinstance(mContext).GetString("exhibitprice")!=null&&!SharedPreferencesManager.Getinstance(mContext).GetString("exhibitprice").equals(""))
			price=Float.parseFloat(SharedPreferencesManager.Getinstance(mContext).GetString("exhibitprice"));

	}

	/** 显示支付方式对话框 */
	public void GetInfo() {
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		final LayoutInflater inflater = mContext.getLayoutInflater();
		final LinearLayout ll = (LinearLayout) inflater.inflate(
				R.layout.paydownload, null);

		int scrennwidth = ScreenManager.GetInstance(mContext).getScreenWidth();

		// Dialog content spans the full screen width; the window gravity below pins it to the
		// bottom.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				scrennwidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.setContentView(ll, layoutParams);

		final Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM); // 底部对齐
		dialog.show();
		
		// Slides from one own height below to its resting place over 500 ms; it starts on ll only
		// after the dialog is shown.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
				Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(500);// 动画时长
		
		final Button Alipay=(Button)ll.findViewById(R.id.pay_alipay);
		final Button Upomp_pay=(Button)ll.findViewById(R.id.pay_upomp_pay);
		Button PayCancle=(Button)ll.findViewById(R.id.pay_cancle);
		// One listener serves all three buttons and dispatches on the view id.
		PayListener payListener=new PayListener(dialog, mContext);
		PayCancle.setOnClickListener(payListener);
		Alipay.setOnClickListener(payListener);
		Upomp_pay.setOnClickListener(payListener);

		TextView paytext=(TextView)ll.findViewById(R.id.paytext);
		
			// With count 3, price 10 and discount 0.8 the text shows 24.0 yuan.
			paytext.setText("你将要下载" + count + "条记录，共需支付"
					+ count * price * discount + "元");
			
		ll.startAnimation(animation); 
	}

	class PayListener implements View.OnClickListener {
		private Dialog dialog;

		public PayListener(Dialog dialog, Activity context) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// Dismisses first for every button; cancel has no case and falls through to default.
			dialog.dismiss();
			switch (v.getId()) {

			case R.id.pay_alipay:
				// The amount uses the same formula as the displayed text, so both always match.
				Alipy path=new Alipy(count*price*discount, mContext, exhibiterId, onPaySuccessful);
				path.Pay();
				break;

			case R.id.pay_upomp_pay:
				// Also passes kind, attentionOrScan and exhibiterOrZp; the transaction number
				// comes back through onTnNoGet.
				new UninoPayment(kind,count*price*discount, mContext, exhibiterId, attentionOrScan,onTnNoGet,exhibiterOrZp).Pay();
				break;

			default:
				break;
			}
		}
	}

	public void UnionInsertAccount(AsynGetDatafromServer asynData,String order_id,String amount){
		// Tables and values pair by index: the first gets one row of order id, payment label and
		// amount, and the second gets one empty row.
		String[] tables = {"电子票_插入支付订单","电子票_更新支付状态"};
		ArrayList<ArrayList<ArrayList<String>>> values=new ArrayList<ArrayList<ArrayList<String>>>();
		ArrayList<ArrayList<String>> valuePay =new ArrayList<ArrayList<String>>();
		ArrayList<String> pays=new ArrayList<String>();
		pays.add(order_id);
		pays.add("银联支付");
		pays.add(String.valueOf(amount));
		valuePay.add(pays);
		values.add(valuePay);
		ArrayList<ArrayList<String>> valueState =new ArrayList<ArrayList<String>>();
		ArrayList<String> states=new ArrayList<String>();
		valueState.add(states);
		values.add(valueState);
		asynData.executeJsonObject(2, tables, values);
		// Code 15 is sent as soon as executeJsonObject returns, the same code Alipay success
		// sends.
		handler.sendEmptyMessage(15);
	}
	
	Alipy.IonPaySuccessful onPaySuccessful =new Alipy.IonPaySuccessful() {
		
		@Override
		public void OnPaySuccesssful(String ordetNo) {
			Toast.makeText(mContext, ordetNo+"支付成功", Toast.LENGTH_LONG).show();
			handler.sendEmptyMessage(15);
		}
	};
	
	UninoPayment.IOnTnNoGet onTnNoGet=new UninoPayment.IOnTnNoGet() {
		
		@Override
		public void OnTnNoGet(String tn,String orderId) {
			// Kept in tnNo and orderNumber.
			tnNo=tn;
			orderNumber=orderId;
		}
	};

	public interface IChoosePayType {
		public void AliPay(int report_id);
		public void UpoupPay(int report_id);
	}
}
