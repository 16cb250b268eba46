/*
 * Central table of the game's fixed numbers. It covers resource counts and limits, the frame rate,
 * the database version and connection timeout, and the server address. It also holds integer codes
 * for battle directions, battle kinds and results, enemy AI patterns, screen-update parts and
 * skill kinds. Every value is a static field that callers read directly. The only logic is the
 * server address: it is looked up once from the system property plex.server when the class is
 * initialised, and a built-in default is used when that property is absent.
 */
package com.nordemex.plex.constant;

/**
 * The int fields are compile-time constants, so their values are inlined wherever they are used.
 * The five float screen ratios are not final, so any code may reassign them, and every later
 * reader sees the new value. Code groups are not contiguous: screen-update parts are 1, 5 and 3,
 * battle results start at 0, and the HP-recovery AI patterns sit at 98 and 99, apart from 1 to 4.
 */
public class Constant {

	// 引数.自動取得回数.課金分
	public static final int AUTO_GEM = 50;

	// 引数.AD自動取得回数
	public static final int AD_AUTO_COUNT = 5;

	// 引数.フレームレート
	public static final int FRAME_RATE = 25;

	// 引数.ユニット召喚GEM数
	public static final int UNIT_SUMMON_GEM = 30;

	// 引数.ユニットマスターレベル上昇基準値
	public static final int UNIT_MASTER_VAL = 50;

	// 引数.ユニットマスターレベル最大値
	public static final int UNIT_MASTER_LIMIT = 1000;

	// 引数.ユニットの親密レベル上昇基準値
	public static final int UNIT_BOND_LV = 50;


	// 引数.データベースバージョン
	public static final int DATABASE_VERSION = 1;

	// 引数.接続タイムアウト(ミリ秒)
	public static final int CONNECT_TIMEOUT = 5000;

	// 引数.サーバURL (JVM システムプロパティ plex.server で差し替え可)
	public static final String SERVER_URL = System.getProperty("plex.server", "https://api.game.example");

	// 定数.バトルDIR.下
	public static final int DI_DOWN = 1;
	// 定数.バトルDIR.右
	public static final int DI_RIGHT = 2;
	// 定数.バトルDIR.上
	public static final int DI_TOP = 3;
	// 定数.バトルDIR.左
	public static final int DI_LEFT = 4;

	// 定数.バトル種別.通常
	public static final int BATTLE_TYPE_NORMAL = 1;
	// 定数.バトル種別.闘技場
	public static final int BATTLE_TYPE_FIGHT = 2;
	// 定数.バトル種別.ダンジョン
	public static final int BATTLE_TYPE_DUNGEON = 3;

	// 定数.バトル勝敗.勝つ
	public static final int BATTLE_RESULT_WIN = 0;
	// 定数.バトル勝敗.負け
	public static final int BATTLE_RESULT_LOSE = 1;
	// 定数.バトル勝敗.引き分け
	public static final int BATTLE_RESULT_DRAW = 2;

	// 定数.NPCAI種別.移動しない
	public static final int ENEMY_AI_PTN_WAIT = 1;
	// 定数.NPCAI種別.八方移動＆通常攻撃
	public static final int ENEMY_AI_PTN_NORMAL = 2;
	// 定数.NPCAI種別.八方移動＆通常攻撃.ポイント範囲
	public static final int ENEMY_AI_PTN_ATK_POINT = 3;
	// 定数.NPCAI種別.八方移動＆通常攻撃.ポイント範囲.2
	public static final int ENEMY_AI_PTN_ATK_POINT_SECOND = 4;
	// 定数.NPCAI種別.HP回復
	public static final int ENEMY_AI_PTN_HP_RECOVERY = 99;
	// 定数.NPCAI種別.HP回復.確定2ターン
	public static final int ENEMY_AI_PTN_HP_2_RECOVERY = 98;

	// 定数.DEBUFFのDB前提ID.実効的なデバフはこの値を足すことで対応デバフを算出する。
	public static final int DEBUFF_ID_BASE = 10000;


	// 定数.画面に対するcommon占有率
	public static float LINE_SIZE = 0.22f;

	// 定数.画面に対する最適ピンチ幅の調整
	public static float MAP_PINCH_SIZE = 0.005f;

	// 定数.スクロールクリック幅
	public static float MAP_SCALE_SIZE = 0.005f;

	// 定数.画面に対するユニットの占有率X
	public static float UNIT_SIZE_X = 0.36f;
	// 定数.画面に対するユニットの占有率Y
	public static float UNIT_SIZE_Y = 0.27f;


	// 定数.画面アップデート状態.マップ
	public static final int BATTLE_MAP_PART 	= 1;
	// 定数.画面アップデート状態.オブジェクト
	public static final int BATTLE_OBJECT_PART 	= 5;
	// 定数.画面アップデート状態.バトル部分
	public static final int BATTLE_BATTLE_PART 	= 3;

	// 定数.ダメージ表示カウント
	public static final int BATTLE_DAMAGE_DRAW_CNT = 20;

	// 定数.スキル種別.通常スキル
	public static final int SKILL_TYPE_BATTLE = 1;
	// 定数.スキル種別.支援スキル
	public static final int SKILL_TYPE_SUPPORT = 2;
	// 定数.スキル種別.常時スキル
	public static final int SKILL_TYPE_PASSIVE = 3;

	// 定数.A Skill
	public static final int UNIT_A_SKILL_LVUP_KO = 15;

	// 定数.死亡フレーム
	public static final int DEAD_FRAME = 40;


	//定数.A SKILL最大LV
	public static final int UNIT_A_SKILL_MAX_LV = 9;

}
