/*
 * Reads and writes the T_WORLD_SHOP table in the SQLCipher database. It also joins M_WORLD_SHOP
 * with T_WORLD_SHOP, pairing each master shop entry with its T_WORLD_SHOP row when one exists.
 * Every method takes an optional SQLiteDatabase. With null, it opens its own handle from con,
 * which the constructor set up. Otherwise it runs on the caller's handle, so the work can share
 * the caller's transaction. The constructor must run first, because it loads the SQLCipher native
 * libraries and obtains con.
 */
package com.nordemex.plex.dao.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.nordemex.plex.dao.AbstractDao;
import com.nordemex.plex.dto.WorldShopDto;
import com.nordemex.plex.dto.entity.MWorldShopDto;
import com.nordemex.plex.dto.entity.TWorldShopDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.schema.MWorldShopSchema;
import com.nordemex.plex.schema.TWorldShopSchema;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * T_WORLD_SHOP TABLE CONTROL CLASS
 */
public class TWorldShopDao extends AbstractDao implements TWorldShopSchema {

	/**
	 * INIT
	 */
	public TWorldShopDao(Context context) {
		// Loading the native libraries and fetching the DBConnection instance happen only while
		// con is still null; if con is already set, the existing connection is reused.
		if (con == null) {
			SQLiteDatabase.loadLibs(context);
			con = DBConnection.getInstance(context);
		}
	}

    /**
     * T_WORLD_SHOP BY DATA GET
     */
    public List<TWorldShopDto> selectAll(SQLiteDatabase db) {
        // Each row fills res, which is added to the list and then replaced by a new object, so
        // every list element is a distinct DTO.
        TWorldShopDto res = new TWorldShopDto();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        // Joins COLUM_LIST with commas and skips the comma after the last entry: three columns C1,
        // C2 and C3 give "SELECT C1,C2,C3".
        for (int i = 0;i < COLUM_LIST.length;i++) {
            sql.append(COLUM_LIST[i]);
            if (i < COLUM_LIST.length - 1) {
                sql.append(",");
            }
        }
        sql.append(" FROM ").append("T_WORLD_SHOP");
        // WHERE 1=1 filters nothing, so every row of the table is returned.
        sql.append(" WHERE 1=1 ");
        Cursor cursor = null;
        // With a null db the query runs on a readable database opened with the fixed key;
        // otherwise it runs on the caller's handle, which this method does not close.
        if (db == null) {
            cursor = con.getReadableDatabase("DB_PASSWORD").rawQuery(sql.toString(), null);
        }
        else {
            cursor = db.rawQuery(sql.toString(), null);
        }
        List<TWorldShopDto> list = new ArrayList<TWorldShopDto>();
        // For an empty table moveToFirst returns false and the result is an empty list, never
        // null. Only WORLD_SHOP_ID is copied into each DTO, whatever else COLUM_LIST selects.
        if (cursor.moveToFirst()) {
            do {
                res.worldShopId = cursor.getInt(cursor.getColumnIndex("WORLD_SHOP_ID"));

                list.add(res);
                res = new TWorldShopDto();
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * WORLD_SHOP_LIST BY DATA GET
     */
    public List<WorldShopDto> selectShopList(SQLiteDatabase db) {
        WorldShopDto res = new WorldShopDto();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        // Master columns get the prefix A_ and are always followed by a comma, because the
        // T_WORLD_SHOP columns come next. Those get the prefix B_ and drop the comma only after
        // the last one. The prefixes keep the two WORLD_SHOP_ID columns apart in the cursor.
        for (int i = 0;i < MWorldShopSchema.COLUM_LIST.length;i++) {
            sql.append("A.").append(MWorldShopSchema.COLUM_LIST[i]).append(" AS A_").append(MWorldShopSchema.COLUM_LIST[i]).append(",");
        }
        for (int i = 0;i < COLUM_LIST.length;i++) {
            sql.append("B.").append(COLUM_LIST[i]).append(" AS B_").append(COLUM_LIST[i]);
            if (i != COLUM_LIST.length - 1) {
                sql.append(",");
            }
        }
        sql.append(" FROM ").append("M_WORLD_SHOP").append(" A ");
        // LEFT JOIN keeps every M_WORLD_SHOP row. When no T_WORLD_SHOP row matches, all B_ columns
        // come back NULL, and rows are ordered by the master id.
        sql.append(" LEFT JOIN ").append("T_WORLD_SHOP").append(" B ON ");
        sql.append(" A.").append("WORLD_SHOP_ID");
        sql.append(" = ");
        sql.append(" B.").append("WORLD_SHOP_ID");
        sql.append(" ORDER BY ");
        sql.append("A.").append("WORLD_SHOP_ID");

        Cursor cursor = null;
        if (db == null) {
            cursor = con.getReadableDatabase("DB_PASSWORD").rawQuery(sql.toString(), null);
        }
        else {
            cursor = db.rawQuery(sql.toString(), null);
        }
        List<WorldShopDto> list = new ArrayList<WorldShopDto>();
        if (cursor.moveToFirst()) {
            do {
                res.mWorldShopDto = new MWorldShopDto();
                res.mWorldShopDto.worldShopId = cursor.getInt(cursor.getColumnIndex("A_WORLD_SHOP_ID"));
                res.mWorldShopDto.worldId = cursor.getInt(cursor.getColumnIndex("A_WORLD_ID"));
                res.mWorldShopDto.coin = cursor.getInt(cursor.getColumnIndex("A_COIN"));
                res.mWorldShopDto.gem = cursor.getInt(cursor.getColumnIndex("A_GEM"));
                res.mWorldShopDto.unitId = cursor.getInt(cursor.getColumnIndex("A_UNIT_ID"));
                res.mWorldShopDto.equipId = cursor.getInt(cursor.getColumnIndex("A_EQUIP_ID"));
                res.mWorldShopDto.skillId = cursor.getInt(cursor.getColumnIndex("A_SKILL_ID"));
                res.mWorldShopDto.skillType = cursor.getInt(cursor.getColumnIndex("A_SKILL_TYPE"));
                res.mWorldShopDto.skillLv = cursor.getInt(cursor.getColumnIndex("A_SKILL_LV"));
                res.mWorldShopDto.itemType = cursor.getInt(cursor.getColumnIndex("A_ITEM_TYPE"));

                // A NULL B_WORLD_SHOP_ID means the shop has no T_WORLD_SHOP row, so tWorldShopDto
                // is assigned only when a match exists.
                if (!cursor.isNull(cursor.getColumnIndex("B_WORLD_SHOP_ID"))) {
                    res.tWorldShopDto = new TWorldShopDto();
                    res.tWorldShopDto.worldShopId = cursor.getInt(cursor.getColumnIndex("B_WORLD_SHOP_ID"));
                }

                list.add(res);
                res = new WorldShopDto();
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * T_WORLD_SHOP INSERT
     */
	public void insert(SQLiteDatabase db,int worldShopId) {
        ContentValues record = new ContentValues();
        record.put("WORLD_SHOP_ID", worldShopId);

        // Without a caller handle, the insert gets its own transaction. If insertOrThrow throws,
        // setTransactionSuccessful is skipped, endTransaction rolls back, and the exception
        // propagates.
        if (db == null) {
            db = con.getWritableDatabase("DB_PASSWORD");
            db.beginTransaction();
            try {
                db.insertOrThrow("T_WORLD_SHOP", null, record);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        else {
            // With a caller handle no transaction is started here, so commit or rollback is up to
            // the caller; insertOrThrow still throws on failure rather than returning -1.
            db.insertOrThrow("T_WORLD_SHOP", null, record);
        }
		
	}
}
