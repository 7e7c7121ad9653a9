// Stand-in for the app's backend server: accounts (login, SMS codes, register, password), the version
// check, the session check, play history, error reports and profile uploads.
package standin.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class AccountApi {

	private static final SecureRandom RANDOM = new SecureRandom();

	private AccountApi() {
	}

	private static JsonObject account(String phone) {
		return StandInServer.find("accounts", "username", phone);
	}

	private static JsonObject reply(String codeKey, int code, String result) {
		JsonObject o = new JsonObject();
		o.addProperty(codeKey, code);
		if (result != null) o.addProperty("result", result);
		return o;
	}

	/** username, password, udid -> {"resultCode":0,"result":{UserInfo}}; records the token and the device. */
	static void login(Call c) throws IOException {
		String phone = c.p("username");
		JsonObject acc = account(phone);
		if (acc == null || !acc.get("password").getAsString().equals(c.p("password"))) {
			c.error(1, "用户名或密码错误");
			return;
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		StandInServer.tokenUser.put(token, phone);
		StandInServer.currentToken.put(phone, token);
		StandInServer.lastUdid.put(phone, c.p("udid"));
		JsonObject group = StandInServer.find("groups", "id", acc.get("groupid").getAsString());
		JsonObject user = new JsonObject();
		user.addProperty("username", phone);
		user.addProperty("token", token);
		user.addProperty("vtitle", group == null ? "" : group.get("vtitle").getAsString());
		user.addProperty("groupid", acc.get("groupid").getAsString());
		user.addProperty("grouptitle", group == null ? "" : group.get("title").getAsString());
		JsonObject o = reply("resultCode", 0, null);
		o.add("result", user);
		c.json(o);
	}

	/** username -> {"code":200}; the "gateway" prints the code and keeps it for the phone. */
	static void sms(Call c) throws IOException {
		String phone = c.p("username");
		if (!phone.matches("1\\d{10}")) {
			c.json(reply("code", 1, "手机号格式不正确"));
			return;
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		StandInServer.smsCodes.put(phone, code);
		System.out.println("[stand-in SMS gateway] code for " + phone + ": " + code);
		c.json(reply("code", 200, null));
	}

	static void ip(Call c) throws IOException {
		JsonObject o = new JsonObject();
		o.addProperty("ip", c.ex.getRemoteAddress().getAddress().getHostAddress());
		c.json(o);
	}

	private static boolean codeMatches(Call c, String phone) {
		String code = StandInServer.smsCodes.get(phone);
		return code != null && code.equals(c.p("yzm"));
	}

	/** username, password, yzm, ip, inviteCode (optional), udid -> Result (0 = registered). */
	static void register(Call c) throws IOException {
		String phone = c.p("username");
		String invite = c.p("inviteCode").trim();
		JsonObject invites = StandInServer.data.getAsJsonObject("invites");
		if (!phone.matches("1\\d{10}")) {
			c.json(reply("resultCode", 5, "手机号格式不正确"));
		} else if (account(phone) != null) {
			c.json(reply("resultCode", 1, "该手机号已注册"));
		} else if (!codeMatches(c, phone)) {
			c.json(reply("resultCode", 2, "验证码错误"));
		} else if (c.p("password").isEmpty()) {
			c.json(reply("resultCode", 3, "密码不能为空"));
		} else if (!invite.isEmpty() && !invites.has(invite)) {
			c.json(reply("resultCode", 4, "邀请码无效"));
		} else {
			JsonObject acc = new JsonObject();
			acc.addProperty("username", phone);
			acc.addProperty("password", c.p("password"));
			acc.addProperty("groupid", invite.isEmpty() ? StandInServer.data.get("defaultGroup").getAsString()
					: invites.get(invite).getAsString());
			acc.addProperty("ip", c.p("ip"));
			StandInServer.data.getAsJsonArray("accounts").add(acc);
			StandInServer.smsCodes.remove(phone);
			c.json(reply("resultCode", 0, "注册成功"));
		}
	}

	/** username, password, yzm -> Result (0 = changed). */
	static void changePassword(Call c) throws IOException {
		String phone = c.p("username");
		JsonObject acc = account(phone);
		if (acc == null) {
			c.json(reply("resultCode", 1, "该手机号未注册"));
		} else if (!codeMatches(c, phone)) {
			c.json(reply("resultCode", 2, "验证码错误"));
		} else if (c.p("password").isEmpty()) {
			c.json(reply("resultCode", 3, "密码不能为空"));
		} else {
			acc.addProperty("password", c.p("password"));
			StandInServer.smsCodes.remove(phone);
			c.json(reply("resultCode", 0, "密码修改成功"));
		}
	}

	/** versioncode -> CheckUpdate of the published version; url is the APK on the file route. */
	static void version(Call c) throws IOException {
		JsonObject v = StandInServer.data.getAsJsonObject("version");
		JsonObject o = reply("resultcode", 200, null);
		int code = v.get("versioncode").getAsInt();
		o.addProperty("versioncode", code);
		o.addProperty("mincode", v.get("mincode").getAsInt());
		o.addProperty("versionname", v.get("versionname").getAsString());
		o.addProperty("url", StandInServer.url("files/apk/newtiku-" + code + ".apk"));
		o.addProperty("remark", v.get("remark").getAsString());
		c.json(o);
	}

	/** True when udid is the device of the user's last login. */
	static boolean sameDevice(String phone, String udid) {
		String last = StandInServer.lastUdid.get(phone);
		return last != null && last.equals(udid);
	}

	/** username, udid -> ErrorResult: 200 when this device made the user's last login, else 1. */
	static void token(Call c) throws IOException {
		if (sameDevice(c.p("username"), c.p("udid")))
			c.json(reply("resultCode", 200, "ok"));
		else
			c.json(reply("resultCode", 1, "账号在别处登录，请重新登录"));
	}

	/** username, udid, aid -> stores the watched video for the user. */
	static void history(Call c) throws IOException {
		String aid = c.p("aid");
		if (!aid.isEmpty()) {
			java.util.List<String> list = StandInServer.history.computeIfAbsent(c.p("username"), k -> new ArrayList<>());
			list.remove(aid);
			list.add(aid);
		}
		c.json(reply("resultCode", 200, "ok"));
	}

	static void errorReport(Call c) throws IOException {
		System.out.println("[stand-in server] error report from " + c.p("username") + ": " + c.p("errors"));
		c.json(reply("resultCode", 200, "ok"));
	}

	/** Multipart: token, name, headername, age, sex, mood and the file part inputfile -> Result. */
	static void userInfo(Call c) throws IOException {
		String phone = StandInServer.tokenUser.get(c.p("token"));
		if (phone == null || !c.p("token").equals(StandInServer.currentToken.get(phone))) {
			c.json(reply("resultCode", 900011, "登录已失效，请重新登录"));
			return;
		}
		Map<String, String> profile = StandInServer.profiles.computeIfAbsent(phone, k -> new HashMap<>());
		for (String key : new String[]{"name", "headername", "age", "sex", "mood"})
			if (c.has(key)) profile.put(key, c.p(key));
		byte[] file = c.files.get("inputfile");
		if (file != null) {
			String fileName = c.fileNames.get("inputfile");
			String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
			String name = phone + "-" + System.currentTimeMillis() + ext;
			StandInServer.uploads.put(name, file);
			profile.put("avatar", StandInServer.url("files/avatar/" + name));
		}
		c.json(reply("resultCode", 0, "保存成功"));
	}
}
