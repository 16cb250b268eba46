package com.nordemex.plex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nordemex.plex.AppTest;
import com.nordemex.plex.dto.BattleInfoDto;
import com.nordemex.plex.dto.MovePosDto;
import com.nordemex.plex.dto.StageInfoDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.entity.MStageMapDto;
import com.nordemex.plex.dto.entity.MUnitDto;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The map rules battles rest on: terrain cost and avoidance (MapUtil), move range (UnitUtil.searchMove), attack targets. */
public class MapUtilTest extends AppTest {

	private UnitDto mover;

	/**
	 * A 5 x 5 map: (2,1) blocked terrain (type 11), (3,2) forest (type 4, cost 8), (2,4) a hole (no cell).
	 * The mover stands at (2,2) with move 2, an enemy at (1,2), an ally at (2,3).
	 */
	@Before
	public void smallMap() {
		Global.battleInfoDto = new BattleInfoDto();
		Global.battleInfoDto.squareWidth = 5;
		Global.battleInfoDto.squareHeight = 5;
		Global.battleInfoDto.stageInfoDto = new StageInfoDto();
		Global.battleInfoDto.stageInfoDto.mStageMapDtoList = new ArrayList<MStageMapDto>();
		for (int y = 0; y < 5; y++) {
			for (int x = 0; x < 5; x++) {
				if (x == 2 && y == 4) {
					continue;
				}
				int type = x == 2 && y == 1 ? 11 : x == 3 && y == 2 ? 4 : 1;
				Global.battleInfoDto.stageInfoDto.mStageMapDtoList.add(cell(x, y, type));
			}
		}
		mover = unit(0, false, 2, 2);
		mover.move = 2;
		Global.battleInfoDto.unitList = new ArrayList<UnitDto>(Arrays.asList(mover, unit(1, true, 1, 2), unit(2, false, 2, 3)));
	}

	/** Each MAP_TYPE's move cost and avoidance; water costs 1 only for a water unit; unknown types are blocked. */
	@Test
	public void mapTypesGiveTheirMoveCostAndAvoidance() {
		int[][] costAvoid = {{0, 99, 0}, {1, 1, 0}, {2, 2, 10}, {3, 3, 20}, {4, 8, 30}, {5, 98, 5}, {6, 1, 20}, {7, 1, 0},
				{8, 1, 0}, {9, 2, -10}, {10, 98, 0}, {11, 99, 0}};
		for (int[] c : costAvoid) {
			assertEquals("cost of type " + c[0], c[1], MapUtil.getMapMove(mover, cell(0, 0, c[0])));
			assertEquals("avoid of type " + c[0], c[2], MapUtil.getMapAvd(cell(0, 0, c[0])));
		}
		mover.mUnitDto.waterFlg = 1;
		assertEquals(1, MapUtil.getMapMove(mover, cell(0, 0, 5)));
	}

	/** A walker's range: enemies, holes, blocked cells and costly terrain stop it; an ally's cell is passed through. */
	@Test
	public void moveRangeStopsAtEnemiesHolesAndCostlyTerrainButPassesAllies() {
		UnitUtil.setMovePosition(mover);
		assertEquals(cells(2, 3, 3, 3, 1, 3), reached(mover));
	}

	/** A flying unit pays 1 on any terrain but still can't enter blocked cells, holes or enemies. */
	@Test
	public void aFlyingUnitCrossesCostlyTerrainButNotBlockedCells() {
		mover.mUnitDto.flyFlg = 1;
		UnitUtil.setMovePosition(mover);
		assertEquals(cells(3, 2, 3, 1, 4, 2, 3, 3, 2, 3, 1, 3), reached(mover));
	}

	/** Attack targets: living enemies no nearer than A_SKILL_FROM and no further than A_SKILL_TO; the AI finds them. */
	@Test
	public void attackTargetsAreLivingEnemiesWithinTheSkillsRange() {
		UnitDto far = unit(3, true, 4, 2);
		UnitDto dead = unit(4, true, 2, 0);
		dead.deadFlg = true;
		UnitDto allyInRange = unit(5, false, 0, 2);
		Global.battleInfoDto.unitList.addAll(Arrays.asList(far, dead, allyInRange));
		mover.atkSizeFrom = 2;
		mover.atkSizeTo = 2;

		UnitUtil.setTarget(mover);
		assertTrue(far.atkTargetFlg);
		assertFalse(Global.battleInfoDto.unitList.get(1).atkTargetFlg);
		assertFalse(dead.atkTargetFlg);
		assertFalse(allyInRange.atkTargetFlg);
		assertTrue(AiUtil.atkTargetSearch(mover, true));

		far.deadFlg = true;
		UnitUtil.setTarget(mover);
		assertFalse(AiUtil.atkTargetSearch(mover, true));
	}

	private static MStageMapDto cell(int x, int y, int type) {
		MStageMapDto dto = new MStageMapDto();
		dto.posX = x;
		dto.posY = y;
		dto.mapType = type;
		return dto;
	}

	private static UnitDto unit(int number, boolean enemy, int x, int y) {
		UnitDto dto = new UnitDto();
		dto.unitNumber = number;
		dto.enemyFlg = enemy;
		dto.posX = dto.tmpPosX = x;
		dto.posY = dto.tmpPosY = y;
		dto.mUnitDto = new MUnitDto();
		dto.mUnitDto.flyFlg = 0;
		dto.mUnitDto.waterFlg = 0;
		return dto;
	}

	private static Set<String> reached(UnitDto unit) {
		Set<String> ret = new HashSet<String>();
		for (MovePosDto m : unit.mMovePosDtoList) {
			ret.add(m.posX + "," + m.posY);
		}
		return ret;
	}

	private static Set<String> cells(int... xy) {
		Set<String> ret = new HashSet<String>();
		for (int i = 0; i < xy.length; i += 2) {
			ret.add(xy[i] + "," + xy[i + 1]);
		}
		return ret;
	}
}
