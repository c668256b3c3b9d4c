/*
 * Moods.java: part of the web-service replacement (see Server.java): moods: publish, browse, likes, replies, @me, track.
 */

class Moods {

	static void register() {
	}
}
