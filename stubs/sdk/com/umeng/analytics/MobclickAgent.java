/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent, which no registry serves: nothing is sent
 * anywhere; the call is only logged.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	private MobclickAgent() {
	}

	public static void onKillProcess(Context context) {
		Log.i(TAG, "onKillProcess: analytics session closed for "
				+ context.getPackageName());
	}
}
