package com.fenvirex.datamodle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's profile and the answers of the account calls (UserLogin: UserID and State;
 * SendVerificationCode: Result and Message; the contact match: PhoneNum, IsFriend, IsOpened).
 * Filled by Gson, so the field names are the JSON keys. All values are Strings; Birth is
 * yyyy-MM-dd. Beartype is read both as getBeartype() and getBearType(). toString() lists every
 * field, and callers compare it to tell whether the profile was edited.
 */
public class UserInfoVo implements Parcelable {
	// 用户ID
	private String UserID;
	// 登录状态：0正常 1需绑定手机 2需完善资料 3服务过期
	private String State;
	// 结果：1成功
	private String Result;
	// 提示信息
	private String Message;
	// 用户名
	private String UserName;
	// 密码
	private String Password;
	// 昵称
	private String NickName;
	// 性别
	private String UserSex;
	// 生日 yyyy-MM-dd
	private String Birth;
	// 婚姻状况
	private String MarryType;
	// 子女状况
	private String Beartype;
	// 个性签名
	private String Signature;
	// 绑定的手机号
	private String BindPhone;
	// 头像地址
	private String UserImage;
	// 手机号码
	private String PhoneNum;
	// 是否好友
	private String IsFriend;
	// 是否开通
	private String IsOpened;

	public UserInfoVo() {

	}

	public String getUserID() {
		return UserID;
	}

	public String getState() {
		return State;
	}

	public String getResult() {
		return Result;
	}

	public String getMessage() {
		return Message;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getUserSex() {
		return UserSex;
	}

	public void setUserSex(String userSex) {
		UserSex = userSex;
	}

	public String getBirth() {
		return Birth;
	}

	public void setBirth(String birth) {
		Birth = birth;
	}

	public String getMarryType() {
		return MarryType;
	}

	public void setMarryType(String marryType) {
		MarryType = marryType;
	}

	public String getBeartype() {
		return Beartype;
	}

	/**
	 * Same value as getBeartype().
	 */
	public String getBearType() {
		return Beartype;
	}

	public void setBeartype(String beartype) {
		Beartype = beartype;
	}

	public String getSignature() {
		return Signature;
	}

	public void setSignature(String signature) {
		Signature = signature;
	}

	public String getBindPhone() {
		return BindPhone;
	}

	public void setBindPhone(String bindPhone) {
		BindPhone = bindPhone;
	}

	public String getUserImage() {
		return UserImage;
	}

	public void setUserImage(String userImage) {
		UserImage = userImage;
	}

	public String getPhoneNum() {
		return PhoneNum;
	}

	public String getIsFriend() {
		return IsFriend;
	}

	public void setIsFriend(String isFriend) {
		IsFriend = isFriend;
	}

	public String getIsOpened() {
		return IsOpened;
	}

	@Override
	public String toString() {
		return "UserInfoVo [UserID=" + UserID
				+ ", State=" + State
				+ ", Result=" + Result
				+ ", Message=" + Message
				+ ", UserName=" + UserName
				+ ", Password=" + Password
				+ ", NickName=" + NickName
				+ ", UserSex=" + UserSex
				+ ", Birth=" + Birth
				+ ", MarryType=" + MarryType
				+ ", Beartype=" + Beartype
				+ ", Signature=" + Signature
				+ ", BindPhone=" + BindPhone
				+ ", UserImage=" + UserImage
				+ ", PhoneNum=" + PhoneNum
				+ ", IsFriend=" + IsFriend
				+ ", IsOpened=" + IsOpened + "]";
	}

	/******************************* Parcelable实现 ****************************************/
	public static final Parcelable.Creator<UserInfoVo> CREATOR = new Parcelable.Creator<UserInfoVo>() {

		@Override
		public UserInfoVo createFromParcel(Parcel source) {
			return new UserInfoVo(source);
		}

		@Override
		public UserInfoVo[] newArray(int size) {
			return new UserInfoVo[size];
		}

	};

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public UserInfoVo(Parcel source) {
		UserID = source.readString();
		State = source.readString();
		Result = source.readString();
		Message = source.readString();
		UserName = source.readString();
		Password = source.readString();
		NickName = source.readString();
		UserSex = source.readString();
		Birth = source.readString();
		MarryType = source.readString();
		Beartype = source.readString();
		Signature = source.readString();
		BindPhone = source.readString();
		UserImage = source.readString();
		PhoneNum = source.readString();
		IsFriend = source.readString();
		IsOpened = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(UserID);
		dest.writeString(State);
		dest.writeString(Result);
		dest.writeString(Message);
		dest.writeString(UserName);
		dest.writeString(Password);
		dest.writeString(NickName);
		dest.writeString(UserSex);
		dest.writeString(Birth);
		dest.writeString(MarryType);
		dest.writeString(Beartype);
		dest.writeString(Signature);
		dest.writeString(BindPhone);
		dest.writeString(UserImage);
		dest.writeString(PhoneNum);
		dest.writeString(IsFriend);
		dest.writeString(IsOpened);
	}
}
