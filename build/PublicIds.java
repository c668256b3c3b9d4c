/*
 * Walks src/main/res to collect every resource name it declares, grouped by type, then scans
 * R.java's inner classes for int fields. For each field whose type and name were collected it
 * writes a public entry with the field's id, and for every id field it also writes an ids.xml
 * item. The map from the first pass is keyed by the name in R's form (dots become underscores), so
 * the second pass can look fields up, and it maps back to the name as written in res/. Both output
 * files are rebuilt on each run and are skipped while reading, so earlier output never feeds back
 * in.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: pins the ids of the first commit's R.java for every resource that src/main/res holds,
 * by writing res/values/public.xml and ids.xml (both generated, not kept in git).
 */
public class PublicIds {
	public static void main(String[] args) throws IOException {
		Path res = Paths.get("src/main/res");
		String r = new String(Files.readAllBytes(Paths.get("src/main/java/com/fenvirex/goldensunshine_b/R.java")), StandardCharsets.UTF_8);
		// type -> (R field name -> resource name as res/ writes it)
		Map<String, Map<String, String>> held = new HashMap<>();
		// Matches the opening tag of a values resource and captures the element name, the name
		// attribute and the rest of the tag. For an item, the type attribute is then read from the
		// whole match. Example: for <string-array name="a.b"> group 1 is string-array and group 2
		// is a.b.
		Pattern tag = Pattern.compile("<(string|color|dimen|style|string-array|integer-array|array|attr|drawable|item)\\s[^>]*?name=\"([^\"]+)\"([^>]*)>");
		Pattern type = Pattern.compile("type=\"([^\"]+)\"");
		try (Stream<Path> files = Files.walk(res)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				if (!Files.isRegularFile(p)) continue;
				// The folder name up to its first dash is the resource type, so drawable-hdpi and
				// drawable-xhdpi both count as drawable, and values-zh counts as values.
				String dir = p.getParent().getFileName().toString().split("-")[0];
				String file = p.getFileName().toString();
				if (dir.equals("values")) {
					if (file.equals("public.xml") || file.equals("ids.xml")) continue;
					Matcher m = tag.matcher(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
					while (m.find()) {
						String t = m.group(1);
						if (t.equals("item")) {
							Matcher tm = type.matcher(m.group(0));
							if (!tm.find()) continue;
							t = tm.group(1);
						}
						// string-array, integer-array and array all land in R's single array
						// class.
						if (t.endsWith("array")) t = "array";
						put(held, t, m.group(2));
					}
				} else {
					// Outside values, the file name up to its first dot is the resource name, so
					// icon.9.png gives icon.
					put(held, dir, file.substring(0, file.indexOf('.') < 0 ? file.length() : file.indexOf('.')));
				}
			}
		}
		StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		// [^{}]* only matches a class body with no nested braces, so each inner class of R is
		// taken on its own.
		Matcher c = Pattern.compile("class (\\w+) \\{([^{}]*)\\}").matcher(r);
		while (c.find()) {
			String t = c.group(1);
			if (t.equals("styleable")) continue;
			// Only fields written as int name=0x... with lowercase hex and no spaces around = are
			// matched.
			Matcher f = Pattern.compile("int (\\w+)=(0x[0-9a-f]+);").matcher(c.group(2));
			while (f.find()) {
				String name = f.group(1);
				// Id fields are not checked against res/, so ids that come only from layouts are
				// still pinned.
				if (t.equals("id")) {
					ids.append("\t<item type=\"id\" name=\"").append(name).append("\"/>\n");
				} else {
					Map<String, String> names = held.get(t);
					if (names == null || !names.containsKey(name)) continue;
					name = names.get(name);
				}
				pub.append("\t<public type=\"").append(t).append("\" name=\"").append(name).append("\" id=\"").append(f.group(2)).append("\"/>\n");
			}
		}
		Files.write(res.resolve("values/public.xml"), (pub + "</resources>\n").getBytes(StandardCharsets.UTF_8));
		Files.write(res.resolve("values/ids.xml"), (ids + "</resources>\n").getBytes(StandardCharsets.UTF_8));
	}

	static void put(Map<String, Map<String, String>> held, String type, String name) {
		// Keys use underscores because R turns dots in resource names into underscores. A later
		// put with the same type and key replaces the earlier name.
		held.computeIfAbsent(type, k -> new HashMap<>()).put(name.replace('.', '_'), name);
	}
}
