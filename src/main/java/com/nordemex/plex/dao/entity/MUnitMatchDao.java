/*
 * Loads every row of M_UNIT_MATCH as an MUnitMatchDto holding five unit ids and a set of stat
 * values. The constructor prepares the inherited connection. selectList then reads the whole table
 * in UNIT_MATCH_ID order with no filter.
 */
package com.nordemex.plex.dao.entity;

import android.content.Context;
import android.database.Cursor;

import com.nordemex.plex.dao.AbstractDao;
import com.nordemex.plex.dto.entity.MUnitMatchDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.schema.MUnitMatchSchema;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class MUnitMatchDao extends AbstractDao implements MUnitMatchSchema {
	// コンストラクタ
	public MUnitMatchDao(Context context) {
		// SQLCipher's native libraries must be loaded before any database is opened, so this runs
		// only while the inherited connection is still unset.
		if(con == null){
			SQLiteDatabase.loadLibs(context);
			con = DBConnection.getInstance(context);
		}
	}

	public List<MUnitMatchDto> selectList(SQLiteDatabase localCon){
		// 戻り値のオブジェクトを生成
		MUnitMatchDto dto = new MUnitMatchDto();
		Cursor cursor;

		// SQL文作成
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");

		// 全カラムを抽出
		for (int i = 0; i < COLUM_LIST.length; i++) {
			sql.append(COLUM_LIST[i]);
			// Only the last column is left without a trailing comma, so the select list stays
			// valid SQL.
			if(i < COLUM_LIST.length -1)
			sql.append(",");
		}

		sql.append(" FROM ");
		sql.append("M_UNIT_MATCH");

		sql.append(" WHERE 1=1 ");

		// No condition is ever appended after 1=1, so the result is always the whole table, sorted
		// by UNIT_MATCH_ID.
		sql.append(" ORDER BY UNIT_MATCH_ID");

		// SQL文実行
		if(localCon == null){
			// With no database passed in, a readable one is taken from the inherited connection.
			cursor = con.getReadableDatabase("YOUR_DB_PASSWORD").rawQuery(sql.toString(), null);
		}else{
			cursor = localCon.rawQuery(sql.toString(), null);
		}

		// 戻り値オブジェクトに格納
		List<MUnitMatchDto> result = new ArrayList<MUnitMatchDto>();
		// An empty table gives an empty list, not null.
		if(cursor.moveToFirst()){
			do{
				dto.unitMatchId = cursor.getInt(cursor.getColumnIndex("UNIT_MATCH_ID"));
				dto.unitId1 = cursor.getInt(cursor.getColumnIndex("UNIT_ID_1"));
				dto.unitId2 = cursor.getInt(cursor.getColumnIndex("UNIT_ID_2"));
				dto.unitId3 = cursor.getInt(cursor.getColumnIndex("UNIT_ID_3"));
				dto.unitId4 = cursor.getInt(cursor.getColumnIndex("UNIT_ID_4"));
				dto.unitId5 = cursor.getInt(cursor.getColumnIndex("UNIT_ID_5"));
				dto.hp = cursor.getInt(cursor.getColumnIndex("HP"));
				dto.ap = cursor.getInt(cursor.getColumnIndex("AP"));
				dto.pAtk = cursor.getInt(cursor.getColumnIndex("P_ATK"));
				dto.mAtk = cursor.getInt(cursor.getColumnIndex("M_ATK"));
				dto.pDef = cursor.getInt(cursor.getColumnIndex("P_DEF"));
				dto.mDef = cursor.getInt(cursor.getColumnIndex("M_DEF"));
				dto.hit = cursor.getInt(cursor.getColumnIndex("HIT"));
				dto.avd = cursor.getInt(cursor.getColumnIndex("AVD"));
				dto.crt = cursor.getInt(cursor.getColumnIndex("CRT"));
				dto.comment = cursor.getString(cursor.getColumnIndex("COMMENT"));

				result.add(dto);
				// Each added row needs a fresh DTO, because the list keeps the object it was given
				// and a reused one would change with later rows.
				dto = new MUnitMatchDto();
			}while(cursor.moveToNext());
		}
		cursor.close();

		return result;
	}

}
