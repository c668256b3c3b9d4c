/*
 * Splits text into alternating plain segments and bracketed tags, writing progress to standard
 * output.
 */
package com.fenvirex.util;

public class StringUtil {

	/**
	 * 将‘我的+表情+的’  处理成一个表情数组
	 */
	public static String[] feelReply(String str) {
		if (str.contains("[")) {
			String[] fe = str.split("\\[");
			// Splitting on "[" sizes the array. For example, "ab[x]c" splits into 2 pieces, giving
			// 3 slots filled with "ab", "[x]" and "c", and the copy at the end keeps 3 entries.
			String[] result = new String[fe.length * 2 - 1];
			System.out.println(fe.length);
			for (int i = 0; i < fe.length * 2 - 1; i++) {
				if (str.contains("[")) {
					if (str.indexOf("[") != 0) {
						String a = str.substring(0, str.indexOf("["));
						System.out.println(i + "" + a);
						str = str.substring(str.indexOf("["));
						result[i] = a;
					} else {
						String a = str.substring(0, str.indexOf("]") + 1);
						result[i] = a;
						System.out.println(i + "" + a);
						str = str.substring(str.indexOf("]") + 1);
					}
				} else {
					result[i] = str;
					System.out.println(i + "" + str);
					return java.util.Arrays.copyOf(result, i + 1);
				}
			}
			return result;
		} else {
			String[] result = { str };
			return result;
		}
	}

}
