/*
 * Holds two String values, item and LVitem, with plain getters, setters and constructors; the
 * no-arg constructor leaves both null.
 */
package com.fenvirex.datamodle;

public class InterestItemVo {
	
	private String item;
	private String LVitem;
	public String getItem() {
		return item;
	}
	public void setItem(String item) {
		this.item = item;
	}
	public String getLVitem() {
		return LVitem;
	}
	public void setLVitem(String lVitem) {
		LVitem = lVitem;
	}
	public InterestItemVo(String item, String lVitem) {
		super();
		this.item = item;
		LVitem = lVitem;
	}
	public InterestItemVo() {
		super();
	}
}
