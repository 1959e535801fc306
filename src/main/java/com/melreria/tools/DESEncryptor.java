/*
 * Encrypts text with DES, using the first 8 UTF-8 bytes of the key, ECB mode and PKCS5 padding,
 * and returns the cipher bytes as Base64 with no line breaks.
 */
package com.melreria.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密, 结果为 Base64 文本
 */
public class DESEncryptor {

	public static String encode(String text, String key) {
		try {
			DESKeySpec keySpec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
			byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, including a key shorter than 8 bytes, is raised as an unchecked
			// IllegalStateException.
			throw new IllegalStateException("DES加密失败", e);
		}
	}
}
