/*
 * Carries one mood post as twenty-eight strings: the poster and post details, the latest reply,
 * like information, a reply's own IDs and a time. It implements Parcelable so a post can be passed
 * between Android components. writeToParcel writes the fields in declaration order, and the Parcel
 * constructor, reached through CREATOR, reads them back in the same order. Values such as
 * FeelGrade and IsRead are kept as plain text and are never converted or validated here, so any
 * parsing falls to the caller.
 */
package com.fenvirex.datamodle;

import android.os.Parcel;
import android.os.Parcelable;

public class MoodVo implements Parcelable {
	private String UserID; // 发布心情的用户ID
	private String FeelRecordID; // 心情表ID
	private String TrueName; // 发布心情的用户名
	private String FeelWordIDMark; // 心情单元ID
	private String FeelGrade; // 用户自评的心情分数
	private String EventIDMark; // 心情触发的事件
	private String FeelComment; // 用户对心情的描述
	private String CreateTime; // 发布心情的时间
	private String UserImage;// 用户头像
	private String FeelPhoto;// 心情照片
	private String Location;//用户的定位信息
	private String childItem;//心情句子id
	private String FeelTickling;//撩拨心情
	private String FeelWarning;//恶劣心情
	private String Jokes;//搞笑心情
	private String ReplyerName;//最近回复者的真实姓名
	private String ReplyTime;//最近回复的时间
	private String LastReplyContent;//最近回复的内容
	private String ATName;//被回复的人的名字
	private String FeedBackContent;//回复的消息
	private String IsRead;//是否已读
	private String Zan;//点赞表ID
	private String ZanTrueName;//点赞者真实姓名或者昵称 或用户名拼接
	private String ReplyID;//回复ID
	private String ReplyerID;//回复者ID
	private String ParentReplyID;//父级ID
	private String ReplyContent;//回复内容
	private String Time;//时间
	/**
	 * Assigns all twenty-eight arguments unchanged, including nulls. Their order matches the
	 * Parcel layout, from userID first to time last, so a call that passes values in write order
	 * fills each field correctly. Since every parameter is a String, swapping two adjacent
	 * arguments still compiles and silently stores values in the wrong fields.
	 */
	public MoodVo(String userID, String feelRecordID, String trueName,
			String feelWordIDMark, String feelGrade, String eventIDMark,
			String feelComment, String createTime, String userImage,
			String feelPhoto, String location, String childItem,
			String feelTickling, String feelWarning, String jokes,
			String replyerName, String replyTime, String lastReplyContent,
			String aTName, String feedBackContent, String isRead, String zan,
			String zanTrueName, String replyID, String replyerID,
			String parentReplyID, String replyContent, String time) {
		super();
		UserID = userID;
		FeelRecordID = feelRecordID;
		TrueName = trueName;
		FeelWordIDMark = feelWordIDMark;
		FeelGrade = feelGrade;
		EventIDMark = eventIDMark;
		FeelComment = feelComment;
		CreateTime = createTime;
		UserImage = userImage;
		FeelPhoto = feelPhoto;
		Location = location;
		this.childItem = childItem;
		FeelTickling = feelTickling;
		FeelWarning = feelWarning;
		Jokes = jokes;
		ReplyerName = replyerName;
		ReplyTime = replyTime;
		LastReplyContent = lastReplyContent;
		ATName = aTName;
		FeedBackContent = feedBackContent;
		IsRead = isRead;
		Zan = zan;
		ZanTrueName = zanTrueName;
		ReplyID = replyID;
		ReplyerID = replyerID;
		ParentReplyID = parentReplyID;
		ReplyContent = replyContent;
		Time = time;
	}
	/**
	 * Leaves every field null; callers fill it through the setters.
	 */
	public MoodVo() {
	}
	/**
	 * Writes the fields as bare strings with nothing naming them, so each value is found only by
	 * its position, and this order must match the Parcel constructor step for step. For example,
	 * Location is the eleventh write and the eleventh read, so inserting a new field before it
	 * without touching the constructor would shift Location and every following value by one slot.
	 * Null fields are written and read back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(UserID);
		dest.writeString(FeelRecordID);
		dest.writeString(TrueName);
		dest.writeString(FeelWordIDMark);
		dest.writeString(FeelGrade);
		dest.writeString(EventIDMark);
		dest.writeString(FeelComment);
		dest.writeString(CreateTime);
		dest.writeString(UserImage);
		dest.writeString(FeelPhoto);
		dest.writeString(Location);
		dest.writeString(childItem);
		dest.writeString(FeelTickling);
		dest.writeString(FeelWarning);
		dest.writeString(Jokes);
		dest.writeString(ReplyerName);
		dest.writeString(ReplyTime);
		dest.writeString(LastReplyContent);
		dest.writeString(ATName);
		dest.writeString(FeedBackContent);
		dest.writeString(IsRead);
		dest.writeString(Zan);
		dest.writeString(ZanTrueName);
		dest.writeString(ReplyID);
		dest.writeString(ReplyerID);
		dest.writeString(ParentReplyID);
		dest.writeString(ReplyContent);
		dest.writeString(Time);
	}
	/**
	 * Mirrors writeToParcel read for read. Its twenty-eight readString calls consume exactly the
	 * twenty-eight strings written, so the Parcel ends up just past this object when it is one
	 * item among others.
	 */
	public MoodVo(Parcel parcel) 
	{
		this.UserID = parcel.readString();
		this.FeelRecordID = parcel.readString();
		this.TrueName = parcel.readString();
		this.FeelWordIDMark = parcel.readString();
		this.FeelGrade = parcel.readString();
		this.EventIDMark = parcel.readString();
		this.FeelComment = parcel.readString();
		this.CreateTime = parcel.readString();
		this.UserImage = parcel.readString();
		this.FeelPhoto = parcel.readString();
		this.Location = parcel.readString();
		this.childItem = parcel.readString();
		this.FeelTickling = parcel.readString();
		this.FeelWarning = parcel.readString();
		this.Jokes = parcel.readString();
		this.ReplyerName = parcel.readString();
		this.ReplyTime = parcel.readString();
		this.LastReplyContent = parcel.readString();
		this.ATName = parcel.readString();
		this.FeedBackContent = parcel.readString();
		this.IsRead = parcel.readString();
		this.Zan = parcel.readString();
		this.ZanTrueName = parcel.readString();
		this.ReplyID = parcel.readString();
		this.ReplyerID = parcel.readString();
		this.ParentReplyID = parcel.readString();
		this.ReplyContent = parcel.readString();
		this.Time = parcel.readString();
	}
	/**
	 * Returns 0 since only strings are written and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Android finds this field by the exact name CREATOR and requires it to be public static
	 * final. createFromParcel delegates to the Parcel constructor, and newArray returns an array
	 * of nulls of the requested size for unparcelling arrays.
	 */
	public static final Parcelable.Creator<MoodVo> CREATOR = new Creator<MoodVo>() 
	{
		@Override
		public MoodVo createFromParcel(Parcel source) 
		{
			return new MoodVo(source);
		}

		@Override
		public MoodVo[] newArray(int size) 
		{
			return new MoodVo[size];
		}
	};
	/**
	 * Joins all twenty-eight fields in declaration order into one line; through string
	 * concatenation, unset fields print as the text null.
	 */
	@Override
	public String toString() {
		return "MoodVo [UserID=" + UserID + ", FeelRecordID=" + FeelRecordID
				+ ", TrueName=" + TrueName + ", FeelWordIDMark="
				+ FeelWordIDMark + ", FeelGrade=" + FeelGrade
				+ ", EventIDMark=" + EventIDMark + ", FeelComment="
				+ FeelComment + ", CreateTime=" + CreateTime + ", UserImage="
				+ UserImage + ", FeelPhoto=" + FeelPhoto + ", Location="
				+ Location + ", childItem=" + childItem + ", FeelTickling="
				+ FeelTickling + ", FeelWarning=" + FeelWarning + ", Jokes="
				+ Jokes + ", ReplyerName=" + ReplyerName + ", ReplyTime="
				+ ReplyTime + ", LastReplyContent=" + LastReplyContent
				+ ", ATName=" + ATName + ", FeedBackContent=" + FeedBackContent
				+ ", IsRead=" + IsRead + ", Zan=" + Zan + ", ZanTrueName="
				+ ZanTrueName + ", ReplyID=" + ReplyID + ", ReplyerID="
				+ ReplyerID + ", ParentReplyID=" + ParentReplyID
				+ ", ReplyContent=" + ReplyContent + ", Time=" + Time + "]";
	}
	/**
	 * ReplyID, ReplyerID, ParentReplyID, ReplyContent and Time sit at the end of the Parcel
	 * layout, so reading them back depends on every earlier field having been consumed first.
	 */
	public String getReplyID() {
		return ReplyID;
	}
	public void setReplyID(String replyID) {
		ReplyID = replyID;
	}
	public String getReplyerID() {
		return ReplyerID;
	}
	public void setReplyerID(String replyerID) {
		ReplyerID = replyerID;
	}
	public String getParentReplyID() {
		return ParentReplyID;
	}
	public void setParentReplyID(String parentReplyID) {
		ParentReplyID = parentReplyID;
	}
	public String getReplyContent() {
		return ReplyContent;
	}
	public void setReplyContent(String replyContent) {
		ReplyContent = replyContent;
	}
	public String getTime() {
		return Time;
	}
	public void setTime(String time) {
		Time = time;
	}
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	/**
	 * Returns the like identifier as stored text; no count or list is derived from it here.
	 */
	public String getZan() {
		return Zan;
	}
	public void setZan(String zan) {
		Zan = zan;
	}
	public String getZanTrueName() {
		return ZanTrueName;
	}
	public void setZanTrueName(String zanTrueName) {
		ZanTrueName = zanTrueName;
	}
	public String getFeedBackContent() {
		return FeedBackContent;
	}
	public void setFeedBackContent(String feedBackContent) {
		FeedBackContent = feedBackContent;
	}
	/**
	 * Returns the read flag as a string, not a boolean, so callers compare its text themselves.
	 */
	public String getIsRead() {
		return IsRead;
	}
	public void setIsRead(String isRead) {
		IsRead = isRead;
	}
	public String getATName() {
		return ATName;
	}
	public void setATName(String aTName) {
		ATName = aTName;
	}
	public String getLastReplyContent() {
		return LastReplyContent;
	}
	public void setLastReplyContent(String lastReplyContent) {
		LastReplyContent = lastReplyContent;
	}
	public String getReplyTime() {
		return ReplyTime;
	}
	public void setReplyTime(String replyTime) {
		ReplyTime = replyTime;
	}
	public String getReplyerName() {
		return ReplyerName;
	}
	public void setReplyerName(String replyerName) {
		ReplyerName = replyerName;
	}
	public String getFeelTickling() {
		return FeelTickling;
	}
	public void setFeelTickling(String feelTickling) {
		FeelTickling = feelTickling;
	}
	public String getFeelWarning() {
		return FeelWarning;
	}
	public void setFeelWarning(String feelWarning) {
		FeelWarning = feelWarning;
	}
	public String getJokes() {
		return Jokes;
	}
	public void setJokes(String jokes) {
		Jokes = jokes;
	}
	public String getFeelRecordID() {
		return FeelRecordID;
	}
	public void setFeelRecordID(String feelRecordID) {
		FeelRecordID = feelRecordID;
	}
	public String getTrueName() {
		return TrueName;
	}
	public void setTrueName(String trueName) {
		TrueName = trueName;
	}
	public String getFeelWordIDMark() {
		return FeelWordIDMark;
	}
	public void setFeelWordIDMark(String feelWordIDMark) {
		FeelWordIDMark = feelWordIDMark;
	}
	/**
	 * Returns the self-rated score as text. Any numeric comparison needs parsing by the caller,
	 * which fails on null or non-numeric values.
	 */
	public String getFeelGrade() {
		return FeelGrade;
	}
	public void setFeelGrade(String feelGrade) {
		FeelGrade = feelGrade;
	}
	public String getEventIDMark() {
		return EventIDMark;
	}
	public void setEventIDMark(String eventIDMark) {
		EventIDMark = eventIDMark;
	}
	public String getFeelComment() {
		return FeelComment;
	}
	public void setFeelComment(String feelComment) {
		FeelComment = feelComment;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getUserImage() {
		return UserImage;
	}
	public void setUserImage(String userImage) {
		UserImage = userImage;
	}
	public String getFeelPhoto() {
		return FeelPhoto;
	}
	public void setFeelPhoto(String feelPhoto) {
		FeelPhoto = feelPhoto;
	}
	public String getLocation() {
		return Location;
	}
	public void setLocation(String location) {
		Location = location;
	}

	public String getChildItem() {
		return childItem;
	}

	public void setChildItem(String childItem) {
		this.childItem = childItem;
	}
}
