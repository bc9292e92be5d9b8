/*
 * Shows the new-address layout under its title. Nothing is loaded or bound, because initData is
 * empty.
 */
package com.cn.brivofen.convention.activity.mine;

import android.os.Bundle;

import com.cn.brivofen.convention.activity.R;
import com.cn.brivofen.convention.activity.utils.activity.BaseActivity;

public class NewAddressActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set first so that any views initView looks up already exist.
		setContentView(R.layout.new_address);
		initView();
		initData();
	}

	@Override
	public void initView() {
		initTitle(getString(R.string.newaddress), true, false);
		
	}

	@Override
	public void initData() {
		
	}
}
