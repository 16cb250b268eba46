/*
 * Loads support skill master rows from M_SUPPORT_SKILL and turns each row into an
 * MSupportSkillDto. The constructor prepares the inherited connection. selectList builds the
 * query, filters it by the condition's id and plate flag, runs it, and copies every row into its
 * own DTO.
 */
package com.nordemex.plex.dao.entity;

import android.content.Context;
import android.database.Cursor;

import com.nordemex.plex.dao.AbstractDao;
import com.nordemex.plex.dto.entity.MSupportSkillDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.schema.MSupportSkillSchema;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class MSupportSkillDao extends AbstractDao implements MSupportSkillSchema {
	// コンストラクタ
	public MSupportSkillDao(Context context) {
		// SQLCipher's native libraries must be loaded before any database is opened, so this step
		// happens only while the inherited connection is still unset.
		if(con == null){
			SQLiteDatabase.loadLibs(context);
			con = DBConnection.getInstance(context);
		}
	}

	public List<MSupportSkillDto> selectList(SQLiteDatabase localCon, MSupportSkillDto condition){
		// 戻り値のオブジェクトを生成
		MSupportSkillDto dto = new MSupportSkillDto();
		Cursor cursor;

		// SQL文作成
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");

		// 全カラムを抽出
		for (int i = 0; i < COLUM_LIST.length; i++) {
			sql.append(COLUM_LIST[i]);
			// Only the last column is left without a trailing comma, so columns A, B and C become
			// "A,B,C".
			if(i < COLUM_LIST.length -1)
			sql.append(",");
		}

		sql.append(" FROM ");
		sql.append("M_SUPPORT_SKILL");

		// The always-true clause lets every optional filter below start with AND.
		sql.append(" WHERE 1=1 ");

		// A null condition, or one whose two fields are both null, adds no filter and returns
		// every row.
		if(condition != null){
			if(condition.supportSkillId != null){
				sql.append(" AND ");
				sql.append("SUPPORT_SKILL_ID");
				sql.append(" = ");
				// The value goes into the SQL text as a literal and no bind arguments are passed,
				// so supportSkillId 4 adds "AND SUPPORT_SKILL_ID = 4".
				sql.append(condition.supportSkillId.toString());
			}

			if(condition.plateFlg != null){
				sql.append(" AND ");
				sql.append("PLATE_FLG");
				sql.append(" = ");
				sql.append(condition.plateFlg.toString());
			}
		}

		// SQL文実行
		if(localCon == null){
			cursor = con.getReadableDatabase("YOUR_DB_PASSWORD").rawQuery(sql.toString(), null);
		}else{
			cursor = localCon.rawQuery(sql.toString(), null);
		}

		// 戻り値オブジェクトに格納
		List<MSupportSkillDto> result = new ArrayList<MSupportSkillDto>();
		if(cursor.moveToFirst()){
			do{
				dto.supportSkillId = cursor.getInt(cursor.getColumnIndex("SUPPORT_SKILL_ID"));
				dto.name = cursor.getString(cursor.getColumnIndex("NAME"));
				dto.rank = cursor.getInt(cursor.getColumnIndex("RANK"));
				dto.plateFlg = cursor.getInt(cursor.getColumnIndex("PLATE_FLG"));
				dto.targetType = cursor.getInt(cursor.getColumnIndex("TARGET_TYPE"));
				dto.sp = cursor.getInt(cursor.getColumnIndex("SP"));
				dto.ap = cursor.getInt(cursor.getColumnIndex("AP"));
				dto.skillRange = cursor.getInt(cursor.getColumnIndex("SKILL_RANGE"));
				dto.turnCnt = cursor.getInt(cursor.getColumnIndex("TURN_CNT"));
				dto.comment = cursor.getString(cursor.getColumnIndex("COMMENT"));

				result.add(dto);
				// Each added row needs a fresh DTO, because the list keeps the object it was given
				// and a reused one would change with later rows.
				dto = new MSupportSkillDto();
			}while(cursor.moveToNext());
		}
		cursor.close();

		return result;
	}

}
