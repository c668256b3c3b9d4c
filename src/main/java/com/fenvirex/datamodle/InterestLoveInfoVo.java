/*
 * Holds a number and an info text, both as Strings, with plain accessors. The no-arg constructor
 * leaves both null and the two-arg constructor sets both.
 */
package com.fenvirex.datamodle;

public class InterestLoveInfoVo {
	private String LoveNumber;
	private String LoveInfo;
	public String getLoveNumber() {
		return LoveNumber;
	}
	public void setLoveNumber(String loveNumber) {
		LoveNumber = loveNumber;
	}
	public String getLoveInfo() {
		return LoveInfo;
	}
	public void setLoveInfo(String loveInfo) {
		LoveInfo = loveInfo;
	}
	public InterestLoveInfoVo(String loveNumber, String loveInfo) {
		super();
		LoveNumber = loveNumber;
		LoveInfo = loveInfo;
	}
	public InterestLoveInfoVo() {
		super();
	}
}
