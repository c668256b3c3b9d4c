/*
 * Holds the 26 letters A to Z as answer labels, indexed by answer position.
 */
package com.fenvirex.util;

/**
 * 趣味测评答案的序号标签，按答案在列表中的位置取：0为"A"，1为"B"……
 */
public class InterestAnswerNoUtil {
	public static String[] InterestAnswerNo2 = { "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z" };
}
