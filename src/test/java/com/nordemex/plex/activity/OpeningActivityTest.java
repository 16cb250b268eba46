package com.nordemex.plex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.nordemex.plex.AppTest;
import com.nordemex.plex.R;
import com.nordemex.plex.dto.StageInfoDto;
import com.nordemex.plex.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

public class OpeningActivityTest extends AppTest {

	/** Job 3: Home after registering opens the opening, which types the story, and Next starts the first stage's battle. */
	@Test
	public void openingTypesTheStoryThenNextStartsTheFirstStage() throws Exception {
		// the clock runs on below: music longer than the test, as the host's looping 1 s track spins at its end
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, register("Tester")).setup().get();
		Intent openingIntent = nextStarted(home, OpeningActivity.class);
		// a second normal stage open: the battle must still be the first one (the list runs highest id first)
		db().execSQL("INSERT INTO T_STAGE (STAGE_ID) VALUES (?)", new Object[] {2});
		OpeningActivity opening = Robolectric.buildActivity(OpeningActivity.class, openingIntent).setup().get();
		assertTrue(PreferenceUtils.getBoolean(RuntimeEnvironment.getApplication(), "IS_OPENING"));

		View next = opening.findViewById(R.id.btn_next);
		long end = System.currentTimeMillis() + 60000;
		while (next.getVisibility() != View.VISIBLE) {
			assertTrue("opening still typing", System.currentTimeMillis() < end);
			// the typing thread runs in real time; the 1.5 s pauses it posts run on the looper's clock
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertEquals(opening.getString(R.string.opening_5), ((TextView) opening.findViewById(R.id.txt_main)).getText().toString());
		assertEquals(opening.getString(R.string.opening_4), ((TextView) opening.findViewById(R.id.txt_sub)).getText().toString());

		next.performClick();
		StageInfoDto stage = (StageInfoDto) nextStarted(opening, BattleActivity.class).getSerializableExtra("ARG_STAGE_INFO_DTO");
		assertEquals(1, stage.battleType);
		assertEquals(1, (int) stage.mStageDto.stageId);
		assertTrue(opening.isFinishing());
	}

	/** Job 3's rule: once IS_OPENING is set, Home with ARG_OPENING no longer opens the opening. */
	@Test
	public void openingIsShownOnlyOnce() throws Exception {
		Intent homeIntent = register("Tester");
		PreferenceUtils.setBoolean(RuntimeEnvironment.getApplication(), "IS_OPENING", true);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
		pump(300);
		assertFalse(home.isFinishing());
		Intent next;
		while ((next = shadowOf(home).getNextStartedActivity()) != null) {
			assertTrue(next.getComponent() == null || !next.getComponent().getClassName().equals(OpeningActivity.class.getName()));
		}
	}
}
