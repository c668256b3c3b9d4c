/*
 * Others.java: part of the web-service replacement (see Server.java): the methods of the remaining screens.
 *
 * Tables (data/README.md): others_vippages (the member page image of a user).
 */

import java.util.Map;

class Others {

	static void register() {
		Server.METHODS.put("GetVIPPage", Others::getVIPPage);
	}

	/** The URL of _UserID's member page image (others_vippages), or "0" when the user has none. */
	static String getVIPPage(Map<String, String> p) {
		String uid = p.get("_UserID");
		return Server.table("others_vippages").rows.stream().filter(r -> r.get("UserID").equals(uid))
				.map(r -> r.get("Image")).findFirst().orElse("0");
	}
}
