/*
 * A small replacement of the kobjects library's Base64, written for this project: called members only.
 * It is not the library's code; it was written from how the app calls it (encode of a byte array, and
 * decode for base64 values in SOAP answers).
 */
package org.kobjects.base64;

/**
 * Standard base64 (RFC 4648 alphabet, '=' padding, no line breaks).
 */
public class Base64 {

	private static final char[] ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	private static final int[] VALUES = new int[128];

	static {
		java.util.Arrays.fill(VALUES, -1);
		for (int i = 0; i < ALPHABET.length; i++) {
			VALUES[ALPHABET[i]] = i;
		}
	}

	/** Encodes all of data; an empty array gives "". */
	public static String encode(byte[] data) {
		StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
		int i = 0;
		for (; i + 2 < data.length; i += 3) {
			int n = ((data[i] & 0xff) << 16) | ((data[i + 1] & 0xff) << 8) | (data[i + 2] & 0xff);
			sb.append(ALPHABET[(n >> 18) & 63]).append(ALPHABET[(n >> 12) & 63])
					.append(ALPHABET[(n >> 6) & 63]).append(ALPHABET[n & 63]);
		}
		int rest = data.length - i;
		if (rest == 1) {
			int n = (data[i] & 0xff) << 16;
			sb.append(ALPHABET[(n >> 18) & 63]).append(ALPHABET[(n >> 12) & 63]).append("==");
		} else if (rest == 2) {
			int n = ((data[i] & 0xff) << 16) | ((data[i + 1] & 0xff) << 8);
			sb.append(ALPHABET[(n >> 18) & 63]).append(ALPHABET[(n >> 12) & 63])
					.append(ALPHABET[(n >> 6) & 63]).append('=');
		}
		return sb.toString();
	}

	/**
	 * Decodes s; white space is skipped, decoding stops at the first '='. Any other character outside the
	 * alphabet throws IllegalArgumentException.
	 */
	public static byte[] decode(String s) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(s.length() * 3 / 4);
		int bits = 0;
		int count = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '=') {
				break;
			}
			if (Character.isWhitespace(c)) {
				continue;
			}
			int v = c < 128 ? VALUES[c] : -1;
			if (v < 0) {
				throw new IllegalArgumentException("Not a base64 character: '" + c + "' at " + i);
			}
			bits = (bits << 6) | v;
			count++;
			if (count == 4) {
				out.write((bits >> 16) & 0xff);
				out.write((bits >> 8) & 0xff);
				out.write(bits & 0xff);
				bits = 0;
				count = 0;
			}
		}
		if (count == 2) {
			out.write((bits >> 4) & 0xff);
		} else if (count == 3) {
			out.write((bits >> 10) & 0xff);
			out.write((bits >> 2) & 0xff);
		} else if (count == 1) {
			throw new IllegalArgumentException("Truncated base64 input");
		}
		return out.toByteArray();
	}
}
