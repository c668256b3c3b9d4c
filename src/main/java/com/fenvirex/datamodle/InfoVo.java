/*
 * Carries one article entry together with its channel details, a favorite flag and a hit count,
 * with every field held as a String. It implements Android's Parcelable so it can be passed
 * between components. writeToParcel writes the thirteen fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order. The smaller
 * constructors fill only the article id, and optionally the favorite flag, and leave the rest
 * null.
 */
package com.fenvirex.datamodle;

import android.os.Parcel;
import android.os.Parcelable;

public class InfoVo implements Parcelable {
	// 频道ID
	private String ChannelID;
	// 频道
	private String ChannelName;
	//频道图片
	private String ChannelImage;
	// 是否有新内容
	private String IsHave;
	// 文章ID
	private String ArticleID;
	// 标题
	private String ArticleTitle;
	// 文章简介
	private String ArticleIntro;
	// 文章图片
	private String ArticleImage;
	// 更新时间
	private String UpdateTime;
	// 用户UserID
	private String UserID;
	// 创建时间
	private String CreateTime;
	// 点击数
	private String Hits;
	// 是否收藏
	private String IsFavorite;
	
	/**
	 * Leaves all thirteen fields null. writeToParcel then writes those nulls, and readString gives
	 * them back as null.
	 */
	public InfoVo() {

	}

	/**
	 * Fills only the article id; every other field stays null.
	 */
	public InfoVo(String ArticleID) {
		this.ArticleID = ArticleID;
	}

	/**
	 * Sets only the article id and the favorite flag.
	 */
	public InfoVo(String ArticleID, String IsFavorite) {
		this.ArticleID = ArticleID;
		this.IsFavorite = IsFavorite;
	}

	/**
	 * Parameter order here matches the field order used by writeToParcel and by the Parcel
	 * constructor.
	 */
	public InfoVo(String channelID, String channelName,	String channelImage, String isHave, String articleID,
			String articleTitle, String articleIntro,String articleImage,String updateTime, String userID,
			String createTime, String hits, String isFavorite) {
		this.ChannelID = channelID;
		this.ChannelName = channelName;
		this.ChannelImage=channelImage;
		this.IsHave = isHave;
		this.ArticleID = articleID;
		this.ArticleTitle = articleTitle;
		this.ArticleIntro=articleIntro;
		this.ArticleImage=articleImage;
		this.UpdateTime = updateTime;
		this.UserID=userID;
		this.CreateTime=createTime;
		this.Hits=hits;
		this.IsFavorite = isFavorite;
	}

	public String getChannelID() {
		return ChannelID;
	}

	public void setChannelID(String channelID) {
		this.ChannelID = channelID;
	}

	public String getChannelName() {
		return ChannelName;
	}

	public void setChannelName(String channelName) {
		this.ChannelName = channelName;
	}

	public String getChannelImage() {
		return ChannelImage;
	}

	public void setChannelImage(String channelImage) {
		this.ChannelImage = channelImage;
	}

	public String getIsHave() {
		return IsHave;
	}

	public void setIsHave(String isHave) {
		this.IsHave = isHave;
	}

	public String getArticleID() {
		return ArticleID;
	}

	public void setArticleID(String articleID) {
		this.ArticleID = articleID;
	}

	public String getArticleTitle() {
		return ArticleTitle;
	}

	public void setArticleTitle(String articleTitle) {
		this.ArticleTitle = articleTitle;
	}

	public String getArticleIntro() {
		return ArticleIntro;
	}

	public void setArticleIntro(String articleIntro) {
		this.ArticleIntro = articleIntro;
	}

	public String getArticleImage() {
		return ArticleImage;
	}

	public void setArticleImage(String articleImage) {
		this.ArticleImage = articleImage;
	}
	
	public String getUpdateTime() {
		return UpdateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.UpdateTime = updateTime;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		this.UserID = userID;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		this.CreateTime = createTime;
	}

	public String getHits() {
		return Hits;
	}

	public void setHits(String hits) {
		this.Hits = hits;
	}

	public String getIsFavorite() {
		return IsFavorite;
	}

	public void setIsFavorite(String isFavorite) {
		this.IsFavorite = isFavorite;
	}
	
	@Override
	public String toString() {
		// Lists every field and prints "null" for any field that is unset.
		return "InfoVo [ChannelID=" + ChannelID + ", ChannelName="
				+ ChannelName + ", ChannelImage=" + ChannelImage + ", IsHave=" + IsHave
				+ ", ArticleID=" + ArticleID + ", ArticleTitle=" + ArticleTitle
				+ ", ArticleIntro=" + ArticleIntro + ", ArticleImage="
				+ ArticleImage + ", UpdateTime=" + UpdateTime + ", UserID="
				+ UserID + ", CreateTime=" + CreateTime + ", Hits=" + Hits
				+ ", IsFavorite=" + IsFavorite + "]";
	}

	/******************************* Parcelable实现 ****************************************/
	public static final Parcelable.Creator<InfoVo> CREATOR = new Parcelable.Creator<InfoVo>() {

		@Override
		public InfoVo createFromParcel(Parcel source) {
			// Rebuilds an instance by delegating to the Parcel constructor, which must consume the
			// fields in write order.
			return new InfoVo(source);
		}

		@Override
		public InfoVo[] newArray(int size) {
			// Returns an array of nulls of the given size, as the Parcelable contract expects for
			// typed arrays.
			return new InfoVo[size];
		}

	};

	/**
	 * Reads the fields back in exactly the order writeToParcel wrote them. Parcel strings carry no
	 * names, so swapping two lines here, or in writeToParcel, silently puts values into the wrong
	 * fields; for example, a title would be read into the intro.
	 */
	public InfoVo(Parcel source) {
		ChannelID = source.readString();
		ChannelName = source.readString();
		ChannelImage = source.readString();
		IsHave = source.readString();
		ArticleID = source.readString();
		ArticleTitle = source.readString();
		ArticleIntro = source.readString();
		ArticleImage = source.readString();
		UpdateTime = source.readString();
		UserID = source.readString();
		CreateTime = source.readString();
		Hits = source.readString();
		IsFavorite = source.readString();
	}

	@Override
	public int describeContents() {
		// Returns 0 because only strings are written and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is a contract with the Parcel constructor. A new field must be added at the
		// same position in both methods.
		dest.writeString(ChannelID);
		dest.writeString(ChannelName);
		dest.writeString(ChannelImage);
		dest.writeString(IsHave);
		dest.writeString(ArticleID);
		dest.writeString(ArticleTitle);
		dest.writeString(ArticleIntro);
		dest.writeString(ArticleImage);
		dest.writeString(UpdateTime);
		dest.writeString(UserID);
		dest.writeString(CreateTime);
		dest.writeString(Hits);
		dest.writeString(IsFavorite);
	}
}
