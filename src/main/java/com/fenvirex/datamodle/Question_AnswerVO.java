/*
 * Pairs one questionnaire question with one answer option, eight strings in total, and makes the
 * pair Parcelable. writeToParcel writes the four question fields and then the four answer fields,
 * and the Parcel constructor, which CREATOR calls, reads them back in that identical order.
 * Nothing is parsed: AnswerMark and QuestionNum stay text.
 */
package com.fenvirex.datamodle;

import android.os.Parcel;
import android.os.Parcelable;

public class Question_AnswerVO implements Parcelable {
	private String QuestionID;//题目ID
	private String TestID;//问卷id
	private String QuestionNum;//题目编号
	private String QuestionContent;//题目内容
	private String AnswerID;
	private String AnswerCode;
	private String AnswerContent;
	private String AnswerMark;
	public Question_AnswerVO()
	{
		
	}
	/**
	 * Arguments are in the same order as the Parcel layout. All are Strings, so swapped arguments
	 * still compile and land in the wrong fields.
	 */
	public Question_AnswerVO(String questionID, String testID,
			String questionNum, String questionContent, String answerID,
			String answerCode, String answerContent, String answerMark) {
		super();
		QuestionID = questionID;
		TestID = testID;
		QuestionNum = questionNum;
		QuestionContent = questionContent;
		AnswerID = answerID;
		AnswerCode = answerCode;
		AnswerContent = answerContent;
		AnswerMark = answerMark;
	}
	
	public String getAnswerID() {
		return AnswerID;
	}
	public void setAnswerID(String answerID) {
		AnswerID = answerID;
	}
	public String getAnswerCode() {
		return AnswerCode;
	}
	public void setAnswerCode(String answerCode) {
		AnswerCode = answerCode;
	}
	public String getAnswerContent() {
		return AnswerContent;
	}
	public void setAnswerContent(String answerContent) {
		AnswerContent = answerContent;
	}
	public String getAnswerMark() {
		return AnswerMark;
	}
	public void setAnswerMark(String answerMark) {
		AnswerMark = answerMark;
	}
	public String getQuestionID() {
		return QuestionID;
	}
	public void setQuestionID(String questionID) {
		QuestionID = questionID;
	}
	public String getTestID() {
		return TestID;
	}
	public void setTestID(String testID) {
		TestID = testID;
	}
	public String getQuestionNum() {
		return QuestionNum;
	}
	public void setQuestionNum(String questionNum) {
		QuestionNum = questionNum;
	}
	public String getQuestionContent() {
		return QuestionContent;
	}
	public void setQuestionContent(String questionContent) {
		QuestionContent = questionContent;
	}
	/**
	 * Includes only the four question fields; the answer fields do not appear in the output.
	 */
	@Override
	public String toString() {
		return "QuestionVO [QuestionID=" + QuestionID + ", TestID=" + TestID
				+ ", QuestionNum=" + QuestionNum + ", QuestionContent="
				+ QuestionContent + "]";
	}
	/**
	 * Reads the eight strings in write order, question values first, so QuestionID is read first
	 * and AnswerMark last. Changing this order without changing writeToParcel puts values into the
	 * wrong fields without any error.
	 */
	public Question_AnswerVO(Parcel parcel) 
	{
		this.QuestionID = parcel.readString();
		this.TestID = parcel.readString();
		this.QuestionNum = parcel.readString();
		this.QuestionContent = parcel.readString();
		this.AnswerID = parcel.readString();
		this.AnswerCode = parcel.readString();
		this.AnswerContent = parcel.readString();
		this.AnswerMark = parcel.readString();
	}
	/**
	 * Null fields are written and later read back as null, so an unset answer comes through
	 * unchanged.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeString(this.QuestionID);//题目ID
		dest.writeString(this.TestID);//问卷id
		dest.writeString(this.QuestionNum);//题目编号
		dest.writeString(this.QuestionContent);//题目内容
		dest.writeString(this.AnswerID);
		dest.writeString(this.AnswerCode);
		dest.writeString(this.AnswerContent);
		dest.writeString(this.AnswerMark);
	}
	@Override
	public int describeContents() 
	{
		return 0;
	}
	/**
	 * Android requires this exact public static final CREATOR field to rebuild instances; newArray
	 * returns an array of nulls of the given size.
	 */
	public static final Parcelable.Creator<Question_AnswerVO> CREATOR = new Creator<Question_AnswerVO>() {  
        @Override  
        public Question_AnswerVO createFromParcel(Parcel source) {  
            return new Question_AnswerVO(source);  
        }  
  
        @Override  
        public Question_AnswerVO[] newArray(int size) {  
            return new Question_AnswerVO[size];  
        }  
    };  
}
