/*
 * Keeps one cached connection flag for the whole app. startMonitor reads the current state and
 * registers a receiver for connectivity broadcasts, each broadcast rereads the state, and
 * isConnected returns the last value seen. Only one context is registered at a time, because
 * starting again first unregisters the previous one.
 */
package com.melreria.common;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.melreria.base.BaseBroadcastReceiver;
import com.melreria.model.IMonitor;
import com.melreria.tools.ToolLogCat;
import com.melreria.tools.ToolNetwork;

/**
 * 网络状态监听
 */
@SuppressWarnings("deprecation")
public class NetworkMonitor implements IMonitor {

	private static final NetworkMonitor instance = new NetworkMonitor();

	private boolean connected;
	private Context mContext;

	private final BaseBroadcastReceiver mReceiver = new BaseBroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rereads the state from ConnectivityManager instead of relying on the intent's
			// extras.
			connected = ToolNetwork.getInstance().init(context).isConnected();
			ToolLogCat.i("%s: 网络连接状态=%s", TAG, connected);
		}
	};

	public static NetworkMonitor getInstance() {
		return instance;
	}

	@Override
	public void startMonitor(Context ctx) {
		if (mContext != null) {
			stopMonitor(mContext);
		}
		mContext = ctx;
		connected = ToolNetwork.getInstance().init(ctx).isConnected();
		ctx.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void stopMonitor(Context ctx) {
		// A null mContext means nothing is registered, so a repeated stop does nothing.
		if (mContext != null) {
			ctx.unregisterReceiver(mReceiver);
			mContext = null;
		}
	}

	/**
	 * 当前网络是否连接
	 */
	public boolean isConnected() {
		return connected;
	}
}
