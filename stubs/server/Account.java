/*
 * Account.java: part of the web-service replacement (see Server.java): the account (register, bind phone, passwords, profile).
 *
 * Methods: VerifyUserName, UserRegister, SendVerificationCode, CheckVerificationCode,
 * BindPhone, FindPassword, UpdateUserPassword, SaveUserInfo, UploadUserPhoto. They read and change the "users" table
 * (users.tsv) in memory.
 *
 * SMS: no gateway can be had, so the codes that would be sent are kept here (one per mobile number, the latest) and
 * shown instead: each is printed to the server log as "SMS <mobile> code <code>", and served on this server's own
 * pages http://localhost/files/sms/<mobile>.txt (the latest code of that number) and
 * http://localhost/files/sms/index.html (every code sent since start).
 *
 * Uploaded avatars (base64 in _ImageBuffer) are kept in memory and served under /files/upload/avatar/; the user's
 * UserImage becomes that URL. Pages and avatars are put into Server.ZIPS, the map of URL path -> bytes that the
 * file handler serves from memory.
 */

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Account {

	/** The old password Forgot_ThirdStepView sends for a reset after the SMS check. */
	static final String RESET_MARK = "micro_psy_findpassword";
	/** A code is good for this long after it was sent. */
	static final long CODE_LIFETIME_MS = 30 * 60 * 1000L;
	static final String FILES_URL = "http://service.example/files/";

	/** An SMS code: the latest one per mobile number. verified: CheckVerificationCode accepted it (not used up yet). */
	static class Sms {
		String mobile, code, purpose, time;
		long sentAt;
		boolean verified;
	}

	static final Map<String, Sms> CODES = new LinkedHashMap<>();
	static final SecureRandom RANDOM = new SecureRandom();

	static void register() {
		Server.METHODS.put("VerifyUserName", Account::verifyUserName);
		Server.METHODS.put("UserRegister", Account::userRegister);
		Server.METHODS.put("SendVerificationCode", Account::sendVerificationCode);
		Server.METHODS.put("CheckVerificationCode", Account::checkVerificationCode);
		Server.METHODS.put("BindPhone", Account::bindPhone);
		Server.METHODS.put("FindPassword", Account::findPassword);
		Server.METHODS.put("UpdateUserPassword", Account::updateUserPassword);
		Server.METHODS.put("SaveUserInfo", Account::saveUserInfo);
		Server.METHODS.put("UploadUserPhoto", Account::uploadUserPhoto);
		publishSmsIndex();
	}

	/** "1|成功" when _UserName is free; "0|<why>" when it is empty or taken. */
	static String verifyUserName(Map<String, String> p) {
		String name = trim(p.get("_UserName"));
		if (name.isEmpty()) {
			return "0|用户名不能为空";
		}
		return byName(name) != null ? "0|用户名已存在" : "1|成功";
	}

	/**
	 * A new account (State 1: bind the phone next) with the profile fields and the avatar; "1|<UserID>", or
	 * "0|<why>" for an empty name or password, a taken name or nickname, or avatar data that is not base64.
	 */
	static String userRegister(Map<String, String> p) {
		String name = trim(p.get("_UserName"));
		String password = p.get("_Password");
		if (name.isEmpty() || password == null || password.isEmpty()) {
			return "0|用户名或密码不能为空";
		}
		if (byName(name) != null) {
			return "0|用户名已存在";
		}
		String nick = trim(p.get("_NickName"));
		if (!nick.isEmpty() && byNickName(nick, null) != null) {
			return "0|昵称已存在";
		}
		String uid = String.valueOf(Server.table("users").rows.stream()
				.mapToLong(u -> Server.parseInt(u.get("UserID"), 0)).max().orElse(1000) + 1);
		String image = "";
		if (!Server.isEmpty(p.get("_ImageBuffer"))) {
			image = storeAvatar(uid, p.get("_UserImage"), p.get("_ImageBuffer"));
			if (image == null) {
				return "0|头像数据有误";
			}
		}
		Map<String, String> u = new LinkedHashMap<>();
		u.put("UserID", uid);
		u.put("UserName", name);
		u.put("Password", password);
		u.put("State", "1");
		u.put("NickName", nick);
		u.put("UserSex", trim(p.get("_Sex")));
		u.put("Birth", isDate(p.get("_Birth")) ? p.get("_Birth").trim() : "1900-01-01");
		u.put("MarryType", trim(p.get("_MarryType")));
		u.put("Beartype", trim(p.get("_BearType")));
		u.put("Signature", trim(p.get("_Remark")));
		u.put("UserImage", image);
		Server.table("users").add(u);
		return "1|" + uid;
	}

	/**
	 * Sends (keeps and shows) a new code for _Mobile: [{"Result":"1","Message":..}], or Result "0" with the reason
	 * for a malformed number or one that another account has bound.
	 */
	static String sendVerificationCode(Map<String, String> p) {
		String mobile = trim(p.get("_Mobile"));
		if (!isMobile(mobile)) {
			return result("0", "手机号格式有误");
		}
		Map<String, String> owner = byPhone(mobile);
		if (owner != null && !owner.get("UserID").equals(trim(p.get("_UserID")))) {
			return result("0", "该手机号已被其他账号绑定");
		}
		sendCode(mobile, "绑定手机");
		return result("1", "验证码已发送");
	}

	/** "1" when _Code is the latest code sent to _Mobile and still good; "0" otherwise. */
	static String checkVerificationCode(Map<String, String> p) {
		Sms sms = CODES.get(trim(p.get("_Mobile")));
		if (sms == null || !sms.code.equals(trim(p.get("_Code")))
				|| System.currentTimeMillis() - sms.sentAt > CODE_LIFETIME_MS) {
			return "0";
		}
		sms.verified = true;
		return "1";
	}

	/**
	 * Binds _PhoneNum to _UserID once its code was accepted (the code is used up); State 1 becomes 0.
	 * "1|成功", or "0|<why>".
	 */
	static String bindPhone(Map<String, String> p) {
		Map<String, String> u = Server.user(p.get("_UserID"));
		String mobile = trim(p.get("_PhoneNum"));
		if (u == null) {
			return "0|用户不存在";
		}
		Map<String, String> owner = byPhone(mobile);
		if (owner != null && owner != u) {
			return "0|该手机号已被其他账号绑定";
		}
		if (!useVerified(mobile)) {
			return "0|手机号未通过验证";
		}
		u.put("BindPhone", mobile);
		if ("1".equals(u.get("State"))) {
			u.put("State", "0");
		}
		return "1|成功";
	}

	/**
	 * Password recovery by mobile: the account that bound _Mobile gets a code; [{"Result":<UserID>,..}], or
	 * Result "0" with the reason.
	 */
	static String findPassword(Map<String, String> p) {
		String mobile = trim(p.get("_Mobile"));
		if (!isMobile(mobile)) {
			return result("0", "手机号格式有误");
		}
		Map<String, String> u = byPhone(mobile);
		if (u == null) {
			return result("0", "该手机号没有绑定账号");
		}
		sendCode(mobile, "找回密码");
		return result(u.get("UserID"), "验证码已发送");
	}

	/**
	 * "1" changed; "2" the old password is wrong; "0" no such user, an empty new password, or a reset
	 * (old password RESET_MARK) without an accepted code for the user's bound mobile (the code is used up).
	 */
	static String updateUserPassword(Map<String, String> p) {
		Map<String, String> u = Server.user(p.get("_UserID"));
		String old = p.get("_OldPassword") == null ? "" : p.get("_OldPassword");
		String next = p.get("_NewPassword");
		if (u == null || next == null || next.isEmpty()) {
			return "0";
		}
		if (RESET_MARK.equals(old)) {
			if (Server.isEmpty(u.get("BindPhone")) || !useVerified(u.get("BindPhone"))) {
				return "0";
			}
		} else if (!old.equals(u.get("Password"))) {
			return "2";
		}
		u.put("Password", next);
		return "1";
	}

	/**
	 * Stores the profile fields of _UserID and, when _ImageBuffer holds one, the avatar; _IsRegister "1" moves
	 * State 2 to 0. An empty _Birth keeps the birthday; the bound phone changes only through BindPhone.
	 * "1" saved, "2" the nickname belongs to another user, "0" no such user or bad data.
	 */
	static String saveUserInfo(Map<String, String> p) {
		Map<String, String> u = Server.user(p.get("_UserID"));
		if (u == null) {
			return "0";
		}
		String nick = trim(p.get("_NickName"));
		if (!nick.isEmpty() && byNickName(nick, u) != null) {
			return "2";
		}
		String birth = trim(p.get("_Birth"));
		if (!birth.isEmpty() && !isDate(birth)) {
			return "0";
		}
		String image = null;
		if (!Server.isEmpty(p.get("_ImageBuffer"))) {
			image = storeAvatar(u.get("UserID"), p.get("_PhotoName"), p.get("_ImageBuffer"));
			if (image == null) {
				return "0";
			}
			u.put("UserImage", image);
		}
		u.put("NickName", nick);
		u.put("UserSex", trim(p.get("_UserSex")));
		if (!birth.isEmpty()) {
			u.put("Birth", birth);
		}
		u.put("MarryType", trim(p.get("_MarryType")));
		u.put("Beartype", trim(p.get("_Beartype")));
		u.put("Signature", trim(p.get("_Signature")));
		if ("1".equals(trim(p.get("_IsRegister"))) && "2".equals(u.get("State"))) {
			u.put("State", "0");
		}
		return "1";
	}

	/** The avatar alone (no caller in the app): "1" stored, "0" no such user or no image. */
	static String uploadUserPhoto(Map<String, String> p) {
		Map<String, String> u = Server.user(p.get("_UserID"));
		String image = u == null || Server.isEmpty(p.get("_ImageBuffer")) ? null
				: storeAvatar(u.get("UserID"), p.get("_PhotoName"), p.get("_ImageBuffer"));
		if (image == null) {
			return "0";
		}
		u.put("UserImage", image);
		return "1";
	}

	// ------------------------------------------------------------------------------------------------------

	/** A new code for mobile, kept as its latest, logged and shown on the SMS pages. */
	static void sendCode(String mobile, String purpose) {
		Sms sms = new Sms();
		sms.mobile = mobile;
		sms.code = String.format("%06d", RANDOM.nextInt(1000000));
		sms.purpose = purpose;
		sms.sentAt = System.currentTimeMillis();
		sms.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(sms.sentAt));
		CODES.remove(mobile);
		CODES.put(mobile, sms);
		System.out.println("SMS " + mobile + " code " + sms.code + " (" + purpose + ")");
		Server.ZIPS.put("/files/sms/" + mobile + ".txt", (sms.code + "\n").getBytes(StandardCharsets.UTF_8));
		publishSmsIndex();
	}

	/** True once for an accepted, still good code of mobile: the code is then used up. */
	static boolean useVerified(String mobile) {
		Sms sms = CODES.get(mobile);
		if (sms == null || !sms.verified || System.currentTimeMillis() - sms.sentAt > CODE_LIFETIME_MS) {
			return false;
		}
		CODES.remove(mobile);
		Server.ZIPS.remove("/files/sms/" + mobile + ".txt");
		publishSmsIndex();
		return true;
	}

	static void publishSmsIndex() {
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>SMS</title>"
				+ "</head><body><h1>短信验证码 (SMS codes not sent)</h1><table border=\"1\">"
				+ "<tr><th>时间</th><th>手机号</th><th>验证码</th><th>用途</th><th>已验证</th></tr>");
		for (Sms s : CODES.values()) {
			html.append("<tr><td>").append(s.time).append("</td><td>").append(s.mobile).append("</td><td>")
					.append(s.code).append("</td><td>").append(s.purpose).append("</td><td>")
					.append(s.verified ? "是" : "否").append("</td></tr>");
		}
		html.append("</table></body></html>\n");
		Server.ZIPS.put("/files/sms/index.html", html.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Decodes the base64 image and serves it; its URL, or null when the data is not base64 or empty. */
	static String storeAvatar(String uid, String photoName, String base64) {
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(base64.trim());
		} catch (IllegalArgumentException e) {
			return null;
		}
		if (bytes.length == 0) {
			return null;
		}
		String name = photoName == null ? "" : photoName.replaceAll("[^A-Za-z0-9._-]", "");
		if (name.isEmpty() || name.startsWith(".")) {
			name = "avatar.png";
		}
		String path = "upload/avatar/" + uid + "_" + name;
		Server.ZIPS.put("/files/" + path, bytes);
		return FILES_URL + path;
	}

	static String result(String result, String message) {
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("Result", result);
		o.put("Message", message);
		return Server.Json.write(List.of(o));
	}

	static Map<String, String> byName(String name) {
		return Server.table("users").rows.stream().filter(u -> u.get("UserName").equalsIgnoreCase(name))
				.findFirst().orElse(null);
	}

	static Map<String, String> byPhone(String mobile) {
		return mobile.isEmpty() ? null : Server.table("users").rows.stream()
				.filter(u -> mobile.equals(u.get("BindPhone"))).findFirst().orElse(null);
	}

	static Map<String, String> byNickName(String nick, Map<String, String> except) {
		return Server.table("users").rows.stream().filter(u -> u != except && nick.equals(u.get("NickName")))
				.findFirst().orElse(null);
	}

	static boolean isMobile(String s) {
		return s.matches("1\\d{10}");
	}

	static boolean isDate(String s) {
		return s != null && s.trim().matches("\\d{4}-\\d{2}-\\d{2}");
	}

	static String trim(String s) {
		return s == null ? "" : s.trim();
	}
}
