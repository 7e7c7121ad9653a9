// Stand-in for the app's backend server: the question bank ("tech" URLs app=<name>.zy_subj and
// app=<name>.update_subj): directory tree, bank questions and per-question update sync.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

final class TikuApi {

	private TikuApi() {
	}

	private static JsonArray tree(String name) {
		JsonObject trees = StandInServer.data.getAsJsonObject("trees");
		return trees.has(name) ? trees.getAsJsonArray(name) : new JsonArray();
	}

	/** The directory tree with each node's parentid ("0" on the first level). */
	private static JsonArray withParents(JsonArray nodes, String parentId) {
		JsonArray a = new JsonArray();
		for (JsonElement e : nodes) {
			JsonObject n = e.getAsJsonObject();
			JsonObject o = new JsonObject();
			for (String k : n.keySet())
				if (!k.equals("items")) o.add(k, n.get(k).deepCopy());
			o.addProperty("parentid", parentId);
			o.add("items", withParents(n.has("items") ? n.getAsJsonArray("items") : new JsonArray(), n.get("id").getAsString()));
			a.add(o);
		}
		return a;
	}

	/** True when abbreviate names a node of the tree that has a bank. */
	private static boolean isBank(JsonArray nodes, String abbreviate) {
		for (JsonElement e : nodes) {
			JsonObject n = e.getAsJsonObject();
			if (n.get("abbreviate").getAsString().equals(abbreviate))
				return StandInServer.data.getAsJsonObject("banks").has(abbreviate);
			if (n.has("items") && isBank(n.getAsJsonArray("items"), abbreviate)) return true;
		}
		return false;
	}

	/** False when the token is the user's current one; else sends the error (900011 unknown, 900017 replaced by a newer login). */
	private static boolean tokenRefused(Call c) throws IOException {
		String token = c.p("token");
		String phone = StandInServer.tokenUser.get(token);
		if (phone == null) {
			c.error(900011, "登录已失效，请重新登录");
			return true;
		}
		if (!token.equals(StandInServer.currentToken.get(phone))) {
			c.error(900017, "账号在别处登录，请重新登录");
			return true;
		}
		return false;
	}

	/** A question for a reply; reading sub-questions get parentid = the reading question's id. */
	private static JsonObject question(JsonObject q) {
		JsonObject o = q.deepCopy();
		if (o.has("subjs"))
			for (JsonElement s : o.getAsJsonArray("subjs"))
				s.getAsJsonObject().addProperty("parentid", o.get("id").getAsString());
		return o;
	}

	private static JsonObject ok(JsonObject result) {
		JsonObject o = new JsonObject();
		o.addProperty("resultcode", "200");
		o.add("result", result);
		return o;
	}

	/**
	 * abbreviate of a bank (with a valid token) -> QuestionResult {"subjs":[...]}; anything else
	 * (the app's directory request sends method="" selecttype="") -> DirectoryResult {"items":[...]}.
	 */
	static void subj(Call c, String name) throws IOException {
		JsonArray tree = tree(name);
		String abbreviate = c.p("abbreviate");
		JsonObject r = new JsonObject();
		if (!abbreviate.isEmpty() && isBank(tree, abbreviate)) {
			if (tokenRefused(c)) return;
			JsonArray subjs = new JsonArray();
			for (JsonElement q : StandInServer.data.getAsJsonObject("banks").getAsJsonArray(abbreviate))
				subjs.add(question(q.getAsJsonObject()));
			r.add("subjs", subjs);
		} else {
			r.add("items", withParents(tree, "0"));
		}
		c.json(ok(r));
	}

	/** The bank of the tree holding the question with this identifier, or null. */
	private static JsonArray bankOf(JsonArray nodes, long identifier) {
		for (JsonElement e : nodes) {
			JsonObject n = e.getAsJsonObject();
			String abb = n.get("abbreviate").getAsString();
			JsonObject banks = StandInServer.data.getAsJsonObject("banks");
			if (banks.has(abb))
				for (JsonElement q : banks.getAsJsonArray(abb))
					if (q.getAsJsonObject().get("identifier").getAsLong() == identifier) return banks.getAsJsonArray(abb);
			JsonArray inner = n.has("items") ? bankOf(n.getAsJsonArray("items"), identifier) : null;
			if (inner != null) return inner;
		}
		return null;
	}

	/** {"type2":[...],...} with the bank's questions of the types in "2_3"; null when there are none. */
	private static JsonObject byTypes(JsonArray bank, String types) {
		JsonObject o = new JsonObject();
		for (String t : types.split("_")) {
			JsonArray a = new JsonArray();
			for (JsonElement q : bank)
				if (q.getAsJsonObject().get("type").getAsString().equals(t)) a.add(question(q.getAsJsonObject()));
			if (a.size() > 0) o.add("type" + t, a);
		}
		return o.size() > 0 ? o : null;
	}

	/**
	 * token, id, identifier, update_date, last [, emptytypes | first] -> SubjResult: status n (same),
	 * u (newer here: update[0]) or d (gone here); with last="1" newsubject = the bank's questions of
	 * the same type after this one; emptytypes -> nexttype, first -> beforetype (those types' questions).
	 */
	static void updateSubj(Call c, String name) throws IOException {
		if (tokenRefused(c)) return;
		long identifier;
		try {
			identifier = Long.parseLong(c.p("identifier"));
		} catch (NumberFormatException e) {
			c.error(2, "参数错误");
			return;
		}
		JsonArray bank = bankOf(tree(name), identifier);
		JsonObject r = new JsonObject();
		r.addProperty("newstatus", 0);
		if (bank == null) {
			r.addProperty("status", "d");
			c.json(ok(r));
			return;
		}
		int index = 0;
		while (bank.get(index).getAsJsonObject().get("identifier").getAsLong() != identifier) index++;
		JsonObject q = bank.get(index).getAsJsonObject();
		long clientDate;
		try {
			clientDate = Long.parseLong(c.p("update_date"));
		} catch (NumberFormatException e) {
			clientDate = 0;
		}
		if (q.get("update_date").getAsLong() > clientDate) {
			r.addProperty("status", "u");
			JsonArray update = new JsonArray();
			update.add(question(q));
			r.add("update", update);
		} else {
			r.addProperty("status", "n");
		}
		if (c.p("last").equals("1")) {
			JsonArray more = new JsonArray();
			for (int i = index + 1; i < bank.size(); i++)
				if (bank.get(i).getAsJsonObject().get("type").getAsString().equals(q.get("type").getAsString()))
					more.add(question(bank.get(i).getAsJsonObject()));
			if (more.size() > 0) r.add("newsubject", more);
		}
		if (!c.p("emptytypes").isEmpty()) {
			JsonObject next = byTypes(bank, c.p("emptytypes"));
			if (next != null) r.add("nexttype", next);
		}
		if (!c.p("first").isEmpty()) {
			JsonObject before = byTypes(bank, c.p("first"));
			if (before != null) r.add("beforetype", before);
		}
		c.json(ok(r));
	}
}
