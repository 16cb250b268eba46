package com.nordemex.plex.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.nordemex.plex.AppTest;
import com.nordemex.plex.dto.UnitDto;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** How a player's unit enters a battle (UnitStatusUtil): stored stats, growth, then flat and percent passives. */
public class UnitStatusUtilTest extends AppTest {

	/** HP = (stored + growth + flat passive x level) + percent passive x level of that sum; AP stays as stored. */
	@Test
	public void allyStatsLayerGrowthFlatPassivesThenPercentPassives() throws Exception {
		register("Status");
		Context context = RuntimeEnvironment.getApplication();
		db().execSQL("UPDATE T_UNIT SET HP = ?, GLOW_HP = ?, AP = ? WHERE UNIT_ID = 1", new Object[] {1000, 100, 40});
		// passive 1: HP +100 flat a level; passive 10 made a percent skill: HP +5% a level
		db().execSQL("UPDATE M_PASSIVE_SKILL SET VAL_TYPE = 2, HP = 5 WHERE PASSIVE_SKILL_ID = 10");
		db().execSQL("INSERT INTO T_UNIT_SKILL (UNIT_ID, SKILL_ID, SKILL_TYPE, SKILL_LV) VALUES (?, ?, ?, ?)", new Object[] {1, 1, 3, 2});
		db().execSQL("INSERT INTO T_UNIT_SKILL (UNIT_ID, SKILL_ID, SKILL_TYPE, SKILL_LV) VALUES (?, ?, ?, ?)", new Object[] {1, 10, 3, 2});
		CacheUtil.setCacheClear();
		CacheUtil.setCache(context);

		UnitDto unit = UnitStatusUtil.getAllyUnit(context, 1);

		assertEquals(1300 + 130, unit.hp);
		assertEquals(unit.hp, unit.hpMax);
		assertEquals(40, unit.apMax);
		assertEquals(2, unit.passiveSkillList.size());
	}
}
