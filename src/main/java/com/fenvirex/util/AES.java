package com.fenvirex.util;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密：用于请求签名（_Sign）。
 */
public class AES {

	/**
	 * Encrypts the UTF-8 bytes of content with AES/ECB/PKCS5Padding and returns the cipher text
	 * as Base64 without line breaks. The key is the first 16 UTF-8 bytes of password, padded
	 * with zero bytes when shorter.
	 */
	public static String encryptAES(String content, String password) throws Exception {
		byte[] key = Arrays.copyOf(password.getBytes("UTF-8"), 16);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		byte[] result = cipher.doFinal(content.getBytes("UTF-8"));
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}
}
