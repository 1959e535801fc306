package com.melreria.base;

import android.app.Service;

/**
 * 简化Service
 */
public abstract class BaseService extends Service {
	
	/** 加上TAG前缀 */
	protected final String TAG = getClass().getSimpleName();
	
}
