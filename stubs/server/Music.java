/*
 * Music.java: part of the web-service replacement (see Server.java): FM programmes, their favourites, lyrics and downloads.
 * Tables: fm.tsv (the programmes), fmfavorites.tsv (UserID, AudioID). Audio, lyrics and images are files under
 * data/files/ (audio/fm*.wav, lrc/<title>.lrc, img/fm/); the downloads' Range requests are answered by
 * Server.handleFile.
 */

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Music {

	static void register() {
		Server.METHODS.put("GetAudioList", Music::getAudioList);
		Server.METHODS.put("UpdateFMFavorite", Music::updateFMFavorite);
	}

	/**
	 * Page _Flag (the app sends a page number, from 1) of _PageSize programmes of fm.tsv, newest first, as
	 * [AudioVO]; _Type "1" narrows them to the favourites of _UserID. "0" for an unknown user or an empty page.
	 */
	static String getAudioList(Map<String, String> p) {
		String uid = p.get("_UserID");
		if (Server.user(uid) == null) {
			return "0";
		}
		boolean favouritesOnly = "1".equals(p.get("_Type"));
		List<Map<String, String>> all = new ArrayList<>();
		for (Map<String, String> a : Server.sortedDesc(Server.table("fm").rows, "CreateTime")) {
			if (!favouritesOnly || isFavourite(uid, a.get("AudioID"))) {
				all.add(a);
			}
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> a : Server.page(all, p.get("_Flag"), p.get("_PageSize"))) {
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("UserID", uid);
			for (String k : new String[] { "AudioID", "AudioTitle", "Author", "Anchor", "AudioDuration", "AudioImage",
					"AudioFile", "LRC", "CreateTime" }) {
				o.put(k, a.get(k));
			}
			out.add(o);
		}
		return out.isEmpty() ? "0" : Server.Json.write(out);
	}

	/**
	 * _Type "1" adds programme _FavoriteItemID to the favourites of _UserID ("1", or "2" when it is one already),
	 * "2" removes it ("1", or "2" when it was none). "0" for an unknown user, programme or type.
	 */
	static String updateFMFavorite(Map<String, String> p) {
		String uid = p.get("_UserID");
		String id = p.get("_FavoriteItemID");
		String type = p.get("_Type");
		boolean known = Server.table("fm").rows.stream().anyMatch(a -> a.get("AudioID").equals(id));
		if (Server.user(uid) == null || !known || !("1".equals(type) || "2".equals(type))) {
			return "0";
		}
		boolean has = isFavourite(uid, id);
		if ("1".equals(type)) {
			if (has) {
				return "2";
			}
			Server.table("fmfavorites").add(Map.of("UserID", uid, "AudioID", id));
			return "1";
		}
		if (!has) {
			return "2";
		}
		Server.table("fmfavorites").rows.removeIf(f -> f.get("UserID").equals(uid) && f.get("AudioID").equals(id));
		return "1";
	}

	static boolean isFavourite(String uid, String audioId) {
		return Server.table("fmfavorites").rows.stream()
				.anyMatch(f -> f.get("UserID").equals(uid) && f.get("AudioID").equals(audioId));
	}
}
