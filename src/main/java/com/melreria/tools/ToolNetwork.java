/*
 * Checks connectivity through ConnectivityManager on the context last given to init, so init must
 * be called before isConnected.
 */
package com.melreria.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class ToolNetwork {

	private static final ToolNetwork instance = new ToolNetwork();

	private Context mContext;

	public static ToolNetwork getInstance() {
		return instance;
	}

	public ToolNetwork init(Context context) {
		mContext = context;
		return this;
	}

	/**
	 * 当前是否有可用的网络连接
	 */
	public boolean isConnected() {
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// When there is no active network the result is null, which is reported as not connected.
		return info != null && info.isConnected();
	}
}
