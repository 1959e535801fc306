/*
 * Looks up resource ids by name and type in the application's own package, where getIdentifier
 * returns 0 if no such resource exists.
 */
package com.melreria.tools;

import android.content.Context;

import com.melreria.QJTApplication;

/**
 * 按名称取资源id
 */
public class ToolResource {

	private static int getId(String name, String type) {
		Context context = QJTApplication.gainContext();
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getStringId(String name) {
		return getId(name, "string");
	}

	public static int getStyleId(String name) {
		return getId(name, "style");
	}
}
