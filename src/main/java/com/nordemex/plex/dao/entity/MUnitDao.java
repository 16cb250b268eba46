/*
 * Loads unit master rows from M_UNIT and turns each row into an MUnitDto with its stats, growth
 * values, resistances, skill data and rewards. The constructor prepares the inherited connection.
 * selectList builds one SELECT over the schema's columns, limits it to a list of unit ids when a
 * list is given, sorts by UNIT_ID and maps every row. select wraps one id in a list, calls
 * selectList, and returns the first match or null.
 */
package com.nordemex.plex.dao.entity;

import android.content.Context;

import com.nordemex.plex.dao.AbstractDao;
import com.nordemex.plex.dto.entity.MUnitDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.schema.MUnitSchema;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class MUnitDao extends AbstractDao implements MUnitSchema{
	// コンストラクタ
	public MUnitDao(Context context) {
		// SQLCipher's native libraries must be loaded before any database is opened, so this
		// happens only while the inherited connection is still unset.
		if(con == null){
			SQLiteDatabase.loadLibs(context);
			con = DBConnection.getInstance(context);
		}
	}

	public MUnitDto select(SQLiteDatabase localCon, Integer unitId){
		// リストを生成
		List<Integer> condition = new ArrayList<Integer>();
		// A null unitId is appended as the text "null", so the query becomes "UNIT_ID IN (null)".
		// That matches no rows, and the method returns null.
		condition.add(unitId);

		// DtoをList格納状態で取得
		List<MUnitDto> dtoList = selectList(localCon, condition);

		// 結果を返却
		if(dtoList.size() > 0){
			return dtoList.get(0);
		}else{
			return null;
		}
	}
	
	/**
	 * A null unitIdList means no filter, and every unit comes back in UNIT_ID order. A non-empty
	 * list limits the result to those ids.
	 */
	public List<MUnitDto> selectList(SQLiteDatabase localCon, List<Integer> unitIdList){
		// 戻り値のオブジェクトを生成
		MUnitDto dto = new MUnitDto();
		Cursor cursor;

		// SQL文作成
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");

		// 全カラムを抽出
		for (int i = 0; i < COLUM_LIST.length; i++) {
			sql.append(COLUM_LIST[i]);
			// Only the last column is left without a trailing comma, so the list joins into one
			// comma-separated select list.
			if(i < COLUM_LIST.length -1)
			sql.append(",");
		}

		sql.append(" FROM ");
		sql.append("M_UNIT");

		// The always-true clause lets the optional IN filter be added with a plain AND.
		sql.append(" WHERE 1=1 ");

		// 条件=====================================
		if(unitIdList != null){
			// リストで渡されたidをカンマ区切りで連結
			StringBuilder in = new StringBuilder();
			// Every id is preceded by a comma, so ids 3 and 7 build ",3,7".
			for (Integer idTmp : unitIdList) {
				in.append(",");
				in.append(idTmp);
			}

			// 一覧を追加
			sql.append(" AND ");
			sql.append("UNIT_ID");
			sql.append(" IN (");
			// Dropping the first character removes the leading comma: ",3,7" becomes "3,7", giving
			// "UNIT_ID IN (3,7)". On an empty list the builder is empty, substring(1) throws
			// StringIndexOutOfBoundsException, and so a list must hold at least one id.
			sql.append(in.toString().substring(1));
			sql.append(")");
		}

		// SQL文実行
		sql.append(" ORDER BY UNIT_ID ");
		// When the caller passes a database it already holds open, the query runs there. Otherwise
		// a readable database is taken from the inherited connection.
		if(localCon == null){
			cursor = con.getReadableDatabase("YOUR_DB_PASSWORD").rawQuery(sql.toString(), null);
		}else{
			cursor = localCon.rawQuery(sql.toString(), null);
		}

		// 戻り値オブジェクトに格納
		List<MUnitDto> result = new ArrayList<MUnitDto>();
		// With no rows, moveToFirst fails, the loop never runs, and an empty list is returned
		// rather than null.
		if(cursor.moveToFirst()){
			do{
				// Columns are looked up by name, so the order of COLUM_LIST does not matter. Every
				// name read here must still be one of the selected columns.
				dto.unitId = cursor.getInt(cursor.getColumnIndex("UNIT_ID"));
				dto.name = cursor.getString(cursor.getColumnIndex("NAME"));
				dto.rank = cursor.getInt(cursor.getColumnIndex("RANK"));
				dto.raceType = cursor.getInt(cursor.getColumnIndex("RACE_TYPE"));
				dto.hp = cursor.getInt(cursor.getColumnIndex("HP"));
				dto.ap = cursor.getInt(cursor.getColumnIndex("AP"));
				dto.pAtk = cursor.getInt(cursor.getColumnIndex("P_ATK"));
				dto.mAtk = cursor.getInt(cursor.getColumnIndex("M_ATK"));
				dto.pDef = cursor.getInt(cursor.getColumnIndex("P_DEF"));
				dto.mDef = cursor.getInt(cursor.getColumnIndex("M_DEF"));
				dto.hit = cursor.getInt(cursor.getColumnIndex("HIT"));
				dto.avd = cursor.getInt(cursor.getColumnIndex("AVD"));
				dto.crt = cursor.getInt(cursor.getColumnIndex("CRT"));
				dto.move = cursor.getInt(cursor.getColumnIndex("MOVE"));
				dto.resistFi = cursor.getInt(cursor.getColumnIndex("RESIST_FI"));
				dto.resistWa = cursor.getInt(cursor.getColumnIndex("RESIST_WA"));
				dto.resistTh = cursor.getInt(cursor.getColumnIndex("RESIST_TH"));
				dto.resistWi = cursor.getInt(cursor.getColumnIndex("RESIST_WI"));
				dto.resistDa = cursor.getInt(cursor.getColumnIndex("RESIST_DA"));
				dto.resistLi = cursor.getInt(cursor.getColumnIndex("RESIST_LI"));
				dto.resistPo = cursor.getInt(cursor.getColumnIndex("RESIST_PO"));
				dto.resistPh = cursor.getInt(cursor.getColumnIndex("RESIST_PH"));
				dto.resistSt = cursor.getInt(cursor.getColumnIndex("RESIST_ST"));
				dto.resistCu = cursor.getInt(cursor.getColumnIndex("RESIST_CU"));
				dto.resistSi = cursor.getInt(cursor.getColumnIndex("RESIST_SI"));
				dto.resistEl = cursor.getInt(cursor.getColumnIndex("RESIST_EL"));
				dto.assistCnt = cursor.getInt(cursor.getColumnIndex("ASSIST_CNT"));
				dto.maxLv = cursor.getInt(cursor.getColumnIndex("MAX_LV"));
				dto.maxHp = cursor.getInt(cursor.getColumnIndex("MAX_HP"));
				dto.maxAp = cursor.getInt(cursor.getColumnIndex("MAX_AP"));
				dto.maxPAtk = cursor.getInt(cursor.getColumnIndex("MAX_P_ATK"));
				dto.maxMAtk = cursor.getInt(cursor.getColumnIndex("MAX_M_ATK"));
				dto.maxPDef = cursor.getInt(cursor.getColumnIndex("MAX_P_DEF"));
				dto.maxMDef = cursor.getInt(cursor.getColumnIndex("MAX_M_DEF"));
				dto.maxHit = cursor.getInt(cursor.getColumnIndex("MAX_HIT"));
				dto.maxAvd = cursor.getInt(cursor.getColumnIndex("MAX_AVD"));
				dto.maxCrt = cursor.getInt(cursor.getColumnIndex("MAX_CRT"));
				dto.upHp = cursor.getInt(cursor.getColumnIndex("UP_HP"));
				dto.upAp = cursor.getInt(cursor.getColumnIndex("UP_AP"));
				dto.upPAtk = cursor.getInt(cursor.getColumnIndex("UP_P_ATK"));
				dto.upMAtk = cursor.getInt(cursor.getColumnIndex("UP_M_ATK"));
				dto.upPDef = cursor.getInt(cursor.getColumnIndex("UP_P_DEF"));
				dto.upMDef = cursor.getInt(cursor.getColumnIndex("UP_M_DEF"));
				dto.upHit = cursor.getInt(cursor.getColumnIndex("UP_HIT"));
				dto.upAvd = cursor.getInt(cursor.getColumnIndex("UP_AVD"));
				dto.upCrt = cursor.getInt(cursor.getColumnIndex("UP_CRT"));
				dto.flyFlg = cursor.getInt(cursor.getColumnIndex("FLY_FLG"));
				dto.waterFlg = cursor.getInt(cursor.getColumnIndex("WATER_FLG"));
				dto.aSkillName = cursor.getString(cursor.getColumnIndex("A_SKILL_NAME"));
				dto.aSkillSp = cursor.getInt(cursor.getColumnIndex("A_SKILL_SP"));
				dto.aSkillType = cursor.getInt(cursor.getColumnIndex("A_SKILL_TYPE"));
				dto.aSkillAtk = cursor.getInt(cursor.getColumnIndex("A_SKILL_ATK"));
				dto.aSkillHitCnt = cursor.getInt(cursor.getColumnIndex("A_SKILL_HIT_CNT"));
				dto.aSkillAttr = cursor.getInt(cursor.getColumnIndex("A_SKILL_ATTR"));
				dto.aSkillFrom = cursor.getInt(cursor.getColumnIndex("A_SKILL_FROM"));
				dto.aSkillTo = cursor.getInt(cursor.getColumnIndex("A_SKILL_TO"));
				dto.aSkillAtkUp = cursor.getInt(cursor.getColumnIndex("A_SKILL_ATK_UP"));
				dto.assistSkillId = cursor.getInt(cursor.getColumnIndex("ASSIST_SKILL_ID"));
				dto.assistSkillType = cursor.getInt(cursor.getColumnIndex("ASSIST_SKILL_TYPE"));
				dto.assistSkillLv = cursor.getInt(cursor.getColumnIndex("ASSIST_SKILL_LV"));
				dto.aiAction = cursor.getInt(cursor.getColumnIndex("AI_ACTION"));
				dto.rewardEquipId = cursor.getInt(cursor.getColumnIndex("REWARD_EQUIP_ID"));
				dto.rewardSkillId = cursor.getInt(cursor.getColumnIndex("REWARD_SKILL_ID"));
				dto.rewardSkillType = cursor.getInt(cursor.getColumnIndex("REWARD_SKILL_TYPE"));
				dto.rewardSkillLv = cursor.getInt(cursor.getColumnIndex("REWARD_SKILL_LV"));
				dto.comment = cursor.getString(cursor.getColumnIndex("COMMENT"));

				result.add(dto);
				// Each added row needs a fresh DTO, because the list keeps the object it was given
				// and a reused one would change with later rows.
				dto = new MUnitDto();
			}while(cursor.moveToNext());
		}
		cursor.close();

		return result;
	}

}
