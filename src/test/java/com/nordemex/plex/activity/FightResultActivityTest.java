package com.nordemex.plex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordemex.plex.AppTest;
import com.nordemex.plex.R;
import com.nordemex.plex.api.response.FightGetResponse;
import com.nordemex.plex.api.response.child.UnitData;
import com.nordemex.plex.dao.entity.MUnitDao;
import com.nordemex.plex.dto.BackupDto;
import com.nordemex.plex.dto.RewardDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.RewardUtil;
import com.nordemex.plex.util.UnitStatusUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** Job 18: the PvP result screen's stat growth, fight count and fight_entry_end rewards. */
public class FightResultActivityTest extends AppTest {

	private static final String[] GLOW = {"HP", "AP", "P_ATK", "M_ATK", "P_DEF", "M_DEF", "HIT", "AVD", "CRT"};
	private static final String[] REWARDS = {"COIN", "GEM", "SP", "ITEM_SUMMON"};

	private final List<String> tokens = new ArrayList<String>();

	@After
	public void withdrawEntries() throws Exception {
		FightActivityTest.withdrawWaitingEntries(tokens);
	}

	/** Job 18: a won match grows one stat of each of the three units by the win amount, counts the fight and
	 * grants the win rewards (1000 coins, 1 gem, 30 SP, a ticket). */
	@Test
	public void wonMatchGrowsOneStatPerUnitCountsTheFightAndGrantsTheWinRewards() throws Exception {
		player("Winner");
		FightGetResponse.FightGetResult result = playMatch(true);
		int[] before = rewards();

		FightResultActivity screen = showResult(new Intent().putExtra("ARG_FIGHT_GET_RESULT", result));
		assertEquals("YOU WIN", text(screen, R.id.txt_result));
		assertEquals("vs   Rival", text(screen, R.id.txt_name));
		assertEquals(1, queryInt("SELECT FIGHT_CNT FROM T_USER"));
		assertGrewOnce(1, true, text(screen, R.id.txt_master_val_1));
		assertGrewOnce(2, true, text(screen, R.id.txt_master_val_2));
		assertGrewOnce(3, true, text(screen, R.id.txt_master_val_3));
		assertNull(BackupDto.newInstance(RuntimeEnvironment.getApplication()).allyUnitDtoList);

		waitUntil(() -> rewards()[0] != before[0], 30000);
		assertRewards(before, 1000, 1, 30, 1);
		assertNull(Global.fightEntryId);
	}

	/** A lost match grows by the smaller amounts and brings only 300 coins and 10 SP. */
	@Test
	public void lostMatchGrowsLessAndGrantsTheLoseRewards() throws Exception {
		player("Loser");
		FightGetResponse.FightGetResult result = playMatch(false);
		int[] before = rewards();

		FightResultActivity screen = showResult(new Intent().putExtra("ARG_FIGHT_GET_RESULT", result));
		assertEquals("YOU LOSE", text(screen, R.id.txt_result));
		assertGrewOnce(1, false, text(screen, R.id.txt_master_val_1));
		waitUntil(() -> rewards()[0] != before[0], 30000);
		assertRewards(before, 300, 0, 10, 0);
	}

	/** Growth stops at a tenth of the master maximum: with every other stat there, HP takes only what is left. */
	@Test
	public void growthStopsAtATenthOfTheMasterMaximum() throws Exception {
		player("Capped");
		for (String s : GLOW) {
			db().execSQL("UPDATE T_UNIT SET GLOW_" + s + " = (SELECT MAX_" + s + " / 10 FROM M_UNIT WHERE UNIT_ID = ?) WHERE UNIT_ID = ?",
					new Object[] {1, 1});
		}
		db().execSQL("UPDATE T_UNIT SET GLOW_HP = GLOW_HP - 5 WHERE UNIT_ID = ?", new Object[] {1});
		FightGetResponse.FightGetResult result = playMatch(true);

		FightResultActivity screen = showResult(new Intent().putExtra("ARG_FIGHT_GET_RESULT", result));
		assertEquals(queryInt("SELECT MAX_HP / 10 FROM M_UNIT WHERE UNIT_ID = ?", "1"), queryInt("SELECT GLOW_HP FROM T_UNIT WHERE UNIT_ID = ?", "1"));
		assertEquals(screen.getString(R.string.hp) + " +5", text(screen, R.id.txt_master_val_1));
	}

	/** An entry left unmatched past the server's limit: FightActivity's lookup finds it timed out and opens the result
	 * with its entry id only; the screen shows an invalid game and still ends the entry. */
	@Test
	public void timedOutEntryWithoutAResultShowsAnInvalidGame() throws Exception {
		player("Late");
		String entryId = enter(Global.tUserDto.token);
		int[] before = rewards();

		System.setProperty("plex.server.entryLimit", "0");
		Intent timedOut;
		try {
			timedOut = nextStarted(Robolectric.buildActivity(FightActivity.class).setup().get(), FightResultActivity.class);
		} finally {
			System.clearProperty("plex.server.entryLimit");
		}
		assertEquals(entryId, timedOut.getStringExtra("ARG_FIGHT_ENTRY_ID"));
		FightResultActivity screen = showResult(timedOut);
		assertEquals("INVALID GAME", text(screen, R.id.txt_result));
		assertEquals(1, queryInt("SELECT FIGHT_CNT FROM T_USER"));
		waitUntil(() -> rewards()[0] != before[0], 30000);
		assertRewards(before, 300, 0, 10, 0);
	}

	// ---------------------------------------------------------------- helpers

	/** A new player who owns units 1-3. */
	private static void player(String nickname) throws Exception {
		register(nickname);
		for (int unitId = 2; unitId <= 3; unitId++) {
			RewardDto reward = new RewardDto();
			reward.type = 1;
			reward.mUnitDto = new MUnitDao(RuntimeEnvironment.getApplication()).select(null, unitId);
			RewardUtil.reflectReward(RuntimeEnvironment.getApplication(), null, reward);
		}
	}

	/** Units 1-3 saved as the entry (as FightActivity keeps them), then a match with "Rival" won or lost. */
	private FightGetResponse.FightGetResult playMatch(boolean win) throws Exception {
		BackupDto backup = BackupDto.newInstance(RuntimeEnvironment.getApplication());
		backup.allyUnitDtoList = new ArrayList<UnitDto>();
		for (int unitId = 1; unitId <= 3; unitId++) {
			backup.allyUnitDtoList.add(UnitStatusUtil.getAllyUnit(RuntimeEnvironment.getApplication(), unitId));
		}
		backup.save(RuntimeEnvironment.getApplication());

		String token = Global.tUserDto.token;
		String entryId = enter(token);
		String rivalToken = FightActivityTest.server("user_update.php", "name", "Rival").getAsJsonObject("result").get("token").getAsString();
		enter(rivalToken);
		// we move first: the losing side's units all go to 0 hp, which ends the match
		JsonObject fight = FightActivityTest.server("fight_get.php", "token", token, "fight_entry_id", entryId).getAsJsonObject("result");
		JsonArray data = new JsonArray();
		for (JsonElement e : fight.getAsJsonArray("fight_unit")) {
			JsonObject fu = e.getAsJsonObject();
			if (fu.get("fight_entry_id").getAsString().equals(entryId) != win) {
				JsonObject unit = JsonParser.parseString(new String(Base64.getDecoder().decode(fu.get("unit_data").getAsString()),
						StandardCharsets.UTF_8)).getAsJsonObject();
				unit.addProperty("fightUnitId", fu.get("fight_unit_id").getAsString());
				unit.addProperty("hp", 0);
				JsonObject move = new JsonObject();
				move.add("unit_data", unit);
				data.add(move);
			}
		}
		FightActivityTest.server("fight_update.php", "token", token, "fight_id", fight.get("fight_id").getAsString(), "data", FightActivityTest.base64(data.toString()));
		String reply = FightActivityTest.server("fight_get.php", "token", token, "fight_entry_id", entryId).toString();
		return new Gson().fromJson(reply, FightGetResponse.class).result;
	}

	/** An entry of units 1-3 over HTTP, as the app encodes them; returns its id. */
	private String enter(String token) throws Exception {
		tokens.add(token);
		List<UnitData> units = new ArrayList<UnitData>();
		for (int unitId = 1; unitId <= 3; unitId++) {
			units.add(UnitStatusUtil.convertFightUnitData(UnitStatusUtil.getAllyUnit(RuntimeEnvironment.getApplication(), unitId)));
		}
		return FightActivityTest.server("fight_entry_insert.php", "token", token, "real_flg", "1", "data", FightActivityTest.base64(new Gson().toJson(units)))
				.getAsJsonObject("result").get("fight_entry_id").getAsString();
	}

	private static FightResultActivity showResult(Intent intent) {
		return Robolectric.buildActivity(FightResultActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), FightResultActivity.class)).setup().get();
	}

	/** Exactly one GLOW_ stat of the unit grew, by the win or lose amount up to a tenth of its maximum, as shown. */
	private static void assertGrewOnce(int unitId, boolean win, String shown) {
		int[] amount = win ? new int[] {40, 4, 4, 4, 4, 4, 2, 2, 2} : new int[] {20, 2, 2, 2, 2, 2, 1, 1, 1};
		int grown = 0;
		for (int i = 0; i < GLOW.length; i++) {
			int value = queryInt("SELECT GLOW_" + GLOW[i] + " FROM T_UNIT WHERE UNIT_ID = ?", "" + unitId);
			if (value != 0) {
				grown++;
				int cap = queryInt("SELECT MAX_" + GLOW[i] + " / 10 FROM M_UNIT WHERE UNIT_ID = ?", "" + unitId);
				assertEquals(GLOW[i], Math.min(amount[i], cap), value);
				assertTrue(shown, shown.endsWith(" +" + value));
			}
		}
		assertEquals(1, grown);
	}

	private static int[] rewards() {
		int[] values = new int[REWARDS.length];
		for (int i = 0; i < REWARDS.length; i++) {
			values[i] = queryInt("SELECT " + REWARDS[i] + " FROM T_USER");
		}
		return values;
	}

	private static void assertRewards(int[] before, int... added) {
		int[] after = rewards();
		for (int i = 0; i < REWARDS.length; i++) {
			assertEquals(REWARDS[i], before[i] + added[i], after[i]);
		}
	}

	private static String text(FightResultActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
