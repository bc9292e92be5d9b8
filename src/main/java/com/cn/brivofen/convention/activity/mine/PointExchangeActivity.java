/*
 * Shows the point-exchange layout under its title and puts a point-record icon in the title bar's
 * right-hand image. Its click listener has an empty body, and no data is loaded.
 */
package com.cn.brivofen.convention.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;

public class PointExchangeActivity extends BaseActivity{

	private ImageView rightBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView runs, or findViewById returns null and the icon
		// setup below fails.
		setContentView(R.layout.point_exchange);
		initView();
		initData();
	}

	@Override
	public void initView() {
		initTitle(getString(R.string.point_exchange), true, false);

		rightBtn = (ImageView) findViewById(R.id.details_imageview_right);
		// The right-hand image is shown explicitly, because this screen uses it for the record
		// icon.
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setImageResource(R.drawable.selector_point_record);
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
	}

	@Override
	public void initData() {
		
	}

	
}
