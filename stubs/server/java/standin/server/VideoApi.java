// Stand-in for the app's backend server: home page, categories, classes, paged videos and lives, and
// the video detail with its transcoded files (served by the file route).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

final class VideoApi {

	private VideoApi() {
	}

	private static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("resultcode", 200);
		return o;
	}

	private static boolean in(JsonObject o, String key, String value) {
		return o.has(key) && o.get(key).getAsString().equals(value);
	}

	private static JsonArray categories(String groupid) {
		JsonArray a = new JsonArray();
		for (JsonElement e : StandInServer.data.getAsJsonArray("categories"))
			if (in(e.getAsJsonObject(), "groupid", groupid)) a.add(StandInServer.out(e, "groupid"));
		return a;
	}

	/** A seed video as VideoInfo, with a thumbnail on the file route as imageurl. */
	private static JsonObject video(JsonObject v) {
		JsonObject o = (JsonObject) StandInServer.out(v, "class");
		o.addProperty("imageurl", StandInServer.url("files/img/" + v.get("videoid").getAsString() + ".png"));
		return o;
	}

	private static List<JsonObject> videos(String groupid, String linkurl) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : StandInServer.data.getAsJsonArray("videos")) {
			JsonObject v = e.getAsJsonObject();
			JsonObject cls = StandInServer.find("classes", "linkurl", v.get("class").getAsString());
			JsonObject cat = cls == null ? null : StandInServer.find("categories", "id", cls.get("category").getAsString());
			if (linkurl != null ? in(v, "class", linkurl) : cat != null && in(cat, "groupid", groupid))
				list.add(video(v));
		}
		return list;
	}

	/**
	 * The group's lives as VideoInfo, newest first. live_date comes from the seed's day offset and
	 * time (time "now" = the current minute today); cover and description are images.
	 */
	private static List<JsonObject> lives(String groupid) {
		List<JsonObject> list = new ArrayList<>();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		for (JsonElement e : StandInServer.data.getAsJsonArray("lives")) {
			JsonObject l = e.getAsJsonObject();
			if (!in(l, "groupid", groupid)) continue;
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, l.get("day").getAsInt());
			String time = l.get("time").getAsString();
			if (time.equals("now")) time = new SimpleDateFormat("HH:mm:00").format(new Date());
			JsonObject o = (JsonObject) StandInServer.out(l, "groupid", "day", "time");
			o.addProperty("live_date", day.format(cal.getTime()) + " " + time);
			o.addProperty("imageurl", StandInServer.url("files/img/live" + l.get("id").getAsString() + ".png"));
			o.addProperty("description", StandInServer.url("files/img/live" + l.get("id").getAsString() + "_info.png"));
			list.add(o);
		}
		list.sort((a, b) -> b.get("live_date").getAsString().compareTo(a.get("live_date").getAsString()));
		return list;
	}

	private static JsonArray array(List<JsonObject> list, int from, int to) {
		JsonArray a = new JsonArray();
		for (int i = Math.max(0, from); i < Math.min(list.size(), to); i++) a.add(list.get(i));
		return a;
	}

	/** groupid -> HomePageResult: banners, the group's videos and lives. */
	static void homePage(Call c) throws IOException {
		String groupid = c.p("groupid");
		JsonObject o = ok();
		o.add("banners", StandInServer.out(StandInServer.data.get("banners")));
		JsonObject video = new JsonObject();
		video.add("videoInfos", array(videos(groupid, null), 0, 6));
		o.add("video", video);
		JsonObject live = new JsonObject();
		List<JsonObject> lives = lives(groupid);
		live.add("liveInfos", array(lives, 0, lives.size()));
		o.add("live", live);
		c.json(o);
	}

	/**
	 * ?a=1 categories and videos of the user's group; a=2 classes of category id; a=3 page of the
	 * videos of class linkurl; a=4 page of the user's lives. All need the device of the last login
	 * (else code 3 = logged out). Pages count from 1.
	 */
	static void videoList(Call c) throws IOException {
		String phone = c.p("username");
		JsonObject acc = StandInServer.find("accounts", "username", phone);
		if (acc == null || !AccountApi.sameDevice(phone, c.p("udid"))) {
			c.error(3, "账号在别处登录，请重新登录");
			return;
		}
		String groupid = acc.get("groupid").getAsString();
		int page = parse(c.p("page"), 1);
		int size = parse(c.p("pageSize"), 7);
		JsonObject o = ok();
		switch (c.p("a")) {
			case "1": {
				JsonObject r = new JsonObject();
				r.add("sort", categories(groupid));
				List<JsonObject> list = videos(groupid, null);
				r.add("list", array(list, 0, list.size()));
				o.add("result", r);
				break;
			}
			case "2": {
				JsonArray a = new JsonArray();
				JsonObject cat = StandInServer.find("categories", "id", c.p("id"));
				if (cat != null && in(cat, "groupid", groupid))
					for (JsonElement e : StandInServer.data.getAsJsonArray("classes"))
						if (in(e.getAsJsonObject(), "category", c.p("id"))) a.add(StandInServer.out(e, "category"));
				o.add("result", a);
				break;
			}
			case "3": {
				JsonObject r = new JsonObject();
				r.add("videoInfos", array(videos(groupid, c.p("linkurl")), (page - 1) * size, page * size));
				o.add("result", r);
				break;
			}
			case "4":
				o.add("result", array(lives(groupid), (page - 1) * size, page * size));
				break;
			default:
				c.error(2, "参数错误");
				return;
		}
		c.json(o);
	}

	private static int parse(String s, int def) {
		try {
			return Math.max(1, Integer.parseInt(s));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * videoid -> VedioResult with four transcoded files (…10.mp4 流畅, 20 标清, 30 高清, 40 原画);
	 * an unknown videoid or "0" -> code 4100 (no VOD).
	 */
	static void videoDetail(Call c) throws IOException {
		String videoid = c.p("videoid");
		String title = null;
		for (String list : new String[]{"videos", "lives"}) {
			JsonObject v = StandInServer.find(list, "videoid", videoid);
			if (v != null && !videoid.equals("0")) title = v.get("title").getAsString();
		}
		if (title == null) {
			c.error(4100, "暂无点播");
			return;
		}
		JsonObject basic = new JsonObject();
		basic.addProperty("name", title);
		JsonArray files = new JsonArray();
		for (int q : new int[]{10, 20, 30, 40}) {
			JsonObject f = new JsonObject();
			f.addProperty("url", StandInServer.url("files/video/" + videoid + "_f" + q + ".mp4"));
			files.add(f);
		}
		JsonObject transcode = new JsonObject();
		transcode.add("transcodeList", files);
		JsonObject r = new JsonObject();
		r.add("basicInfo", basic);
		r.add("transcodeInfo", transcode);
		JsonObject o = new JsonObject();
		o.addProperty("resultcode", "200");
		o.add("result", r);
		c.json(o);
	}
}
