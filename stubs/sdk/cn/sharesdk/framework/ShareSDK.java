/*
 * Stand-in for the ShareSDK sharing SDK's entry point, which no registry serves: initSDK has
 * nothing to set up here; sharing itself goes through OnekeyShare.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private ShareSDK() {
	}

	public static void initSDK(Context ctx) {
	}
}
