package com.nordemex.plex.dao.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.nordemex.plex.dao.AbstractDao;
import com.nordemex.plex.dto.entity.TTutorialDto;
import com.nordemex.plex.helper.DBConnection;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * DAO for T_TUTORIAL: one row of fifty flags, columns X1 .. X50 (INTEGER, 0 = not shown yet,
 * 1 = shown), no key column. Column Xn holds TTutorialDto.xn. The table itself is made by the
 * server's create SQL. When db is null, the method opens its own connection, and a write runs
 * in its own transaction.
 */
public class TTutorialDao extends AbstractDao {

	/** フラグの数(X1 .. X50) */
	private static final int FLAG_COUNT = 50;

	//=========================================================================
	// コンストラクタ
	//=========================================================================
	public TTutorialDao(Context context){
		if (con == null) {
			SQLiteDatabase.loadLibs(context);
			con = DBConnection.getInstance(context);
		}
	}

	//=========================================================================
	// チュートリアル情報取得(全件)
	//=========================================================================
	public List<TTutorialDto> selectAll(SQLiteDatabase db){
		StringBuilder query = new StringBuilder();
		query.append("SELECT ");
		for(int i = 1; i <= FLAG_COUNT; i++){
			query.append("X" + i);
			if(i < FLAG_COUNT){
				query.append(",");
			}
		}
		query.append(" FROM ");
		query.append("T_TUTORIAL");

		Cursor cursor;
		if (db == null) {
			cursor = con.getReadableDatabase("DB_PASSWORD_PLACEHOLDER").rawQuery(query.toString(), null);
		} else {
			cursor = db.rawQuery(query.toString(), null);
		}

		// getInt reads a NULL column as 0, so every flag comes back non-null.
		List<TTutorialDto> list = new ArrayList<TTutorialDto>();
		try {
			if(cursor.moveToFirst()){
				do {
					TTutorialDto dto = new TTutorialDto();
					for(int i = 1; i <= FLAG_COUNT; i++){
						getField(i).set(dto, cursor.getInt(cursor.getColumnIndex("X" + i)));
					}
					list.add(dto);
				} while(cursor.moveToNext());
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	//=========================================================================
	// チュートリアル情報登録(dto が null なら全て 0、null の項目も 0)
	//=========================================================================
	public void insert(SQLiteDatabase db, TTutorialDto dto){
		ContentValues values = new ContentValues();
		for(int i = 1; i <= FLAG_COUNT; i++){
			Integer value = dto == null ? null : getValue(dto, i);
			values.put("X" + i, value == null ? 0 : value);
		}
		write(db, values, true);
	}

	//=========================================================================
	// チュートリアル情報更新(null 以外の項目のみ、1行テーブルなので条件なし)
	//=========================================================================
	public void update(SQLiteDatabase db, TTutorialDto dto){
		ContentValues values = new ContentValues();
		for(int i = 1; i <= FLAG_COUNT; i++){
			Integer value = getValue(dto, i);
			if(value != null){
				values.put("X" + i, value);
			}
		}
		if(values.size() == 0){
			return;
		}
		write(db, values, false);
	}

	/**
	 * INSERT (isInsert) or UPDATE of every row, in the caller's db or in a transaction of its own.
	 */
	private void write(SQLiteDatabase db, ContentValues values, boolean isInsert){
		SQLiteDatabase writeDb = db;
		if (db == null) {
			writeDb = con.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
			writeDb.beginTransaction();
		}
		try {
			if (isInsert) {
				writeDb.insertOrThrow("T_TUTORIAL", null, values);
			} else {
				writeDb.update("T_TUTORIAL", values, null, null);
			}
			if (db == null) {
				writeDb.setTransactionSuccessful();
			}
		} finally {
			if (db == null) {
				writeDb.endTransaction();
			}
		}
	}

	/** TTutorialDto.x{no} */
	private static Field getField(int no){
		try {
			return TTutorialDto.class.getField("x" + no);
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Integer getValue(TTutorialDto dto, int no){
		try {
			return (Integer) getField(no).get(dto);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
