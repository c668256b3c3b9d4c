/*
 * Holds seven text values recording one user's run of a test, including hour, minute and second
 * values kept as strings, and makes them Parcelable for transfer between Android components.
 * writeToParcel and the Parcel constructor share one field order, and CREATOR connects the
 * framework to that constructor.
 */
package com.fenvirex.datamodle;

import android.os.Parcel;
import android.os.Parcelable;

public class UserTestDetailVO implements Parcelable {

	private String UserID	;
	private String TestID	;
	/**
	 * Hour, minute and seconds are stored as separate Strings with no parsing or range check here,
	 * so callers convert them to numbers themselves.
	 */
	private String TestHour	;
	private String TestMinute	;
	private String TestSeconds	;
	private String TestCommit	;
	private String InfoCommit;
	
	public UserTestDetailVO() {
		super();
	}
	
	public String getInfoCommit() {
		return InfoCommit;
	}

	public void setInfoCommit(String infoCommit) {
		InfoCommit = infoCommit;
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
	public String getTestHour() {
		return TestHour;
	}
	public void setTestHour(String testHour) {
		TestHour = testHour;
	}
	public String getTestMinute() {
		return TestMinute;
	}
	public void setTestMinute(String testMinute) {
		TestMinute = testMinute;
	}
	public String getTestSeconds() {
		return TestSeconds;
	}
	public void setTestSeconds(String testSeconds) {
		TestSeconds = testSeconds;
	}
	public String getTestCommit() {
		return TestCommit;
	}
	public void setTestCommit(String testCommit) {
		TestCommit = testCommit;
	}
	/**
	 * Arguments follow the field declaration order, with InfoCommit last.
	 */
	public UserTestDetailVO(String userID, String testID, String testHour,
			String testMinute, String testSeconds, String testCommit,
			String infoCommit) {
		super();
		UserID = userID;
		TestID = testID;
		TestHour = testHour;
		TestMinute = testMinute;
		TestSeconds = testSeconds;
		TestCommit = testCommit;
		InfoCommit = infoCommit;
	}
	/**
	 * Returns 0 since only Strings are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	
	/**
	 * Reads UserID first and InfoCommit last, matching writeToParcel.
	 */
	public UserTestDetailVO(Parcel in){
		UserID = in.readString();
		TestID = in.readString();
		TestHour = in.readString();
		TestMinute = in.readString();
		TestSeconds = in.readString();
		TestCommit = in.readString();
		InfoCommit = in.readString();
	}
	
	/**
	 * newArray returns an array whose slots are null; createFromParcel delegates to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<UserTestDetailVO> CREATOR = new Creator<UserTestDetailVO>() {
		
		@Override
		public UserTestDetailVO[] newArray(int size) {
			return new UserTestDetailVO[size];
		}
		
		@Override
		public UserTestDetailVO createFromParcel(Parcel source) {
			return new UserTestDetailVO(source);
		}
	};
	
	/**
	 * The write order here and the read order in the Parcel constructor must stay identical, or
	 * values land in neighbouring fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(UserID);
		dest.writeString(TestID);
		dest.writeString(TestHour);
		dest.writeString(TestMinute);
		dest.writeString(TestSeconds);
		dest.writeString(TestCommit);
		dest.writeString(InfoCommit);
	}

}
