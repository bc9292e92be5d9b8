/*
 * Spinner adapter over a fixed string array, using the platform's simple spinner layouts for the
 * closed item and for the drop-down rows.
 */
package com.cn.brivofen.convention.activity.ticket.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 证件类型下拉框
 */
public class SpinnerArrayAdapter extends ArrayAdapter<String> {

	public SpinnerArrayAdapter(Context context, String[] items) {
		super(context, android.R.layout.simple_spinner_item, items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
