/*
 * Hides the soft keyboard for the window that the given view belongs to, so the view should be
 * attached to that window for its token to identify it.
 */
package com.melreria.tools;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具
 */
public class ToolSoftKeyboard {

	/**
	 * 强制隐藏软键盘
	 */
	public static void hideForcedSoftInputFromWindow(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
