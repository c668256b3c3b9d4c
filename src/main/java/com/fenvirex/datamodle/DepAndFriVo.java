package com.fenvirex.datamodle;

/**
 * One node of the share-to tree: a department (DepartmentID, DepartmentName, ParentID) or a
 * friend (UserID, TrueName). Filled by Gson, so the field names are the JSON keys. All values
 * are Strings.
 */
public class DepAndFriVo {
	// 用户ID
	private String UserID;
	// 真实姓名
	private String TrueName;
	// 部门ID
	private String DepartmentID;
	// 部门名称
	private String DepartmentName;
	// 上级部门ID
	private String ParentID;

	public DepAndFriVo() {

	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getTrueName() {
		return TrueName;
	}

	public void setTrueName(String trueName) {
		TrueName = trueName;
	}

	public String getDepartmentID() {
		return DepartmentID;
	}

	public String getDepartmentName() {
		return DepartmentName;
	}

	public String getParentID() {
		return ParentID;
	}
}
