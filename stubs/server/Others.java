/*
 * Others.java: part of the web-service replacement (see Server.java): the methods of the remaining screens.
 *
 * Tables (data/README.md): others_vippages (the member page image of a user), others_permissions (the modules
 * denied to a user), others_questions and others_questionanswers (the questionnaire page, Server.PAGES).
 */

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

class Others {

	static void register() {
		Server.METHODS.put("GetVIPPage", Others::getVIPPage);
		Server.METHODS.put("GetUserDeniedPermission", Others::getUserDeniedPermission);
		Server.PAGES.put("/MobileAppAPI/AppWS.asmxcommon/web/questionnaire.aspx", Others::questionnairePage);
	}

	/** The URL of _UserID's member page image (others_vippages), or "0" when the user has none. */
	static String getVIPPage(Map<String, String> p) {
		String uid = p.get("_UserID");
		return Server.table("others_vippages").rows.stream().filter(r -> r.get("UserID").equals(uid))
				.map(r -> r.get("Image")).findFirst().orElse("0");
	}

	/**
	 * The module codes denied to _UserID as "n," items (others_permissions), "-1" when none is denied, "0" for an
	 * unknown user (the app's "failed").
	 */
	static String getUserDeniedPermission(Map<String, String> p) {
		String uid = p.get("_UserID");
		if (Server.user(uid) == null) {
			return "0";
		}
		return Server.table("others_permissions").rows.stream().filter(r -> r.get("UserID").equals(uid))
				.map(r -> r.get("Denied")).filter(d -> !Server.isEmpty(d)).findFirst().orElse("-1");
	}

	/**
	 * The questionnaire of productid for userid: its questions (others_questions) as a form of choices, the user's
	 * stored answers checked. The form sends itself here by GET (a POST to this path would be taken for SOAP) with
	 * q<QuestionID>=<choice>; each choice sent replaces the user's answer in others_questionanswers. null (404)
	 * for an unknown user or a product without questions.
	 */
	static String questionnairePage(Map<String, String> q) {
		String uid = q.get("userid");
		String product = q.get("productid");
		List<Map<String, String>> questions = Server.table("others_questions").rows.stream()
				.filter(r -> r.get("ProductID").equals(product)).collect(Collectors.toList());
		if (Server.user(uid) == null || questions.isEmpty()) {
			return null;
		}
		Server.Table answers = Server.table("others_questionanswers");
		boolean sent = false;
		for (Map<String, String> r : questions) {
			String choice = q.get("q" + r.get("QuestionID"));
			if (choice != null && List.of(r.get("Options").split("\\|")).contains(choice)) {
				answers.rows.removeIf(a -> a.get("UserID").equals(uid) && a.get("QuestionID").equals(r.get("QuestionID")));
				answers.add(Map.of("UserID", uid, "QuestionID", r.get("QuestionID"), "Answer", choice, "CreateTime", Server.now()));
				sent = true;
			}
		}
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>问卷调查</title></head><body>")
				.append(sent ? "<p>已提交，谢谢！</p>" : "")
				.append("<form action=\"questionnaire.aspx\" method=\"get\"><input type=\"hidden\" name=\"userid\" value=\"")
				.append(uid).append("\"><input type=\"hidden\" name=\"productid\" value=\"").append(product).append("\">");
		for (Map<String, String> r : questions) {
			String id = r.get("QuestionID");
			String answer = answers.rows.stream().filter(a -> a.get("UserID").equals(uid) && a.get("QuestionID").equals(id))
					.map(a -> a.get("Answer")).findFirst().orElse("");
			html.append("<p>").append(Server.escapeXml(r.get("Question"))).append("</p>");
			for (String option : r.get("Options").split("\\|")) {
				html.append("<label><input type=\"radio\" name=\"q").append(id).append("\" value=\"")
						.append(Server.escapeXml(option)).append(option.equals(answer) ? "\" checked>" : "\">")
						.append(Server.escapeXml(option)).append("</label><br>");
			}
		}
		return html.append("<p><input type=\"submit\" value=\"提交\"></p></form></body></html>").toString();
	}
}
