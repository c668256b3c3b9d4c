/*
 * Holds fourteen string fields for one record, read and written through plain getters and setters,
 * with a toString that prints every field. It implements Parcelable, and its no-argument and full
 * constructors give callers two ways to build it.
 */
package com.fenvirex.datamodle;

import android.os.Parcel;
import android.os.Parcelable;

public class ConstellationsVo implements Parcelable {
	private String cn;
	private String en;
	private String date;
	private String now;
	private String zonghe;
	private String gongzuo;
	private String jiankang;
	private String yanse;
	private String xingzuo;
	private String aiqing;
	private String licai;
	private String shangtan;
	private String shuzi;
	private String note;
	/**
	 * Prints the fields in declaration order, with a null field shown as the text null.
	 */
	@Override
	public String toString() {
		return "ConstellationsVo [cn=" + cn + ", en=" + en + ", date=" + date
				+ ", now=" + now + ", zonghe=" + zonghe + ", gongzuo="
				+ gongzuo + ", jiankang=" + jiankang + ", yanse=" + yanse
				+ ", xingzuo=" + xingzuo + ", aiqing=" + aiqing + ", licai="
				+ licai + ", shangtan=" + shangtan + ", shuzi=" + shuzi
				+ ", note=" + note + "]";
	}
	/**
	 * Leaves all fourteen fields null; the setters then fill them one at a time.
	 */
	public ConstellationsVo() {
		super();
	}
	
	/**
	 * Parameters follow the field declaration order; since every one is a String, swapping two
	 * arguments compiles and silently stores values in the wrong fields.
	 */
	public ConstellationsVo(String cn, String en, String date, String now,
			String zonghe, String gongzuo, String jiankang, String yanse,
			String xingzuo, String aiqing, String licai, String shangtan,
			String shuzi, String note) {
		super();
		this.cn = cn;
		this.en = en;
		this.date = date;
		this.now = now;
		this.zonghe = zonghe;
		this.gongzuo = gongzuo;
		this.jiankang = jiankang;
		this.yanse = yanse;
		this.xingzuo = xingzuo;
		this.aiqing = aiqing;
		this.licai = licai;
		this.shangtan = shangtan;
		this.shuzi = shuzi;
		this.note = note;
	}
	/**
	 * Each getter returns the stored reference as is, which is null until set.
	 */
	public String getCn() {
		return cn;
	}
	
	public void setCn(String cn) {
		this.cn = cn;
	}
	public String getEn() {
		return en;
	}
	public void setEn(String en) {
		this.en = en;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getNow() {
		return now;
	}
	public void setNow(String now) {
		this.now = now;
	}
	public String getZonghe() {
		return zonghe;
	}
	public void setZonghe(String zonghe) {
		this.zonghe = zonghe;
	}
	public String getGongzuo() {
		return gongzuo;
	}
	public void setGongzuo(String gongzuo) {
		this.gongzuo = gongzuo;
	}
	public String getJiankang() {
		return jiankang;
	}
	public void setJiankang(String jiankang) {
		this.jiankang = jiankang;
	}
	public String getYanse() {
		return yanse;
	}
	public void setYanse(String yanse) {
		this.yanse = yanse;
	}
	public String getXingzuo() {
		return xingzuo;
	}
	public void setXingzuo(String xingzuo) {
		this.xingzuo = xingzuo;
	}
	public String getAiqing() {
		return aiqing;
	}
	public void setAiqing(String aiqing) {
		this.aiqing = aiqing;
	}
	public String getLicai() {
		return licai;
	}
	public void setLicai(String licai) {
		this.licai = licai;
	}
	public String getShangtan() {
		return shangtan;
	}
	public void setShangtan(String shangtan) {
		this.shangtan = shangtan;
	}
	public String getShuzi() {
		return shuzi;
	}
	public void setShuzi(String shuzi) {
		this.shuzi = shuzi;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	/**
	 * Zero states that the content holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
	public ConstellationsVo(Parcel p) {
	}
	
	
	
	
}
