/*
 * Reads and writes T_EQUIP rows, which hold a level, three skill slots (id, type, level) and a
 * unit id for one piece of equipment, and joins them with the M_EQUIP master rows. Each method
 * takes an optional db. When db is null, the method opens a connection from the shared con, and
 * writes run in a transaction of their own. When db is given, the statement runs on the caller's
 * connection with no transaction handling here, so a caller can group several calls into one
 * transaction. The constructor must run first, because it sets con when con is still null. SQL is
 * built as text and read back into DTOs by column name.
 */
package com.nordemex.plex.dao.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.nordemex.plex.dao.AbstractDao;
import com.nordemex.plex.dto.ConditionDto;
import com.nordemex.plex.dto.EquipDto;
import com.nordemex.plex.dto.entity.MEquipDto;
import com.nordemex.plex.dto.entity.TEquipDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.schema.MEquipSchema;
import com.nordemex.plex.schema.TEquipSchema;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class TEquipDao extends AbstractDao implements TEquipSchema{

	/**
	 * The SQLCipher native libraries are loaded before the first DBConnection is obtained; both
	 * steps are skipped once con is set.
	 */
	public TEquipDao(Context context){
    	if(con ==null){
    	    SQLiteDatabase.loadLibs(context);
    		con = DBConnection.getInstance(context);
    	}
	}

	/**
	 * SELECT
	 * @param db null:共有接続を使う　null以外：指定の接続を使う
	 * @return 全件のリスト
	 */
	public List<TEquipDto> selectAll(SQLiteDatabase db){

		// The DTO is filled for each row, added to the list and then replaced by a fresh one, so
		// every list entry is a separate object.
		TEquipDto tEquip = new TEquipDto();

		//SQL文を作成する
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		// The columns are joined with commas and no trailing comma; for example, ["EQUIP_ID","LV"]
		// gives "SELECT EQUIP_ID,LV".
		for(int i = 0 ; i < COLUM_LIST.length ; i ++){
			sql.append(COLUM_LIST[i]);
			if(i < COLUM_LIST.length -1 ){
				sql.append(",");
			}
		}
		sql.append(" FROM ");
		sql.append("T_EQUIP");

		// No condition is added after 1=1, so every T_EQUIP row is returned.
		sql.append(" WHERE 1=1 ");

		//SQL実行
		Cursor ch = null;
		if(db == null){
			// The shared connection is opened with the key string, and the database object is not
			// closed here.
			SQLiteDatabase db2 = con.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
			ch = db2.rawQuery(sql.toString(), null);
		}else{
			ch = db.rawQuery(sql.toString(), null);
		}

		List<TEquipDto> list = new ArrayList<TEquipDto>();

		//情報セット取り出し
		if(ch.moveToFirst()) {
			do {

				tEquip.equipId = ch.getInt(ch.getColumnIndex("EQUIP_ID"));
				tEquip.lv = ch.getInt(ch.getColumnIndex("LV"));
				tEquip.skillId1 = ch.getInt(ch.getColumnIndex("SKILL_ID_1"));
				tEquip.skillId2 = ch.getInt(ch.getColumnIndex("SKILL_ID_2"));
				tEquip.skillId3 = ch.getInt(ch.getColumnIndex("SKILL_ID_3"));
				tEquip.skillType1 = ch.getInt(ch.getColumnIndex("SKILL_TYPE_1"));
				tEquip.skillType2 = ch.getInt(ch.getColumnIndex("SKILL_TYPE_2"));
				tEquip.skillType3 = ch.getInt(ch.getColumnIndex("SKILL_TYPE_3"));
				tEquip.lv1 = ch.getInt(ch.getColumnIndex("LV_1"));
				tEquip.lv2 = ch.getInt(ch.getColumnIndex("LV_2"));
				tEquip.lv3 = ch.getInt(ch.getColumnIndex("LV_3"));
				tEquip.unitId = ch.getInt(ch.getColumnIndex("UNIT_ID"));

				list.add(tEquip);
				// Without this new instance, later rows would overwrite the object that was
				// already added to the list.
				tEquip = new TEquipDto();
			} while(ch.moveToNext());
		}

		//カーソルのクローズ
		ch.close();

		return list;

	}

	/**
	 * 装備情報取得
	 * @param db null:共有接続を使う　null以外：指定の接続を使う
	 * @param conditionDto 検索条件
	 * @return 装備情報のリスト
	 */
	public List<EquipDto> selectList(SQLiteDatabase db, ConditionDto conditionDto){

		List<EquipDto> list = new ArrayList<EquipDto>();

		//SQL文を作成する
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");

		//M_EQUIPカラムの取得
		for(int i = 0 ; i < MEquipSchema.COLUM_LIST.length ; i ++){
			if(i > 0){
				sql.append(",");
			}
			sql.append("A.");
			sql.append(MEquipSchema.COLUM_LIST[i]);
			sql.append(" AS ");
			sql.append("A");
			sql.append("_");
			sql.append(MEquipSchema.COLUM_LIST[i]);
		}

		//T_EQUIPカラムの取得
		for(int i = 0 ; i < TEquipSchema.COLUM_LIST.length ; i ++){
			// The comma comes before each B column, which relies on at least one A column having
			// been written first.
			sql.append(",B.");
			sql.append(TEquipSchema.COLUM_LIST[i]);
			sql.append(" AS ");
			sql.append("B");
			sql.append("_");
			sql.append(TEquipSchema.COLUM_LIST[i]);
		}

		//FROM
		sql.append(" FROM ");

		sql.append("M_EQUIP");
		sql.append(" A");
		//左外部結合
		String joinStr = " INNER JOIN ";
		if(conditionDto != null && conditionDto.isLeftJoin){
			joinStr = " LEFT JOIN ";
		}
		sql.append(joinStr);
		sql.append("T_EQUIP");
		sql.append(" B ON ");
		sql.append(" A.");
		sql.append("EQUIP_ID");
		sql.append(" = ");
		sql.append(" B.");
		sql.append("EQUIP_ID");
		sql.append(" WHERE 1=1 ");


		//ADD condition PK
		if(conditionDto != null){
			// Only a generalId above zero adds the equality filter; zero or a negative value adds
			// none.
			if(conditionDto.generalId >0 ){
				sql.append(" AND A.");
				sql.append("EQUIP_ID");
				sql.append(" = ");
				sql.append(Integer.toString(conditionDto.generalId));
			}

			// This filter can apply together with generalId, joined by AND.
			if(	conditionDto.generalIdList != null &&
					conditionDto.generalIdList.size() > 0){
				StringBuilder tmpBuffer = new StringBuilder();
				for(Integer value : conditionDto.generalIdList){
					tmpBuffer.append(",");
					tmpBuffer.append(value);
				}

				sql.append(" AND A.");
				sql.append("EQUIP_ID");
				sql.append(" IN (");
				// Each id is written with a leading comma, and substring(1) drops the first one;
				// for example, [3,7] gives ",3,7", then "3,7", then IN (3,7).
				sql.append(tmpBuffer.toString().substring(1));
				sql.append(")");
			}
		}

		//ORDER BY
		sql.append(" ORDER BY A.EQUIP_ID DESC ");



		//SQL実行
		Cursor ch = null;
		if(db == null){
			SQLiteDatabase db2 = con.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
			ch = db2.rawQuery(sql.toString(), null);
		}else{
			ch = db.rawQuery(sql.toString(), null);
		}

		//情報セット取り出し
		if(ch.moveToFirst()) {
			do {

				// A new EquipDto per row keeps the list entries independent.
				EquipDto equipDto = new EquipDto();

				equipDto.mEquipDto = new MEquipDto();
				equipDto.mEquipDto.equipId = ch.getInt(ch.getColumnIndex("A_EQUIP_ID"));
				equipDto.mEquipDto.name = ch.getString(ch.getColumnIndex("A_NAME"));
				equipDto.mEquipDto.rank = ch.getInt(ch.getColumnIndex("A_RANK"));
				equipDto.mEquipDto.skillId = ch.getInt(ch.getColumnIndex("A_SKILL_ID"));
				equipDto.mEquipDto.skillType = ch.getInt(ch.getColumnIndex("A_SKILL_TYPE"));
				equipDto.mEquipDto.lv = ch.getInt(ch.getColumnIndex("A_LV"));



				int tEquipIdTemp = ch.getInt(ch.getColumnIndex("B_EQUIP_ID"));
				// tEquipDto is filled only when B_EQUIP_ID reads above zero; otherwise it is left
				// unset, for example for left-joined masters that have no T_EQUIP row.
				if(tEquipIdTemp > 0){
					equipDto.tEquipDto = new TEquipDto();
					equipDto.tEquipDto.equipId = tEquipIdTemp;
					equipDto.tEquipDto.lv = ch.getInt(ch.getColumnIndex("B_LV"));
					equipDto.tEquipDto.skillId1 = ch.getInt(ch.getColumnIndex("B_SKILL_ID_1"));
					equipDto.tEquipDto.skillId2 = ch.getInt(ch.getColumnIndex("B_SKILL_ID_2"));
					equipDto.tEquipDto.skillId3 = ch.getInt(ch.getColumnIndex("B_SKILL_ID_3"));
					equipDto.tEquipDto.skillType1 = ch.getInt(ch.getColumnIndex("B_SKILL_TYPE_1"));
					equipDto.tEquipDto.skillType2 = ch.getInt(ch.getColumnIndex("B_SKILL_TYPE_2"));
					equipDto.tEquipDto.skillType3 = ch.getInt(ch.getColumnIndex("B_SKILL_TYPE_3"));
					equipDto.tEquipDto.lv1 = ch.getInt(ch.getColumnIndex("B_LV_1"));
					equipDto.tEquipDto.lv2 = ch.getInt(ch.getColumnIndex("B_LV_2"));
					equipDto.tEquipDto.lv3 = ch.getInt(ch.getColumnIndex("B_LV_3"));
					equipDto.tEquipDto.unitId = ch.getInt(ch.getColumnIndex("B_UNIT_ID"));
				}
				list.add(equipDto);
			} while(ch.moveToNext());
		}

		//カーソルのクローズ
		ch.close();

		return list;
	}

	/**
	 * INSERT
	 * @param db null:共有接続を使う　null以外：指定の接続を使う
	 * @param equipId 装備ID
	 */
	public void insert(SQLiteDatabase db, int equipId){

		ContentValues values = new ContentValues();

		values.put("EQUIP_ID", equipId);
		// A new record starts at level 1, and no other column is given here.
		values.put("LV", 1);

		if(db == null){
			SQLiteDatabase db2 = con.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
			db2.beginTransaction();
			try {
				// insertOrThrow raises an exception when the insert fails;
				// setTransactionSuccessful is then skipped, and endTransaction in the finally
				// block rolls the work back.
				db2.insertOrThrow("T_EQUIP", null, values);
				db2.setTransactionSuccessful();
			} finally {
				db2.endTransaction();
			}
		}else{
			// No transaction is begun here, because the caller that owns db decides when to
			// commit.
			db.insertOrThrow("T_EQUIP", null, values);
		}

	}

	/**
	 * Unlike insert, this writes every column from the given DTO as is, so a saved row can be put
	 * back unchanged.
	 */
	public void insertBackup(SQLiteDatabase db, TEquipDto backup){

		ContentValues values = new ContentValues();

		values.put("EQUIP_ID", backup.equipId);
		values.put("LV", backup.lv);
		values.put("SKILL_ID_1", backup.skillId1);
		values.put("SKILL_ID_2", backup.skillId2);
		values.put("SKILL_ID_3", backup.skillId3);
		values.put("SKILL_TYPE_1", backup.skillType1);
		values.put("SKILL_TYPE_2", backup.skillType2);
		values.put("SKILL_TYPE_3", backup.skillType3);
		values.put("LV_1", backup.lv1);
		values.put("LV_2", backup.lv2);
		values.put("LV_3", backup.lv3);
		values.put("UNIT_ID", backup.unitId);

		if(db == null){
			SQLiteDatabase db2 = con.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
			db2.beginTransaction();
			try {
				db2.insertOrThrow("T_EQUIP", null, values);
				db2.setTransactionSuccessful();
			} finally {
				db2.endTransaction();
			}
		}else{
			db.insertOrThrow("T_EQUIP", null, values);
		}

	}



	/**
	 * UPDATE
	 * @param db null:共有接続を使う　null以外：指定の接続を使う
	 * @param dto 更新内容（nullの項目は更新しない）
	 */
	public void update(SQLiteDatabase db, TEquipDto dto){

		ContentValues values = new ContentValues();

		// Each field is added only when it is non-null, so fields left null keep their stored
		// values.
		if(dto.lv != null){
			values.put("LV", dto.lv);
		}
		if(dto.skillId1 != null){
			values.put("SKILL_ID_1", dto.skillId1);
		}
		if(dto.skillId2 != null){
			values.put("SKILL_ID_2", dto.skillId2);
		}
		if(dto.skillId3 != null){
			values.put("SKILL_ID_3", dto.skillId3);
		}
		if(dto.skillType1 != null){
			values.put("SKILL_TYPE_1", dto.skillType1);
		}
		if(dto.skillType2 != null){
			values.put("SKILL_TYPE_2", dto.skillType2);
		}
		if(dto.skillType3 != null){
			values.put("SKILL_TYPE_3", dto.skillType3);
		}
		if(dto.lv1 != null){
			values.put("LV_1", dto.lv1);
		}
		if(dto.lv2 != null){
			values.put("LV_2", dto.lv2);
		}
		if(dto.lv3 != null){
			values.put("LV_3", dto.lv3);
		}
		if(dto.unitId != null){
			values.put("UNIT_ID", dto.unitId);
		}

		// The target row is chosen by the DTO's equipId.
		String where = "EQUIP_ID" + " = " + dto.equipId;

		if(db == null){
			SQLiteDatabase db2 = con.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
			db2.beginTransaction();
			try {
				db2.update("T_EQUIP", values, where, null);
				db2.setTransactionSuccessful();
			} finally {
				db2.endTransaction();
			}
		}else{
			db.update("T_EQUIP", values, where, null);
		}
	}


	/**
	 * ユニットの情報をまっさらに
	 * @param db null:共有接続を使う　null以外：指定の接続を使う
	 * @param equipId 装備ID
	 */
	public void clearUnit(SQLiteDatabase db, int equipId){

		ContentValues values = new ContentValues();

		// Only UNIT_ID is set to 0; the level and skill columns are left as they are.
		values.put("UNIT_ID", 0);

		String where = "EQUIP_ID" + " = " + equipId;

		if(db == null){
			SQLiteDatabase db2 = con.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
			db2.beginTransaction();
			try {
				db2.update("T_EQUIP", values, where, null);
				db2.setTransactionSuccessful();
			} finally {
				db2.endTransaction();
			}
		}else{
			db.update("T_EQUIP", values, where, null);
		}

	}

}
