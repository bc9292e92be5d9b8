/*
 * A ViewPager whose touch interception turns an IllegalArgumentException from the support
 * ViewPager into "not intercepted" instead of letting it propagate.
 */
package com.cn.brivofen.convention.activity.view.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

//页面内容自己处理多点触摸（如缩放图片）时，忽略ViewPager因此抛出的异常
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false leaves the gesture with the child page, as if the pager had never
			// wanted it.
			return false;
		}
	}
}
