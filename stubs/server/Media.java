/*
 * Media.java: part of the web-service replacement (see Server.java): relaxation audio, psychology comics and video lessons.
 */

class Media {

	static void register() {
	}
}
