/*
 * Holds one feeling record as plain fields: a user id, a grade, an image id, comment text, id-set
 * strings for events and keywords, remarks, creation and update times, and three int flags. The
 * two shorter argument constructors delegate to the full one and supply defaults for the fields
 * they omit. Getters and setters give direct field access with no checks or conversion.
 */
package com.fenvirex.datamodle;

public class FeelVo {
	/**
	 * No constructor sets this field, so it stays 0 until setFeelId is called.
	 */
	private int feelId;//情绪主键
	private String userId;//用户id
	private String feelGrade;//感觉的程度
	private String feelImageId;//图片id
	private String feelComment;//注记内容
	
	/**
	 * Held as a single String, so any splitting into separate ids is left to the callers.
	 */
	private String eventIdMark;//事件id的集合
	private String remarks;//备注
	private String feelwordIdMark;//feel关键字 Id 的集合
	private String createTime;//创建时间
	private String updateTime;//修改时间
	private int del;//删除标志
	private int orderId;//本地排序
	private int state;//状态
	
	/**
	 * Full constructor: both shorter argument constructors funnel into it, so fields are assigned
	 * in one place.
	 */
	public FeelVo(String userId, String feelGrade,
			String feelImageId, String feelComment, String eventIdMark,
			String remarks, String feelwordIdMark, String createTime,
			String updateTime, int del, int orderId, int state) {
		super();
		this.userId = userId;
		this.feelGrade = feelGrade;
		this.feelImageId = feelImageId;
		this.feelComment = feelComment;
		this.eventIdMark = eventIdMark;
		this.remarks = remarks;
		this.feelwordIdMark = feelwordIdMark;
		this.createTime = createTime;
		this.updateTime = updateTime;
		this.del = del;
		this.orderId = orderId;
		this.state = state;
	}
	public FeelVo(String userId, String feelGrade,
			String feelImageId, String feelComment, String eventIdMark,
			String remarks, String feelwordIdMark, String createTime,String updateTime,int state) {
		// Delegates with del and orderId both 0 and keeps the caller's state.
		this(userId, feelGrade, feelImageId, feelComment, eventIdMark, remarks, feelwordIdMark, createTime, updateTime, 0, 0,state);
	}
	public FeelVo(String userId, String feelGrade,
			String feelImageId, String feelComment, String eventIdMark,
			String remarks, String feelwordIdMark, String createTime) {
		// Delegates with updateTime set to an empty string and del, orderId and state all 0. For
		// example, passing only a createTime leaves updateTime as "" rather than null.
		this(userId, feelGrade, feelImageId, feelComment, eventIdMark, remarks, feelwordIdMark, createTime,"", 0, 0, 0);
	}
	/**
	 * Leaves every String null and every int 0, feelId included.
	 */
	public FeelVo() {
		super();
	}
	public int getFeelId() {
		return feelId;
	}
	public void setFeelId(int feelId) {
		this.feelId = feelId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getFeelGrade() {
		return feelGrade;
	}
	public void setFeelGrade(String feelGrade) {
		this.feelGrade = feelGrade;
	}
	public String getFeelImageId() {
		return feelImageId;
	}
	public void setFeelImageId(String feelImageId) {
		this.feelImageId = feelImageId;
	}
	public String getFeelComment() {
		return feelComment;
	}
	public void setFeelComment(String feelComment) {
		this.feelComment = feelComment;
	}
	public String getEventIdMark() {
		return eventIdMark;
	}
	public void setEventIdMark(String eventIdMark) {
		this.eventIdMark = eventIdMark;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public String getFeelwordIdMark() {
		return feelwordIdMark;
	}
	public void setFeelwordIdMark(String feelwordIdMark) {
		this.feelwordIdMark = feelwordIdMark;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public int getDel() {
		return del;
	}
	public void setDel(int del) {
		this.del = del;
	}
	public int getOrderId() {
		return orderId;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
}
