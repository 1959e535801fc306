/*
 * Converts dp to pixels and logs screen metrics, using the display metrics of the context most
 * recently passed to getInstance.
 */
package com.melreria.tools;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与密度工具
 */
public class DensityUtil {

	private static final DensityUtil instance = new DensityUtil();

	private DisplayMetrics mMetrics;

	public static DensityUtil getInstance(Context context) {
		instance.mMetrics = context.getResources().getDisplayMetrics();
		return instance;
	}

	public int dip2px(float dpValue) {
		// Rounds to the nearest pixel; for example, 3 dp at density 1.5 gives (int)(4.5+0.5)=5 px.
		return (int) (dpValue * mMetrics.density + 0.5f);
	}

	/**
	 * 打印当前手机屏幕的尺寸和密度
	 */
	public void showRealDeviceInfo() {
		ToolLogCat.i("屏幕 %dx%d, 密度 %.2f, densityDpi %d", mMetrics.widthPixels,
				mMetrics.heightPixels, mMetrics.density, mMetrics.densityDpi);
	}
}
