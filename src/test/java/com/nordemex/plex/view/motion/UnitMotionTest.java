/*
 * Drives unit motions frame by frame against a GL10 that draws nothing, checking that every unit's
 * attack and critical get through 200 frames without throwing and that a critical's hits add up to
 * the battle's damage. Units are loaded from the database with UnitStatusUtil after register and
 * unit rewards, and battle() resets the shared Global battle state and initialises both motions
 * before any frame runs.
 */
package com.nordemex.plex.view.motion;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.nordemex.plex.AppTest;
import com.nordemex.plex.dto.BattleDto;
import com.nordemex.plex.dto.BattleInfoDto;
import com.nordemex.plex.dto.DamageDto;
import com.nordemex.plex.dto.StageInfoDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.util.CacheUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.RewardUtil;
import com.nordemex.plex.util.UnitStatusUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class UnitMotionTest extends AppTest {

	/**
	 * Answers every GL10 call with false for boolean, 0 for int and null otherwise, so motion code
	 * can draw without an OpenGL context.
	 */
	private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
			(proxy, method, args) -> method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null);

	/** A battle freezes when a unit's motion throws on a frame: every unit's attack and critical run to their end. */
	@Test
	public void everyUnitsAttackAndCriticalRunThroughAllTheirFrames() throws Exception {
		register("Motion");
		Context context = RuntimeEnvironment.getApplication();
		CacheUtil.setCacheClear();
		CacheUtil.setCache(context);
		// Grants units 2 to 95 so each can be loaded as an ally; unit 1 is already owned after
		// register.
		for (int unitId = 2; unitId <= 95; unitId++) {
			RewardUtil.reflectReward(context, null, RewardUtil.getUnit(context, unitId));
		}
		List<String> failed = new ArrayList<String>();
		for (int unitId = 1; unitId <= 95; unitId++) {
			for (boolean critical : new boolean[] {true, false}) {
				// Both units are loaded anew for each pass, so no motion state carries from one
				// run to the next.
				UnitDto attacker = UnitStatusUtil.getAllyUnit(context, unitId);
				UnitDto defender = UnitStatusUtil.getAllyUnit(context, 1);
				defender.enemyFlg = true;
				battle(attacker, defender);
				try {
					// Each motion gets 200 frames; a throw on any frame ends that run.
					for (int frame = 0; frame < 200; frame++) {
						if (critical) {
							attacker.unitMotion.critical(GL, defender);
						} else {
							((AbstractMotion) attacker.unitMotion).attack(GL, defender);
						}
					}
				} catch (RuntimeException e) {
					// Failures are gathered instead of rethrown, so one run reports every unit and
					// mode that breaks.
					failed.add(unitId + (critical ? " critical: " : " attack: ") + e);
				}
			}
		}
		assertEquals(new ArrayList<String>(), failed);
	}

	/** Unit 57's critical lands its whole damage once: with every hit landing, the hits add up to the battle's damage. */
	@Test
	public void criticalHitsAddUpToTheWholeDamage() throws Exception {
		register("Critic");
		Context context = RuntimeEnvironment.getApplication();
		RewardUtil.reflectReward(context, null, RewardUtil.getUnit(context, 57));
		UnitDto attacker = UnitStatusUtil.getAllyUnit(context, 57);
		UnitDto defender = UnitStatusUtil.getAllyUnit(context, 1);
		defender.enemyFlg = true;
		battle(attacker, defender);
		// With hit 100 every hit lands, so the recorded hits must sum to exactly 1000.
		Global.battleDto.damage = 1000;
		Global.battleDto.hit = 100;
		for (int frame = 0; frame < 200; frame++) {
			attacker.unitMotion.critical(GL, defender);
		}
		int total = 0;
		for (DamageDto hit : Global.battleDto.damageDtoList) {
			total += hit.damage;
		}
		assertEquals(1000, total);
	}

	/** A fresh battle between the two units, their motions set up as the battle screen does. */
	private static void battle(UnitDto attacker, UnitDto defender) {
		Global.battleInfoDto = new BattleInfoDto();
		Global.battleInfoDto.stageInfoDto = new StageInfoDto();
		Global.battleDto = new BattleDto();
		// An empty list, so only this battle's hits are recorded and summed.
		Global.battleDto.damageDtoList = new ArrayList<>();
		// Each motion gets its unit before init; the defender is set up too, since the attacker's
		// motion is handed the defender.
		attacker.unitMotion.setUnitDto(attacker);
		attacker.unitMotion.init();
		defender.unitMotion.setUnitDto(defender);
		defender.unitMotion.init();
	}
}
