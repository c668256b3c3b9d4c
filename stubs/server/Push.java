/*
 * Push.java: a plain stand-in of the app's push server (not rebuilt; that server cannot be had). It is part of the
 * web-service replacement's process (see Server.java), started by register(), JDK classes only.
 *
 * XMPP on port 5222: just enough of the protocol for the app's Smack 3.1.0 client (notificationpush/XmppManager)
 * to connect, register its account and log in, with no TLS, SASL or compression offered:
 * - stream header answered with <stream:features> offering in-band registration (XEP-0077) and non-SASL auth
 *   (XEP-0078);
 * - jabber:iq:register get: the fields username and password; set: stores the account in memory (registering a
 *   name again replaces its password, as the app registers its user ID again after its stored password is gone);
 * - jabber:iq:auth get: offers plain password; set: checks it, the session is then that user's;
 * - jabber:iq:roster get: an empty roster; other IQ get/set: service-unavailable; presence and messages from the
 *   client are dropped.
 *
 * Trigger, on 127.0.0.1:5280 only: GET or POST /push?to=USER&type=T&tag=ID&body=TEXT sends to every logged-in
 * session of USER (the app logs in with its user ID) a <message> whose body is the JSON [{"Type","Tag","Body"}]
 * that the app's Notifier reads. Answers 200 "sent to N session(s)", or 404 when USER is not connected (nothing
 * is kept for later). GET /push/online?to=USER answers the number of USER's logged-in sessions.
 * Accounts and sessions live for the life of the process.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

class Push {

	static final int XMPP_PORT = 5222;
	static final int TRIGGER_PORT = 5280;

	/** Registered accounts: user name -> password. */
	static final Map<String, String> ACCOUNTS = new ConcurrentHashMap<>();
	/** Logged-in sessions. */
	static final Set<Session> SESSIONS = new CopyOnWriteArraySet<>();
	static final AtomicInteger MESSAGE_IDS = new AtomicInteger();

	static void register() {
		try {
			ServerSocket server = new ServerSocket(XMPP_PORT);
			Thread accept = new Thread(() -> {
				while (true) {
					try {
						Socket socket = server.accept();
						Thread t = new Thread(() -> new Session(socket).run(), "xmpp " + socket.getRemoteSocketAddress());
						t.setDaemon(true);
						t.start();
					} catch (IOException e) {
						System.out.println("Push: accept failed: " + e);
					}
				}
			}, "xmpp accept");
			accept.setDaemon(true);
			accept.start();
			HttpServer trigger = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), TRIGGER_PORT), 10);
			trigger.createContext("/push", Push::handleTrigger);
			trigger.start();
			System.out.println("Push: XMPP stand-in on port " + XMPP_PORT + ", trigger http://127.0.0.1:" + TRIGGER_PORT + "/push");
		} catch (IOException e) {
			System.out.println("Push: not started: " + e);
		}
	}

	static void handleTrigger(HttpExchange ex) throws IOException {
		try {
			Map<String, String> q = Server.query(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				q.putAll(Server.query(new String(Server.readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
			}
			String to = q.getOrDefault("to", "").toLowerCase().trim();
			List<Session> targets = SESSIONS.stream().filter(s -> to.equals(s.user)).toList();
			if (ex.getRequestURI().getPath().equals("/push/online")) {
				send(ex, 200, String.valueOf(targets.size()));
				return;
			}
			if (targets.isEmpty()) {
				System.out.println("Push: " + to + " is not connected");
				send(ex, 404, to + " is not connected");
				return;
			}
			Map<String, Object> vo = new LinkedHashMap<>();
			vo.put("Type", q.getOrDefault("type", ""));
			vo.put("Tag", q.getOrDefault("tag", ""));
			vo.put("Body", q.getOrDefault("body", ""));
			String body = Server.Json.write(List.of(vo));
			for (Session s : targets) {
				s.write("<message id=\"push" + MESSAGE_IDS.incrementAndGet() + "\" from=\"" + attr(s.domain) + "\" to=\""
						+ attr(s.jid) + "\"><body>" + Server.escapeXml(body) + "</body></message>");
			}
			System.out.println("Push: to " + to + " " + body + " -> " + targets.size() + " session(s)");
			send(ex, 200, "sent to " + targets.size() + " session(s)");
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, String.valueOf(e));
		}
	}

	static void send(HttpExchange ex, int status, String text) throws IOException {
		Server.send(ex, status, "text/plain; charset=utf-8", (text + "\n").getBytes(StandardCharsets.UTF_8));
	}

	static String attr(String s) {
		return Server.escapeXml(s).replace("\"", "&quot;");
	}

	/** One client connection: reads its stream with StAX and answers each stanza. */
	static class Session {
		final Socket socket;
		Writer out;
		String domain = "service.example";
		/** Set once logged in: the user name and the full JID. */
		volatile String user;
		String jid;

		Session(Socket socket) {
			this.socket = socket;
		}

		synchronized void write(String xml) {
			try {
				out.write(xml);
				out.flush();
			} catch (IOException e) {
				System.out.println("Push: write failed: " + e);
			}
		}

		void run() {
			try (Socket s = socket) {
				out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
				XMLInputFactory f = XMLInputFactory.newFactory();
				f.setProperty(XMLInputFactory.SUPPORT_DTD, false);
				XMLStreamReader r = f.createXMLStreamReader(s.getInputStream(), "UTF-8");
				while (r.hasNext()) {
					int ev = r.next();
					if (ev == XMLStreamConstants.START_ELEMENT && r.getLocalName().equals("stream")) {
						if (r.getAttributeValue(null, "to") != null) {
							domain = r.getAttributeValue(null, "to");
						}
						write("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns=\"jabber:client\""
								+ " xmlns:stream=\"http://etherx.jabber.org/streams\" from=\"" + attr(domain) + "\" id=\""
								+ UUID.randomUUID().toString().substring(0, 8) + "\" version=\"1.0\"><stream:features>"
								+ "<register xmlns=\"http://jabber.org/features/iq-register\"/>"
								+ "<auth xmlns=\"http://jabber.org/features/iq-auth\"/></stream:features>");
					} else if (ev == XMLStreamConstants.START_ELEMENT && r.getLocalName().equals("iq")) {
						iq(r);
					} else if (ev == XMLStreamConstants.START_ELEMENT) {
						skip(r); // presence, message: dropped
					} else if (ev == XMLStreamConstants.END_ELEMENT && r.getLocalName().equals("stream")) {
						write("</stream:stream>");
						break;
					}
				}
			} catch (Exception e) {
				System.out.println("Push: connection ended: " + e);
			} finally {
				SESSIONS.remove(this);
				if (user != null) {
					System.out.println("Push: " + jid + " disconnected");
				}
			}
		}

		/** Reads one <iq> (the reader is on its start tag) and answers it. */
		void iq(XMLStreamReader r) throws Exception {
			String id = r.getAttributeValue(null, "id");
			String type = r.getAttributeValue(null, "type");
			String ns = null;
			Map<String, String> fields = new LinkedHashMap<>();
			int depth = 1;
			String field = null;
			StringBuilder text = new StringBuilder();
			while (depth > 0) {
				int ev = r.next();
				if (ev == XMLStreamConstants.START_ELEMENT) {
					depth++;
					if (depth == 2 && ns == null) {
						ns = r.getNamespaceURI();
					} else if (depth == 3) {
						field = r.getLocalName();
						text.setLength(0);
					}
				} else if (ev == XMLStreamConstants.CHARACTERS && depth == 3) {
					text.append(r.getText());
				} else if (ev == XMLStreamConstants.END_ELEMENT) {
					if (depth == 3) {
						fields.put(field, text.toString());
					}
					depth--;
				}
			}
			if (!"get".equals(type) && !"set".equals(type)) {
				return; // result/error from the client
			}
			String head = "<iq type=\"result\" id=\"" + attr(id) + "\"";
			if ("jabber:iq:register".equals(ns) && "get".equals(type)) {
				write(head + "><query xmlns=\"jabber:iq:register\"><instructions>Choose a user name and password.</instructions>"
						+ "<username/><password/></query></iq>");
			} else if ("jabber:iq:register".equals(ns) && !empty(fields.get("username")) && !empty(fields.get("password"))) {
				ACCOUNTS.put(fields.get("username").toLowerCase().trim(), fields.get("password"));
				System.out.println("Push: registered " + fields.get("username"));
				write(head + "/>");
			} else if ("jabber:iq:register".equals(ns)) {
				error(id, "modify", "406", "not-acceptable");
			} else if ("jabber:iq:auth".equals(ns) && "get".equals(type)) {
				write(head + "><query xmlns=\"jabber:iq:auth\"><username>" + Server.escapeXml(fields.getOrDefault("username", ""))
						+ "</username><password/><resource/></query></iq>");
			} else if ("jabber:iq:auth".equals(ns)) {
				String name = fields.getOrDefault("username", "").toLowerCase().trim();
				String password = ACCOUNTS.get(name);
				if (password == null || !password.equals(fields.get("password"))) {
					System.out.println("Push: login refused for " + name);
					error(id, "auth", "401", "not-authorized");
					return;
				}
				String resource = empty(fields.get("resource")) ? "Smack" : fields.get("resource");
				user = name;
				jid = name + "@" + domain + "/" + resource;
				SESSIONS.add(this);
				System.out.println("Push: " + jid + " logged in");
				write(head + " to=\"" + attr(jid) + "\"/>");
			} else if ("jabber:iq:roster".equals(ns) && "get".equals(type) && user != null) {
				write(head + "><query xmlns=\"jabber:iq:roster\"/></iq>");
			} else {
				error(id, "cancel", "503", "service-unavailable");
			}
		}

		void error(String id, String type, String code, String condition) {
			write("<iq type=\"error\" id=\"" + attr(id) + "\"><error code=\"" + code + "\" type=\"" + type + "\"><"
					+ condition + " xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></iq>");
		}

		static void skip(XMLStreamReader r) throws Exception {
			for (int depth = 1; depth > 0;) {
				int ev = r.next();
				depth += ev == XMLStreamConstants.START_ELEMENT ? 1 : ev == XMLStreamConstants.END_ELEMENT ? -1 : 0;
			}
		}

		static boolean empty(String s) {
			return s == null || s.trim().isEmpty();
		}
	}
}
