/*
 * Lists ticket purchase orders, one eticket_buyorder_adapter row per bean, showing order number,
 * kind, count, amount and price. The modify button hands the bean to ETicketDetailActivity and
 * finishes the hosting Activity. The delete button asks for confirmation, then removes the order
 * from the in-memory list and from the local record database. The context must be an Activity,
 * since the constructor and the modify listener cast it to one.
 */
package com.cn.brivofen.convention.activity.ticket.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.db.RecordDBmanager;
import com.cn.brivofen.convention.activity.ticket.activity.ETicketDetailActivity;
import com.cn.brivofen.convention.activity.ticket.bean.ETicketBuyOrderBean;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;

import java.util.List;

public class EticketBuyInfoAdapter extends BaseAdapter {

	private class Model {
		private TextView orderNo;
		private TextView ticketKind;
		private TextView ticketcount;
		private TextView ticketPrice;
		private TextView ticketAmount;
		private Button modifyTicket;
		private Button deleteTicket;

		public Model() {
			orderNo = null;
			ticketKind = null;
			ticketcount = null;
			ticketPrice = null;
			ticketAmount = null;
			modifyTicket = null;
			deleteTicket = null;
		}
	}

	/**
	 * Scales a bitmap by separate factors per axis. A 200x100 bitmap with target 100x100 gives
	 * scaleW 0.5 and scaleH 1.0. createBitmap applies that matrix over the whole source with
	 * filtering, so the result is about 100x100 and the aspect ratio may change.
	 */
	public Bitmap changeImageSize(Bitmap d, int newWidth, int newHeigth) {
        // 获取图片的宽和高
        Float width = Float.valueOf(d.getWidth());
        Float height = Float.valueOf(d.getHeight());
        // 计算图片的缩放比例
        float scaleW = newWidth / width;
        float scaleH = newHeigth / height;
        // 创建矩阵来进行图片的缩放
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleH);
        // 创建缩放后的图片
        Bitmap bm = Bitmap.createBitmap(d, 0, 0, d.getWidth(), d.getHeight(),
                matrix, true);
        return bm;
    }

	private Context myContext = null;
	private List<ETicketBuyOrderBean> listData = null;
	private DisplayMetrics dm = null;

	public EticketBuyInfoAdapter(Activity context, List<ETicketBuyOrderBean> list) {
		myContext = context;
		listData = list;
		dm = new DisplayMetrics();
		((Activity) myContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// bean and position are final because the button listeners below capture them.
		final ETicketBuyOrderBean bean = listData.get(position);
		final Model model = new Model();
		convertView = LayoutInflater.from(myContext).inflate(
				R.layout.eticket_buyorder_adapter, null);
		model.orderNo = (TextView) convertView.findViewById(R.id.eticket_buyorder_no);
		model.ticketKind = (TextView) convertView
				.findViewById(R.id.eticket_buyorder_kind);
		model.ticketcount = (TextView) convertView
				.findViewById(R.id.eticket_buyorder_count);
		model.ticketAmount = (TextView) convertView
				.findViewById(R.id.eticket_buyorder_amount);
		model.ticketPrice = (TextView) convertView
				.findViewById(R.id.eticket_buyorder_price);
		model.modifyTicket = (Button) convertView
				.findViewById(R.id.eticket_buyorder_modify);
		model.deleteTicket = (Button) convertView
				.findViewById(R.id.eticket_buyorder_delete);
		convertView.setTag(model);

		/*
		 * 设置订单的信息
		 */
		if (bean != null) {
			// Nothing is written for a null bean, and each field is written only when its value is
			// non-null, otherwise the layout's own text remains; count "2", amount "100" and price
			// "50" show as 2张, 100元 and ￥50.
			if (bean.getOrder_no() != null) {
				model.orderNo.setText(bean.getCurorder_no());
			}
			if (bean.getTicket_kind() != null) {
				model.ticketKind.setText(bean.getTicket_kind());
			}
			if (bean.getTicket_count() != null) {
				model.ticketcount.setText(bean.getTicket_count() + "张");
			}
			if (bean.getTicket_amount() != null) {
				model.ticketAmount.setText(bean.getTicket_amount() + "元");
			}
			if (bean.getTicket_price() != null) {
				model.ticketPrice.setText("￥" + bean.getTicket_price());
			}
		}

		/*
		 * 删除按钮的监听事件
		 */
		model.deleteTicket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createDialog(position, bean);
			}
		});

		/*
		 * 订单修改按钮的监听
		 */
		model.modifyTicket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(myContext,
						ETicketDetailActivity.class);
				// The bean is passed whole as an extra, and the hosting Activity is finished right
				// after, so this list screen closes.
				intent.putExtra("order_info", bean);
				myContext.startActivity(intent);
				((Activity) myContext).finish();
			}
		});

		return convertView;
	}

	/**
	 * index is the row position captured when the row was bound, and removal uses that index.
	 */
	private void createDialog(final int index, final ETicketBuyOrderBean bean) {
		AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
		builder.setMessage("您确定要删除该订单吗？删除订单后，不能恢复。");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The in-memory list is changed and the view refreshed before the database step,
				// so the row disappears even if the database delete later fails.
				listData.remove(index);
				notifyDataSetChanged();
				// The record is matched on conference id, member id, order number and current
				// order number. The first two are read from SharedPreferencesManager at confirm
				// time, and the database is opened before the delete and closed after it.
				RecordDBmanager dbmanager = new RecordDBmanager(myContext);
				dbmanager.open();
				String cnf_id = SharedPreferencesManager
						.Getinstance(myContext).GetConfId();
				String login_id = SharedPreferencesManager
						.Getinstance(myContext).GetUserInfo().getMEMBER_ID();
				dbmanager.deleteEticketOrderRecord(cnf_id, login_id,
						bean.getOrder_no(), bean.getCurorder_no());
				dbmanager.close();
			}
		});
		// The negative button only dismisses the dialog and changes no data.
		builder.setNegativeButton("\u0221\ufffd\ufffd", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	class lvButtonListener implements View.OnClickListener {

		private int position;
		private Model model;

		lvButtonListener(int pos, Model model) {
			position = pos;
			this.model = model;
		}

		@Override
		public void onClick(View v) {
			v.getId();
			model.deleteTicket.getId();
		}

	}
}
