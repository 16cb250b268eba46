/*
 * Looks up equipment rows in the M_EQUIP table and returns them as MEquipDto objects. select wraps
 * selectList: it puts the equip ID into a condition DTO and returns the first match or null.
 * selectList adds an EQUIP_ID filter when one is set, queries the passed or newly opened readable
 * database, and copies each row into a new DTO. The constructor prepares the shared static
 * connection on first use.
 */
package com.nordemex.plex.dao.entity;

import android.content.Context;

import com.nordemex.plex.dao.AbstractDao;
import com.nordemex.plex.dto.entity.MEquipDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.schema.MEquipSchema;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * MEquipテーブル用のDaoクラス。
 *
 */
public class MEquipDao extends AbstractDao implements MEquipSchema {
	
	// -----------------------------------------------------------------------#
	// Constructor
	// -----------------------------------------------------------------------#

	/**
	 * コンストラクタ。
	 * 
	 * @param context コンテキスト
	 */
	public MEquipDao(Context context) {
		
		// コネクションを設定
		if (MEquipDao.con == null) {
			// Skipped once the inherited static connection is set, so setup happens only once
			// across the DAOs sharing it.
			SQLiteDatabase.loadLibs(context);
			MEquipDao.con = DBConnection.getInstance(context);
		}
		
	}
	
	// -----------------------------------------------------------------------#
	// Public Methods
	// -----------------------------------------------------------------------#

	/**
	 * 装備を取得する。
	 * 
	 * @param db データベースクラス
	 * @param equipId 装備ID
	 * 
	 * @return 装備DTO
	 */
	public MEquipDto select(SQLiteDatabase db, Integer equipId) {
		MEquipDto dto = new MEquipDto();
		// A null equipId leaves the condition empty, so selectList returns the whole table and
		// this method returns whichever row comes first.
		dto.equipId = equipId;
		List<MEquipDto> dtoList = this.selectList(db, dto);
		
		// No row for the ID gives null, not an empty DTO.
		if (dtoList.size() > 0) {
			return dtoList.get(0);
		} else {
			return null;
		}
	}
	
	/**
	 * 装備を取得する。
	 * 
	 * @param db データベースクラス
	 * @param condition 検索条件
	 * 
	 * @return 装備DTOのリスト
	 */
	public List<MEquipDto> selectList(SQLiteDatabase db, MEquipDto condition) {
		// Each row fills this DTO, then a new one replaces it, so list entries are separate
		// objects.
		MEquipDto dto = new MEquipDto();
		
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		for(int i=0; i<COLUM_LIST.length; i++){
			sb.append(COLUM_LIST[i]);
			if (i < COLUM_LIST.length - 1) {
				sb.append(",");
			}
		}
		sb.append(" FROM ");
		sb.append("M_EQUIP");
		// 1=1 lets the optional EQUIP_ID filter start with AND.
		sb.append(" WHERE 1=1 ");
		
		if (condition != null) {
			if (condition.equipId != null) {
				sb.append(" AND ");
				sb.append("EQUIP_ID");
				sb.append(" = ");
				// equipId 7 makes the query end in "WHERE 1=1  AND EQUIP_ID = 7".
				sb.append(condition.equipId.toString());
			}
		}
		
		SQLiteDatabase readDb = null;
		if (db == null) {
			// A null db opens the readable database through the shared connection; a given db is
			// reused, and neither is closed here.
			readDb = MEquipDao.con.getReadableDatabase("DB_KEY_PLACEHOLDER");
		} else {
			readDb = db;
		}
		
		Cursor cursor = readDb.rawQuery(sb.toString(), null);
		List<MEquipDto> returnList = new ArrayList<MEquipDto>();
		
		// An empty result returns an empty list.
		if(cursor.moveToFirst()){
			do{
				dto.equipId = cursor.getInt(cursor.getColumnIndex("EQUIP_ID"));
				dto.name = cursor.getString(cursor.getColumnIndex("NAME"));
				dto.rank = cursor.getInt(cursor.getColumnIndex("RANK"));
				dto.skillId = cursor.getInt(cursor.getColumnIndex("SKILL_ID"));
				dto.skillType = cursor.getInt(cursor.getColumnIndex("SKILL_TYPE"));
				dto.lv = cursor.getInt(cursor.getColumnIndex("LV"));
				
				returnList.add(dto);
				dto = new MEquipDto();			
			}while(cursor.moveToNext());
		}
		// Only the cursor is closed; the values were already copied into the DTOs.
		cursor.close();
		
		return returnList;
	}

}
