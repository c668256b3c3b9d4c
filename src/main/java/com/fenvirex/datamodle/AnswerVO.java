/*
 * Holds one answer record as five strings, including the ID of the question it belongs to, and
 * lets Android pass it between components as a Parcelable. The Parcel constructor and
 * writeToParcel must stay in step, and CREATOR joins them when the system rebuilds objects from a
 * parcel.
 */
package com.fenvirex.datamodle;

import android.os.Parcel;
import android.os.Parcelable;

public class AnswerVO implements android.os.Parcelable {
	private String AnswerID;
	private String QuestionID;
	private String AnswerCode;
	private String AnswerContent;
	private String AnswerMark;

	public AnswerVO() {
	}

	public AnswerVO(String answerID, String questionID, String answerCode,
			String answerContent, String answerMark) {
		super();
		AnswerID = answerID;
		QuestionID = questionID;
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

	public String getQuestionID() {
		return QuestionID;
	}

	public void setQuestionID(String questionID) {
		QuestionID = questionID;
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

	@Override
	public String toString() {
		return "AnswerVO [AnswerID=" + AnswerID + ", QuestionID=" + QuestionID
				+ ", AnswerCode=" + AnswerCode + ", AnswerContent="
				+ AnswerContent + ", AnswerMark=" + AnswerMark + "]";
	}

	/**
	 * Reads the fields in the exact order writeToParcel writes them, AnswerID first and AnswerMark
	 * last; any mismatch would put each value into the wrong field without raising an error.
	 */
	public AnswerVO(Parcel p) {
		AnswerID = p.readString();
		QuestionID = p.readString();
		AnswerCode = p.readString();
		AnswerContent = p.readString();
		AnswerMark = p.readString();
	}

	/**
	 * Android finds this static field by name when unparcelling; createFromParcel hands the parcel
	 * to the Parcel constructor.
	 */
	public static final Parcelable.Creator<AnswerVO> CREATOR = new Creator<AnswerVO>() {

		@Override
		public AnswerVO createFromParcel(Parcel source) {
			return new AnswerVO(source);
		}

		@Override
		public AnswerVO[] newArray(int size) {
			return new AnswerVO[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero says the parcel carries no file descriptors, which fits because every field is a
		// String.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(AnswerID);
		dest.writeString(QuestionID);
		dest.writeString(AnswerCode);
		dest.writeString(AnswerContent);
		dest.writeString(AnswerMark);
	}

	
}
