/*
 * Shows short and long toasts through the application context, a toast with a custom background,
 * and one loading dialog at a time held in a static field. loading closes any dialog already
 * showing before it creates a new one. closeLoading can be called when nothing is showing.
 */
package com.melreria.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melreria.QJTApplication;
import com.melreria.R;
import com.melreria.view.LoadingDialog;

/**
 * 提示工具: Toast 与加载对话框
 */
public class ToolAlert {

	private static LoadingDialog mLoadingDialog;

	public static void toastShort(String msg) {
		Toast.makeText(QJTApplication.gainContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public static void toastLong(String msg) {
		Toast.makeText(QJTApplication.gainContext(), msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 以给定背景显示短Toast
	 */
	public static void toastShort(Context context, String msg, Drawable background) {
		// Uses the caller's context to inflate the view, unlike the plain toasts, which use the
		// application context.
		View view = LayoutInflater.from(context).inflate(R.layout.view_toast_notification, null);
		view.findViewById(R.id.llayoutToastBackgroud).setBackground(background);
		((TextView) view.findViewById(R.id.txtMsg)).setText(msg);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * 无网络提示
	 */
	public static void toastShortNet() {
		toastShort(QJTApplication.gainContext().getString(R.string.pls_check_network));
	}

	public static void loading(Context context, String msg) {
		loading(context, msg, true);
	}

	public static void loading(Context context, String msg, boolean cancelable) {
		// Closing first means a second loading call replaces the first dialog instead of leaving
		// it on screen.
		closeLoading();
		mLoadingDialog = new LoadingDialog(context);
		mLoadingDialog.setTitle(msg);
		mLoadingDialog.setCancelable(cancelable);
		mLoadingDialog.show();
	}

	public static void closeLoading() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		// Drops the reference even when the dialog was no longer showing.
		mLoadingDialog = null;
	}
}
