/*
 * Articles.java: part of the web-service replacement (see Server.java): articles, channels, subscriptions and favourites.
 */

class Articles {

	static void register() {
	}
}
