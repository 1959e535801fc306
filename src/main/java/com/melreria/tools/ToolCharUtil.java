/*
 * Reports whether a string contains at least one character from the CJK ideograph, CJK symbol and
 * punctuation, or halfwidth and fullwidth blocks.
 */
package com.melreria.tools;

/**
 * 字符工具
 */
public class ToolCharUtil {

	/**
	 * 文本中是否含有中文字符
	 */
	public static boolean isChinese(String text) {
		for (int i = 0; i < text.length(); i++) {
			Character.UnicodeBlock block = Character.UnicodeBlock.of(text.charAt(i));
			// The fullwidth block also covers fullwidth Latin letters, so a fullwidth A counts
			// here; empty text returns false.
			if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
					|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
					|| block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
					|| block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
					|| block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
				return true;
			}
		}
		return false;
	}
}
