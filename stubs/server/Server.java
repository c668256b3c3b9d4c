/*
 * Server.java: a small replacement of the app's SOAP web service, written for this project. It is not the
 * service's code; it was written from how the app calls it.
 *
 * Run:   javac -d target/server stubs/server/*.java && java -cp target/server Server [port] [dataDir]
 *        (defaults: 80, stubs/server/data; the build does this for the tests)
 * JDK classes only (com.sun.net.httpserver, javax.xml). This file holds the core, the methods of the account,
 * home page and media lists named below, and the shared helpers; each other part of the service has its own
 * class in this folder, whose register() puts its methods into METHODS.
 *
 * What it answers:
 * - POST to any path containing ".asmx" (e.g. /MobileAppAPI/AppWS.asmx, /MobileAppAPI/AppWS.asmxmobile/Feel.asmx):
 *   SOAP 1.1. The method is the first child element of soap:Body (by local name); its child elements are the
 *   parameters, bound by local name (i:null="true" gives null). The answer is the ASMX shape
 *   <XResponse xmlns="http://tempuri.org/"><XResult>text</XResult></XResponse>; a method that returns null
 *   answers without the XResult element. An unknown method answers a SOAP Fault (HTTP 500).
 * - GET /files/...: the files under dataDir/files/ (images and other media), and /files/res/<name>.zip, a zip
 *   built at start from the plain files in dataDir/res/<name>/ (each stored as Data/<file>, the layout the app's
 *   ZipParser unpacks), and the files the parts keep in ZIPS while running (uploads, the SMS page).
 * - GET of a path in PAGES: an HTML page a part builds from its tables (e.g. the article detail page).
 * - GET /maps/api/geocode/json?latlng=LAT,LNG: the Google reverse-geocode JSON shape, built from the place in
 *   dataDir/places.tsv nearest to the point.
 *
 * State: tables in memory, seeded at start from the tab-separated files in dataDir (see dataDir/README.md), and
 * changed by the app's calls for the life of the process. Nothing is written back. The _Sign/_Key parameters are
 * ignored; the user is taken from _UserID.
 *
 * Adding a web method: write a handler taking the parameter map and returning the Result text (or null), and
 * put it into METHODS in registerMethods() or in the register() of its part's class.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Server {

	static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String TEMPURI = "http://tempuri.org/";

	/** Web methods: name -> handler taking the bound parameters (name -> text or null), returning the Result text. */
	static final Map<String, Function<Map<String, String>, String>> METHODS = new HashMap<>();

	/** Pages: URL path -> handler taking the query parameters, returning the HTML (null = 404). */
	static final Map<String, Function<Map<String, String>, String>> PAGES = new HashMap<>();

	/** One lock around every handler, so the tables need no locking of their own. */
	static final Object LOCK = new Object();

	static Path dataDir;
	static final Map<String, Table> TABLES = new HashMap<>();
	/** Files served from memory, URL path -> bytes: the resource zips built at start (/files/res/<name>.zip), and
	 * what the parts add while running (uploaded pictures and voice messages, the SMS page). */
	static final Map<String, byte[]> ZIPS = new java.util.concurrent.ConcurrentHashMap<>();

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/server/data").toAbsolutePath().normalize();
		if (!Files.isDirectory(dataDir)) {
			System.err.println("Server: no data folder " + dataDir);
			System.exit(2);
		}
		loadTables();
		buildZips();
		registerMethods();
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 50);
		server.createContext("/", Server::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("Server: listening on port " + port + ", data " + dataDir + ", " + METHODS.size()
				+ " methods, tables " + new java.util.TreeSet<>(TABLES.keySet()) + ", zips " + ZIPS.keySet());
	}

	// ------------------------------------------------------------------------------------------------------
	// Web methods

	static void registerMethods() {
		// 1. User / account
		METHODS.put("UserLogin", Server::userLogin);
		METHODS.put("GetUserInfo", Server::getUserInfo);
		METHODS.put("CheckResource", Server::checkResource);
		METHODS.put("CheckVersion", Server::checkVersion);
		// 3. Home page
		METHODS.put("GetHomePageListNew", Server::getHomePageListNew);
		METHODS.put("UpdateStateByUserIDAndPurviewID", Server::updateStateByUserIDAndPurviewID);
		// 7. Relaxation audio and psychology classics
		METHODS.put("GetMultimediaTypeList", Server::getMultimediaTypeList);
		METHODS.put("GetPsyDebugListByTypeID", Server::getPsyDebugListByTypeID);
		METHODS.put("GetPsyClassicListByTypeID", Server::getPsyClassicListByTypeID);
		// 8. Messages
		METHODS.put("CheckNewMessage", Server::checkNewMessage);
		// the other parts, one class each
		Account.register();
		Settings.register();
		Push.register();
		Moods.register();
		Feelings.register();
		Articles.register();
		PsyTests.register();
		Music.register();
		Media.register();
		Consult.register();
		Friends.register();
		Others.register();
	}

	/** Name and password against users.tsv: "0" on bad credentials, else [UserInfoVo] with UserID and State. */
	static String userLogin(Map<String, String> p) {
		String name = p.get("_UserName");
		String password = p.get("_PassWord");
		if (isEmpty(name) || password == null) {
			return "0";
		}
		for (Map<String, String> u : table("users").rows) {
			if (name.equals(u.get("UserName")) && password.equals(u.get("Password"))) {
				return Json.write(List.of(userInfo(u)));
			}
		}
		return "0";
	}

	/** The profile of _UserID as [UserInfoVo], or "0" when there is no such user. */
	static String getUserInfo(Map<String, String> p) {
		Map<String, String> u = user(p.get("_UserID"));
		return u == null ? "0" : Json.write(List.of(userInfo(u)));
	}

	/** UserInfoVo keys; the bearing field goes out both as Beartype and BearType. */
	static Map<String, Object> userInfo(Map<String, String> u) {
		Map<String, Object> o = new LinkedHashMap<>();
		for (String k : new String[] { "UserID", "State", "UserName", "NickName", "UserSex", "Birth", "MarryType" }) {
			o.put(k, u.get(k));
		}
		o.put("Beartype", u.get("Beartype"));
		o.put("BearType", u.get("Beartype"));
		for (String k : new String[] { "Signature", "BindPhone", "UserImage" }) {
			o.put(k, u.get(k));
		}
		return o;
	}

	/**
	 * The rows of resources.tsv whose UpdateTime is later than _UpdateTime (text comparison of
	 * "yyyy-MM-dd HH:mm:ss"; "" or missing = all rows), newest first, as [XmlVo]; "0" when there are none.
	 * The app stores [0].UpdateTime, so newest first means the next check answers "0".
	 */
	static String checkResource(Map<String, String> p) {
		String since = p.get("_UpdateTime");
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> r : sortedDesc(table("resources").rows, "UpdateTime")) {
			if (isEmpty(since) || r.get("UpdateTime").compareTo(since.trim()) > 0) {
				out.add(xmlVo(r));
			}
		}
		return out.isEmpty() ? "0" : Json.write(out);
	}

	/**
	 * The rows of versions.tsv (for _SystemType, when a row names one) whose Version is newer than _ResourceVer
	 * (dotted numbers compared part by part), newest first, as [XmlVo]; "0" when the app is up to date.
	 */
	static String checkVersion(Map<String, String> p) {
		String current = p.get("_ResourceVer") == null ? "" : p.get("_ResourceVer");
		String system = p.get("_SystemType");
		List<Map<String, String>> newer = new ArrayList<>();
		for (Map<String, String> r : table("versions").rows) {
			boolean systemMatches = isEmpty(r.get("SystemType")) || isEmpty(system)
					|| r.get("SystemType").equalsIgnoreCase(system);
			if (systemMatches && compareVersions(r.get("Version"), current) > 0) {
				newer.add(r);
			}
		}
		if (newer.isEmpty()) {
			return "0";
		}
		newer.sort((a, b) -> compareVersions(b.get("Version"), a.get("Version")));
		return Json.write(newer.stream().map(Server::xmlVo).collect(Collectors.toList()));
	}

	static Map<String, Object> xmlVo(Map<String, String> r) {
		Map<String, Object> o = new LinkedHashMap<>();
		for (String k : new String[] { "ResourceType", "Path", "Description", "Important", "UpdateTime" }) {
			o.put(k, r.get(k));
		}
		return o;
	}

	/** "1" when _UserID has a message in messages.tsv whose State is "0" (unread), else "0". */
	static String checkNewMessage(Map<String, String> p) {
		String uid = p.get("_UserID");
		for (Map<String, String> m : table("messages").rows) {
			if (m.get("UserID").equals(uid) && "0".equals(m.get("State"))) {
				return "1";
			}
		}
		return "0";
	}

	/**
	 * The home items of _UserID (homeitems.tsv rows whose Users column is "*" or lists the user), in Sort order,
	 * as [HVo]; IsRead is "True" when homeread.tsv holds (user, Id), else "False". A non-blank _ListItems
	 * (comma-separated Ids) narrows the list to those Ids; the app sends " ". "0" for an unknown user or none.
	 */
	static String getHomePageListNew(Map<String, String> p) {
		String uid = p.get("_UserID");
		if (user(uid) == null) {
			return "0";
		}
		String listItems = p.get("_ListItems") == null ? "" : p.get("_ListItems").trim();
		List<String> wanted = listItems.isEmpty() ? null : Arrays.asList(listItems.split("\\s*,\\s*"));
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> item : homeItemsOf(uid)) {
			if (wanted != null && !wanted.contains(item.get("Id"))) {
				continue;
			}
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("Id", item.get("Id"));
			o.put("Name", item.get("Name"));
			o.put("Content", item.get("Content"));
			o.put("Image", item.get("Image"));
			o.put("IsRead", isHomeItemRead(uid, item.get("Id")) ? "True" : "False");
			o.put("TargetID", item.get("TargetID"));
			out.add(o);
		}
		return out.isEmpty() ? "0" : Json.write(out);
	}

	/** Marks home item _PurviewID read for _UserID: "1" when it is one of the user's items, else "0". */
	static String updateStateByUserIDAndPurviewID(Map<String, String> p) {
		String uid = p.get("_UserID");
		String id = p.get("_PurviewID");
		if (user(uid) == null || homeItemsOf(uid).stream().noneMatch(i -> i.get("Id").equals(id))) {
			return "0";
		}
		if (!isHomeItemRead(uid, id)) {
			table("homeread").add(Map.of("UserID", uid, "PurviewID", id));
		}
		return "1";
	}

	static List<Map<String, String>> homeItemsOf(String uid) {
		List<Map<String, String>> items = new ArrayList<>();
		for (Map<String, String> item : table("homeitems").rows) {
			String users = item.get("Users");
			if ("*".equals(users.trim()) || Arrays.asList(users.split("\\s*,\\s*")).contains(uid)) {
				items.add(item);
			}
		}
		items.sort(Comparator.comparingInt(i -> parseInt(i.get("Sort"), 0)));
		return items;
	}

	static boolean isHomeItemRead(String uid, String id) {
		return table("homeread").rows.stream()
				.anyMatch(r -> r.get("UserID").equals(uid) && r.get("PurviewID").equals(id));
	}

	/** The categories of mediatypes.tsv whose Type is _Type, as [DebugAudioVo{MTID, Name, MTTypeName, Image}]. */
	static String getMultimediaTypeList(Map<String, String> p) {
		String type = p.get("_Type");
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> t : table("mediatypes").rows) {
			if (isEmpty(type) || type.equals(t.get("Type"))) {
				Map<String, Object> o = new LinkedHashMap<>();
				o.put("MTID", t.get("MTID"));
				o.put("Name", t.get("Name"));
				o.put("MTTypeName", t.get("Name"));
				o.put("Image", t.get("Image"));
				out.add(o);
			}
		}
		return out.isEmpty() ? NO_RECORDS : Json.write(out);
	}

	/**
	 * Page _PageIndex (from 1) of _PageSize items of relaxation audio (psydebug.tsv) in category _TypeID
	 * ("0"/"" = all), newest first, as [DebugAudioVo]. IsFavorite and FavoriteNum come from favorites.tsv
	 * (ModuleType 5). An empty page answers NO_RECORDS.
	 */
	static String getPsyDebugListByTypeID(Map<String, String> p) {
		String uid = p.get("_UserID");
		String typeId = p.get("_TypeID");
		List<Map<String, String>> all = new ArrayList<>();
		for (Map<String, String> a : sortedDesc(table("psydebug").rows, "CreateTime")) {
			if (isEmpty(typeId) || "0".equals(typeId) || typeId.equals(a.get("MTID"))) {
				all.add(a);
			}
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> a : page(all, p.get("_PageIndex"), p.get("_PageSize"))) {
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("UserID", uid);
			o.put("ID", a.get("ID"));
			o.put("Title", a.get("Title"));
			o.put("Item", a.get("Item"));
			o.put("Image", a.get("Image"));
			o.put("MTID", a.get("MTID"));
			o.put("PlayNum", a.get("PlayNum"));
			o.put("FavoriteNum", String.valueOf(favoriteCount("5", a.get("ID"))));
			o.put("ItemLength", a.get("ItemLength"));
			o.put("Description", a.get("Description"));
			o.put("CreateTime", a.get("CreateTime"));
			o.put("MTTypeName", mediaTypeName(a.get("MTID")));
			o.put("IsFavorite", isFavorite(uid, "5", a.get("ID")) ? "1" : "0");
			o.put("Number", String.valueOf(all.indexOf(a) + 1));
			out.add(o);
		}
		return out.isEmpty() ? NO_RECORDS : Json.write(out);
	}

	/**
	 * Page _PageIndex of _PageSize psychology classics (psyclassic.tsv) of _TypeID ("0"/"" = all), newest
	 * first, as [DebugAudioVo]. The "|"-joined Item is left out of the list. IsFavorite and FavoriteNum come
	 * from favorites.tsv (ModuleType 6).
	 */
	static String getPsyClassicListByTypeID(Map<String, String> p) {
		String uid = p.get("_UserID");
		String typeId = p.get("_TypeID");
		List<Map<String, String>> all = new ArrayList<>();
		for (Map<String, String> c : sortedDesc(table("psyclassic").rows, "CreateTime")) {
			if (isEmpty(typeId) || "0".equals(typeId) || typeId.equals(c.get("TypeID"))) {
				all.add(c);
			}
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, String> c : page(all, p.get("_PageIndex"), p.get("_PageSize"))) {
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("UserID", uid);
			o.put("ID", c.get("ID"));
			o.put("Title", c.get("Title"));
			o.put("Image", c.get("Image"));
			o.put("MTTypeName", c.get("MTTypeName"));
			o.put("PlayNum", c.get("PlayNum"));
			o.put("FavoriteNum", String.valueOf(favoriteCount("6", c.get("ID"))));
			o.put("CreateTime", c.get("CreateTime"));
			o.put("IsFavorite", isFavorite(uid, "6", c.get("ID")) ? "1" : "0");
			out.add(o);
		}
		return out.isEmpty() ? NO_RECORDS : Json.write(out);
	}

	/** The PsyDebug "no records" answer: its readers test startsWith("0|"). */
	static final String NO_RECORDS = "0|无相关记录";

	static String mediaTypeName(String mtid) {
		return table("mediatypes").rows.stream().filter(t -> t.get("MTID").equals(mtid))
				.map(t -> t.get("Name")).findFirst().orElse("");
	}

	static boolean isFavorite(String uid, String module, String itemId) {
		return table("favorites").rows.stream().anyMatch(f -> f.get("UserID").equals(uid)
				&& f.get("ModuleType").equals(module) && f.get("ItemID").equals(itemId));
	}

	static long favoriteCount(String module, String itemId) {
		return table("favorites").rows.stream()
				.filter(f -> f.get("ModuleType").equals(module) && f.get("ItemID").equals(itemId)).count();
	}

	// ------------------------------------------------------------------------------------------------------
	// Helpers for handlers

	/** The time now as "yyyy-MM-dd HH:mm:ss", the shape of the tables' times. */
	static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	/** The next free number of an id column of t (1 more than the largest). */
	static String nextId(Table t, String column) {
		int max = 0;
		for (Map<String, String> r : t.rows) {
			max = Math.max(max, parseInt(r.get(column), 0));
		}
		return String.valueOf(max + 1);
	}

	static Table table(String name) {
		Table t = TABLES.get(name);
		if (t == null) {
			throw new IllegalStateException("no table " + name + ".tsv in " + dataDir);
		}
		return t;
	}

	static Map<String, String> user(String uid) {
		if (isEmpty(uid)) {
			return null;
		}
		return table("users").rows.stream().filter(u -> u.get("UserID").equals(uid)).findFirst().orElse(null);
	}

	static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static int parseInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	/** A copy of rows sorted by the text of one column, largest first (times as "yyyy-MM-dd HH:mm:ss"). */
	static List<Map<String, String>> sortedDesc(List<Map<String, String>> rows, String column) {
		List<Map<String, String>> copy = new ArrayList<>(rows);
		copy.sort(Comparator.comparing((Map<String, String> r) -> r.get(column)).reversed());
		return copy;
	}

	/** Page pageIndex (from 1; missing = 1) of pageSize rows (missing or < 1 = all). */
	static <T> List<T> page(List<T> all, String pageIndex, String pageSize) {
		int size = parseInt(pageSize == null ? "" : pageSize, 0);
		if (size < 1) {
			return all;
		}
		int index = Math.max(1, parseInt(pageIndex == null ? "" : pageIndex, 1));
		long from = (long) (index - 1) * size;
		if (from >= all.size()) {
			return Collections.emptyList();
		}
		return all.subList((int) from, (int) Math.min(all.size(), from + size));
	}

	/** Compares dotted version texts part by part as numbers (leading digits of each part; missing = 0). */
	static int compareVersions(String a, String b) {
		String[] x = (a == null ? "" : a.trim()).split("\\.");
		String[] y = (b == null ? "" : b.trim()).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long u = i < x.length ? leadingNumber(x[i]) : 0;
			long v = i < y.length ? leadingNumber(y[i]) : 0;
			if (u != v) {
				return Long.compare(u, v);
			}
		}
		return 0;
	}

	static long leadingNumber(String s) {
		int end = 0;
		while (end < s.length() && end < 18 && Character.isDigit(s.charAt(end))) {
			end++;
		}
		return end == 0 ? 0 : Long.parseLong(s.substring(0, end));
	}

	// ------------------------------------------------------------------------------------------------------
	// Tables: <name>.tsv in the data folder. The first line that is not blank and does not start with '#' names
	// the columns; each later line is a row. Cells are tab-separated; \t, \n and \\ inside a cell are escapes.

	static class Table {
		final String name;
		final List<String> columns;
		final List<Map<String, String>> rows = new ArrayList<>();

		Table(String name, List<String> columns) {
			this.name = name;
			this.columns = columns;
		}

		/** Adds a row; columns it does not give are "". */
		void add(Map<String, String> values) {
			Map<String, String> row = new LinkedHashMap<>();
			for (String c : columns) {
				String v = values.get(c);
				row.put(c, v == null ? "" : v);
			}
			rows.add(row);
		}
	}

	static void loadTables() throws IOException {
		try (Stream<Path> files = Files.list(dataDir)) {
			for (Path f : files.filter(f -> f.toString().endsWith(".tsv")).sorted().collect(Collectors.toList())) {
				String name = f.getFileName().toString().replaceFirst("\\.tsv$", "");
				Table t = null;
				for (String line : Files.readAllLines(f, StandardCharsets.UTF_8)) {
					if (line.trim().isEmpty() || line.startsWith("#")) {
						continue;
					}
					String[] cells = line.split("\t", -1);
					if (t == null) {
						t = new Table(name, Arrays.stream(cells).map(String::trim).collect(Collectors.toList()));
						continue;
					}
					Map<String, String> row = new HashMap<>();
					for (int i = 0; i < t.columns.size(); i++) {
						row.put(t.columns.get(i), i < cells.length ? unescape(cells[i]) : "");
					}
					t.add(row);
				}
				if (t != null) {
					TABLES.put(name, t);
				}
			}
		}
	}

	static String unescape(String cell) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cell.length(); i++) {
			char c = cell.charAt(i);
			if (c == '\\' && i + 1 < cell.length()) {
				char n = cell.charAt(++i);
				sb.append(n == 't' ? '\t' : n == 'n' ? '\n' : n);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Zips each folder dataDir/res/<name>/ (README* left out) into /files/res/<name>.zip, entries under Data/. */
	static void buildZips() throws IOException {
		Path res = dataDir.resolve("res");
		if (!Files.isDirectory(res)) {
			return;
		}
		try (Stream<Path> dirs = Files.list(res)) {
			for (Path dir : dirs.filter(Files::isDirectory).sorted().collect(Collectors.toList())) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(dir)) {
					zip.putNextEntry(new ZipEntry("Data/"));
					zip.closeEntry();
					for (Path f : walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
						if (f.getFileName().toString().startsWith("README")) {
							continue;
						}
						zip.putNextEntry(new ZipEntry("Data/" + dir.relativize(f).toString().replace('\\', '/')));
						zip.write(Files.readAllBytes(f));
						zip.closeEntry();
					}
				}
				ZIPS.put("/files/res/" + dir.getFileName() + ".zip", bytes.toByteArray());
			}
		}
	}

	// ------------------------------------------------------------------------------------------------------
	// HTTP

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			if ("POST".equals(method) && path.contains(".asmx")) {
				handleSoap(ex);
			} else if (("GET".equals(method) || "HEAD".equals(method)) && path.equals("/maps/api/geocode/json")) {
				handleGeocode(ex);
			} else if (("GET".equals(method) || "HEAD".equals(method)) && PAGES.containsKey(path)) {
				String html;
				synchronized (LOCK) {
					html = PAGES.get(path).apply(query(ex.getRequestURI().getRawQuery()));
				}
				System.out.println("PAGE " + path + "?" + ex.getRequestURI().getRawQuery() + " -> " + (html == null ? 404 : 200));
				send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", (html == null ? "not found" : html).getBytes(StandardCharsets.UTF_8));
			} else if ("GET".equals(method) || "HEAD".equals(method)) {
				handleFile(ex, path);
			} else {
				send(ex, 405, "text/plain; charset=utf-8", "method not allowed\n".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain; charset=utf-8", (e + "\n").getBytes(StandardCharsets.UTF_8));
			} catch (IOException ignored) {
				// the answer was already under way
			}
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	// SOAP

	static void handleSoap(HttpExchange ex) throws IOException {
		byte[] body = readAll(ex.getRequestBody());
		if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
			body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
		}
		Element call;
		try {
			call = methodElement(parseXml(body));
		} catch (Exception e) {
			sendFault(ex, "soap:Client", "Bad SOAP request: " + e.getMessage());
			return;
		}
		if (call == null) {
			sendFault(ex, "soap:Client", "No method element in soap:Body");
			return;
		}
		String name = call.getLocalName();
		Map<String, String> params = new LinkedHashMap<>();
		for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				params.put(n.getLocalName(), isNil((Element) n) ? null : n.getTextContent());
			}
		}
		Function<Map<String, String>, String> handler = METHODS.get(name);
		if (handler == null) {
			log(ex, name, params, "FAULT unknown method");
			sendFault(ex, "soap:Client", "Unknown method " + name);
			return;
		}
		String result;
		try {
			synchronized (LOCK) {
				result = handler.apply(params);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			log(ex, name, params, "FAULT " + e);
			sendFault(ex, "soap:Server", name + " failed: " + e);
			return;
		}
		log(ex, name, params, result);
		StringBuilder sb = new StringBuilder(envelopeStart());
		sb.append('<').append(name).append("Response xmlns=\"").append(TEMPURI).append('"');
		if (result == null) {
			sb.append(" />");
		} else {
			sb.append("><").append(name).append("Result>").append(escapeXml(result)).append("</").append(name)
					.append("Result></").append(name).append("Response>");
		}
		sb.append("</soap:Body></soap:Envelope>");
		send(ex, 200, "text/xml; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	static String envelopeStart() {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS
				+ "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>";
	}

	static void sendFault(HttpExchange ex, String code, String message) throws IOException {
		String xml = envelopeStart() + "<soap:Fault><faultcode>" + code + "</faultcode><faultstring>"
				+ escapeXml(message) + "</faultstring><detail /></soap:Fault></soap:Body></soap:Envelope>";
		send(ex, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	static Document parseXml(byte[] body) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setExpandEntityReferences(false);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		f.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		f.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
		DocumentBuilder b = f.newDocumentBuilder();
		b.setErrorHandler(new org.xml.sax.helpers.DefaultHandler()); // no messages on stderr; errors still throw
		return b.parse(new ByteArrayInputStream(body));
	}

	/** The first child element of the envelope's Body, or null. */
	static Element methodElement(Document doc) {
		Element envelope = doc.getDocumentElement();
		for (Node n = envelope.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && "Body".equals(n.getLocalName())) {
				for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
					if (c.getNodeType() == Node.ELEMENT_NODE) {
						return (Element) c;
					}
				}
			}
		}
		return null;
	}

	/** True for an element carrying null="true" (xsi:null / i:null, or xsi:nil). */
	static boolean isNil(Element e) {
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node a = attrs.item(i);
			String local = a.getLocalName() != null ? a.getLocalName() : a.getNodeName();
			if (("null".equals(local) || "nil".equals(local)) && ("true".equals(a.getNodeValue())
					|| "1".equals(a.getNodeValue()))) {
				return true;
			}
		}
		return false;
	}

	static String escapeXml(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	static void log(HttpExchange ex, String method, Map<String, String> params, String result) {
		StringBuilder sb = new StringBuilder("SOAP ").append(ex.getRequestURI().getPath()).append(' ').append(method);
		params.forEach((k, v) -> {
			if (!k.equals("_Sign") && !k.equalsIgnoreCase("_Key")) {
				sb.append(' ').append(k).append('=').append(shorten(v));
			}
		});
		System.out.println(sb.append(" -> ").append(shorten(result)));
	}

	static String shorten(String s) {
		return s == null ? "null" : s.length() > 200 ? s.substring(0, 200) + "...(" + s.length() + " chars)" : s;
	}

	// Files

	static void handleFile(HttpExchange ex, String rawPath) throws IOException {
		String path = URLDecoder.decode(rawPath.replace("+", "%2B"), StandardCharsets.UTF_8);
		byte[] body = ZIPS.get(path);
		if (body == null && path.startsWith("/files/")) {
			Path root = dataDir.resolve("files").normalize();
			Path f = root.resolve(path.substring("/files/".length())).normalize();
			if (f.startsWith(root) && Files.isRegularFile(f)) {
				body = Files.readAllBytes(f);
			}
		}
		if (body == null) {
			System.out.println("GET " + path + " -> 404");
			send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path + "\n").getBytes(StandardCharsets.UTF_8));
			return;
		}
		System.out.println("GET " + path + " -> " + body.length + " bytes");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-\\d*")) {
			String[] se = range.substring(6).split("-", -1);
			long start = Long.parseLong(se[0]);
			long end = se[1].isEmpty() ? body.length - 1 : Math.min(Long.parseLong(se[1]), body.length - 1);
			if (start < body.length && start <= end) {
				ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
				send(ex, 206, contentType(path), Arrays.copyOfRange(body, (int) start, (int) end + 1));
				return;
			}
		}
		send(ex, 200, contentType(path), body);
	}

	static String contentType(String path) {
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
		case "png": return "image/png";
		case "jpg": case "jpeg": return "image/jpeg";
		case "gif": return "image/gif";
		case "mp3": return "audio/mpeg";
		case "amr": return "audio/amr";
		case "mp4": return "video/mp4";
		case "zip": return "application/zip";
		case "apk": return "application/vnd.android.package-archive";
		case "html": case "htm": return "text/html; charset=utf-8";
		case "xml": return "text/xml; charset=utf-8";
		case "json": return "application/json; charset=utf-8";
		case "txt": case "lrc": return "text/plain; charset=utf-8";
		default: return "application/octet-stream";
		}
	}

	// Reverse geocoding

	/**
	 * GET /maps/api/geocode/json?latlng=LAT,LNG: the place of places.tsv nearest to the point (great-circle
	 * distance) as Google's reverse-geocode JSON: results from the street down to the country, each with
	 * formatted_address, address_components, geometry and types; status "OK". A missing or bad latlng gives
	 * INVALID_REQUEST, an empty place table ZERO_RESULTS.
	 */
	static void handleGeocode(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		double lat, lng;
		try {
			String[] ll = q.get("latlng").split(",");
			lat = Double.parseDouble(ll[0].trim());
			lng = Double.parseDouble(ll[1].trim());
		} catch (RuntimeException e) {
			sendJson(ex, geocodeStatus("INVALID_REQUEST"));
			return;
		}
		Map<String, String> best = null;
		double bestDistance = Double.MAX_VALUE;
		synchronized (LOCK) {
			for (Map<String, String> place : table("places").rows) {
				double d = distanceKm(lat, lng, Double.parseDouble(place.get("Lat")), Double.parseDouble(place.get("Lng")));
				if (d < bestDistance) {
					bestDistance = d;
					best = place;
				}
			}
		}
		if (best == null) {
			sendJson(ex, geocodeStatus("ZERO_RESULTS"));
			return;
		}
		// Address parts from the most to the least specific, with Google's component types.
		String[][] parts = {
				{ best.get("Street"), "route" },
				{ best.get("District"), "sublocality_level_1,sublocality,political" },
				{ best.get("City"), "locality,political" },
				{ best.get("Province"), "administrative_area_level_1,political" },
				{ best.get("Country"), "country,political" } };
		String[] resultTypes = { "route", "sublocality_level_1,sublocality,political", "locality,political",
				"administrative_area_level_1,political", "country,political" };
		List<Object> results = new ArrayList<>();
		String lastFormatted = null;
		for (int i = 0; i < parts.length; i++) {
			if (isEmpty(parts[i][0])) {
				continue;
			}
			List<Object> components = new ArrayList<>();
			StringBuilder formatted = new StringBuilder();
			String previous = null;
			for (int j = parts.length - 1; j >= i; j--) {
				String part = parts[j][0];
				if (isEmpty(part)) {
					continue;
				}
				Map<String, Object> c = new LinkedHashMap<>();
				c.put("long_name", part);
				c.put("short_name", part);
				c.put("types", Arrays.asList(parts[j][1].split(",")));
				components.add(0, c);
				if (!part.equals(previous)) {
					formatted.append(part);
				}
				previous = part;
			}
			if (formatted.toString().equals(lastFormatted)) {
				continue; // e.g. a city that is also the province (北京市)
			}
			lastFormatted = formatted.toString();
			Map<String, Object> location = new LinkedHashMap<>();
			location.put("lat", i == 0 ? lat : Double.parseDouble(best.get("Lat")));
			location.put("lng", i == 0 ? lng : Double.parseDouble(best.get("Lng")));
			Map<String, Object> geometry = new LinkedHashMap<>();
			geometry.put("location", location);
			geometry.put("location_type", i == 0 ? "GEOMETRIC_CENTER" : "APPROXIMATE");
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("address_components", components);
			r.put("formatted_address", formatted.toString());
			r.put("geometry", geometry);
			r.put("types", Arrays.asList(resultTypes[i].split(",")));
			results.add(r);
		}
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("results", results);
		answer.put("status", "OK");
		System.out.println("GEOCODE " + lat + "," + lng + " -> " + best.get("City") + " "
				+ Math.round(bestDistance) + " km");
		sendJson(ex, answer);
	}

	static Map<String, Object> geocodeStatus(String status) {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("results", List.of());
		answer.put("status", status);
		return answer;
	}

	static void sendJson(HttpExchange ex, Object value) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
	}

	static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	static byte[] readAll(InputStream in) throws IOException {
		return in.readAllBytes();
	}

	// ------------------------------------------------------------------------------------------------------
	// A tiny JSON writer: Map (keys in their order), List, String, Number, Boolean, null.

	static class Json {
		static String write(Object value) {
			StringBuilder sb = new StringBuilder();
			write(sb, value);
			return sb.toString();
		}

		static void write(StringBuilder sb, Object v) {
			if (v == null) {
				sb.append("null");
			} else if (v instanceof Map) {
				sb.append('{');
				boolean first = true;
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					if (!first) {
						sb.append(',');
					}
					first = false;
					string(sb, String.valueOf(e.getKey()));
					sb.append(':');
					write(sb, e.getValue());
				}
				sb.append('}');
			} else if (v instanceof List) {
				sb.append('[');
				boolean first = true;
				for (Object o : (List<?>) v) {
					if (!first) {
						sb.append(',');
					}
					first = false;
					write(sb, o);
				}
				sb.append(']');
			} else if (v instanceof Number || v instanceof Boolean) {
				sb.append(v);
			} else {
				string(sb, v.toString());
			}
		}

		static void string(StringBuilder sb, String s) {
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
				}
			}
			sb.append('"');
		}
	}
}
