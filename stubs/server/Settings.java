/*
 * Settings.java: part of the web-service replacement (see Server.java): settings, feedback, about, messages and horoscope.
 *
 * Tables (data/README.md): settings_suggestions (feedback received), settings_qrcodes (the QR image per system type),
 * settings_stars (each sign's day), and messages.tsv of the core (the users' site messages).
 */

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Settings {

	static void register() {
		Server.METHODS.put("SaveSuggest", Settings::saveSuggest);
		Server.METHODS.put("GetSemacCodeImage", Settings::getSemacCodeImage);
		Server.METHODS.put("GetMessageList_New", Settings::getMessageListNew);
		Server.METHODS.put("DeleteMessageByID", Settings::deleteMessageByID);
		Server.METHODS.put("GetTodayStarInfo", Settings::getTodayStarInfo);
	}

	/** Stores _Content from _UserID in settings_suggestions: "1", or "0" for an unknown user or a blank text. */
	static String saveSuggest(Map<String, String> p) {
		String uid = p.get("_UserID");
		String content = p.get("_Content");
		if (Server.user(uid) == null || Server.isEmpty(content)) {
			return "0";
		}
		Server.table("settings_suggestions").add(Map.of("UserID", uid, "Content", content.trim(),
				"CreateTime", Server.now()));
		return "1";
	}

	/** The URL of the QR image for _SystemType (settings_qrcodes; a row with SystemType "" matches any), else "0". */
	static String getSemacCodeImage(Map<String, String> p) {
		String system = p.get("_SystemType");
		for (Map<String, String> r : Server.table("settings_qrcodes").rows) {
			if (Server.isEmpty(r.get("SystemType")) || r.get("SystemType").equalsIgnoreCase(system)) {
				return r.get("Url");
			}
		}
		return "0";
	}

	/**
	 * Up to _PageSize of _UserID's messages (messages.tsv) published before the cursor _Flag
	 * ("yyyy-MM-dd HH:mm:ss"), newest first, as [MessageRecordVo]; "0" when there are none. The listed
	 * messages count as read from then on (State 1), which CheckNewMessage reads.
	 */
	static String getMessageListNew(Map<String, String> p) {
		String uid = p.get("_UserID");
		String flag = p.get("_Flag") == null ? "" : p.get("_Flag").trim();
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> m : Server.sortedDesc(Server.table("messages").rows, "PublicTime")) {
			if (m.get("UserID").equals(uid) && (flag.isEmpty() || m.get("PublicTime").compareTo(flag) < 0)) {
				rows.add(m);
			}
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> m : Server.page(rows, "1", p.get("_PageSize"))) {
			Map<String, Object> o = new LinkedHashMap<>();
			for (String k : new String[] { "ID", "ModuleType", "Flag", "MessageType", "Content", "State", "PublicTime" }) {
				o.put(k, m.get(k));
			}
			out.add(o);
			m.put("State", "1");
		}
		return out.isEmpty() ? "0" : Server.Json.write(out);
	}

	/** Removes message _ID of _UserID: "1", or "0" when the user has no such message. */
	static String deleteMessageByID(Map<String, String> p) {
		String uid = p.get("_UserID");
		String id = p.get("_ID");
		boolean removed = Server.table("messages").rows
				.removeIf(m -> m.get("UserID").equals(uid) && m.get("ID").equals(id));
		return removed ? "1" : "0";
	}

	/**
	 * Today's horoscope of sign _ID (0 = 白羊座 ... 11 = 双鱼座, settings_stars) as the 12 {title, rank, value}
	 * objects the screen reads by position: 0-3 ratings (rank = stars), 4-8 "title:value" lines, 9 the note,
	 * 10 the English (title) and Chinese (value) names, 11 the period (today). "0" for an unknown sign.
	 */
	static String getTodayStarInfo(Map<String, String> p) {
		String id = p.get("_ID") == null ? "" : p.get("_ID").trim();
		Map<String, String> s = Server.table("settings_stars").rows.stream().filter(r -> r.get("ID").equals(id))
				.findFirst().orElse(null);
		if (s == null) {
			return "0";
		}
		LocalDate today = LocalDate.now();
		String[][] parts = {
				{ "综合指数", s.get("Overall"), "" },
				{ "爱情指数", s.get("Love"), "" },
				{ "工作指数", s.get("Work"), "" },
				{ "理财指数", s.get("Finance"), "" },
				{ "健康指数", "0", s.get("Health") },
				{ "商谈指数", "0", s.get("Negotiation") },
				{ "幸运颜色", "0", s.get("Colour") },
				{ "幸运数字", "0", s.get("Number") },
				{ "速配星座", "0", s.get("Match") },
				{ "今日概述", "0", s.get("Note") },
				{ s.get("English"), "0", s.get("Chinese") },
				{ "有效日期", "0", today.getMonthValue() + "月" + today.getDayOfMonth() + "日" } };
		List<Map<String, Object>> out = new ArrayList<>();
		for (String[] part : parts) {
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("title", part[0]);
			o.put("rank", part[1]);
			o.put("value", part[2]);
			out.add(o);
		}
		return Server.Json.write(out);
	}
}
