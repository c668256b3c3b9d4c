package com.fenvirex.datamodle;

/**
 * One module entry of the home list (HomeActivity2). Filled by Gson, so the field names are the
 * JSON keys. All values are Strings: Id is also read as a number, IsRead is "False"/"True".
 */
public class HVo {
	// 模块ID
	private String Id;
	// 模块名称
	private String Name;
	// 描述
	private String Content;
	// 图标地址
	private String Image;
	// 是否已读
	private String IsRead;
	// 目标ID
	private String TargetID;

	public HVo() {

	}

	public String getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}

	public String getContent() {
		return Content;
	}

	public String getImage() {
		return Image;
	}

	public String getIsRead() {
		return IsRead;
	}

	public String getTargetID() {
		return TargetID;
	}
}
