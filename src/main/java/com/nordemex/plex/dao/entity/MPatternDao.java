/*
 * Looks up layout patterns in the M_PATTERN table and returns them as MPatternDto objects holding
 * an ID, a back ID and X and Y lengths. select puts the given pattern ID into a condition DTO,
 * calls selectList and returns the first match or null. selectList filters on PATTERN_ID only when
 * it is set, queries the passed or newly opened readable database, and copies each row into a new
 * DTO.
 */
package com.nordemex.plex.dao.entity;

import android.content.Context;

import com.nordemex.plex.dao.AbstractDao;
import com.nordemex.plex.dto.entity.MPatternDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.schema.MPatternSchema;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * MPatternテーブル用のDaoクラス。
 *
 */
public class MPatternDao extends AbstractDao implements MPatternSchema {
	
	// -----------------------------------------------------------------------#
	// Constructor
	// -----------------------------------------------------------------------#

	/**
	 * コンストラクタ。
	 * 
	 * @param context コンテキスト
	 */
	public MPatternDao(Context context) {
		
		// コネクションを設定
		if (MPatternDao.con == null) {
			// The inherited static connection is created only while null, so later DAOs sharing it
			// skip library loading and setup.
			SQLiteDatabase.loadLibs(context);
			MPatternDao.con = DBConnection.getInstance(context);
		}
		
	}
	
	// -----------------------------------------------------------------------#
	// Public Methods
	// -----------------------------------------------------------------------#
	
	/**
	 * パターンを取得する。
	 * 
	 * @param db データベースクラス
	 * @param patternId パターンID
	 * 
	 * @return パターンDTO
	 */
	public MPatternDto select(SQLiteDatabase db, Integer patternId) {
		MPatternDto dto = new MPatternDto();
		
		// A null patternId leaves the condition unset, so selectList returns every pattern and
		// this method returns the first row the database gives back.
		dto.patternId = patternId;
		List<MPatternDto> dtoList = this.selectList(db, dto);
		
		// No matching row gives null, so callers must check before use.
		if (dtoList.size() > 0) {
			return dtoList.get(0);
		} else {
			return null;
		}
	}
	
	/**
	 * パターンを取得する。
	 * 
	 * @param db データベースクラス
	 * @param condition 検索条件
	 * 
	 * @return パターンDTOのリスト
	 */
	public List<MPatternDto> selectList(SQLiteDatabase db, MPatternDto condition) {
		// After each row this DTO goes into the list and is replaced, so later rows never
		// overwrite earlier entries.
		MPatternDto dto = new MPatternDto();
		
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		for(int i=0; i<COLUM_LIST.length; i++){
			sb.append(COLUM_LIST[i]);
			if (i < COLUM_LIST.length - 1) {
				sb.append(",");
			}
		}
		sb.append(" FROM ");
		sb.append("M_PATTERN");
		// 1=1 lets the optional PATTERN_ID filter start with AND.
		sb.append(" WHERE 1=1 ");
		
		if (condition != null) {
			if (condition.patternId != null) {
				sb.append(" AND ");
				sb.append("PATTERN_ID");
				sb.append(" = ");
				// patternId 4 makes the query end in "WHERE 1=1  AND PATTERN_ID = 4"; no ORDER BY
				// is added.
				sb.append(condition.patternId.toString());
			}
		}
		
		SQLiteDatabase readDb = null;
		if (db == null) {
			// A null db opens the readable database through the shared connection; a given db is
			// reused, and neither is closed here.
			readDb = MPatternDao.con.getReadableDatabase("DB_KEY_PLACEHOLDER");
		} else {
			readDb = db;
		}
		
		Cursor cursor = readDb.rawQuery(sb.toString(), null);
		List<MPatternDto> returnList = new ArrayList<MPatternDto>();
		// An empty result returns an empty list rather than null.
		if(cursor.moveToFirst()){
			do{
				dto.patternId = cursor.getInt(cursor.getColumnIndex("PATTERN_ID"));
				dto.backId = cursor.getInt(cursor.getColumnIndex("BACK_ID"));
				dto.xLength = cursor.getInt(cursor.getColumnIndex("X_LENGTH"));
				dto.yLength = cursor.getInt(cursor.getColumnIndex("Y_LENGTH"));
				
				returnList.add(dto);
				dto = new MPatternDto();
			}while(cursor.moveToNext());
		}
		// The cursor is closed once all rows are copied; the DTOs keep their own values.
		cursor.close();
		
		return returnList;
	}
	
}
