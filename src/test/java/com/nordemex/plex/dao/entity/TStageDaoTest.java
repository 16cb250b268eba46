package com.nordemex.plex.dao.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.nordemex.plex.AppTest;
import com.nordemex.plex.dto.StageInfoDto;
import com.nordemex.plex.dto.entity.TStageDto;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** T_STAGE as the quest list (job 11) and the stage result's clear and next-stage unlock (job 14) use it. */
public class TStageDaoTest extends AppTest {

	/**
	 * The quest list holds only unlocked stages of one type, newest first; the full list holds every stage of the type in
	 * NO order with locked ones marked; a clear updates only the fields given and counts once.
	 */
	@Test
	public void stageListsSplitByTypeAndAClearUpdatesOnlyTheFieldsGiven() throws Exception {
		register("Stages");
		TStageDao dao = new TStageDao(RuntimeEnvironment.getApplication());
		assertEquals(ids(1), stageIds(dao.selectList(null, 1)));
		assertEquals(ids(13), stageIds(dao.selectList(null, 2)));

		List<StageInfoDto> all = dao.selectAllList(null, 1);
		assertEquals(queryInt("SELECT COUNT(*) FROM M_STAGE WHERE STAGE_TYPE = 1"), all.size());
		assertEquals(1, all.get(0).mStageDto.stageId.intValue());
		assertNotNull(all.get(0).tStageDto);
		assertNull(all.get(1).tStageDto);

		TStageDto clear = new TStageDto();
		clear.stageId = 1;
		clear.normal = 1;
		clear.normalTurn = 5;
		dao.update(null, clear);
		TStageDto damage = new TStageDto();
		damage.stageId = 1;
		damage.normalDamage = 900;
		dao.update(null, damage);
		dao.insert(null, all.get(1).mStageDto.stageId);

		List<StageInfoDto> unlocked = dao.selectList(null, 1);
		assertEquals(ids(all.get(1).mStageDto.stageId, 1), stageIds(unlocked));
		TStageDto first = unlocked.get(1).tStageDto;
		assertEquals(1, first.normal.intValue());
		assertEquals(5, first.normalTurn.intValue());
		assertEquals(900, first.normalDamage.intValue());
		assertEquals(1, dao.getCount(null));
	}

	private static List<Integer> stageIds(List<StageInfoDto> list) {
		List<Integer> ret = new ArrayList<Integer>();
		for (StageInfoDto dto : list) {
			ret.add(dto.mStageDto.stageId);
		}
		return ret;
	}

	private static List<Integer> ids(int... ids) {
		List<Integer> ret = new ArrayList<Integer>();
		for (int id : ids) {
			ret.add(id);
		}
		return ret;
	}
}
