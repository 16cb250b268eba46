/*
 * Reads unit data from an SQLCipher-encrypted SQLite database and turns each joined row into a
 * UnitDto that holds one DTO per source table. Each of the three query methods builds its SELECT
 * text from a schema's COLUM_LIST, giving every column its table alias plus an alias_ prefix, so
 * columns that appear in more than one joined table, such as UNIT_ID, stay distinct in the cursor.
 * Optional filters and a sort order are appended after a WHERE 1=1 anchor. The query then runs
 * either on a database passed in by the caller or on a readable one taken from the inherited
 * connection. The cursor is walked row by row, each value is read back by its prefixed alias, and
 * the cursor is closed before the list is returned.
 */
package com.nordemex.plex.dao;

import android.content.Context;

import com.nordemex.plex.dto.ConditionDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.entity.MDeployDto;
import com.nordemex.plex.dto.entity.MUnitDto;
import com.nordemex.plex.dto.entity.TDungeonUnitDto;
import com.nordemex.plex.dto.entity.TPartyDto;
import com.nordemex.plex.dto.entity.TUnitDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.schema.MDeploySchema;
import com.nordemex.plex.schema.MUnitSchema;
import com.nordemex.plex.schema.TDungeonUnitSchema;
import com.nordemex.plex.schema.TPartySchema;
import com.nordemex.plex.schema.TUnitSchema;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Data access for unit lists, built on AbstractDao, whose con field supplies the database whenever
 * a method is called with a null db.
 */
public class UnitDao extends AbstractDao{

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public UnitDao(Context context) {
		super();
		// The native SQLCipher libraries are loaded and the connection is obtained only while con
		// is still null, so a connection already present in con is reused. loadLibs has to run
		// before DBConnection can open the encrypted database.
		if(con == null){
			//コネクション生成
			SQLiteDatabase.loadLibs(context);
			con = DBConnection.getInstance(context);
		}
	}

	/**
	 * 味方ユニット情報取得
	 * @param db データベース（nullの場合は読み込み用を取得）
	 * @param dto 検索条件
	 * @return ユニット情報リスト
	 */
	public List<UnitDto> selectAllyUnitList(SQLiteDatabase db, ConditionDto dto) {
		// Returns ally units as UnitDto entries carrying tUnitDto and mUnitDto. When
		// dto.isGeneralJoin is true, each entry also carries tPartyDto, and only units listed in
		// T_PARTY come back. A null dto means no party join, no filters and the rank/level
		// ordering. The list starts as null and is replaced by a new ArrayList once the query has
		// run, so an empty result returns an empty list, not null.
		List<UnitDto> resList = null;
		// One UnitDto is filled per cursor row. It is replaced after every add, so list entries
		// never share an instance. If no rows match, this first instance is simply discarded.
		UnitDto resDto = new UnitDto();
		// A single index variable is reused by every column-list loop in this method.
		int i = 0;
		//============================================
		// パーティテーブル、ユニットテーブル、ユニットマスタテーブルを内部結合
		//============================================
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");

		// Party columns are selected only for the join, because T_PARTY (alias A) is absent from
		// the FROM clause otherwise and any A. reference would make the statement fail.
		if(dto != null){
			if(dto.isGeneralJoin == true){
				//パーティテーブル
				for(i = 0; i < TPartySchema.COLUM_LIST.length; i++){
					// Each party column X becomes "A.X AS A_X,", for example NO gives "A.NO AS
					// A_NO,". The trailing comma is harmless because the unit and master columns
					// always follow.
					sql.append("A.").append(TPartySchema.COLUM_LIST[i]).append(" AS A_").append(TPartySchema.COLUM_LIST[i]).append(",");
				}
			}
		}
		//ユニットテーブル
		for(i = 0; i < TUnitSchema.COLUM_LIST.length; i++){
			// Unit columns take the B_ prefix, for example LV gives "B.LV AS B_LV,". Both T_UNIT
			// and M_UNIT are read with a UNIT_ID column, and the prefixes keep B_UNIT_ID and
			// C_UNIT_ID apart in the cursor.
			sql.append("B.").append(TUnitSchema.COLUM_LIST[i]).append(" AS B_").append(TUnitSchema.COLUM_LIST[i]).append(",");
		}
		//ユニットマスタテーブル
		for(i = 0; i < MUnitSchema.COLUM_LIST.length; i++){
			// The master table is the last group in the SELECT list, so only its entries are
			// separated conditionally.
			sql.append("C.").append(MUnitSchema.COLUM_LIST[i]).append(" AS C_").append(MUnitSchema.COLUM_LIST[i]);
			// A comma is skipped after the final master column, so FROM follows the last alias
			// directly and the column list stays valid.
			if(i != MUnitSchema.COLUM_LIST.length - 1){
				sql.append(",");
			}
		}
		sql.append(" FROM ");
		// With the join, T_PARTY is the driving table and is inner-joined to T_UNIT on UNIT_ID, so
		// units that are in no party are dropped. Without the join, T_UNIT alone is aliased B, so
		// the later B. references work either way.
		if(dto != null && dto.isGeneralJoin == true){
			//パーティテーブルとユニットテーブルを内部結合
			sql.append("T_PARTY");
			sql.append(" A INNER JOIN ");
			sql.append("T_UNIT");
			sql.append(" B ON ");
			sql.append(" A.").append("UNIT_ID");
			sql.append(" = ");
			sql.append(" B.").append("UNIT_ID");
		}else{
			//ユニットテーブル
			sql.append("T_UNIT");
			sql.append(" B ");
		}
		//ユニットテーブルとユニットマスタテーブルを内部結合
		sql.append(" INNER JOIN ");
		// Every path inner-joins the unit master as C on UNIT_ID, so a T_UNIT row with no matching
		// master row is left out of the result.
		sql.append("M_UNIT");
		sql.append(" C ON ");
		sql.append(" C.").append("UNIT_ID");
		sql.append(" = ");
		sql.append(" B.").append("UNIT_ID");
		// 1=1 is always true and lets every optional filter start with AND, whichever filters are
		// present.
		sql.append(" WHERE 1=1 ");

		//条件があれば条件を付与
		if(dto != null){
			// A generalId of zero or below means no unit filter. A positive value is written
			// straight into the SQL text, for example 5 gives " AND B.UNIT_ID = 5".
			if(dto.generalId > 0){
				//ユニットID
				sql.append(" AND B.").append("UNIT_ID");
				sql.append(" = ");
				sql.append(dto.generalId);
			}
			// The party-number filter needs alias A, so it applies only together with the join,
			// and secGeneralId is ignored otherwise. With generalId 5 and secGeneralId 2 the tail
			// reads "WHERE 1=1 AND B.UNIT_ID = 5 AND A.NO = 2".
			if(dto.isGeneralJoin == true && dto.secGeneralId > 0){
				//パーティ番号
				sql.append(" AND A.").append("NO");
				sql.append(" = ");
				sql.append(dto.secGeneralId);
			}
		}

		//出撃順に設定
		if(dto != null && dto.isGeneralJoin == true){
			// Joined rows come out grouped by party NO and, inside each party, by SORT.
			sql.append(" ORDER BY ");
			sql.append("A.").append("NO");
			sql.append(", A.").append("SORT");
		}else{
			//ユニットランク、レベル、ユニットID順に設定
			sql.append(" ORDER BY ");
			// Without the join, rows are ordered by highest rank first, then highest level, then
			// ascending UNIT_ID as the tie-break. For example, rank 5 at level 10 precedes rank 5
			// at level 8, which precedes rank 4 at level 99.
			sql.append("C.").append("RANK");
			sql.append(" DESC,");
			sql.append("B.").append("LV");
			sql.append(" DESC,");
			sql.append("B.").append("UNIT_ID");
		}

		//SQL実行
		Cursor cursor = null;
		// A db supplied by the caller is used as given, so the query can run on a database the
		// caller already holds. Otherwise a readable database is opened from con with the fixed
		// passphrase string. The null second argument means there are no bound parameters, since
		// every value is already in the SQL text.
		if (db == null) {
			cursor = con.getReadableDatabase("DB_PASSWORD_PLACEHOLDER").rawQuery(sql.toString(), null);
		}else{
			cursor = db.rawQuery(sql.toString(), null);
		}

		// The result list is created only after the query has run, whatever the row count.
		resList = new ArrayList<UnitDto>();

		// moveToFirst returns false for an empty cursor, so the do-while body runs only when at
		// least one row exists, and the list stays empty otherwise.
		if(cursor.moveToFirst()){

			do{
				//===================================
				//ここから取得
				//===================================
				//パーティテーブル
				if(dto != null && dto.isGeneralJoin == true){
					// Party fields are read only when the join put the A_ columns into the result,
					// mirroring the condition that selected them.
					resDto.tPartyDto = new TPartyDto();
					resDto.tPartyDto.tid = cursor.getInt(cursor.getColumnIndex("A_TID"));
					resDto.tPartyDto.no = cursor.getInt(cursor.getColumnIndex("A_NO"));
					resDto.tPartyDto.unitId = cursor.getInt(cursor.getColumnIndex("A_UNIT_ID"));
					resDto.tPartyDto.assistFlg = cursor.getInt(cursor.getColumnIndex("A_ASSIST_FLG"));
					resDto.tPartyDto.sort = cursor.getInt(cursor.getColumnIndex("A_SORT"));
				}
				//ユニットテーブル
				resDto.tUnitDto = new TUnitDto();
				// Every read looks up a column by the alias built in the SELECT list. Renaming a
				// schema column or changing a prefix has to be mirrored in these strings.
				resDto.tUnitDto.unitId = cursor.getInt(cursor.getColumnIndex("B_UNIT_ID"));
				resDto.tUnitDto.masterVal = cursor.getInt(cursor.getColumnIndex("B_MASTER_VAL"));
				resDto.tUnitDto.limitCnt = cursor.getInt(cursor.getColumnIndex("B_LIMIT_CNT"));
				resDto.tUnitDto.enemyCnt = cursor.getInt(cursor.getColumnIndex("B_ENEMY_CNT"));
				resDto.tUnitDto.exp = cursor.getInt(cursor.getColumnIndex("B_EXP"));
				resDto.tUnitDto.lv = cursor.getInt(cursor.getColumnIndex("B_LV"));
				resDto.tUnitDto.sp = cursor.getInt(cursor.getColumnIndex("B_SP"));
				resDto.tUnitDto.hp = cursor.getInt(cursor.getColumnIndex("B_HP"));
				resDto.tUnitDto.ap = cursor.getInt(cursor.getColumnIndex("B_AP"));
				resDto.tUnitDto.pAtk = cursor.getInt(cursor.getColumnIndex("B_P_ATK"));
				resDto.tUnitDto.mAtk = cursor.getInt(cursor.getColumnIndex("B_M_ATK"));
				resDto.tUnitDto.pDef = cursor.getInt(cursor.getColumnIndex("B_P_DEF"));
				resDto.tUnitDto.mDef = cursor.getInt(cursor.getColumnIndex("B_M_DEF"));
				resDto.tUnitDto.hit = cursor.getInt(cursor.getColumnIndex("B_HIT"));
				resDto.tUnitDto.avd = cursor.getInt(cursor.getColumnIndex("B_AVD"));
				resDto.tUnitDto.crt = cursor.getInt(cursor.getColumnIndex("B_CRT"));
				resDto.tUnitDto.aSkillLv = cursor.getInt(cursor.getColumnIndex("B_A_SKILL_LV"));
				resDto.tUnitDto.equipId1 = cursor.getInt(cursor.getColumnIndex("B_EQUIP_ID_1"));
				resDto.tUnitDto.equipId2 = cursor.getInt(cursor.getColumnIndex("B_EQUIP_ID_2"));
				resDto.tUnitDto.masterGetFlg = cursor.getInt(cursor.getColumnIndex("B_MASTER_GET_FLG"));
				resDto.tUnitDto.glowHp = cursor.getInt(cursor.getColumnIndex("B_GLOW_HP"));
				resDto.tUnitDto.glowAp = cursor.getInt(cursor.getColumnIndex("B_GLOW_AP"));
				resDto.tUnitDto.glowPAtk = cursor.getInt(cursor.getColumnIndex("B_GLOW_P_ATK"));
				resDto.tUnitDto.glowMAtk = cursor.getInt(cursor.getColumnIndex("B_GLOW_M_ATK"));
				resDto.tUnitDto.glowPDef = cursor.getInt(cursor.getColumnIndex("B_GLOW_P_DEF"));
				resDto.tUnitDto.glowMDef = cursor.getInt(cursor.getColumnIndex("B_GLOW_M_DEF"));
				resDto.tUnitDto.glowHit = cursor.getInt(cursor.getColumnIndex("B_GLOW_HIT"));
				resDto.tUnitDto.glowAvd = cursor.getInt(cursor.getColumnIndex("B_GLOW_AVD"));
				resDto.tUnitDto.glowCrt = cursor.getInt(cursor.getColumnIndex("B_GLOW_CRT"));
				resDto.tUnitDto.awakeFlg = cursor.getInt(cursor.getColumnIndex("B_AWAKE_FLG"));

				//ユニットマスタテーブル
				resDto.mUnitDto = new MUnitDto();
				// Master values come from the C_ aliases. Name, A skill name and comment are read
				// as strings, and all other master fields as ints.
				resDto.mUnitDto.unitId = cursor.getInt(cursor.getColumnIndex("C_UNIT_ID"));
				resDto.mUnitDto.name = cursor.getString(cursor.getColumnIndex("C_NAME"));
				resDto.mUnitDto.rank = cursor.getInt(cursor.getColumnIndex("C_RANK"));
				resDto.mUnitDto.raceType = cursor.getInt(cursor.getColumnIndex("C_RACE_TYPE"));
				resDto.mUnitDto.hp = cursor.getInt(cursor.getColumnIndex("C_HP"));
				resDto.mUnitDto.ap = cursor.getInt(cursor.getColumnIndex("C_AP"));
				resDto.mUnitDto.pAtk = cursor.getInt(cursor.getColumnIndex("C_P_ATK"));
				resDto.mUnitDto.mAtk = cursor.getInt(cursor.getColumnIndex("C_M_ATK"));
				resDto.mUnitDto.pDef = cursor.getInt(cursor.getColumnIndex("C_P_DEF"));
				resDto.mUnitDto.mDef = cursor.getInt(cursor.getColumnIndex("C_M_DEF"));
				resDto.mUnitDto.hit = cursor.getInt(cursor.getColumnIndex("C_HIT"));
				resDto.mUnitDto.avd = cursor.getInt(cursor.getColumnIndex("C_AVD"));
				resDto.mUnitDto.crt = cursor.getInt(cursor.getColumnIndex("C_CRT"));
				resDto.mUnitDto.move = cursor.getInt(cursor.getColumnIndex("C_MOVE"));
				resDto.mUnitDto.resistFi = cursor.getInt(cursor.getColumnIndex("C_RESIST_FI"));
				resDto.mUnitDto.resistWa = cursor.getInt(cursor.getColumnIndex("C_RESIST_WA"));
				resDto.mUnitDto.resistTh = cursor.getInt(cursor.getColumnIndex("C_RESIST_TH"));
				resDto.mUnitDto.resistWi = cursor.getInt(cursor.getColumnIndex("C_RESIST_WI"));
				resDto.mUnitDto.resistDa = cursor.getInt(cursor.getColumnIndex("C_RESIST_DA"));
				resDto.mUnitDto.resistLi = cursor.getInt(cursor.getColumnIndex("C_RESIST_LI"));
				resDto.mUnitDto.resistPo = cursor.getInt(cursor.getColumnIndex("C_RESIST_PO"));
				resDto.mUnitDto.resistPh = cursor.getInt(cursor.getColumnIndex("C_RESIST_PH"));
				resDto.mUnitDto.resistSt = cursor.getInt(cursor.getColumnIndex("C_RESIST_ST"));
				resDto.mUnitDto.resistCu = cursor.getInt(cursor.getColumnIndex("C_RESIST_CU"));
				resDto.mUnitDto.resistSi = cursor.getInt(cursor.getColumnIndex("C_RESIST_SI"));
				resDto.mUnitDto.resistEl = cursor.getInt(cursor.getColumnIndex("C_RESIST_EL"));
				resDto.mUnitDto.assistCnt = cursor.getInt(cursor.getColumnIndex("C_ASSIST_CNT"));
				resDto.mUnitDto.maxLv = cursor.getInt(cursor.getColumnIndex("C_MAX_LV"));
				resDto.mUnitDto.maxHp = cursor.getInt(cursor.getColumnIndex("C_MAX_HP"));
				resDto.mUnitDto.maxAp = cursor.getInt(cursor.getColumnIndex("C_MAX_AP"));
				resDto.mUnitDto.maxPAtk = cursor.getInt(cursor.getColumnIndex("C_MAX_P_ATK"));
				resDto.mUnitDto.maxMAtk = cursor.getInt(cursor.getColumnIndex("C_MAX_M_ATK"));
				resDto.mUnitDto.maxPDef = cursor.getInt(cursor.getColumnIndex("C_MAX_P_DEF"));
				resDto.mUnitDto.maxMDef = cursor.getInt(cursor.getColumnIndex("C_MAX_M_DEF"));
				resDto.mUnitDto.maxHit = cursor.getInt(cursor.getColumnIndex("C_MAX_HIT"));
				resDto.mUnitDto.maxAvd = cursor.getInt(cursor.getColumnIndex("C_MAX_AVD"));
				resDto.mUnitDto.maxCrt = cursor.getInt(cursor.getColumnIndex("C_MAX_CRT"));
				resDto.mUnitDto.upHp = cursor.getInt(cursor.getColumnIndex("C_UP_HP"));
				resDto.mUnitDto.upAp = cursor.getInt(cursor.getColumnIndex("C_UP_AP"));
				resDto.mUnitDto.upPAtk = cursor.getInt(cursor.getColumnIndex("C_UP_P_ATK"));
				resDto.mUnitDto.upMAtk = cursor.getInt(cursor.getColumnIndex("C_UP_M_ATK"));
				resDto.mUnitDto.upPDef = cursor.getInt(cursor.getColumnIndex("C_UP_P_DEF"));
				resDto.mUnitDto.upMDef = cursor.getInt(cursor.getColumnIndex("C_UP_M_DEF"));
				resDto.mUnitDto.upHit = cursor.getInt(cursor.getColumnIndex("C_UP_HIT"));
				resDto.mUnitDto.upAvd = cursor.getInt(cursor.getColumnIndex("C_UP_AVD"));
				resDto.mUnitDto.upCrt = cursor.getInt(cursor.getColumnIndex("C_UP_CRT"));
				resDto.mUnitDto.flyFlg = cursor.getInt(cursor.getColumnIndex("C_FLY_FLG"));
				resDto.mUnitDto.waterFlg = cursor.getInt(cursor.getColumnIndex("C_WATER_FLG"));
				resDto.mUnitDto.aSkillName = cursor.getString(cursor.getColumnIndex("C_A_SKILL_NAME"));
				resDto.mUnitDto.aSkillSp = cursor.getInt(cursor.getColumnIndex("C_A_SKILL_SP"));
				resDto.mUnitDto.aSkillType = cursor.getInt(cursor.getColumnIndex("C_A_SKILL_TYPE"));
				resDto.mUnitDto.aSkillAtk = cursor.getInt(cursor.getColumnIndex("C_A_SKILL_ATK"));
				resDto.mUnitDto.aSkillHitCnt = cursor.getInt(cursor.getColumnIndex("C_A_SKILL_HIT_CNT"));
				resDto.mUnitDto.aSkillAttr = cursor.getInt(cursor.getColumnIndex("C_A_SKILL_ATTR"));
				resDto.mUnitDto.aSkillFrom = cursor.getInt(cursor.getColumnIndex("C_A_SKILL_FROM"));
				resDto.mUnitDto.aSkillTo = cursor.getInt(cursor.getColumnIndex("C_A_SKILL_TO"));
				resDto.mUnitDto.aSkillAtkUp = cursor.getInt(cursor.getColumnIndex("C_A_SKILL_ATK_UP"));
				resDto.mUnitDto.assistSkillId = cursor.getInt(cursor.getColumnIndex("C_ASSIST_SKILL_ID"));
				resDto.mUnitDto.assistSkillType = cursor.getInt(cursor.getColumnIndex("C_ASSIST_SKILL_TYPE"));
				resDto.mUnitDto.assistSkillLv = cursor.getInt(cursor.getColumnIndex("C_ASSIST_SKILL_LV"));
				resDto.mUnitDto.aiAction = cursor.getInt(cursor.getColumnIndex("C_AI_ACTION"));
				resDto.mUnitDto.rewardEquipId = cursor.getInt(cursor.getColumnIndex("C_REWARD_EQUIP_ID"));
				resDto.mUnitDto.rewardSkillId = cursor.getInt(cursor.getColumnIndex("C_REWARD_SKILL_ID"));
				resDto.mUnitDto.rewardSkillType = cursor.getInt(cursor.getColumnIndex("C_REWARD_SKILL_TYPE"));
				resDto.mUnitDto.rewardSkillLv = cursor.getInt(cursor.getColumnIndex("C_REWARD_SKILL_LV"));
				resDto.mUnitDto.comment = cursor.getString(cursor.getColumnIndex("C_COMMENT"));
				//===================================
				//ここまで取得
				//===================================

				//リストに設定
				resList.add(resDto);

				//初期化
				resDto = new UnitDto();
			}while(cursor.moveToNext());
		}
		// The DTOs hold values copied out of the cursor, so the cursor can be closed before the
		// list is returned.
		cursor.close();

		return resList;
	}

	/**
	 * ダンジョンユニット情報取得
	 * @param db データベース（nullの場合は読み込み用を取得）
	 * @return ユニット情報リスト
	 */
	public List<UnitDto> selectDungeonUnitList(SQLiteDatabase db) {
		// Returns every T_DUNGEON_UNIT row with its T_UNIT and M_UNIT data. There is no filter
		// argument, so the whole table is read.
		List<UnitDto> resList = null;
		// Same per-row instance handling as in the ally query: a fresh UnitDto replaces this one
		// after each add.
		UnitDto resDto = new UnitDto();
		int i = 0;
		//============================================
		// ダンジョンユニットテーブル、ユニットテーブル、ユニットマスタテーブルを内部結合
		//============================================
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");

		//ダンジョンユニットテーブル
		for(i = 0; i < TDungeonUnitSchema.COLUM_LIST.length; i++){
			// Dungeon columns take the A_ prefix, for example MAX_HP gives "A.MAX_HP AS
			// A_MAX_HP,", so they stay separate from T_UNIT's own stats under B_.
			sql.append("A.").append(TDungeonUnitSchema.COLUM_LIST[i]).append(" AS A_").append(TDungeonUnitSchema.COLUM_LIST[i]).append(",");
		}
		//ユニットテーブル
		for(i = 0; i < TUnitSchema.COLUM_LIST.length; i++){
			sql.append("B.").append(TUnitSchema.COLUM_LIST[i]).append(" AS B_").append(TUnitSchema.COLUM_LIST[i]).append(",");
		}
		//ユニットマスタテーブル
		for(i = 0; i < MUnitSchema.COLUM_LIST.length; i++){
			// As in the ally query, the master group closes the list without a trailing comma.
			sql.append("C.").append(MUnitSchema.COLUM_LIST[i]).append(" AS C_").append(MUnitSchema.COLUM_LIST[i]);
			if(i != MUnitSchema.COLUM_LIST.length - 1){
				sql.append(",");
			}
		}
		sql.append(" FROM ");
		//ダンジョンユニットテーブルとユニットテーブルを内部結合
		sql.append("T_DUNGEON_UNIT");
		// Both joins are inner, so only dungeon units that also exist in T_UNIT and M_UNIT are
		// returned.
		sql.append(" A INNER JOIN ");
		sql.append("T_UNIT");
		sql.append(" B ON ");
		sql.append(" A.").append("UNIT_ID");
		sql.append(" = ");
		sql.append(" B.").append("UNIT_ID");
		//ユニットテーブルとユニットマスタテーブルを内部結合
		sql.append(" INNER JOIN ");
		sql.append("M_UNIT");
		sql.append(" C ON ");
		sql.append(" C.").append("UNIT_ID");
		sql.append(" = ");
		sql.append(" B.").append("UNIT_ID");
		// No condition is appended in this method, so this clause filters nothing.
		sql.append(" WHERE 1=1 ");

		//表示順に設定
		sql.append(" ORDER BY ");
		// Rows are ordered by SORT first. Rows with equal SORT are then placed by ASSIST_FLG,
		// lower value first.
		sql.append("A.").append("SORT");
		sql.append(", A.").append("ASSIST_FLG");

		//SQL実行
		Cursor cursor = null;
		// Same database choice as in the ally query: the caller's db if given, otherwise a
		// readable one from con.
		if (db == null) {
			cursor = con.getReadableDatabase("DB_PASSWORD_PLACEHOLDER").rawQuery(sql.toString(), null);
		}else{
			cursor = db.rawQuery(sql.toString(), null);
		}

		resList = new ArrayList<UnitDto>();

		// An empty T_DUNGEON_UNIT, or one with no matching units, yields an empty list.
		if(cursor.moveToFirst()){

			do{
				//===================================
				//ここから取得
				//===================================
				//ダンジョンユニットテーブル
				resDto.tDungeonUnitDto = new TDungeonUnitDto();
				// The dungeon row is read first because several tUnitDto fields below are copied
				// from it.
				resDto.tDungeonUnitDto.unitId = cursor.getInt(cursor.getColumnIndex("A_UNIT_ID"));
				resDto.tDungeonUnitDto.lv = cursor.getInt(cursor.getColumnIndex("A_LV"));
				resDto.tDungeonUnitDto.hp = cursor.getInt(cursor.getColumnIndex("A_HP"));
				resDto.tDungeonUnitDto.maxHp = cursor.getInt(cursor.getColumnIndex("A_MAX_HP"));
				resDto.tDungeonUnitDto.ap = cursor.getInt(cursor.getColumnIndex("A_AP"));
				resDto.tDungeonUnitDto.maxAp = cursor.getInt(cursor.getColumnIndex("A_MAX_AP"));
				resDto.tDungeonUnitDto.pAtk = cursor.getInt(cursor.getColumnIndex("A_P_ATK"));
				resDto.tDungeonUnitDto.mAtk = cursor.getInt(cursor.getColumnIndex("A_M_ATK"));
				resDto.tDungeonUnitDto.pDef = cursor.getInt(cursor.getColumnIndex("A_P_DEF"));
				resDto.tDungeonUnitDto.mDef = cursor.getInt(cursor.getColumnIndex("A_M_DEF"));
				resDto.tDungeonUnitDto.hit = cursor.getInt(cursor.getColumnIndex("A_HIT"));
				resDto.tDungeonUnitDto.avd = cursor.getInt(cursor.getColumnIndex("A_AVD"));
				resDto.tDungeonUnitDto.crt = cursor.getInt(cursor.getColumnIndex("A_CRT"));
				resDto.tDungeonUnitDto.assistFlg = cursor.getInt(cursor.getColumnIndex("A_ASSIST_FLG"));
				resDto.tDungeonUnitDto.sort = cursor.getInt(cursor.getColumnIndex("A_SORT"));

				//ユニットテーブル（レベル・能力値はダンジョンユニットの値を使用）
				resDto.tUnitDto = new TUnitDto();
				resDto.tUnitDto.unitId = cursor.getInt(cursor.getColumnIndex("B_UNIT_ID"));
				resDto.tUnitDto.masterVal = cursor.getInt(cursor.getColumnIndex("B_MASTER_VAL"));
				resDto.tUnitDto.limitCnt = cursor.getInt(cursor.getColumnIndex("B_LIMIT_CNT"));
				resDto.tUnitDto.enemyCnt = cursor.getInt(cursor.getColumnIndex("B_ENEMY_CNT"));
				resDto.tUnitDto.exp = cursor.getInt(cursor.getColumnIndex("B_EXP"));
				// Level comes from the dungeon row, not T_UNIT, so B_LV is selected but not read.
				// Code reading tUnitDto.lv from these results sees the dungeon level.
				resDto.tUnitDto.lv = resDto.tDungeonUnitDto.lv;
				resDto.tUnitDto.sp = cursor.getInt(cursor.getColumnIndex("B_SP"));
				// hp and ap are taken from the dungeon maxima, not the current A_HP and A_AP
				// values. For example, a row with A_HP 30 and A_MAX_HP 80 gives tUnitDto.hp 80,
				// while the current values remain in tDungeonUnitDto.hp and ap.
				resDto.tUnitDto.hp = resDto.tDungeonUnitDto.maxHp;
				resDto.tUnitDto.ap = resDto.tDungeonUnitDto.maxAp;
				// The attack, defence, hit, avoid and critical stats likewise come from the
				// dungeon row. The skill level, equipment, glow values and flags below still come
				// from T_UNIT.
				resDto.tUnitDto.pAtk = resDto.tDungeonUnitDto.pAtk;
				resDto.tUnitDto.mAtk = resDto.tDungeonUnitDto.mAtk;
				resDto.tUnitDto.pDef = resDto.tDungeonUnitDto.pDef;
				resDto.tUnitDto.mDef = resDto.tDungeonUnitDto.mDef;
				resDto.tUnitDto.hit = resDto.tDungeonUnitDto.hit;
				resDto.tUnitDto.avd = resDto.tDungeonUnitDto.avd;
				resDto.tUnitDto.crt = resDto.tDungeonUnitDto.crt;
				resDto.tUnitDto.aSkillLv = cursor.getInt(cursor.getColumnIndex("B_A_SKILL_LV"));
				resDto.tUnitDto.equipId1 = cursor.getInt(cursor.getColumnIndex("B_EQUIP_ID_1"));
				resDto.tUnitDto.equipId2 = cursor.getInt(cursor.getColumnIndex("B_EQUIP_ID_2"));
				resDto.tUnitDto.masterGetFlg = cursor.getInt(cursor.getColumnIndex("B_MASTER_GET_FLG"));
				resDto.tUnitDto.glowHp = cursor.getInt(cursor.getColumnIndex("B_GLOW_HP"));
				resDto.tUnitDto.glowAp = cursor.getInt(cursor.getColumnIndex("B_GLOW_AP"));
				resDto.tUnitDto.glowPAtk = cursor.getInt(cursor.getColumnIndex("B_GLOW_P_ATK"));
				resDto.tUnitDto.glowMAtk = cursor.getInt(cursor.getColumnIndex("B_GLOW_M_ATK"));
				resDto.tUnitDto.glowPDef = cursor.getInt(cursor.getColumnIndex("B_GLOW_P_DEF"));
				resDto.tUnitDto.glowMDef = cursor.getInt(cursor.getColumnIndex("B_GLOW_M_DEF"));
				resDto.tUnitDto.glowHit = cursor.getInt(cursor.getColumnIndex("B_GLOW_HIT"));
				resDto.tUnitDto.glowAvd = cursor.getInt(cursor.getColumnIndex("B_GLOW_AVD"));
				resDto.tUnitDto.glowCrt = cursor.getInt(cursor.getColumnIndex("B_GLOW_CRT"));
				resDto.tUnitDto.awakeFlg = cursor.getInt(cursor.getColumnIndex("B_AWAKE_FLG"));

				//ユニットマスタテーブル
				resDto.mUnitDto = new MUnitDto();
				// Master data is read from the C_ aliases, exactly as in the ally query.
				resDto.mUnitDto.unitId = cursor.getInt(cursor.getColumnIndex("C_UNIT_ID"));
				resDto.mUnitDto.name = cursor.getString(cursor.getColumnIndex("C_NAME"));
				resDto.mUnitDto.rank = cursor.getInt(cursor.getColumnIndex("C_RANK"));
				resDto.mUnitDto.raceType = cursor.getInt(cursor.getColumnIndex("C_RACE_TYPE"));
				resDto.mUnitDto.hp = cursor.getInt(cursor.getColumnIndex("C_HP"));
				resDto.mUnitDto.ap = cursor.getInt(cursor.getColumnIndex("C_AP"));
				resDto.mUnitDto.pAtk = cursor.getInt(cursor.getColumnIndex("C_P_ATK"));
				resDto.mUnitDto.mAtk = cursor.getInt(cursor.getColumnIndex("C_M_ATK"));
				resDto.mUnitDto.pDef = cursor.getInt(cursor.getColumnIndex("C_P_DEF"));
				resDto.mUnitDto.mDef = cursor.getInt(cursor.getColumnIndex("C_M_DEF"));
				resDto.mUnitDto.hit = cursor.getInt(cursor.getColumnIndex("C_HIT"));
				resDto.mUnitDto.avd = cursor.getInt(cursor.getColumnIndex("C_AVD"));
				resDto.mUnitDto.crt = cursor.getInt(cursor.getColumnIndex("C_CRT"));
				resDto.mUnitDto.move = cursor.getInt(cursor.getColumnIndex("C_MOVE"));
				resDto.mUnitDto.resistFi = cursor.getInt(cursor.getColumnIndex("C_RESIST_FI"));
				resDto.mUnitDto.resistWa = cursor.getInt(cursor.getColumnIndex("C_RESIST_WA"));
				resDto.mUnitDto.resistTh = cursor.getInt(cursor.getColumnIndex("C_RESIST_TH"));
				resDto.mUnitDto.resistWi = cursor.getInt(cursor.getColumnIndex("C_RESIST_WI"));
				resDto.mUnitDto.resistDa = cursor.getInt(cursor.getColumnIndex("C_RESIST_DA"));
				resDto.mUnitDto.resistLi = cursor.getInt(cursor.getColumnIndex("C_RESIST_LI"));
				resDto.mUnitDto.resistPo = cursor.getInt(cursor.getColumnIndex("C_RESIST_PO"));
				resDto.mUnitDto.resistPh = cursor.getInt(cursor.getColumnIndex("C_RESIST_PH"));
				resDto.mUnitDto.resistSt = cursor.getInt(cursor.getColumnIndex("C_RESIST_ST"));
				resDto.mUnitDto.resistCu = cursor.getInt(cursor.getColumnIndex("C_RESIST_CU"));
				resDto.mUnitDto.resistSi = cursor.getInt(cursor.getColumnIndex("C_RESIST_SI"));
				resDto.mUnitDto.resistEl = cursor.getInt(cursor.getColumnIndex("C_RESIST_EL"));
				resDto.mUnitDto.assistCnt = cursor.getInt(cursor.getColumnIndex("C_ASSIST_CNT"));
				resDto.mUnitDto.maxLv = cursor.getInt(cursor.getColumnIndex("C_MAX_LV"));
				resDto.mUnitDto.maxHp = cursor.getInt(cursor.getColumnIndex("C_MAX_HP"));
				resDto.mUnitDto.maxAp = cursor.getInt(cursor.getColumnIndex("C_MAX_AP"));
				resDto.mUnitDto.maxPAtk = cursor.getInt(cursor.getColumnIndex("C_MAX_P_ATK"));
				resDto.mUnitDto.maxMAtk = cursor.getInt(cursor.getColumnIndex("C_MAX_M_ATK"));
				resDto.mUnitDto.maxPDef = cursor.getInt(cursor.getColumnIndex("C_MAX_P_DEF"));
				resDto.mUnitDto.maxMDef = cursor.getInt(cursor.getColumnIndex("C_MAX_M_DEF"));
				resDto.mUnitDto.maxHit = cursor.getInt(cursor.getColumnIndex("C_MAX_HIT"));
				resDto.mUnitDto.maxAvd = cursor.getInt(cursor.getColumnIndex("C_MAX_AVD"));
				resDto.mUnitDto.maxCrt = cursor.getInt(cursor.getColumnIndex("C_MAX_CRT"));
				resDto.mUnitDto.upHp = cursor.getInt(cursor.getColumnIndex("C_UP_HP"));
				resDto.mUnitDto.upAp = cursor.getInt(cursor.getColumnIndex("C_UP_AP"));
				resDto.mUnitDto.upPAtk = cursor.getInt(cursor.getColumnIndex("C_UP_P_ATK"));
				resDto.mUnitDto.upMAtk = cursor.getInt(cursor.getColumnIndex("C_UP_M_ATK"));
				resDto.mUnitDto.upPDef = cursor.getInt(cursor.getColumnIndex("C_UP_P_DEF"));
				resDto.mUnitDto.upMDef = cursor.getInt(cursor.getColumnIndex("C_UP_M_DEF"));
				resDto.mUnitDto.upHit = cursor.getInt(cursor.getColumnIndex("C_UP_HIT"));
				resDto.mUnitDto.upAvd = cursor.getInt(cursor.getColumnIndex("C_UP_AVD"));
				resDto.mUnitDto.upCrt = cursor.getInt(cursor.getColumnIndex("C_UP_CRT"));
				resDto.mUnitDto.flyFlg = cursor.getInt(cursor.getColumnIndex("C_FLY_FLG"));
				resDto.mUnitDto.waterFlg = cursor.getInt(cursor.getColumnIndex("C_WATER_FLG"));
				resDto.mUnitDto.aSkillName = cursor.getString(cursor.getColumnIndex("C_A_SKILL_NAME"));
				resDto.mUnitDto.aSkillSp = cursor.getInt(cursor.getColumnIndex("C_A_SKILL_SP"));
				resDto.mUnitDto.aSkillType = cursor.getInt(cursor.getColumnIndex("C_A_SKILL_TYPE"));
				resDto.mUnitDto.aSkillAtk = cursor.getInt(cursor.getColumnIndex("C_A_SKILL_ATK"));
				resDto.mUnitDto.aSkillHitCnt = cursor.getInt(cursor.getColumnIndex("C_A_SKILL_HIT_CNT"));
				resDto.mUnitDto.aSkillAttr = cursor.getInt(cursor.getColumnIndex("C_A_SKILL_ATTR"));
				resDto.mUnitDto.aSkillFrom = cursor.getInt(cursor.getColumnIndex("C_A_SKILL_FROM"));
				resDto.mUnitDto.aSkillTo = cursor.getInt(cursor.getColumnIndex("C_A_SKILL_TO"));
				resDto.mUnitDto.aSkillAtkUp = cursor.getInt(cursor.getColumnIndex("C_A_SKILL_ATK_UP"));
				resDto.mUnitDto.assistSkillId = cursor.getInt(cursor.getColumnIndex("C_ASSIST_SKILL_ID"));
				resDto.mUnitDto.assistSkillType = cursor.getInt(cursor.getColumnIndex("C_ASSIST_SKILL_TYPE"));
				resDto.mUnitDto.assistSkillLv = cursor.getInt(cursor.getColumnIndex("C_ASSIST_SKILL_LV"));
				resDto.mUnitDto.aiAction = cursor.getInt(cursor.getColumnIndex("C_AI_ACTION"));
				resDto.mUnitDto.rewardEquipId = cursor.getInt(cursor.getColumnIndex("C_REWARD_EQUIP_ID"));
				resDto.mUnitDto.rewardSkillId = cursor.getInt(cursor.getColumnIndex("C_REWARD_SKILL_ID"));
				resDto.mUnitDto.rewardSkillType = cursor.getInt(cursor.getColumnIndex("C_REWARD_SKILL_TYPE"));
				resDto.mUnitDto.rewardSkillLv = cursor.getInt(cursor.getColumnIndex("C_REWARD_SKILL_LV"));
				resDto.mUnitDto.comment = cursor.getString(cursor.getColumnIndex("C_COMMENT"));
				//===================================
				//ここまで取得
				//===================================

				//リストに設定
				resList.add(resDto);

				//初期化
				resDto = new UnitDto();
			}while(cursor.moveToNext());
		}
		// The cursor is closed once every row has been copied.
		cursor.close();

		return resList;
	}

	/**
	 * 敵ユニット情報取得
	 * @param db データベース（nullの場合は読み込み用を取得）
	 * @param dto 検索条件
	 * @return ユニット情報リスト
	 */
	public List<UnitDto> selectEnemyUnitList(SQLiteDatabase db, ConditionDto dto) {
		// Returns enemy placements: each M_DEPLOY row joined to its M_UNIT master, ordered by
		// DEPLOY_ID. Entries from this method get only mDeployDto and mUnitDto set, since no
		// player table takes part. A null dto returns placements for every stage.
		List<UnitDto> resList = null;
		UnitDto resDto = new UnitDto();
		int i = 0;
		//============================================
		// 配置マスタテーブル、ユニットマスタテーブルを内部結合
		//============================================
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");

		//配置マスタテーブル
		for(i = 0; i < MDeploySchema.COLUM_LIST.length; i++){
			// In this method alias A is M_DEPLOY and B is the unit master. B_ therefore means
			// master data here, unlike the other two methods, where B_ is T_UNIT.
			sql.append("A.").append(MDeploySchema.COLUM_LIST[i]).append(" AS A_").append(MDeploySchema.COLUM_LIST[i]).append(",");
		}
		//ユニットマスタテーブル
		for(i = 0; i < MUnitSchema.COLUM_LIST.length; i++){
			// The master group closes the SELECT list, so its last column gets no comma before
			// FROM.
			sql.append("B.").append(MUnitSchema.COLUM_LIST[i]).append(" AS B_").append(MUnitSchema.COLUM_LIST[i]);
			if(i != MUnitSchema.COLUM_LIST.length - 1){
				sql.append(",");
			}
		}
		sql.append(" FROM ");
		sql.append("M_DEPLOY");
		sql.append(" A ");
		//配置マスタテーブルとユニットマスタテーブルを内部結合
		sql.append(" INNER JOIN ");
		sql.append("M_UNIT");
		sql.append(" B ON ");
		// The inner join drops any deploy row whose UNIT_ID has no master row.
		sql.append(" A.").append("UNIT_ID");
		sql.append(" = ");
		sql.append(" B.").append("UNIT_ID");

		sql.append(" WHERE 1=1 ");

		//条件があれば条件を付与
		if(dto != null){
			// A positive generalId is treated as a stage ID, for example 3 adds " AND A.STAGE_ID =
			// 3". Zero or a negative value returns placements for every stage.
			if(dto.generalId > 0){
				//ステージID
				sql.append(" AND A.").append("STAGE_ID");
				sql.append(" = ");
				sql.append(dto.generalId);
			}
		}

		//配置ID順に設定
		sql.append(" ORDER BY ");
		// DEPLOY_ID alone sets the row order, so placements from several stages are interleaved by
		// that ID when no stage filter is given.
		sql.append("A.").append("DEPLOY_ID");


		//SQL実行
		Cursor cursor = null;
		// Same database choice as the other queries: the caller's db if given, otherwise a
		// readable one from con.
		if (db == null) {
			cursor = con.getReadableDatabase("DB_PASSWORD_PLACEHOLDER").rawQuery(sql.toString(), null);
		}else{
			cursor = db.rawQuery(sql.toString(), null);
		}

		resList = new ArrayList<UnitDto>();

		// With no placements for the stage, the body is skipped and an empty list is returned.
		if(cursor.moveToFirst()){

			do{
				//===================================
				//ここから取得
				//===================================
				//配置マスタテーブル
				resDto.mDeployDto = new MDeployDto();
				// Each placement carries its own level, stats, resistances and seven skill slots.
				// Each slot is read as an ID, type and level numbered 1 to 7.
				resDto.mDeployDto.deployId = cursor.getInt(cursor.getColumnIndex("A_DEPLOY_ID"));
				resDto.mDeployDto.stageId = cursor.getInt(cursor.getColumnIndex("A_STAGE_ID"));
				resDto.mDeployDto.posX = cursor.getInt(cursor.getColumnIndex("A_POS_X"));
				resDto.mDeployDto.posY = cursor.getInt(cursor.getColumnIndex("A_POS_Y"));
				resDto.mDeployDto.bossFlg = cursor.getInt(cursor.getColumnIndex("A_BOSS_FLG"));
				resDto.mDeployDto.aiAction = cursor.getInt(cursor.getColumnIndex("A_AI_ACTION"));
				resDto.mDeployDto.waitTurn = cursor.getInt(cursor.getColumnIndex("A_WAIT_TURN"));
				// The placement name is the only string read from the deploy row.
				resDto.mDeployDto.name = cursor.getString(cursor.getColumnIndex("A_NAME"));
				resDto.mDeployDto.unitId = cursor.getInt(cursor.getColumnIndex("A_UNIT_ID"));
				resDto.mDeployDto.lv = cursor.getInt(cursor.getColumnIndex("A_LV"));
				resDto.mDeployDto.hp = cursor.getInt(cursor.getColumnIndex("A_HP"));
				resDto.mDeployDto.pAtk = cursor.getInt(cursor.getColumnIndex("A_P_ATK"));
				resDto.mDeployDto.mAtk = cursor.getInt(cursor.getColumnIndex("A_M_ATK"));
				resDto.mDeployDto.pDef = cursor.getInt(cursor.getColumnIndex("A_P_DEF"));
				resDto.mDeployDto.mDef = cursor.getInt(cursor.getColumnIndex("A_M_DEF"));
				resDto.mDeployDto.hit = cursor.getInt(cursor.getColumnIndex("A_HIT"));
				resDto.mDeployDto.avd = cursor.getInt(cursor.getColumnIndex("A_AVD"));
				resDto.mDeployDto.crt = cursor.getInt(cursor.getColumnIndex("A_CRT"));
				resDto.mDeployDto.resistFi = cursor.getInt(cursor.getColumnIndex("A_RESIST_FI"));
				resDto.mDeployDto.resistWa = cursor.getInt(cursor.getColumnIndex("A_RESIST_WA"));
				resDto.mDeployDto.resistTh = cursor.getInt(cursor.getColumnIndex("A_RESIST_TH"));
				resDto.mDeployDto.resistWi = cursor.getInt(cursor.getColumnIndex("A_RESIST_WI"));
				resDto.mDeployDto.resistDa = cursor.getInt(cursor.getColumnIndex("A_RESIST_DA"));
				resDto.mDeployDto.resistLi = cursor.getInt(cursor.getColumnIndex("A_RESIST_LI"));
				resDto.mDeployDto.resistPo = cursor.getInt(cursor.getColumnIndex("A_RESIST_PO"));
				resDto.mDeployDto.resistPh = cursor.getInt(cursor.getColumnIndex("A_RESIST_PH"));
				resDto.mDeployDto.resistSt = cursor.getInt(cursor.getColumnIndex("A_RESIST_ST"));
				resDto.mDeployDto.resistCu = cursor.getInt(cursor.getColumnIndex("A_RESIST_CU"));
				resDto.mDeployDto.resistSi = cursor.getInt(cursor.getColumnIndex("A_RESIST_SI"));
				resDto.mDeployDto.resistEl = cursor.getInt(cursor.getColumnIndex("A_RESIST_EL"));
				resDto.mDeployDto.aSkillLv = cursor.getInt(cursor.getColumnIndex("A_A_SKILL_LV"));
				resDto.mDeployDto.battleSkillRate = cursor.getInt(cursor.getColumnIndex("A_BATTLE_SKILL_RATE"));
				resDto.mDeployDto.skillId1 = cursor.getInt(cursor.getColumnIndex("A_SKILL_ID_1"));
				resDto.mDeployDto.skillId2 = cursor.getInt(cursor.getColumnIndex("A_SKILL_ID_2"));
				resDto.mDeployDto.skillId3 = cursor.getInt(cursor.getColumnIndex("A_SKILL_ID_3"));
				resDto.mDeployDto.skillId4 = cursor.getInt(cursor.getColumnIndex("A_SKILL_ID_4"));
				resDto.mDeployDto.skillId5 = cursor.getInt(cursor.getColumnIndex("A_SKILL_ID_5"));
				resDto.mDeployDto.skillId6 = cursor.getInt(cursor.getColumnIndex("A_SKILL_ID_6"));
				resDto.mDeployDto.skillId7 = cursor.getInt(cursor.getColumnIndex("A_SKILL_ID_7"));
				resDto.mDeployDto.skillType1 = cursor.getInt(cursor.getColumnIndex("A_SKILL_TYPE_1"));
				resDto.mDeployDto.skillType2 = cursor.getInt(cursor.getColumnIndex("A_SKILL_TYPE_2"));
				resDto.mDeployDto.skillType3 = cursor.getInt(cursor.getColumnIndex("A_SKILL_TYPE_3"));
				resDto.mDeployDto.skillType4 = cursor.getInt(cursor.getColumnIndex("A_SKILL_TYPE_4"));
				resDto.mDeployDto.skillType5 = cursor.getInt(cursor.getColumnIndex("A_SKILL_TYPE_5"));
				resDto.mDeployDto.skillType6 = cursor.getInt(cursor.getColumnIndex("A_SKILL_TYPE_6"));
				resDto.mDeployDto.skillType7 = cursor.getInt(cursor.getColumnIndex("A_SKILL_TYPE_7"));
				resDto.mDeployDto.skillLv1 = cursor.getInt(cursor.getColumnIndex("A_SKILL_LV_1"));
				resDto.mDeployDto.skillLv2 = cursor.getInt(cursor.getColumnIndex("A_SKILL_LV_2"));
				resDto.mDeployDto.skillLv3 = cursor.getInt(cursor.getColumnIndex("A_SKILL_LV_3"));
				resDto.mDeployDto.skillLv4 = cursor.getInt(cursor.getColumnIndex("A_SKILL_LV_4"));
				resDto.mDeployDto.skillLv5 = cursor.getInt(cursor.getColumnIndex("A_SKILL_LV_5"));
				resDto.mDeployDto.skillLv6 = cursor.getInt(cursor.getColumnIndex("A_SKILL_LV_6"));
				resDto.mDeployDto.skillLv7 = cursor.getInt(cursor.getColumnIndex("A_SKILL_LV_7"));

				//ユニットマスタテーブル
				resDto.mUnitDto = new MUnitDto();
				// Master fields are read through the B_ aliases in this method. The column names
				// otherwise match the C_ reads in the other two queries.
				resDto.mUnitDto.unitId = cursor.getInt(cursor.getColumnIndex("B_UNIT_ID"));
				resDto.mUnitDto.name = cursor.getString(cursor.getColumnIndex("B_NAME"));
				resDto.mUnitDto.rank = cursor.getInt(cursor.getColumnIndex("B_RANK"));
				resDto.mUnitDto.raceType = cursor.getInt(cursor.getColumnIndex("B_RACE_TYPE"));
				resDto.mUnitDto.hp = cursor.getInt(cursor.getColumnIndex("B_HP"));
				resDto.mUnitDto.ap = cursor.getInt(cursor.getColumnIndex("B_AP"));
				resDto.mUnitDto.pAtk = cursor.getInt(cursor.getColumnIndex("B_P_ATK"));
				resDto.mUnitDto.mAtk = cursor.getInt(cursor.getColumnIndex("B_M_ATK"));
				resDto.mUnitDto.pDef = cursor.getInt(cursor.getColumnIndex("B_P_DEF"));
				resDto.mUnitDto.mDef = cursor.getInt(cursor.getColumnIndex("B_M_DEF"));
				resDto.mUnitDto.hit = cursor.getInt(cursor.getColumnIndex("B_HIT"));
				resDto.mUnitDto.avd = cursor.getInt(cursor.getColumnIndex("B_AVD"));
				resDto.mUnitDto.crt = cursor.getInt(cursor.getColumnIndex("B_CRT"));
				resDto.mUnitDto.move = cursor.getInt(cursor.getColumnIndex("B_MOVE"));
				resDto.mUnitDto.resistFi = cursor.getInt(cursor.getColumnIndex("B_RESIST_FI"));
				resDto.mUnitDto.resistWa = cursor.getInt(cursor.getColumnIndex("B_RESIST_WA"));
				resDto.mUnitDto.resistTh = cursor.getInt(cursor.getColumnIndex("B_RESIST_TH"));
				resDto.mUnitDto.resistWi = cursor.getInt(cursor.getColumnIndex("B_RESIST_WI"));
				resDto.mUnitDto.resistDa = cursor.getInt(cursor.getColumnIndex("B_RESIST_DA"));
				resDto.mUnitDto.resistLi = cursor.getInt(cursor.getColumnIndex("B_RESIST_LI"));
				resDto.mUnitDto.resistPo = cursor.getInt(cursor.getColumnIndex("B_RESIST_PO"));
				resDto.mUnitDto.resistPh = cursor.getInt(cursor.getColumnIndex("B_RESIST_PH"));
				resDto.mUnitDto.resistSt = cursor.getInt(cursor.getColumnIndex("B_RESIST_ST"));
				resDto.mUnitDto.resistCu = cursor.getInt(cursor.getColumnIndex("B_RESIST_CU"));
				resDto.mUnitDto.resistSi = cursor.getInt(cursor.getColumnIndex("B_RESIST_SI"));
				resDto.mUnitDto.resistEl = cursor.getInt(cursor.getColumnIndex("B_RESIST_EL"));
				resDto.mUnitDto.assistCnt = cursor.getInt(cursor.getColumnIndex("B_ASSIST_CNT"));
				resDto.mUnitDto.maxLv = cursor.getInt(cursor.getColumnIndex("B_MAX_LV"));
				resDto.mUnitDto.maxHp = cursor.getInt(cursor.getColumnIndex("B_MAX_HP"));
				resDto.mUnitDto.maxAp = cursor.getInt(cursor.getColumnIndex("B_MAX_AP"));
				resDto.mUnitDto.maxPAtk = cursor.getInt(cursor.getColumnIndex("B_MAX_P_ATK"));
				resDto.mUnitDto.maxMAtk = cursor.getInt(cursor.getColumnIndex("B_MAX_M_ATK"));
				resDto.mUnitDto.maxPDef = cursor.getInt(cursor.getColumnIndex("B_MAX_P_DEF"));
				resDto.mUnitDto.maxMDef = cursor.getInt(cursor.getColumnIndex("B_MAX_M_DEF"));
				resDto.mUnitDto.maxHit = cursor.getInt(cursor.getColumnIndex("B_MAX_HIT"));
				resDto.mUnitDto.maxAvd = cursor.getInt(cursor.getColumnIndex("B_MAX_AVD"));
				resDto.mUnitDto.maxCrt = cursor.getInt(cursor.getColumnIndex("B_MAX_CRT"));
				resDto.mUnitDto.upHp = cursor.getInt(cursor.getColumnIndex("B_UP_HP"));
				resDto.mUnitDto.upAp = cursor.getInt(cursor.getColumnIndex("B_UP_AP"));
				resDto.mUnitDto.upPAtk = cursor.getInt(cursor.getColumnIndex("B_UP_P_ATK"));
				resDto.mUnitDto.upMAtk = cursor.getInt(cursor.getColumnIndex("B_UP_M_ATK"));
				resDto.mUnitDto.upPDef = cursor.getInt(cursor.getColumnIndex("B_UP_P_DEF"));
				resDto.mUnitDto.upMDef = cursor.getInt(cursor.getColumnIndex("B_UP_M_DEF"));
				resDto.mUnitDto.upHit = cursor.getInt(cursor.getColumnIndex("B_UP_HIT"));
				resDto.mUnitDto.upAvd = cursor.getInt(cursor.getColumnIndex("B_UP_AVD"));
				resDto.mUnitDto.upCrt = cursor.getInt(cursor.getColumnIndex("B_UP_CRT"));
				resDto.mUnitDto.flyFlg = cursor.getInt(cursor.getColumnIndex("B_FLY_FLG"));
				resDto.mUnitDto.waterFlg = cursor.getInt(cursor.getColumnIndex("B_WATER_FLG"));
				resDto.mUnitDto.aSkillName = cursor.getString(cursor.getColumnIndex("B_A_SKILL_NAME"));
				resDto.mUnitDto.aSkillSp = cursor.getInt(cursor.getColumnIndex("B_A_SKILL_SP"));
				resDto.mUnitDto.aSkillType = cursor.getInt(cursor.getColumnIndex("B_A_SKILL_TYPE"));
				resDto.mUnitDto.aSkillAtk = cursor.getInt(cursor.getColumnIndex("B_A_SKILL_ATK"));
				resDto.mUnitDto.aSkillHitCnt = cursor.getInt(cursor.getColumnIndex("B_A_SKILL_HIT_CNT"));
				resDto.mUnitDto.aSkillAttr = cursor.getInt(cursor.getColumnIndex("B_A_SKILL_ATTR"));
				resDto.mUnitDto.aSkillFrom = cursor.getInt(cursor.getColumnIndex("B_A_SKILL_FROM"));
				resDto.mUnitDto.aSkillTo = cursor.getInt(cursor.getColumnIndex("B_A_SKILL_TO"));
				resDto.mUnitDto.aSkillAtkUp = cursor.getInt(cursor.getColumnIndex("B_A_SKILL_ATK_UP"));
				resDto.mUnitDto.assistSkillId = cursor.getInt(cursor.getColumnIndex("B_ASSIST_SKILL_ID"));
				resDto.mUnitDto.assistSkillType = cursor.getInt(cursor.getColumnIndex("B_ASSIST_SKILL_TYPE"));
				resDto.mUnitDto.assistSkillLv = cursor.getInt(cursor.getColumnIndex("B_ASSIST_SKILL_LV"));
				resDto.mUnitDto.aiAction = cursor.getInt(cursor.getColumnIndex("B_AI_ACTION"));
				resDto.mUnitDto.rewardEquipId = cursor.getInt(cursor.getColumnIndex("B_REWARD_EQUIP_ID"));
				resDto.mUnitDto.rewardSkillId = cursor.getInt(cursor.getColumnIndex("B_REWARD_SKILL_ID"));
				resDto.mUnitDto.rewardSkillType = cursor.getInt(cursor.getColumnIndex("B_REWARD_SKILL_TYPE"));
				resDto.mUnitDto.rewardSkillLv = cursor.getInt(cursor.getColumnIndex("B_REWARD_SKILL_LV"));
				resDto.mUnitDto.comment = cursor.getString(cursor.getColumnIndex("B_COMMENT"));
				//===================================
				//ここまで取得
				//===================================

				//リストに設定
				resList.add(resDto);

				//初期化
				resDto = new UnitDto();
			}while(cursor.moveToNext());
		}
		// The cursor is closed after the last row has been copied into the list.
		cursor.close();

		// The list holds one entry per placement row, in DEPLOY_ID order.
		return resList;
	}
}
