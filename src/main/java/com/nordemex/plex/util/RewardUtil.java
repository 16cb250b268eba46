/*
 * Builds RewardDto objects for unit, equip, plate, coin and SP rewards and writes reward lists
 * into the local database. The get methods set type and value; plate and equip skills are looked
 * up in the skill master maps cached in Global, and getPlate draws a random eligible skill and
 * level. reflectRewardList reads the user row once, adds every numeric reward to it in memory and
 * sends only the changed columns in a single update, while unit, equip and plate rewards go
 * through their own DAOs with the same db. When db is null the cached user in Global is reloaded
 * at the end.
 */
package com.nordemex.plex.util;

import android.content.Context;

import com.nordemex.plex.constant.Constant;
import com.nordemex.plex.dao.entity.MEquipDao;
import com.nordemex.plex.dao.entity.MUnitDao;
import com.nordemex.plex.dao.entity.TEquipDao;
import com.nordemex.plex.dao.entity.TPlateDao;
import com.nordemex.plex.dao.entity.TUnitDao;
import com.nordemex.plex.dao.entity.TUserDao;
import com.nordemex.plex.dto.RewardDto;
import com.nordemex.plex.dto.SkillDto;
import com.nordemex.plex.dto.entity.MBattleSkillDto;
import com.nordemex.plex.dto.entity.MEquipDto;
import com.nordemex.plex.dto.entity.MPassiveSkillDto;
import com.nordemex.plex.dto.entity.MSupportSkillDto;
import com.nordemex.plex.dto.entity.MUnitDto;
import com.nordemex.plex.dto.entity.TEquipDto;
import com.nordemex.plex.dto.entity.TPlateDto;
import com.nordemex.plex.dto.entity.TUnitDto;
import com.nordemex.plex.dto.entity.TUserDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 報酬ユーティリティ
 * Reward types (RewardDto.type): 1 unit, 2 equip, 3 plate, 4 coin, 5 gem, 6 SP, 7 summon ticket,
 * 8 rare ticket, 9 Lv item, 10 drop item, 11 rare item, 12 EXP item, 13 master item, 99 skip.
 */
public class RewardUtil {

	/**
	 * ユニット報酬
	 * @param context コンテキスト
	 * @param unitId ユニットID
	 * @return 報酬
	 */
	public static RewardDto getUnit(Context context, int unitId) {
		RewardDto rewardDto = new RewardDto();
		rewardDto.type = 1;
		rewardDto.value = 1;
		// The master row is read with a null db, so the DAO opens its own connection even when the
		// caller holds a transaction.
		rewardDto.mUnitDto = new MUnitDao(context).select(null, unitId);
		return rewardDto;
	}

	/**
	 * 装備報酬(装備のスキル付き)
	 * @param context コンテキスト
	 * @param equipId 装備ID
	 * @return 報酬
	 */
	public static RewardDto getEquip(Context context, int equipId) {
		RewardDto rewardDto = new RewardDto();
		rewardDto.type = 2;
		rewardDto.value = 1;
		rewardDto.mEquipDto = new MEquipDao(context).select(null, equipId);
		MEquipDto mEquipDto = rewardDto.mEquipDto;
		// mEquipDto must be found here; its skill id, type and level become the reward's SkillDto,
		// taken from the cached skill masters.
		rewardDto.skillDto = getSkillDto(mEquipDto.skillId, mEquipDto.skillType, mEquipDto.lv);
		return rewardDto;
	}

	/**
	 * プレート報酬(スキル・LV指定)
	 * @param skillId スキルID
	 * @param skillType スキルタイプ(1:バトル、2:サポート、3:パッシブ)
	 * @param skillLv スキルLV
	 * @return 報酬
	 */
	public static RewardDto getPlateLv(int skillId, int skillType, int skillLv) {
		RewardDto rewardDto = new RewardDto();
		rewardDto.type = 3;
		rewardDto.value = 1;
		rewardDto.skillDto = getSkillDto(skillId, skillType, skillLv);
		return rewardDto;
	}

	/**
	 * 敵ドロップのプレート報酬(敵のランクまでのプレート、LVは敵LV10毎に上限+1)
	 * rare: one rank higher allowed, only the highest rank found, and the top level.
	 * @param context コンテキスト
	 * @param rank 敵のランク
	 * @param lv 敵のLV
	 * @param rare レアドロップ
	 * @return 報酬(候補が無ければnull)
	 */
	public static RewardDto getPlate(Context context, int rank, int lv, boolean rare) {
		// A rare drop may reach one rank above the enemy: rank 3 gives maxRank 4, otherwise 3.
		int maxRank = rank + (rare ? 1 : 0);
		// 候補 {スキルタイプ, スキルID, ランク}
		List<int[]> candidates = new ArrayList<int[]>();
		for (MBattleSkillDto dto : Global.mBattleSkillDtoMap.values()) {
			// Each skill master that may appear as a plate and is not above maxRank becomes an
			// entry {skillType, skillId, rank}.
			addCandidate(candidates, 1, dto.battleSkillId, dto.plateFlg, dto.rank, maxRank);
		}
		for (MSupportSkillDto dto : Global.mSupportSkillDtoMap.values()) {
			addCandidate(candidates, 2, dto.supportSkillId, dto.plateFlg, dto.rank, maxRank);
		}
		for (MPassiveSkillDto dto : Global.mPassiveSkillDtoMap.values()) {
			addCandidate(candidates, 3, dto.passiveSkillId, dto.plateFlg, dto.rank, maxRank);
		}
		// Rare keeps only the entries of the highest rank present: ranks {2, 3, 4} leave just the
		// rank 4 entries.
		if (rare) {
			int topRank = 0;
			for (int[] c : candidates) topRank = Math.max(topRank, c[2]);
			List<int[]> top = new ArrayList<int[]>();
			for (int[] c : candidates) if (c[2] == topRank) top.add(c);
			candidates = top;
		}
		// No entry survives when no skill has plateFlg 1 at or below maxRank.
		if (candidates.isEmpty()) {
			return null;
		}

		int[] pick = candidates.get(CommonUtil.random.nextInt(candidates.size()));
		// The level cap grows by one per ten enemy levels and stops at 10: lv 25 gives 3 (4 if
		// rare), lv 95 rare gives 11, capped to 10.
		int maxLv = Math.min(10, 1 + lv / 10 + (rare ? 1 : 0));
		// A rare drop always takes the cap; a normal one draws a level from CommonUtil.randomRange
		// between 1 and the cap.
		int skillLv = rare ? maxLv : CommonUtil.randomRange(1, maxLv);
		// Passive skills are further limited to their master lvLimit; the outer Math.max keeps the
		// level at least 1 even if lvLimit is below 1.
		if (pick[0] == 3) {
			// パッシブはLV上限まで
			skillLv = Math.max(1, Math.min(skillLv, Global.mPassiveSkillDtoMap.get(pick[1]).lvLimit));
		}
		return getPlateLv(pick[1], pick[0], skillLv);
	}

	/**
	 * 敵ドロップのSP報酬(ランクとLVで増える)
	 */
	public static RewardDto getSp(Context context, int rank, int lv) {
		RewardDto rewardDto = new RewardDto();
		rewardDto.type = 6;
		// Example: rank 2, lv 30 gives 10 + 15 plus a random part drawn between 0 and 10.
		rewardDto.value = rank * 5 + lv / 2 + CommonUtil.randomRange(0, rank * 5);
		return rewardDto;
	}

	/**
	 * 敵ドロップのコイン報酬(ランクとLVで増える)
	 */
	public static RewardDto getCoin(Context context, int rank, int lv) {
		RewardDto rewardDto = new RewardDto();
		rewardDto.type = 4;
		// Example: rank 2, lv 30 gives 100 + 300 plus a random part drawn between 0 and 300.
		rewardDto.value = rank * 50 + lv * 10 + CommonUtil.randomRange(0, lv * 10);
		return rewardDto;
	}

	/**
	 * 取得済ユニットを再取得した時の熟練度(0.1%単位、ランクが高いほど多い)
	 * @param rank ユニットのランク
	 * @return 熟練度の加算値
	 */
	public static int getUnitMasterVal(Integer rank) {
		// A null or non-positive rank counts as rank 1, and the product never exceeds
		// UNIT_MASTER_LIMIT.
		int val = Constant.UNIT_MASTER_VAL * (rank == null || rank < 1 ? 1 : rank);
		return Math.min(val, Constant.UNIT_MASTER_LIMIT);
	}

	/**
	 * 報酬を反映する
	 * @param context コンテキスト
	 * @param db null:各DAOが自分で接続する　null以外：呼び出し元のトランザクション
	 * @param rewardDto 報酬
	 */
	public static void reflectReward(Context context, SQLiteDatabase db, RewardDto rewardDto) {
		// One reward goes through the list path so the user update and cache refresh are shared.
		reflectRewardList(context, db, Collections.singletonList(rewardDto));
	}

	/**
	 * 報酬リストを反映する。ユーザの数値はまとめて1回で更新する(同じ種別が複数あっても加算される)
	 * @param context コンテキスト
	 * @param db null:各DAOが自分で接続する　null以外：呼び出し元のトランザクション
	 * @param rewardDtoList 報酬リスト
	 */
	public static void reflectRewardList(Context context, SQLiteDatabase db, List<RewardDto> rewardDtoList) {
		TUserDao tUserDao = new TUserDao(context);
		// 現在値(同じトランザクション内の未コミット分も読める)
		TUserDto now = tUserDao.select(db);
		// 更新内容(変更した項目だけ non-null)
		TUserDto upd = new TUserDto();
		// Only userId and the columns touched below are non-null in upd.
		upd.userId = now.userId;
		boolean userChanged = false;

		for (RewardDto rewardDto : rewardDtoList) {
			switch (rewardDto.type) {
			case 1:
				reflectUnit(context, db, rewardDto.mUnitDto);
				break;
			case 2:
				// An equip reward needs mEquipDto set, as getEquip does.
				reflectEquip(context, db, rewardDto.mEquipDto.equipId);
				break;
			case 3:
				// Every plate reward inserts a fresh row; nothing looks for an existing plate with
				// the same skill and level.
				TPlateDto tPlateDto = new TPlateDto();
				tPlateDto.skillId = rewardDto.skillDto.skillId;
				tPlateDto.skillType = rewardDto.skillDto.skillType;
				tPlateDto.skillLv = rewardDto.skillDto.skillLv;
				tPlateDto.rank = rewardDto.skillDto.getRank();
				new TPlateDao(context).insert(db, tPlateDto);
				break;
			case 4:
				// now.coin is raised first and the total copied into upd, so two coin rewards of
				// 100 and 50 leave upd.coin at the old value plus 150.
				upd.coin = now.coin += rewardDto.value;
				upd.totalCoin = now.totalCoin += rewardDto.value;
				userChanged = true;
				break;
			case 5:
				upd.gem = now.gem += rewardDto.value;
				userChanged = true;
				break;
			case 6:
				upd.sp = now.sp += rewardDto.value;
				upd.totalSp = now.totalSp += rewardDto.value;
				userChanged = true;
				break;
			case 7:
				upd.itemSummon = now.itemSummon += rewardDto.value;
				userChanged = true;
				break;
			case 8:
				upd.itemSummonRare = now.itemSummonRare += rewardDto.value;
				userChanged = true;
				break;
			case 9:
				upd.itemLv = now.itemLv += rewardDto.value;
				userChanged = true;
				break;
			case 10:
				upd.itemDrop = now.itemDrop += rewardDto.value;
				userChanged = true;
				break;
			case 11:
				upd.itemRare = now.itemRare += rewardDto.value;
				userChanged = true;
				break;
			case 12:
				upd.itemExp = now.itemExp += rewardDto.value;
				userChanged = true;
				break;
			case 13:
				upd.itemMaster = now.itemMaster += rewardDto.value;
				userChanged = true;
				break;
			default:
				// 99(スキップ)などユーザの数値に関係しない報酬
				break;
			}
		}

		// Rewards of types 1, 2, 3 and 99 alone cause no user write.
		if (userChanged) {
			tUserDao.update(db, upd);
		}

		// Without a caller transaction the rows are committed already: refresh the cached user.
		if (db == null) {
			// The cached user is dropped before CacheUtil.setUser so the next read comes from the
			// rows just written.
			Global.tUserDto = null;
			CacheUtil.setUser(context);
		}
	}

	/**
	 * ユニット報酬の反映(未取得→登録、取得済→熟練度と限界突破回数を加算)
	 */
	private static void reflectUnit(Context context, SQLiteDatabase db, MUnitDto mUnitDto) {
		TUnitDao tUnitDao = new TUnitDao(context);
		// Owned units are scanned one by one for the same unit id.
		for (TUnitDto owned : tUnitDao.selectAll(db)) {
			// intValue compares the numbers; == on two Integer objects would compare references.
			if (owned.unitId.intValue() == mUnitDto.unitId.intValue()) {
				TUnitDto tUnitDto = new TUnitDto();
				tUnitDto.unitId = owned.unitId;
				// Each repeat adds the rank-based mastery, and the sum is capped at
				// UNIT_MASTER_LIMIT.
				tUnitDto.masterVal = Math.min(owned.masterVal + getUnitMasterVal(mUnitDto.rank), Constant.UNIT_MASTER_LIMIT);
				// The limit count goes up by one for every duplicate, with no cap here.
				tUnitDto.limitCnt = owned.limitCnt + 1;
				tUnitDao.update(db, tUnitDto);
				return;
			}
		}
		// A first-time unit gets its base stats copied from the master row.
		TUnitDto tUnitDto = new TUnitDto();
		tUnitDto.unitId = mUnitDto.unitId;
		tUnitDto.hp = mUnitDto.hp;
		tUnitDto.ap = mUnitDto.ap;
		tUnitDto.pAtk = mUnitDto.pAtk;
		tUnitDto.mAtk = mUnitDto.mAtk;
		tUnitDto.pDef = mUnitDto.pDef;
		tUnitDto.mDef = mUnitDto.mDef;
		tUnitDto.hit = mUnitDto.hit;
		tUnitDto.avd = mUnitDto.avd;
		tUnitDto.crt = mUnitDto.crt;
		tUnitDao.insert(db, tUnitDto);
	}

	/**
	 * 装備報酬の反映(EQUIP_IDが主キーなので取得済なら何もしない)
	 */
	private static void reflectEquip(Context context, SQLiteDatabase db, int equipId) {
		TEquipDao tEquipDao = new TEquipDao(context);
		// Owned equips are scanned before inserting so the same EQUIP_ID is never inserted twice.
		for (TEquipDto owned : tEquipDao.selectAll(db)) {
			if (owned.equipId == equipId) {
				return;
			}
		}
		tEquipDao.insert(db, equipId);
	}

	/**
	 * スキル情報(マスタはキャッシュから)
	 */
	private static SkillDto getSkillDto(int skillId, int skillType, int skillLv) {
		SkillDto skillDto = new SkillDto();
		skillDto.skillId = skillId;
		skillDto.skillType = skillType;
		skillDto.skillLv = skillLv;
		// A skill type other than 1, 2 or 3 leaves all three master references null.
		if (skillType == 1) {
			skillDto.mBattleSkillDto = Global.mBattleSkillDtoMap.get(skillId);
		} else if (skillType == 2) {
			skillDto.mSupportSkillDto = Global.mSupportSkillDtoMap.get(skillId);
		} else if (skillType == 3) {
			skillDto.mPassiveSkillDto = Global.mPassiveSkillDtoMap.get(skillId);
		}
		return skillDto;
	}

	/**
	 * A null plateFlg or rank makes the skill ineligible; skillId is unboxed into the int array.
	 */
	private static void addCandidate(List<int[]> candidates, int skillType, Integer skillId, Integer plateFlg, Integer skillRank, int maxRank) {
		// Only plateFlg 1 qualifies, and the rank may equal maxRank.
		if (plateFlg != null && plateFlg == 1 && skillRank != null && skillRank <= maxRank) {
			candidates.add(new int[] { skillType, skillId, skillRank });
		}
	}
}
