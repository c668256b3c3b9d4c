package com.fenvirex.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密：用于请求参数_Key（AppConstants与AppConstants_Test的ENCRYPTKEY都经此加密）。
 */
public class DES {

	/**
	 * Encrypts the UTF-8 bytes of content with DES/ECB/PKCS5Padding and returns the cipher text
	 * as Base64 without line breaks. The key is built by DESKeySpec from the first 8 UTF-8 bytes
	 * of password, so password needs at least 8 bytes.
	 */
	public static String encryptDES(String content, String password) throws Exception {
		DESKeySpec keySpec = new DESKeySpec(password.getBytes("UTF-8"));
		SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] result = cipher.doFinal(content.getBytes("UTF-8"));
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}
}
