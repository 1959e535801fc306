/*
 * Logs under one settable tag, formatting the message with String.format only when arguments are
 * given.
 */
package com.melreria.tools;

import android.util.Log;

/**
 * 日志工具: 统一的tag, 消息可带 String.format 参数
 */
public class ToolLogCat {

	private static String tag = "ToolLogCat";

	public static void setTag(String tag) {
		ToolLogCat.tag = tag;
	}

	private static String format(String msg, Object... args) {
		// With no arguments the message is logged as it is, so a % sign in it needs no escaping.
		return args == null || args.length == 0 ? msg : String.format(msg, args);
	}

	public static void d(String msg, Object... args) {
		Log.d(tag, format(msg, args));
	}

	public static void i(String msg, Object... args) {
		Log.i(tag, format(msg, args));
	}

	public static void e(String msg, Object... args) {
		Log.e(tag, format(msg, args));
	}
}
