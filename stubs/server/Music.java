/*
 * Music.java: part of the web-service replacement (see Server.java): FM programmes, their favourites, lyrics and downloads.
 */

class Music {

	static void register() {
	}
}
