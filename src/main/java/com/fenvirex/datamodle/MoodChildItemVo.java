/*
 * Holds one reply record as fourteen strings that can be passed between Android components through
 * a Parcel. writeToParcel flattens the fields in a fixed order, and CREATOR rebuilds an instance
 * by handing the Parcel to the Parcel constructor, which reads them back in that same order.
 * Instances can also be built empty and filled through the setters, or filled at once by the
 * fourteen-argument constructor. No field is parsed or checked here, so IDs and times stay as
 * whatever text the caller supplies.
 */
package com.fenvirex.datamodle;

import android.os.Parcel;
import android.os.Parcelable;

public class MoodChildItemVo implements Parcelable {
	private String FeelRecordID; // 心情表ID
	private String ReplyID; // 回复表ID
	private String UserID; // 发布回复的用户ID
	private String TrueName; // 发布回复的用户名
	private String ReplyContent; // 回复内容
	private String CreateTime; // 发布回复的时间
	private String ReplyTo; // 回复给哪个用户的ID
	private String ReplyToTrueName; // 回复给哪个用户的名称
	private String ReplyerName;//回复者真实名称
	private String ReplyerID;//回复者ID
	private String ReplyTime; //回复时间
	private String ParentReplyID;//父级ID
	private String UserImage;//回复者头像
	private String ATName;//被回复者TrueName
	/**
	 * Writes every field as a bare string with no names or markers, so each value's position is
	 * its only key. Adding, removing or reordering a field here needs the same change in the
	 * Parcel constructor, or every later field is read into the wrong slot. Null fields are
	 * written as null strings and come back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(FeelRecordID); // 心情表ID
		dest.writeString(ReplyID); // 回复表ID
		dest.writeString(UserID); // 发布回复的用户ID
		dest.writeString(TrueName); // 发布回复的用户名
		dest.writeString(ReplyContent); // 回复内容
		dest.writeString(CreateTime); // 发布回复的时间
		dest.writeString(ReplyTo); // 回复给哪个用户的ID
		dest.writeString(ReplyToTrueName); // 回复给哪个用户的名称
		dest.writeString(ReplyerName);//回复者真实名称
		dest.writeString(ReplyerID);//回复者ID
		dest.writeString(ReplyTime); //回复时间
		dest.writeString(ParentReplyID);//父级ID
		dest.writeString(UserImage);//回复者头像
		dest.writeString(ATName);//被回复者TrueName
	}
	/**
	 * Android looks up this public static final field by the exact name CREATOR when unparcelling,
	 * so renaming or removing it makes the class unreadable from a Parcel. newArray only allocates
	 * a typed array of nulls of the given size.
	 */
	public static final Parcelable.Creator<MoodChildItemVo> CREATOR = new Creator<MoodChildItemVo>() 
	{
		@Override
		public MoodChildItemVo createFromParcel(Parcel source) 
		{
			return new MoodChildItemVo(source);
		}
		@Override
		public MoodChildItemVo[] newArray(int size) 
		{
			return new MoodChildItemVo[size];
		}
	};
	/**
	 * Returns 0 because only strings are written and no file descriptors travel in the Parcel.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}
	/**
	 * Reads the fourteen strings in exactly the order writeToParcel wrote them. For example, the
	 * fifth value read is ReplyContent because ReplyContent was the fifth value written.
	 */
	public MoodChildItemVo(Parcel parcel) 
	{
		this.FeelRecordID = parcel.readString();
		this.ReplyID = parcel.readString();
		this.UserID = parcel.readString();
		this.TrueName = parcel.readString();
		this.ReplyContent = parcel.readString();
		this.CreateTime = parcel.readString();
		this.ReplyTo = parcel.readString();
		this.ReplyToTrueName = parcel.readString();
		this.ReplyerName = parcel.readString();
		this.ReplyerID = parcel.readString();
		this.ReplyTime = parcel.readString();
		this.ParentReplyID = parcel.readString();
		this.UserImage = parcel.readString();
		this.ATName = parcel.readString();
	}
	@Override
	public String toString() {
		return "MoodChildItemVo [FeelRecordID=" + FeelRecordID + ", ReplyID="
				+ ReplyID + ", UserID=" + UserID + ", TrueName=" + TrueName
				+ ", ReplyContent=" + ReplyContent + ", CreateTime="
				+ CreateTime + ", ReplyTo=" + ReplyTo + ", ReplyToTrueName="
				+ ReplyToTrueName + ", ReplyerName=" + ReplyerName
				+ ", ReplyerID=" + ReplyerID + ", ReplyTime=" + ReplyTime
				+ ", ParentReplyID=" + ParentReplyID + ", UserImage="
				+ UserImage + ", ATName=" + ATName + "]";
	}
	/**
	 * Leaves every field null; values must come from the setters.
	 */
	public MoodChildItemVo()
	{
		
	}
	/**
	 * Takes the fourteen values in the same order the fields are parcelled and assigns each
	 * unchanged, nulls included.
	 */
	public MoodChildItemVo(String feelRecordID, String replyID, String userID,
			String trueName, String replyContent, String createTime,
			String replyTo, String replyToTrueName, String replyerName,
			String replyerID, String replyTime, String parentReplyID,
			String userImage, String aTName) {
		super();
		FeelRecordID = feelRecordID;
		ReplyID = replyID;
		UserID = userID;
		TrueName = trueName;
		ReplyContent = replyContent;
		CreateTime = createTime;
		ReplyTo = replyTo;
		ReplyToTrueName = replyToTrueName;
		ReplyerName = replyerName;
		ReplyerID = replyerID;
		ReplyTime = replyTime;
		ParentReplyID = parentReplyID;
		UserImage = userImage;
		ATName = aTName;
	}
	public String getReplyerName() {
		return ReplyerName;
	}
	public void setReplyerName(String replyerName) {
		ReplyerName = replyerName;
	}
	public String getReplyerID() {
		return ReplyerID;
	}
	public void setReplyerID(String replyerID) {
		ReplyerID = replyerID;
	}
	public String getReplyTime() {
		return ReplyTime;
	}
	public void setReplyTime(String replyTime) {
		ReplyTime = replyTime;
	}
	public String getParentReplyID() {
		return ParentReplyID;
	}
	public void setParentReplyID(String parentReplyID) {
		ParentReplyID = parentReplyID;
	}
	public String getUserImage() {
		return UserImage;
	}
	public void setUserImage(String userImage) {
		UserImage = userImage;
	}
	public String getATName() {
		return ATName;
	}
	public void setATName(String aTName) {
		ATName = aTName;
	}
	public String getFeelRecordID() {
		return FeelRecordID;
	}
	public void setFeelRecordID(String feelRecordID) {
		FeelRecordID = feelRecordID;
	}
	public String getReplyID() {
		return ReplyID;
	}
	public void setReplyID(String replyID) {
		ReplyID = replyID;
	}
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public String getTrueName() {
		return TrueName;
	}
	public void setTrueName(String trueName) {
		TrueName = trueName;
	}
	public String getReplyContent() {
		return ReplyContent;
	}
	public void setReplyContent(String replyContent) {
		ReplyContent = replyContent;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getReplyTo() {
		return ReplyTo;
	}
	public void setReplyTo(String replyTo) {
		ReplyTo = replyTo;
	}
	public String getReplyToTrueName() {
		return ReplyToTrueName;
	}
	public void setReplyToTrueName(String replyToTrueName) {
		ReplyToTrueName = replyToTrueName;
	}
}
