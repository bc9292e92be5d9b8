/*
 * Full-width, focusable popup with a message field and a send button on a translucent background.
 * Send clicks go to the caller's listener. A release touch above pop_layout closes the popup and
 * sets the activity window alpha back to 1.0. A text watcher changes the send button's look once
 * text is typed.
 */
package com.cn.brivofen.convention.activity.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cn.brivofen.convention.activity.R;

public class MessagePopupWindow extends PopupWindow {

	private View mView;
	public EditText edit_message;
	private Button bt_send;
	private ImageView img_camera;
	private ImageView img_photo;
 

	public MessagePopupWindow(final Activity context, View.OnClickListener itemsOnClick) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.popup_message, null);
		edit_message = (EditText) mView.findViewById(R.id.edit_message);
		img_camera = (ImageView)mView.findViewById(R.id.img_camera);
		img_photo = (ImageView)mView.findViewById(R.id.img_photo);
		bt_send = (Button) mView.findViewById(R.id.bt_send);

		// Only the send button is wired to the caller's listener; the camera and photo images get
		// no listener here.
		bt_send.setOnClickListener(itemsOnClick);

		// 设置弹出窗体的View
		this.setContentView(mView);
		// 设置弹出窗体的宽
		this.setWidth(WindowManager.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.anim.pump_top);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x38000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		edit_message.addTextChangedListener(textwatcher);
		
		// 点击弹出区域以外时关闭窗体并恢复窗口透明度
		mView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Compares the touch y in mView's coordinates with pop_layout's top; only an
				// ACTION_UP above that line dismisses.
				int height = mView.findViewById(R.id.pop_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
						WindowManager.LayoutParams lp = context.getWindow()
								.getAttributes();
						lp.alpha = 1.0f;
						context.getWindow().setAttributes(lp);
					}
				}
				// Returning true consumes every touch on mView, whether or not it dismissed.
				return true;
			}
		});

	}
	TextWatcher textwatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Sets the published background only on changes that leave text; nothing here resets
			// it when the field is emptied.
			if(s.length() > 0)
			{
				bt_send.setBackgroundResource(R.drawable.news_published);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			
		}
	};



}
