/*
 * Shows the address screen. Its title comes from the "title" extra, the back icon closes the
 * screen and the right-hand icon opens NewAddressActivity. initData adds one inflated
 * address_layout view to layout_address, so the screen always shows that single fixed entry.
 */
package com.cn.brivofen.convention.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;

public class MyAddressActivity extends BaseActivity {
	
	private TextView tx_title ;
	private ImageView img_back,img_add;
	private LinearLayout layout_address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_address);
		initView();
		initData();
	}

	@Override
	public void initView() {
		tx_title = (TextView)findViewById(R.id.details_textview_title);
		img_back = (ImageView)findViewById(R.id.details_imageview_gohome);
		// Both icons use separate instances of the same listener class, which acts on the view id.
		img_back.setOnClickListener(new onClickListener());
		img_add = (ImageView)findViewById(R.id.details_imageview_right);
		img_add.setOnClickListener(new onClickListener());
		layout_address = (LinearLayout)findViewById(R.id.layout_address);
	}

	@Override
	public void initData() {
		String title = getIntent().getStringExtra("title");
		tx_title.setText(title);
		LayoutInflater layoutInflater = LayoutInflater.from(MyAddressActivity.this);
		// A null parent means the root's XML layout params are dropped, and addView falls back to
		// layout_address's default params.
		View view = layoutInflater.inflate(R.layout.address_layout, null);
		layout_address.addView(view);
	}
	
	private class onClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.details_imageview_gohome:
				finish();
				break;
			case R.id.details_imageview_right:
				Intent intent = new Intent();
				intent.setClass(MyAddressActivity.this, NewAddressActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
		
	}
}
