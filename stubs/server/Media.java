/*
 * Media.java: part of the web-service replacement (see Server.java): relaxation audio, psychology comics and video lessons.
 * Tables: psydebug.tsv (relaxation audio), psyclassic.tsv (comics), videos.tsv (video lessons) and favorites.tsv
 * (UserID, ModuleType 4 video / 5 relaxation audio / 6 comics, ItemID). The lists themselves
 * (GetMultimediaTypeList, GetPsyDebugListByTypeID, GetPsyClassicListByTypeID) are in Server.java.
 */

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Media {

	static void register() {
		Server.METHODS.put("GetPsyDebugInfoByID", Media::getPsyDebugInfoByID);
		Server.METHODS.put("GetPsyClassicInfoByID", Media::getPsyClassicInfoByID);
		Server.METHODS.put("GetPsyClassListByTypeID", Media::getPsyClassListByTypeID);
		Server.METHODS.put("GetPsyClassInfoByID", Media::getPsyClassInfoByID);
		Server.METHODS.put("UpdateFavoriteNew", Media::updateFavoriteNew);
		Server.METHODS.put("GetMFavoritesList", Media::getMFavoritesList);
	}

	/** Module type -> table of its items. */
	static String tableOf(String module) {
		return "4".equals(module) ? "videos" : "5".equals(module) ? "psydebug" : "6".equals(module) ? "psyclassic" : null;
	}

	static Map<String, String> item(String module, String id) {
		String table = tableOf(module);
		return table == null || id == null ? null
				: Server.table(table).rows.stream().filter(r -> r.get("ID").equals(id)).findFirst().orElse(null);
	}

	/** An item of the module as DebugAudioVo / VideoVo keys; withItem false leaves the "|"-joined comic pages out. */
	static Map<String, Object> vo(String uid, String module, Map<String, String> r, boolean withItem) {
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("UserID", uid);
		o.put("ID", r.get("ID"));
		o.put("Title", r.get("Title"));
		if (withItem) {
			o.put("Item", r.get("Item"));
		}
		o.put("Image", r.get("Image"));
		String mtid = r.get("MTID") != null ? r.get("MTID") : r.get("TypeID");
		o.put("MTID", mtid);
		o.put("PlayNum", r.get("PlayNum"));
		o.put("FavoriteNum", String.valueOf(Server.favoriteCount(module, r.get("ID"))));
		o.put("ItemLength", r.get("ItemLength") == null ? "" : r.get("ItemLength"));
		o.put("Description", r.get("Description") == null ? "" : r.get("Description"));
		o.put("CreateTime", r.get("CreateTime"));
		o.put("MTTypeName", r.get("MTTypeName") != null ? r.get("MTTypeName") : Server.mediaTypeName(mtid));
		o.put("IsFavorite", Server.isFavorite(uid, module, r.get("ID")) ? "1" : "0");
		return o;
	}

	/** [DebugAudioVo] of relaxation audio _ID (with its audio URL in Item); NO_RECORDS for an unknown id. */
	static String getPsyDebugInfoByID(Map<String, String> p) {
		Map<String, String> r = item("5", p.get("_ID"));
		return r == null ? Server.NO_RECORDS : Server.Json.write(List.of(vo(p.get("_UserID"), "5", r, true)));
	}

	/** [DebugAudioVo] of comic _ID, Item = its page image URLs joined with "|"; NO_RECORDS for an unknown id. */
	static String getPsyClassicInfoByID(Map<String, String> p) {
		Map<String, String> r = item("6", p.get("_ID"));
		return r == null ? Server.NO_RECORDS : Server.Json.write(List.of(vo(p.get("_UserID"), "6", r, true)));
	}

	/** [VideoVo] of video lesson _ID; "0" for an unknown id. */
	static String getPsyClassInfoByID(Map<String, String> p) {
		Map<String, String> r = item("4", p.get("_ID"));
		return r == null ? "0" : Server.Json.write(List.of(vo(p.get("_UserID"), "4", r, true)));
	}

	/**
	 * Page _PageIndex of _PageSize video lessons (videos.tsv) of _TypeID ("0"/"" = all), newest first, as
	 * [VideoVo]; "0" when there are none (the app tests the first character).
	 */
	static String getPsyClassListByTypeID(Map<String, String> p) {
		String typeId = p.get("_TypeID");
		List<Map<String, String>> all = new ArrayList<>();
		for (Map<String, String> v : Server.sortedDesc(Server.table("videos").rows, "CreateTime")) {
			if (Server.isEmpty(typeId) || "0".equals(typeId) || typeId.equals(v.get("TypeID"))) {
				all.add(v);
			}
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> v : Server.page(all, p.get("_PageIndex"), p.get("_PageSize"))) {
			out.add(vo(p.get("_UserID"), "4", v, true));
		}
		return out.isEmpty() ? "0" : Server.Json.write(out);
	}

	/**
	 * _Type "1" adds item _FavoriteItemID of module _ModuleType (4, 5, 6) to the favourites of _UserID: "1|成功", or
	 * "2" when it is one already; "2" removes it: "1|成功". "0|失败" for an unknown user, item or type, or the
	 * removal of an item that is no favourite.
	 */
	static String updateFavoriteNew(Map<String, String> p) {
		String uid = p.get("_UserID");
		String module = p.get("_ModuleType");
		String id = p.get("_FavoriteItemID");
		String type = p.get("_Type");
		if (Server.user(uid) == null || item(module, id) == null || !("1".equals(type) || "2".equals(type))) {
			return "0|失败";
		}
		boolean has = Server.isFavorite(uid, module, id);
		if ("1".equals(type)) {
			if (has) {
				return "2";
			}
			Server.table("favorites").add(Map.of("UserID", uid, "ModuleType", module, "ItemID", id));
			return "1|成功";
		}
		if (!has) {
			return "0|失败";
		}
		Server.table("favorites").rows.removeIf(f -> f.get("UserID").equals(uid) && f.get("ModuleType").equals(module)
				&& f.get("ItemID").equals(id));
		return "1|成功";
	}

	/**
	 * Page _PageIndex of _PageSize favourites of _UserID in module _TypeID (4 video, 5 relaxation audio, 6 comics),
	 * newest item first, as [DebugAudioVo] / [VideoVo] (comics without their pages); NO_RECORDS when there are none.
	 */
	static String getMFavoritesList(Map<String, String> p) {
		String uid = p.get("_UserID");
		String module = p.get("_TypeID");
		String table = tableOf(module);
		List<Map<String, String>> all = new ArrayList<>();
		if (table != null) {
			for (Map<String, String> r : Server.sortedDesc(Server.table(table).rows, "CreateTime")) {
				if (Server.isFavorite(uid, module, r.get("ID"))) {
					all.add(r);
				}
			}
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> r : Server.page(all, p.get("_PageIndex"), p.get("_PageSize"))) {
			out.add(vo(uid, module, r, !"6".equals(module)));
		}
		return out.isEmpty() ? Server.NO_RECORDS : Server.Json.write(out);
	}
}
