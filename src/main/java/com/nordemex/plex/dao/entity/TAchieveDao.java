/*
 * Reads and writes T_ACHIEVE, the table of achievement ids that have been reached, and joins it
 * with the M_ACHIEVE master to list every achievement with its reached state. Each method takes an
 * optional SQLiteDatabase. When that database is null, the method opens one through the
 * DBConnection held in the inherited con field; otherwise it runs on the caller's database, so
 * several calls can share one transaction. The constructor has to run first, because it loads the
 * native SQLCipher libraries and sets con.
 */
package com.nordemex.plex.dao.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.nordemex.plex.dao.AbstractDao;
import com.nordemex.plex.dto.AchieveDto;
import com.nordemex.plex.dto.entity.MAchieveDto;
import com.nordemex.plex.dto.entity.TAchieveDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.schema.MAchieveSchema;
import com.nordemex.plex.schema.TAchieveSchema;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class TAchieveDao extends AbstractDao implements TAchieveSchema {

	//=========================================================================
	// コンストラクタ
	//=========================================================================
	public TAchieveDao(Context con){
		// The native libraries are loaded and the connection fetched only while the inherited con
		// field is still null; otherwise the existing connection is kept.
		if (this.con == null) {
			SQLiteDatabase.loadLibs(con);
			this.con = DBConnection.getInstance(con);
		}
	}

	//=========================================================================
	// 達成実績情報取得(全てのデータ)
	//=========================================================================
	public List<TAchieveDto> selectAll(SQLiteDatabase db){
		// One DTO is prepared before the loop and replaced after each add, so every list entry is
		// a separate object rather than one instance overwritten by each row.
		TAchieveDto dto = new TAchieveDto();
		StringBuilder query = new StringBuilder();
		query.append("SELECT ");
		// The columns come from TAchieveSchema's COLUM_LIST and are joined with commas, with none
		// after the last. If the list held only ACHIEVE_ID, the query would read SELECT ACHIEVE_ID
		// FROM T_ACHIEVE WHERE 1=1.
		for(int i = 0; i < COLUM_LIST.length; i++){
			query.append(COLUM_LIST[i]);
			if(i < COLUM_LIST.length - 1){
				query.append(",");
			}
		}
		query.append(" FROM ");
		query.append("T_ACHIEVE");
		// WHERE 1=1 lets conditions be appended with AND without checking whether one came before;
		// none are added here, so every row is read.
		query.append(" WHERE 1=1 ");

		Cursor cursor;
		if (db == null) {
			cursor = con.getReadableDatabase("DB_PASSWORD_PLACEHOLDER").rawQuery(query.toString(), null);
		} else {
			cursor = db.rawQuery(query.toString(), null);
		}

		List<TAchieveDto> result = new ArrayList<>();
		// An empty table skips the loop and returns an empty list, not null.
		if(cursor.moveToFirst()){
			do{
				// Only ACHIEVE_ID is copied into the DTO; any other column in COLUM_LIST is
				// fetched but not mapped.
				dto.achieveId = cursor.getInt(cursor.getColumnIndex("ACHIEVE_ID"));
				result.add(dto);
				dto = new TAchieveDto();

			}while(cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	//=========================================================================
	// 達成実績コンプリートリスト取得(達成実績マスタ情報と達成実績情報をLEFT OUTER JOINしたもの)
	//=========================================================================
	public List<AchieveDto> selectList(SQLiteDatabase db
											, int achieveType){
		AchieveDto dto = new AchieveDto();
		StringBuilder query = new StringBuilder();
		query.append("SELECT ");
		// The master columns get a comma only after the first one. Every T_ACHIEVE column is then
		// appended with a leading comma, which needs the master list to be non-empty. The A_ and
		// B_ aliases keep same-named columns such as ACHIEVE_ID apart in the cursor.
		for(int i = 0; i < MAchieveSchema.COLUM_LIST.length; i++){
			if(i > 0){
				query.append(",");
			}
			query.append("A.");
			query.append(MAchieveSchema.COLUM_LIST[i]);
			query.append(" AS A_");
			query.append(MAchieveSchema.COLUM_LIST[i]);
		}
		for(int i = 0; i < TAchieveSchema.COLUM_LIST.length; i++){
			query.append(",B.");
			query.append(TAchieveSchema.COLUM_LIST[i]);
			query.append(" AS B_");
			query.append(TAchieveSchema.COLUM_LIST[i]);
		}
		query.append(" FROM ");
		query.append("M_ACHIEVE");
		query.append(" A");
		// The LEFT JOIN keeps every M_ACHIEVE row even when it has no matching T_ACHIEVE row; in
		// that case the B_ columns come back NULL.
		query.append(" LEFT JOIN ");
		query.append("T_ACHIEVE");
		query.append(" B ON ");
		query.append(" A.");
		query.append("ACHIEVE_ID");
		query.append(" = ");
		query.append(" B.");
		query.append("ACHIEVE_ID");
		query.append(" WHERE 1=1 ");

		// An achieveType from 1 to 8 keeps only masters whose matching count column is above zero;
		// for example, 4 appends AND A.TOTAL_COIN > 0. A value of 0, a negative value or any other
		// number adds no filter, so all masters are listed.
		if(achieveType > 0){
			switch(achieveType){
			case 1:
				query.append(" AND A.");
				query.append("FIGHT_CNT");
				query.append(" > 0 ");
				break;
			case 2:
				query.append(" AND A.");
				query.append("UNIT_CNT");
				query.append(" > 0 ");
				break;
			case 3:
				query.append(" AND A.");
				query.append("ENEMY_CNT");
				query.append(" > 0 ");
				break;
			case 4:
				query.append(" AND A.");
				query.append("TOTAL_COIN");
				query.append(" > 0 ");
				break;
			case 5:
				query.append(" AND A.");
				query.append("TOTAL_SP");
				query.append(" > 0 ");
				break;
			case 6:
				query.append(" AND A.");
				query.append("MAX_DAMAGE");
				query.append(" > 0 ");
				break;
			case 7:
				query.append(" AND A.");
				query.append("STAGE_CNT");
				query.append(" > 0 ");
				break;
			case 8:
				query.append(" AND A.");
				query.append("PARTY_POWER");
				query.append(" > 0 ");
				break;
			default:
				break;
			}
		}

		// Ordering by master id gives the list a fixed order whatever filter was applied.
		query.append(" ORDER BY A.ACHIEVE_ID ");

		Cursor cursor;
		if (db == null) {
			cursor = con.getReadableDatabase("DB_PASSWORD_PLACEHOLDER").rawQuery(query.toString(), null);
		} else {
			cursor = db.rawQuery(query.toString(), null);
		}

		List<AchieveDto> result = new ArrayList<>();
		if(cursor.moveToFirst()){
			do{
				dto.mAchieveDto = new MAchieveDto();
				dto.mAchieveDto.achieveId = cursor.getInt(cursor.getColumnIndex("A_ACHIEVE_ID"));
				dto.mAchieveDto.comment = cursor.getString(cursor.getColumnIndex("A_COMMENT"));
				dto.mAchieveDto.fightCnt = cursor.getInt(cursor.getColumnIndex("A_FIGHT_CNT"));
				dto.mAchieveDto.unitCnt = cursor.getInt(cursor.getColumnIndex("A_UNIT_CNT"));
				dto.mAchieveDto.enemyCnt = cursor.getInt(cursor.getColumnIndex("A_ENEMY_CNT"));
				dto.mAchieveDto.totalCoin = cursor.getInt(cursor.getColumnIndex("A_TOTAL_COIN"));
				dto.mAchieveDto.totalSp = cursor.getInt(cursor.getColumnIndex("A_TOTAL_SP"));
				dto.mAchieveDto.maxDamage = cursor.getInt(cursor.getColumnIndex("A_MAX_DAMAGE"));
				dto.mAchieveDto.stageCnt = cursor.getInt(cursor.getColumnIndex("A_STAGE_CNT"));
				dto.mAchieveDto.partyPower = cursor.getInt(cursor.getColumnIndex("A_PARTY_POWER"));
				dto.mAchieveDto.hp = cursor.getInt(cursor.getColumnIndex("A_HP"));
				dto.mAchieveDto.ap = cursor.getInt(cursor.getColumnIndex("A_AP"));
				dto.mAchieveDto.pAtk = cursor.getInt(cursor.getColumnIndex("A_P_ATK"));
				dto.mAchieveDto.mAtk = cursor.getInt(cursor.getColumnIndex("A_M_ATK"));
				dto.mAchieveDto.pDef = cursor.getInt(cursor.getColumnIndex("A_P_DEF"));
				dto.mAchieveDto.mDef = cursor.getInt(cursor.getColumnIndex("A_M_DEF"));
				dto.mAchieveDto.hit = cursor.getInt(cursor.getColumnIndex("A_HIT"));
				dto.mAchieveDto.avd = cursor.getInt(cursor.getColumnIndex("A_AVD"));
				dto.mAchieveDto.crt = cursor.getInt(cursor.getColumnIndex("A_CRT"));
				// Only a positive B_ACHIEVE_ID creates tAchieveDto. A master without a T_ACHIEVE
				// row therefore keeps tAchieveDto unset, which marks it as not yet recorded.
				int achieveId = cursor.getInt(cursor.getColumnIndex("B_ACHIEVE_ID"));
				if(achieveId > 0){
					// NULLでなければ分解
					dto.tAchieveDto = new TAchieveDto();
					dto.tAchieveDto.achieveId = achieveId;
				}
				result.add(dto);
				dto = new AchieveDto();

			}while(cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	//=========================================================================
	// 達成実績登録
	//=========================================================================
	public void insert(SQLiteDatabase db, int mAchieveId){
		// Only ACHIEVE_ID is written. insertOrThrow raises an SQLException on failure, such as a
		// constraint violation, instead of returning -1.
		ContentValues values = new ContentValues();

		// 登録内容
		values.put("ACHIEVE_ID", mAchieveId);

		// Without a caller's database, the insert runs in its own transaction. endTransaction in
		// the finally block commits only if setTransactionSuccessful was reached, so an exception
		// rolls the insert back.
		if (db == null) {
			SQLiteDatabase writable_db = con.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
			// TABLEの更新をON
			writable_db.beginTransaction();
			 try{
				// INSERT
				writable_db.insertOrThrow("T_ACHIEVE", null, values);
				// TABLEの更新の正常終了を通知
				writable_db.setTransactionSuccessful();
		    }finally{
				// TABLEの更新結果を確定(トランザクション処理終了)
		    	writable_db.endTransaction();
		    }
		} else {
			// With a caller's database, no transaction is opened here, so commit and rollback are
			// left to the caller.
			db.insertOrThrow("T_ACHIEVE", null, values);
		}
	}

}
