/*
 * A plain stand-in for the BeldaTra ad server, for runs and tests on this machine: it is not the
 * real server. It answers the SDK's six actions from a folder: settings.properties (the accepted
 * app IDs, the configuration and its version, the time slots) and ads/, where an ad is its audio
 * file <id>, its page <id>.html, or both. The page is zipped when the post-call screen is asked
 * for. It prints each request that it gets, notifications included.
 *
 * Start: java stubs/BeldaTraServer.java PORT [FOLDER]   (FOLDER defaults to stubs/data)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BeldaTraServer {

	// The configuration keys that the SDK saves, in its units (minutes, unless named otherwise).
	static final String[] CONFIGURATION = { "actionScreenFadeOutTime", "notifyInterval", "refreshLocationInterval",
			"timeoutToGetLocation", "retriveLocationOnFailInterval", "adTimeframeInterval", "numOfAdsInTimeframeMin",
			"intervalBetweenAdPlayMin", "keepAliveInterval", "configurationVersion", "getTimeSlotsInterval",
			"getContentFailInterval", "getTimeslotFailInterval", "requiredStorgeInBytes", "allowedProtocols",
			"getContentEmptyInterval", "contentValidationReserve" };
	static final List<String> ACTIONS = Arrays.asList("registerApp", "getConfiguration", "keepAlive", "getTimeSlots",
			"getContent", "notifyAds");

	private final Path mFolder;

	BeldaTraServer(Path aFolder) {
		mFolder = aFolder;
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		BeldaTraServer server = new BeldaTraServer(Paths.get(args.length > 1 ? args[1] : "stubs/data").toAbsolutePath());
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", server::handle);
		http.start();
		System.out.println("BeldaTra stand-in listening on http://127.0.0.1:" + port + "/");
	}

	void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().substring(1);
			Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
			Properties settings = new Properties();
			try (InputStream in = new FileInputStream(mFolder.resolve("settings.properties").toFile())) {
				settings.load(in);
			}
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";

			if (path.startsWith("ads/")) {
				Path file = mFolder.resolve("ads").resolve(path.substring(4)).normalize();
				send(exchange, file.startsWith(mFolder.resolve("ads")) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null);
			} else if (path.equals("pcs")) {
				send(exchange, zipPage(params.get("cid")));
			} else if (ACTIONS.contains(path)) {
				System.out.println(path + " " + params);
				if (!Arrays.asList(settings.getProperty("appIDs", "").split(",")).contains(params.get("appID"))) {
					reply(exchange, "<response status=\"FAIL\" code=\"UnknownApplication\">Unknown application "
							+ params.get("appID") + "</response>");
				} else {
					reply(exchange, "<response status=\"OK\">" + answer(path, params, settings, base) + "</response>");
				}
			} else {
				send(exchange, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private String answer(String aAction, Map<String, String> aParams, Properties aSettings, String aBase) throws IOException {
		StringBuilder body = new StringBuilder();
		switch (aAction) {
		case "getConfiguration":
			body.append("<configuration");
			for (String key : CONFIGURATION) {
				attribute(body, key, aSettings.getProperty(key, ""));
			}
			attribute(body, "baseURLAds", aBase + "ads/");
			attribute(body, "baseURLPostCallScreen", aBase + "pcs");
			body.append("/>");
			break;
		case "keepAlive":
			body.append("<configuration version=\"").append(aSettings.getProperty("configurationVersion")).append("\"/>");
			break;
		case "getTimeSlots":
			for (String slot : aSettings.getProperty("timeSlots", "").split(",")) {
				if (slot.contains("-")) {
					body.append("<slot start=\"").append(slot.split("-")[0]).append("\" end=\"").append(slot.split("-")[1]).append("\"/>");
				}
			}
			body.append("<nextRequestTime>").append(aSettings.getProperty("nextRequestTime")).append("</nextRequestTime>");
			break;
		case "getContent":
			// One ad for each id in ads/: type 1 has audio and page, 2 the page only, 3 the audio only.
			TreeSet<String> ids = new TreeSet<String>();
			try (var files = Files.list(mFolder.resolve("ads"))) {
				files.forEach(f -> ids.add(f.getFileName().toString().replaceFirst("\\.html$", "")));
			}
			int priority = 1;
			for (String id : ids) {
				boolean audio = Files.exists(mFolder.resolve("ads").resolve(id));
				boolean page = Files.exists(mFolder.resolve("ads").resolve(id + ".html"));
				body.append("<ad");
				attribute(body, "id", id);
				attribute(body, "type", String.valueOf(audio && page ? 1 : page ? 2 : 3));
				attribute(body, "fileName", audio ? id : "");
				attribute(body, "ttl", aSettings.getProperty("adTtl"));
				attribute(body, "priority", String.valueOf(priority++));
				attribute(body, "securityKey", Integer.toHexString((aParams.get("appID") + id).hashCode()));
				body.append("/>");
			}
			if (ids.isEmpty()) {
				body.append("<nextRequest interval=\"").append(aSettings.getProperty("nextRequestInterval")).append("\"/>");
			}
			break;
		default:
			// registerApp and notifyAds need no more than OK.
		}
		return body.toString();
	}

	/**
	 * @return A zip with the ad's page at its root, null when there is no such page.
	 */
	private byte[] zipPage(String aContentID) throws IOException {
		Path page = mFolder.resolve("ads").resolve(aContentID + ".html").normalize();
		if (aContentID == null || !page.startsWith(mFolder.resolve("ads")) || !Files.isRegularFile(page)) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(aContentID + ".html"));
			zip.write(Files.readAllBytes(page));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	private static void attribute(StringBuilder aBody, String aName, String aValue) {
		aBody.append(' ').append(aName).append("=\"").append(aValue.replace("&", "&amp;").replace("\"", "&quot;")
				.replace("<", "&lt;")).append('"');
	}

	private static Map<String, String> parse(String aQuery) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (aQuery != null) {
			for (String pair : aQuery.split("&")) {
				String[] nameValue = pair.split("=", 2);
				params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
						nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : null);
			}
		}
		return params;
	}

	private static void reply(HttpExchange aExchange, String aXml) throws IOException {
		aExchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		send(aExchange, aXml.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Sends the body, or 404 for a null one; a HEAD request gets the length alone.
	 */
	private static void send(HttpExchange aExchange, byte[] aBody) throws IOException {
		if (aBody == null) {
			aExchange.sendResponseHeaders(404, -1);
		} else if (aExchange.getRequestMethod().equals("HEAD")) {
			aExchange.getResponseHeaders().set("Content-Length", String.valueOf(aBody.length));
			aExchange.sendResponseHeaders(200, -1);
		} else {
			aExchange.sendResponseHeaders(200, aBody.length);
			try (OutputStream out = aExchange.getResponseBody()) {
				out.write(aBody);
			}
		}
	}
}
