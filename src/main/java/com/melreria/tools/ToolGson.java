/*
 * Wraps one shared Gson instance, and deserialization returns null on malformed JSON or a type
 * mismatch instead of throwing.
 */
package com.melreria.tools;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Gson 工具
 */
public class ToolGson {

	private static final Gson gson = new Gson();

	/**
	 * 把JSON文本转成对象; 不是该对象的JSON时返回null
	 */
	public static <T> T jsonDeserializer(String json, Class<T> clazz) {
		try {
			return gson.fromJson(json, clazz);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
