/*
 * Base for screens that share a title bar, one tracked loading dialog, and server actions for
 * following, commenting and leaving messages. Subclasses supply initView and initData, and the
 * title helpers find their views only after the subclass has set its content. The server actions
 * post through VolleyUtil and report to the caller's Handler: 15, 16 or 18 on success, and 11 when
 * the reply lacks MESSAGE or the request fails. VolleyUtil also sends 9 or 10, so a failed request
 * produces both 9 and 11.
 */
package com.cn.brivofen.convention.activity.utils.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.bean.UserInfoBean;
import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.utils.CommenMethods;
import com.cn.brivofen.convention.activity.utils.GsonUtil;
import com.cn.brivofen.convention.activity.utils.SharedPreferencesManager;
import com.cn.brivofen.convention.activity.utils.VolleyUtil;
import com.cn.brivofen.convention.activity.view.MessagePopupWindow;

import java.util.HashMap;
import java.util.Map;

/**
 * 界面的基类：标题栏（details_imageview_gohome / details_textview_title / details_imageview_right）、
 * 加载对话框、关注、评论与留言。不设置内容，子类在onCreate中自己setContentView并调用initView、initData。
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Only the latest dialog is kept; showProgressDialog closes any earlier one first so none is
	 * left open without a reference.
	 */
	protected Dialog progressDialog;

	public abstract void initView();

	public abstract void initData();

	public void showProgressDialog() {
		CommenMethods.dismisProgressDialog(progressDialog);
		progressDialog = CommenMethods.showProgressDialog(this);
	}

	public void dismisProgressDialog() {
		CommenMethods.dismisProgressDialog(progressDialog);
	}

	/**
	 * 设置标题，显示或隐藏返回键（关闭界面）和右侧按钮
	 */
	public void initTitle(String title, boolean showBack, boolean showRight) {
		// A null title is shown as empty text.
		setTitle(title == null ? "" : title);
		setTitleButtonVisible(showBack, showRight);
	}

	public void setTitleButtonVisible(boolean showBack, boolean showRight) {
		View back = findViewById(R.id.details_imageview_gohome);
		if (back != null) {
			back.setVisibility(showBack ? View.VISIBLE : View.GONE);
			// The back view always closes this activity, whether it is shown or hidden.
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		View right = findViewById(R.id.details_imageview_right);
		if (right != null)
			right.setVisibility(showRight ? View.VISIBLE : View.GONE);
	}

	// 标题写到标题栏中
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// Before setContentView there is no decor view, so only the activity title is set and the
		// bar text has to be set again later.
		if (getWindow().peekDecorView() != null) {
			TextView titleView = (TextView) findViewById(R.id.details_textview_title);
			if (titleView != null)
				titleView.setText(title);
		}
	}

	public void setTitleBackgroud(int colorId) {
		View titleView = findViewById(R.id.details_textview_title);
		if (titleView != null)
			((View) titleView.getParent()).setBackgroundColor(getResources().getColor(colorId));
	}

	public boolean checkInternetConnection() {
		return CommenMethods.checkInternetConnection(getApplicationContext());
	}

	public boolean isEmpty(String str) {
		// Text made only of whitespace counts as non-empty.
		return str == null || str.length() == 0;
	}

	public String getStringByResourcesID(int id) {
		return getResources().getString(id);
	}

	/**
	 * 确认对话框，点确定时执行onOk
	 */
	public void createDialog(Context context, String message, DialogInterface.OnClickListener onOk) {
		new AlertDialog.Builder(context).setTitle(R.string.dialog_title).setMessage(message)
				.setPositiveButton(R.string.dialog_button_ok, onOk)
				.setNegativeButton(R.string.dialog_button_cancel, null).show();
	}

	/**
	 * 关注：type为关注对象的类型，idName=id为关注对象。成功时handler收到15
	 */
	public void goToAttention(final Handler handler, String type, String idName, String id, String confId) {
		// idName is used as the form key for id, so the caller picks which id field the server
		// receives; a missing member id is null here and goes out as an empty value.
		Map<String, String> params = new HashMap<String, String>();
		params.put("TYPE", type);
		params.put("CONF_ID", confId);
		params.put(idName, id);
		params.put("MEMBER_ID", getMemberId());
		new VolleyUtil(this, handler).getDataFromServer(Constant.attention, params, new VolleyUtil.VolleyJsonCallback() {
			@Override
			public void onSuccess(String result) {
				Map<String, Object> map = GsonUtil.toMap(result);
				// A reply without MESSAGE, including unparsable JSON that toMap turns into an
				// empty map, is reported as 11; any MESSAGE other than exactly "ok" is shown as a
				// toast, and the handler gets nothing.
				if (!map.containsKey("MESSAGE")) {
					handler.sendEmptyMessage(11);
				} else if (map.get("MESSAGE").toString().equals("ok")) {
					handler.sendEmptyMessage(15);
				} else {
					Toast.makeText(BaseActivity.this, map.get("MESSAGE").toString(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailed(String result) {
				handler.sendEmptyMessage(11);
			}
		});
	}

	/**
	 * 弹出输入框发表评论（kind 0）或留言（kind 1）。
	 * 评论成功时handler收到16，Bundle中NUM为新的评论数；留言成功时收到18
	 */
	public void showPopupWindow(final String type, final String idName, final String id, final String confId,
			final Handler handler, final int kind) {
		// A one-element array lets the click listener reach the popup that is still being
		// constructed.
		final MessagePopupWindow[] popup = new MessagePopupWindow[1];
		popup[0] = new MessagePopupWindow(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = popup[0].edit_message.getText().toString().trim();
				// Blank or whitespace-only input is rejected before any request is made.
				if (content.length() == 0) {
					Toast.makeText(BaseActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
					return;
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("TYPE", type);
				params.put("CONF_ID", confId);
				params.put(idName, id);
				params.put("MEMBER_ID", getMemberId());
				params.put("CONTENT", content);
				new VolleyUtil(BaseActivity.this, handler).getDataFromServer(
						kind == 0 ? Constant.addComment : Constant.addLeaveWord, params,
						new VolleyUtil.VolleyJsonCallback() {
							@Override
							public void onSuccess(String result) {
								Map<String, Object> map = GsonUtil.toMap(result);
								if (!map.containsKey("MESSAGE")) {
									handler.sendEmptyMessage(11);
								} else if (map.get("MESSAGE").toString().equalsIgnoreCase("ok")) {
									popup[0].dismiss();
									Message msg = handler.obtainMessage(kind == 0 ? 16 : 18);
									if (kind == 0) {
										Bundle b = new Bundle();
										// NUM is passed as text and is "" when the server omits
										// it.
										b.putString("NUM", map.containsKey("NUM") ? map.get("NUM").toString() : "");
										msg.setData(b);
									}
									handler.sendMessage(msg);
								} else {
									Toast.makeText(BaseActivity.this, map.get("MESSAGE").toString(), Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailed(String result) {
								handler.sendEmptyMessage(11);
							}
						});
			}
		});
		// Resize mode keeps the input above the soft keyboard.
		popup[0].setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popup[0].setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Undoes the dimming however the popup is closed.
				setWindowAlpha(1.0f);
			}
		});
		// Dims the activity while the popup is open; the listener above restores full opacity.
		setWindowAlpha(0.7f);
		popup[0].showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	private void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}

	private String getMemberId() {
		UserInfoBean user = SharedPreferencesManager.Getinstance(this).GetUserInfo();
		// Null when no user info is stored.
		return user == null ? null : user.getMEMBER_ID();
	}
}
