/*
 * Friends.java: part of the web-service replacement (see Server.java): contacts and friends.
 */

class Friends {

	static void register() {
	}
}
