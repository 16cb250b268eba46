/*
 * Turns the unit-skill rows read by TUnitSkillDao.selectAll into SkillDto objects, copying tid,
 * unit id, skill id, type and level. The Context is kept so that the inner DAO can be built on
 * each call. The shared connection is set up on first construction.
 */
package com.nordemex.plex.dao;

import android.content.Context;

import com.nordemex.plex.dao.entity.TUnitSkillDao;
import com.nordemex.plex.dto.ConditionDto;
import com.nordemex.plex.dto.SkillDto;
import com.nordemex.plex.dto.entity.TUnitSkillDto;
import com.nordemex.plex.helper.DBConnection;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SkillDao extends AbstractDao{

	private Context tmpCtx;
	// コンストラクタ
	public SkillDao(Context tmpCtx){
		this.tmpCtx = tmpCtx;
		if(con == null){
			SQLiteDatabase.loadLibs(tmpCtx);
			con = DBConnection.getInstance(tmpCtx);
		}
	}

	/**
	 * スキルリスト取得
	 *
	 * @param db			データベース
	 * @param conditionDto	検索条件
	 * @return スキルリスト
	 */
	public List<SkillDto> selectUnitSkillList(SQLiteDatabase db,ConditionDto conditionDto){

		List<TUnitSkillDto> tUnitSkillList = new TUnitSkillDao(tmpCtx).selectAll(db, conditionDto);
		// A null list from selectAll is returned as null, while an empty list gives an empty
		// SkillDto list.
		if(tUnitSkillList != null){
			List<SkillDto> skillList = new ArrayList<SkillDto>();
			for(TUnitSkillDto tUnitSkill : tUnitSkillList){
				SkillDto skillDto = new SkillDto();
				skillDto.tid = tUnitSkill.tid;
				skillDto.unitId = tUnitSkill.unitId;
				skillDto.skillId = tUnitSkill.skillId;
				skillDto.skillType = tUnitSkill.skillType;
				skillDto.skillLv = tUnitSkill.skillLv;
				skillList.add(skillDto);
			}
			return skillList;
		}
		else{
			return null;
		}
	}

}
