/*
 * Settings.java: part of the web-service replacement (see Server.java): settings, feedback, about, messages and horoscope.
 */

class Settings {

	static void register() {
	}
}
