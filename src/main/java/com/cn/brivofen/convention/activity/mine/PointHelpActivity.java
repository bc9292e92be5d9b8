/*
 * Shows the point rules layout under its title. MyPointActivity opens it from its help icon, and
 * it loads no data.
 */
package com.cn.brivofen.convention.activity.mine;

import android.os.Bundle;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;

public class PointHelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before initView so that the title views exist when they are set.
		setContentView(R.layout.point_introduction);
		initView();
		initData();
	}

	@Override
	public void initView() {
		initTitle(getString(R.string.point_introduction), true, false);

	}

	@Override
	public void initData() {
		
	}
}
