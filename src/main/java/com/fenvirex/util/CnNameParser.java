package com.fenvirex.util;

import java.io.UnsupportedEncodingException;

/**
 * 把中文姓名转为拼音首字母（用于按拼音检索联系人），如 "张三" 得 "zs"。
 * Only GB2312 level-1 characters (the common ones, ordered by pinyin) are mapped, using the
 * first code of each initial letter; other characters are kept as they are.
 */
public class CnNameParser {
	// GB2312区位码中每个声母的第一个汉字（啊 芭 擦 搭 蛾 发 噶 哈 击 喀 垃 妈 拿 哦 啪 期 然 撒 塌 挖 昔 压 匝），
	// 末项为一级汉字区的结束
	private static final int[] SEC_POS_VALUES = { 1601, 1637, 1833, 2078, 2274,
			2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858,
			4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	private static final char[] FIRST_LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f',
			'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
			'w', 'x', 'y', 'z' };

	/**
	 * ASCII letters are lower-cased, each level-1 Chinese character becomes its initial letter,
	 * everything else is kept. A null name gives null.
	 */
	public static String getPingYin(String name) {
		if (name == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c < 128) {
				sb.append(Character.toLowerCase(c));
			} else {
				sb.append(getFirstLetter(c));
			}
		}
		return sb.toString();
	}

	private static char getFirstLetter(char c) {
		byte[] bytes;
		try {
			bytes = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return c;
		}
		if (bytes.length != 2) {
			return c;
		}
		// 区位码 = (区号) * 100 + 位号，区号、位号为GB2312编码的两个字节减去0xA0
		int code = ((bytes[0] & 0xff) - 0xa0) * 100 + ((bytes[1] & 0xff) - 0xa0);
		for (int i = 0; i < FIRST_LETTERS.length; i++) {
			if (code >= SEC_POS_VALUES[i] && code < SEC_POS_VALUES[i + 1]) {
				return FIRST_LETTERS[i];
			}
		}
		return c;
	}
}
