/*
 * Loads database master data and the user row into Global fields, and preloads sound effects into
 * a SoundPool. Each setter loads only when its Global field is null, so it runs once until
 * setCacheClear nulls the fields again. setCache clears the fields and then reloads them all.
 * isMasterCache reports whether the four master caches are filled. Sound loading is handled
 * separately and is never cleared here.
 */
package com.nordemex.plex.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.nordemex.plex.R;
import com.nordemex.plex.dao.entity.MBattleSkillDao;
import com.nordemex.plex.dao.entity.MPassiveSkillDao;
import com.nordemex.plex.dao.entity.MSupportSkillDao;
import com.nordemex.plex.dao.entity.MUnitMatchDao;
import com.nordemex.plex.dao.entity.TUserDao;
import com.nordemex.plex.dto.entity.MBattleSkillDto;
import com.nordemex.plex.dto.entity.MPassiveSkillDto;
import com.nordemex.plex.dto.entity.MSupportSkillDto;

import java.util.HashMap;
import java.util.List;

/**
 * キャッシュユーティリティ
 */
public class CacheUtil {

	/**
	 *
	 * キャッシュが残っているか確認
	 * @return true:キャッシュあり/false:キャッシュなし
	 */
	public static boolean isMasterCache() {
		// Only the four master caches count, so a missing user row or sound pool still gives true.
		if(Global.mBattleSkillDtoMap == null ||
		   Global.mSupportSkillDtoMap == null ||
		   Global.mPassiveSkillDtoMap == null ||
		   Global.mUnitMatchDtoList == null) return false;

		return true;
	}

	public static void setUser(Context context) {
		if(Global.tUserDto == null) {
			TUserDao tUserDao = new TUserDao(context);
			// The result is stored as returned; if select gives null, the next call queries again.
			Global.tUserDto = tUserDao.select(null);
		}
	}

	public static void setBattleSkill(Context context) {
		if(Global.mBattleSkillDtoMap == null) {
			// The map is assigned before the query runs. If the query throws, an empty map stays
			// in place and later calls skip loading.
			Global.mBattleSkillDtoMap = new HashMap<>();

			/* ユニットのバトルスキル情報を取得 */
			MBattleSkillDao mBattleSkillDao = new MBattleSkillDao(context);
			List<MBattleSkillDto> mBattleSkillDtoList = mBattleSkillDao.selectList(null, null);

			for(MBattleSkillDto mBattleSkillDto : mBattleSkillDtoList) {
				// Keyed by battleSkillId; when an ID repeats, the last row read is kept.
				Global.mBattleSkillDtoMap.put(mBattleSkillDto.battleSkillId, mBattleSkillDto);
			}
		}
	}

	public static void setSupportSkill(Context context) {
		if(Global.mSupportSkillDtoMap == null) {
			Global.mSupportSkillDtoMap = new HashMap<>();

			/* ユニットのサポートスキル情報を取得 */
			MSupportSkillDao mSupportSkillDao = new MSupportSkillDao(context);
			List<MSupportSkillDto> mSupportSkillDtoList = mSupportSkillDao.selectList(null, null);

			for(MSupportSkillDto mSupportSkillDto : mSupportSkillDtoList) {
				// Same rule as the battle skills: a duplicate ID overwrites the earlier entry.
				Global.mSupportSkillDtoMap.put(mSupportSkillDto.supportSkillId, mSupportSkillDto);
			}
		}
	}

	public static void setPassiveSkill(Context context) {
		if(Global.mPassiveSkillDtoMap == null) {
			Global.mPassiveSkillDtoMap = new HashMap<>();

			/* ユニットのパッシブスキル情報を取得 */
			MPassiveSkillDao mPassiveSkillDao = new MPassiveSkillDao(context);
			List<MPassiveSkillDto> mPassiveSkillDtoList = mPassiveSkillDao.selectList(null, null);

			for(MPassiveSkillDto mPassiveSkillDto : mPassiveSkillDtoList) {
				// Keyed by passiveSkillId; the last duplicate wins.
				Global.mPassiveSkillDtoMap.put(mPassiveSkillDto.passiveSkillId, mPassiveSkillDto);
			}
		}
	}

	public static void setUnitMatch(Context context) {
		if(Global.mUnitMatchDtoList == null) {
			MUnitMatchDao mUnitMatchDao = new MUnitMatchDao(context);
			// A null result leaves this field null, so isMasterCache stays false and the next call
			// retries.
			Global.mUnitMatchDtoList = mUnitMatchDao.selectList(null);
		}
	}


	/**
	 * Synchronized so that two callers cannot both see a null pool and build two pools.
	 */
	public static synchronized void setSoundCache(final Context ctx) {


		/* 効果音をキャッシュする */
		if(Global.soundPool == null) {
			// Sounds load on a background thread, so this returns before loading is done.
			// soundPool and soundIds are assigned here, before the thread starts; only the loads run inside it.
			// Slots 0 to 49 are all filled below; adding a sound needs a larger array.
			Global.soundIds = new int[50];
			// Allows up to 50 streams at once on the music stream; the last argument, sample-rate
			// quality, is left at 0.
			Global.soundPool = new SoundPool(50, AudioManager.STREAM_MUSIC, 0);
			new Thread(new Runnable() {
				// Only silences a lint check and has no effect at runtime.
				@SuppressLint("HandlerLeak")
				@Override
				public void run() {
					// A throw stops the remaining loads, leaving those slots at 0, the int array
					// default.
					try {
						// Every sound gets priority 1, and the order of these assignments fixes
						// which index holds which effect.
						Global.soundIds[0] = Global.soundPool.load(ctx, R.raw.se_block, 1);
						Global.soundIds[1] = Global.soundPool.load(ctx, R.raw.se_critical, 1);
						Global.soundIds[2] = Global.soundPool.load(ctx, R.raw.se_dead, 1);

						// HP関連
						Global.soundIds[3] = Global.soundPool.load(ctx, R.raw.se_hp, 1);

						Global.soundIds[4] = Global.soundPool.load(ctx, R.raw.se_miss, 1);

						// サポートスキル発動
						Global.soundIds[5] = Global.soundPool.load(ctx, R.raw.se_support, 1);

						// レベルアップ
						Global.soundIds[6] = Global.soundPool.load(ctx, R.raw.se_lvup, 1);

						Global.soundIds[7] = Global.soundPool.load(ctx, R.raw.se_predator, 1);
						Global.soundIds[8] = Global.soundPool.load(ctx, R.raw.se_predator_dead, 1);
						Global.soundIds[9] = Global.soundPool.load(ctx, R.raw.se_move, 1);
						Global.soundIds[10] = Global.soundPool.load(ctx, R.raw.se_attack_01, 1);
						Global.soundIds[11] = Global.soundPool.load(ctx, R.raw.se_attack_02, 1);
						Global.soundIds[12] = Global.soundPool.load(ctx, R.raw.se_attack_03, 1);
						Global.soundIds[13] = Global.soundPool.load(ctx, R.raw.se_attack_04, 1);
						Global.soundIds[14] = Global.soundPool.load(ctx, R.raw.se_attack_05, 1);
						Global.soundIds[15] = Global.soundPool.load(ctx, R.raw.se_attack_06, 1);
						Global.soundIds[16] = Global.soundPool.load(ctx, R.raw.se_attack_07, 1);
						Global.soundIds[17] = Global.soundPool.load(ctx, R.raw.se_motion_018, 1);
						Global.soundIds[18] = Global.soundPool.load(ctx, R.raw.se_motion_021, 1);
						Global.soundIds[19] = Global.soundPool.load(ctx, R.raw.se_motion_030, 1);
						Global.soundIds[20] = Global.soundPool.load(ctx, R.raw.se_motion_039, 1);
						Global.soundIds[21] = Global.soundPool.load(ctx, R.raw.se_motion_048, 1);
						Global.soundIds[22] = Global.soundPool.load(ctx, R.raw.se_motion_051, 1);
						Global.soundIds[23] = Global.soundPool.load(ctx, R.raw.se_motion_063, 1);
						Global.soundIds[24] = Global.soundPool.load(ctx, R.raw.se_motion_069, 1);
						Global.soundIds[25] = Global.soundPool.load(ctx, R.raw.se_motion_075, 1);
						Global.soundIds[26] = Global.soundPool.load(ctx, R.raw.se_motion_078, 1);
						Global.soundIds[27] = Global.soundPool.load(ctx, R.raw.se_motion_090, 1);
						Global.soundIds[28] = Global.soundPool.load(ctx, R.raw.se_motion_096, 1);
						Global.soundIds[29] = Global.soundPool.load(ctx, R.raw.se_motion_102, 1);
						Global.soundIds[30] = Global.soundPool.load(ctx, R.raw.se_motion_111, 1);
						Global.soundIds[31] = Global.soundPool.load(ctx, R.raw.se_motion_117, 1);
						Global.soundIds[32] = Global.soundPool.load(ctx, R.raw.se_motion_120, 1);
						Global.soundIds[33] = Global.soundPool.load(ctx, R.raw.se_motion_123, 1);
						Global.soundIds[34] = Global.soundPool.load(ctx, R.raw.se_motion_131, 1);
						Global.soundIds[35] = Global.soundPool.load(ctx, R.raw.se_motion_133, 1);
						Global.soundIds[36] = Global.soundPool.load(ctx, R.raw.se_motion_135, 1);
						Global.soundIds[37] = Global.soundPool.load(ctx, R.raw.se_motion_143, 1);

						Global.soundIds[38] = Global.soundPool.load(ctx, R.raw.se_summon_throw, 1);

						Global.soundIds[39] = Global.soundPool.load(ctx, R.raw.se_soul, 1);
						Global.soundIds[40] = Global.soundPool.load(ctx, R.raw.se_beam, 1);
						Global.soundIds[41] = Global.soundPool.load(ctx, R.raw.se_end, 1);
						Global.soundIds[42] = Global.soundPool.load(ctx, R.raw.se_ice, 1);
						Global.soundIds[43] = Global.soundPool.load(ctx, R.raw.se_meteoro, 1);

						Global.soundIds[44] = Global.soundPool.load(ctx, R.raw.se_oden, 1);

						Global.soundIds[45] = Global.soundPool.load(ctx, R.raw.se_rocket, 1);

						Global.soundIds[46] = Global.soundPool.load(ctx, R.raw.se_shine, 1);

						Global.soundIds[47] = Global.soundPool.load(ctx, R.raw.se_gather, 1);
						Global.soundIds[48] = Global.soundPool.load(ctx, R.raw.se_cross, 1);
						Global.soundIds[49] = Global.soundPool.load(ctx, R.raw.se_arrow, 1);

					} catch(Exception e) {
						// The stack trace is printed and the thread ends, and the caller is never
						// told of the failure.
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Clearing first forces every setter below to query again, since each one skips its work when
	 * its field is already set.
	 */
	public static void setCache(Context context) {
		/* 最初にキャッシュクリアをして、新しくキャッシュの値を設定する */
		setCacheClear();

		setUser(context);
		// The master caches are loaded in a fixed order, though no setter reads another setter's
		// result.
		setBattleSkill(context);
		setSupportSkill(context);
		setPassiveSkill(context);
		setUnitMatch(context);

	}

	/**
	 * キャッシュクリア
	 */
	public static void setCacheClear() {
		// soundPool and soundIds are not touched, so loaded sounds survive a cache reset.
		Global.tUserDto   = null;

		Global.mBattleSkillDtoMap  = null;
		Global.mSupportSkillDtoMap = null;
		Global.mPassiveSkillDtoMap = null;
		Global.mUnitMatchDtoList   = null;
	}
}
