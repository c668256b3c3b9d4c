package com.fenvirex.datamodle;

/**
 * One key/value parameter of a WCF call (Network.GetWebService2), kept in a list so that order
 * and repeated keys are preserved.
 */
public class WCFVo {
	// 参数名
	private String key;
	// 参数值
	private String value;

	public WCFVo(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
