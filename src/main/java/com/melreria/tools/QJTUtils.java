/*
 * Splits the part of a URL after the first separator into decoded key/value pairs, returning an
 * empty map when the separator is absent.
 */
package com.melreria.tools;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * URL 工具
 */
public class QJTUtils {

	/**
	 * 取出 url 中 separator 之后的请求参数(已解码)
	 */
	public static Map<String, String> parseURL(String url, char separator) {
		Map<String, String> params = new HashMap<String, String>();
		int start = url.indexOf(separator);
		if (start < 0) {
			return params;
		}
		// For example, parseURL("a.do?x=1&y=a+b#top", '?') gives x=1 and y="a b", because the
		// fragment after # is dropped first.
		String query = url.substring(start + 1);
		int hash = query.indexOf('#');
		if (hash >= 0) {
			query = query.substring(0, hash);
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			// A pair with no = becomes a key with an empty value, and a repeated key keeps its
			// last value.
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			// Replacing + before decoding means an encoded %2B still comes out as a literal plus.
			params.put(Uri.decode(key), Uri.decode(value.replace('+', ' ')));
		}
		return params;
	}
}
