/*
 * Process-wide singleton list of activities opened during a flow; addActivity registers one, and
 * exit finishes every registered activity still running and empties the list.
 */
package com.cn.brivofen.convention.activity.utils.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//记录登录、注册等流程中打开的界面，流程结束时一起关闭（不结束进程）
public class SysApplication {

	private static SysApplication instance;
	private List<Activity> activities = new ArrayList<Activity>();

	private SysApplication() {
	}

	public static synchronized SysApplication getInstance() {
		if (instance == null)
			instance = new SysApplication();
		return instance;
	}

	public void addActivity(Activity activity) {
		// 去掉已销毁的界面
		for (Iterator<Activity> it = activities.iterator(); it.hasNext();) {
			// Pruning destroyed entries on each add keeps closed screens from piling up in the
			// list.
			if (it.next().isDestroyed())
				it.remove();
		}
		activities.add(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			if (!activity.isFinishing())
				activity.finish();
		}
		activities.clear();
	}
}
