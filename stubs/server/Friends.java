/*
 * Friends.java: part of the web-service replacement (see Server.java): contacts and friends.
 *
 * Friendships are the rows of friends.tsv (UserID, FriendID): UserID has FriendID as a friend (one
 * direction; AddFriend adds the row of the user who adds). A user's phone number is BindPhone in users.tsv.
 */

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Friends {

	static void register() {
		Server.METHODS.put("GetUserInfoByCondition", Friends::getUserInfoByCondition);
		Server.METHODS.put("GetUserInfoByPhoneNumList", Friends::getUserInfoByPhoneNumList);
		Server.METHODS.put("AddFriend", Friends::addFriend);
	}

	static boolean isFriend(String uid, String friendId) {
		for (Map<String, String> f : Server.table("friends").rows) {
			if (f.get("UserID").equals(uid) && f.get("FriendID").equals(friendId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The other users whose UserName or NickName contains _Input, or whose BindPhone is _Input, paged by
	 * _PageIndex/_PageSize, as [UserInfoVo{UserID, NickName, UserSex, UserImage, IsFriend "0"/"1"}]; "0" when
	 * there are none or _UserID is unknown.
	 */
	static String getUserInfoByCondition(Map<String, String> p) {
		String uid = p.get("_UserID");
		String input = p.get("_Input") == null ? "" : p.get("_Input").trim();
		if (Server.user(uid) == null || input.isEmpty()) {
			return "0";
		}
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, String> u : Server.table("users").rows) {
			if (!u.get("UserID").equals(uid) && (u.get("UserName").contains(input) || u.get("NickName").contains(input)
					|| u.get("BindPhone").equals(input))) {
				Map<String, Object> o = new LinkedHashMap<>();
				for (String k : new String[] { "UserID", "NickName", "UserSex", "UserImage" }) {
					o.put(k, u.get(k));
				}
				o.put("IsFriend", isFriend(uid, u.get("UserID")) ? "1" : "0");
				found.add(o);
			}
		}
		List<Map<String, Object>> page = Server.page(found, p.get("_PageIndex"), p.get("_PageSize"));
		return page.isEmpty() ? "0" : Server.Json.write(page);
	}

	/** Digits only, without a leading 86 country code on a 13-digit number. */
	static String phone(String number) {
		String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
		return digits.length() == 13 && digits.startsWith("86") ? digits.substring(2) : digits;
	}

	/**
	 * One row per number of _PhoneNumList (comma-separated, as the phone book holds them):
	 * [UserInfoVo{PhoneNum (the number as sent), IsOpened ("0" = no account with that BindPhone, else that
	 * user's UserID), IsFriend "0"/"1"}]; "0" for an unknown _UserID.
	 */
	static String getUserInfoByPhoneNumList(Map<String, String> p) {
		String uid = p.get("_UserID");
		if (Server.user(uid) == null) {
			return "0";
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (String number : (p.get("_PhoneNumList") == null ? "" : p.get("_PhoneNumList")).split(",")) {
			if (number.trim().isEmpty()) {
				continue;
			}
			String opened = "0";
			for (Map<String, String> u : Server.table("users").rows) {
				if (!u.get("BindPhone").isEmpty() && phone(u.get("BindPhone")).equals(phone(number))) {
					opened = u.get("UserID");
				}
			}
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("PhoneNum", number);
			o.put("IsOpened", opened);
			o.put("IsFriend", !opened.equals("0") && isFriend(uid, opened) ? "1" : "0");
			out.add(o);
		}
		return Server.Json.write(out);
	}

	/** _UserID adds _FriendUserID: "1|添加成功"; "0|..." for an unknown user, oneself or a friend already. */
	static String addFriend(Map<String, String> p) {
		String uid = p.get("_UserID");
		String friendId = p.get("_FriendUserID");
		if (Server.user(uid) == null || Server.user(friendId) == null) {
			return "0|用户不存在";
		}
		if (uid.equals(friendId)) {
			return "0|不能添加自己";
		}
		if (isFriend(uid, friendId)) {
			return "0|已经是好友";
		}
		Server.table("friends").add(Map.of("UserID", uid, "FriendID", friendId));
		return "1|添加成功";
	}
}
