/*
 * Consult.java: part of the web-service replacement (see Server.java): consultation topics and their messages.
 *
 * Tables (see data/README.md): consulttypes (the kinds of question), consulttopics (one row per topic of a user,
 * StateID 1 waiting for an answer, 2 answered / in progress, 3 ended; Deleted "1" once the user deleted it),
 * consultmessages (the messages of the topics; IsExpert "True" for the counsellor's), consultexperts (the
 * counsellors). The app's newer screen (NewConsultDetailActivity) sends topic "0" with type "0": its messages go
 * to the user's open topic of type "0", made when there is none; GetConsultContentDetailNew lists the messages of
 * all the user's topics that are not deleted, as one stream.
 *
 * Voice messages arrive as base64 (_FileBuffer) and are kept in Server.ZIPS as /files/consult/<ID>_<_FileName>,
 * served by Server.handleFile as http://service.example/files/consult/<ID>_<_FileName>.
 *
 * The counsellor's side, on 127.0.0.1:5281 only: GET or POST /reply?user=UID&content=TEXT[&topic=TOPICID]
 * [&expert=EXPERTID] adds a counsellor's text message to the topic (default: the user's most recently updated topic
 * that is not ended or deleted), sets the topic to StateID 2 and its LastAnswerTime. Answers 200 with the new
 * message's ID, or 404 when the user has no such topic. The app sees the answer when it loads the messages again.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Consult {

	static final int REPLY_PORT = 5281;
	static final String FILES_URL = "http://service.example/files/";

	static void register() {
		Server.METHODS.put("GetConsultTypeList", Consult::getConsultTypeList);
		Server.METHODS.put("GetConsultTypeListNew", Consult::getConsultTypeListNew);
		Server.METHODS.put("CheckNonCloseConsultTopic", Consult::checkNonCloseConsultTopic);
		Server.METHODS.put("GetConsultContentDetailNew", Consult::getConsultContentDetailNew);
		Server.METHODS.put("SaveConsultContent", Consult::saveConsultContent);
		Server.METHODS.put("GetConsultTopicList", Consult::getConsultTopicList);
		Server.METHODS.put("GetConsultDetail", Consult::getConsultDetail);
		Server.METHODS.put("GetConsultContentDetail", Consult::getConsultDetail);
		Server.METHODS.put("UpdateConsultTopic", Consult::updateConsultTopic);
		Server.METHODS.put("SaveAppend", Consult::saveAppend);
		Server.METHODS.put("EndQuestion", Consult::endQuestion);
		try {
			HttpServer replies = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), REPLY_PORT), 10);
			replies.createContext("/reply", Consult::handleReply);
			replies.start();
			System.out.println("Consult: counsellor replies on http://127.0.0.1:" + REPLY_PORT + "/reply");
		} catch (IOException e) {
			System.out.println("Consult: counsellor replies not started: " + e);
		}
	}

	static String text(String s) {
		return s == null ? "" : s;
	}

	// Types

	/** [ConsultVo{ConsultTypeID, ConsultTypeName}] in Sort order; "0" for an unknown user or no types. */
	static String getConsultTypeList(Map<String, String> p) {
		return types(p, false);
	}

	/** As GetConsultTypeList, with ConsultTypeImage (URL). */
	static String getConsultTypeListNew(Map<String, String> p) {
		return types(p, true);
	}

	static String types(Map<String, String> p, boolean withImage) {
		if (Server.user(p.get("_UserID")) == null) {
			return "0";
		}
		List<Map<String, String>> rows = new ArrayList<>(Server.table("consulttypes").rows);
		rows.sort(Comparator.comparingInt(t -> Server.parseInt(t.get("Sort"), 0)));
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> t : rows) {
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("ConsultTypeID", t.get("ConsultTypeID"));
			o.put("ConsultTypeName", t.get("ConsultTypeName"));
			if (withImage) {
				o.put("ConsultTypeImage", t.get("ConsultTypeImage"));
			}
			out.add(o);
		}
		return out.isEmpty() ? "0" : Server.Json.write(out);
	}

	static String typeName(String typeId) {
		for (Map<String, String> t : Server.table("consulttypes").rows) {
			if (t.get("ConsultTypeID").equals(typeId)) {
				return t.get("ConsultTypeName");
			}
		}
		return "留言咨询";
	}

	// Topics

	/** The topic of uid with that id, not deleted, or null. */
	static Map<String, String> topic(String uid, String topicId) {
		for (Map<String, String> t : Server.table("consulttopics").rows) {
			if (t.get("TopicID").equals(topicId) && t.get("UserID").equals(uid) && !"1".equals(t.get("Deleted"))) {
				return t;
			}
		}
		return null;
	}

	static List<Map<String, String>> topicsOf(String uid) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> t : Server.table("consulttopics").rows) {
			if (t.get("UserID").equals(uid) && !"1".equals(t.get("Deleted"))) {
				out.add(t);
			}
		}
		return out;
	}

	static Map<String, String> newTopic(String uid, String name, String typeId) {
		String time = Server.now();
		Map<String, String> t = new LinkedHashMap<>();
		t.put("TopicID", Server.nextId(Server.table("consulttopics"), "TopicID"));
		t.put("UserID", uid);
		t.put("TopicName", name);
		t.put("ConsultTypeID", typeId);
		t.put("StateID", "1");
		t.put("CreateTime", time);
		t.put("UpdateTime", time);
		t.put("LastAnswerTime", "");
		t.put("Deleted", "0");
		Server.table("consulttopics").add(t);
		return topic(uid, t.get("TopicID"));
	}

	/** "1" when _UserID has a topic that is waiting or in progress (StateID 1 or 2), else "0". */
	static String checkNonCloseConsultTopic(Map<String, String> p) {
		for (Map<String, String> t : topicsOf(p.get("_UserID"))) {
			if ("1".equals(t.get("StateID")) || "2".equals(t.get("StateID"))) {
				return "1";
			}
		}
		return "0";
	}

	/**
	 * Up to _PageSize topics of _UserID whose UpdateTime is before _Time, latest update first, as [ConsultVo{TopicID,
	 * TopicName, ConsultTypeID, ConsultTypeName, StateID, LastAnswerTime, UpdateTime, CreateTime}]; [] when none (the
	 * screen cannot take "0").
	 */
	static String getConsultTopicList(Map<String, String> p) {
		String before = text(p.get("_Time")).trim();
		int size = Server.parseInt(text(p.get("_PageSize")), 10);
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> t : Server.sortedDesc(topicsOf(p.get("_UserID")), "UpdateTime")) {
			if (out.size() >= size) {
				break;
			}
			if (!before.isEmpty() && t.get("UpdateTime").compareTo(before) >= 0) {
				continue;
			}
			Map<String, Object> o = topicFields(t);
			o.put("LastAnswerTime", t.get("LastAnswerTime"));
			o.put("UpdateTime", t.get("UpdateTime"));
			o.put("CreateTime", t.get("CreateTime"));
			out.add(o);
		}
		return Server.Json.write(out);
	}

	static Map<String, Object> topicFields(Map<String, String> t) {
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("TopicID", t.get("TopicID"));
		o.put("TopicName", t.get("TopicName"));
		o.put("ConsultTypeID", t.get("ConsultTypeID"));
		o.put("ConsultTypeName", typeName(t.get("ConsultTypeID")));
		o.put("StateID", t.get("StateID"));
		return o;
	}

	/**
	 * UpdateConsultTopic: _Type "0" or "1" deletes topic _TopicID of _UserID (the history list sends "1" and removes
	 * the row), "2" ends it (StateID 3). "1" done, "0" for an unknown topic or type.
	 */
	static String updateConsultTopic(Map<String, String> p) {
		Map<String, String> t = topic(p.get("_UserID"), p.get("_TopicID"));
		String type = text(p.get("_Type"));
		if (t == null) {
			return "0";
		}
		if (type.equals("0") || type.equals("1")) {
			t.put("Deleted", "1");
		} else if (type.equals("2")) {
			t.put("StateID", "3");
			t.put("UpdateTime", Server.now());
		} else {
			return "0";
		}
		return "1";
	}

	// Messages

	static Map<String, Object> message(Map<String, String> m) {
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("ID", m.get("ID"));
		o.put("IsExpert", m.get("IsExpert"));
		o.put("Content", m.get("Content"));
		o.put("VoiceFile", m.get("VoiceFile").isEmpty() ? "" : FILES_URL + m.get("VoiceFile"));
		o.put("VoiceLength", m.get("VoiceLength"));
		o.put("ExpertName", m.get("ExpertName"));
		o.put("ExpertId", m.get("ExpertId"));
		o.put("CreateTime", m.get("CreateTime"));
		Map<String, String> t = null;
		for (Map<String, String> row : Server.table("consulttopics").rows) {
			if (row.get("TopicID").equals(m.get("TopicID"))) {
				t = row;
			}
		}
		if (t != null) {
			o.putAll(topicFields(t));
		}
		return o;
	}

	/** Messages in time order (equal times in the order they were added). */
	static List<Map<String, String>> messagesOf(List<Map<String, String>> topics) {
		List<String> ids = new ArrayList<>();
		topics.forEach(t -> ids.add(t.get("TopicID")));
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> m : Server.table("consultmessages").rows) {
			if (ids.contains(m.get("TopicID"))) {
				out.add(m);
			}
		}
		out.sort(Comparator.comparing((Map<String, String> m) -> m.get("CreateTime"))
				.thenComparingInt(m -> Server.parseInt(m.get("ID"), 0)));
		return out;
	}

	/**
	 * The user's stream: the _PageSize newest messages of _UserID's topics (not deleted) created before _Time, oldest
	 * first, as [ConsultVo]; "0" when there are none (or no _Time).
	 */
	static String getConsultContentDetailNew(Map<String, String> p) {
		String before = text(p.get("_Time")).trim();
		int size = Math.max(1, Server.parseInt(text(p.get("_PageSize")), 10));
		List<Map<String, String>> older = new ArrayList<>();
		for (Map<String, String> m : messagesOf(topicsOf(p.get("_UserID")))) {
			if (m.get("CreateTime").compareTo(before) < 0) {
				older.add(m);
			}
		}
		if (before.isEmpty() || older.isEmpty()) {
			return "0";
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> m : older.subList(Math.max(0, older.size() - size), older.size())) {
			out.add(message(m));
		}
		return Server.Json.write(out);
	}

	/**
	 * GetConsultDetail and GetConsultContentDetail: the messages of topic _TopicID of _UserID, oldest first, each with
	 * its topic's TopicID, TopicName, ConsultTypeID, ConsultTypeName and StateID; "0" for an unknown topic; [] when
	 * _TopicID is empty (a consultation not yet sent).
	 */
	static String getConsultDetail(Map<String, String> p) {
		if (Server.isEmpty(p.get("_TopicID"))) {
			return Server.user(p.get("_UserID")) == null ? "0" : "[]";
		}
		Map<String, String> t = topic(p.get("_UserID"), p.get("_TopicID"));
		if (t == null) {
			return "0";
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> m : messagesOf(List.of(t))) {
			out.add(message(m));
		}
		return Server.Json.write(out);
	}

	/**
	 * A message of _UserID: text _Content, or a voice message (_FileName with _FileBuffer, base64; _VoiceLength
	 * seconds), into topic _TopicID when it is one of the user's open topics; topic "0"/empty with _ConsultTypeID
	 * "0"/empty goes to the user's open topic of type 0 (made when there is none), other empty topics start a new
	 * topic named _TopicName of type _ConsultTypeID. Answers [the new message as ConsultVo], or "0" when the user or
	 * the topic is unknown, the topic has ended, the message is empty or the file is not base64.
	 */
	static String saveConsultContent(Map<String, String> p) {
		String uid = p.get("_UserID");
		if (Server.user(uid) == null) {
			return "0";
		}
		String content = text(p.get("_Content"));
		String fileName = text(p.get("_FileName")).trim();
		byte[] voice = null;
		if (!fileName.isEmpty()) {
			try {
				voice = Base64.getMimeDecoder().decode(text(p.get("_FileBuffer")));
			} catch (IllegalArgumentException e) {
				return "0";
			}
			fileName = fileName.replaceAll(".*[/\\\\]", "");
			if (voice.length == 0 || fileName.isEmpty()) {
				return "0";
			}
		} else if (content.trim().isEmpty()) {
			return "0";
		}
		String topicId = text(p.get("_TopicID")).trim();
		String typeId = text(p.get("_ConsultTypeID")).trim();
		Map<String, String> t;
		if (!topicId.isEmpty() && !topicId.equals("0")) {
			t = topic(uid, topicId);
		} else if (typeId.isEmpty() || typeId.equals("0")) {
			t = null;
			for (Map<String, String> open : Server.sortedDesc(topicsOf(uid), "UpdateTime")) {
				if ("0".equals(open.get("ConsultTypeID")) && !"3".equals(open.get("StateID"))) {
					t = open;
					break;
				}
			}
			if (t == null) {
				t = newTopic(uid, "留言咨询", "0");
			}
		} else {
			t = newTopic(uid, text(p.get("_TopicName")), typeId);
		}
		if (t == null || "3".equals(t.get("StateID"))) {
			return "0";
		}
		String id = Server.nextId(Server.table("consultmessages"), "ID");
		String stored = "";
		if (voice != null) {
			stored = "consult/" + id + "_" + fileName;
			Server.ZIPS.put("/files/" + stored, voice);
		}
		String time = Server.now();
		Map<String, String> m = new LinkedHashMap<>();
		m.put("ID", id);
		m.put("TopicID", t.get("TopicID"));
		m.put("IsExpert", "False");
		m.put("Content", voice != null ? "" : content);
		m.put("VoiceFile", stored);
		m.put("VoiceLength", voice != null ? text(p.get("_VoiceLength")) : "0");
		m.put("CreateTime", time);
		Server.table("consultmessages").add(m);
		t.put("UpdateTime", time);
		return Server.Json.write(List.of(message(Server.table("consultmessages").rows
				.get(Server.table("consultmessages").rows.size() - 1))));
	}

	/** SaveAppend (no caller in the app): a text follow-up _Content to topic _QuestionId; "1", or "0" as above. */
	static String saveAppend(Map<String, String> p) {
		if (topic(p.get("_UserID"), p.get("_QuestionId")) == null) {
			return "0";
		}
		Map<String, String> q = new LinkedHashMap<>();
		q.put("_UserID", p.get("_UserID"));
		q.put("_TopicID", p.get("_QuestionId"));
		q.put("_Content", p.get("_Content"));
		return "0".equals(saveConsultContent(q)) ? "0" : "1";
	}

	/** EndQuestion (no caller in the app): ends topic _QuestionId of _UserID; "1", or "0" for an unknown topic. */
	static String endQuestion(Map<String, String> p) {
		Map<String, String> q = new LinkedHashMap<>();
		q.put("_UserID", p.get("_UserID"));
		q.put("_TopicID", p.get("_QuestionId"));
		q.put("_Type", "2");
		return updateConsultTopic(q);
	}

	// The counsellor's side

	static void handleReply(HttpExchange ex) throws IOException {
		try {
			Map<String, String> q = Server.query(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				q.putAll(Server.query(new String(Server.readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
			}
			String answer;
			int status;
			synchronized (Server.LOCK) {
				String uid = q.getOrDefault("user", "");
				Map<String, String> t = null;
				if (!q.getOrDefault("topic", "").isEmpty()) {
					t = topic(uid, q.get("topic"));
				} else {
					for (Map<String, String> open : Server.sortedDesc(topicsOf(uid), "UpdateTime")) {
						if (!"3".equals(open.get("StateID"))) {
							t = open;
							break;
						}
					}
				}
				Map<String, String> expert = null;
				for (Map<String, String> e : Server.table("consultexperts").rows) {
					if (expert == null || e.get("ExpertId").equals(q.get("expert"))) {
						expert = e; // the one asked for, else the first
					}
				}
				String content = q.getOrDefault("content", "").trim();
				if (t == null || "3".equals(t.get("StateID")) || expert == null || content.isEmpty()) {
					status = 404;
					answer = "no open topic of user " + uid + (content.isEmpty() ? " or no content" : "");
				} else {
					String time = Server.now();
					Map<String, String> m = new LinkedHashMap<>();
					m.put("ID", Server.nextId(Server.table("consultmessages"), "ID"));
					m.put("TopicID", t.get("TopicID"));
					m.put("IsExpert", "True");
					m.put("ExpertName", expert.get("ExpertName"));
					m.put("ExpertId", expert.get("ExpertId"));
					m.put("Content", content);
					m.put("VoiceLength", "0");
					m.put("CreateTime", time);
					Server.table("consultmessages").add(m);
					t.put("StateID", "2");
					t.put("LastAnswerTime", time);
					t.put("UpdateTime", time);
					status = 200;
					answer = m.get("ID");
				}
			}
			System.out.println("Consult: reply " + q + " -> " + status + " " + answer);
			Server.send(ex, status, "text/plain; charset=utf-8", (answer + "\n").getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			Server.send(ex, 500, "text/plain; charset=utf-8", (e + "\n").getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}
}
