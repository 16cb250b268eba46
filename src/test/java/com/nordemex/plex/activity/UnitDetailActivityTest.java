package com.nordemex.plex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.nordemex.plex.AppTest;
import com.nordemex.plex.R;
import com.nordemex.plex.dialog.ActionDialog;
import com.nordemex.plex.dialog.EquipDialog;
import com.nordemex.plex.dialog.EquipListDialog;
import com.nordemex.plex.dto.SkillDto;
import com.nordemex.plex.util.Global;

import org.junit.Test;
import org.robolectric.Robolectric;


public class UnitDetailActivityTest extends AppTest {

	/** Job 21: on the skill tab, "not learned" → tap battle skill 1 (10 SP) → confirm: the skill is stored, its SP moves from the user to the unit. */
	@Test
	public void learningASkillMovesSpFromTheUserToTheUnit() throws Exception {
		UnitDetailActivity detail = openDetail(register("Learner"));
		ListView skills = skillTab(detail);
		detail.findViewById(R.id.ll_learn).performClick();
		skills.performItemClick(null, battleSkillOne(skills), 0);
		confirm();
		assertEquals(1, queryInt("SELECT COUNT(*) FROM T_UNIT_SKILL WHERE UNIT_ID = 1 AND SKILL_ID = 1 AND SKILL_TYPE = 1 AND SKILL_LV = 1"));
		assertEquals(10, queryInt("SELECT SP FROM T_UNIT WHERE UNIT_ID = 1"));
		assertEquals(90, queryInt("SELECT SP FROM T_USER"));
	}

	/** Learning needs room in the unit's SP (100 + 10 per level for rank 1) and then enough SP in the user's pool. */
	@Test
	public void learningChecksUnitSpRoomAndUserSp() throws Exception {
		Intent homeIntent = register("Learner");
		db().execSQL("UPDATE T_UNIT SET SP = ? WHERE UNIT_ID = 1", new Object[] {105});
		UnitDetailActivity detail = openDetail(homeIntent);
		ListView skills = skillTab(detail);
		detail.findViewById(R.id.ll_learn).performClick();
		skills.performItemClick(null, battleSkillOne(skills), 0);
		assertEquals(detail.getString(R.string.unit_sp_limit), toastText());
		setUser("SP", 5);
		skills.performItemClick(null, battleSkillOne(skills), 0);
		assertEquals(detail.getString(R.string.total_sp_limit), toastText());
		assertNull(shown(ActionDialog.class));
		assertEquals(0, queryInt("SELECT COUNT(*) FROM T_UNIT_SKILL"));
	}

	/** Job 21: the skill reset asks 5 gems (with 4: short_gem, nothing changes), then wipes the unit's skills and refunds its SP. */
	@Test
	public void skillResetCostsFiveGemsAndRefundsTheUnitsSp() throws Exception {
		Intent homeIntent = register("Resetter");
		db().execSQL("INSERT INTO T_UNIT_SKILL (UNIT_ID, SKILL_ID, SKILL_TYPE, SKILL_LV, GLOW_FLG) VALUES (?, ?, ?, ?, ?)", new Object[] {1, 1, 1, 1, 0});
		db().execSQL("UPDATE T_UNIT SET SP = ? WHERE UNIT_ID = 1", new Object[] {10});
		setUser("SP", 90);
		setUser("GEM", 4);
		UnitDetailActivity detail = openDetail(homeIntent);
		ListView skills = skillTab(detail);
		skills.getAdapter().getView(skills.getAdapter().getCount() - 1, null, skills).findViewById(R.id.ll_skill_reset).performClick();
		confirm();
		assertEquals(detail.getString(R.string.short_gem), toastText());
		assertEquals(1, queryInt("SELECT COUNT(*) FROM T_UNIT_SKILL"));
		setUser("GEM", 9);
		confirm();
		assertEquals(0, queryInt("SELECT COUNT(*) FROM T_UNIT_SKILL"));
		assertEquals(0, queryInt("SELECT SP FROM T_UNIT WHERE UNIT_ID = 1"));
		assertEquals(100, queryInt("SELECT SP FROM T_USER"));
		assertEquals(4, queryInt("SELECT GEM FROM T_USER"));
	}

	/** Job 22: equip tab, slot 1 → EquipListDialog → tap the owned gear → EquipDialog "equip": unit and gear point at each other. */
	@Test
	public void equippingGearFromTheListFillsSlotOne() throws Exception {
		Intent homeIntent = register("Equipper");
		db().execSQL("INSERT INTO T_EQUIP (EQUIP_ID, LV) VALUES (?, ?)", new Object[] {5, 1});
		UnitDetailActivity detail = openDetail(homeIntent);
		equipTab(detail);
		detail.findViewById(R.id.rl_equip_1).performClick();
		((GridView) shown(EquipListDialog.class).findViewById(R.id.grd_main)).performItemClick(null, 0, 0);
		shown(EquipDialog.class).findViewById(R.id.ll_equip).performClick();
		assertEquals(5, queryInt("SELECT EQUIP_ID_1 FROM T_UNIT WHERE UNIT_ID = 1"));
		assertEquals(1, queryInt("SELECT UNIT_ID FROM T_EQUIP WHERE EQUIP_ID = 5"));
	}

	/** Job 22: the mastery reward is locked below 1000 (lock_master); a mastery item adds 50, and at 1000 the reward gear is granted once. */
	@Test
	public void masteryRewardIsLockedBelowThousandAndGrantedAtIt() throws Exception {
		Intent homeIntent = register("Master");
		db().execSQL("UPDATE T_UNIT SET MASTER_VAL = ? WHERE UNIT_ID = 1", new Object[] {950});
		setUser("ITEM_MASTER", 1);
		UnitDetailActivity detail = openDetail(homeIntent);
		equipTab(detail);
		detail.findViewById(R.id.ll_reward_get).performClick();
		assertEquals(detail.getString(R.string.lock_master), toastText());
		detail.findViewById(R.id.ll_item_master).performClick();
		confirm();
		assertEquals(1000, queryInt("SELECT MASTER_VAL FROM T_UNIT WHERE UNIT_ID = 1"));
		assertEquals(0, queryInt("SELECT ITEM_MASTER FROM T_USER"));
		equipTab(detail);
		detail.findViewById(R.id.ll_reward_get).performClick();
		assertEquals(1, queryInt("SELECT MASTER_GET_FLG FROM T_UNIT WHERE UNIT_ID = 1"));
		assertEquals(1, queryInt("SELECT COUNT(*) FROM T_EQUIP WHERE EQUIP_ID = 1"));
	}

	/** Home rl_unit → UnitListActivity → tap unit 1 → UnitDetailActivity. */
	private static UnitDetailActivity openDetail(Intent homeIntent) throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
		home.findViewById(R.id.rl_unit).performClick();
		UnitListActivity list = Robolectric.buildActivity(UnitListActivity.class, nextStarted(home, UnitListActivity.class)).setup().get();
		GridView grid = list.findViewById(R.id.grd_main);
		grid.performItemClick(null, 0, 0);
		return Robolectric.buildActivity(UnitDetailActivity.class, nextStarted(list, UnitDetailActivity.class)).setup().get();
	}

	private static ListView skillTab(UnitDetailActivity detail) throws Exception {
		detail.findViewById(R.id.rl_tab_skill).performClick();
		pump(100);
		return detail.findViewById(R.id.lst_main);
	}

	private static void equipTab(UnitDetailActivity detail) throws Exception {
		detail.findViewById(R.id.rl_tab_equip).performClick();
		pump(100);
	}

	private static int battleSkillOne(ListView skills) {
		for (int i = 0; i < skills.getAdapter().getCount() - skills.getFooterViewsCount(); i++) {
			SkillDto dto = (SkillDto) skills.getAdapter().getItem(i);
			if (dto.skillType == 1 && dto.skillId == 1) {
				return i;
			}
		}
		throw new AssertionError("battle skill 1 not listed");
	}

	/** A T_USER counter set as a sync would leave it (column from this class, value as a parameter), Global reloaded. */
	private static void setUser(String column, int value) {
		updateUser("UPDATE T_USER SET " + column + " = ?", value);
	}

	private static void confirm() {
		shown(ActionDialog.class).btnPositive.performClick();
	}
}
