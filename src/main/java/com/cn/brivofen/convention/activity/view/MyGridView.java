/*
 * GridView that measures all of its rows and reports the full height instead of scrolling.
 */
package com.cn.brivofen.convention.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

//不滚动、显示全部行的GridView，用在ScrollView中
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits a MeasureSpec's 30 size bits,
		// leaving the top two bits for the mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
