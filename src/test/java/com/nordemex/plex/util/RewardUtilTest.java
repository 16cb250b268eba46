/*
 * Checks RewardUtil.reflectRewardList against the app database after register creates a user: each
 * reward type's target table or column, coin totals adding up, owned units turning into mastery
 * and limit breaks, and calls made inside a caller's open transaction. The asserts read the tables
 * through queryInt and compare against balances taken before the rewards, so they test changes
 * rather than fixed amounts.
 */
package com.nordemex.plex.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.nordemex.plex.AppTest;
import com.nordemex.plex.constant.Constant;
import com.nordemex.plex.dto.RewardDto;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The reward rules the login bonus, mail, shop and stage result jobs rest on (RewardUtil.reflectRewardList). */
public class RewardUtilTest extends AppTest {

	/**
	 * The Robolectric application, taken when each test instance is created and handed to every
	 * RewardUtil and CacheUtil call.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** One reward of each kind lands in its table; two coin rewards add up; the cached user is refreshed. */
	@Test
	public void eachRewardKindLandsInTheUsersTables() throws Exception {
		register("Rewards");
		CacheUtil.setBattleSkill(context);
		// Starting balances read after register, so the asserts below check the amount added, not
		// absolute values.
		int coin = userInt("COIN"), gem = userInt("GEM"), sp = userInt("SP");
		// Type 4 comes twice (100 and 50), so COIN must rise by 150; type 99 is mixed in, so the
		// call must get past it without throwing.
		List<RewardDto> rewards = new ArrayList<RewardDto>(Arrays.asList(
				RewardUtil.getUnit(context, 2), RewardUtil.getEquip(context, 3), RewardUtil.getPlateLv(3, 1, 2),
				reward(4, 100), reward(4, 50), reward(5, 7), reward(6, 30), reward(99, 1)));
		String[] items = {"ITEM_SUMMON", "ITEM_SUMMON_RARE", "ITEM_LV", "ITEM_DROP", "ITEM_RARE", "ITEM_EXP", "ITEM_MASTER"};
		// Types 7 to 13 go to the seven item columns in order, each with its own type as value:
		// ITEM_SUMMON gets 7, ITEM_MASTER 13, which the loop below checks as i + 7.
		for (int type = 7; type <= 13; type++) {
			rewards.add(reward(type, type));
		}

		// A null database lets reflectRewardList run without a caller's transaction; the
		// transaction test passes one instead.
		RewardUtil.reflectRewardList(context, null, rewards);

		assertEquals(1, queryInt("SELECT LV FROM T_UNIT WHERE UNIT_ID = 2"));
		assertEquals(1, queryInt("SELECT COUNT(*) FROM T_EQUIP WHERE EQUIP_ID = 3"));
		assertEquals(1, queryInt("SELECT COUNT(*) FROM T_PLATE WHERE SKILL_ID = 3 AND SKILL_TYPE = 1 AND SKILL_LV = 2 AND RANK = 3"));
		assertEquals(coin + 150, userInt("COIN"));
		assertEquals(gem + 7, userInt("GEM"));
		assertEquals(sp + 30, userInt("SP"));
		for (int i = 0; i < items.length; i++) {
			assertEquals(items[i], i + 7, userInt(items[i]));
		}
		// The cached user in Global must hold the new coin total, not only the T_USER row.
		assertEquals(coin + 150, Global.tUserDto.coin.intValue());
	}

	/** An owned unit gives mastery (by rank, capped) and a limit break instead of a row; an owned equip is not added twice. */
	@Test
	public void anOwnedUnitGainsMasteryUpToTheLimitAndAnOwnedEquipStaysSingle() throws Exception {
		register("Owned");
		int rank = queryInt("SELECT RANK FROM M_UNIT WHERE UNIT_ID = 1");
		// Mastery is UNIT_MASTER_VAL times rank, UNIT_MASTER_VAL alone for a null rank, and
		// clipped to UNIT_MASTER_LIMIT when rank 1000 would exceed it.
		assertEquals(Constant.UNIT_MASTER_VAL * rank, RewardUtil.getUnitMasterVal(rank));
		assertEquals(Constant.UNIT_MASTER_VAL, RewardUtil.getUnitMasterVal(null));
		assertEquals(Constant.UNIT_MASTER_LIMIT, RewardUtil.getUnitMasterVal(1000));

		// Unit 1 is already owned after register, so the grant adds mastery and a LIMIT_CNT of 1
		// rather than a second row.
		RewardUtil.reflectRewardList(context, null, Arrays.asList(RewardUtil.getUnit(context, 1), RewardUtil.getEquip(context, 3)));
		assertEquals(1, queryInt("SELECT COUNT(*) FROM T_UNIT WHERE UNIT_ID = 1"));
		assertEquals(RewardUtil.getUnitMasterVal(rank), queryInt("SELECT MASTER_VAL FROM T_UNIT WHERE UNIT_ID = 1"));
		assertEquals(1, queryInt("SELECT LIMIT_CNT FROM T_UNIT WHERE UNIT_ID = 1"));

		// Mastery is set 10 below the limit so the next grant must stop exactly at
		// UNIT_MASTER_LIMIT while LIMIT_CNT still goes up to 2.
		db().execSQL("UPDATE T_UNIT SET MASTER_VAL = ? WHERE UNIT_ID = 1", new Object[] {Constant.UNIT_MASTER_LIMIT - 10});
		RewardUtil.reflectRewardList(context, null, Arrays.asList(RewardUtil.getUnit(context, 1), RewardUtil.getEquip(context, 3)));
		assertEquals(Constant.UNIT_MASTER_LIMIT, queryInt("SELECT MASTER_VAL FROM T_UNIT WHERE UNIT_ID = 1"));
		assertEquals(2, queryInt("SELECT LIMIT_CNT FROM T_UNIT WHERE UNIT_ID = 1"));
		// Equip 3 was granted twice, yet there is still only one row.
		assertEquals(1, queryInt("SELECT COUNT(*) FROM T_EQUIP WHERE EQUIP_ID = 3"));
	}

	/** In the caller's transaction (stage result, login bonus) a second call reads the first one's coins; a rollback keeps none. */
	@Test
	public void rewardsInTheCallersTransactionAddUpAndRollBackTogether() throws Exception {
		register("Txn");
		int coin = userInt("COIN");
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			RewardUtil.reflectRewardList(context, db, Arrays.asList(reward(4, 100)));
			// Both calls share db's open transaction, so the second must read the first's
			// uncommitted 100 coins to reach 120.
			RewardUtil.reflectRewardList(context, db, Arrays.asList(reward(4, 20), RewardUtil.getUnit(context, 5)));
			assertEquals(coin + 120, userInt("COIN"));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		assertEquals(coin + 120, userInt("COIN"));
		assertEquals(1, queryInt("SELECT COUNT(*) FROM T_UNIT WHERE UNIT_ID = 5"));

		db.beginTransaction();
		// No setTransactionSuccessful here, so endTransaction rolls back the 500 coins and unit 6
		// together.
		try {
			RewardUtil.reflectRewardList(context, db, Arrays.asList(reward(4, 500), RewardUtil.getUnit(context, 6)));
		} finally {
			db.endTransaction();
		}
		assertEquals(coin + 120, userInt("COIN"));
		assertEquals(0, queryInt("SELECT COUNT(*) FROM T_UNIT WHERE UNIT_ID = 6"));
	}

	private static RewardDto reward(int type, int value) {
		RewardDto dto = new RewardDto();
		dto.type = type;
		dto.value = value;
		return dto;
	}

	/**
	 * No WHERE clause: this relies on register leaving a single row in T_USER.
	 */
	private static int userInt(String column) {
		return queryInt("SELECT " + column + " FROM T_USER");
	}
}
