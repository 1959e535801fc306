/*
 * Exposes the shared AppUncaughtException crash handler, built with the application context, as a
 * plain uncaught-exception handler.
 */
package com.melreria;

/**
 * 应用异常处理器: 与 AppUncaughtException 是同一个处理器
 */
public class AppException {

	public static Thread.UncaughtExceptionHandler getAppExceptionHandler() {
		return AppUncaughtException.getInstance(QJTApplication.gainContext());
	}
}
