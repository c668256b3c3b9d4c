/*
 * Holds ten text values describing one user's answer state for a question within a test, and makes
 * them Parcelable. Fields are filled through setters or the all-argument constructor;
 * writeToParcel flattens them and CREATOR rebuilds an instance through the Parcel constructor. The
 * parcel order differs from the declaration order: UserID is written and read last, after Commit,
 * while the constructor takes it first.
 */
package com.fenvirex.datamodle;

import android.os.Parcel;
import android.os.Parcelable;

public class UserVO  implements Parcelable {
	
	private String UserID	;
	private String TestID	;
	/**
	 * The done flags and the question number are Strings, so any comparison or arithmetic on them
	 * is done by callers.
	 */
	private String TestIsDone	;
	private String QuestionID	;
	private String QuestionIsDone	;
	private String QuestionNumber	;
	/**
	 * AnswerMarkSelect and AnswerMarkSelectPosition are two independent values; nothing in this
	 * class keeps them consistent with each other.
	 */
	private String AnswerMarkSelect	;
	private String AnswerMarkSelectPosition	;
	private String AnswerQuestionCostTime	;
	private String Commit	;
	
	
	/**
	 * Leaves all ten fields null.
	 */
	public UserVO() {
		super();
	}
	public String getCommit() {
		return Commit;
	}
	public void setCommit(String commit) {
		Commit = commit;
	}
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public String getTestID() {
		return TestID;
	}
	public void setTestID(String testID) {
		TestID = testID;
	}
	public String getTestIsDone() {
		return TestIsDone;
	}
	public void setTestIsDone(String testIsDone) {
		TestIsDone = testIsDone;
	}
	public String getQuestionID() {
		return QuestionID;
	}
	public void setQuestionID(String questionID) {
		QuestionID = questionID;
	}
	public String getQuestionIsDone() {
		return QuestionIsDone;
	}
	public void setQuestionIsDone(String questionIsDone) {
		QuestionIsDone = questionIsDone;
	}
	public String getQuestionNumber() {
		return QuestionNumber;
	}
	public void setQuestionNumber(String questionNumber) {
		QuestionNumber = questionNumber;
	}
	public String getAnswerMarkSelect() {
		return AnswerMarkSelect;
	}
	public void setAnswerMarkSelect(String answerMarkSelect) {
		AnswerMarkSelect = answerMarkSelect;
	}
	public String getAnswerMarkSelectPosition() {
		return AnswerMarkSelectPosition;
	}
	public void setAnswerMarkSelectPosition(String answerMarkSelectPosition) {
		AnswerMarkSelectPosition = answerMarkSelectPosition;
	}
	public String getAnswerQuestionCostTime() {
		return AnswerQuestionCostTime;
	}
	public void setAnswerQuestionCostTime(String answerQuestionCostTime) {
		AnswerQuestionCostTime = answerQuestionCostTime;
	}
	
	
	
	
	
	/**
	 * Lists the fields in declaration order, which is not the parcel order.
	 */
	@Override
	public String toString() {
		return "UserVO [UserID=" + UserID + ", TestID=" + TestID
				+ ", TestIsDone=" + TestIsDone + ", QuestionID=" + QuestionID
				+ ", QuestionIsDone=" + QuestionIsDone + ", QuestionNumber="
				+ QuestionNumber + ", AnswerMarkSelect=" + AnswerMarkSelect
				+ ", AnswerMarkSelectPosition=" + AnswerMarkSelectPosition
				+ ", AnswerQuestionCostTime=" + AnswerQuestionCostTime
				+ ", Commit=" + Commit + "]";
	}
	
	
	/**
	 * Takes userID first, whereas the parcel stream puts UserID last; keep that difference in mind
	 * when mapping between the two.
	 */
	public UserVO(String userID, String testID, String testIsDone,
			String questionID, String questionIsDone, String questionNumber,
			String answerMarkSelect, String answerMarkSelectPosition,
			String answerQuestionCostTime, String commit) {
		super();
		UserID = userID;
		TestID = testID;
		TestIsDone = testIsDone;
		QuestionID = questionID;
		QuestionIsDone = questionIsDone;
		QuestionNumber = questionNumber;
		AnswerMarkSelect = answerMarkSelect;
		AnswerMarkSelectPosition = answerMarkSelectPosition;
		AnswerQuestionCostTime = answerQuestionCostTime;
		Commit = commit;
	}
	/**
	 * Returns 0 since only Strings are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Reads TestID first and UserID last. This sequence is tied to writeToParcel and must change
	 * together with it; for example, moving UserID to the front on only one side would put the
	 * user value into TestID on the other.
	 */
	public UserVO(Parcel in){
		TestID = in.readString();
		TestIsDone = in.readString();
		QuestionID = in.readString();
		QuestionIsDone = in.readString();
		QuestionNumber = in.readString();
		AnswerMarkSelect = in.readString();
		AnswerMarkSelectPosition = in.readString();
		AnswerQuestionCostTime = in.readString();
		Commit = in.readString();
		UserID = in.readString();
	}
	
	/**
	 * createFromParcel delegates to the Parcel constructor; newArray returns an array whose slots
	 * are null.
	 */
	public static final Parcelable.Creator<UserVO> CREATOR = new Creator<UserVO>() {
		@Override
		public UserVO[] newArray(int size) {
			return new UserVO[size];
		}
		
		@Override
		public UserVO createFromParcel(Parcel source) {
			return new UserVO(source);
		}
	};
	
	/**
	 * Writes the nine fields from TestID to Commit and then UserID, each as a nullable String.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(TestID);
		dest.writeString(TestIsDone);
		dest.writeString(QuestionID);
		dest.writeString(QuestionIsDone);
		dest.writeString(QuestionNumber);
		dest.writeString(AnswerMarkSelect);
		dest.writeString(AnswerMarkSelectPosition);
		dest.writeString(AnswerQuestionCostTime);
		dest.writeString(Commit);
		dest.writeString(UserID);
	}
	
}
