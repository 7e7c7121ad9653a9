// Stand-in for the app's backend server: its file route /files/<kind>/<name> (videos, live streams and
// the update APK as deterministic bytes, solid-colour PNG images, small HTML pages, uploaded avatars),
// honouring Range (206) and HEAD.
package standin.server;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

final class FileRoute {

	private static final Map<String, byte[]> cache = new ConcurrentHashMap<>();

	private FileRoute() {
	}

	static void serve(Call c) throws IOException {
		String rest = c.path.substring("/files/".length());
		int slash = rest.indexOf('/');
		String kind = slash < 0 ? "" : rest.substring(0, slash);
		String name = rest.substring(slash + 1);
		byte[] data = null;
		String type = "application/octet-stream";
		if (name.isEmpty() || name.contains("/")) {
			kind = "";
		}
		switch (kind) {
			case "video":
				if (name.endsWith(".mp4")) data = videoBytes(name);
				logRequest(c, name);
				type = "video/mp4";
				break;
			case "live":
				if (name.endsWith(".flv")) data = bytes(name, 200_000, 100_000);
				type = "video/x-flv";
				break;
			case "apk":
				if (name.endsWith(".apk")) data = bytes(name, 200_000, 100_000);
				type = "application/vnd.android.package-archive";
				break;
			case "img":
				if (name.endsWith(".png")) data = cache.computeIfAbsent(name, FileRoute::png);
				type = "image/png";
				break;
			case "avatar":
				data = StandInServer.uploads.get(name);
				type = name.endsWith(".png") ? "image/png" : "image/jpeg";
				break;
			case "page":
				if (name.endsWith(".html")) data = page(name.substring(0, name.length() - 5));
				type = "text/html; charset=utf-8";
				break;
			default:
		}
		if (data == null) {
			c.send(404, "text/plain; charset=utf-8", ("no such file: " + c.path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		sendRange(c, data, type);
	}

	/** 200 with the whole body, or 206 with the one range asked for ("bytes=a-b", "a-", "-n"). */
	private static void sendRange(Call c, byte[] data, String type) throws IOException {
		c.ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = c.ex.getRequestHeaders().getFirst("Range");
		if (range == null || !range.trim().startsWith("bytes=")) {
			send(c, 200, type, data);
			return;
		}
		int len = data.length;
		long start;
		long end;
		try {
			String spec = range.trim().substring(6).split(",")[0].trim();
			int dash = spec.indexOf('-');
			String from = spec.substring(0, dash).trim();
			String to = spec.substring(dash + 1).trim();
			if (from.isEmpty()) {
				start = Math.max(0, len - Long.parseLong(to));
				end = len - 1;
			} else {
				start = Long.parseLong(from);
				end = to.isEmpty() ? len - 1 : Math.min(Long.parseLong(to), len - 1);
			}
		} catch (RuntimeException e) {
			start = len;
			end = -1;
		}
		if (start >= len || start > end) {
			c.ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
			c.send(416, type, new byte[0]);
			return;
		}
		c.ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
		send(c, 206, type, Arrays.copyOfRange(data, (int) start, (int) end + 1));
	}

	private static void logRequest(Call c, String name) {
		String range = c.ex.getRequestHeaders().getFirst("Range");
		StandInServer.fileRequests.add(c.ex.getRequestMethod() + " " + name + " " + (range == null ? "-" : range));
	}

	/** At StandInServer.fileRate bytes per second in tenths of a second, else at once. */
	private static void send(Call c, int status, String type, byte[] data) throws IOException {
		int rate = StandInServer.fileRate;
		if (rate <= 0 || "HEAD".equals(c.ex.getRequestMethod()) || data.length == 0) {
			c.send(status, type, data);
			return;
		}
		c.ex.getResponseHeaders().set("Content-Type", type);
		c.ex.sendResponseHeaders(status, data.length);
		int step = Math.max(1, rate / 10);
		try (OutputStream out = c.ex.getResponseBody()) {
			for (int off = 0; off < data.length; off += step) {
				out.write(data, off, Math.min(step, data.length - off));
				out.flush();
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			// the client went away (a stopped download)
		}
	}

	static byte[] videoBytes(String name) {
		return bytes(name, 300_000, 200_000);
	}

	private static int size(String name, int min, int spread) {
		return min + Math.floorMod(name.hashCode(), spread);
	}

	/** The same bytes for the same name every time (a fixed pseudo-random sequence seeded by it). */
	private static byte[] bytes(String name, int min, int spread) {
		return cache.computeIfAbsent(name, n -> {
			byte[] b = new byte[size(n, min, spread)];
			long x = n.hashCode();
			for (int i = 0; i < b.length; i++) {
				x = x * 6364136223846793005L + 1442695040888963407L;
				b[i] = (byte) (x >>> 56);
			}
			return b;
		});
	}

	/** A solid-colour PNG, its colour from the name; banners are wide. */
	private static byte[] png(String name) {
		int w = name.startsWith("banner") ? 320 : 160;
		int h = name.startsWith("banner") ? 140 : 160;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[w * h];
		Arrays.fill(pixels, 0x404040 | (name.hashCode() & 0xBFBFBF));
		img.setRGB(0, 0, w, h, pixels, 0, w);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** A page of the seed's "pages", with a tel: link and a call to the app's JS bridge. */
	private static byte[] page(String name) {
		JsonObject pages;
		synchronized (StandInServer.LOCK) {
			pages = StandInServer.data.getAsJsonObject("pages");
		}
		if (!pages.has(name)) return null;
		JsonObject p = pages.getAsJsonObject(name);
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + p.get("title").getAsString()
				+ "</title></head><body><h3>" + p.get("title").getAsString() + "</h3><p>" + p.get("text").getAsString()
				+ "</p><p><a id=\"tel\" href=\"tel:4008001234\">客服电话 400-800-1234</a></p>"
				+ "<p><a id=\"qq\" href=\"javascript:AndroidWebView.showInfoFromJs('客服QQ 800012345')\">客服QQ</a></p>"
				+ "</body></html>";
		return html.getBytes(StandardCharsets.UTF_8);
	}
}
