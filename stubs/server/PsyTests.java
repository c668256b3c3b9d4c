/*
 * PsyTests.java: part of the web-service replacement (see Server.java): psychological tests, reports, fun tests and their favourites.
 */

class PsyTests {

	static void register() {
	}
}
