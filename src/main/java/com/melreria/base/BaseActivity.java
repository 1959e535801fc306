/*
 * Base for activities that keeps AppManager's stack in step with the lifecycle: each activity is
 * added in onCreate and removed in onDestroy, so finishAllActivity reaches every open screen
 * derived from this class.
 */
package com.melreria.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.melreria.AppManager;
import com.melreria.QJTApplication;

/**
 * 所有界面的基类: 加入/移出 AppManager 的Activity栈
 */
public class BaseActivity extends Activity {

	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		AppManager.get().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.get().removeActivity(this);
		super.onDestroy();
	}

	public Context getContext() {
		return mContext;
	}

	public QJTApplication getQJTApplication() {
		return (QJTApplication) getApplication();
	}
}
