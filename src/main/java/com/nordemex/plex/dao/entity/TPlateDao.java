/*
 * Reads and writes T_PLATE rows in the SQLCipher-encrypted database. Each row maps to a TPlateDto,
 * or for listing to a PlateDto that also carries the matching skill master from Global's lookup
 * maps. The constructor must run first so the connection helper exists. Every method takes an
 * optional database. When it is null the method opens one itself with the passphrase, and writes
 * wrap themselves in their own transaction. When it is given, the statement runs directly, so the
 * caller's transaction decides commit or rollback.
 */
package com.nordemex.plex.dao.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.nordemex.plex.dao.AbstractDao;
import com.nordemex.plex.dto.ConditionDto;
import com.nordemex.plex.dto.PlateDto;
import com.nordemex.plex.dto.entity.TPlateDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.schema.TPlateSchema;
import com.nordemex.plex.util.DateUtil;
import com.nordemex.plex.util.Global;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class TPlateDao extends AbstractDao implements TPlateSchema {

	// 暗号化DBのパスフレーズ
	private static final String DB_PASSPHRASE = "YOUR_DB_PASSPHRASE";

	/**
	 * SQLCipher's native libraries must be loaded before any encrypted database is opened. That
	 * happens here, with DBConnection.getInstance, only while the inherited con is still null.
	 */
	public TPlateDao(Context context) {
		if(con == null) {
			SQLiteDatabase.loadLibs(context);
			con = DBConnection.getInstance(context);
		}
	}


	/**
	 * T_PLATEを全件取得する
	 * @param db
	 * @return T_PLATEのリスト
	 */
	public List<TPlateDto> selectAll(SQLiteDatabase db) {

		// T_PLATEのエンティティを取得する
		Cursor c = null;
		TPlateDto entity = new TPlateDto();

		// SQL文の設定
		StringBuilder sql = new StringBuilder();
		// Columns come from TPlateSchema.COLUM_LIST, joined with commas and no trailing comma,
		// e.g. three names give "SELECT A,B,C". Every name the mapping below reads must be in that
		// list.
		sql.append("SELECT ");
		for(int i = 0; i < COLUM_LIST.length; i++) {
			sql.append(COLUM_LIST[i]);
			if( i < COLUM_LIST.length - 1 ) {
				sql.append(",");
			}
		}
		sql.append(" FROM ");
		sql.append("T_PLATE");
		// WHERE 1=1 matches every row and lets selectList append AND clauses without checking
		// whether a condition came first.
		sql.append(" WHERE 1=1 ");

		// SQLの実行
		if( db == null ) {
			// With no caller database, a readable one is opened with the passphrase; only the
			// cursor is closed afterwards.
			db = con.getReadableDatabase(DB_PASSPHRASE);
			c = db.rawQuery(sql.toString(), null);
		}else {
			c = db.rawQuery(sql.toString(), null);
		}

		// 結果セットを作成する
		List<TPlateDto> resultList = new ArrayList<TPlateDto>();
		if(c.moveToFirst()) {
			do {
				entity.plateId = c.getInt(c.getColumnIndex("PLATE_ID"));
				entity.skillId = c.getInt(c.getColumnIndex("SKILL_ID"));
				entity.skillType = c.getInt(c.getColumnIndex("SKILL_TYPE"));
				entity.skillLv = c.getInt(c.getColumnIndex("SKILL_LV"));
				entity.rank = c.getInt(c.getColumnIndex("RANK"));
				entity.insDate = DateUtil.string2date(c.getString(c.getColumnIndex("INS_DATE")), "yyyy/MM/dd HH:mm:ss");
				resultList.add(entity);
				// A fresh DTO after each add keeps every list element a separate object rather
				// than many references to one reused instance.
				entity = new TPlateDto();
			} while(c.moveToNext());
		}
		c.close();

		// An empty table yields an empty list, not null.
		return resultList;
	}
	
	/**
	 * 条件を指定してT_PLATEを取得する
	 * @param db
	 * @param conditionDto
	 * @return プレートのリスト
	 */
	public List<PlateDto> selectList(SQLiteDatabase db, ConditionDto conditionDto) {
        
		// T_PLATEのエンティティを取得する
		Cursor c = null;
		PlateDto entity = new PlateDto();
		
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
		sql.append("T_PLATE");
		sql.append(" WHERE 1=1 ");
		
		// ---------------------------
		// ソート制御
		// ---------------------------
		if(conditionDto != null) {
			// ID指定
			if(conditionDto.generalId > 0) {
				// Only a positive generalId filters by PLATE_ID. Example: generalId 5 with sort 1
				// gives "... WHERE 1=1  AND PLATE_ID = 5 ORDER BY RANK ASC, INS_DATE ASC".
				sql.append(" AND ");
				sql.append("PLATE_ID");
				sql.append(" = ");
	            sql.append( Integer.toString(conditionDto.generalId));
			}
			// データソートのみ
			if(conditionDto.sort > 0) {
				// The ascending order applies only when sort is positive. A non-null condition
				// with sort 0 or less adds no ORDER BY.
				sql.append(" ORDER BY ");
				sql.append("RANK");
				sql.append(" ASC, ");
				sql.append("INS_DATE");
				sql.append(" ASC ");
			}
		}	else {
			// A null condition means no filter and the reverse order: highest RANK first, newest
			// INS_DATE first among equal ranks.
			sql.append(" ORDER BY ");
			sql.append("RANK");
			sql.append(" DESC, ");
			// INS_DATE is stored as yyyy/MM/dd HH:mm:ss text, whose fixed-width fields make string
			// order match time order.
			sql.append("INS_DATE");
			sql.append(" DESC ");
		}
		
		// SQLの実行
		if( db == null ) {
			db = con.getReadableDatabase(DB_PASSPHRASE);
			c = db.rawQuery(sql.toString(), null);
		}else {
			c = db.rawQuery(sql.toString(), null);
		}
		
		// 結果セットを作成する
		List<PlateDto> resultList = new ArrayList<PlateDto>();
		if(c.moveToFirst()) {
			do {
				entity.tPlateDto = new TPlateDto();
				entity.tPlateDto.plateId = c.getInt(c.getColumnIndex("PLATE_ID"));
				entity.tPlateDto.skillId = c.getInt(c.getColumnIndex("SKILL_ID"));
				entity.tPlateDto.skillType = c.getInt(c.getColumnIndex("SKILL_TYPE"));
				entity.tPlateDto.skillLv = c.getInt(c.getColumnIndex("SKILL_LV"));
				entity.tPlateDto.rank = c.getInt(c.getColumnIndex("RANK"));
				entity.tPlateDto.insDate = DateUtil.string2date(c.getString(c.getColumnIndex("INS_DATE")), "yyyy/MM/dd HH:mm:ss");
				// The skill fields are copied up from the nested TPlateDto so the PlateDto exposes
				// them directly.
				entity.skillId = entity.tPlateDto.skillId;
				entity.skillType = entity.tPlateDto.skillType;
				entity.skillLv = entity.tPlateDto.skillLv;
				
				  // skillType picks the Global map that supplies the skill DTO: 1 battle, 2
				  // support, 3 passive. Any other type leaves all three null, and a skillId
				  // missing from the chosen map also gives null.
				  if(entity.skillType == 1) {
                    entity.mBattleSkillDto = Global.mBattleSkillDtoMap.get((entity.skillId));
                } else if(entity.skillType == 2) {
                    entity.mSupportSkillDto = Global.mSupportSkillDtoMap.get((entity.skillId));
                } else if(entity.skillType == 3) {
                    entity.mPassiveSkillDto = Global.mPassiveSkillDtoMap.get((entity.skillId));
                }
				
				// 結果を追加する
				resultList.add(entity);
				entity = new PlateDto();
			} while(c.moveToNext());
		}
		c.close();
		
		return resultList;
	}

	
	/**
	 * T_PLATEにレコードを挿入する
	 * @param db
	 * @param entity
	 */
	public void insert(SQLiteDatabase db, TPlateDto entity) {
		
		ContentValues values = new ContentValues();
		// PLATE_ID is written only when positive; null or 0 leaves the column out, so its value
		// comes from the table definition.
		if(entity.plateId != null && entity.plateId > 0) {
			values.put("PLATE_ID", entity.plateId);
		} 
		values.put("SKILL_ID", entity.skillId);
		values.put("SKILL_TYPE", entity.skillType);
		// Skill level is kept only within 1..10 and anything else is stored as 1: 7 stays 7, while
		// 0 or 12 become 1.
		values.put("SKILL_LV", entity.skillLv > 0 && entity.skillLv <= 10 ? entity.skillLv : 1);
		values.put("RANK", entity.rank);
		// INS_DATE is always the current time, in the format the selects parse; entity.insDate is
		// not used.
		values.put("INS_DATE", DateUtil.date2string(new Date(),"yyyy/MM/dd HH:mm:ss"));
		if(db == null) {
			// トランザクションを開始する
			db = con.getWritableDatabase(DB_PASSPHRASE);
			// If insertOrThrow throws, setTransactionSuccessful is skipped. endTransaction in
			// finally then rolls the insert back and the exception propagates.
			db.beginTransaction();

			try {
				db.insertOrThrow("T_PLATE", null, values);
				db.setTransactionSuccessful();
			}
			finally {
				db.endTransaction();
			}
		} else {
			// 呼び出し元のトランザクション内で実行する
			db.insertOrThrow("T_PLATE", null, values);
		}
	}

	/**
	 * T_PLATEのレコードを削除する
	 * @param db
	 * @param cardId
	 */
	public void delete(SQLiteDatabase db, Integer cardId) {
		
		String whereClause = "";
		// A null cardId leaves the where clause empty, which puts no condition on the delete, so
		// every T_PLATE row is removed. Otherwise it becomes e.g. "PLATE_ID = 8".
		if(cardId != null) {
			whereClause = "PLATE_ID" + " = " + cardId.toString();
		}
		
		if(db == null) {
			// トランザクションを開始する
			db = con.getWritableDatabase(DB_PASSPHRASE);
			db.beginTransaction();

			try {
				db.delete("T_PLATE", whereClause, null);
				db.setTransactionSuccessful();
			}
			finally {
				db.endTransaction();
			}
		} else {
			// 呼び出し元のトランザクション内で実行する
			db.delete("T_PLATE", whereClause, null);
		}
	}

	
}
