/*
 * Articles.java: part of the web-service replacement (see Server.java): articles, channels, subscriptions and favourites.
 *
 * Tables (data/): articles.tsv, channels.tsv, attentions.tsv (UserID, ChannelID), articlefavorites.tsv
 * (UserID, ArticleID, CreateTime). The article lists page by a time cursor: up to _PageSize items older than the
 * cursor, newest first; "0" when there are none. The detail page App/Web/InformationDetail.aspx?ArticleID= is
 * built from the same table (Server.PAGES).
 */

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class Articles {

	static void register() {
		Server.METHODS.put("GetChannelList", Articles::getChannelList);
		Server.METHODS.put("UpdateAttention", Articles::updateAttention);
		Server.METHODS.put("GetArticleListByChannelID", Articles::getArticleListByChannelID);
		Server.METHODS.put("GetNewArticleList", Articles::getNewArticleList);
		Server.METHODS.put("GetRecommendArticleList", Articles::getRecommendArticleList);
		Server.METHODS.put("GetRecommendArticleListForMainPage", Articles::getRecommendArticleListForMainPage);
		Server.METHODS.put("GetArticleFavoriteList", Articles::getArticleFavoriteList);
		Server.METHODS.put("UpdateArticleFavorite", Articles::updateArticleFavorite);
		Server.PAGES.put("/App/Web/InformationDetail.aspx", Articles::detailPage);
	}

	/** Every channel in Sort order as [InfoVo{ChannelID, ChannelName, ChannelImage, IsHave}]; "0" when none. */
	static String getChannelList(Map<String, String> p) {
		String uid = p.get("_UserID");
		List<Map<String, String>> channels = new ArrayList<>(Server.table("channels").rows);
		channels.sort(Comparator.comparingInt(c -> Server.parseInt(c.get("Sort"), 0)));
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> c : channels) {
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("ChannelID", c.get("ChannelID"));
			o.put("ChannelName", c.get("ChannelName"));
			o.put("ChannelImage", c.get("ChannelImage"));
			o.put("IsHave", attention(uid, c.get("ChannelID")) != null ? "1" : "0");
			out.add(o);
		}
		return out.isEmpty() ? "0" : Server.Json.write(out);
	}

	/** _Type "1" subscribes _UserID to _ChannelID, "0" unsubscribes: "1" done, "0" for an unknown user, channel or type. */
	static String updateAttention(Map<String, String> p) {
		String uid = p.get("_UserID");
		String channelId = p.get("_ChannelID");
		String type = p.get("_Type");
		boolean channelExists = Server.table("channels").rows.stream().anyMatch(c -> c.get("ChannelID").equals(channelId));
		if (Server.user(uid) == null || !channelExists) {
			return "0";
		}
		Map<String, String> row = attention(uid, channelId);
		if ("1".equals(type)) {
			if (row == null) {
				Server.table("attentions").add(Map.of("UserID", uid, "ChannelID", channelId));
			}
			return "1";
		}
		if ("0".equals(type)) {
			Server.table("attentions").rows.remove(row);
			return "1";
		}
		return "0";
	}

	/** A page of channel _ChannelID's articles older than the cursor _Flag (UpdateTime). */
	static String getArticleListByChannelID(Map<String, String> p) {
		String channelId = p.get("_ChannelID");
		return articlePage(p, a -> a.get("ChannelID").equals(channelId));
	}

	/** A page of all articles older than the cursor _Flag (UpdateTime). */
	static String getNewArticleList(Map<String, String> p) {
		return articlePage(p, a -> true);
	}

	/** A page of the recommended articles older than the cursor _Flag (UpdateTime). */
	static String getRecommendArticleList(Map<String, String> p) {
		return articlePage(p, a -> "1".equals(a.get("Recommend")));
	}

	static String articlePage(Map<String, String> p, Predicate<Map<String, String>> filter) {
		String uid = p.get("_UserID");
		String cursor = p.get("_Flag");
		int size = Math.max(1, Server.parseInt(p.get("_PageSize") == null ? "" : p.get("_PageSize"), 10));
		List<Map<String, Object>> out = Server.sortedDesc(Server.table("articles").rows, "UpdateTime").stream()
				.filter(filter).filter(a -> before(a.get("UpdateTime"), cursor)).limit(size)
				.map(a -> infoVo(uid, a, a.get("CreateTime"))).collect(Collectors.toList());
		return out.isEmpty() ? "0" : Server.Json.write(out);
	}

	/**
	 * The home "recommended" batch: the 4 newest recommended articles whose CreateTime is older than _Time (no
	 * _Time: the 4 newest). The screen reads items 0 to 3 of each batch, so fewer than 4 answer "0".
	 */
	static String getRecommendArticleListForMainPage(Map<String, String> p) {
		String uid = p.get("_UserID");
		String cursor = p.get("_Time");
		List<Map<String, Object>> out = Server.sortedDesc(Server.table("articles").rows, "CreateTime").stream()
				.filter(a -> "1".equals(a.get("Recommend"))).filter(a -> before(a.get("CreateTime"), cursor)).limit(4)
				.map(a -> infoVo(uid, a, a.get("CreateTime"))).collect(Collectors.toList());
		return out.size() < 4 ? "0" : Server.Json.write(out);
	}

	/** A page of _UserID's favourite articles favoured before the cursor _Flag, newest favourite first; CreateTime = favoured at. */
	static String getArticleFavoriteList(Map<String, String> p) {
		String uid = p.get("_UserID");
		String cursor = p.get("_Flag");
		int size = Math.max(1, Server.parseInt(p.get("_PageSize") == null ? "" : p.get("_PageSize"), 10));
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> f : Server.sortedDesc(Server.table("articlefavorites").rows, "CreateTime")) {
			Map<String, String> a = article(f.get("ArticleID"));
			if (out.size() < size && f.get("UserID").equals(uid) && a != null && before(f.get("CreateTime"), cursor)) {
				out.add(infoVo(uid, a, f.get("CreateTime")));
			}
		}
		return out.isEmpty() ? "0" : Server.Json.write(out);
	}

	/**
	 * _Type "1" adds _FavoriteItemID to _UserID's favourites, "2" removes it ("1" done, "0" when it was not one),
	 * "3" only asks ("2" a favourite, "3" not). "0" for an unknown user, article or type.
	 */
	static String updateArticleFavorite(Map<String, String> p) {
		String uid = p.get("_UserID");
		String articleId = p.get("_FavoriteItemID");
		String type = p.get("_Type");
		if (Server.user(uid) == null || article(articleId) == null) {
			return "0";
		}
		Map<String, String> row = favorite(uid, articleId);
		switch (type == null ? "" : type) {
		case "1":
			if (row == null) {
				Server.table("articlefavorites").add(Map.of("UserID", uid, "ArticleID", articleId, "CreateTime", Server.now()));
			}
			return "1";
		case "2":
			return Server.table("articlefavorites").rows.remove(row) ? "1" : "0";
		case "3":
			return row != null ? "2" : "3";
		default:
			return "0";
		}
	}

	/** GET App/Web/InformationDetail.aspx?ArticleID=: the article as an HTML page (a view adds one to Hits); null = 404. */
	static String detailPage(Map<String, String> q) {
		Map<String, String> a = article(q.get("ArticleID"));
		if (a == null) {
			return null;
		}
		a.put("Hits", String.valueOf(Server.parseInt(a.get("Hits"), 0) + 1));
		String channel = Server.table("channels").rows.stream().filter(c -> c.get("ChannelID").equals(a.get("ChannelID")))
				.map(c -> c.get("ChannelName")).findFirst().orElse("");
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>")
				.append(Server.escapeXml(a.get("ArticleTitle"))).append("</title></head><body><h2>")
				.append(Server.escapeXml(a.get("ArticleTitle"))).append("</h2><p class=\"meta\">")
				.append(Server.escapeXml(channel)).append(" · ").append(a.get("UpdateTime")).append(" · 阅读 ")
				.append(a.get("Hits")).append("</p><img src=\"").append(a.get("ArticleImage")).append("\" width=\"100%\">");
		for (String paragraph : a.get("Body").split("\n")) {
			html.append("<p>").append(Server.escapeXml(paragraph)).append("</p>");
		}
		return html.append("</body></html>").toString();
	}

	static Map<String, Object> infoVo(String uid, Map<String, String> a, String createTime) {
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("ArticleID", a.get("ArticleID"));
		o.put("ArticleTitle", a.get("ArticleTitle"));
		o.put("ArticleIntro", a.get("ArticleIntro"));
		o.put("ArticleImage", a.get("ArticleImage"));
		o.put("Hits", a.get("Hits"));
		o.put("UpdateTime", a.get("UpdateTime"));
		o.put("CreateTime", createTime);
		o.put("ChannelID", a.get("ChannelID"));
		o.put("UserID", uid);
		o.put("IsFavorite", favorite(uid, a.get("ArticleID")) != null ? "1" : "0");
		return o;
	}

	/** True when time is older than the cursor (text comparison of "yyyy-MM-dd HH:mm:ss"); no cursor = any time. */
	static boolean before(String time, String cursor) {
		return Server.isEmpty(cursor) || time.compareTo(cursor.trim()) < 0;
	}

	static Map<String, String> article(String id) {
		return Server.table("articles").rows.stream().filter(a -> a.get("ArticleID").equals(id)).findFirst().orElse(null);
	}

	static Map<String, String> attention(String uid, String channelId) {
		return Server.table("attentions").rows.stream()
				.filter(r -> r.get("UserID").equals(uid) && r.get("ChannelID").equals(channelId)).findFirst().orElse(null);
	}

	static Map<String, String> favorite(String uid, String articleId) {
		return Server.table("articlefavorites").rows.stream()
				.filter(r -> r.get("UserID").equals(uid) && r.get("ArticleID").equals(articleId)).findFirst().orElse(null);
	}
}
