/*
 * Others.java: part of the web-service replacement (see Server.java): the methods of the remaining screens.
 */

class Others {

	static void register() {
	}
}
