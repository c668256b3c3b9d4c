/*
 * Carries fourteen text values for one video entry plus a boolean display flag, and makes the text
 * values Parcelable. Fields are set through setters or the all-argument constructor; writeToParcel
 * flattens the fourteen Strings in declaration order. CREATOR rebuilds an instance through the
 * Parcel constructor, which reads that order back. The isVisible flag is kept only in memory: it
 * is not parceled and not shown in toString, so a rebuilt copy starts with false.
 */
package com.fenvirex.datamodle;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoVo implements Parcelable{

	private String ID;
	private String Title;
	private String Item;
	private String Image;
	private String MTID;
	/**
	 * Counts such as PlayNum and FavoriteNum, and the IsFavorite flag, are Strings; parsing them
	 * into numbers or booleans is left to callers.
	 */
	private String PlayNum;
	private String FavoriteNum;
	private String ItemLength;
	private String Description;
	private String CreateTime;
	private String MTTypeName;
	private String IsFavorite;
	private String Number;
	private String UserID;
	/**
	 * Leaves every String field null and isVisible false.
	 */
	public VideoVo() {
		super();
	}
	/**
	 * Fourteen String parameters in field declaration order; isVisible is not among them and stays
	 * false.
	 */
	public VideoVo(String iD, String title, String item, String image,
			String mTID, String playNum, String favoriteNum, String itemLength,
			String description, String createTime, String mTTypeName,
			String isFavorite, String number, String userID) {
		super();
		ID = iD;
		Title = title;
		Item = item;
		Image = image;
		MTID = mTID;
		PlayNum = playNum;
		FavoriteNum = favoriteNum;
		ItemLength = itemLength;
		Description = description;
		CreateTime = createTime;
		MTTypeName = mTTypeName;
		IsFavorite = isFavorite;
		Number = number;
		UserID = userID;
	}
	/**
	 * Lists the fourteen String fields and omits isVisible.
	 */
	@Override
	public String toString() {
		return "VideoVo [ID=" + ID + ", Title=" + Title + ", Item=" + Item
				+ ", Image=" + Image + ", MTID=" + MTID + ", PlayNum="
				+ PlayNum + ", FavoriteNum=" + FavoriteNum + ", ItemLength="
				+ ItemLength + ", Description=" + Description + ", CreateTime="
				+ CreateTime + ", MTTypeName=" + MTTypeName + ", IsFavorite="
				+ IsFavorite + ", Number=" + Number + ", UserID=" + UserID
				+ "]";
	}
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getItem() {
		return Item;
	}
	public void setItem(String item) {
		Item = item;
	}
	public String getImage() {
		return Image;
	}
	public void setImage(String image) {
		Image = image;
	}
	public String getMTID() {
		return MTID;
	}
	public void setMTID(String mTID) {
		MTID = mTID;
	}
	public String getPlayNum() {
		return PlayNum;
	}
	public void setPlayNum(String playNum) {
		PlayNum = playNum;
	}
	public String getFavoriteNum() {
		return FavoriteNum;
	}
	public void setFavoriteNum(String favoriteNum) {
		FavoriteNum = favoriteNum;
	}
	public String getItemLength() {
		return ItemLength;
	}
	public void setItemLength(String itemLength) {
		ItemLength = itemLength;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getMTTypeName() {
		return MTTypeName;
	}
	public void setMTTypeName(String mTTypeName) {
		MTTypeName = mTTypeName;
	}
	public String getIsFavorite() {
		return IsFavorite;
	}
	public void setIsFavorite(String isFavorite) {
		IsFavorite = isFavorite;
	}
	public String getNumber() {
		return Number;
	}
	public void setNumber(String number) {
		Number = number;
	}
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	/**
	 * Returns 0 since only Strings are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * The write order here must match the Parcel constructor field by field; inserting a new field
	 * in only one of them shifts every value after it.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ID);
		dest.writeString(Title);
		dest.writeString(Item);
		dest.writeString(Image);
		dest.writeString(MTID);
		dest.writeString(PlayNum);
		dest.writeString(FavoriteNum);
		dest.writeString(ItemLength);
		dest.writeString(Description);
		dest.writeString(CreateTime);
		dest.writeString(MTTypeName);
		dest.writeString(IsFavorite);
		dest.writeString(Number);
		dest.writeString(UserID);
	}
	
	private boolean isVisible;//分组详情可见或不可见
	/**
	 * Plain getter and setter for a flag that exists only in this instance and is lost when the
	 * object is parceled.
	 */
	public boolean isVisible() {
		return isVisible;
	}
	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	/**
	 * createFromParcel delegates to the Parcel constructor; newArray returns an array whose slots
	 * are null.
	 */
	public static final Parcelable.Creator<VideoVo> CREATOR = new Creator<VideoVo>() {
		@Override
		public VideoVo[] newArray(int size) {
			return new VideoVo[size];
		}
		@Override
		public VideoVo createFromParcel(Parcel source) {
			return new VideoVo(source);
		}
	};
	
	/**
	 * Reads ID first and UserID last, the same sequence writeToParcel writes; isVisible keeps its
	 * default of false.
	 */
	public VideoVo(Parcel in){
		ID = in.readString();
		Title = in.readString();
		Item = in.readString();
		Image = in.readString();
		MTID = in.readString();
		PlayNum = in.readString();
		FavoriteNum = in.readString();
		ItemLength = in.readString();
		Description = in.readString();
		CreateTime = in.readString();
		MTTypeName = in.readString();
		IsFavorite = in.readString();
		Number = in.readString();
		UserID = in.readString();
	}
	
}
