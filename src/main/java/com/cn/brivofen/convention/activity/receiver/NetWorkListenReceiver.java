/*
 * Turns each broadcast this receiver gets into one of two app-defined broadcasts. It checks the
 * device's active network, then sends NETWORK_CONNECTION or NETWORK_DISCONNECTION so other
 * receivers only need to listen for those actions.
 */
package com.cn.brivofen.convention.activity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

//广播接收者
public class NetWorkListenReceiver extends BroadcastReceiver{
	public static final String NETWORK_CONNECTION="com.yuanhua.NetworkListenReceiver.connection";
	public static final String NETWORK_DISCONNECTION="com.yuanhua.NetworkListenReceiver.disconnection";
	@Override
	public void onReceive(Context context, Intent intent) {
		 // Each received broadcast sends exactly one action. The new intent carries no extras, so
		 // listeners learn only the state, not which network is active.
		 boolean isConnected=checkInternetConnection(context);
         if (isConnected) {
             Intent i=new Intent();
             i.setAction(NETWORK_CONNECTION);
             context.sendBroadcast(i);
         }else{
        	 Intent i=new Intent();
        	 i.setAction(NETWORK_DISCONNECTION);
             context.sendBroadcast(i);
         }

	}
	@Override
	public IBinder peekService(Context myContext, Intent service) {
		return super.peekService(myContext, service);
	}
	/**
	 * Reports connected only when an active network exists and is available. A null from
	 * getActiveNetworkInfo, meaning no active network, counts as disconnected.
	 */
	public boolean checkInternetConnection(Context con) {
     boolean result = true;
     NetworkInfo info = null;
     if (result) {
         ConnectivityManager cm2 = (ConnectivityManager) con
                 .getSystemService(Context.CONNECTIVITY_SERVICE);
         info = cm2.getActiveNetworkInfo();
     }
     return (info != null && info.isAvailable()) ? true : false;
	}

}
