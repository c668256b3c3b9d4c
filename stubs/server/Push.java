/*
 * Push.java: part of the web-service replacement (see Server.java): the push side: the XMPP stand-in and its localhost trigger.
 */

class Push {

	static void register() {
	}
}
