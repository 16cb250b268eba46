/*
 * Reads and writes T_STAGE rows and joins them with M_STAGE rows to build StageInfoDto lists for
 * one STAGE_TYPE. selectList keeps only stages that have a T_STAGE row and fills every field.
 * selectAllList keeps every master stage of the type, fills a few fields, and leaves tStageDto
 * null where no T_STAGE row exists. The constructor must run first so the connection helper
 * exists. Each method opens its own database, with its own transaction for writes, when db is
 * null, or runs on the caller's database and transaction otherwise.
 */
package com.nordemex.plex.dao.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.nordemex.plex.dao.AbstractDao;
import com.nordemex.plex.dto.StageInfoDto;
import com.nordemex.plex.dto.entity.MStageDto;
import com.nordemex.plex.dto.entity.TStageDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.schema.MStageSchema;
import com.nordemex.plex.schema.TStageSchema;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class TStageDao extends AbstractDao implements TStageSchema {

	// 暗号化DBのパスフレーズ
	private static final String DB_PASSPHRASE = "YOUR_DB_PASSPHRASE";

	/**
	 * SQLCipher's native libraries must be loaded before any encrypted database is opened. That
	 * happens here, with the connection helper fetch, only while the inherited con is still null.
	 */
	public TStageDao(Context context) {
		if(con == null) {
			SQLiteDatabase.loadLibs(context);
			con = DBConnection.getInstance(context);
		}
	}


	/**
	 * T_STAGEを全件取得する
	 * @param db
	 * @return T_STAGEのリスト
	 */
	public List<TStageDto> selectAll(SQLiteDatabase db) {

		// T_STAGEのエンティティを取得する
		Cursor c = null;
		TStageDto entity = new TStageDto();

		// SQL文の設定
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		for(int i = 0; i < COLUM_LIST.length; i++) {
			sql.append(COLUM_LIST[i]);
			if( i < COLUM_LIST.length - 1 ) {
				sql.append(",");
			}
		}
		sql.append(" FROM ");
		sql.append("T_STAGE");
		// WHERE 1=1 adds no filter, so every T_STAGE row is returned; an empty table gives an
		// empty list.
		sql.append(" WHERE 1=1 ");

		// SQLの実行
		if( db == null ) {
			db = con.getReadableDatabase(DB_PASSPHRASE);
			c = db.rawQuery(sql.toString(), null);
		}else {
			c = db.rawQuery(sql.toString(), null);
		}

		// 結果セットを作成する
		List<TStageDto> resultList = new ArrayList<TStageDto>();
		if(c.moveToFirst()) {
			do {
				entity.stageId = c.getInt(c.getColumnIndex("STAGE_ID"));
				entity.normal = c.getInt(c.getColumnIndex("NORMAL"));
				entity.hard = c.getInt(c.getColumnIndex("HARD"));
				entity.normalTurn = c.getInt(c.getColumnIndex("NORMAL_TURN"));
				entity.hardTurn = c.getInt(c.getColumnIndex("HARD_TURN"));
				entity.normalDamage = c.getInt(c.getColumnIndex("NORMAL_DAMAGE"));
				entity.hardDamage = c.getInt(c.getColumnIndex("HARD_DAMAGE"));
				resultList.add(entity);
				// A fresh DTO after each add keeps list elements distinct objects.
				entity = new TStageDto();
			} while(c.moveToNext());
		}
		c.close();

		return resultList;
	}

	/**
	 * M_STAGEとT_STAGEを全件取得する
	 * @param db
	 * @param stageType
	 * @return マスタ＋データのリスト
	 */
	public List<StageInfoDto> selectList(SQLiteDatabase db, int stageType) {

		List<StageInfoDto> ret = new ArrayList<StageInfoDto>();
		StageInfoDto stageInfoDto;

		// SQL文の設定
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		for(int i = 0; i < MStageSchema.COLUM_LIST.length; i++) {
			if(i > 0) {
				sql.append(",");
			}
			// Both tables share column names such as STAGE_ID, so every column is aliased with an
			// A_ or B_ prefix. This lets getColumnIndex find each one unambiguously, e.g.
			// "A.STAGE_ID AS A_STAGE_ID".
			sql.append("A.");
			sql.append(MStageSchema.COLUM_LIST[i]);
			sql.append(" AS A_");
			sql.append(MStageSchema.COLUM_LIST[i]);
		}
		for(int i = 0; i < TStageSchema.COLUM_LIST.length; i++) {
			// Each T_STAGE column starts with a comma because the master columns always come
			// first, giving "...,B.STAGE_ID AS B_STAGE_ID,B.NORMAL AS B_NORMAL,...".
			sql.append(",B.");
			sql.append(TStageSchema.COLUM_LIST[i]);
			sql.append(" AS B_");
			sql.append(TStageSchema.COLUM_LIST[i]);
		}
		sql.append(" FROM ");
		sql.append("M_STAGE");
		sql.append(" A");
		// INNER JOIN drops master stages with no T_STAGE row. Putting the STAGE_TYPE test in ON
		// filters the same as WHERE would for an inner join.
		sql.append(" INNER JOIN ");
		sql.append("T_STAGE");
		sql.append(" B ON ");
		sql.append(" A.");
		sql.append("STAGE_ID");
		sql.append(" = ");
		sql.append(" B.");
		sql.append("STAGE_ID");
		sql.append(" AND A.");
		sql.append("STAGE_TYPE");
		sql.append(" = ");
		// stageType is appended as a number, e.g. 2 gives "... AND A.STAGE_TYPE = 2 ORDER BY
		// A.STAGE_ID DESC", highest stage ID first.
		sql.append(stageType);
		sql.append(" ORDER BY A.STAGE_ID DESC ");

		// SQLの実行
		Cursor c = null;
		if( db == null ) {
			db = con.getReadableDatabase(DB_PASSPHRASE);
			c = db.rawQuery(sql.toString(), null);
		}else {
			c = db.rawQuery(sql.toString(), null);
		}
		
		if(c.moveToFirst()) {
			do {
				// Dtoオブジェクトを作成
				stageInfoDto = new StageInfoDto();

				// Mastar
				stageInfoDto.mStageDto = new MStageDto();
				// Values are read by alias name, so every name here needs a matching column in
				// MStageSchema.COLUM_LIST under the A_ prefix.
				stageInfoDto.mStageDto.stageId = c.getInt(c.getColumnIndex("A_" + "STAGE_ID"));
				stageInfoDto.mStageDto.worldId = c.getInt(c.getColumnIndex("A_" + "WORLD_ID"));
				stageInfoDto.mStageDto.stageType = c.getInt(c.getColumnIndex("A_" + "STAGE_TYPE"));
				stageInfoDto.mStageDto.patternId = c.getInt(c.getColumnIndex("A_" + "PATTERN_ID"));
				stageInfoDto.mStageDto.unitId = c.getInt(c.getColumnIndex("A_" + "UNIT_ID"));
				stageInfoDto.mStageDto.no = c.getInt(c.getColumnIndex("A_" + "NO"));
				stageInfoDto.mStageDto.name = c.getString(c.getColumnIndex("A_" + "NAME"));
				stageInfoDto.mStageDto.turnCnt = c.getInt(c.getColumnIndex("A_" + "TURN_CNT"));
				stageInfoDto.mStageDto.posX1 = c.getInt(c.getColumnIndex("A_" + "POS_X_1"));
				stageInfoDto.mStageDto.posX2 = c.getInt(c.getColumnIndex("A_" + "POS_X_2"));
				stageInfoDto.mStageDto.posX3 = c.getInt(c.getColumnIndex("A_" + "POS_X_3"));
				stageInfoDto.mStageDto.posX4 = c.getInt(c.getColumnIndex("A_" + "POS_X_4"));
				stageInfoDto.mStageDto.posY1 = c.getInt(c.getColumnIndex("A_" + "POS_Y_1"));
				stageInfoDto.mStageDto.posY2 = c.getInt(c.getColumnIndex("A_" + "POS_Y_2"));
				stageInfoDto.mStageDto.posY3 = c.getInt(c.getColumnIndex("A_" + "POS_Y_3"));
				stageInfoDto.mStageDto.posY4 = c.getInt(c.getColumnIndex("A_" + "POS_Y_4"));
				stageInfoDto.mStageDto.clearType = c.getInt(c.getColumnIndex("A_" + "CLEAR_TYPE"));
				stageInfoDto.mStageDto.retryFlg = c.getInt(c.getColumnIndex("A_" + "RETRY_FLG"));
				stageInfoDto.mStageDto.coin = c.getInt(c.getColumnIndex("A_" + "COIN"));
				stageInfoDto.mStageDto.normalGem = c.getInt(c.getColumnIndex("A_" + "NORMAL_GEM"));
				stageInfoDto.mStageDto.hardGem = c.getInt(c.getColumnIndex("A_" + "HARD_GEM"));
				stageInfoDto.mStageDto.equipId = c.getInt(c.getColumnIndex("A_" + "EQUIP_ID"));
				stageInfoDto.mStageDto.skillId = c.getInt(c.getColumnIndex("A_" + "SKILL_ID"));
				stageInfoDto.mStageDto.skillType = c.getInt(c.getColumnIndex("A_" + "SKILL_TYPE"));
				stageInfoDto.mStageDto.skillLv = c.getInt(c.getColumnIndex("A_" + "SKILL_LV"));
				stageInfoDto.mStageDto.itemType = c.getInt(c.getColumnIndex("A_" + "ITEM_TYPE"));
				stageInfoDto.mStageDto.sort = c.getInt(c.getColumnIndex("A_" + "SORT"));
				stageInfoDto.mStageDto.comment = c.getString(c.getColumnIndex("A_" + "COMMENT"));

				// Data
				boolean dataExistsFlg = false;
				// A stored T_STAGE row is recognised by a positive B_STAGE_ID. Otherwise tStageDto
				// stays null, and callers must check it before use.
				long stageId = c.getInt(c.getColumnIndex("B_" + "STAGE_ID"));
				if(stageId > 0) {
					dataExistsFlg = true;
				}
				if(dataExistsFlg) {
					stageInfoDto.tStageDto = new TStageDto();
					stageInfoDto.tStageDto.stageId = c.getInt(c.getColumnIndex("B_" + "STAGE_ID"));
					stageInfoDto.tStageDto.normal = c.getInt(c.getColumnIndex("B_" + "NORMAL"));
					stageInfoDto.tStageDto.hard = c.getInt(c.getColumnIndex("B_" + "HARD"));
					stageInfoDto.tStageDto.normalTurn = c.getInt(c.getColumnIndex("B_" + "NORMAL_TURN"));
					stageInfoDto.tStageDto.hardTurn = c.getInt(c.getColumnIndex("B_" + "HARD_TURN"));
					stageInfoDto.tStageDto.normalDamage = c.getInt(c.getColumnIndex("B_" + "NORMAL_DAMAGE"));
					stageInfoDto.tStageDto.hardDamage = c.getInt(c.getColumnIndex("B_" + "HARD_DAMAGE"));
				}

				// 追加
				ret.add(stageInfoDto);
			} while(c.moveToNext());
		}

		c.close();

		return ret;
	}

	/**
	 * M_STAGEの存在すべてのステージを取得する
	 * @param db
	 * @param stageType
	 * @return マスタ＋データのリスト
	 */
	public List<StageInfoDto> selectAllList(SQLiteDatabase db, int stageType) {

		List<StageInfoDto> ret = new ArrayList<StageInfoDto>();
		StageInfoDto stageInfoDto;


		// SQL文の設定
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		for(int i = 0; i < MStageSchema.COLUM_LIST.length; i++) {
			if(i > 0) {
				sql.append(",");
			}
			sql.append("A.");
			sql.append(MStageSchema.COLUM_LIST[i]);
			sql.append(" AS A_");
			sql.append(MStageSchema.COLUM_LIST[i]);
		}
		for(int i = 0; i < TStageSchema.COLUM_LIST.length; i++) {
			sql.append(",B.");
			sql.append(TStageSchema.COLUM_LIST[i]);
			sql.append(" AS B_");
			sql.append(TStageSchema.COLUM_LIST[i]);
		}
		sql.append(" FROM ");
		sql.append("M_STAGE");
		sql.append(" A");
		// LEFT JOIN keeps every master stage; a stage without a T_STAGE row gets NULL in all B_
		// columns.
		sql.append(" LEFT JOIN ");
		sql.append("T_STAGE");
		sql.append(" B ON ");
		sql.append(" A.");
		sql.append("STAGE_ID");
		sql.append(" = ");
		sql.append(" B.");
		sql.append("STAGE_ID");
		// Here the type test is in WHERE, not ON. In a left join an ON condition would still keep
		// master rows of other types, while WHERE removes them.
		sql.append(" WHERE A." + "STAGE_TYPE" + " = ");
		sql.append(stageType);
		// Rows come in ascending master NO order, unlike selectList's descending STAGE_ID.
		sql.append(" ORDER BY A.NO ASC ");


		// SQLの実行
		Cursor c = null;
		if( db == null ) {
			db = con.getReadableDatabase(DB_PASSPHRASE);
			c = db.rawQuery(sql.toString(), null);
		}else {
			c = db.rawQuery(sql.toString(), null);
		}

		if(c.moveToFirst()) {
			do {
				// Dtoオブジェクトを作成
				stageInfoDto = new StageInfoDto();

				// Mastar
				stageInfoDto.mStageDto = new MStageDto();
				// Only stage, world and type are filled from the master; the other MStageDto
				// fields keep their defaults although the query selects them.
				stageInfoDto.mStageDto.stageId = c.getInt(c.getColumnIndex("A_" + "STAGE_ID"));
				stageInfoDto.mStageDto.worldId = c.getInt(c.getColumnIndex("A_" + "WORLD_ID"));
				stageInfoDto.mStageDto.stageType = c.getInt(c.getColumnIndex("A_" + "STAGE_TYPE"));

				// Data
				boolean dataExistsFlg = false;
				// A NULL B_STAGE_ID reads as 0 through getInt, so unmatched stages keep tStageDto
				// null. A matched stage, e.g. one with a T_STAGE row for STAGE_ID 12, gets a
				// tStageDto holding only stageId and normal.
				long stageId = c.getInt(c.getColumnIndex("B_" + "STAGE_ID"));
				if(stageId > 0) {
					dataExistsFlg = true;
				}
				if(dataExistsFlg) {
					stageInfoDto.tStageDto = new TStageDto();
					stageInfoDto.tStageDto.stageId = c.getInt(c.getColumnIndex("B_" + "STAGE_ID"));
					stageInfoDto.tStageDto.normal = c.getInt(c.getColumnIndex("B_" + "NORMAL"));
				}

				// 追加
				ret.add(stageInfoDto);
			} while(c.moveToNext());
		}

		c.close();

		return ret;
	}

	/**
	 * T_STAGEの通過済みレコード数を取得する
	 * @param db
	 * @return T_STAGE通過済みレコード数
	 */
	public int getCount(SQLiteDatabase db) {
		Cursor c = null;
		String sql;

		// SQL文の設定
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT COUNT(*) AS CNT FROM ");
		sb.append("T_STAGE");
		// Only rows whose NORMAL equals 1 are counted. Rows still at the 0 written by insert(db,
		// stageId) are not.
		sb.append(" WHERE NORMAL = 1");
		sql = sb.toString();

		// SQLの実行
		if( db == null ) {
			db = con.getReadableDatabase(DB_PASSPHRASE);
			c = db.rawQuery(sql, null);
		}else {
			c = db.rawQuery(sql, null);
		}

		int ret = 0;
		// COUNT(*) always returns one row, so ret becomes the count, 0 for an empty table.
		if(c.moveToFirst()) {
			ret = c.getInt(c.getColumnIndex("CNT"));
		}

		c.close();

		return(ret);
	}

	/**
	 * T_STAGEにステージ番号（ユニークキー）だけを指定し、レコードを挿入する
	 * @param db
	 * @param stageId
	 */
	public void insert(SQLiteDatabase db, int stageId) {

		ContentValues values = new ContentValues();

		// Only STAGE_ID comes from the caller and every other column starts at 0. getCount
		// therefore skips this stage until update sets NORMAL to 1.
		values.put("STAGE_ID", stageId);
		values.put("NORMAL", 0);
		values.put("HARD",0);
		values.put("NORMAL_TURN",0);
		values.put("HARD_TURN",0);
		values.put("NORMAL_DAMAGE",0);
		values.put("HARD_DAMAGE",0);

		if( db == null ) {

			// トランザクションを開始する
			db = con.getWritableDatabase(DB_PASSPHRASE);
			db.beginTransaction();

			try {
				// If the table rejects the row, e.g. a duplicate STAGE_ID under a unique
				// constraint, insertOrThrow throws. The finally block then ends the transaction
				// unmarked, rolling it back.
				db.insertOrThrow("T_STAGE", null, values);
				db.setTransactionSuccessful();
			}
			finally {
				db.endTransaction();
			}

		} else {
			// 呼び出し元のトランザクション内で実行する
			db.insertOrThrow("T_STAGE", null, values);
		}
	}

	/**
	 * T_STAGEにレコードを挿入する
	 * @param db
	 * @param entity
	 */
	public void insertBackup(SQLiteDatabase db, TStageDto entity) {

		ContentValues values = new ContentValues();

		// Unlike insert(db, stageId), every column is copied from the entity as given; a null
		// field is stored as SQL NULL.
		values.put("STAGE_ID", entity.stageId);
		values.put("NORMAL", entity.normal);
		values.put("HARD", entity.hard);
		values.put("NORMAL_TURN", entity.normalTurn);
		values.put("HARD_TURN", entity.hardTurn);
		values.put("NORMAL_DAMAGE", entity.normalDamage);
		values.put("HARD_DAMAGE", entity.hardDamage);

		if( db == null ) {

			// トランザクションを開始する
			db = con.getWritableDatabase(DB_PASSPHRASE);
			db.beginTransaction();

			try {
				db.insertOrThrow("T_STAGE", null, values);
				db.setTransactionSuccessful();
			}
			finally {
				db.endTransaction();
			}

		} else {
			// 呼び出し元のトランザクション内で実行する
			db.insertOrThrow("T_STAGE", null, values);
		}
	}

	/**
	 * Only non-null fields enter the SET list, so a null leaves the stored value untouched. For
	 * example, normal 1 and normalTurn 8 with the rest null update just NORMAL and NORMAL_TURN for
	 * the row whose STAGE_ID equals entity.stageId.
	 */
	public void update(SQLiteDatabase db, TStageDto entity) {

		// 登録データ
		ContentValues values = new ContentValues();
		if(entity.normal != null) {
			values.put("NORMAL", entity.normal);
		}
		if(entity.hard != null) {
			values.put("HARD", entity.hard);
		}
		if(entity.normalTurn != null) {
			values.put("NORMAL_TURN", entity.normalTurn);
		}
		if(entity.hardTurn != null) {
			values.put("HARD_TURN", entity.hardTurn);
		}
		if(entity.normalDamage != null) {
			values.put("NORMAL_DAMAGE", entity.normalDamage);
		}
		if(entity.hardDamage != null) {
			values.put("HARD_DAMAGE", entity.hardDamage);
		}

		// Where句
		StringBuilder whereClause = new StringBuilder();
		whereClause.append("STAGE_ID");
		whereClause.append(" = ");
		whereClause.append(entity.stageId);

		if( db == null ) {

			db = con.getWritableDatabase(DB_PASSPHRASE);
			db.beginTransaction();

			try {
				// No row is created when none matches. The returned row count is ignored, so
				// callers are not told whether a row was changed.
				db.update("T_STAGE", values, whereClause.toString(), null);
				db.setTransactionSuccessful();
			}
			finally {
				db.endTransaction();
			}

		} else {
			// 呼び出し元のトランザクション内で実行する
			db.update("T_STAGE", values, whereClause.toString(), null);
		}
	}
}
