/*
 * Stand-in for the JPush push SDK's JPushInterface, which no registry serves: no push connection
 * is made; the debug flag is recorded and init is only logged.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

	private static final String TAG = "JPushInterface";

	private static volatile boolean debugMode;

	private JPushInterface() {
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
		Log.i(TAG, "setDebugMode: " + debug);
	}

	public static void init(Context context) {
		Log.i(TAG, "init for " + context.getPackageName()
				+ (debugMode ? " (debug mode)" : ""));
	}
}
