/*
 * Loads rows from M_UNIT_SKILL as MUnitSkillDto objects, either for one unit or for all units. The
 * constructor prepares the inherited connection. selectList builds the query, runs it, and maps
 * each row.
 */
package com.nordemex.plex.dao.entity;

import android.content.Context;

import com.nordemex.plex.dao.AbstractDao;
import com.nordemex.plex.dto.entity.MUnitSkillDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.schema.MUnitSkillSchema;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class MUnitSkillDao extends AbstractDao implements MUnitSkillSchema {
	// コンストラクタ
	public MUnitSkillDao(Context context) {
		// SQLCipher's native libraries must be loaded before any database is opened, so this runs
		// only while the inherited connection is still unset.
		if(con == null){
			SQLiteDatabase.loadLibs(context);
			con = DBConnection.getInstance(context);
		}
	}

	public List<MUnitSkillDto> selectList(SQLiteDatabase localCon, int unitId){
		// 戻り値のオブジェクトを生成
		MUnitSkillDto dto = new MUnitSkillDto();
		Cursor cursor;

		// SQL文作成
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");

		// 全カラムを抽出
		for (int i = 0; i < COLUM_LIST.length; i++) {
			sql.append(COLUM_LIST[i]);
			if(i < COLUM_LIST.length -1)
			sql.append(",");
		}

		sql.append(" FROM ");
		sql.append("M_UNIT_SKILL");

		sql.append(" WHERE 1=1 ");

		// Zero means "no filter" and returns every unit's skills, so rows whose UNIT_ID is 0
		// cannot be selected on their own. unitId 5 adds "AND UNIT_ID = 5".
		if(unitId != 0){
			sql.append(" AND ");
			sql.append("UNIT_ID");
			sql.append(" = ");
			sql.append(Integer.toString(unitId));
		}

		// 並び順を追加
		sql.append(" ORDER BY UNIT_ID, UNIT_SKILL_ID ");

		// SQL文実行
		if(localCon == null){
			cursor = con.getReadableDatabase("YOUR_DB_PASSWORD").rawQuery(sql.toString(), null);
		}else{
			cursor = localCon.rawQuery(sql.toString(), null);
		}

		// 戻り値オブジェクトに格納
		List<MUnitSkillDto> result = new ArrayList<MUnitSkillDto>();
		if(cursor.moveToFirst()){
			do{
				dto.unitSkillId = cursor.getInt(cursor.getColumnIndex("UNIT_SKILL_ID"));
				dto.unitId = cursor.getInt(cursor.getColumnIndex("UNIT_ID"));
				dto.skillId = cursor.getInt(cursor.getColumnIndex("SKILL_ID"));
				dto.skillType = cursor.getInt(cursor.getColumnIndex("SKILL_TYPE"));
				dto.awakeFlg = cursor.getInt(cursor.getColumnIndex("AWAKE_FLG"));

				result.add(dto);
				// Each added row needs a fresh DTO, because the list keeps the object it was
				// given.
				dto = new MUnitSkillDto();
			}while(cursor.moveToNext());
		}
		cursor.close();

		return result;
	}

}
