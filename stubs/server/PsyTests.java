/*
 * PsyTests.java: part of the web-service replacement (see Server.java): psychological tests, reports, fun tests and their favourites.
 *
 * Tables (data/psytests_*.tsv): scales, questions, answers, levels (how a score reads), catalogs (report contents),
 * marks (submitted results), userinfo (sex and age of the test module's users); funcats, funtests, funquestions,
 * funanswers, funresults, funmarks (fun tests and the results users reached), favorites (favourite fun tests).
 *
 * The _Mark format (SaveTestResultNew; written by ui/test/TestQuestionCommitActivity, read here, stored as sent in
 * psytests_marks.tsv): one item per question of the scale, in question-number order, joined by "|"; an item is
 * "QuestionID,AnswerMark,Seconds": the question, the mark of the chosen option (AnswerMark of psytests_answers.tsv)
 * and the time spent on the question in seconds (a decimal, e.g. 3.5). Example: "101,2,3.5|102,3,2.0|103,1,4.1|104,2,2.6".
 * A mark that misses a question of the scale, names a question twice or of another scale, or gives a mark that no
 * option of the question has, is refused ("0").
 *
 * Reports are computed from the stored mark: the score of each factor (the questions' Factor column) and the
 * total ("总分") with their level and advice from psytests_levels.tsv. Catalog IDs: a public catalog entry (GetTestCatalog
 * with _MarkID "0") has its CatalogID; an entry of one report has "M<MarkId>-<CatalogID>".
 */

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PsyTests {

	static final String TIME = "yyyy-MM-dd HH:mm:ss";
	static final String TOTAL = "总分";

	static void register() {
		// professional tests
		Server.METHODS.put("GetTestInfoByUserID", PsyTests::getTestInfoByUserID);
		Server.METHODS.put("GetTestQuestionAndAnswer", PsyTests::getTestQuestionAndAnswer);
		Server.METHODS.put("SaveTestResultNew", PsyTests::saveTestResultNew);
		Server.METHODS.put("GetReportList", PsyTests::getReportList);
		Server.METHODS.put("GetTestCatalog", PsyTests::getTestCatalog);
		Server.METHODS.put("GetCatalogContentByID", PsyTests::getCatalogContentByID);
		// the test module's own entry
		Server.METHODS.put("Login", PsyTests::login);
		Server.METHODS.put("GetTestListByUserID", PsyTests::getTestListByUserID);
		Server.METHODS.put("GetTestListNew", PsyTests::getTestListNew);
		Server.METHODS.put("GetQuestionList", PsyTests::getQuestionList);
		Server.METHODS.put("GetAnswerList", PsyTests::getAnswerList);
		Server.METHODS.put("SaveUserInfoSimple", PsyTests::saveUserInfoSimple);
		// fun tests and favourites
		Server.METHODS.put("GetCatalogList", PsyTests::getCatalogList);
		Server.METHODS.put("GetTestInfoList", PsyTests::getTestInfoList);
		Server.METHODS.put("GetQuestionAndAnswer", PsyTests::getQuestionAndAnswer);
		Server.METHODS.put("SaveTestMark", PsyTests::saveTestMark);
		Server.METHODS.put("GetAllTestComment", PsyTests::getAllTestComment);
		Server.METHODS.put("GetFavoriteList", PsyTests::getFavoriteList);
		Server.METHODS.put("UpdateFavorite", PsyTests::updateFavorite);
	}

	// ------------------------------------------------------------------------------------------------------
	// Professional tests

	/**
	 * Every scale as [ReportVO] for _UserID: TestId and TestID, name, image, intro, guide, QuestionCount, Version,
	 * IsMulti; HasReport "1" when the user has a mark of the scale, MarkId its latest, NextTestTime that mark's time
	 * plus the scale's RetestDays (no report: now, so the test opens at once). "0" for an unknown user.
	 */
	static String getTestInfoByUserID(Map<String, String> p) {
		String uid = p.get("_UserID");
		if (Server.user(uid) == null) {
			return "0";
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> s : Server.table("psytests_scales").rows) {
			Map<String, Object> o = scaleVo(s);
			Map<String, String> last = lastMark(uid, s.get("TestID"));
			o.put("HasReport", last == null ? "0" : "1");
			o.put("MarkId", last == null ? "" : last.get("MarkId"));
			o.put("NextTestTime", last == null ? Server.now()
					: plusDays(last.get("TestTime"), Server.parseInt(s.get("RetestDays"), 0)));
			out.add(o);
		}
		return out.isEmpty() ? "0" : Server.Json.write(out);
	}

	static Map<String, Object> scaleVo(Map<String, String> s) {
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("TestId", s.get("TestID"));
		o.put("TestID", s.get("TestID"));
		o.put("TestName", s.get("TestName"));
		o.put("TestImage", s.get("TestImage"));
		o.put("TestIntro", s.get("TestIntro"));
		o.put("Guide", s.get("Guide"));
		o.put("QuestionCount", String.valueOf(questionsOf(s.get("TestID")).size()));
		o.put("Version", s.get("Version"));
		o.put("IsMulti", s.get("IsMulti"));
		return o;
	}

	/** One row per question and option of scale _TestID, as [Question_AnswerVO]; "0" for an unknown scale. */
	static String getTestQuestionAndAnswer(Map<String, String> p) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> q : questionsOf(p.get("_TestID"))) {
			for (Map<String, String> a : answersOf(q.get("QuestionID"))) {
				Map<String, Object> o = questionVo(q);
				o.putAll(answerVo(a));
				out.add(o);
			}
		}
		return out.isEmpty() ? "0" : Server.Json.write(out);
	}

	static Map<String, Object> questionVo(Map<String, String> q) {
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("QuestionID", q.get("QuestionID"));
		o.put("TestID", q.get("TestID"));
		o.put("QuestionNum", q.get("QuestionNum"));
		o.put("QuestionContent", q.get("QuestionContent"));
		return o;
	}

	static Map<String, Object> answerVo(Map<String, String> a) {
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("AnswerID", a.get("AnswerID"));
		o.put("QuestionID", a.get("QuestionID"));
		o.put("AnswerCode", a.get("AnswerCode"));
		o.put("AnswerContent", a.get("AnswerContent"));
		o.put("AnswerMark", a.get("AnswerMark"));
		return o;
	}

	/**
	 * Stores the result of scale _TestID for _UserID (the _Mark format is in this file's header) with _IP, _Sex, _Aid
	 * and the time now: "1". "0" for an unknown user or scale, a single-take scale (IsMulti 0) already reported, or
	 * a mark that does not answer the scale.
	 */
	static String saveTestResultNew(Map<String, String> p) {
		String uid = p.get("_UserID");
		String testId = p.get("_TestID");
		Map<String, String> scale = scale(testId);
		if (Server.user(uid) == null || scale == null || parseMark(testId, p.get("_Mark")) == null) {
			return "0";
		}
		if ("0".equals(scale.get("IsMulti")) && lastMark(uid, testId) != null) {
			return "0";
		}
		int id = 0;
		for (Map<String, String> m : Server.table("psytests_marks").rows) {
			id = Math.max(id, Server.parseInt(m.get("MarkId"), 0));
		}
		Map<String, String> row = new LinkedHashMap<>();
		row.put("MarkId", String.valueOf(id + 1));
		row.put("UserID", uid);
		row.put("TestID", testId);
		row.put("TestTime", Server.now());
		row.put("Mark", p.get("_Mark").trim());
		row.put("IP", p.get("_IP"));
		row.put("Sex", p.get("_Sex"));
		row.put("Aid", p.get("_Aid"));
		Server.table("psytests_marks").add(row);
		return "1";
	}

	/**
	 * The items of a mark of scale testId in question order: {question row, option row, seconds}; null when the
	 * mark does not answer each question of the scale exactly once with one of its options.
	 */
	static List<Map<String, String>[]> parseMark(String testId, String mark) {
		List<Map<String, String>> questions = questionsOf(testId);
		if (mark == null || questions.isEmpty()) {
			return null;
		}
		String[] items = mark.trim().split("\\|");
		if (items.length != questions.size()) {
			return null;
		}
		List<Map<String, String>[]> out = new ArrayList<>();
		List<String> seen = new ArrayList<>();
		for (String item : items) {
			String[] f = item.split(",");
			if (f.length != 3 || seen.contains(f[0].trim())) {
				return null;
			}
			Map<String, String> question = null;
			for (Map<String, String> q : questions) {
				if (q.get("QuestionID").equals(f[0].trim())) {
					question = q;
				}
			}
			Map<String, String> option = null;
			for (Map<String, String> a : question == null ? List.<Map<String, String>>of() : answersOf(f[0].trim())) {
				if (a.get("AnswerMark").equals(f[1].trim())) {
					option = a;
				}
			}
			try {
				Double.parseDouble(f[2].trim());
			} catch (NumberFormatException e) {
				return null;
			}
			if (option == null) {
				return null;
			}
			seen.add(f[0].trim());
			@SuppressWarnings("unchecked")
			Map<String, String>[] entry = new Map[] { question, option, Map.of("Seconds", f[2].trim()) };
			out.add(entry);
		}
		return out;
	}

	/** The reports of _UserID on scale _TestID, newest first, as [ReportVO{ID, MarkId, TestID, TestId, TestName, TestTime}]; "0" for none. */
	static String getReportList(Map<String, String> p) {
		String uid = p.get("_UserID");
		String testId = p.get("_TestID");
		Map<String, String> scale = scale(testId);
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> m : Server.sortedDesc(marksOf(uid, testId), "TestTime")) {
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("ID", m.get("MarkId"));
			o.put("MarkId", m.get("MarkId"));
			o.put("TestID", testId);
			o.put("TestId", testId);
			o.put("TestName", scale.get("TestName"));
			o.put("TestTime", m.get("TestTime"));
			out.add(o);
		}
		return out.isEmpty() ? "0" : Server.Json.write(out);
	}

	/**
	 * The catalog of scale _TestID as [ReportVO{ID, CatalogName, TestID, MarkId}] in Sort order: _MarkID "0" (or
	 * empty) the public catalog; otherwise the catalog of that report, which must be _UserID's. "0" for none.
	 */
	static String getTestCatalog(Map<String, String> p) {
		String testId = p.get("_TestID");
		String markId = Server.isEmpty(p.get("_MarkID")) ? "0" : p.get("_MarkID").trim();
		boolean isPublic = "0".equals(markId);
		if (!isPublic) {
			Map<String, String> m = mark(markId);
			if (m == null || !m.get("UserID").equals(p.get("_UserID")) || !m.get("TestID").equals(testId)) {
				return "0";
			}
		}
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> c : Server.table("psytests_catalogs").rows) {
			if (c.get("TestID").equals(testId) && c.get("Public").equals(isPublic ? "1" : "0")) {
				rows.add(c);
			}
		}
		rows.sort((a, b) -> Server.parseInt(a.get("Sort"), 0) - Server.parseInt(b.get("Sort"), 0));
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> c : rows) {
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("ID", isPublic ? c.get("CatalogID") : "M" + markId + "-" + c.get("CatalogID"));
			o.put("CatalogName", c.get("CatalogName"));
			o.put("TestID", testId);
			o.put("MarkId", markId);
			out.add(o);
		}
		return out.isEmpty() ? "0" : Server.Json.write(out);
	}

	static final Pattern REPORT_ENTRY = Pattern.compile("M(\\d+)-(\\d+)");

	/**
	 * The HTML of catalog entry _ID (see getTestCatalog): a text entry's Content; for a report's entry of kind
	 * "result" the scores and levels, of kind "answers" each question with its option and time, computed from the
	 * report's stored mark, which must be _UserID's. "0" for an unknown entry.
	 */
	static String getCatalogContentByID(Map<String, String> p) {
		String id = p.get("_ID") == null ? "" : p.get("_ID").trim();
		Matcher matcher = REPORT_ENTRY.matcher(id);
		Map<String, String> m = null;
		if (matcher.matches()) {
			m = mark(matcher.group(1));
			if (m == null || !m.get("UserID").equals(p.get("_UserID"))) {
				return "0";
			}
			id = matcher.group(2);
		}
		Map<String, String> entry = null;
		for (Map<String, String> c : Server.table("psytests_catalogs").rows) {
			if (c.get("CatalogID").equals(id) && c.get("Public").equals(m == null ? "1" : "0")
					&& (m == null || c.get("TestID").equals(m.get("TestID")))) {
				entry = c;
			}
		}
		if (entry == null) {
			return "0";
		}
		if (m == null || entry.get("Kind").equals("text")) {
			return entry.get("Content");
		}
		List<Map<String, String>[]> items = parseMark(m.get("TestID"), m.get("Mark"));
		if (items == null) {
			return "0";
		}
		StringBuilder html = new StringBuilder();
		if (entry.get("Kind").equals("answers")) {
			html.append("<ol>");
			for (Map<String, String>[] item : items) {
				html.append("<li>").append(item[0].get("QuestionContent")).append("：").append(item[1].get("AnswerContent"))
						.append("（").append(item[1].get("AnswerMark")).append("分，用时").append(item[2].get("Seconds"))
						.append("秒）</li>");
			}
			return html.append("</ol>").toString();
		}
		// result: the total first, then each factor in the order its first question comes
		Map<String, Integer> scores = new LinkedHashMap<>();
		scores.put(TOTAL, 0);
		for (Map<String, String>[] item : items) {
			int mark = Server.parseInt(item[1].get("AnswerMark"), 0);
			scores.merge(TOTAL, mark, Integer::sum);
			if (!Server.isEmpty(item[0].get("Factor"))) {
				scores.merge(item[0].get("Factor"), mark, Integer::sum);
			}
		}
		html.append("<p>测评时间：").append(m.get("TestTime")).append("</p>");
		for (Map.Entry<String, Integer> score : scores.entrySet()) {
			Map<String, String> level = level(m.get("TestID"), score.getKey(), score.getValue());
			html.append("<p><b>").append(score.getKey()).append("：").append(score.getValue()).append("分");
			if (level != null) {
				html.append("（").append(level.get("Level")).append("）</b>").append(level.get("Advice"));
			} else {
				html.append("</b>");
			}
			html.append("</p>");
		}
		return html.toString();
	}

	static Map<String, String> level(String testId, String factor, int score) {
		for (Map<String, String> l : Server.table("psytests_levels").rows) {
			if (l.get("TestID").equals(testId) && l.get("Factor").equals(factor)
					&& score >= Server.parseInt(l.get("MinScore"), 0) && score <= Server.parseInt(l.get("MaxScore"), 0)) {
				return l;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------------------------------------------
	// The test module's own entry

	/** _UserName and _PassWord against users.tsv: [LoginVO{UserID, TestID}] (TestID: the scales' IDs, comma-joined); "0" on bad credentials. */
	static String login(Map<String, String> p) {
		for (Map<String, String> u : Server.table("users").rows) {
			if (u.get("UserName").equals(p.get("_UserName")) && u.get("Password").equals(p.get("_PassWord"))) {
				List<String> ids = new ArrayList<>();
				for (Map<String, String> s : Server.table("psytests_scales").rows) {
					ids.add(s.get("TestID"));
				}
				Map<String, Object> o = new LinkedHashMap<>();
				o.put("UserID", u.get("UserID"));
				o.put("TestID", String.join(",", ids));
				return Server.Json.write(List.of(o));
			}
		}
		return "0";
	}

	/** The scales of _UserID as [{TestID, TestName, HasReport}]; "0" for an unknown user. */
	static String getTestListByUserID(Map<String, String> p) {
		String uid = p.get("_UserID");
		if (Server.user(uid) == null) {
			return "0";
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> s : Server.table("psytests_scales").rows) {
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("TestID", s.get("TestID"));
			o.put("TestName", s.get("TestName"));
			o.put("HasReport", lastMark(uid, s.get("TestID")) == null ? "0" : "1");
			out.add(o);
		}
		return out.isEmpty() ? "0" : Server.Json.write(out);
	}

	/** The scales of Type _Type as [ReportVO] (TestID upper case, as its reader wants); "0" for an unknown user or none. */
	static String getTestListNew(Map<String, String> p) {
		if (Server.user(p.get("_UserID")) == null) {
			return "0";
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> s : Server.table("psytests_scales").rows) {
			if (s.get("Type").equals(p.get("_Type"))) {
				out.add(scaleVo(s));
			}
		}
		return out.isEmpty() ? "0" : Server.Json.write(out);
	}

	/** The questions of scale TestID (no underscore, as the app sends it) as [Question_AnswerVO]; "0" for none. */
	static String getQuestionList(Map<String, String> p) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> q : questionsOf(p.get("TestID"))) {
			out.add(questionVo(q));
		}
		return out.isEmpty() ? "0" : Server.Json.write(out);
	}

	/** The options of every question of scale TestID as [Question_AnswerVO]; "0" for none. */
	static String getAnswerList(Map<String, String> p) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> q : questionsOf(p.get("TestID"))) {
			for (Map<String, String> a : answersOf(q.get("QuestionID"))) {
				out.add(answerVo(a));
			}
		}
		return out.isEmpty() ? "0" : Server.Json.write(out);
	}

	/** Stores _Sex ("男"/"女") and _Aid (age bracket 1..5) of _UserID: "1"; "0" for an unknown user or a bad value. */
	static String saveUserInfoSimple(Map<String, String> p) {
		String uid = p.get("_UserID");
		int aid = Server.parseInt(p.get("_Aid") == null ? "" : p.get("_Aid"), 0);
		if (Server.user(uid) == null || !("男".equals(p.get("_Sex")) || "女".equals(p.get("_Sex"))) || aid < 1 || aid > 5) {
			return "0";
		}
		Server.table("psytests_userinfo").rows.removeIf(r -> r.get("UserID").equals(uid));
		Server.table("psytests_userinfo").add(Map.of("UserID", uid, "Sex", p.get("_Sex"), "Aid", String.valueOf(aid)));
		return "1";
	}

	// ------------------------------------------------------------------------------------------------------
	// Fun tests and favourites

	/** The fun-test categories as [InterestTestVo{CategoryID, CategoryName, Image}]; "0" for none. */
	static String getCatalogList(Map<String, String> p) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> c : Server.table("psytests_funcats").rows) {
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("CategoryID", c.get("CategoryID"));
			o.put("CategoryName", c.get("CategoryName"));
			o.put("Image", c.get("Image"));
			out.add(o);
		}
		return out.isEmpty() ? "0" : Server.Json.write(out);
	}

	/** Page _Flag (from 1) of _PageSize fun tests of _CategoryID, newest first, as [InterestTestVo]; "0" for an empty page. */
	static String getTestInfoList(Map<String, String> p) {
		String uid = p.get("_UserID");
		List<Map<String, String>> all = new ArrayList<>();
		for (Map<String, String> t : Server.sortedDesc(Server.table("psytests_funtests").rows, "CreateTime")) {
			if (t.get("CategoryID").equals(p.get("_CategoryID"))) {
				all.add(t);
			}
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> t : Server.page(all, p.get("_Flag"), p.get("_PageSize"))) {
			out.add(funTestVo(uid, t));
		}
		return out.isEmpty() ? "0" : Server.Json.write(out);
	}

	static Map<String, Object> funTestVo(String uid, Map<String, String> t) {
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("CategoryID", t.get("CategoryID"));
		o.put("TestID", t.get("TestID"));
		o.put("TestName", t.get("TestName"));
		o.put("TestTypeID", t.get("TestTypeID"));
		o.put("Image", t.get("Image"));
		o.put("IsFavorite", favorite(uid, t.get("TestID")) == null ? "0" : "1");
		o.put("CreateTime", t.get("CreateTime"));
		return o;
	}

	/**
	 * The first question of fun test _TestID, one row per option, as [InterestTestVo] with the test's name, type and
	 * IsFavorite for _UserID, and each option's NextQuestionID (the question it leads to) or MarkID (the result it
	 * gives); "0" for an unknown test.
	 */
	static String getQuestionAndAnswer(Map<String, String> p) {
		Map<String, String> t = funTest(p.get("_TestID"));
		if (t == null) {
			return "0";
		}
		Map<String, String> q = funQuestion(t.get("FirstQuestionID"));
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> a : funAnswersOf(t.get("FirstQuestionID"))) {
			Map<String, Object> o = funTestVo(p.get("_UserID"), t);
			o.put("QuestionID", q.get("QuestionID"));
			o.put("QuestionContent", q.get("QuestionContent"));
			o.put("AnswerID", a.get("AnswerID"));
			o.put("AnswerCode", a.get("AnswerCode"));
			o.put("AnswerContent", a.get("AnswerContent"));
			o.put("AnswerImage", "");
			o.put("NextQuestionID", a.get("NextQuestionID"));
			o.put("MarkID", a.get("MarkID"));
			out.add(o);
		}
		return out.isEmpty() ? "0" : Server.Json.write(out);
	}

	static final Pattern PAIR = Pattern.compile("\\{[^}]*\\}");
	static final Pattern FIELD = Pattern.compile("\"(QuestionID|AnswerID)\"\\s*:\\s*\"?([^\",}]*)\"?");

	/**
	 * Follows _Result (JSON [{"QuestionID":..,"AnswerID":..}, ...]) through fun test _TestID from its first question:
	 * each option must belong to the question reached so far and leads to the next question or to a result. The
	 * result reached is stored for _UserID with _Source and returned as [InterestTestVo{TestID, TestTypeID, MarkID,
	 * Commnet, UserID, CreateTime}]; "0" when the answers do not reach a result.
	 */
	static String saveTestMark(Map<String, String> p) {
		String uid = p.get("_UserID");
		Map<String, String> t = funTest(p.get("_TestID"));
		if (Server.user(uid) == null || t == null || p.get("_Result") == null) {
			return "0";
		}
		String expected = t.get("FirstQuestionID");
		String markId = null;
		Matcher pairs = PAIR.matcher(p.get("_Result"));
		while (pairs.find() && markId == null) {
			Map<String, String> pair = new LinkedHashMap<>();
			Matcher f = FIELD.matcher(pairs.group());
			while (f.find()) {
				pair.put(f.group(1), f.group(2).trim());
			}
			if (!expected.equals(pair.get("QuestionID"))) {
				return "0";
			}
			Map<String, String> option = null;
			for (Map<String, String> a : funAnswersOf(expected)) {
				if (a.get("AnswerID").equals(pair.get("AnswerID"))) {
					option = a;
				}
			}
			if (option == null) {
				return "0";
			}
			if (Server.isEmpty(option.get("NextQuestionID"))) {
				markId = option.get("MarkID");
			} else {
				expected = option.get("NextQuestionID");
			}
		}
		Map<String, String> result = funResult(markId);
		if (result == null) {
			return "0";
		}
		String time = Server.now();
		Server.table("psytests_funmarks").add(Map.of("UserID", uid, "TestID", t.get("TestID"), "MarkID", markId,
				"Result", p.get("_Result"), "Source", p.get("_Source") == null ? "" : p.get("_Source"), "CreateTime", time));
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("TestID", t.get("TestID"));
		o.put("TestTypeID", t.get("TestTypeID"));
		o.put("MarkID", markId);
		o.put("Commnet", result.get("Commnet"));
		o.put("UserID", uid);
		o.put("CreateTime", time);
		return Server.Json.write(List.of(o));
	}

	/**
	 * Every result of fun test _TestID as [InterestTestVo{TestID, TestTypeID, MarkID, Commnet, AnswerContent}], in
	 * MarkID order; AnswerContent names the options that lead to the result ("/"-joined). "0" for none.
	 */
	static String getAllTestComment(Map<String, String> p) {
		Map<String, String> t = funTest(p.get("_TestID"));
		if (t == null) {
			return "0";
		}
		List<Map<String, String>> results = new ArrayList<>();
		for (Map<String, String> r : Server.table("psytests_funresults").rows) {
			if (r.get("TestID").equals(t.get("TestID"))) {
				results.add(r);
			}
		}
		results.sort((a, b) -> a.get("MarkID").compareTo(b.get("MarkID")));
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> r : results) {
			List<String> options = new ArrayList<>();
			for (Map<String, String> a : Server.table("psytests_funanswers").rows) {
				if (r.get("MarkID").equals(a.get("MarkID"))) {
					options.add(a.get("AnswerContent"));
				}
			}
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("TestID", t.get("TestID"));
			o.put("TestTypeID", t.get("TestTypeID"));
			o.put("MarkID", r.get("MarkID"));
			o.put("Commnet", r.get("Commnet"));
			o.put("AnswerContent", String.join("/", options));
			out.add(o);
		}
		return out.isEmpty() ? "0" : Server.Json.write(out);
	}

	/**
	 * Up to _PageSize favourite fun tests of _UserID saved before the time _Flag (yyyy-MM-dd HH:mm:ss; empty = all),
	 * newest first, as [InterestTestVo] with CreateTime the time of saving; "0" for none.
	 */
	static String getFavoriteList(Map<String, String> p) {
		String uid = p.get("_UserID");
		String before = p.get("_Flag") == null ? "" : p.get("_Flag").trim();
		List<Map<String, Object>> out = new ArrayList<>();
		List<Map<String, String>> mine = new ArrayList<>();
		for (Map<String, String> f : Server.sortedDesc(Server.table("psytests_favorites").rows, "CreateTime")) {
			if (f.get("UserID").equals(uid) && (before.isEmpty() || f.get("CreateTime").compareTo(before) < 0)
					&& funTest(f.get("TestID")) != null) {
				mine.add(f);
			}
		}
		for (Map<String, String> f : Server.page(mine, "1", p.get("_PageSize"))) {
			Map<String, Object> o = funTestVo(uid, funTest(f.get("TestID")));
			o.put("CreateTime", f.get("CreateTime"));
			out.add(o);
		}
		return out.isEmpty() ? "0" : Server.Json.write(out);
	}

	/** _Type "1" adds fun test _FavoriteItemID to _UserID's favourites, "2" removes it: "1" when done, "0" when not (unknown, already so). */
	static String updateFavorite(Map<String, String> p) {
		String uid = p.get("_UserID");
		String testId = p.get("_FavoriteItemID");
		if (Server.user(uid) == null || funTest(testId) == null) {
			return "0";
		}
		Map<String, String> f = favorite(uid, testId);
		if ("1".equals(p.get("_Type")) && f == null) {
			Server.table("psytests_favorites").add(Map.of("UserID", uid, "TestID", testId, "CreateTime", Server.now()));
			return "1";
		}
		if ("2".equals(p.get("_Type")) && f != null) {
			Server.table("psytests_favorites").rows.remove(f);
			return "1";
		}
		return "0";
	}

	// ------------------------------------------------------------------------------------------------------
	// Lookups

	static Map<String, String> scale(String testId) {
		return first("psytests_scales", "TestID", testId);
	}

	static List<Map<String, String>> questionsOf(String testId) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> q : Server.table("psytests_questions").rows) {
			if (q.get("TestID").equals(testId)) {
				out.add(q);
			}
		}
		out.sort((a, b) -> Server.parseInt(a.get("QuestionNum"), 0) - Server.parseInt(b.get("QuestionNum"), 0));
		return out;
	}

	static List<Map<String, String>> answersOf(String questionId) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> a : Server.table("psytests_answers").rows) {
			if (a.get("QuestionID").equals(questionId)) {
				out.add(a);
			}
		}
		out.sort((a, b) -> Server.parseInt(a.get("AnswerCode"), 0) - Server.parseInt(b.get("AnswerCode"), 0));
		return out;
	}

	static Map<String, String> mark(String markId) {
		return first("psytests_marks", "MarkId", markId);
	}

	static List<Map<String, String>> marksOf(String uid, String testId) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> m : Server.table("psytests_marks").rows) {
			if (m.get("UserID").equals(uid) && m.get("TestID").equals(testId)) {
				out.add(m);
			}
		}
		return out;
	}

	static Map<String, String> lastMark(String uid, String testId) {
		List<Map<String, String>> marks = Server.sortedDesc(marksOf(uid, testId), "TestTime");
		return marks.isEmpty() ? null : marks.get(0);
	}

	static Map<String, String> funTest(String testId) {
		return first("psytests_funtests", "TestID", testId);
	}

	static Map<String, String> funQuestion(String questionId) {
		return first("psytests_funquestions", "QuestionID", questionId);
	}

	static List<Map<String, String>> funAnswersOf(String questionId) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> a : Server.table("psytests_funanswers").rows) {
			if (a.get("QuestionID").equals(questionId)) {
				out.add(a);
			}
		}
		out.sort((a, b) -> Server.parseInt(a.get("AnswerCode"), 0) - Server.parseInt(b.get("AnswerCode"), 0));
		return out;
	}

	static Map<String, String> funResult(String markId) {
		return markId == null ? null : first("psytests_funresults", "MarkID", markId);
	}

	static Map<String, String> favorite(String uid, String testId) {
		for (Map<String, String> f : Server.table("psytests_favorites").rows) {
			if (f.get("UserID").equals(uid) && f.get("TestID").equals(testId)) {
				return f;
			}
		}
		return null;
	}

	static Map<String, String> first(String table, String column, String value) {
		if (value == null) {
			return null;
		}
		for (Map<String, String> r : Server.table(table).rows) {
			if (r.get(column).equals(value.trim())) {
				return r;
			}
		}
		return null;
	}

	/** time (yyyy-MM-dd HH:mm:ss) plus days; time itself when it does not parse. */
	static String plusDays(String time, int days) {
		try {
			SimpleDateFormat f = new SimpleDateFormat(TIME);
			Calendar c = Calendar.getInstance();
			c.setTime(f.parse(time));
			c.add(Calendar.DAY_OF_MONTH, days);
			return f.format(c.getTime());
		} catch (java.text.ParseException e) {
			return time;
		}
	}
}
