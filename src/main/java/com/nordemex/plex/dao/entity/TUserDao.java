/*
 * Reads and writes the T_USER table in an SQLCipher-encrypted database, mapping its columns to and
 * from a TUserDto. Every method takes an optional SQLiteDatabase. When that database is null, the
 * method opens the shared DBConnection itself with the same key string, and each write runs in its
 * own transaction. When a database is passed in, the statement runs directly on it and the caller
 * controls the transaction. select reads the first row, insert seeds a new user with starting
 * values, insertBackup copies every column from a DTO, and update writes only the non-null DTO
 * fields, clamping counters to fixed maxima. Dates are stored as text in the yyyy/MM/dd HH:mm:ss
 * pattern, so the writers and select must keep that same pattern.
 */
package com.nordemex.plex.dao.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.nordemex.plex.dao.AbstractDao;
import com.nordemex.plex.dto.entity.TUserDto;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.schema.TUserSchema;
import com.nordemex.plex.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

/**
* TUserDao
*
*/
public class TUserDao extends AbstractDao implements TUserSchema{

	/** コンストラクタ */
	public TUserDao(Context context) {

		// The connection lives in the inherited con field, so it is set up only while that field
		// is null. SQLCipher's native libraries must be loaded with loadLibs before any database
		// is opened, and DBConnection.getInstance then supplies the connection that the methods
		// fall back to.
		if (con == null) {
			SQLiteDatabase.loadLibs(context);
			con = DBConnection.getInstance(context);
		}
	}

	/** SELECT */
	public TUserDto select(SQLiteDatabase con) {

		Cursor cursor;

		// Builds the column list from COLUM_LIST, joined by commas with no trailing comma; for a
		// list of A and B the text becomes SELECT A,B FROM T_USER WHERE 1=1 . The WHERE 1=1
		// applies no filter, so every row of T_USER is selected.
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		for(int i = 0; i < COLUM_LIST.length; i++){
			sql.append(COLUM_LIST[i]);
			if(i < COLUM_LIST.length - 1){
				sql.append(",");
			}
		}
		sql.append(" FROM ");
		sql.append("T_USER");
		sql.append(" WHERE 1=1 ");

		// With no database passed in, the query runs on the shared connection's readable database,
		// opened with the same key string the writers use. Otherwise it runs on the caller's
		// database, which keeps it inside any transaction the caller has open.
		if(con == null){
			cursor = this.con.getReadableDatabase("p45L3e0x12").rawQuery(sql.toString(), null);
		}else{
			cursor = con.rawQuery(sql.toString(), null);
		}

		ArrayList<String> order = new ArrayList<String>();

		//データ取得
		TUserDto ret = null;
		// Only the first row is read. If the table is empty, moveToFirst returns false and the
		// method returns null, so callers must handle a missing user. Each column read below must
		// be in COLUM_LIST, since getColumnIndex gives -1 for a column that is not in the query.
		if(cursor.moveToFirst()){

			ret = new TUserDto();
			ret.userId = cursor.getInt(cursor.getColumnIndex("USER_ID"));
			ret.name = cursor.getString(cursor.getColumnIndex("NAME"));
			ret.token = cursor.getString(cursor.getColumnIndex("TOKEN"));
			ret.code = cursor.getString(cursor.getColumnIndex("CODE"));
			ret.pushFlg = cursor.getInt(cursor.getColumnIndex("PUSH_FLG"));
			ret.maxPlateCnt = cursor.getInt(cursor.getColumnIndex("MAX_PLATE_CNT"));
			ret.coin = cursor.getInt(cursor.getColumnIndex("COIN"));
			ret.gem = cursor.getInt(cursor.getColumnIndex("GEM"));
			ret.buyGem = cursor.getInt(cursor.getColumnIndex("BUY_GEM"));
			ret.sp = cursor.getInt(cursor.getColumnIndex("SP"));
			ret.unitId1 = cursor.getInt(cursor.getColumnIndex("UNIT_ID_1"));
			ret.unitId2 = cursor.getInt(cursor.getColumnIndex("UNIT_ID_2"));
			ret.actPartyNo = cursor.getInt(cursor.getColumnIndex("ACT_PARTY_NO"));
			ret.worldMapId = cursor.getInt(cursor.getColumnIndex("WORLD_MAP_ID"));
			ret.itemSummon = cursor.getInt(cursor.getColumnIndex("ITEM_SUMMON"));
			ret.itemSummonRare = cursor.getInt(cursor.getColumnIndex("ITEM_SUMMON_RARE"));
			ret.itemLv = cursor.getInt(cursor.getColumnIndex("ITEM_LV"));
			ret.itemDrop = cursor.getInt(cursor.getColumnIndex("ITEM_DROP"));
			ret.itemRare = cursor.getInt(cursor.getColumnIndex("ITEM_RARE"));
			ret.itemExp = cursor.getInt(cursor.getColumnIndex("ITEM_EXP"));
			ret.itemMaster = cursor.getInt(cursor.getColumnIndex("ITEM_MASTER"));
			ret.fightCnt = cursor.getInt(cursor.getColumnIndex("FIGHT_CNT"));
			ret.enemyCnt = cursor.getInt(cursor.getColumnIndex("ENEMY_CNT"));
			ret.totalCoin = cursor.getInt(cursor.getColumnIndex("TOTAL_COIN"));
			ret.totalSp = cursor.getInt(cursor.getColumnIndex("TOTAL_SP"));
			ret.maxDamage = cursor.getInt(cursor.getColumnIndex("MAX_DAMAGE"));
			ret.moveFlg = cursor.getInt(cursor.getColumnIndex("MOVE_FLG"));
			ret.stm = cursor.getInt(cursor.getColumnIndex("STM"));
			// Date columns are text and are parsed back with the same yyyy/MM/dd HH:mm:ss pattern
			// that insert, insertBackup and update write.
			ret.stmDate = DateUtil.string2date(cursor.getString(cursor.getColumnIndex("STM_DATE")), "yyyy/MM/dd HH:mm:ss");
			ret.speedValidFlg = cursor.getInt(cursor.getColumnIndex("SPEED_VALID_FLG"));
			ret.skipValidFlg = cursor.getInt(cursor.getColumnIndex("SKIP_VALID_FLG"));
			ret.soundFlg = cursor.getInt(cursor.getColumnIndex("SOUND_FLG"));
			ret.speedFlg = cursor.getInt(cursor.getColumnIndex("SPEED_FLG"));
			ret.skipFlg = cursor.getInt(cursor.getColumnIndex("SKIP_FLG"));
			ret.mailId = cursor.getInt(cursor.getColumnIndex("MAIL_ID"));
			ret.mstVer = cursor.getInt(cursor.getColumnIndex("MST_VER"));
			ret.language = cursor.getString(cursor.getColumnIndex("LANGUAGE"));
			ret.country = cursor.getString(cursor.getColumnIndex("COUNTRY"));
			ret.reviewFlg = cursor.getInt(cursor.getColumnIndex("REVIEW_FLG"));
			ret.reviewDispDate = DateUtil.string2date(cursor.getString(cursor.getColumnIndex("REVIEW_DISP_DATE")), "yyyy/MM/dd HH:mm:ss");
			ret.loginDay = cursor.getInt(cursor.getColumnIndex("LOGIN_DAY"));
			ret.loginCnt = cursor.getInt(cursor.getColumnIndex("LOGIN_CNT"));
			ret.presentDay = cursor.getInt(cursor.getColumnIndex("PRESENT_DAY"));
			ret.syncDate = DateUtil.string2date(cursor.getString(cursor.getColumnIndex("SYNC_DATE")), "yyyy/MM/dd HH:mm:ss");
		}

		// The cursor is closed whether or not a row was found, before the result is returned.
		cursor.close();

		return ret;
	}

	/** INSERT (テーブル再作成) */
	public void insert(SQLiteDatabase con, TUserDto dto) {

		ContentValues values;

		// Only the identity and locale fields come from the DTO: USER_ID, NAME, TOKEN, CODE,
		// MST_VER, LANGUAGE and COUNTRY. Every other column gets a fixed starting value, such as
		// GEM 10, SP 100, TOTAL_SP 200, STM 50 and LOGIN_CNT 1, whatever the DTO holds.
		values = new ContentValues();
		values.put("USER_ID", dto.userId);
		values.put("NAME", dto.name);
		values.put("TOKEN", dto.token);
		values.put("CODE", dto.code);
		values.put("PUSH_FLG", 1);
		values.put("MAX_PLATE_CNT", 100);
		values.put("COIN", 0);
		values.put("GEM", 10);
		values.put("BUY_GEM", 0);
		values.put("SP", 100);
		values.put("UNIT_ID_1", 1);
		values.put("UNIT_ID_2", 0);
		values.put("ACT_PARTY_NO", 1);
		values.put("WORLD_MAP_ID", 1);
		values.put("ITEM_SUMMON", 0);
		values.put("ITEM_SUMMON_RARE", 0);
		values.put("ITEM_LV", 0);
		values.put("ITEM_DROP", 0);
		values.put("ITEM_RARE", 0);
		values.put("ITEM_EXP", 0);
		values.put("ITEM_MASTER", 0);
		values.put("FIGHT_CNT", 0);
		values.put("ENEMY_CNT", 0);
		values.put("TOTAL_COIN", 0);
		values.put("TOTAL_SP", 200);
		values.put("MAX_DAMAGE", 0);
		values.put("MOVE_FLG", 0);
		values.put("STM", 50);
		// STM_DATE, REVIEW_DISP_DATE and SYNC_DATE are each set to the current time, as text in
		// the pattern that select parses.
		values.put("STM_DATE", DateUtil.date2string(new Date(), "yyyy/MM/dd HH:mm:ss"));
		values.put("SPEED_VALID_FLG", 0);
		values.put("SKIP_VALID_FLG", 0);
		values.put("SOUND_FLG", 1);
		values.put("SPEED_FLG", 0);
		values.put("SKIP_FLG", 0);
		values.put("MAIL_ID", 0);
		values.put("MST_VER", dto.mstVer);
		values.put("LANGUAGE", dto.language);
		values.put("COUNTRY", dto.country);
		values.put("REVIEW_FLG", 0);
		values.put("REVIEW_DISP_DATE", DateUtil.date2string(new Date(), "yyyy/MM/dd HH:mm:ss"));
		// LOGIN_DAY is stored as an integer. The date is formatted as eight digits, yyyyMMdd, and
		// then parsed, which equals year * 10000 + month * 100 + day, so later days are
		// numerically larger.
		values.put("LOGIN_DAY", Integer.parseInt(DateUtil.date2string(new Date(), "yyyyMMdd")));
		values.put("LOGIN_CNT", 1);
		values.put("PRESENT_DAY", 0);
		values.put("SYNC_DATE", DateUtil.date2string(new Date(), "yyyy/MM/dd HH:mm:ss"));

		//トランザクション開始
		if(con == null){
			// Without a caller database, the writable database is opened and the DELETE and the
			// INSERT run in one transaction, so T_USER ends up holding just this row. If
			// insertOrThrow throws, setTransactionSuccessful is skipped and endTransaction in the
			// finally block rolls back the delete as well.
			con = this.con.getWritableDatabase("p45L3e0x12");
			con.beginTransaction();
			try {
				con.execSQL("DELETE FROM T_USER");
				con.insertOrThrow("T_USER", null, values);
				con.setTransactionSuccessful();
			} finally {
				con.endTransaction();
			}
		}else{
			// On a caller database only the insert runs. No rows are deleted and no transaction is
			// started, so clearing T_USER and managing the transaction are left to the caller.
			con.insertOrThrow("T_USER", null, values);
		}
	}

	/** INSERT (テーブル再作成) (バックアップ用) */
	public void insertBackup(SQLiteDatabase con, TUserDto dto) {

		ContentValues values;

		// Unlike insert, every column is copied from the DTO, so a row read by select can be
		// written back unchanged. The three dates are turned back into text with the pattern that
		// select parses.
		values = new ContentValues();
		values.put("USER_ID", dto.userId);
		values.put("NAME", dto.name);
		values.put("TOKEN", dto.token);
		values.put("CODE", dto.code);
		values.put("PUSH_FLG", dto.pushFlg);
		values.put("MAX_PLATE_CNT", dto.maxPlateCnt);
		values.put("COIN", dto.coin);
		values.put("GEM", dto.gem);
		values.put("BUY_GEM", dto.buyGem);
		values.put("SP", dto.sp);
		values.put("UNIT_ID_1", dto.unitId1);
		values.put("UNIT_ID_2", dto.unitId2);
		values.put("ACT_PARTY_NO", dto.actPartyNo);
		values.put("WORLD_MAP_ID", dto.worldMapId);
		values.put("ITEM_SUMMON", dto.itemSummon);
		values.put("ITEM_SUMMON_RARE", dto.itemSummonRare);
		values.put("ITEM_LV", dto.itemLv);
		values.put("ITEM_DROP", dto.itemDrop);
		values.put("ITEM_RARE", dto.itemRare);
		values.put("ITEM_EXP", dto.itemExp);
		values.put("ITEM_MASTER", dto.itemMaster);
		values.put("FIGHT_CNT", dto.fightCnt);
		values.put("ENEMY_CNT", dto.enemyCnt);
		values.put("TOTAL_COIN", dto.totalCoin);
		values.put("TOTAL_SP", dto.totalSp);
		values.put("MAX_DAMAGE", dto.maxDamage);
		values.put("MOVE_FLG", dto.moveFlg);
		values.put("STM", dto.stm);
		values.put("STM_DATE", DateUtil.date2string(dto.stmDate, "yyyy/MM/dd HH:mm:ss"));
		values.put("SPEED_VALID_FLG", dto.speedValidFlg);
		values.put("SKIP_VALID_FLG", dto.skipValidFlg);
		values.put("SOUND_FLG", dto.soundFlg);
		values.put("SPEED_FLG", dto.speedFlg);
		values.put("SKIP_FLG", dto.skipFlg);
		values.put("MAIL_ID", dto.mailId);
		values.put("MST_VER", dto.mstVer);
		values.put("LANGUAGE", dto.language);
		values.put("COUNTRY", dto.country);
		values.put("REVIEW_FLG", dto.reviewFlg);
		values.put("REVIEW_DISP_DATE", DateUtil.date2string(dto.reviewDispDate, "yyyy/MM/dd HH:mm:ss"));
		values.put("LOGIN_DAY", dto.loginDay);
		values.put("LOGIN_CNT", dto.loginCnt);
		values.put("PRESENT_DAY", dto.presentDay);
		values.put("SYNC_DATE", DateUtil.date2string(dto.syncDate, "yyyy/MM/dd HH:mm:ss"));

		//トランザクション開始
		if(con == null){
			// Takes the same path as insert: all existing rows are deleted and the copied row is
			// inserted in one transaction, and the delete is rolled back if the insert throws.
			con = this.con.getWritableDatabase("p45L3e0x12");
			con.beginTransaction();
			try {
				con.execSQL("DELETE FROM T_USER");
				con.insertOrThrow("T_USER", null, values);
				con.setTransactionSuccessful();
			} finally {
				con.endTransaction();
			}
		}else{
			// The caller's database receives only the insert, with no delete and no transaction.
			con.insertOrThrow("T_USER", null, values);
		}
	}

	/** UPDATE */
	public void update(SQLiteDatabase con, TUserDto dto) {

		ContentValues values;
		String where;

		// Builds a partial update: a column is written only when its DTO field is non-null, so
		// callers set just the fields they want to change. NAME, TOKEN, CODE, MAX_PLATE_CNT,
		// UNIT_ID_1, UNIT_ID_2, LANGUAGE and COUNTRY are never written here.
		values = new ContentValues();

		if(dto.pushFlg != null){
			values.put("PUSH_FLG", dto.pushFlg);
		}
		// Running totals are clamped to 999999999 before writing, and the clamped value is stored
		// back into the DTO, so the caller sees the same value as the row. For example, a coin
		// value of 1200000000 becomes 999999999 in both. Values below the cap, including
		// negatives, pass through unchanged.
		if(dto.coin != null){
			if(dto.coin > 999999999){
				dto.coin = 999999999;
			}
			values.put("COIN", dto.coin);
		}
		if(dto.gem != null){
			if(dto.gem > 999999999){
				dto.gem = 999999999;
			}
			values.put("GEM", dto.gem);
		}
		if(dto.buyGem != null){
			if(dto.buyGem > 999999999){
				dto.buyGem = 999999999;
			}
			values.put("BUY_GEM", dto.buyGem);
		}
		if(dto.sp != null){
			if(dto.sp > 999999999){
				dto.sp = 999999999;
			}
			values.put("SP", dto.sp);
		}
		if(dto.worldMapId != null){
			values.put("WORLD_MAP_ID", dto.worldMapId);
		}
		if(dto.actPartyNo != null){
			values.put("ACT_PARTY_NO", dto.actPartyNo);
		}
		// Item counts use a lower cap of 999; an itemSummon of 1005 is written as 999 and left as
		// 999 in the DTO.
		if(dto.itemSummon != null){
			if(dto.itemSummon > 999){
				dto.itemSummon = 999;
			}
			values.put("ITEM_SUMMON", dto.itemSummon);
		}
		if(dto.itemSummonRare != null){
			if(dto.itemSummonRare > 999){
				dto.itemSummonRare = 999;
			}
			values.put("ITEM_SUMMON_RARE", dto.itemSummonRare);
		}
		if(dto.itemLv != null){
			if(dto.itemLv > 999){
				dto.itemLv = 999;
			}
			values.put("ITEM_LV", dto.itemLv);
		}
		if(dto.itemDrop != null){
			if(dto.itemDrop > 999){
				dto.itemDrop = 999;
			}
			values.put("ITEM_DROP", dto.itemDrop);
		}
		if(dto.itemRare != null){
			if(dto.itemRare > 999){
				dto.itemRare = 999;
			}
			values.put("ITEM_RARE", dto.itemRare);
		}
		if(dto.itemExp != null){
			if(dto.itemExp > 999){
				dto.itemExp = 999;
			}
			values.put("ITEM_EXP", dto.itemExp);
		}
		if(dto.itemMaster != null){
			if(dto.itemMaster > 999){
				dto.itemMaster = 999;
			}
			values.put("ITEM_MASTER", dto.itemMaster);
		}
		if(dto.fightCnt != null){
			if(dto.fightCnt > 999999999){
				dto.fightCnt = 999999999;
			}
			values.put("FIGHT_CNT", dto.fightCnt);
		}
		if(dto.enemyCnt != null){
			if(dto.enemyCnt > 999999999){
				dto.enemyCnt = 999999999;
			}
			values.put("ENEMY_CNT", dto.enemyCnt);
		}
		if(dto.totalCoin != null){
			if(dto.totalCoin > 999999999){
				dto.totalCoin = 999999999;
			}
			values.put("TOTAL_COIN", dto.totalCoin);
		}
		if(dto.totalSp != null){
			if(dto.totalSp > 999999999) {
				dto.totalSp = 999999999;
			}
			values.put("TOTAL_SP", dto.totalSp);
		}
		// From here on, fields are written as given, with no cap.
		if(dto.maxDamage != null){
			values.put("MAX_DAMAGE", dto.maxDamage);
		}
		if(dto.moveFlg != null){
			values.put("MOVE_FLG", dto.moveFlg);
		}
		if(dto.stm != null){
			values.put("STM", dto.stm);
		}
		if(dto.stmDate != null){
			values.put("STM_DATE", DateUtil.date2string(dto.stmDate, "yyyy/MM/dd HH:mm:ss"));
		}
		if(dto.speedValidFlg != null){
			values.put("SPEED_VALID_FLG", dto.speedValidFlg);
		}
		if(dto.skipValidFlg != null){
			values.put("SKIP_VALID_FLG", dto.skipValidFlg);
		}
		if(dto.soundFlg != null){
			values.put("SOUND_FLG", dto.soundFlg);
		}
		if(dto.speedFlg != null){
			values.put("SPEED_FLG", dto.speedFlg);
		}
		if(dto.skipFlg != null){
			values.put("SKIP_FLG", dto.skipFlg);
		}
		if(dto.mailId != null){
			values.put("MAIL_ID", dto.mailId);
		}
		if(dto.mstVer != null){
			values.put("MST_VER", dto.mstVer);
		}
		if(dto.reviewFlg != null){
			values.put("REVIEW_FLG", dto.reviewFlg);
		}
		if(dto.reviewDispDate != null){
			values.put("REVIEW_DISP_DATE", DateUtil.date2string(dto.reviewDispDate, "yyyy/MM/dd HH:mm:ss"));
		}
		if(dto.loginDay != null){
			values.put("LOGIN_DAY", dto.loginDay);
		}
		if(dto.loginCnt != null){
			values.put("LOGIN_CNT", dto.loginCnt);
		}
		if(dto.presentDay != null){
			values.put("PRESENT_DAY", dto.presentDay);
		}
		if(dto.syncDate != null){
			values.put("SYNC_DATE", DateUtil.date2string(dto.syncDate, "yyyy/MM/dd HH:mm:ss"));
		}

		where = "USER_ID = " + dto.userId;

		//トランザクション開始
		if(con == null){
			// The row is chosen by the DTO's USER_ID. Without a caller database, the update runs
			// in its own transaction on the shared writable database, and endTransaction in the
			// finally block commits only if update returned normally.
			con = this.con.getWritableDatabase("p45L3e0x12");
			con.beginTransaction();
			try {
				con.update("T_USER", values, where, null);
				con.setTransactionSuccessful();
			} finally {
				con.endTransaction();
			}
		}else{
			// On a caller database the update runs directly, inside whatever transaction that
			// caller manages.
			con.update("T_USER", values, where, null);
		}
	}
}
