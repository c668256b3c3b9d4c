/*
 * Others.java: part of the web-service replacement (see Server.java): the methods of the remaining screens.
 *
 * Tables (data/README.md): others_vippages (the member page image of a user), others_permissions (the modules
 * denied to a user).
 */

import java.util.Map;

class Others {

	static void register() {
		Server.METHODS.put("GetVIPPage", Others::getVIPPage);
		Server.METHODS.put("GetUserDeniedPermission", Others::getUserDeniedPermission);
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
}
