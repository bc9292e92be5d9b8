/*
 * Shared static helpers for the screens: a loading dialog that cannot be cancelled and a dismissal
 * that tolerates failure, network checks, blocking HTTP POST and GET that decode the body by its
 * declared charset, layout and dialog helpers, time conversions in the fixed "yyyy-MM-dd HH:mm:ss"
 * form, and ticket data parsing. The price helpers work on an AsynGetDatafromServer that holds two
 * result sets. getPrices switches it to the second set to read the offers and then switches back
 * to the first. getCurrentPrice then picks one unit price from those offers for a given quantity
 * and time.
 */
package com.cn.brivofen.convention.activity.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.ticket.bean.ETicketPricesBean;
import com.cn.brivofen.convention.activity.ticket.utils.AsynGetDatafromServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

import newui.quickaction.ActionItem;
import newui.quickaction.QuickAction;

//公用方法
public class CommenMethods {

	/**
	 * Shared by getCurrentTime, getTime and getStrTime so the text one produces the others can
	 * parse; each call builds its own SimpleDateFormat in the default time zone.
	 */
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	// 身份证号码规则
	private static final String IDCARD_RULE = "^\\d{17}[\\dXx]$";

	/**
	 * 显示加载对话框，不可取消
	 */
	public static Dialog showProgressDialog(Context context) {
		// The dialog shows only the dialog_view child, so the layout must contain it; it is shown
		// before returning and cannot be cancelled with back, so callers must close it, e.g.
		// through dismisProgressDialog.
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		tipTextView.setText(R.string.loading);
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCancelable(false);
		dialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		dialog.show();
		return dialog;
	}

	/**
	 * Null and already hidden dialogs are ignored, so it can be called repeatedly or before any
	 * dialog was created.
	 */
	public static void dismisProgressDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			try {
				// Dismissing after the owning activity's window is gone throws; that exception is
				// swallowed here.
				dialog.dismiss();
			} catch (RuntimeException e) {
				// 所在界面已关闭
			}
		}
	}

	/**
	 * True only when a connectivity service exists and reports an active, available network; it
	 * says nothing about whether a server can be reached.
	 */
	public static boolean checkInternetConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	/**
	 * 以表单POST访问url，返回内容，出错时抛出异常
	 */
	public static String getStringByURL(String url, List<NameValuePair> params) throws Exception {
		// Builds an application/x-www-form-urlencoded body with UTF-8 escaping; a null value is
		// sent empty, so [a=1, b=null] becomes "a=1&b=".
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (NameValuePair p : params) {
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
		}
		// Connecting and reading each time out after 10 seconds; I/O and timeout failures
		// propagate to the caller, while a non-200 status comes back as "" through readBody.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			return readBody(conn);
		} finally {
			// Runs whether the read succeeded or threw, releasing the connection either way.
			conn.disconnect();
		}
	}

	/**
	 * 以GET访问url，出错时返回""
	 */
	public static String getStringByURLGet(String url) {
		// Unlike getStringByURL, every failure (bad URL, timeout, I/O) is logged and turned into
		// "", so the caller cannot tell it apart from an empty body or a non-200 reply.
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			return readBody(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Any status other than 200 yields "" without reading the body.
	 */
	private static String readBody(HttpURLConnection conn) throws Exception {
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			return "";
		// Decodes with the charset named in Content-Type, falling back to UTF-8: "text/html;
		// charset=GBK" gives GBK.
		String charset = "UTF-8";
		String type = conn.getContentType();
		if (type != null) {
			Matcher m = Pattern.compile("charset=([\\w-]+)", Pattern.CASE_INSENSITIVE).matcher(type);
			if (m.find())
				charset = m.group(1);
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Copies the whole stream into memory in 4 KB chunks until read reports the end.
		while ((n = in.read(buf)) > 0)
			bytes.write(buf, 0, n);
		in.close();
		return bytes.toString(charset);
	}

	/**
	 * 按所有行的高度设置ListView的高度（放在ScrollView中时用）
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// Without an adapter there is nothing to measure, and the height is left unchanged.
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		// Once the list has been laid out, rows are measured against its current width; before
		// that the width is unconstrained, so wrapping text can measure shorter.
		int widthSpec = listView.getWidth() > 0
				? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is inflated fresh without a recycled view, so the cost grows with the
			// adapter count.
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null)
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		// Dividers sit only between rows: 3 rows of 100px with a 2px divider give 300 + 2*2 = 304,
		// and an empty adapter gives 0.
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * 在anchor下弹出选项
	 */
	public static void showQuickAction(View anchor, Activity activity, String[] items) {
		// Each item's action id equals its index in items, and no click listener is attached in
		// this method.
		QuickAction quickAction = new QuickAction(activity, 1);
		for (int i = 0; i < items.length; i++)
			quickAction.addActionItem(new ActionItem(i, items[i], null));
		quickAction.show(anchor);
	}

	/**
	 * 只有确定按钮的提示框
	 */
	public static void createDialog(String message, Context context) {
		// The OK button has no listener, so it only closes the dialog.
		new AlertDialog.Builder(context).setTitle(R.string.dialog_title).setMessage(message)
				.setPositiveButton(R.string.dialog_button_ok, null).show();
	}

	/**
	 * 列表为空时显示的提示
	 */
	public static LinearLayout getEmptyLayout(String message, Context context) {
		// A full-size container that centres one grey 16sp text; the caller decides where to
		// attach it.
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setGravity(Gravity.CENTER);
		TextView text = new TextView(context);
		text.setText(message);
		text.setTextColor(Color.GRAY);
		text.setTextSize(16);
		layout.addView(text);
		return layout;
	}

	public static String getCurrentTime() {
		return new SimpleDateFormat(TIME_FORMAT).format(new Date());
	}

	/** 当前时间，单位秒 */
	public static long getCurrentStrTime() {
		// Whole seconds since the epoch, truncated, in the same unit as getTime and getStrTime.
		return System.currentTimeMillis() / 1000;
	}

	/** "yyyy-MM-dd HH:mm:ss"转为秒，格式不对时为0 */
	public static long getTime(String time) {
		try {
			// Null or unparsable text lands in the catch and gives 0; milliseconds are dropped by
			// the integer division.
			return new SimpleDateFormat(TIME_FORMAT).parse(time).getTime() / 1000;
		} catch (Exception e) {
			return 0;
		}
	}

	/** 秒转为"yyyy-MM-dd HH:mm:ss" */
	public static String getStrTime(String seconds) {
		try {
			// The seconds value is multiplied by 1000 to get epoch milliseconds; a null or
			// non-numeric string gives "" instead of throwing.
			return new SimpleDateFormat(TIME_FORMAT).format(new Date(Long.parseLong(seconds) * 1000));
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/** 生成订单号：时间加随机数 */
	public static String getOutTradeNo() {
		// Fourteen timestamp digits followed by a random number zero-padded to four digits (42
		// becomes "0042"), for 18 characters in total.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ String.format("%04d", new Random().nextInt(10000));
	}

	/** 取出字符串中的数字，如"￥12.5元"为"12.5"，没有时为"0" */
	public static String getDigitfromString(String text) {
		// Only the first number is returned: "3张共120元" gives "3", and null or text without digits
		// gives "0".
		Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(text == null ? "" : text);
		return m.find() ? m.group() : "0";
	}

	/** CARD_NAME中可用的证件类型，以逗号分隔 */
	public static String[] getCradType(String cardNames) {
		List<String> types = new ArrayList<String>();
		if (cardNames != null) {
			// Splits on ASCII or full-width commas and semicolons and on 、, trims each part and
			// drops blanks: "身份证，护照,," gives [身份证, 护照], and null gives an empty array.
			for (String s : cardNames.split("[,，;；、]")) {
				if (s.trim().length() > 0)
					types.add(s.trim());
			}
		}
		return types.toArray(new String[types.size()]);
	}

	/** 与getCradType一一对应的证件号码规则（正则） */
	public static String[] getCradRule(String cardNames) {
		// Reuses getCradType so that rules[i] always belongs to types[i]; 身份证 gets the
		// 18-character rule (17 digits, then a digit or X), and every other type only needs
		// non-blank text.
		String[] types = getCradType(cardNames);
		String[] rules = new String[types.length];
		for (int i = 0; i < types.length; i++)
			rules[i] = types[i].equals("身份证") ? IDCARD_RULE : "^\\S+$";
		return rules;
	}

	/** 票的报价（第二个结果集，列TYPEID、ST_DATE、NUMS、UNIT_PRICE），全部行 */
	public static ArrayList<ETicketPricesBean> getTicketUnitPrice(AsynGetDatafromServer data) {
		// A null type id makes getPrices keep every row of the second result set.
		return getPrices(data, null);
	}

	/** 第row行票品（第一个结果集）的报价 */
	public static ArrayList<ETicketPricesBean> getTicketUnitPrice(AsynGetDatafromServer data, int row) {
		// TYPEID is read from the data's current result set before getPrices switches to the
		// second one, so the data must still point at the product list.
		return getPrices(data, data.getItem(row, "TYPEID"));
	}

	private static ArrayList<ETicketPricesBean> getPrices(AsynGetDatafromServer data, String typeId) {
		ArrayList<ETicketPricesBean> list = new ArrayList<ETicketPricesBean>();
		// Index 1 selects the price result set; getDataSize and getItem refer to it until the
		// index is reset below.
		data.setIndex(1);
		for (int i = 0; i < data.getDataSize(); i++) {
			if (typeId == null || typeId.equals(data.getItem(i, "TYPEID")))
				list.add(new ETicketPricesBean(data.getItem(i, "ST_DATE"), data.getItem(i, "NUMS"),
						data.getItem(i, "UNIT_PRICE")));
		}
		// 其余数据都从第一个结果集读取
		data.setIndex(0);
		return list;
	}

	/**
	 * 当前适用的单价：systemTime早于报价日期且数量达到起购张数的报价中，日期最早的，
	 * 同一日期取起购张数最多的。没有时为""
	 */
	public static String getCurrentPrice(ArrayList<ETicketPricesBean> prices, int count, String systemTime) {
		// Offers whose nums is not an integer are skipped, and dates are compared as strings, so
		// systemTime and ST_DATE must share one sortable format. Example with systemTime before
		// D1, D1 before D2, and count 5: (D1, 10) fails the quantity test, (D2, 1) is taken first,
		// then (D2, 5) replaces it because it has the same date and more nums, so its price is
		// returned.
		ETicketPricesBean best = null;
		if (prices != null && systemTime != null) {
			for (ETicketPricesBean p : prices) {
				int nums;
				try {
					nums = Integer.parseInt(p.getNums().trim());
				} catch (RuntimeException e) {
					continue;
				}
				if (p.getSt_date() == null || systemTime.compareTo(p.getSt_date()) >= 0 || count < nums)
					continue;
				if (best == null || p.getSt_date().compareTo(best.getSt_date()) < 0
						|| p.getSt_date().equals(best.getSt_date()) && nums > Integer.parseInt(best.getNums().trim()))
					best = p;
			}
		}
		// No qualifying offer, or a chosen offer without a unit price, gives "".
		return best == null || best.getUnit_price() == null ? "" : best.getUnit_price();
	}
}
