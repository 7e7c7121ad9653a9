// Stand-in for the app's backend server: a small HTTP server on 127.0.0.1 serving the app's endpoints
// from its own seed data (seed.json beside this class). Start, knobs and request routing.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StandInServer {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/** Guards the state below; every API call runs under it (file downloads do not). */
	static final Object LOCK = new Object();

	private static HttpServer server;
	private static String baseUrl;

	/** seed.json as loaded; register, change_pwd and the knobs change this copy. */
	static JsonObject data;
	/** SMS codes per phone, token -> phone, the current token and the last login's udid per phone. */
	static final Map<String, String> smsCodes = new HashMap<>();
	static final Map<String, String> tokenUser = new HashMap<>();
	static final Map<String, String> currentToken = new HashMap<>();
	static final Map<String, String> lastUdid = new HashMap<>();
	/** Watched videos (aid) per user, uploaded profile fields per user. */
	static final Map<String, List<String>> history = new HashMap<>();
	static final Map<String, Map<String, String>> profiles = new HashMap<>();
	/** Uploaded files served under files/avatar/. */
	static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	/** Video requests as "method name Range-header" (file downloads do not take LOCK); bytes/s per response, 0 = no limit. */
	static final List<String> fileRequests = java.util.Collections.synchronizedList(new ArrayList<>());
	static volatile int fileRate;

	static {
		reset();
	}

	private StandInServer() {
	}

	/**
	 * Idempotent: starts once (per class loader) on 127.0.0.1, port from the System property
	 * "standin.port" or any free one, sets newtiku.base_url / newtiku.tech_base_url /
	 * newtiku.update_url / newtiku.about_url and returns the base URL.
	 */
	public static synchronized String start() {
		if (baseUrl == null) {
			int port = Integer.parseInt(System.getProperty("standin.port", "0"));
			final IOException[] failure = new IOException[1];
			// Created on a daemon thread so that the server's own threads are daemons and never keep
			// a test JVM alive.
			Thread starter = new Thread(() -> {
				try {
					server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
					server.createContext("/", StandInServer::handle);
					server.setExecutor(Executors.newCachedThreadPool(r -> {
						Thread t = new Thread(r, "standin-server");
						t.setDaemon(true);
						return t;
					}));
					server.start();
				} catch (IOException e) {
					failure[0] = e;
				}
			}, "standin-server-start");
			starter.setDaemon(true);
			starter.start();
			try {
				starter.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			if (failure[0] != null)
				throw new IllegalStateException("stand-in server cannot listen on 127.0.0.1:" + port, failure[0]);
			baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		}
		System.setProperty("newtiku.base_url", baseUrl);
		System.setProperty("newtiku.tech_base_url", baseUrl + "app=");
		System.setProperty("newtiku.update_url", baseUrl + "app/android/php/newtiku.php");
		System.setProperty("newtiku.about_url", baseUrl + "files/page/about.html");
		return baseUrl;
	}

	/** Runs the server standalone until killed. */
	public static void main(String[] args) throws InterruptedException {
		System.out.println("stand-in server: " + start());
		Thread.currentThread().join();
	}

	/** The code the SMS "gateway" last made for a phone, null if none. */
	public static String smsCode(String phone) {
		synchronized (LOCK) {
			return smsCodes.get(phone);
		}
	}

	/** A copy of the profile fields a user uploaded (and "avatar", the uploaded image's URL); empty if none. */
	public static Map<String, String> profile(String phone) {
		synchronized (LOCK) {
			Map<String, String> p = profiles.get(phone);
			return p == null ? new HashMap<>() : new HashMap<>(p);
		}
	}

	/** The videos (aid) whose play a user's history holds, the last played last. */
	public static List<String> watched(String phone) {
		synchronized (LOCK) {
			List<String> list = history.get(phone);
			return list == null ? new ArrayList<>() : new ArrayList<>(list);
		}
	}

	/** The published version (versioncode) and the lowest version still allowed (mincode). */
	public static void setVersion(int versioncode, int mincode) {
		synchronized (LOCK) {
			JsonObject v = data.getAsJsonObject("version");
			v.addProperty("versioncode", versioncode);
			v.addProperty("mincode", mincode);
			v.addProperty("versionname", "1.0." + versioncode);
		}
	}

	/**
	 * Puts a question (JSON as in seed.json) into a bank: one with a known identifier is replaced and
	 * gets a newer update_date (the app then sees status "u"); a new one is appended (newsubject,
	 * nexttype, beforetype).
	 */
	public static void putQuestion(String bank, String questionJson) {
		synchronized (LOCK) {
			JsonObject q = JsonParser.parseString(questionJson).getAsJsonObject();
			JsonObject banks = data.getAsJsonObject("banks");
			if (!banks.has(bank)) banks.add(bank, new JsonArray());
			JsonArray list = banks.getAsJsonArray(bank);
			long now = System.currentTimeMillis() / 1000;
			for (int i = 0; i < list.size(); i++) {
				JsonObject old = list.get(i).getAsJsonObject();
				if (old.get("identifier").getAsLong() == q.get("identifier").getAsLong()) {
					q.addProperty("update_date", String.valueOf(Math.max(now, old.get("update_date").getAsLong() + 1)));
					list.set(i, q);
					return;
				}
			}
			if (!q.has("update_date")) q.addProperty("update_date", String.valueOf(now));
			list.add(q);
		}
	}

	/** Removes a question from its bank (the app then sees status "d"). */
	public static void deleteQuestion(long identifier) {
		synchronized (LOCK) {
			for (Map.Entry<String, JsonElement> bank : data.getAsJsonObject("banks").entrySet()) {
				JsonArray list = bank.getValue().getAsJsonArray();
				for (int i = list.size() - 1; i >= 0; i--)
					if (list.get(i).getAsJsonObject().get("identifier").getAsLong() == identifier) list.remove(i);
			}
		}
	}

	/** The file route sends each response at this many bytes per second, as a slow network does (0 = at once). */
	public static void setFileRate(int bytesPerSecond) {
		fileRate = bytesPerSecond;
	}

	/** The video requests served so far, each "method name Range" (Range "-" when none), oldest first. */
	public static List<String> fileRequests() {
		synchronized (fileRequests) {
			return new ArrayList<>(fileRequests);
		}
	}

	/** Back to the seed: accounts, version and banks as in seed.json; no codes, logins, uploads. */
	public static void reset() {
		synchronized (LOCK) {
			try (InputStream in = StandInServer.class.getResourceAsStream("seed.json")) {
				data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			} catch (IOException e) {
				throw new IllegalStateException("seed.json", e);
			}
			smsCodes.clear();
			tokenUser.clear();
			currentToken.clear();
			lastUdid.clear();
			history.clear();
			profiles.clear();
			uploads.clear();
			fileRequests.clear();
			fileRate = 0;
		}
	}

	/** An absolute URL on this server for a path relative to the base URL. */
	static String url(String relative) {
		return baseUrl + relative;
	}

	/** A copy of a seed item for a reply: the given keys dropped, "files/..." strings made absolute. */
	static JsonElement out(JsonElement e, String... drop) {
		if (e.isJsonObject()) {
			JsonObject o = new JsonObject();
			outer:
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
				for (String d : drop)
					if (d.equals(en.getKey())) continue outer;
				o.add(en.getKey(), out(en.getValue(), drop));
			}
			return o;
		}
		if (e.isJsonArray()) {
			JsonArray a = new JsonArray();
			for (JsonElement x : e.getAsJsonArray()) a.add(out(x, drop));
			return a;
		}
		if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("files/"))
			return new com.google.gson.JsonPrimitive(url(e.getAsString()));
		return e.deepCopy();
	}

	static JsonObject find(String list, String key, String value) {
		for (JsonElement e : data.getAsJsonArray(list)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(key) && o.get(key).getAsString().equals(value)) return o;
		}
		return null;
	}

	private static void handle(HttpExchange ex) {
		try {
			Call c = new Call(ex);
			if (c.path.startsWith("/files/")) {
				FileRoute.serve(c);
				return;
			}
			synchronized (LOCK) {
				route(c);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (IOException ignored) {
			}
			ex.close();
		}
	}

	private static void route(Call c) throws IOException {
		String p = c.path;
		switch (p) {
			case "/sp_login.php": AccountApi.login(c); return;
			case "/sms.php": AccountApi.sms(c); return;
			case "/app/android/php/selectip.php": AccountApi.ip(c); return;
			case "/sp_register.php": AccountApi.register(c); return;
			case "/change_pwd.php": AccountApi.changePassword(c); return;
			case "/app/android/php/newtiku.php": AccountApi.version(c); return;
			case "/video/token.php": AccountApi.token(c); return;
			case "/video/history.php": AccountApi.history(c); return;
			case "/app/android/conerror.php": AccountApi.errorReport(c); return;
			case "/video/Homepage.php": VideoApi.homePage(c); return;
			case "/video/video_list.php": VideoApi.videoList(c); return;
			case "/qcloudapi/getvideo.php": VideoApi.videoDetail(c); return;
			default:
		}
		String name = p.startsWith("/app=") ? p.substring(5) : p.substring(1);
		if (p.startsWith("/app=") && p.endsWith(".zy_subj")) {
			TikuApi.subj(c, name.substring(0, name.length() - ".zy_subj".length()));
		} else if (p.startsWith("/app=") && p.endsWith(".update_subj")) {
			TikuApi.updateSubj(c, name.substring(0, name.length() - ".update_subj".length()));
		} else if (p.startsWith("/app=") && p.endsWith(".user_info")) {
			AccountApi.userInfo(c);
		} else {
			c.send(404, "text/plain; charset=utf-8", ("no such endpoint: " + p).getBytes(StandardCharsets.UTF_8));
		}
	}
}
