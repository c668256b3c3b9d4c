/*
 * Account.java: part of the web-service replacement (see Server.java): the account (register, bind phone, passwords, profile).
 */

class Account {

	static void register() {
	}
}
