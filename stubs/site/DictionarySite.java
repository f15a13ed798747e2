/*
 * Stand-in for the dictionary web site that DefinitionFetcher asks (that site can't be reached
 * from here): a small HTTP server on this machine that builds the page for the title asked from
 * its own data file, words.txt beside it. The MIDlet reaches it through the JVM's HTTP proxy
 * setting (http.proxyHost, http.proxyPort).
 *
 * Start, from the project's folder: java stubs/site/DictionarySite.java [port]  (default 8080)
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class DictionarySite {

	private final Map<String, String> words = new HashMap<>();
	private final HttpServer server;

	/** Serves on 127.0.0.1 at this port (0 for a free one) the words of the data file. */
	public DictionarySite(int port, Path data) throws IOException {
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			String[] entry = line.split("\t", 2);
			if (entry.length == 2)
				words.put(entry[0].toLowerCase(), entry[1]);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String title = "";
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&"))
			if (pair.startsWith("title="))
				title = URLDecoder.decode(pair.substring(6), "UTF-8").trim();
		byte[] body = page(title).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * The page for a title: in the content div an h2 title block, then per "* " heading an h3,
	 * per "- " meaning a dd, and per "= example + translation" a dd with the example in a strong
	 * class followed by a dd with the translation.
	 */
	String page(String title) {
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
				.append(title).append("</title></head><body><div id=\"header\">Từ điển</div>")
				.append("<div id=\"content\"><h2><span class=\"mw-headline\">").append(title)
				.append("</span></h2>\n");
		String definition = words.get(title.toLowerCase());
		if (definition == null)
			html.append("<p>Không tìm thấy từ \"").append(title).append("\".</p>\n");
		else
			for (String part : definition.split("#")) {
				part = part.trim();
				if (part.startsWith("* "))
					html.append("<h3><span class=\"mw-headline\">").append(part.substring(2)).append("</span></h3>\n");
				else if (part.startsWith("- "))
					html.append("<dl><dd>").append(part.substring(2)).append("</dd></dl>\n");
				else if (part.startsWith("= ")) {
					String[] example = part.substring(2).split(" \\+ ", 2);
					html.append("<dl><dd><strong class=\"example\">").append(example[0]).append("</strong></dd>");
					html.append("<dd>").append(example.length > 1 ? example[1] : "").append("</dd></dl>\n");
				}
			}
		return html.append("</div><div id=\"footer\">Anh-Việt</div></body></html>").toString();
	}

	public static void main(String[] args) throws IOException {
		DictionarySite site = new DictionarySite(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				Paths.get("stubs/site/words.txt"));
		System.out.println("Dictionary site on 127.0.0.1:" + site.port());
	}
}
