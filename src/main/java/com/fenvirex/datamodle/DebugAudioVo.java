/*
 * Carries one audio item's metadata as strings and implements Parcelable, so instances can be
 * flattened into an Android Parcel, for example inside an Intent or Bundle, and rebuilt on the
 * other side. writeToParcel and the Parcel constructor must handle the same fifteen string fields
 * in the same order, because a Parcel stores values without names; CREATOR is the hook the
 * platform uses to rebuild instances. The isVisible flag lives only in memory: it is neither
 * parceled nor printed, so a rebuilt copy always starts with it false.
 */
package com.fenvirex.datamodle;

import android.os.Parcel;
import android.os.Parcelable;

public class DebugAudioVo  implements Parcelable {
	
	private String UserID;
	private String ID;
	private String Title;
	private String Item;
	private String Image;
	private String MTID;
	private String PlayNum;
	private String FavoriteNum;
	private String ItemLength;
	private String Description;
	private String CreateTime;
	private String MTTypeName;
	private String IsFavorite;
	private String Number;
	private String Name;
	/**
	 * Not written to the Parcel, so it does not survive a round trip; not included in toString.
	 */
	private boolean isVisible;
	
	public DebugAudioVo(){
		super();
	}
	

	/**
	 * Sets every string field; isVisible keeps its default of false.
	 */
	public DebugAudioVo(String userID, String iD, String title, String item,
			String image, String mTID, String playNum, String favoriteNum,
			String itemLength, String description, String createTime,
			String mTTypeName,String isFavorite,String number,String name) {
		super();
		UserID = userID;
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
		Name = name;
	}
	
	/**
	 * Zero means the flattened form contains no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Reads must mirror writeToParcel one for one. Adding a write after Title without a matching
	 * read here shifts every later value by one slot, so Item would receive the Image string and
	 * the last field would read past the data.
	 */
	public DebugAudioVo(Parcel p){
		UserID = p.readString();
		ID = p.readString();
		Title = p.readString();
		Item = p.readString();
		Image = p.readString();
		MTID = p.readString();
		PlayNum = p.readString();
		FavoriteNum = p.readString();
		ItemLength = p.readString();
		Description = p.readString();
		CreateTime = p.readString();
		MTTypeName = p.readString();
		IsFavorite = p.readString();
		Number = p.readString();
		Name = p.readString();
	}

	/**
	 * flags is ignored; the fifteen strings are always written in declaration order, and a null
	 * field is written as null.
	 */
	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeString(UserID);
		p.writeString(ID);
		p.writeString(Title);
		p.writeString(Item);
		p.writeString(Image);
		p.writeString(MTID);
		p.writeString(PlayNum);
		p.writeString(FavoriteNum);
		p.writeString(ItemLength);
		p.writeString(Description);
		p.writeString(CreateTime);
		p.writeString(MTTypeName);
		p.writeString(IsFavorite);
		p.writeString(Number);
		p.writeString(Name);
	}

	/**
	 * Leaves out isVisible.
	 */
	@Override
	public String toString(){
		return "DebugAudioVo [UserID=" + UserID + ", ID=" + ID + ", Title="
				+ Title + ", Item=" + Item + ", Image=" + Image + ", MTID="
				+ MTID + ", PlayNum=" + PlayNum + ", FavoriteNum="
				+ FavoriteNum + ", ItemLength=" + ItemLength + ", Description="
				+ Description + ", CreateTime=" + CreateTime + ", MTTypeName="
				+ MTTypeName+ ", IsFavorite="
				+ IsFavorite +", Number=" + Number + ", Name=" + Name + "]";
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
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
		public String getName() {
			return Name;
		}

		public void setName(String name) {
			Name = name;
		}	
	/**
	 * Android finds this public static field named CREATOR by reflection when it unparcels a
	 * DebugAudioVo. newArray supplies typed arrays of the requested size for array reads.
	 */
	public static final Parcelable.Creator<DebugAudioVo> CREATOR=new Parcelable.Creator<DebugAudioVo>(){
        public DebugAudioVo createFromParcel(Parcel p) {
            return new DebugAudioVo(p);
        }

        public DebugAudioVo[] newArray(int size) {
            return new DebugAudioVo[size];
        }
 
    };

	/**
	 * Returns the same shared CREATOR instance, not a new one.
	 */
	public static Parcelable.Creator<DebugAudioVo> getCreator() {
		return CREATOR;
	}

	/**
	 * Purely in-memory UI state, unaffected by any other field.
	 */
	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}
    
}
