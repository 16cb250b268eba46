package com.nordemex.plex.activity;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.plex.AppTest;
import com.nordemex.plex.R;
import com.nordemex.plex.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AchieveActivityTest extends AppTest {

	/**
	 * Job 29: Home's achieve button opens nine tabs; the stage tab (7) lists its two achievements and, with three
	 * cleared stages, records the one for 2 stages (id 7) but not the one for 20 (id 15).
	 */
	@Test
	public void stageTabRecordsReachedAchievement() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, register("Achiever")).setup().get();
		for (int id = 1; id <= 3; id++) {
			db().execSQL("INSERT OR REPLACE INTO T_STAGE (STAGE_ID, NORMAL) VALUES (?, ?)", new Object[] {id, 1});
		}
		home.findViewById(R.id.ll_achieve).performClick();
		AchieveActivity achieve = Robolectric.buildActivity(AchieveActivity.class, nextStarted(home, AchieveActivity.class)).setup().get();
		ViewGroup tabs = (ViewGroup) ((ViewGroup) achieve.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals(9, tabs.getChildCount());

		tabs.getChildAt(7).performClick();
		pump(300);
		assertEquals(7, ((ViewPager) achieve.findViewById(R.id.vp_main)).getCurrentItem());
		View page = page(achieve, 7);
		assertEquals("3", ((TextView) page.findViewById(R.id.txt_achieve)).getText().toString());
		assertEquals(2 + 1, ((ListView) page.findViewById(R.id.lst_main)).getAdapter().getCount()); // and the footer
		assertEquals(1, queryInt("SELECT COUNT(*) FROM T_ACHIEVE"));
		assertEquals(1, queryInt("SELECT COUNT(*) FROM T_ACHIEVE WHERE ACHIEVE_ID = ?", "7"));
		assertEquals(achieve.getString(R.string.achieve_done), toastText());
	}

	/**
	 * Job 29, daily tab: 5 quests and 2 fights pay quest tiers 1-2 (item level +2) and fight tiers 1-2 (gems +4)
	 * once; opening the screen again pays nothing more.
	 */
	@Test
	public void dailyTabPaysEachTierOnce() throws Exception {
		register("Achiever");
		PreferenceUtils.setInt(RuntimeEnvironment.getApplication(), "DAILY_QUEST_COUNT", 5);
		PreferenceUtils.setInt(RuntimeEnvironment.getApplication(), "DAILY_FIGHT_COUNT", 2);
		int gem = queryInt("SELECT GEM FROM T_USER");
		int itemLv = queryInt("SELECT ITEM_LV FROM T_USER");

		Robolectric.buildActivity(AchieveActivity.class).setup();
		pump(100);
		assertEquals(gem + 4, queryInt("SELECT GEM FROM T_USER"));
		assertEquals(itemLv + 2, queryInt("SELECT ITEM_LV FROM T_USER"));
		assertEquals(2, PreferenceUtils.getInt(RuntimeEnvironment.getApplication(), "DAILY_QUEST_REWARD"));
		assertEquals(2, PreferenceUtils.getInt(RuntimeEnvironment.getApplication(), "DAILY_FIGHT_REWARD"));

		Robolectric.buildActivity(AchieveActivity.class).setup();
		pump(100);
		assertEquals(gem + 4, queryInt("SELECT GEM FROM T_USER"));
		assertEquals(itemLv + 2, queryInt("SELECT ITEM_LV FROM T_USER"));
	}

	/** The view of the achievement page of the given type. */
	private static View page(AchieveActivity achieve, int type) {
		for (Fragment f : achieve.getSupportFragmentManager().getFragments()) {
			if (f.getArguments().getInt("ARG_ACHIEVE_TYPE") == type) {
				return f.getView();
			}
		}
		throw new AssertionError("no page " + type);
	}
}
