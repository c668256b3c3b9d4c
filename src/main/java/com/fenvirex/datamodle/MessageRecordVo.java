/*
 * Holds one message record as seven String fields and implements Parcelable, writing and reading
 * them in the same fixed order. Alongside these, a static deleteVisible flag belongs to the whole
 * class. The instance methods getIsDeleteVisible and setDeleteVisible read and write that single
 * value, so setting it through any one record changes what every record reports.
 */
package com.fenvirex.datamodle;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageRecordVo implements Parcelable {
	private String ID;
	private String ModuleType;
	private String Flag;
	private String MessageType;
	private String Content;
	private String State;
	/**
	 * Stored as a String; no time parsing happens here.
	 */
	private String PublicTime;
	//设置删除界面默认不可见
	public static boolean deleteVisible=false;

	/**
	 * Leaves all seven fields null. deleteVisible is not touched because it is static.
	 */
	public MessageRecordVo() {

	}

	public MessageRecordVo(String iD, String moduleType,
			String flag, String messageType, String content, String state,
			String publicTime) {
		ID = iD;
		ModuleType = moduleType;
		Flag = flag;
		MessageType = messageType;
		Content = content;
		State = state;
		PublicTime=publicTime;
	}

	/**
	 * Returns the flag shared by the whole class, not a value held per record.
	 */
	public boolean getIsDeleteVisible() {
		return deleteVisible;
	}

	/**
	 * Writes the static field. For example, calling it with true on one record makes
	 * getIsDeleteVisible return true on every other record too.
	 */
	public void setDeleteVisible(boolean deleteVisible) {
		MessageRecordVo.deleteVisible = deleteVisible;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getModuleType() {
		return ModuleType;
	}

	public void setModuleType(String moduleType) {
		ModuleType = moduleType;
	}

	public String getFlag() {
		return Flag;
	}

	public void setFlag(String flag) {
		Flag = flag;
	}

	public String getMessageType() {
		return MessageType;
	}

	public void setMessageType(String messageType) {
		MessageType = messageType;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}

	public String getPublicTime() {
		return PublicTime;
	}

	public void setPublicTime(String publicTime) {
		PublicTime = publicTime;
	}

	/******************************* Parcelable实现 ****************************************/
	public static final Parcelable.Creator<MessageRecordVo> CREATOR = new Parcelable.Creator<MessageRecordVo>() {

		@Override
		public MessageRecordVo createFromParcel(Parcel source) {
			return new MessageRecordVo(source);
		}

		@Override
		public MessageRecordVo[] newArray(int size) {
			return new MessageRecordVo[size];
		}

	};

	/**
	 * Reads the seven strings in the same order writeToParcel writes them. The static flag is
	 * never parceled, so the receiving side sees whatever value its own class holds.
	 */
	public MessageRecordVo(Parcel source) {
		ID = source.readString();
		ModuleType = source.readString();
		Flag = source.readString();
		MessageType = source.readString();
		Content = source.readString();
		State = source.readString();
		PublicTime = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ID);
		dest.writeString(ModuleType);
		dest.writeString(Flag);
		dest.writeString(MessageType);
		dest.writeString(Content);
		dest.writeString(State);
		dest.writeString(PublicTime);
	}

	@Override
	public String toString() {
		return "MessageRecordVo [ID=" + ID + ", ModuleType=" + ModuleType
				+ ", Flag=" + Flag + ", MessageType=" + MessageType
				+ ", Content=" + Content + ", State=" + State
				+ ", PublicTime=" + PublicTime + "]";
	}
}
