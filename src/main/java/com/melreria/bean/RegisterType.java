/*
 * Purpose of an SMS code request, with its integer send type: REGISTER is 1 and FORGOT is 2.
 */
package com.melreria.bean;

/**
 * 短信验证码的用途
 */
public enum RegisterType {
	REGISTER(1), FORGOT(2);

	private final int sendType;

	RegisterType(int sendType) {
		this.sendType = sendType;
	}

	public int getSendType() {
		return sendType;
	}
}
