package com.fenvirex.datamodle;

/**
 * One phone contact (name and number, one per number) as read from the address book, with the
 * server's flags set on it: isOpened "0" means the number has no account, otherwise it holds
 * that user's ID; isFriend "0" means not yet a friend. All values are Strings.
 */
public class ContactsVo {
	// 联系人姓名
	private String name;
	// 手机号码
	private String number;
	// 是否已是好友
	private String isFriend;
	// 是否已开通（开通时为该用户的UserID）
	private String isOpened;

	public ContactsVo() {

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(String isFriend) {
		this.isFriend = isFriend;
	}

	public String getIsOpened() {
		return isOpened;
	}

	public void setIsOpened(String isOpened) {
		this.isOpened = isOpened;
	}

	@Override
	public String toString() {
		return "ContactsVo [name=" + name + ", number=" + number
				+ ", isFriend=" + isFriend + ", isOpened=" + isOpened + "]";
	}
}
