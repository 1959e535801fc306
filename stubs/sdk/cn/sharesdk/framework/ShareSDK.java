/*
 * Stand-in for the ShareSDK sharing SDK's entry point, which no registry serves: initSDK only
 * remembers the application context; sharing itself goes through OnekeyShare.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static Context context;

	private ShareSDK() {
	}

	public static void initSDK(Context ctx) {
		if (ctx != null) {
			Context app = ctx.getApplicationContext();
			context = app != null ? app : ctx;
		}
	}
}
