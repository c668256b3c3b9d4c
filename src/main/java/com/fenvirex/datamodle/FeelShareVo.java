/*
 * Models one shared mood entry or one reply to it, with mostly string fields, and nests further
 * entries in a list of the same type so one entry can carry its replies. It implements Parcelable
 * so it can cross Android component boundaries. The Parcel constructor and writeToParcel share a
 * fixed order of 21 strings, and only those 21 survive a round trip. Other values, including the
 * nested list, TickID, IsRead and LastReplyContent, come back as null or an empty list. Instances
 * are built through one of three constructors, or the no-argument one plus setters; any field not
 * set stays null.
 */
package com.fenvirex.datamodle;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FeelShareVo implements Parcelable {
	
	private String ID;
	private String FeelRecordID;
	private String UserID;
	private String TrueName;
	private String TargetName;
	private String TargetUserID;
	private String FeelWordIDMark;
	private String FeelGrade;
	private String EventIDMark;
	private String FeelComment;
	private String ReplyCount;
	private String CreateTime;
	private String Creator;
	private String ReplyContent;
	private String FeelTickling;
	private String ReplyID;
	private String ReplyerID;
	private String ReplyerName;
	private String ReplyTime;
	private String ParentReplyID;
	private String UserImage;
	private String Content;
	private String StressID;
	private String StressType;
	private String MoodType;
	private String StressName;
	private String MoodTypeName;
	private String From;
	private String FeedBackContent;
	private String LastReplyContent;
	private String IsRead;

	/**
	 * Initialised to an empty ArrayList, so the no-argument and Parcel constructors start with a
	 * non-null empty list. The full constructor replaces it with the caller's reference, which may
	 * be null. getList and setList hand over the same list object rather than a copy, so changes
	 * made through either side are visible to both.
	 */
	private List<FeelShareVo> list=new ArrayList<FeelShareVo>();
	//@某人
	private String ATName;
	
	/**
	 * Set by the full constructor through setTickID; not parceled.
	 */
	private String TickID;
	
	/**
	 * Reachable only through its setter; it is neither parceled nor printed by toString.
	 */
	private String FeelWarning;
	
	public FeelShareVo(){
		super();
	}
	
	
	
	public String getFeedBackContent() {
		return FeedBackContent;
	}



	public void setFeedBackContent(String feedBackContent) {
		FeedBackContent = feedBackContent;
	}



	public String getLastReplyContent() {
		return LastReplyContent;
	}



	public void setLastReplyContent(String lastReplyContent) {
		LastReplyContent = lastReplyContent;
	}



	public String getIsRead() {
		return IsRead;
	}



	public void setIsRead(String isRead) {
		IsRead = isRead;
	}



	public String getMoodTypeName() {
		return MoodTypeName;
	}



	public void setMoodTypeName(String moodTypeName) {
		MoodTypeName = moodTypeName;
	}



	public String getStressName() {
		return StressName;
	}



	public void setStressName(String stressName) {
		StressName = stressName;
	}



	public String getStressType() {
		return StressType;
	}



	public void setStressType(String stressType) {
		StressType = stressType;
	}



	public String getContent() {
		return Content;
	}



	public void setContent(String content) {
		Content = content;
	}



	public String getStressID() {
		return StressID;
	}



	public void setStressID(String stressID) {
		StressID = stressID;
	}



	public String getMoodType() {
		return MoodType;
	}



	public void setMoodType(String moodType) {
		MoodType = moodType;
	}



	public String getFeelRecordID() {
		return FeelRecordID;
	}



	public void setFeelRecordID(String feelRecordID) {
		FeelRecordID = feelRecordID;
	}



	public String getCreator() {
		return Creator;
	}



	public void setCreator(String creator) {
		Creator = creator;
	}



	public String getReplyContent() {
		return ReplyContent;
	}



	public void setReplyContent(String replyContent) {
		ReplyContent = replyContent;
	}



	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getTrueName() {
		return TrueName;
	}

	public void setTrueName(String trueName) {
		TrueName = trueName;
	}

	/**
	 * Fills only name, time, user image and content; every other field is null and list is empty.
	 */
	public FeelShareVo(String trueName,String createTime,String userImage,String content)
	{
		super();
		TrueName=trueName;
	    CreateTime=createTime;
	    UserImage=userImage;
	    Content=content;
	}
	
	/**
	 * Sets 21 strings plus the list reference. ReplyID, ReplyerID, ReplyerName, ReplyTime,
	 * ParentReplyID, UserImage, Content, StressID, MoodType, StressName, MoodTypeName, ATName and
	 * FeelWarning stay null until set through setters.
	 */
	public FeelShareVo(String iD, String feelRecordID, String userID,
			String trueName, String targetName, String targetUserID,
			String feelWordIDMark, String feelGrade, String eventIDMark,
			String feelComment, String replyCount, String createTime,
			String creator, String replyContent, String feelTickling,
			String stressType,
			List<FeelShareVo> list,String from,String FeedBackContent,String LastReplyContent,String IsRead,String TickID) {
		super();
		ID = iD;
		FeelRecordID = feelRecordID;
		UserID = userID;
		TrueName = trueName;
		TargetName = targetName;
		TargetUserID = targetUserID;
		FeelWordIDMark = feelWordIDMark;
		FeelGrade = feelGrade;
		EventIDMark = eventIDMark;
		FeelComment = feelComment;
		ReplyCount = replyCount;
		CreateTime = createTime;
		Creator=creator;
		ReplyContent=replyContent;
		FeelTickling = feelTickling;
		StressType=stressType;
		this.list=list;
		
		From=from;
		// These three parameters share the field names, so the this prefix is required. Without it
		// each line assigns the parameter to itself and the field stays null.
		this.FeedBackContent=FeedBackContent ;
		this.LastReplyContent=LastReplyContent ;
		this.IsRead=IsRead ;
		// The TickID parameter also hides the field; calling the setter stores it without needing
		// a this prefix.
		setTickID(TickID);
	}

	public String getFeelWordIDMark() {
		return FeelWordIDMark;
	}

	public void setFeelWordIDMark(String feelWordIDMark) {
		FeelWordIDMark = feelWordIDMark;
	}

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

	public String getReplyCount() {
		return ReplyCount;
	}

	public void setReplyCount(String replyCount) {
		ReplyCount = replyCount;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getFeelTickling() {
		return FeelTickling;
	}

	public void setFeelTickling(String feelTickling) {
		FeelTickling = feelTickling;
	}
	
	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}
	

	public String getTargetName() {
		return TargetName;
	}

	public void setTargetName(String targetName) {
		TargetName = targetName;
	}

	public String getTargetUserID() {
		return TargetUserID;
	}

	public void setTargetUserID(String targetUserID) {
		TargetUserID = targetUserID;
	}


	/**
	 * Returns the live list, which may be null if the full constructor or setList received null.
	 */
	public List<FeelShareVo> getList() {
		return list;
	}

	public void setList(List<FeelShareVo> list) {
		this.list = list;
	}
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

	public String getReplyerName() {
		return ReplyerName;
	}

	public void setReplyerName(String replyerName) {
		ReplyerName = replyerName;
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


	public String getFrom() {
		return From;
	}

	public void setFrom(String from) {
		From = from;
	}


	/**
	 * Zero means the flattened form contains no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public String getATName() {
		return ATName;
	}


	public void setATName(String aTName) {
		ATName = aTName;
	}


	public String getTickID() {
		return TickID;
	}

	public void setTickID(String tickID) {
		TickID = tickID;
	}

	/**
	 * Null unless setFeelWarning was called; the value is never restored from a Parcel.
	 */
	public String getFeelWarning() {
		return FeelWarning;
	}
	public void setFeelWarning(String feelWarning) {
		FeelWarning = feelWarning;
	}
	/**
	 * The list entry calls each nested entry's own toString, so replies print recursively inside
	 * their parent; FeelWarning is not included.
	 */
	@Override
	public String toString() {
		return "FeelShareVo [ID=" + ID + ", FeelRecordID=" + FeelRecordID
				+ ", UserID=" + UserID + ", TrueName=" + TrueName
				+ ", TargetName=" + TargetName + ", TargetUserID="
				+ TargetUserID + ", FeelWordIDMark=" + FeelWordIDMark
				+ ", FeelGrade=" + FeelGrade + ", EventIDMark=" + EventIDMark
				+ ", FeelComment=" + FeelComment + ", ReplyCount=" + ReplyCount
				+ ", CreateTime=" + CreateTime + ", Creator=" + Creator
				+ ", ReplyContent=" + ReplyContent + ", FeelTickling="
				+ FeelTickling + ", ReplyID=" + ReplyID + ", ReplyerID="
				+ ReplyerID + ", ReplyerName=" + ReplyerName + ", ReplyTime="
				+ ReplyTime + ", ParentReplyID=" + ParentReplyID
				+ ", UserImage=" + UserImage + ", Content=" + Content
				+ ", StressID=" + StressID + ", StressType=" + StressType
				+ ", MoodType=" + MoodType + ", StressName=" + StressName
				+ ", MoodTypeName=" + MoodTypeName + ", From=" + From
				+ ", FeedBackContent=" + FeedBackContent
				+ ", LastReplyContent=" + LastReplyContent + ", IsRead="
				+ IsRead + ", ATName=" + ATName + ", TickID=" + TickID
				+ ", list=" + list + "]";
	}


	/**
	 * Android finds this public static CREATOR field by reflection to rebuild entries, and
	 * newArray supplies typed arrays for array reads.
	 */
	public  static final Creator<FeelShareVo> CREATOR=new Creator<FeelShareVo>(){

		@Override
		public FeelShareVo createFromParcel(Parcel p) {
		   	return new FeelShareVo(p);
		}

		@Override
		public FeelShareVo[] newArray(int size) {
			return new FeelShareVo[size];
		}
	 };

	/**
	 * Reads the 21 strings in exactly the order writeToParcel writes them. The list field's
	 * initialiser still runs, so list comes back empty rather than null. The fields that are not
	 * written, such as Content, IsRead, LastReplyContent and TickID, come back null.
	 */
	public FeelShareVo(Parcel p){
		ID = p.readString();
		FeelRecordID = p.readString();
		UserID = p.readString();
		TrueName = p.readString();
		TargetName = p.readString();
		TargetUserID = p.readString();
		FeelWordIDMark = p.readString();
		FeelGrade = p.readString();
		EventIDMark = p.readString();
		FeelComment = p.readString();
		ReplyCount = p.readString();
		CreateTime = p.readString();
		Creator=p.readString();
		ReplyContent=p.readString();
		FeelTickling = p.readString();
		StressType=p.readString();
		// UserImage follows StressType here even though it is declared much later. The Parcel
		// order, not the declaration order, is what both methods must agree on.
		UserImage = p.readString();
		From = p.readString();
		ATName = p.readString();
		ReplyTime = p.readString();
		FeedBackContent=p.readString();
	}
	/**
	 * flags is ignored. Each write's position must match its read: ReplyTime is the 20th string
	 * here and the 20th read, and moving any write shifts every later read by one slot.
	 */
	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeString(ID);
		p.writeString(FeelRecordID);
		p.writeString(UserID);
		p.writeString(TrueName);
		p.writeString(TargetName);
		p.writeString(TargetUserID);
		p.writeString(FeelWordIDMark);
		p.writeString(FeelGrade);
		p.writeString(EventIDMark);
		p.writeString(FeelComment);
		p.writeString(ReplyCount);
		p.writeString(CreateTime);
		p.writeString(Creator);
		p.writeString(ReplyContent);
		p.writeString(FeelTickling);
		p.writeString(StressType);
		p.writeString(UserImage);
		p.writeString(From);
		p.writeString(ATName);
		p.writeString(ReplyTime);
		p.writeString(FeedBackContent);
	}




}
