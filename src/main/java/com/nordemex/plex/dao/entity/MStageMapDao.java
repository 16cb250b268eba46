/*
 * Reads stage-map cells from the M_STAGE_MAP table into MStageMapDto objects holding an ID,
 * pattern ID, X and Y position and map type. The constructor prepares the shared connection once.
 * selectList adds an equality test for the stage map ID and pattern ID when the condition sets
 * them, queries the passed or newly opened readable database, and copies each row into its own
 * DTO.
 */
package com.nordemex.plex.dao.entity;

import android.content.Context;

import com.nordemex.plex.dao.AbstractDao;
import com.nordemex.plex.dto.entity.MStageMapDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.schema.MStageMapSchema;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * MStageMapテーブル用のDaoクラス。
 *
 */
public class MStageMapDao extends AbstractDao implements MStageMapSchema {
	
	// -----------------------------------------------------------------------#
	// Constructor
	// -----------------------------------------------------------------------#

	/**
	 * コンストラクタ。
	 * 
	 * @param context コンテキスト
	 */
	public MStageMapDao(Context context) {
		
		// コネクションを設定
		if (MStageMapDao.con == null) {
			// Guarded by the inherited static connection being null, so setup runs once and the
			// connection is shared with the other DAOs using that field.
			SQLiteDatabase.loadLibs(context);
			MStageMapDao.con = DBConnection.getInstance(context);
		}
		
	}
	
	// -----------------------------------------------------------------------#
	// Public Methods
	// -----------------------------------------------------------------------#

	/**
	 * ステージマップを取得する。
	 * 
	 * @param db データベースクラス
	 * @param condition 検索条件
	 * 
	 * @return ステージマップDTOのリスト
	 */
	public List<MStageMapDto> selectList(SQLiteDatabase db, MStageMapDto condition) {
		
		// Each row fills this DTO before it is listed and replaced, so list entries stay separate.
		MStageMapDto dto = new MStageMapDto();
		
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		for(int i=0; i<COLUM_LIST.length; i++){
			sb.append(COLUM_LIST[i]);
			if (i < COLUM_LIST.length - 1) {
				sb.append(",");
			}
		}
		sb.append(" FROM ");
		sb.append("M_STAGE_MAP");
		// 1=1 lets either filter below start with AND; a null condition, or one with neither field
		// set, returns the whole table.
		sb.append(" WHERE 1=1 ");
		
		// 条件を検索
		if (condition != null) {
			if (condition.stageMapId != null) {
				sb.append(" AND ");
				sb.append("STAGE_MAP_ID");
				sb.append(" = ");
				sb.append(condition.stageMapId.toString());
			}
			if (condition.patternId != null) {
				sb.append(" AND ");
				sb.append("PATTERN_ID");
				sb.append(" = ");
				// patternId 3 alone gives "WHERE 1=1  AND PATTERN_ID = 3", which returns every
				// cell of that pattern; no ORDER BY is added, so row order is left to the
				// database.
				sb.append(condition.patternId.toString());
			}
		}
		
		SQLiteDatabase readDb = null;
		if (db == null) {
			// A null db opens the readable database through the shared connection; a passed-in db
			// is used as is, and neither is closed here.
			readDb = MStageMapDao.con.getReadableDatabase("DB_KEY_PLACEHOLDER");
		} else {
			readDb = db;
		}
		
		Cursor cursor = readDb.rawQuery(sb.toString(), null);
		List<MStageMapDto> results = new ArrayList<MStageMapDto>();
		
		// No matching rows gives an empty list.
		if(cursor.moveToFirst()) {
			do {
				dto.stageMapId = cursor.getInt(cursor.getColumnIndex("STAGE_MAP_ID"));
				dto.patternId = cursor.getInt(cursor.getColumnIndex("PATTERN_ID"));
				dto.posX = cursor.getInt(cursor.getColumnIndex("POS_X"));
				dto.posY = cursor.getInt(cursor.getColumnIndex("POS_Y"));
				dto.mapType = cursor.getInt(cursor.getColumnIndex("MAP_TYPE"));
				
				results.add(dto);
				dto = new MStageMapDto();
			} while(cursor.moveToNext());
		}
		// Only the cursor is closed; the database stays open for later queries.
		cursor.close();
		
		return results;
		
	}

}
