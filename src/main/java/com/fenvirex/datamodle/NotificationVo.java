package com.fenvirex.datamodle;

/**
 * A push message as sent in the message body: Type (a number as text that picks the screen to
 * open), Tag (the id of the target item) and Body (the text shown). Filled by Gson, so the field
 * names are the JSON keys.
 */
public class NotificationVo {
	// 消息类型
	private String Type;
	// 目标ID
	private String Tag;
	// 消息内容
	private String Body;

	public NotificationVo() {

	}

	public String getType() {
		return Type;
	}

	public String getTag() {
		return Tag;
	}

	public String getBody() {
		return Body;
	}

	@Override
	public String toString() {
		return "NotificationVo [Type=" + Type + ", Tag=" + Tag + ", Body="
				+ Body + "]";
	}
}
