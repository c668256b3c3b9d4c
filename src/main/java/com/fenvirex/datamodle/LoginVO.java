/*
 * Holds a user id and a test id as Strings. It implements Parcelable, writing UserID and then
 * TestID and reading them back in that order.
 */
package com.fenvirex.datamodle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能描述：登陆信息
 */
public class LoginVO implements Parcelable {
	// 用户UserID
	private String UserID;
	// 测试ID
	private String TestID;

	/**
	 * Leaves both ids null.
	 */
	public LoginVO() {

	}

	/**
	 * Sets both ids in one step.
	 */
	public LoginVO(String userID, String testID) {
		UserID = userID;
		TestID = testID;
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

	/******************************* Parcelable实现 ****************************************/
	public static final Parcelable.Creator<LoginVO> CREATOR = new Parcelable.Creator<LoginVO>() {

		@Override
		public LoginVO createFromParcel(Parcel source) {
			return new LoginVO(source);
		}

		@Override
		public LoginVO[] newArray(int size) {
			return new LoginVO[size];
		}

	};

	/**
	 * Must read UserID before TestID to match writeToParcel; otherwise the two ids trade places.
	 */
	public LoginVO(Parcel source) {
		UserID = source.readString();
		TestID = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(UserID);
		dest.writeString(TestID);
	}
}
