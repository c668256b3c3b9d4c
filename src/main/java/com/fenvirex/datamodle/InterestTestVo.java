/*
 * Carries one row of test data that mixes category, test, question, answer, respondent and comment
 * fields, all held as Strings, plus one boolean flag. It implements Parcelable. writeToParcel
 * writes the eighteen String fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that order. The boolean deleteIconVisible is not part of that
 * stream, so any copy made through a Parcel starts with it false.
 */
package com.fenvirex.datamodle;

import android.os.Parcel;
import android.os.Parcelable;

public class InterestTestVo implements Parcelable {
	// 类别ID
	private String CategoryID;
	// 类别名
	private String CategoryName;
	// 图片
	private String Image;
	// 测试ID
	private String TestID;
	// 测试名
	private String TestName;
	// 测试类型
	private String TestTypeID;
	// 是否收藏
	private String IsFavorite;
	// 问题ID
	private String QuestionID;
	// 题目
	private String QuestionContent;
	// 选项ID
	private String AnswerID;
	// 选项内容
	private String AnswerContent;
	// 选项编号
	private String AnswerCode;
	// 回答者ID
	private String UserID;
	// 回答时间
	private String CreateTime;
	// 选项图片
	private String AnswerImage;
	// 下一个题目ID
	private String NextQuestionID;
	// 标记ID
	private String MarkID;
	// 评语
	private String Commnet;
	
	/**
	 * Starts as false on every new instance. It is left out of parceling, of toString and of the
	 * full constructor.
	 */
	private boolean deleteIconVisible = false;
	
	/**
	 * Leaves all eighteen strings null and the flag false.
	 */
	public InterestTestVo() {

	}

	/**
	 * Reads this instance's own flag, which is held per object rather than shared.
	 */
	public boolean isDeleteIconVisible() {
		return deleteIconVisible;
	}

	public void setDeleteIconVisible(boolean deleteIconVisible) {
		this.deleteIconVisible = deleteIconVisible;
	}

	public String getMarkID() {
		return MarkID;
	}

	public void setMarkID(String markID) {
		MarkID = markID;
	}

	/**
	 * The getter and setter keep the field's own spelling, so callers must use getCommnet and
	 * setCommnet.
	 */
	public String getCommnet() {
		return Commnet;
	}

	public void setCommnet(String commnet) {
		Commnet = commnet;
	}

	/**
	 * The answer image is stored only as a String; nothing here loads or checks it.
	 */
	public String getAnswerImage() {
		return AnswerImage;
	}

	public void setAnswerImage(String answerImage) {
		AnswerImage = answerImage;
	}

	/**
	 * Returns whatever id was set or parceled; no link to another question is followed here.
	 */
	public String getNextQuestionID() {
		return NextQuestionID;
	}

	public void setNextQuestionID(String nextQuestionID) {
		NextQuestionID = nextQuestionID;
	}

	public String getQuestionID() {
		return QuestionID;
	}

	public void setQuestionID(String questionID) {
		QuestionID = questionID;
	}

	public String getQuestionContent() {
		return QuestionContent;
	}

	public void setQuestionContent(String questionContent) {
		QuestionContent = questionContent;
	}

	public String getAnswerID() {
		return AnswerID;
	}

	public void setAnswerID(String answerID) {
		AnswerID = answerID;
	}

	public String getAnswerContent() {
		return AnswerContent;
	}

	public void setAnswerContent(String answerContent) {
		AnswerContent = answerContent;
	}

	/**
	 * AnswerCode is kept separate from AnswerID, and each is a plain String set on its own.
	 */
	public String getAnswerCode() {
		return AnswerCode;
	}

	public void setAnswerCode(String answerCode) {
		AnswerCode = answerCode;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getTestID() {
		return TestID;
	}

	public void setTestID(String testID) {
		TestID = testID;
	}

	public String getTestName() {
		return TestName;
	}

	public void setTestName(String testName) {
		TestName = testName;
	}

	public String getTestTypeID() {
		return TestTypeID;
	}

	public void setTestTypeID(String testTypeID) {
		TestTypeID = testTypeID;
	}

	public String getIsFavorite() {
		return IsFavorite;
	}

	public void setIsFavorite(String isFavorite) {
		IsFavorite = isFavorite;
	}

	public String getCategoryID() {
		return CategoryID;
	}

	public void setCategoryID(String categoryID) {
		CategoryID = categoryID;
	}

	public String getCategoryName() {
		return CategoryName;
	}

	public void setCategoryName(String categoryName) {
		CategoryName = categoryName;
	}

	public String getImage() {
		return Image;
	}

	public void setImage(String image) {
		Image = image;
	}

	@Override
	public String toString() {
		// Covers the eighteen strings but not deleteIconVisible.
		return "InterestTestVo [CategoryID=" + CategoryID + ", CategoryName="
				+ CategoryName + ", Image=" + Image + ", TestID=" + TestID
				+ ", TestName=" + TestName + ", TestTypeID=" + TestTypeID
				+ ", IsFavorite=" + IsFavorite + ", QuestionID=" + QuestionID
				+ ", QuestionContent=" + QuestionContent + ", AnswerID="
				+ AnswerID + ", AnswerContent=" + AnswerContent
				+ ", AnswerCode=" + AnswerCode + ", UserID=" + UserID
				+ ", CreateTime=" + CreateTime + ", AnswerImage=" + AnswerImage
				+ ", NextQuestionID=" + NextQuestionID + ", MarkID=" + MarkID
				+ ", Commnet=" + Commnet + "]";
	}

	/******************************* Parcelable实现 ****************************************/
	public static final Parcelable.Creator<InterestTestVo> CREATOR = new Parcelable.Creator<InterestTestVo>() {

		@Override
		public InterestTestVo createFromParcel(Parcel source) {
			// Delegates to the Parcel constructor, which must read in the same order as
			// writeToParcel.
			return new InterestTestVo(source);
		}

		@Override
		public InterestTestVo[] newArray(int size) {
			// Returns an array of nulls of the requested size.
			return new InterestTestVo[size];
		}

	};

	/**
	 * Reads the eighteen strings in the same order writeToParcel writes them. Inserting an extra
	 * read anywhere shifts every later field; for example, an extra read after Image would put
	 * TestName's value into TestID. deleteIconVisible is not read, so it keeps its default of
	 * false.
	 */
	public InterestTestVo(Parcel source) {
		CategoryID = source.readString();
		CategoryName = source.readString();
		Image = source.readString();
		TestID = source.readString();
		TestName = source.readString();
		TestTypeID = source.readString();
		IsFavorite = source.readString();
		QuestionID = source.readString();
		QuestionContent = source.readString();
		AnswerID = source.readString();
		AnswerContent = source.readString();
		AnswerCode = source.readString();
		UserID = source.readString();
		CreateTime = source.readString();
		AnswerImage = source.readString();
		NextQuestionID = source.readString();
		MarkID=source.readString();
		Commnet=source.readString();
	}

	/**
	 * Parameter order matches the parcel order. The flag is not a parameter, so it stays false.
	 */
	public InterestTestVo(String categoryID, String categoryName, String image,
			String testID, String testName, String testTypeID,
			String isFavorite, String questionID, String questionContent,
			String answerID, String answerContent, String answerCode,
			String userID, String createTime, String answerImage,
			String nextQuestionID,String markID,String commnet) {
		CategoryID = categoryID;
		CategoryName = categoryName;
		Image = image;
		TestID = testID;
		TestName = testName;
		TestTypeID = testTypeID;
		IsFavorite = isFavorite;
		QuestionID = questionID;
		QuestionContent = questionContent;
		AnswerID = answerID;
		AnswerContent = answerContent;
		AnswerCode = answerCode;
		UserID = userID;
		CreateTime = createTime;
		AnswerImage = answerImage;
		NextQuestionID = nextQuestionID;
		MarkID=markID;
		Commnet=commnet;
	}

	@Override
	public int describeContents() {
		// Returns 0 because only strings are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor relies on this order. A new field must be added at the same spot
		// in both methods.
		dest.writeString(CategoryID);
		dest.writeString(CategoryName);
		dest.writeString(Image);
		dest.writeString(TestID);
		dest.writeString(TestName);
		dest.writeString(TestTypeID);
		dest.writeString(IsFavorite);
		dest.writeString(QuestionID);
		dest.writeString(QuestionContent);
		dest.writeString(AnswerID);
		dest.writeString(AnswerContent);
		dest.writeString(AnswerCode);
		dest.writeString(UserID);
		dest.writeString(CreateTime);
		dest.writeString(AnswerImage);
		dest.writeString(NextQuestionID);
		dest.writeString(MarkID);
		dest.writeString(Commnet);
	}
}
