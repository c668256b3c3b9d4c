/*
 * Consult.java: part of the web-service replacement (see Server.java): consultation topics and their messages.
 */

class Consult {

	static void register() {
	}
}
