/*
 * Fills a TabHost with one TextView indicator per tab id and keeps the chosen tab highlighted. The
 * arrays are parallel by tab index: intents, and either tabnames or titleimageIds, need at least
 * tabids.length entries. Tab 0 starts red and the rest grey. On each change, the listener moves
 * the red colour to the chosen tab and, when both label and tabnames are given, shows that tab's
 * name in label.
 */
package com.cn.brivofen.convention.activity.ticket.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TabHost;
import android.widget.TextView;

import com.cn.brivofen.convention.activity.R;

public class TabActivityManager {
	
	public static void InitialTabhost(final String[] tabids, final String[] tabnames,
			final Intent[] intents,final Context context, final TabHost tabHost, final TextView label, final int[] titleimageIds) {

			final TextView[] textViews = new TextView[tabids.length];
			for(int i=0;i<tabids.length;i++){
				textViews[i] = new TextView(context);
				// Without names, each indicator shows the background from titleimageIds instead of
				// text.
				if(tabnames != null){
					textViews[i].setText(tabnames[i]);
					textViews[i].setBackgroundResource(R.drawable.selector_tabhost_menu);
				}else{
					textViews[i].setBackgroundResource(titleimageIds[i]);
				}
				textViews[i].setGravity(Gravity.CENTER);
				textViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);//字体大小20
				if (i==0) {
					textViews[i].setTextColor(Color.rgb(221, 38, 37));
				} else {
					textViews[i].setTextColor(Color.rgb(153, 153, 153));
				}
				textViews[i].setPadding(5, 5, 5, 5);
				tabHost.addTab(tabHost
						.newTabSpec(tabids[i])
						.setIndicator(textViews[i]) .setContent(intents[i]));
			}
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				for (int i = 0; i < tabids.length; i++) {
					if (tabids[i].equals(tabId)) {
						tabHost.setCurrentTab(i);
						if(label != null && tabnames != null){
							label.setText(tabnames[i]);
						}
						for (int j = 0; j < tabids.length; j++) {
							if (i == j) {
								textViews[j].setTextColor(Color.rgb(221, 38, 37));
							} else {
								textViews[j].setTextColor(Color.rgb(153, 153, 153));
							}
						}
					}
				}
			}
		});

	}
}
