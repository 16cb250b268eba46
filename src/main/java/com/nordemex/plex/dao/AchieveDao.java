/*
 * Reads achievement rows by joining M_ACHIEVE with T_ACHIEVE on ACHIEVE_ID. Each row becomes an
 * AchieveDto whose MAchieveDto is filled and whose TAchieveDto is set only when the joined row
 * exists. The constructor sets up the shared static connection on first use. selectAchieveList
 * then runs either on the caller's database or on a readable one opened from that connection.
 */
package com.nordemex.plex.dao;

import android.content.Context;

import com.nordemex.plex.dto.AchieveDto;
import com.nordemex.plex.dto.ConditionDto;
import com.nordemex.plex.dto.entity.MAchieveDto;
import com.nordemex.plex.dto.entity.TAchieveDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.schema.MAchieveSchema;
import com.nordemex.plex.schema.TAchieveSchema;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class AchieveDao extends AbstractDao{

	// コンストラクタ
	public AchieveDao(Context tmpCtx){
		// Only while the shared static field is still null does a constructor load the SQLCipher
		// native libraries and create the connection; later DAOs of any subclass reuse it.
		if(con == null){
			SQLiteDatabase.loadLibs(tmpCtx);
			con = DBConnection.getInstance(tmpCtx);
		}
	}

	/**
	 * 実績リスト取得
	 *
	 * @param db			データベース
	 * @param conditionDto	検索条件
	 * @return 実績リスト
	 */
	public List<AchieveDto> selectAchieveList(SQLiteDatabase db,ConditionDto conditionDto){
		// SQL作成
		AchieveDto achieveDto = new AchieveDto();

		// SELECT文
		// AS：リネーム(2つ取得するので)
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		// M_Schema
		for(int i = 0; i < MAchieveSchema.COLUM_LIST.length; i++){
			// Each master column is written as MA.X AS MA_X with a trailing comma, which the T
			// columns that follow make valid; the prefixes let same-named columns of both tables
			// be read apart.
			sql.append("MA.");
			sql.append(MAchieveSchema.COLUM_LIST[i]);
			sql.append(" AS ");
			sql.append("MA_");
			sql.append(MAchieveSchema.COLUM_LIST[i]);
			sql.append(",");
		}
		// T_Schema
		for(int i = 0; i < TAchieveSchema.COLUM_LIST.length; i++){
			sql.append("TA.");
			sql.append(TAchieveSchema.COLUM_LIST[i]);
			sql.append(" AS ");
			sql.append("TA_");
			sql.append(TAchieveSchema.COLUM_LIST[i]);
			// The last T column gets no comma, so the select list ends right before FROM, e.g.
			// columns A and B give TA.A AS TA_A,TA.B AS TA_B.
			if(i != TAchieveSchema.COLUM_LIST.length - 1 ){
				sql.append(",");
			}
		}

		sql.append(" FROM ");
		sql.append(" M_ACHIEVE MA ");
		// isLeftJoin keeps master achievements that have no T_ACHIEVE row, and their TA_ columns
		// come back NULL. Otherwise, including when conditionDto is null, only achievements
		// present in both tables are returned.
		if(conditionDto != null && conditionDto.isLeftJoin){
			sql.append(" LEFT JOIN ");
		}else{
			sql.append(" INNER JOIN ");
		}
		sql.append(" T_ACHIEVE TA ");
		sql.append(" ON MA.ACHIEVE_ID = TA.ACHIEVE_ID ");

		// WHERE句
		// 実績ID
		sql.append(" WHERE 1=1 ");
		// WHERE 1=1 lets this optional filter always start with AND. A generalId of 0 or less, or
		// a null conditionDto, selects every achievement; the id is an int and is appended as is,
		// e.g. 7 adds AND MA.ACHIEVE_ID = 7.
		if(conditionDto != null && conditionDto.generalId > 0){
			sql.append(" AND ");
			sql.append("MA.ACHIEVE_ID");
			sql.append(" = ");
			sql.append(conditionDto.generalId);
		}

		Cursor cursor = null;
		// With db null the query runs on a readable database opened from the shared connection
		// with the key below; a passed-in db is used as is.
		if(db == null){
			String key = "DB_PASSPHRASE_PLACEHOLDER";
			cursor = con.getReadableDatabase(key).rawQuery(sql.toString(), null);
		}else{
			cursor = db.rawQuery(sql.toString(), null);
		}

		// 汎化DTO群をDaoDtoにそれぞれ挿入
		List<AchieveDto> retList = new ArrayList<AchieveDto>();
		if(cursor.moveToFirst()){
			do{
				achieveDto.mAchieveDto = new MAchieveDto();
				// 汎化処理
				achieveDto.mAchieveDto.achieveId 	= cursor.getInt(cursor.getColumnIndex("MA_ACHIEVE_ID"));
				achieveDto.mAchieveDto.comment 	= cursor.getString(cursor.getColumnIndex("MA_COMMENT"));
				achieveDto.mAchieveDto.unitCnt 	= cursor.getInt(cursor.getColumnIndex("MA_UNIT_CNT"));
				achieveDto.mAchieveDto.enemyCnt 	= cursor.getInt(cursor.getColumnIndex("MA_ENEMY_CNT"));
				achieveDto.mAchieveDto.totalCoin 	= cursor.getInt(cursor.getColumnIndex("MA_TOTAL_COIN"));
				achieveDto.mAchieveDto.totalSp 	= cursor.getInt(cursor.getColumnIndex("MA_TOTAL_SP"));
				achieveDto.mAchieveDto.maxDamage 	= cursor.getInt(cursor.getColumnIndex("MA_MAX_DAMAGE"));
				achieveDto.mAchieveDto.stageCnt 	= cursor.getInt(cursor.getColumnIndex("MA_STAGE_CNT"));
				achieveDto.mAchieveDto.hp 		= cursor.getInt(cursor.getColumnIndex("MA_HP"));
				achieveDto.mAchieveDto.ap 		= cursor.getInt(cursor.getColumnIndex("MA_AP"));
				achieveDto.mAchieveDto.pAtk 		= cursor.getInt(cursor.getColumnIndex("MA_P_ATK"));
				achieveDto.mAchieveDto.mAtk 		= cursor.getInt(cursor.getColumnIndex("MA_M_ATK"));
				achieveDto.mAchieveDto.pDef 		= cursor.getInt(cursor.getColumnIndex("MA_P_DEF"));
				achieveDto.mAchieveDto.mDef 		= cursor.getInt(cursor.getColumnIndex("MA_M_DEF"));
				achieveDto.mAchieveDto.hit 		= cursor.getInt(cursor.getColumnIndex("MA_HIT"));
				achieveDto.mAchieveDto.avd 		= cursor.getInt(cursor.getColumnIndex("MA_AVD"));
				achieveDto.mAchieveDto.crt 		= cursor.getInt(cursor.getColumnIndex("MA_CRT"));
				// TA_ACHIEVE_ID is NULL for left-joined rows without a T_ACHIEVE match, and then
				// tAchieveDto is not assigned.
				if(!cursor.isNull(cursor.getColumnIndex("TA_ACHIEVE_ID"))){
					achieveDto.tAchieveDto = new TAchieveDto();
					achieveDto.tAchieveDto.achieveId = cursor.getInt(cursor.getColumnIndex("TA_ACHIEVE_ID"));
				}
				retList.add(achieveDto);
				// A fresh AchieveDto is made after each add, so list entries never share one
				// object.
				achieveDto = new AchieveDto();
			}while(cursor.moveToNext());
		}

		cursor.close();

		// When the query finds no rows, the result is an empty list rather than null.
		return retList;
	}

}
