/*
 * Checks user input against three precompiled regular expressions: mobile numbers, passwords and
 * six-digit SMS codes. Each check returns false for null instead of passing it to the matcher.
 */
package com.melreria.tools;

import java.util.regex.Pattern;

/**
 * 输入校验规则
 */
public class ToolString {

	/**
	 * matches() needs the whole string to fit. For example, "13912345678" passes, "12912345678"
	 * fails on its second digit, and a ten-digit number fails on length.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * \S rules out whitespace anywhere in the password, so "abc 123" fails even though its length
	 * is in range.
	 */
	private static final Pattern PASSWORD = Pattern.compile("^\\S{6,16}$");
	private static final Pattern SMS_CODE = Pattern.compile("^\\d{6}$");

	/** 手机号: 1[3-9] 开头共11位数字 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/** 密码: 6到16位, 不含空白 */
	public static boolean isPasswordAvailable(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}

	/** 短信验证码: 6位数字 */
	public static boolean isSmsCodeAvailable(String code) {
		return code != null && SMS_CODE.matcher(code).matches();
	}
}
