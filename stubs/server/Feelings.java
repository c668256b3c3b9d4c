/*
 * Feelings.java: part of the web-service replacement (see Server.java): the daily check-in, shared feelings and their replies, the mood calendar.
 *
 * Tables (data/feel_*.tsv, see data/README.md):
 * - feel_records: the check-ins stored by Save (FeelRecordID, UserID, FeelGrade, FeelImageID, FeelComment,
 *   EventIDMark, Remarks, FeelWordIDMark, CreateTime).
 * - feel_words: the feel words of the app's MoodList.xml (WordID, Name), for the calendar's Word.
 * - feel_deps: departments (DepartmentID, DepartmentName, ParentID "0" = top-level group);
 *   feel_depmembers: (DepartmentID, UserID), whom a share to a department reaches.
 * - feel_shares: one row per (record, recipient): ID, FeelRecordID, UserID (the sharer), TargetUserID, CreateTime.
 * - feel_replies: ReplyID, FeelRecordID, UserID (the replier), TargetUserID, ParentReplyID ("0" = on the feeling),
 *   ReplyContent, ReplyTime.
 * - feel_replywords: stock reply phrases (ID, StressID, MoodType 1 positive / 2 neutral / 3 negative, Content).
 */

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Feelings {

	static void register() {
		Server.METHODS.put("Save", Feelings::save);
		Server.METHODS.put("GetDepList", Feelings::getDepList);
		Server.METHODS.put("SaveSharerNew", Feelings::saveSharerNew);
		Server.METHODS.put("GetShareToMeList", Feelings::getShareToMeList);
		Server.METHODS.put("GetShareFromMeList", Feelings::getShareFromMeList);
		Server.METHODS.put("GetReplyWords", Feelings::getReplyWords);
		Server.METHODS.put("GetReplyListNew", Feelings::getReplyListNew);
		Server.METHODS.put("SaveReplyNew", Feelings::saveReplyNew);
		Server.METHODS.put("GetMoodCalendar", Feelings::getMoodCalendar);
	}

	static Map<String, String> record(String feelRecordId) {
		for (Map<String, String> r : Server.table("feel_records").rows) {
			if (r.get("FeelRecordID").equals(feelRecordId)) {
				return r;
			}
		}
		return null;
	}

	static String name(String uid) {
		Map<String, String> u = Server.user(uid);
		return u == null ? "" : u.get("NickName");
	}

	static String image(String uid) {
		Map<String, String> u = Server.user(uid);
		return u == null ? "" : u.get("UserImage");
	}

	/** "12|34|" or "12,34" -> its non-empty parts. */
	static List<String> ids(String joined) {
		List<String> out = new ArrayList<>();
		if (joined != null) {
			for (String s : joined.split("[|,]")) {
				if (!s.trim().isEmpty()) {
					out.add(s.trim());
				}
			}
		}
		return out;
	}

	/**
	 * Stores a check-in of _UserID: _FeelGrade (an integer, -5..5), _FeelImageID (the mood type), _FeelComment,
	 * _EventIDMark, _Remarks, _FeelWordIDMark and _CreateTime (now when empty). Answers the new FeelRecordID,
	 * or "0" for an unknown user or a grade that is not an integer in range.
	 */
	static String save(Map<String, String> p) {
		String uid = p.get("_UserID");
		String grade = p.get("_FeelGrade") == null ? "" : p.get("_FeelGrade").trim();
		if (Server.user(uid) == null || !grade.matches("-?\\d+") || Math.abs(Integer.parseInt(grade)) > 5) {
			return "0";
		}
		Server.Table t = Server.table("feel_records");
		String id = Server.nextId(t, "FeelRecordID");
		Map<String, String> r = new LinkedHashMap<>();
		r.put("FeelRecordID", id);
		r.put("UserID", uid);
		r.put("FeelGrade", String.valueOf(Integer.parseInt(grade)));
		for (String k : new String[] { "FeelImageID", "FeelComment", "EventIDMark", "Remarks", "FeelWordIDMark" }) {
			r.put(k, p.get("_" + k));
		}
		r.put("CreateTime", Server.isEmpty(p.get("_CreateTime")) ? Server.now() : p.get("_CreateTime").trim());
		t.add(r);
		// the moods part answers GetFeelTicklingNew and GetFeelTrack from its own table
		Moods.addFeelRecord(uid, r.get("FeelGrade"), r.get("FeelWordIDMark"), r.get("EventIDMark"), r.get("Remarks"),
				r.get("FeelComment"), r.get("CreateTime"));
		return id;
	}

	/** Every department as [DepAndFriVo{DepartmentID, DepartmentName, ParentID}]; "0" for an unknown user or none. */
	static String getDepList(Map<String, String> p) {
		if (Server.user(p.get("_UserID")) == null) {
			return "0";
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> d : Server.table("feel_deps").rows) {
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("DepartmentID", d.get("DepartmentID"));
			o.put("DepartmentName", d.get("DepartmentName"));
			o.put("ParentID", d.get("ParentID"));
			out.add(o);
		}
		return out.isEmpty() ? "0" : Server.Json.write(out);
	}

	/**
	 * Shares record _FeelRecordID with the users of _UserIDs and the members of the departments of
	 * _DepartmentIDs (a group reaches the members of its sub-departments too), leaving out the sharer and users
	 * who already have it. Answers the number of new recipients, or "0" when the record does not exist or
	 * nobody is reached.
	 */
	static String saveSharerNew(Map<String, String> p) {
		Map<String, String> rec = record(p.get("_FeelRecordID"));
		if (rec == null) {
			return "0";
		}
		Set<String> targets = new LinkedHashSet<>();
		for (String uid : ids(p.get("_UserIDs"))) {
			if (Server.user(uid) != null) {
				targets.add(uid);
			}
		}
		Set<String> deps = new LinkedHashSet<>(ids(p.get("_DepartmentIDs")));
		for (Map<String, String> d : Server.table("feel_deps").rows) {
			if (deps.contains(d.get("ParentID"))) {
				deps.add(d.get("DepartmentID"));
			}
		}
		for (Map<String, String> m : Server.table("feel_depmembers").rows) {
			if (deps.contains(m.get("DepartmentID"))) {
				targets.add(m.get("UserID"));
			}
		}
		targets.remove(rec.get("UserID"));
		Server.Table shares = Server.table("feel_shares");
		int added = 0;
		for (String target : targets) {
			boolean had = shares.rows.stream().anyMatch(s -> s.get("FeelRecordID").equals(rec.get("FeelRecordID"))
					&& s.get("TargetUserID").equals(target));
			if (!had) {
				Map<String, String> s = new LinkedHashMap<>();
				s.put("ID", Server.nextId(shares, "ID"));
				s.put("FeelRecordID", rec.get("FeelRecordID"));
				s.put("UserID", rec.get("UserID"));
				s.put("TargetUserID", target);
				s.put("CreateTime", Server.now());
				shares.add(s);
				added++;
			}
		}
		return added == 0 ? "0" : String.valueOf(added);
	}

	/** The stress group of a record: the group N of an event id N01..N99 of CommonStress.xml, else Remarks. */
	static String stressType(Map<String, String> rec) {
		String event = rec.get("EventIDMark");
		if (event != null && event.matches("\\d{3,}")) {
			return String.valueOf(Integer.parseInt(event) / 100);
		}
		return rec.get("Remarks");
	}

	static long replyCount(String feelRecordId) {
		return Server.table("feel_replies").rows.stream().filter(r -> r.get("FeelRecordID").equals(feelRecordId)).count();
	}

	/** A FeelShareVo of a record, with the share's ID (the paging cursor) and recipients. */
	static Map<String, Object> shareVo(String shareId, Map<String, String> rec, String targetIds, String targetNames) {
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("ID", shareId);
		o.put("FeelRecordID", rec.get("FeelRecordID"));
		o.put("UserID", rec.get("UserID"));
		o.put("TrueName", name(rec.get("UserID")));
		o.put("UserImage", image(rec.get("UserID")));
		o.put("TargetUserID", targetIds);
		o.put("TargetName", targetNames);
		o.put("FeelWordIDMark", rec.get("FeelWordIDMark"));
		o.put("FeelGrade", rec.get("FeelGrade"));
		o.put("EventIDMark", rec.get("EventIDMark"));
		o.put("FeelComment", rec.get("FeelComment"));
		o.put("ReplyCount", String.valueOf(replyCount(rec.get("FeelRecordID"))));
		o.put("CreateTime", rec.get("CreateTime"));
		o.put("StressType", stressType(rec));
		return o;
	}

	/** Up to _PageSize items whose ID is below the cursor _ID ("0" = from the newest), ID descending. */
	static List<Map<String, Object>> pageById(List<Map<String, Object>> items, String cursor, String pageSize) {
		int below = "0".equals(cursor) || Server.isEmpty(cursor) ? Integer.MAX_VALUE : Server.parseInt(cursor, 0);
		int size = Server.parseInt(pageSize == null ? "" : pageSize, 10);
		items.sort((a, b) -> Integer.compare(Server.parseInt((String) b.get("ID"), 0), Server.parseInt((String) a.get("ID"), 0)));
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> i : items) {
			if (Server.parseInt((String) i.get("ID"), 0) < below && (size < 1 || out.size() < size)) {
				out.add(i);
			}
		}
		return out;
	}

	/** The feelings shared with _UserID, newest share first, paged on ID; "0" when there are none (more). */
	static String getShareToMeList(Map<String, String> p) {
		String uid = p.get("_UserID");
		List<Map<String, Object>> items = new ArrayList<>();
		for (Map<String, String> s : Server.table("feel_shares").rows) {
			Map<String, String> rec = record(s.get("FeelRecordID"));
			if (s.get("TargetUserID").equals(uid) && rec != null) {
				items.add(shareVo(s.get("ID"), rec, uid, name(uid)));
			}
		}
		List<Map<String, Object>> out = pageById(items, p.get("_ID"), p.get("_PageSize"));
		return out.isEmpty() ? "0" : Server.Json.write(out);
	}

	/**
	 * The feelings _UserID shared, one item per record with all its recipients (TargetUserID and TargetName
	 * joined by ","), the ID of its latest share as the cursor; "0" when there are none (more).
	 */
	static String getShareFromMeList(Map<String, String> p) {
		String uid = p.get("_UserID");
		Map<String, List<Map<String, String>>> byRecord = new LinkedHashMap<>();
		for (Map<String, String> s : Server.table("feel_shares").rows) {
			if (s.get("UserID").equals(uid)) {
				byRecord.computeIfAbsent(s.get("FeelRecordID"), k -> new ArrayList<>()).add(s);
			}
		}
		List<Map<String, Object>> items = new ArrayList<>();
		for (Map.Entry<String, List<Map<String, String>>> e : byRecord.entrySet()) {
			Map<String, String> rec = record(e.getKey());
			if (rec == null) {
				continue;
			}
			int id = 0;
			List<String> targetIds = new ArrayList<>();
			List<String> targetNames = new ArrayList<>();
			for (Map<String, String> s : e.getValue()) {
				id = Math.max(id, Server.parseInt(s.get("ID"), 0));
				targetIds.add(s.get("TargetUserID"));
				targetNames.add(name(s.get("TargetUserID")));
			}
			items.add(shareVo(String.valueOf(id), rec, String.join(",", targetIds), String.join(",", targetNames)));
		}
		List<Map<String, Object>> out = pageById(items, p.get("_ID"), p.get("_PageSize"));
		return out.isEmpty() ? "0" : Server.Json.write(out);
	}

	/** Stock reply phrases of stress group _StressID and mood type _MoodTypeID ("0" = any) as [FeelShareVo]. */
	static String getReplyWords(Map<String, String> p) {
		String stress = p.get("_StressID");
		String mood = p.get("_MoodTypeID");
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> w : Server.table("feel_replywords").rows) {
			if ((Server.isEmpty(stress) || "0".equals(stress) || stress.equals(w.get("StressID")))
					&& (Server.isEmpty(mood) || "0".equals(mood) || mood.equals(w.get("MoodType")))) {
				Map<String, Object> o = new LinkedHashMap<>();
				o.put("ID", w.get("ID"));
				o.put("StressID", w.get("StressID"));
				o.put("MoodType", w.get("MoodType"));
				o.put("Content", w.get("Content"));
				out.add(o);
			}
		}
		return out.isEmpty() ? "0" : Server.Json.write(out);
	}

	static Map<String, Object> replyVo(Map<String, String> r) {
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("ReplyID", r.get("ReplyID"));
		o.put("ParentReplyID", r.get("ParentReplyID"));
		o.put("FeelRecordID", r.get("FeelRecordID"));
		o.put("UserID", r.get("UserID"));
		o.put("ReplyerID", r.get("UserID"));
		o.put("ReplyerName", name(r.get("UserID")));
		o.put("UserImage", image(r.get("UserID")));
		o.put("TargetUserID", r.get("TargetUserID"));
		o.put("TargetName", name(r.get("TargetUserID")));
		o.put("ReplyContent", r.get("ReplyContent"));
		o.put("ReplyTime", r.get("ReplyTime"));
		o.put("CreateTime", r.get("ReplyTime"));
		return o;
	}

	/**
	 * The replies to record _ShareID made before _Time (empty = all), newest first, at most _PageSize ("0" = all),
	 * flat with ParentReplyID; "0" when there are none.
	 */
	static String getReplyListNew(Map<String, String> p) {
		String shareId = p.get("_ShareID");
		String before = p.get("_Time");
		List<Map<String, String>> all = new ArrayList<>();
		for (Map<String, String> r : Server.sortedDesc(Server.table("feel_replies").rows, "ReplyTime")) {
			if (r.get("FeelRecordID").equals(shareId) && (Server.isEmpty(before) || r.get("ReplyTime").compareTo(before) < 0)) {
				all.add(r);
			}
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> r : Server.page(all, "1", p.get("_PageSize"))) {
			out.add(replyVo(r));
		}
		return out.isEmpty() ? "0" : Server.Json.write(out);
	}

	/**
	 * Stores _ReplyContent of _UserID on record _ShareID, answering reply _TargetReplyID ("0" = the feeling
	 * itself) of _TargetUserID. Only the record's owner and the users it was shared with may reply; the
	 * target reply must belong to the record. Answers [the stored reply], or "0".
	 */
	static String saveReplyNew(Map<String, String> p) {
		String uid = p.get("_UserID");
		Map<String, String> rec = record(p.get("_ShareID"));
		String content = p.get("_ReplyContent");
		String parent = Server.isEmpty(p.get("_TargetReplyID")) ? "0" : p.get("_TargetReplyID").trim();
		if (Server.user(uid) == null || rec == null || Server.isEmpty(content)) {
			return "0";
		}
		boolean mayReply = rec.get("UserID").equals(uid) || Server.table("feel_shares").rows.stream()
				.anyMatch(s -> s.get("FeelRecordID").equals(rec.get("FeelRecordID")) && s.get("TargetUserID").equals(uid));
		Server.Table replies = Server.table("feel_replies");
		boolean parentOk = "0".equals(parent) || replies.rows.stream()
				.anyMatch(r -> r.get("ReplyID").equals(parent) && r.get("FeelRecordID").equals(rec.get("FeelRecordID")));
		if (!mayReply || !parentOk) {
			return "0";
		}
		Map<String, String> r = new LinkedHashMap<>();
		r.put("ReplyID", Server.nextId(replies, "ReplyID"));
		r.put("FeelRecordID", rec.get("FeelRecordID"));
		r.put("UserID", uid);
		r.put("TargetUserID", Server.isEmpty(p.get("_TargetUserID")) ? rec.get("UserID") : p.get("_TargetUserID"));
		r.put("ParentReplyID", parent);
		r.put("ReplyContent", content);
		r.put("ReplyTime", Server.now());
		replies.add(r);
		return Server.Json.write(List.of(replyVo(replies.rows.get(replies.rows.size() - 1))));
	}

	/**
	 * The mood calendar of _UserID for the month of _Date ("yyyy-M-d", zero padding optional): one
	 * MoodWarningVO per day of the month, computed from the user's check-ins of that day. StatDate is
	 * yyyy-MM-dd; FeelGrade the day's average grade (rounded); Word the name of the first feel word of the
	 * day's latest check-in; Warning "1" when the day ends a run of three or more days in a row with a
	 * negative average grade, else "0". Days without check-ins have Word, FeelGrade and Warning "". "0" for an
	 * unknown user or an unreadable date.
	 */
	static String getMoodCalendar(Map<String, String> p) {
		String uid = p.get("_UserID");
		String date = p.get("_Date") == null ? "" : p.get("_Date").trim();
		if (Server.user(uid) == null || !date.matches("\\d{4}-\\d{1,2}-\\d{1,2}.*")) {
			return "0";
		}
		String[] ymd = date.split("[- ]");
		Calendar month = Calendar.getInstance();
		month.clear();
		month.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, 1);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// day -> grades, and the latest check-in of the day
		Map<String, List<Integer>> grades = new LinkedHashMap<>();
		Map<String, Map<String, String>> latest = new LinkedHashMap<>();
		for (Map<String, String> r : Server.table("feel_records").rows) {
			if (!r.get("UserID").equals(uid) || r.get("CreateTime").length() < 10) {
				continue;
			}
			String d = r.get("CreateTime").substring(0, 10);
			grades.computeIfAbsent(d, k -> new ArrayList<>()).add(Server.parseInt(r.get("FeelGrade"), 0));
			Map<String, String> l = latest.get(d);
			if (l == null || l.get("CreateTime").compareTo(r.get("CreateTime")) <= 0) {
				latest.put(d, r);
			}
		}
		List<Map<String, Object>> out = new ArrayList<>();
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 1; i <= days; i++) {
			Calendar c = (Calendar) month.clone();
			c.set(Calendar.DAY_OF_MONTH, i);
			String d = day.format(c.getTime());
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("StatDate", d);
			if (grades.containsKey(d)) {
				o.put("Word", wordName(latest.get(d).get("FeelWordIDMark")));
				o.put("FeelGrade", String.valueOf(Math.round(average(grades.get(d)))));
				int run = 0;
				Calendar back = (Calendar) c.clone();
				while (grades.containsKey(day.format(back.getTime())) && average(grades.get(day.format(back.getTime()))) < 0) {
					run++;
					back.add(Calendar.DAY_OF_MONTH, -1);
				}
				o.put("Warning", run >= 3 ? "1" : "0");
			} else {
				o.put("Word", "");
				o.put("FeelGrade", "");
				o.put("Warning", "");
			}
			out.add(o);
		}
		return Server.Json.write(out);
	}

	static double average(List<Integer> values) {
		return values.stream().mapToInt(Integer::intValue).average().orElse(0);
	}

	/** The name of the first feel word of an id mark ("3" or "3,5"); "" when unknown. */
	static String wordName(String mark) {
		List<String> marks = ids(mark);
		if (marks.isEmpty()) {
			return "";
		}
		for (Map<String, String> w : Server.table("feel_words").rows) {
			if (w.get("WordID").equals(marks.get(0))) {
				return w.get("Name");
			}
		}
		return "";
	}
}
