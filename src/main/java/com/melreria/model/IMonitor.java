/*
 * Contract for something started and stopped against an Android Context.
 */
package com.melreria.model;

import android.content.Context;

public interface IMonitor {
	void startMonitor(Context ctx);
	void stopMonitor(Context ctx);
}
