package com.melreria.base;

import android.content.BroadcastReceiver;

/**
 * 简化BroadcastReceiver
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

	/** 加上TAG前缀 */
	protected final String TAG = getClass().getSimpleName();

}
