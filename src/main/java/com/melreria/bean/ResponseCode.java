/*
 * Holder for a server reply; Gson reads its message from the JSON key Message.
 */
package com.melreria.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 服务器的应答
 */
public class ResponseCode {

	@SerializedName("Message")
	private String message;

	public String getMessage() {
		return message;
	}
}
