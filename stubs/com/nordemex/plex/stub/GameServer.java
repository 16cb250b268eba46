/*
 * Every request runs through the synchronized handle, so state changes one call at a time. handle
 * decodes the form body, dispatches on the last path segment, turns an exception into status NG,
 * and answers 404 when call returns null. user_update.php without a token registers a user with a
 * unique six-character code. fight_entry_insert.php marks the caller's unmatched entries deleted
 * and pairs the new entry with the first waiting entry of another user, who moves first.
 * fight_update.php is taken only from the mover; it ends the fight when a side has no unit above 0
 * HP, else passes the turn, as fight_get.php does after turnLimit.
 */
package com.nordemex.plex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the game's server (not part of the app, which can't reach the real one): a plain
 * HTTP server on loopback answering the app's /api/*.php calls from state kept in memory. Start
 * it with main([port]) (0 or none = a free port; prints the base URL) or start(port)/stop(),
 * and point the app at it with -Dplex.server=http://127.0.0.1:PORT. The PvP turn limit is
 * -Dplex.server.turnLimit=SECONDS (default 180, the client's bar); an entry left unmatched
 * times out after -Dplex.server.entryLimit=SECONDS (default 600, read on each call).
 */
public class GameServer {

	private static final String APP_VER = "25";
	private static final String MASTER_VER = "1";

	private final Gson gson = new Gson();
	private final Random random = new Random();
	private final long turnLimit = Long.getLong("plex.server.turnLimit", 180) * 1000;
	private HttpServer server;

	// 状態
	private final Map<String, User> users = new HashMap<String, User>();
	private final List<Map<String, String>> mails = new ArrayList<Map<String, String>>();
	private final Map<String, Map<String, String>> backups = new HashMap<String, Map<String, String>>();
	private final Map<String, Map<Integer, JsonObject>> stageRanks = new HashMap<String, Map<Integer, JsonObject>>();
	private final Map<Integer, Entry> entries = new LinkedHashMap<Integer, Entry>();
	private final Map<Integer, FightUnit> fightUnits = new HashMap<Integer, FightUnit>();
	private final Map<Integer, Fight> fights = new HashMap<Integer, Fight>();
	private final List<String> shares = new ArrayList<String>();
	private final List<String> charges = new ArrayList<String>();
	private int seq = 0;

	static class User {
		int id;
		String token, code, name;
	}

	static class Entry {
		int id;
		User user;
		List<FightUnit> units = new ArrayList<FightUnit>();
		Fight fight;
		long entryDate;
		boolean deleted, ended;
	}

	static class FightUnit {
		int id, entryId, userId, unitId, hp;
		String unitData, debuffData;
	}

	static class Fight {
		int id, patternId, turn = 1, winUserId, loseUserId;
		Entry e1, e2, mover;
		long startDate, turnStart;
		boolean end;
	}

	public static void main(String[] args) throws IOException {
		GameServer s = new GameServer();
		s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.getUrl());
	}

	public GameServer() {
		// お知らせメール (全ユーザ共通、ID 昇順)
		mails.add(mail(1, "Welcome", "coin", "1000"));
		mails.add(mail(2, "Unit gift", "unit_id", "5"));
		mails.add(mail(3, "SP gift", "sp", "100"));
		mails.add(mail(4, "Gem gift", "gem", "10"));
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String kv : body.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		String path = ex.getRequestURI().getPath();
		Map<String, Object> res;
		try {
			res = call(path.substring(path.lastIndexOf('/') + 1), p);
		} catch (Exception e) {
			e.printStackTrace();
			res = status("NG", String.valueOf(e));
		}
		byte[] out = gson.toJson(res).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(res == null ? 404 : 200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private Map<String, Object> call(String api, Map<String, String> p) {
		User user = users.get(p.get("token"));
		switch (api) {
			case "version_get.php":
				return ok("result", map("app_android", APP_VER, "master", MASTER_VER));
			case "create_get.php":
				return ok("result", eof(GameData.createSql()));
			case "master_get.php":
				return ok("result", eof(GameData.masterSql()));
			case "backup_get.php": {
				Map<String, String> b = backups.get(p.get("code") + "\t" + p.get("password"));
				return b == null ? status("NG", "backup not found") : ok("result", b);
			}
			case "backup_delete.php":
				backups.remove(p.get("code") + "\t" + p.get("password"));
				return ok();
		}
		if (api.equals("user_update.php") && user == null && p.get("token") == null) {
			// 新規登録
			user = new User();
			user.id = ++seq;
			user.token = UUID.randomUUID().toString();
			user.name = p.get("name");
			do {
				user.code = "";
				while (user.code.length() < 6) {
					user.code += "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32));
				}
			} while (findCode(user.code) != null);
			users.put(user.token, user);
			return ok("result", map("user_id", "" + user.id, "code", user.code, "token", user.token,
					"mail", new ArrayList<Object>(), "sync_date", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())));
		}
		if (user == null) {
			return status("NG", "unknown user");
		}
		switch (api) {
			case "user_update.php": {
				int mailId = Integer.parseInt(p.getOrDefault("mail_id", "0"));
				List<Map<String, String>> newMails = new ArrayList<Map<String, String>>();
				for (Map<String, String> m : mails) {
					if (Integer.parseInt(m.get("id")) > mailId) {
						newMails.add(m);
					}
				}
				return ok("result", map("user_id", "" + user.id, "code", user.code, "token", user.token,
						"mail", newMails, "sync_date", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())));
			}
			case "backup_update.php": {
				Map<String, String> b = new HashMap<String, String>();
				for (String k : new String[] {"t_user", "t_tutorial", "t_world_shop", "t_achieve", "t_stage", "t_party", "t_unit",
						"t_unit_skill", "t_equip", "t_mail", "t_plate"}) {
					b.put(k, gson.toJson(dates(JsonParser.parseString(decode(p.get(k))))));
				}
				backups.put(p.get("code") + "\t" + p.get("password"), b);
				return ok();
			}
			case "unit_get.php": {
				// 1: チケット (ランク 1-2)、2: レアチケット (ランク 2-4)、3: ジェム (全ランク)
				int type = Integer.parseInt(p.get("type"));
				List<Map<String, Object>> units = new ArrayList<Map<String, Object>>();
				while (units.size() < Integer.parseInt(p.get("count"))) {
					int unitId = random.nextInt(95) + 1;
					int rank = (unitId - 1) % 4 + 1;
					if ((type == 1 && rank > 2) || (type == 2 && rank < 2)) {
						continue;
					}
					units.add(map("unit_id", "" + unitId, "rank", "" + rank));
				}
				return ok("result", units);
			}
			case "user_stage_update.php": {
				JsonObject d = JsonParser.parseString(decode(p.get("data"))).getAsJsonObject();
				String stageId = d.get("stageId").getAsString();
				d.addProperty("name", user.name);
				Map<Integer, JsonObject> rank = stageRanks.computeIfAbsent(stageId, k -> new HashMap<Integer, JsonObject>());
				JsonObject old = rank.get(user.id);
				if (old == null || d.get("turn").getAsInt() < old.get("turn").getAsInt()
						|| (d.get("turn").getAsInt() == old.get("turn").getAsInt() && d.get("damage").getAsInt() > old.get("damage").getAsInt())) {
					rank.put(user.id, d);
				}
				return ok("rank", rankOf(stageId, user));
			}
			case "user_stage_get.php": {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (Map.Entry<Integer, JsonObject> e : ranking(p.get("stage_id"))) {
					JsonObject d = e.getValue();
					list.add(map("name", d.get("name").getAsString(), "power", d.get("power").getAsString(),
							"damage", d.get("damage").getAsString(), "turn", d.get("turn").getAsString(),
							"unit_id", d.get("unitId").getAsString(), "user_id", "" + e.getKey()));
				}
				return ok("result", map("user_stage", list, "rank", rankOf(p.get("stage_id"), user)));
			}
			case "fight_entry_get.php": {
				Entry entry = null;
				int waiting = 0;
				for (Entry e : entries.values()) {
					if (!e.deleted && !e.ended && e.user == user) {
						entry = e;
					}
					if (waiting(e)) {
						waiting++;
					}
				}
				Map<String, Object> fe = null;
				if (entry != null) {
					Map<String, Object> f = entry.fight == null ? null : fightMap(entry.fight, entry);
					fe = map("fight_entry_id", "" + entry.id, "timeout_flg", entry.fight == null && !waiting(entry) ? "1" : "0",
							"fight_flg", entry.fight == null ? "0" : "1", "fight", f);
				}
				return ok("result", map("fight_entry", fe, "real_cnt", "" + waiting));
			}
			case "fight_entry_insert.php": {
				for (Entry e : entries.values()) {
					// 重複送信: 同じユーザの待機中エントリーは置き換える
					if (e.user == user && e.fight == null) {
						e.deleted = true;
					}
				}
				Entry entry = new Entry();
				entry.id = ++seq;
				entry.user = user;
				entry.entryDate = System.currentTimeMillis();
				for (JsonElement u : JsonParser.parseString(decode(p.get("data"))).getAsJsonArray()) {
					FightUnit fu = new FightUnit();
					fu.id = ++seq;
					fu.entryId = entry.id;
					fu.userId = user.id;
					fu.unitId = u.getAsJsonObject().get("unitId").getAsInt();
					fu.hp = u.getAsJsonObject().get("hp").getAsInt();
					fu.unitData = encode(u.toString());
					entry.units.add(fu);
					fightUnits.put(fu.id, fu);
				}
				// 待機中の他ユーザのエントリーと対戦を組む
				for (Entry e : entries.values()) {
					if (waiting(e) && e.user != user) {
						Fight f = new Fight();
						f.id = ++seq;
						f.e1 = e;
						f.e2 = entry;
						f.mover = e;
						f.patternId = random.nextInt(12) + 1;
						f.startDate = f.turnStart = System.currentTimeMillis();
						e.fight = entry.fight = f;
						fights.put(f.id, f);
						break;
					}
				}
				entries.put(entry.id, entry);
				return ok("result", map("fight_entry_id", "" + entry.id, "fight_unit", unitList(entry, null)));
			}
			case "fight_get.php": {
				Entry entry = entries.get(Integer.parseInt(p.get("fight_entry_id")));
				if (entry == null || entry.fight == null) {
					return ok("timeout_flg", "0");
				}
				Fight f = entry.fight;
				if (!f.end && System.currentTimeMillis() - f.turnStart > turnLimit) {
					// 制限時間切れ: 手番を相手へ
					nextTurn(f);
				}
				return ok("timeout_flg", "0", "result", fightMap(f, entry));
			}
			case "fight_update.php": {
				Fight f = fights.get(Integer.parseInt(p.get("fight_id")));
				if (f == null || f.end || f.mover.user != user) {
					// 重複送信・手番でない送信は何もしない
					return ok();
				}
				for (JsonElement e : JsonParser.parseString(decode(p.get("data"))).getAsJsonArray()) {
					JsonObject unitData = e.getAsJsonObject().getAsJsonObject("unit_data");
					FightUnit fu = fightUnits.get(Integer.parseInt(unitData.get("fightUnitId").getAsString()));
					if (fu == null) {
						continue;
					}
					fu.hp = unitData.get("hp").getAsInt();
					fu.unitData = encode(unitData.toString());
					if (e.getAsJsonObject().has("debuff_data")) {
						fu.debuffData = encode(e.getAsJsonObject().get("debuff_data").toString());
					}
				}
				for (Entry side : new Entry[] {f.e1, f.e2}) {
					boolean alive = false;
					for (FightUnit fu : side.units) {
						alive |= fu.hp > 0;
					}
					if (!alive) {
						f.end = true;
						f.loseUserId = side.user.id;
						f.winUserId = (side == f.e1 ? f.e2 : f.e1).user.id;
					}
				}
				if (!f.end) {
					nextTurn(f);
				}
				return ok();
			}
			case "fight_entry_delete.php": {
				Entry entry = entries.get(Integer.parseInt(p.get("fight_entry_id")));
				if (entry != null && entry.fight == null) {
					entry.deleted = true;
				}
				return ok();
			}
			case "fight_entry_end.php": {
				Entry entry = entries.get(Integer.parseInt(p.get("fight_entry_id")));
				boolean win = entry != null && entry.fight != null && entry.fight.winUserId == user.id;
				if (entry != null) {
					entry.ended = true;
				}
				return ok("result", map("reward_sp", win ? "30" : "10", "reward_coin", win ? "1000" : "300", "reward_gem", win ? "1" : "",
						"reward_item_type", win ? "7" : ""));
			}
			case "charge_log.php":
				charges.add(user.id + "\t" + p.get("item_id"));
				return ok();
			case "user_share_insert.php":
				shares.add(decode(p.get("data")));
				return ok("url", getUrl() + "/share/" + shares.size(), "text",
						"Power " + JsonParser.parseString(shares.get(shares.size() - 1)).getAsJsonObject().get("power").getAsString());
		}
		return null;
	}

	/** 対戦相手を待っているエントリー (待機の制限時間を過ぎたものはタイムアウト) */
	private static boolean waiting(Entry e) {
		return !e.deleted && !e.ended && e.fight == null
				&& System.currentTimeMillis() - e.entryDate <= Long.getLong("plex.server.entryLimit", 600) * 1000;
	}

	private void nextTurn(Fight f) {
		f.mover = f.mover == f.e1 ? f.e2 : f.e1;
		f.turn++;
		f.turnStart = System.currentTimeMillis();
	}

	/** 呼び出し側のエントリーから見た対戦情報 */
	private Map<String, Object> fightMap(Fight f, Entry own) {
		Entry other = own == f.e1 ? f.e2 : f.e1;
		return map("fight_id", "" + f.id, "win_user_id", "" + f.winUserId, "lose_user_id", "" + f.loseUserId,
				"end_flg", f.end ? "1" : "0", "real_flg", "1",
				"start_date", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(f.turnStart)),
				"fight_entry_id_1", "" + f.e1.id, "fight_entry_id_2", "" + f.e2.id, "fight_entry_id", "" + own.id,
				"fight_unit", unitList(f.e1, f.e2), "fight_nickname", other.user.name, "turn", "" + f.turn,
				"is_turn", f.mover == own ? "1" : "0", "pattern_id", "" + f.patternId);
	}

	private List<Map<String, Object>> unitList(Entry e1, Entry e2) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Entry e : new Entry[] {e1, e2}) {
			for (int i = 0; e != null && i < e.units.size(); i++) {
				FightUnit fu = e.units.get(i);
				list.add(map("user_id", "" + fu.userId, "fight_entry_id", "" + fu.entryId, "fight_unit_id", "" + fu.id,
						"unit_id", "" + fu.unitId, "hp", "" + fu.hp, "unit_data", fu.unitData, "debuff_data", fu.debuffData));
			}
		}
		return list;
	}

	private List<Map.Entry<Integer, JsonObject>> ranking(String stageId) {
		List<Map.Entry<Integer, JsonObject>> list = new ArrayList<Map.Entry<Integer, JsonObject>>(
				stageRanks.getOrDefault(stageId, new HashMap<Integer, JsonObject>()).entrySet());
		list.sort((a, b) -> a.getValue().get("turn").getAsInt() != b.getValue().get("turn").getAsInt()
				? a.getValue().get("turn").getAsInt() - b.getValue().get("turn").getAsInt()
				: b.getValue().get("damage").getAsInt() - a.getValue().get("damage").getAsInt());
		return list;
	}

	private String rankOf(String stageId, User user) {
		List<Map.Entry<Integer, JsonObject>> list = ranking(stageId);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getKey() == user.id) {
				return "" + (i + 1);
			}
		}
		return "-";
	}

	private User findCode(String code) {
		for (User u : users.values()) {
			if (u.code.equals(code)) {
				return u;
			}
		}
		return null;
	}

	/** バックアップの日付 (Gson 既定形式) を復元側の形式 "MMM dd, yyyy HH:mm:ss" に直す */
	private JsonElement dates(JsonElement e) {
		if (e.isJsonArray()) {
			for (JsonElement c : e.getAsJsonArray()) {
				dates(c);
			}
		} else if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) {
				if (c.getValue().isJsonPrimitive() && c.getValue().getAsJsonPrimitive().isString()) {
					ParsePosition pos = new ParsePosition(0);
					String s = c.getValue().getAsString();
					Date d = DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US).parse(s, pos);
					if (d != null && pos.getIndex() == s.length()) {
						c.setValue(new JsonPrimitive(new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.US).format(d)));
					}
				} else {
					dates(c.getValue());
				}
			}
		}
		return e;
	}

	private static String decode(String s) {
		return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
	}

	private static String encode(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	private static List<String> eof(List<String> sql) {
		sql.add("EOF");
		return sql;
	}

	private static Map<String, String> mail(int id, String title, String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("id", "" + id);
		m.put("title", title);
		m.put("comment", title);
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, Object> status(String status, String message) {
		return map("status", status, "message", message);
	}

	private static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = status("OK", "");
		m.putAll(map(kv));
		return m;
	}
}
