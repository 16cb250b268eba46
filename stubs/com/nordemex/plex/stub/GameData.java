/*
 * Builds CREATE TABLE and INSERT statements as lists of strings, with every table's columns
 * registered in TABLES. row starts each record with all of those columns set to 0, or to an empty
 * string for TEXT columns. It throws IllegalArgumentException for a column the table lacks and
 * tags the map with its table name under "#". insert drops that tag and joins columns and values
 * in map order, quoting strings and doubling any single quote. createSql writes its starting rows
 * with INSERT OR IGNORE, so running it again keeps rows already there, while masterSql writes with
 * INSERT OR REPLACE.
 */
package com.nordemex.plex.stub;

import com.nordemex.plex.schema.MAchieveSchema;
import com.nordemex.plex.schema.MBattleSkillSchema;
import com.nordemex.plex.schema.MBonusSchema;
import com.nordemex.plex.schema.MDeploySchema;
import com.nordemex.plex.schema.MDungeonObjectSchema;
import com.nordemex.plex.schema.MEquipSchema;
import com.nordemex.plex.schema.MPassiveSkillSchema;
import com.nordemex.plex.schema.MPatternSchema;
import com.nordemex.plex.schema.MStageMapSchema;
import com.nordemex.plex.schema.MStageSchema;
import com.nordemex.plex.schema.MSupportSkillSchema;
import com.nordemex.plex.schema.MUnitMatchSchema;
import com.nordemex.plex.schema.MUnitSchema;
import com.nordemex.plex.schema.MUnitSkillSchema;
import com.nordemex.plex.schema.MWorldMapSchema;
import com.nordemex.plex.schema.MWorldShopSchema;
import com.nordemex.plex.schema.TAchieveSchema;
import com.nordemex.plex.schema.TDungeonMapSchema;
import com.nordemex.plex.schema.TDungeonSchema;
import com.nordemex.plex.schema.TDungeonUnitSchema;
import com.nordemex.plex.schema.TEquipSchema;
import com.nordemex.plex.schema.TMailSchema;
import com.nordemex.plex.schema.TPartySchema;
import com.nordemex.plex.schema.TPlateSchema;
import com.nordemex.plex.schema.TStageSchema;
import com.nordemex.plex.schema.TUnitSchema;
import com.nordemex.plex.schema.TUnitSkillSchema;
import com.nordemex.plex.schema.TUserSchema;
import com.nordemex.plex.schema.TWorldMapSchema;
import com.nordemex.plex.schema.TWorldShopSchema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game server's database side (not part of the app): the SQL that create_get
 * and master_get send. Tables take their columns from the app's schema/ classes (first column
 * INTEGER PRIMARY KEY, the rest INTEGER DEFAULT 0 or TEXT); master data is made by short loops.
 * Units 1-95, ranks 1-4, race 1-3, patterns 1-12 and 73 (10 x 20, every cell usable), equips
 * 1-20, dungeon objects 1-5, normal stages 1-12 and boss stages 13-15.
 */
public class GameData {

	// TEXT で作る列 (それ以外は INTEGER)
	private static final List<String> TEXT_COLUMNS = Arrays.asList("NAME", "TOKEN", "CODE", "LANGUAGE", "COUNTRY",
			"STM_DATE", "REVIEW_DISP_DATE", "SYNC_DATE", "COMMENT", "A_SKILL_NAME", "TITLE", "RECEIVE_DATE", "INS_DATE", "UNIT_DATA");

	// テーブル名 → 列一覧
	private static final Map<String, String[]> TABLES = new LinkedHashMap<String, String[]>();
	static {
		TABLES.put("T_USER", TUserSchema.COLUM_LIST);
		TABLES.put("T_UNIT", TUnitSchema.COLUM_LIST);
		TABLES.put("T_UNIT_SKILL", TUnitSkillSchema.COLUM_LIST);
		TABLES.put("T_EQUIP", TEquipSchema.COLUM_LIST);
		TABLES.put("T_PARTY", TPartySchema.COLUM_LIST);
		TABLES.put("T_PLATE", TPlateSchema.COLUM_LIST);
		TABLES.put("T_MAIL", TMailSchema.COLUM_LIST);
		TABLES.put("T_STAGE", TStageSchema.COLUM_LIST);
		TABLES.put("T_ACHIEVE", TAchieveSchema.COLUM_LIST);
		TABLES.put("T_WORLD_SHOP", TWorldShopSchema.COLUM_LIST);
		TABLES.put("T_WORLD_MAP", TWorldMapSchema.COLUM_LIST);
		TABLES.put("T_DUNGEON", TDungeonSchema.COLUM_LIST);
		TABLES.put("T_DUNGEON_MAP", TDungeonMapSchema.COLUM_LIST);
		TABLES.put("T_DUNGEON_UNIT", TDungeonUnitSchema.COLUM_LIST);
		// T_TUTORIAL: TTutorialDao の列 (X1..X50)
		String[] tutorial = new String[50];
		for (int i = 0; i < 50; i++) {
			tutorial[i] = "X" + (i + 1);
		}
		TABLES.put("T_TUTORIAL", tutorial);
		TABLES.put("M_UNIT", MUnitSchema.COLUM_LIST);
		TABLES.put("M_UNIT_SKILL", MUnitSkillSchema.COLUM_LIST);
		TABLES.put("M_DEPLOY", MDeploySchema.COLUM_LIST);
		TABLES.put("M_BATTLE_SKILL", MBattleSkillSchema.COLUM_LIST);
		TABLES.put("M_SUPPORT_SKILL", MSupportSkillSchema.COLUM_LIST);
		TABLES.put("M_PASSIVE_SKILL", MPassiveSkillSchema.COLUM_LIST);
		TABLES.put("M_EQUIP", MEquipSchema.COLUM_LIST);
		TABLES.put("M_STAGE", MStageSchema.COLUM_LIST);
		TABLES.put("M_PATTERN", MPatternSchema.COLUM_LIST);
		TABLES.put("M_STAGE_MAP", MStageMapSchema.COLUM_LIST);
		TABLES.put("M_ACHIEVE", MAchieveSchema.COLUM_LIST);
		TABLES.put("M_UNIT_MATCH", MUnitMatchSchema.COLUM_LIST);
		// M_WORLD: スキーマクラス無し (MWorldDto の項目)
		TABLES.put("M_WORLD", new String[] {"WORLD_ID", "CATEGORY_ID", "NAME", "UNIT_ID", "EQUIP_ID", "SKILL_TYPE", "SKILL_ID", "SKILL_LV", "COIN", "GEM"});
		TABLES.put("M_WORLD_MAP", MWorldMapSchema.COLUM_LIST);
		TABLES.put("M_BONUS", MBonusSchema.COLUM_LIST);
		TABLES.put("M_WORLD_SHOP", MWorldShopSchema.COLUM_LIST);
		TABLES.put("M_DUNGEON_OBJECT", MDungeonObjectSchema.COLUM_LIST);
	}

	private static final String[] STATS = {"HP", "AP", "P_ATK", "M_ATK", "P_DEF", "M_DEF", "HIT", "AVD", "CRT"};

	/**
	 * create_get: CREATE TABLE 文と初期行 (何度実行されてもよい)
	 */
	public static List<String> createSql() {
		List<String> ret = new ArrayList<String>();
		for (Map.Entry<String, String[]> e : TABLES.entrySet()) {
			String[] cols = e.getValue();
			StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS " + e.getKey() + " (");
			for (int i = 0; i < cols.length; i++) {
				sb.append(i > 0 ? ", " : "").append(cols[i]);
				if (e.getKey().equals("T_TUTORIAL")) {
					sb.append(" INTEGER DEFAULT 0");
				} else if (i == 0) {
					sb.append(" INTEGER PRIMARY KEY");
				} else {
					sb.append(TEXT_COLUMNS.contains(cols[i]) ? " TEXT" : " INTEGER DEFAULT 0");
				}
			}
			ret.add(sb.append(")").toString());
		}
		// 初期行: ユニット1、パーティ1、最初の通常/ボスステージ、ダンジョン
		Map<String, Object> unit = unit(1);
		Map<String, Object> tUnit = row("T_UNIT", "UNIT_ID", 1, "LV", 1, "A_SKILL_LV", 1);
		for (String s : STATS) {
			tUnit.put(s, unit.get(s));
		}
		ret.add(insert("INSERT OR IGNORE", "T_UNIT", tUnit));
		ret.add(insert("INSERT OR IGNORE", "T_PARTY", row("T_PARTY", "TID", 1, "NO", 1, "UNIT_ID", 1, "ASSIST_FLG", 0, "SORT", 1)));
		ret.add(insert("INSERT OR IGNORE", "T_STAGE", row("T_STAGE", "STAGE_ID", 1)));
		ret.add(insert("INSERT OR IGNORE", "T_STAGE", row("T_STAGE", "STAGE_ID", 13)));
		ret.add(insert("INSERT OR IGNORE", "T_DUNGEON", row("T_DUNGEON", "DUNGEON_ID", 1, "WAVE", 1, "STATUS", 1)));
		return ret;
	}

	/**
	 * master_get: マスタの INSERT 文
	 */
	public static List<String> masterSql() {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		// ユニットとユニットスキル
		for (int u = 1; u <= 95; u++) {
			rows.add(unit(u));
			rows.add(row("M_UNIT_SKILL", "UNIT_SKILL_ID", u * 10 + 1, "UNIT_ID", u, "SKILL_ID", u, "SKILL_TYPE", 1));
			rows.add(row("M_UNIT_SKILL", "UNIT_SKILL_ID", u * 10 + 2, "UNIT_ID", u, "SKILL_ID", (u - 1) % 58 + 1, "SKILL_TYPE", 2));
			rows.add(row("M_UNIT_SKILL", "UNIT_SKILL_ID", u * 10 + 3, "UNIT_ID", u, "SKILL_ID", (u - 1) % 112 + 1, "SKILL_TYPE", 3, "AWAKE_FLG", u % 4 == 0 ? 1 : 0));
		}
		// スキル (効果は ID でコード側に決まっている: バトル 1-95、サポート 1-58、パッシブ 1-112)
		for (int i = 1; i <= 95; i++) {
			rows.add(row("M_BATTLE_SKILL", "BATTLE_SKILL_ID", i, "NAME", "Battle Skill " + i, "RANK", rank(i), "PLATE_FLG", 1,
					"SP", 10 * rank(i), "AP", 5 + rank(i), "COMMENT", "Battle skill " + i));
		}
		for (int i = 1; i <= 58; i++) {
			rows.add(row("M_SUPPORT_SKILL", "SUPPORT_SKILL_ID", i, "NAME", "Support Skill " + i, "RANK", rank(i), "PLATE_FLG", 1,
					"TARGET_TYPE", i <= 30 ? 1 : 2, "SP", 10 * rank(i), "AP", 10 + rank(i) * 5, "SKILL_RANGE", 2 + i % 3, "TURN_CNT", 3,
					"COMMENT", "Support skill " + i));
		}
		for (int i = 1; i <= 112; i++) {
			Map<String, Object> p = row("M_PASSIVE_SKILL", "PASSIVE_SKILL_ID", i, "NAME", "Passive Skill " + i, "RANK", rank(i),
					"PLATE_FLG", 1, "UNIT_SKILL_FLG", i <= 3 ? 1 : 0, "SP", 10 * rank(i), "SKILL_TYPE", i <= 64 ? 1 : 5, "VAL_TYPE", 1,
					"LV_LIMIT", 5, "GENERAL_VAL", 10, "COMMENT", "Passive skill " + i);
			if (i <= 64) {
				p.put(STATS[(i - 1) % 9], (i - 1) % 9 == 0 ? 100 : 10);
			}
			rows.add(p);
		}
		// 装備
		for (int i = 1; i <= 20; i++) {
			rows.add(row("M_EQUIP", "EQUIP_ID", i, "NAME", "Equip " + i, "RANK", rank(i), "SKILL_ID", i, "SKILL_TYPE", 3, "LV", 1));
		}
		// パターンとマップ (10 x 20、全マス使用可)
		for (int p = 1; p <= 13; p++) {
			int patternId = p <= 12 ? p : 73;
			rows.add(row("M_PATTERN", "PATTERN_ID", patternId, "BACK_ID", p == 12 ? 7 : p % 3 + 1, "X_LENGTH", 10, "Y_LENGTH", 20));
			for (int y = 0; y < 20; y++) {
				for (int x = 0; x < 10; x++) {
					int mapType = 1;
					if (y >= 7 && y <= 12) {
						mapType = (x + y + p) % 5 == 0 ? 2 : (x * 3 + y + p) % 11 == 0 ? 3 : (x + p) % 9 == 0 ? 5 : 1;
					}
					rows.add(row("M_STAGE_MAP", "STAGE_MAP_ID", patternId * 1000 + y * 10 + x, "PATTERN_ID", patternId,
							"POS_X", x, "POS_Y", y, "MAP_TYPE", mapType));
				}
			}
		}
		// ステージ (通常 1-12、ボス 13-15) と配置敵
		for (int s = 1; s <= 15; s++) {
			boolean boss = s > 12;
			int no = boss ? s - 12 : s;
			int enemyCnt = boss ? 3 + no : 2 + (s - 1) / 4;
			rows.add(row("M_STAGE", "STAGE_ID", s, "WORLD_ID", 1, "STAGE_TYPE", boss ? 2 : 1, "PATTERN_ID", boss ? no : s,
					"UNIT_ID", enemyUnit(s, 0), "NO", no, "NAME", (boss ? "Boss " : "Stage ") + no, "TURN_CNT", boss ? 40 : 30,
					"POS_X_1", 3, "POS_X_2", 4, "POS_X_3", 5, "POS_X_4", 6, "POS_Y_1", 2, "POS_Y_2", 2, "POS_Y_3", 2, "POS_Y_4", 2,
					"CLEAR_TYPE", boss ? 2 : 1, "RETRY_FLG", 1, "COIN", 100 * s, "NORMAL_GEM", 5, "HARD_GEM", 10,
					"EQUIP_ID", s >= 5 ? (s - 1) % 20 + 1 : 0, "SORT", no, "COMMENT", "Stage " + s));
			for (int k = 0; k < enemyCnt; k++) {
				Map<String, Object> d = row("M_DEPLOY", "DEPLOY_ID", s * 10 + k, "STAGE_ID", s, "POS_X", 2 + k, "POS_Y", 15 + k % 2,
						"BOSS_FLG", boss && k == 0 ? 1 : 0, "AI_ACTION", k == enemyCnt - 1 && s >= 6 ? 3 : 2,
						"WAIT_TURN", s == 8 && k == enemyCnt - 1 ? 3 : 0, "NAME", "Enemy " + s + "-" + (k + 1), "UNIT_ID", enemyUnit(s, k),
						"LV", s, "HP", 600 + s * 150 + (boss && k == 0 ? 2000 : 0), "P_ATK", 80 + s * 20, "M_ATK", 80 + s * 20,
						"P_DEF", 60 + s * 10, "M_DEF", 60 + s * 10, "HIT", 90, "AVD", 5, "CRT", 5, "A_SKILL_LV", 1, "BATTLE_SKILL_RATE", 30,
						"SKILL_ID_1", (s + k) % 95 + 1, "SKILL_TYPE_1", 1, "SKILL_LV_1", 1);
				if (s == 10 && k == 1) {
					// 回復 AI (サポートスキル 1)
					d.put("AI_ACTION", 99);
					d.put("SKILL_ID_2", 1);
					d.put("SKILL_TYPE_2", 2);
					d.put("SKILL_LV_2", 1);
				}
				rows.add(d);
			}
		}
		// 実績 (種類ごとに 2 段階)
		String[] achieveTypes = {"FIGHT_CNT", "UNIT_CNT", "ENEMY_CNT", "TOTAL_COIN", "TOTAL_SP", "MAX_DAMAGE", "STAGE_CNT", "PARTY_POWER"};
		int[] achieveVals = {1, 3, 10, 1000, 300, 500, 2, 1000};
		for (int i = 0; i < 16; i++) {
			rows.add(row("M_ACHIEVE", "ACHIEVE_ID", i + 1, "COMMENT", "Achieve " + (i + 1), achieveTypes[i % 8], achieveVals[i % 8] * (i < 8 ? 1 : 10),
					STATS[i % 9], 10));
		}
		// ログインボーナス (コイン、ジェム、ユニット、装備、プレート、チケット の繰り返し)
		for (int i = 1; i <= 30; i++) {
			Map<String, Object> b = row("M_BONUS", "BONUS_ID", i, "LOGIN_CNT", i);
			switch (i % 6) {
				case 1: b.put("COIN", 1000); break;
				case 2: b.put("GEM", 5); break;
				case 3: b.put("UNIT_ID", i % 95 + 1); break;
				case 4: b.put("EQUIP_ID", i % 20 + 1); break;
				case 5: b.put("SKILL_ID", i); b.put("SKILL_TYPE", 1); b.put("SKILL_LV", 1); break;
				default: b.put("ITEM_TYPE", 7); break;
			}
			rows.add(b);
		}
		// 秘密のお店 (1 はスキップ解放)
		for (int i = 1; i <= 10; i++) {
			Map<String, Object> w = row("M_WORLD_SHOP", "WORLD_SHOP_ID", i, "WORLD_ID", 1, "COIN", 1000 * i);
			if (i == 1) {
				w.put("ITEM_TYPE", 99);
			} else if (i <= 4) {
				w.put("UNIT_ID", 90 + i);
			} else if (i <= 6) {
				w.put("EQUIP_ID", 10 + i);
			} else if (i == 7) {
				w.put("SKILL_ID", 7); w.put("SKILL_TYPE", 2); w.put("SKILL_LV", 1);
			} else {
				w.put("ITEM_TYPE", i + 3);
			}
			rows.add(w);
		}
		// 絆
		for (int i = 1; i <= 10; i++) {
			rows.add(row("M_UNIT_MATCH", "UNIT_MATCH_ID", i, "UNIT_ID_1", i, "UNIT_ID_2", i + 10, "HP", 50, "P_ATK", 10, "M_ATK", 10,
					"COMMENT", "Bond " + i));
		}
		// ワールドとワールドマップ (20 x 20)
		rows.add(row("M_WORLD", "WORLD_ID", 1, "CATEGORY_ID", 1, "NAME", "World 1"));
		for (int y = 0; y < 20; y++) {
			for (int x = 0; x < 20; x++) {
				Map<String, Object> m = row("M_WORLD_MAP", "WORLD_MAP_ID", y * 20 + x + 1, "WORLD_ID", 1, "POS_X", x, "POS_Y", y,
						"MOVE_FLG", x % 7 == 3 && y % 5 == 2 ? 1 : 0);
				int event = x == y && x % 4 == 2 ? x / 4 + 1 : 0;
				if (event > 0) {
					m.put("EVENT_TYPE", event);
					m.put("STAGE_ID", event == 1 ? 2 : event == 2 ? 14 : 0);
					m.put("UNIT_ID", event <= 2 ? x + 1 : 0);
					m.put("COIN", event == 3 ? 500 : 0);
					m.put("MOVE_WORLD_ID", event == 5 ? 1 : 0);
				}
				rows.add(m);
			}
		}
		// ダンジョンオブジェクト
		for (int i = 1; i <= 5; i++) {
			rows.add(row("M_DUNGEON_OBJECT", "DUNGEON_OBJECT_ID", i, "NAME", "Object " + i, "POS_X", i - 1, "POS_Y", 0,
					"MAP_TYPE", i % 3 + 2, "TARGET_TYPE", i % 2 + 1, "VANISH_FLG", i == 5 ? 1 : 0, "COMMENT", "Dungeon object " + i));
		}
		List<String> ret = new ArrayList<String>();
		for (Map<String, Object> r : rows) {
			ret.add(insert("INSERT OR REPLACE", (String) r.remove("#"), r));
		}
		return ret;
	}

	/** ユニットのマスタ行 */
	private static Map<String, Object> unit(int u) {
		int r = rank(u);
		Map<String, Object> m = row("M_UNIT", "UNIT_ID", u, "NAME", String.format("Unit %03d", u), "RANK", r, "RACE_TYPE", u % 3 + 1,
				"HP", 800 + 200 * r + u * 5, "AP", 30 + 5 * r, "P_ATK", 100 + 30 * r + u % 7 * 5, "M_ATK", 100 + 30 * r + u % 5 * 5,
				"P_DEF", 80 + 20 * r, "M_DEF", 80 + 20 * r, "HIT", 90 + r, "AVD", 5 + r, "CRT", 5 + r, "MOVE", 3 + u % 3,
				"ASSIST_CNT", 1, "MAX_LV", 20 + 10 * r, "FLY_FLG", u % 10 == 0 ? 1 : 0, "WATER_FLG", u % 10 == 5 ? 1 : 0,
				"A_SKILL_NAME", String.format("Attack %03d", u), "A_SKILL_SP", u % 3 == 0 ? 1 : 0, "A_SKILL_TYPE", u % 2 + 1, "A_SKILL_ATK", 100 + 20 * r,
				"A_SKILL_HIT_CNT", 1, "A_SKILL_ATTR", u % 6 + 1, "A_SKILL_FROM", 1, "A_SKILL_TO", u % 3 == 0 ? 2 : 1, "A_SKILL_ATK_UP", 10,
				"ASSIST_SKILL_ID", (u - 1) % 64 + 1, "ASSIST_SKILL_TYPE", 3, "ASSIST_SKILL_LV", 1, "AI_ACTION", 2,
				"REWARD_EQUIP_ID", (u - 1) % 20 + 1, "COMMENT", String.format("Unit %03d", u));
		for (String s : STATS) {
			int v = (Integer) m.get(s);
			m.put("MAX_" + s, v * 3);
			m.put("UP_" + s, v * 5);
		}
		return m;
	}

	private static int rank(int id) {
		return (id - 1) % 4 + 1;
	}

	private static int enemyUnit(int stage, int k) {
		return (stage * 7 + k * 3) % 95 + 1;
	}

	/** 全列 0 (TEXT は '') の行に値を入れる。"#" にテーブル名 */
	private static Map<String, Object> row(String table, Object... kv) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (String c : TABLES.get(table)) {
			row.put(c, TEXT_COLUMNS.contains(c) ? "" : 0);
		}
		for (int i = 0; i < kv.length; i += 2) {
			if (!row.containsKey(kv[i])) {
				throw new IllegalArgumentException(table + "." + kv[i]);
			}
			row.put((String) kv[i], kv[i + 1]);
		}
		row.put("#", table);
		return row;
	}

	private static String insert(String verb, String table, Map<String, Object> row) {
		row.remove("#");
		StringBuilder cols = new StringBuilder();
		StringBuilder vals = new StringBuilder();
		for (Map.Entry<String, Object> e : row.entrySet()) {
			cols.append(cols.length() > 0 ? "," : "").append(e.getKey());
			Object v = e.getValue();
			vals.append(vals.length() > 0 ? "," : "").append(v instanceof String ? "'" + ((String) v).replace("'", "''") + "'" : v);
		}
		return verb + " INTO " + table + " (" + cols + ") VALUES (" + vals + ")";
	}
}
