/*
 * Feelings.java: part of the web-service replacement (see Server.java): the daily check-in, shared feelings and their replies, the mood calendar.
 */

class Feelings {

	static void register() {
	}
}
