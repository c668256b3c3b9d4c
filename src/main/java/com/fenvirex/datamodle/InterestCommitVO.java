/*
 * Holds one submitted pair of a question id and an answer id as Strings. It implements Parcelable,
 * writing and reading the two fields in the same order.
 */
package com.fenvirex.datamodle;

import android.os.Parcel;
import android.os.Parcelable;

public class InterestCommitVO implements Parcelable {

	// 问题ID
	private String QuestionID;
	// 答案id
	private String AnswerID;

	/**
	 * Both ids start as null until the setters are called.
	 */
	public InterestCommitVO() {
		super();
	}

	public String getQuestionID() {
		return QuestionID;
	}

	public void setQuestionID(String questionID) {
		QuestionID = questionID;
	}

	public String getAnswerID() {
		return AnswerID;
	}

	public void setAnswerID(String answerID) {
		AnswerID = answerID;
	}

	@Override
	public String toString() {
		return "InterestCommitVO [QuestionID=" + QuestionID + ", AnswerID="
				+ AnswerID + "]";
	}

	/******************************* Parcelable实现 ****************************************/
	public static final Parcelable.Creator<InterestCommitVO> CREATOR = new Parcelable.Creator<InterestCommitVO>() {

		@Override
		public InterestCommitVO createFromParcel(Parcel source) {
			return new InterestCommitVO(source);
		}

		@Override
		public InterestCommitVO[] newArray(int size) {
			return new InterestCommitVO[size];
		}

	};

	/**
	 * Reads QuestionID first and then AnswerID, mirroring writeToParcel. Reversing the order on
	 * either side would swap the two ids.
	 */
	public InterestCommitVO(Parcel source) {

		QuestionID = source.readString();
		AnswerID = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must stay in step with the Parcel constructor.
		dest.writeString(QuestionID);
		dest.writeString(AnswerID);
	}
}
