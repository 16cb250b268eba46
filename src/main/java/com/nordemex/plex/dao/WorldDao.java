/*
 * Reads world-map cells by left-joining M_WORLD_MAP with T_WORLD_MAP on WORLD_MAP_ID, so every
 * master cell is returned whether or not it has a T_WORLD_MAP row. Each row becomes a WorldMapDto
 * whose MWorldMapDto is filled and whose TWorldMapDto is set only when the joined row exists.
 * Column names come from the two schema classes and carry MWM_ and TWM_ prefixes, so that columns
 * present in both tables can be told apart when read back.
 */
package com.nordemex.plex.dao;

import android.content.Context;

import com.nordemex.plex.dto.WorldMapDto;
import com.nordemex.plex.dto.entity.MWorldMapDto;
import com.nordemex.plex.dto.entity.TWorldMapDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.schema.MWorldMapSchema;
import com.nordemex.plex.schema.TWorldMapSchema;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class WorldDao extends AbstractDao{

	// コンストラクタ
	public WorldDao(Context tmpCtx){
		// Same first-use setup as the other DAOs: the static connection is created only while it
		// is still null.
		if(con == null){
			SQLiteDatabase.loadLibs(tmpCtx);
			con = DBConnection.getInstance(tmpCtx);
		}
	}

	/**
	 * ワールドマップリスト取得
	 *
	 * @param db			データベース
	 * @param mWorldParam	検索条件
	 * @return ワールドマップリスト
	 */
	public List<WorldMapDto> selectWorldMapList(SQLiteDatabase db,MWorldMapDto mWorldParam){
		// SQL作成
		WorldMapDto worldPlaneMapDto = new WorldMapDto();

		// SELECT文
		// MWM_：リネーム(2つ取得するので)
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		// M_Schema
		for(int i = 0; i < MWorldMapSchema.COLUM_LIST.length; i++){
			// Each master column is written as MWM.X AS MWM_X with a trailing comma, which the T
			// columns that follow make valid.
			sql.append("MWM.");
			sql.append(MWorldMapSchema.COLUM_LIST[i]);
			sql.append(" AS ");
			sql.append("MWM_");
			sql.append(MWorldMapSchema.COLUM_LIST[i]);
			sql.append(",");
		}
		// T_Schema
		for(int i = 0; i < TWorldMapSchema.COLUM_LIST.length; i++){
			sql.append("TWM.");
			sql.append(TWorldMapSchema.COLUM_LIST[i]);
			sql.append(" AS ");
			sql.append("TWM_");
			sql.append(TWorldMapSchema.COLUM_LIST[i]);
			// The last T column gets no comma, so the select list ends right before FROM.
			if(i != TWorldMapSchema.COLUM_LIST.length - 1){
				sql.append(",");
			}
		}

		sql.append(" FROM ");
		sql.append(" M_WORLD_MAP MWM ");
		sql.append(" LEFT JOIN T_WORLD_MAP TWM ");
		sql.append(" ON MWM.WORLD_MAP_ID = TWM.WORLD_MAP_ID ");

		// WHERE句
		// ワールドID
		sql.append(" WHERE 1=1 ");
		// A null parameter or a null worldId leaves the query unfiltered, so every map cell is
		// returned. Otherwise the Integer is written into the SQL, e.g. worldId 3 adds AND
		// WORLD_ID = 3.
		if(mWorldParam != null && mWorldParam.worldId != null){
			sql.append(" AND ");
			sql.append("WORLD_ID");
			sql.append(" = ");
			sql.append(mWorldParam.worldId.toString());
		}

		Cursor cursor = null;
		// With db null a readable database is opened from the shared connection with the key
		// below; a passed-in db is used as is.
		if(db == null){
			String key = "DB_PASSPHRASE_PLACEHOLDER";
			cursor = con.getReadableDatabase(key).rawQuery(sql.toString(), null);
		}else{
			cursor = db.rawQuery(sql.toString(), null);
		}

		// 汎化DTO群をDaoDtoにそれぞれ挿入
		List<WorldMapDto> retList = new ArrayList<WorldMapDto>();
		if(cursor.moveToFirst()){
			do{
				worldPlaneMapDto.mWorldMapDto = new MWorldMapDto();
				// 汎化処理
				worldPlaneMapDto.mWorldMapDto.worldMapId 		= cursor.getInt(cursor.getColumnIndex("MWM_WORLD_MAP_ID"));
				worldPlaneMapDto.mWorldMapDto.worldId 			= cursor.getInt(cursor.getColumnIndex("MWM_WORLD_ID"));
				worldPlaneMapDto.mWorldMapDto.posX 			= cursor.getInt(cursor.getColumnIndex("MWM_POS_X"));
				worldPlaneMapDto.mWorldMapDto.posY 			= cursor.getInt(cursor.getColumnIndex("MWM_POS_Y"));
				worldPlaneMapDto.mWorldMapDto.moveFlg 			= cursor.getInt(cursor.getColumnIndex("MWM_MOVE_FLG"));
				worldPlaneMapDto.mWorldMapDto.eventType 		= cursor.getInt(cursor.getColumnIndex("MWM_EVENT_TYPE"));
				worldPlaneMapDto.mWorldMapDto.moveWorldId 		= cursor.getInt(cursor.getColumnIndex("MWM_MOVE_WORLD_ID"));

				worldPlaneMapDto.mWorldMapDto.unitId 			= cursor.getInt(cursor.getColumnIndex("MWM_UNIT_ID"));
				worldPlaneMapDto.mWorldMapDto.stageId 			= cursor.getInt(cursor.getColumnIndex("MWM_STAGE_ID"));
				worldPlaneMapDto.mWorldMapDto.coin 			= cursor.getInt(cursor.getColumnIndex("MWM_COIN"));
				worldPlaneMapDto.mWorldMapDto.gem 				= cursor.getInt(cursor.getColumnIndex("MWM_GEM"));
				worldPlaneMapDto.mWorldMapDto.equipId 			= cursor.getInt(cursor.getColumnIndex("MWM_EQUIP_ID"));
				worldPlaneMapDto.mWorldMapDto.skillId 			= cursor.getInt(cursor.getColumnIndex("MWM_SKILL_ID"));
				worldPlaneMapDto.mWorldMapDto.skillType 		= cursor.getInt(cursor.getColumnIndex("MWM_SKILL_TYPE"));
				worldPlaneMapDto.mWorldMapDto.skillLv 			= cursor.getInt(cursor.getColumnIndex("MWM_SKILL_LV"));

				// TWM_WORLD_MAP_ID is NULL only when the left join found no T_WORLD_MAP row, so
				// tWorldMapDto is created, with its map, unit and stage ids, only for cells that
				// have one.
				if(!cursor.isNull(cursor.getColumnIndex("TWM_WORLD_MAP_ID"))){
					worldPlaneMapDto.tWorldMapDto = new TWorldMapDto();
					worldPlaneMapDto.tWorldMapDto.worldMapId = cursor.getInt(cursor.getColumnIndex("TWM_WORLD_MAP_ID"));
					worldPlaneMapDto.tWorldMapDto.unitId 	 = cursor.getInt(cursor.getColumnIndex("TWM_UNIT_ID"));
					worldPlaneMapDto.tWorldMapDto.stageId 	 = cursor.getInt(cursor.getColumnIndex("TWM_STAGE_ID"));
				}
				retList.add(worldPlaneMapDto);
				// A new WorldMapDto follows each add, so list entries never share one object.
				worldPlaneMapDto = new WorldMapDto();
			}while(cursor.moveToNext());
		}

		cursor.close();

		// When no cell matches, the result is an empty list rather than null.
		return retList;
	}

}
