/*
 * Moods.java: part of the web-service replacement (see Server.java): moods: publish, browse, likes, replies, @me, track,
 * the latest record.
 *
 * Tables (data/README.md): moods (every mood record: published moods of SaveNew, Source "mood", and daily
 * check-ins that the Save method of the check-in part adds through addFeelRecord, Source "feel"), moodreplies,
 * moodlikes, friends (UserID -> FriendID, one row per direction), ticklings (advice, joke and warning per
 * grade), stresses (the cause names of the app's CommonStress.xml, for the track's tooltip).
 *
 * Who sees a mood (GetShareListNew): its author; the author's friends when it is public (_IsPublic "1"); and,
 * when it is private ("0"), the friends named in its _UserIDs. Check-ins (Source "feel") are not shared.
 * A photo sent with SaveNew is kept in memory and served at http://service.example/files/img/mood/<id>_<name>.
 */

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

class Moods {

	static void register() {
		Server.METHODS.put("SaveNew", Moods::saveNew);
		Server.METHODS.put("GetShareListNew", Moods::getShareListNew);
		Server.METHODS.put("SaveZanNew", Moods::saveZanNew);
		Server.METHODS.put("DelZan", Moods::delZan);
		Server.METHODS.put("SaveReplyCommon_New", Moods::saveReplyCommonNew);
		Server.METHODS.put("DeleteMoodOrReply", Moods::deleteMoodOrReply);
		Server.METHODS.put("GetAboutMeCommon", Moods::getAboutMeCommon);
		Server.METHODS.put("GetFeelRecordByID_Common", Moods::getFeelRecordByIDCommon);
		Server.METHODS.put("GetReplyListCommon", Moods::getReplyListCommon);
		Server.METHODS.put("GetMyFriends", Moods::getMyFriends);
		Server.METHODS.put("GetUserList", Moods::getUserList);
		Server.METHODS.put("GetFeelTicklingNew", Moods::getFeelTicklingNew);
		Server.METHODS.put("GetFeelTrack", Moods::getFeelTrack);
		Server.METHODS.put("GetLastFeelRecord", Moods::getLastFeelRecord);
	}

	static final String PHOTO_PATH = "/files/img/mood/";

	// ------------------------------------------------------------------------------------------------------
	// Publish

	/**
	 * Stores a mood of _UserID: "1" when stored; "0" for an unknown user, a grade outside -2..2 or no mood word.
	 * The app parses the answer as an integer, so it is always one.
	 */
	static String saveNew(Map<String, String> p) {
		String uid = p.get("_UserID");
		int grade = Server.parseInt(p.get("_FeelGrade") == null ? "" : p.get("_FeelGrade"), 99);
		if (Server.user(uid) == null || grade < -2 || grade > 2 || Server.isEmpty(p.get("_FeelWordIDMark"))) {
			return "0";
		}
		String id = Server.nextId(table("moods"), "FeelRecordID");
		String photo = "";
		if (!Server.isEmpty(p.get("_FeelPhoto")) && !Server.isEmpty(p.get("_ImageBuffer"))) {
			byte[] bytes;
			try {
				bytes = Base64.getMimeDecoder().decode(p.get("_ImageBuffer"));
			} catch (IllegalArgumentException e) {
				return "0";
			}
			String path = PHOTO_PATH + id + "_" + p.get("_FeelPhoto").replaceAll("[^A-Za-z0-9._-]", "_");
			Server.ZIPS.put(path, bytes); // served by Server.handleFile like the built zips
			photo = "http://service.example" + path;
		}
		Map<String, String> row = new LinkedHashMap<>();
		row.put("FeelRecordID", id);
		row.put("UserID", uid);
		row.put("Source", "mood");
		row.put("FeelGrade", String.valueOf(grade));
		row.put("FeelWordIDMark", p.get("_FeelWordIDMark"));
		row.put("EventIDMark", "0".equals(p.get("_EventIDMark")) ? "" : p.get("_EventIDMark"));
		row.put("Remarks", p.get("_Remarks"));
		row.put("FeelComment", p.get("_FeelComment"));
		row.put("CreateTime", time(p.get("_CreateTime")));
		row.put("Location", p.get("_Location"));
		row.put("IsPublic", "0".equals(p.get("_IsPublic")) ? "0" : "1");
		row.put("UserIDs", p.get("_UserIDs"));
		row.put("FeelPhoto", photo);
		table("moods").add(row);
		return "1";
	}

	/**
	 * Adds a daily check-in (the Save method of the check-in part) to the moods table, so that GetFeelTrack and
	 * GetFeelTicklingNew answer for it; returns its FeelRecordID.
	 */
	static String addFeelRecord(String uid, String grade, String feelWordIds, String eventIds, String remarks,
			String comment, String createTime) {
		String id = Server.nextId(table("moods"), "FeelRecordID");
		Map<String, String> row = new LinkedHashMap<>();
		row.put("FeelRecordID", id);
		row.put("UserID", uid);
		row.put("Source", "feel");
		row.put("FeelGrade", grade);
		row.put("FeelWordIDMark", feelWordIds);
		row.put("EventIDMark", eventIds);
		row.put("Remarks", remarks);
		row.put("FeelComment", comment);
		row.put("CreateTime", time(createTime));
		row.put("IsPublic", "0");
		table("moods").add(row);
		return id;
	}

	// ------------------------------------------------------------------------------------------------------
	// Browse

	/**
	 * The published moods (not the check-ins) _UserID may see, newest first: after the mood _ID when it is not "0", at most _PageSize of them,
	 * as [MoodVo] each with its comments under "ChildItem" (array, or "0" for none, read with org.json) and its
	 * likes (Zan "1" when _UserID liked it; ZanTrueName the likers' names joined by ","). "0" when none.
	 */
	static String getShareListNew(Map<String, String> p) {
		String uid = p.get("_UserID");
		if (Server.user(uid) == null) {
			return "0";
		}
		List<Map<String, String>> visible = new ArrayList<>();
		for (Map<String, String> m : newestFirst(table("moods").rows)) {
			if ("mood".equals(m.get("Source")) && canSee(uid, m)) {
				visible.add(m);
			}
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> m : afterCursor(visible, "FeelRecordID", p.get("_ID"), p.get("_PageSize"))) {
			Map<String, Object> o = moodVo(m);
			o.put("Zan", likers(m).contains(uid) ? "1" : "0");
			List<Object> children = new ArrayList<>();
			for (Map<String, String> r : repliesOf(m.get("FeelRecordID"))) {
				Map<String, Object> c = new LinkedHashMap<>();
				c.put("FeelRecordID", r.get("FeelRecordID"));
				c.put("ReplyID", r.get("ReplyID"));
				c.put("ReplyerID", r.get("UserID"));
				c.put("ReplyerName", trueName(r.get("UserID")));
				c.put("ReplyContent", r.get("ReplyContent"));
				c.put("ReplyTime", r.get("CreateTime"));
				c.put("ParentReplyID", r.get("ParentReplyID"));
				c.put("ATName", atName(r));
				children.add(c);
			}
			o.put("ChildItem", children.isEmpty() ? "0" : children);
			out.add(o);
		}
		return out.isEmpty() ? "0" : Server.Json.write(out);
	}

	/**
	 * One mood for the detail screen, as [MoodVo]. Zan is the likers' ids joined by "," (this screen looks for
	 * its user id among them). No answer (null, which the screen shows as "no records") when there
	 * is no such mood or _UserID may not see it.
	 */
	static String getFeelRecordByIDCommon(Map<String, String> p) {
		Map<String, String> m = mood(p.get("_FeelRecordID"));
		if (m == null || !canSee(p.get("_UserID"), m)) {
			return null;
		}
		Map<String, Object> o = moodVo(m);
		o.put("Zan", String.join(",", likers(m)));
		return Server.Json.write(List.of(o));
	}

	/**
	 * The replies of mood _ShareID made after _Time (the app sends "2011-09-01"), oldest first, flat, as
	 * [MoodVo{ReplyID, ParentReplyID ("0" = on the mood), ReplyerID, ReplyerName, ReplyTime, ReplyContent,
	 * UserImage, ATName}]; "0" when there are none or _UserID may not see the mood.
	 */
	static String getReplyListCommon(Map<String, String> p) {
		Map<String, String> m = mood(p.get("_ShareID"));
		if (m == null || !canSee(p.get("_UserID"), m)) {
			return "0";
		}
		String since = p.get("_Time") == null ? "" : p.get("_Time").trim();
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> r : repliesOf(m.get("FeelRecordID"))) {
			if (r.get("CreateTime").compareTo(since) > 0) {
				out.add(replyVo(m, r));
			}
		}
		return out.isEmpty() ? "0" : Server.Json.write(out);
	}

	// ------------------------------------------------------------------------------------------------------
	// Like, reply, delete

	/** _UserID likes mood _FeedRecordID: "1|<the liker's name>" (also when already liked); "0|" when refused. */
	static String saveZanNew(Map<String, String> p) {
		String uid = p.get("_UserID");
		Map<String, String> m = mood(p.get("_FeedRecordID"));
		if (m == null || !canSee(uid, m)) {
			return "0|";
		}
		if (!likers(m).contains(uid)) {
			table("moodlikes").add(Map.of("FeelRecordID", m.get("FeelRecordID"), "UserID", uid, "CreateTime", Server.now()));
		}
		return "1|" + trueName(uid);
	}

	/** Removes the like of _UserID from mood _FeedRecordID: "1" when there was one, else "0". */
	static String delZan(Map<String, String> p) {
		String uid = p.get("_UserID");
		String id = p.get("_FeedRecordID");
		boolean removed = table("moodlikes").rows
				.removeIf(l -> l.get("FeelRecordID").equals(id) && l.get("UserID").equals(uid));
		return removed ? "1" : "0";
	}

	/**
	 * A comment of _UserID on mood _ShareID (_TargetReplyID "0") or a reply to its reply _TargetReplyID, with
	 * _ReplyContent. The composite _TargetUserID is not used (its parts differ by caller). Answers the
	 * new reply as [MoodVo]; "0" for an unknown user or mood, an empty text or a reply of another mood.
	 */
	static String saveReplyCommonNew(Map<String, String> p) {
		String uid = p.get("_UserID");
		Map<String, String> m = mood(p.get("_ShareID"));
		String content = p.get("_ReplyContent") == null ? "" : p.get("_ReplyContent").trim();
		String parent = Server.isEmpty(p.get("_TargetReplyID")) ? "0" : p.get("_TargetReplyID").trim();
		if (Server.user(uid) == null || m == null || !canSee(uid, m) || content.isEmpty()) {
			return "0";
		}
		if (!"0".equals(parent) && repliesOf(m.get("FeelRecordID")).stream()
				.noneMatch(r -> r.get("ReplyID").equals(parent))) {
			return "0";
		}
		Map<String, String> r = new LinkedHashMap<>();
		r.put("ReplyID", Server.nextId(table("moodreplies"), "ReplyID"));
		r.put("FeelRecordID", m.get("FeelRecordID"));
		r.put("UserID", uid);
		r.put("ParentReplyID", parent);
		r.put("ReplyContent", content);
		r.put("CreateTime", Server.now());
		table("moodreplies").add(r);
		Map<String, String> added = table("moodreplies").rows.get(table("moodreplies").rows.size() - 1);
		return Server.Json.write(List.of(replyVo(m, added)));
	}

	/**
	 * Deletes mood _FeelID of _UserID with its replies and likes (_ReplyID "0"), or the reply _ReplyID of
	 * _UserID on that mood with the replies under it: "1" when deleted, "0" when there is no such mood or reply
	 * of that user.
	 */
	static String deleteMoodOrReply(Map<String, String> p) {
		String uid = p.get("_UserID");
		Map<String, String> m = mood(p.get("_FeelID"));
		String replyId = Server.isEmpty(p.get("_ReplyID")) ? "0" : p.get("_ReplyID").trim();
		if (m == null || Server.isEmpty(uid)) {
			return "0";
		}
		String feelId = m.get("FeelRecordID");
		if ("0".equals(replyId)) {
			if (!m.get("UserID").equals(uid)) {
				return "0";
			}
			table("moods").rows.remove(m);
			table("moodreplies").rows.removeIf(r -> r.get("FeelRecordID").equals(feelId));
			table("moodlikes").rows.removeIf(l -> l.get("FeelRecordID").equals(feelId));
			return "1";
		}
		Map<String, String> reply = repliesOf(feelId).stream().filter(r -> r.get("ReplyID").equals(replyId))
				.findFirst().orElse(null);
		if (reply == null || !reply.get("UserID").equals(uid)) {
			return "0";
		}
		List<String> gone = new ArrayList<>(List.of(replyId));
		for (int i = 0; i < gone.size(); i++) {
			String parent = gone.get(i);
			for (Map<String, String> r : repliesOf(feelId)) {
				if (r.get("ParentReplyID").equals(parent)) {
					gone.add(r.get("ReplyID"));
				}
			}
		}
		table("moodreplies").rows.removeIf(r -> r.get("FeelRecordID").equals(feelId) && gone.contains(r.get("ReplyID")));
		return "1";
	}

	// ------------------------------------------------------------------------------------------------------
	// @me

	/**
	 * What concerns _UserID, newest first, at most _PageSize: replies of others on the user's moods or to the
	 * user's replies, and private moods of others that name the user in their _UserIDs. As [MoodVo{FeelRecordID,
	 * TrueName (the mood's author), ReplyerName, ReplyTime, LastReplyContent, FeelComment, UserImage (the
	 * replier's), FeelPhoto, FeelWordIDMark}]; "0" when there is nothing.
	 */
	static String getAboutMeCommon(Map<String, String> p) {
		String uid = p.get("_UserID");
		if (Server.user(uid) == null) {
			return "0";
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> r : table("moodreplies").rows) {
			Map<String, String> m = mood(r.get("FeelRecordID"));
			if (m == null || r.get("UserID").equals(uid)) {
				continue;
			}
			Map<String, String> parent = reply(m, r.get("ParentReplyID"));
			boolean onMyMood = "0".equals(r.get("ParentReplyID")) && m.get("UserID").equals(uid);
			boolean toMyReply = parent != null && parent.get("UserID").equals(uid);
			if (onMyMood || toMyReply) {
				Map<String, Object> o = aboutMe(m, r.get("UserID"), r.get("CreateTime"), r.get("ReplyContent"));
				o.put("ReplyID", r.get("ReplyID"));
				out.add(o);
			}
		}
		for (Map<String, String> m : table("moods").rows) {
			if (!m.get("UserID").equals(uid) && "mood".equals(m.get("Source")) && "0".equals(m.get("IsPublic"))
					&& ids(m.get("UserIDs")).contains(uid) && isFriend(m.get("UserID"), uid)) {
				out.add(aboutMe(m, m.get("UserID"), m.get("CreateTime"), m.get("FeelComment")));
			}
		}
		out.sort(Comparator.comparing((Map<String, Object> o) -> (String) o.get("ReplyTime")).reversed());
		int size = Server.parseInt(p.get("_PageSize") == null ? "" : p.get("_PageSize"), 0);
		if (size > 0 && out.size() > size) {
			out = out.subList(0, size);
		}
		return out.isEmpty() ? "0" : Server.Json.write(out);
	}

	static Map<String, Object> aboutMe(Map<String, String> m, String by, String time, String text) {
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("FeelRecordID", m.get("FeelRecordID"));
		o.put("UserID", m.get("UserID"));
		o.put("TrueName", trueName(m.get("UserID")));
		o.put("ReplyerID", by);
		o.put("ReplyerName", trueName(by));
		o.put("ReplyTime", time);
		o.put("LastReplyContent", text);
		o.put("FeelComment", m.get("FeelComment"));
		o.put("UserImage", userImage(by));
		o.put("FeelPhoto", m.get("FeelPhoto"));
		o.put("FeelWordIDMark", m.get("FeelWordIDMark"));
		o.put("CreateTime", m.get("CreateTime"));
		return o;
	}

	// ------------------------------------------------------------------------------------------------------
	// Friends

	/**
	 * The friends of _UserID (friends.tsv rows UserID -> FriendID) in table order, after the friend _ID when it
	 * is not "0", at most _PageSize, as [{UserID, TrueName, UserImage}]; "0" when there are none.
	 */
	static String getMyFriends(Map<String, String> p) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (String f : afterCursor(friendsOf(p.get("_UserID")), null, p.get("_ID"), p.get("_PageSize"))) {
			out.add(friendVo(f));
		}
		return out.isEmpty() ? "0" : Server.Json.write(out);
	}

	/** The users _UserID can show a mood to (the friends), as [{UserID, TrueName}]; "0" when there are none. */
	static String getUserList(Map<String, String> p) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (String f : friendsOf(p.get("_UserID"))) {
			out.add(friendVo(f));
		}
		return out.isEmpty() ? "0" : Server.Json.write(out);
	}

	static Map<String, Object> friendVo(String uid) {
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("UserID", uid);
		o.put("TrueName", trueName(uid));
		o.put("UserImage", userImage(uid));
		return o;
	}

	static List<String> friendsOf(String uid) {
		List<String> out = new ArrayList<>();
		if (Server.isEmpty(uid)) {
			return out;
		}
		for (Map<String, String> f : table("friends").rows) {
			if (f.get("UserID").equals(uid) && Server.user(f.get("FriendID")) != null && !out.contains(f.get("FriendID"))) {
				out.add(f.get("FriendID"));
			}
		}
		return out;
	}

	static boolean isFriend(String uid, String other) {
		return friendsOf(uid).contains(other);
	}

	// ------------------------------------------------------------------------------------------------------
	// Feedback and track

	/**
	 * The feedback on the latest mood or check-in of _UserID on the day of _Date ("yyyy-MM-dd", or a full time
	 * whose date part counts), read both as MoodVo (FeelTickling, Jokes, FeelPhoto: MoodAnalyzeActivity) and as
	 * FeelShareVo (FeelGrade, EventIDMark, FeelComment, FeelWordIDMark, FeelTickling, FeelWarning:
	 * FeelAnalyseActivity): [one object with the union of keys]. The texts come from ticklings.tsv, the rows of
	 * the record's grade (several: chosen by the record id). "0" when there is no record that day.
	 */
	static String getFeelTicklingNew(Map<String, String> p) {
		String uid = p.get("_UserID");
		String date = p.get("_Date") == null ? "" : p.get("_Date").trim();
		if (Server.isEmpty(uid) || date.length() < 10) {
			return "0";
		}
		String day = date.substring(0, 10);
		Map<String, String> m = newestFirst(table("moods").rows).stream()
				.filter(r -> r.get("UserID").equals(uid) && r.get("CreateTime").startsWith(day)).findFirst().orElse(null);
		if (m == null) {
			return "0";
		}
		Map<String, Object> o = moodVo(m);
		o.put("FeelGrade", m.get("FeelGrade"));
		// a check-in's grade (-5..5) takes the texts of the nearest mood grade (-2..2)
		String grade = String.valueOf(Math.max(-2, Math.min(2, Server.parseInt(m.get("FeelGrade"), 0))));
		List<Map<String, String>> texts = table("ticklings").rows.stream()
				.filter(t -> t.get("FeelGrade").equals(grade)).collect(Collectors.toList());
		Map<String, String> t = texts.isEmpty() ? Map.of()
				: texts.get(Server.parseInt(m.get("FeelRecordID"), 0) % texts.size());
		o.put("FeelTickling", t.getOrDefault("FeelTickling", ""));
		o.put("Jokes", t.getOrDefault("Jokes", ""));
		o.put("FeelWarning", t.getOrDefault("FeelWarning", ""));
		o.put("StressName", stressNames(m.get("EventIDMark")));
		o.put("MoodTypeName", moodTypeName(m.get("FeelGrade")));
		return Server.Json.write(List.of(o));
	}

	/**
	 * The latest mood or check-in of _UserID (the home screen's mood row) as [FeelShareVo{FeelRecordID,
	 * FeelWordIDMark, FeelGrade, CreateTime, ...}]; "0" when the user has none.
	 */
	static String getLastFeelRecord(Map<String, String> p) {
		String uid = p.get("_UserID");
		Map<String, String> m = newestFirst(table("moods").rows).stream().filter(r -> r.get("UserID").equals(uid))
				.findFirst().orElse(null);
		return m == null ? "0" : Server.Json.write(List.of(trackVo(m, m.get("FeelGrade"))));
	}

	/**
	 * The mood grades of _UserID from _StartDate to _EndDate (both "yyyy-MM-dd", inclusive), in time order, as
	 * [FeelShareVo{FeelGrade, CreateTime, StressName, MoodTypeName, ...}]. The same date both times gives every
	 * record of that day; a longer range gives one row per day: the rounded mean grade, at the time of the day's
	 * last record. "0" when there is none.
	 */
	static String getFeelTrack(Map<String, String> p) {
		String uid = p.get("_UserID");
		String start = p.get("_StartDate") == null ? "" : p.get("_StartDate").trim();
		String end = p.get("_EndDate") == null ? "" : p.get("_EndDate").trim();
		if (Server.isEmpty(uid) || start.length() < 10 || end.length() < 10) {
			return "0";
		}
		List<Map<String, String>> records = new ArrayList<>();
		for (Map<String, String> m : table("moods").rows) {
			String day = m.get("CreateTime").length() < 10 ? "" : m.get("CreateTime").substring(0, 10);
			if (m.get("UserID").equals(uid) && day.compareTo(start.substring(0, 10)) >= 0
					&& day.compareTo(end.substring(0, 10)) <= 0) {
				records.add(m);
			}
		}
		records.sort(Comparator.comparing((Map<String, String> m) -> m.get("CreateTime"))
				.thenComparingInt(m -> Server.parseInt(m.get("FeelRecordID"), 0)));
		List<Map<String, Object>> out = new ArrayList<>();
		if (start.equals(end)) {
			for (Map<String, String> m : records) {
				out.add(trackVo(m, m.get("FeelGrade")));
			}
		} else {
			Map<String, List<Map<String, String>>> byDay = new LinkedHashMap<>();
			for (Map<String, String> m : records) {
				byDay.computeIfAbsent(m.get("CreateTime").substring(0, 10), d -> new ArrayList<>()).add(m);
			}
			for (List<Map<String, String>> day : byDay.values()) {
				double mean = day.stream().mapToInt(m -> Server.parseInt(m.get("FeelGrade"), 0)).average().orElse(0);
				out.add(trackVo(day.get(day.size() - 1), String.valueOf(Math.round(mean))));
			}
		}
		return out.isEmpty() ? "0" : Server.Json.write(out);
	}

	static Map<String, Object> trackVo(Map<String, String> m, String grade) {
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("FeelRecordID", m.get("FeelRecordID"));
		o.put("UserID", m.get("UserID"));
		o.put("FeelGrade", grade);
		o.put("FeelWordIDMark", m.get("FeelWordIDMark"));
		o.put("EventIDMark", m.get("EventIDMark"));
		o.put("FeelComment", m.get("FeelComment"));
		o.put("CreateTime", m.get("CreateTime"));
		o.put("StressName", stressNames(m.get("EventIDMark")));
		o.put("MoodTypeName", moodTypeName(grade));
		return o;
	}

	/** The cause names (stresses.tsv) of comma- or "|"-separated ids, joined by ";"; "" for none. */
	static String stressNames(String ids) {
		List<String> names = new ArrayList<>();
		for (String id : ids(ids == null ? "" : ids.replace(',', '|'))) {
			table("stresses").rows.stream().filter(s -> s.get("StressID").equals(id)).findFirst()
					.ifPresent(s -> names.add(s.get("StressName")));
		}
		return String.join(";", names);
	}

	/** The words the app's FeelPathView uses for the sign of a grade. */
	static String moodTypeName(String grade) {
		int g = Server.parseInt(grade, 0);
		return g > 0 ? "高兴" : g < 0 ? "不高兴" : "平静";
	}

	// ------------------------------------------------------------------------------------------------------
	// Helpers

	static Server.Table table(String name) {
		return Server.table(name);
	}

	static Map<String, Object> moodVo(Map<String, String> m) {
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("UserID", m.get("UserID"));
		o.put("FeelRecordID", m.get("FeelRecordID"));
		o.put("TrueName", trueName(m.get("UserID")));
		o.put("UserImage", userImage(m.get("UserID")));
		o.put("FeelWordIDMark", m.get("FeelWordIDMark"));
		o.put("FeelGrade", m.get("FeelGrade"));
		o.put("EventIDMark", m.get("EventIDMark"));
		o.put("FeelComment", m.get("FeelComment"));
		o.put("CreateTime", m.get("CreateTime"));
		o.put("Location", m.get("Location"));
		o.put("FeelPhoto", m.get("FeelPhoto"));
		o.put("ZanTrueName", likers(m).stream().map(Moods::trueName).collect(Collectors.joining(",")));
		return o;
	}

	static Map<String, Object> replyVo(Map<String, String> m, Map<String, String> r) {
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("FeelRecordID", m.get("FeelRecordID"));
		o.put("UserID", m.get("UserID"));
		o.put("TrueName", trueName(m.get("UserID")));
		o.put("ReplyID", r.get("ReplyID"));
		o.put("ParentReplyID", r.get("ParentReplyID"));
		o.put("ReplyerID", r.get("UserID"));
		o.put("ReplyerName", trueName(r.get("UserID")));
		o.put("ReplyTime", r.get("CreateTime"));
		o.put("ReplyContent", r.get("ReplyContent"));
		o.put("UserImage", userImage(r.get("UserID")));
		o.put("ATName", atName(r));
		return o;
	}

	/** The name of the replier whom reply r answers; "" for a comment on the mood itself. */
	static String atName(Map<String, String> r) {
		Map<String, String> m = mood(r.get("FeelRecordID"));
		Map<String, String> parent = m == null ? null : reply(m, r.get("ParentReplyID"));
		return parent == null ? "" : trueName(parent.get("UserID"));
	}

	static Map<String, String> reply(Map<String, String> m, String replyId) {
		return repliesOf(m.get("FeelRecordID")).stream().filter(r -> r.get("ReplyID").equals(replyId)).findFirst()
				.orElse(null);
	}

	/** The replies of a mood, oldest first. */
	static List<Map<String, String>> repliesOf(String feelId) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> r : table("moodreplies").rows) {
			if (r.get("FeelRecordID").equals(feelId)) {
				out.add(r);
			}
		}
		out.sort(Comparator.comparing((Map<String, String> r) -> r.get("CreateTime"))
				.thenComparingInt(r -> Server.parseInt(r.get("ReplyID"), 0)));
		return out;
	}

	/** The ids of the users who liked mood m, in the order they did. */
	static List<String> likers(Map<String, String> m) {
		List<String> out = new ArrayList<>();
		for (Map<String, String> l : table("moodlikes").rows) {
			if (l.get("FeelRecordID").equals(m.get("FeelRecordID")) && !out.contains(l.get("UserID"))) {
				out.add(l.get("UserID"));
			}
		}
		return out;
	}

	static Map<String, String> mood(String id) {
		if (Server.isEmpty(id)) {
			return null;
		}
		return table("moods").rows.stream().filter(m -> m.get("FeelRecordID").equals(id.trim())).findFirst()
				.orElse(null);
	}

	static boolean canSee(String uid, Map<String, String> m) {
		if (Server.isEmpty(uid)) {
			return false;
		}
		if (m.get("UserID").equals(uid)) {
			return true;
		}
		if (!"mood".equals(m.get("Source")) || !isFriend(uid, m.get("UserID"))) {
			return false;
		}
		return "1".equals(m.get("IsPublic")) || ids(m.get("UserIDs")).contains(uid);
	}

	static List<String> ids(String joined) {
		List<String> out = new ArrayList<>();
		if (joined != null) {
			for (String s : joined.split("\\|")) {
				if (!s.trim().isEmpty()) {
					out.add(s.trim());
				}
			}
		}
		return out;
	}

	static String trueName(String uid) {
		Map<String, String> u = Server.user(uid);
		if (u == null) {
			return "";
		}
		return Server.isEmpty(u.get("NickName")) ? u.get("UserName") : u.get("NickName");
	}

	static String userImage(String uid) {
		Map<String, String> u = Server.user(uid);
		return u == null ? "" : u.get("UserImage");
	}

	static List<Map<String, String>> newestFirst(List<Map<String, String>> rows) {
		List<Map<String, String>> copy = new ArrayList<>(rows);
		copy.sort(Comparator.comparing((Map<String, String> r) -> r.get("CreateTime"))
				.thenComparingInt(r -> Server.parseInt(r.get("FeelRecordID"), 0)).reversed());
		return copy;
	}

	/**
	 * The items after the one whose key (column of a row, or the item itself when column is null) is cursor,
	 * when cursor is not "0"/empty; at most pageSize of them (missing or < 1 = all).
	 */
	@SuppressWarnings("unchecked")
	static <T> List<T> afterCursor(List<T> items, String column, String cursor, String pageSize) {
		int from = 0;
		if (!Server.isEmpty(cursor) && !"0".equals(cursor.trim())) {
			for (int i = 0; i < items.size(); i++) {
				Object key = column == null ? items.get(i) : ((Map<String, String>) items.get(i)).get(column);
				if (cursor.trim().equals(key)) {
					from = i + 1;
					break;
				}
			}
		}
		int size = Server.parseInt(pageSize == null ? "" : pageSize, 0);
		int to = size < 1 ? items.size() : Math.min(items.size(), from + size);
		return from >= to ? new ArrayList<>() : new ArrayList<>(items.subList(from, to));
	}

	/** A time as "yyyy-MM-dd HH:mm:ss": the given one when it has that shape, else now. */
	static String time(String t) {
		return t != null && t.trim().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") ? t.trim() : Server.now();
	}
}
