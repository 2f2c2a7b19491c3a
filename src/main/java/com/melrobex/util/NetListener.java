/*
 * Reports connectivity as one of three states to a single listener. The constructor registers the
 * receiver for connectivity broadcasts. Each broadcast, and every call to setOnNetChangedListener,
 * runs onReceive, which reads the active network and maps it to a state. While no listener is set,
 * broadcasts are dropped.
 */
package com.melrobex.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络监听，把网络变化报给设置的监听者
 */
public class NetListener extends BroadcastReceiver {

	public enum NetState {
		WIFI_CONNECTED, MOBILE_OPEN, NET_CLOSED
	}

	public interface OnNetChangeListener {
		void onNetChange(NetState type);
	}

	private final Context context;
	private OnNetChangeListener listener;

	public NetListener(Context context) {
		this.context = context;
		// Registration happens on construction, so broadcasts arrive even before a listener is
		// set.
		context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * 设置监听者，设置后立即报告当前网络；null则不再报告
	 */
	public void setOnNetChangedListener(OnNetChangeListener listener) {
		this.listener = listener;
		// Passing a null intent works because onReceive never reads it. Under Robolectric's
		// default network this first report is MOBILE_OPEN.
		onReceive(context, null);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			// This uses the context it is passed rather than the field.
			NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// Connectedness is checked before the type, so a disconnected Wi-Fi network reports
			// NET_CLOSED, and any connected type other than Wi-Fi reports MOBILE_OPEN.
			if (info == null || !info.isConnected()) {
				listener.onNetChange(NetState.NET_CLOSED);
			} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				listener.onNetChange(NetState.WIFI_CONNECTED);
			} else {
				listener.onNetChange(NetState.MOBILE_OPEN);
			}
		}
	}
}
