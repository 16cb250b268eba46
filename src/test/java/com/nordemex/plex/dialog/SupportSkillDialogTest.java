/*
 * Builds the support-skill dialog over a bare Robolectric activity for a unit with 50 AP and two
 * keepable 30-AP battle skills, taps both rows, and checks that only the first one ends up kept.
 */
package com.nordemex.plex.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.nordemex.plex.AppTest;
import com.nordemex.plex.R;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.entity.MBattleSkillDto;
import com.nordemex.plex.util.Global;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

public class SupportSkillDialogTest extends AppTest {

	/** The battle's skill dialog keeps a battle skill only while the kept skills and the tapped one fit in the unit's AP. */
	@Test
	public void keptBattleSkillsStayWithinTheUnitsAp() {
		UnitDto unit = new UnitDto();
		unit.ap = 50;
		// Two 30-AP skills sum to 60, more than the 50 AP, so after the first is kept the second
		// tap (30 kept + 30 tapped) must be refused.
		unit.battleSkillList = new ArrayList<MBattleSkillDto>(Arrays.asList(skill(1, 30), skill(2, 30)));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Global.width = 720;
		Global.height = 1280;
		ListView list = new SupportSkillDialog(activity, unit).findViewById(R.id.lst_main);

		// The view argument is null and the position and id match, so only the list's item-click
		// listener runs.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		// The kept entry's skillId must equal battleSkillId 1, the first row's skill.
		assertEquals(1, unit.invKeepSkillList.size());
		assertEquals(1, unit.invKeepSkillList.get(0).skillId);
	}

	private static MBattleSkillDto skill(int id, int ap) {
		MBattleSkillDto dto = new MBattleSkillDto();
		dto.battleSkillId = id;
		// keepFlg 1 marks both skills as keepable, so only AP decides.
		dto.keepFlg = 1;
		dto.ap = ap;
		return dto;
	}
}
