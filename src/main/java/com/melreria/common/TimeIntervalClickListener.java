/*
 * Drops clicks that arrive less than one second after the last accepted click on the same listener
 * instance; accepted clicks are passed to onTimeIntervalClick.
 */
package com.melreria.common;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止连续点击: 距上一次有效点击至少间隔一段时间, 才交给 onTimeIntervalClick
 */
public abstract class TimeIntervalClickListener implements View.OnClickListener {

	private static final long INTERVAL = 1000;

	private long mLastClickTime = -1;

	@Override
	public void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		// The value -1 marks that no click has happened yet; for example, with clicks at 5000 and
		// 5600 ms the second is dropped, while a click at 6000 ms passes.
		if (mLastClickTime < 0 || now - mLastClickTime >= INTERVAL) {
			mLastClickTime = now;
			onTimeIntervalClick(v);
		}
	}

	public abstract void onTimeIntervalClick(View v);
}
