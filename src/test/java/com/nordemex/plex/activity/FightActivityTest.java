package com.nordemex.plex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordemex.plex.AppTest;
import com.nordemex.plex.R;
import com.nordemex.plex.api.response.FightGetResponse;
import com.nordemex.plex.api.response.child.FightUnit;
import com.nordemex.plex.api.response.child.UnitData;
import com.nordemex.plex.dao.entity.MUnitDao;
import com.nordemex.plex.dto.BackupDto;
import com.nordemex.plex.dto.RewardDto;
import com.nordemex.plex.dto.StageInfoDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.RewardUtil;
import com.nordemex.plex.util.UnitStatusUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Jobs 16 and 17: PvP matchmaking in FightActivity and the online battle it leads to. */
public class FightActivityTest extends AppTest {

	private final List<String> calls = new CopyOnWriteArrayList<String>();
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
	private final List<String> tokens = new ArrayList<String>();
	private Intent homeIntent;
	private HomeActivity home;

	@After
	public void stopScreensAndWithdrawEntries() throws Exception {
		// the polling and render threads end with their screens
		for (ActivityController<?> c : started) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// already finished
			}
		}
		withdrawWaitingEntries(tokens);
	}

	/** Job 16: three units picked, ENTRY inserts a waiting entry and polls fight_get; STOP withdraws it. */
	@Test
	public void entryWithThreeUnitsWaitsForAMatchAndStopWithdrawsIt() throws Exception {
		FightActivity fight = openFight("Fighter");
		pick(fight, R.id.img_unit_11, 1);
		pick(fight, R.id.img_unit_12, 2);
		pick(fight, R.id.img_unit_13, 3);
		Button entry = fight.findViewById(R.id.btn_entry_real);

		entry.performClick();
		waitUntil(() -> count("fight_get.php") > 0, 30000);
		assertEquals("STOP", entry.getText().toString());
		assertEquals(fight.getString(R.string.fight_entry_now), ((TextView) fight.findViewById(R.id.txt_real_desc)).getText().toString());
		assertEquals("0", entryOnServer().get("fight_flg").getAsString());
		assertEquals(3, BackupDto.newInstance(context()).allyUnitDtoList.size());

		entry.performClick();
		waitUntil(() -> "ENTRY".equals(entry.getText().toString()), 30000);
		assertNull(entryOnServer());
		assertNull(Global.fightEntryId);

		// the slots are empty again: one picked unit is not enough for a new entry
		pick(fight, R.id.img_unit_11, 1);
		entry.performClick();
		pump(300);
		assertEquals(fight.getString(R.string.fight_entry_unit_error), toastText());
		assertNull(entryOnServer());
	}

	/** Job 16: ENTRY with a slot left empty shows fight_entry_unit_error and enters nothing. */
	@Test
	public void entryWithAnEmptySlotShowsTheUnitError() throws Exception {
		FightActivity fight = openFight("Fighter");
		pick(fight, R.id.img_unit_11, 1);
		pick(fight, R.id.img_unit_12, 2);

		fight.findViewById(R.id.btn_entry_real).performClick();
		pump(300);
		assertEquals(fight.getString(R.string.fight_entry_unit_error), toastText());
		assertNull(entryOnServer());
	}

	/** One unit fills one slot only: picking it for another slot empties the first, so ENTRY still refuses. */
	@Test
	public void theSameUnitPickedForAnotherSlotEmptiesTheFirst() throws Exception {
		FightActivity fight = openFight("Fighter");
		pick(fight, R.id.img_unit_11, 1);
		pick(fight, R.id.img_unit_12, 2);
		pick(fight, R.id.img_unit_13, 1);

		assertNull(((ImageView) fight.findViewById(R.id.img_unit_11)).getDrawable());
		fight.findViewById(R.id.btn_entry_real).performClick();
		pump(300);
		assertEquals(fight.getString(R.string.fight_entry_unit_error), toastText());
		assertNull(entryOnServer());
	}

	/** Coming back while the entry waits: the lookup restores the three units from the saved entry and keeps waiting. */
	@Test
	public void reopeningWhileTheEntryWaitsRestoresTheUnitsAndKeepsWaiting() throws Exception {
		FightActivity fight = openFight("Fighter");
		enterWithUnits123(fight);
		close(fight);

		FightActivity again = reopenFight();
		Button entry = again.findViewById(R.id.btn_entry_real);
		waitUntil(() -> "STOP".equals(entry.getText().toString()), 30000);
		assertEquals(Global.drawableMap.get("unit_c_002").intValue(),
				shadowOf(((ImageView) again.findViewById(R.id.img_unit_12)).getDrawable()).getCreatedFromResId());
		assertEquals(entryOnServer().get("fight_entry_id").getAsString(), Global.fightEntryId);

		entry.performClick();
		waitUntil(() -> "ENTRY".equals(entry.getText().toString()), 30000);
		assertNull(entryOnServer());
	}

	/** Job 16: the waiting entry's polling stops while another screen covers FightActivity and goes on when it returns. */
	@Test
	public void pollingStopsWhileTheScreenIsAwayAndGoesOnWhenItReturns() throws Exception {
		FightActivity fight = openFight("Fighter");
		enterWithUnits123(fight);
		ActivityController<?> screen = started.stream().filter(c -> c.get() == fight).findFirst().get();
		screen.pause().stop();
		pump(1000);
		int polls = count("fight_get.php");
		pump(6000);
		assertEquals(polls, count("fight_get.php"));

		screen.restart().resume();
		waitUntil(() -> count("fight_get.php") > polls, 30000);
	}

	/** Job 16: away from FightActivity, any screen's onResume polls a waiting entry (10 s apart) and opens the match. */
	@Test
	public void anotherScreenOpensTheBattleOnceTheWaitingEntryIsMatched() throws Exception {
		FightActivity fight = openFight("Fighter");
		enterWithUnits123(fight);
		close(fight);
		opponentEnters("Rival");

		Global.fightWaitDate = new Date(System.currentTimeMillis() - 11000);
		HomeActivity elsewhere = start(HomeActivity.class, homeIntent);
		Intent battle = nextStarted(elsewhere, BattleActivity.class);
		StageInfoDto stage = (StageInfoDto) battle.getSerializableExtra("ARG_STAGE_INFO_DTO");
		assertEquals(2, stage.battleType);
		assertEquals(Global.fightEntryId, stage.fightGetResult.fight_entry_id);
		start(BattleActivity.class, battle);
		waitUntil(() -> ownUnitActive(), 30000);
	}

	/** Job 17: a second player's entry matches; the battle opens on our turn, our waits go up by fight_update, and
	 * the opponent's last move ends the match on the result screen. */
	@Test
	public void matchedEntryPlaysTheOnlineBattleToTheResult() throws Exception {
		FightActivity fight = openFight("Fighter");
		enterWithUnits123(fight);
		String[] rival = opponentEnters("Rival");

		BattleActivity battle = start(BattleActivity.class, nextStarted(fight, BattleActivity.class));
		assertEquals(2, Global.battleInfoDto.stageInfoDto.battleType);
		assertEquals(View.GONE, battle.findViewById(R.id.rl_fight_enemy_turn).getVisibility());
		for (int i = 0; i < 3; i++) {
			waitUntil(() -> ownUnitActive(), 30000);
			battle.findViewById(R.id.rl_wait).performClick();
		}
		waitUntil(() -> count("fight_update.php") > 0, 30000);
		JsonObject afterOurs = fightOf(rival);
		assertEquals("2", afterOurs.get("turn").getAsString());
		assertEquals("1", afterOurs.get("is_turn").getAsString());
		for (JsonObject unit : unitData(afterOurs, Global.tUserDto.userId)) {
			assertEquals(4, unit.get("posY").getAsInt());
		}

		opponentMoves(rival, afterOurs, Integer.parseInt(rival[2]), 0);
		Intent result = nextStarted(battle, FightResultActivity.class);
		FightGetResponse.FightGetResult end = (FightGetResponse.FightGetResult) result.getSerializableExtra("ARG_FIGHT_GET_RESULT");
		assertEquals("1", end.end_flg);
		assertEquals(Global.tUserDto.userId.toString(), end.win_user_id);
	}

	/** Job 17: a match whose rival units cannot be read closes the battle screen before the battle is set up. */
	@Test
	public void unreadableRivalUnitsCloseTheBattle() throws Exception {
		FightActivity fight = openFight("Fighter");
		enterWithUnits123(fight);
		opponentEnters("Rival");
		Intent intent = nextStarted(fight, BattleActivity.class);
		StageInfoDto stage = (StageInfoDto) intent.getSerializableExtra("ARG_STAGE_INFO_DTO");
		for (FightUnit unit : stage.fightGetResult.fight_unit) {
			if (Integer.parseInt(unit.user_id) != Global.tUserDto.userId) {
				unit.unit_data = base64("{");
			}
		}

		assertTrue(start(BattleActivity.class, intent.putExtra("ARG_STAGE_INFO_DTO", stage)).isFinishing());
	}

	/** Job 17: when the opponent moves first we wait; its move comes through fight_get and our turn starts with
	 * the units as it left them. */
	@Test
	public void theOpponentsMoveArrivesByPollingAndStartsOurTurn() throws Exception {
		FightActivity fight = openFight("Fighter");
		String[] rival = opponentEnters("Rival");
		enterWithUnits123(fight);
		BattleActivity battle = start(BattleActivity.class, nextStarted(fight, BattleActivity.class));
		pump(200);
		assertEquals(View.VISIBLE, battle.findViewById(R.id.rl_fight_enemy_turn).getVisibility());
		assertEquals(View.GONE, battle.findViewById(R.id.ll_map_action).getVisibility());

		// the opponent's client sends every unit where its first turn left them, and has hit our unit 1
		JsonObject match = fightOf(rival);
		JsonArray data = new JsonArray();
		for (JsonObject unit : unitData(match, Integer.parseInt(rival[2]))) {
			unit.addProperty("posX", 4 + unit.get("unitId").getAsInt());
			unit.addProperty("posY", 4);
			data.add(move(unit));
		}
		for (JsonObject unit : unitData(match, Global.tUserDto.userId)) {
			unit.addProperty("posX", 5 - unit.get("unitId").getAsInt());
			unit.addProperty("posY", 15);
			unit.addProperty("hp", unit.get("unitId").getAsInt() == 1 ? 100 : unit.get("hp").getAsInt());
			data.add(move(unit));
		}
		server("fight_update.php", "token", rival[0], "fight_id", match.get("fight_id").getAsString(), "data", base64(data.toString()));

		waitUntil(() -> ownUnitActive(), 30000);
		assertEquals(View.GONE, battle.findViewById(R.id.rl_fight_enemy_turn).getVisibility());
		assertEquals("2", ((TextView) battle.findViewById(R.id.txt_fight_turn)).getText().toString());
		UnitDto unit1 = Global.battleInfoDto.allyUnitDtoList.get(0);
		assertEquals(1, unit1.mUnitDto.unitId.intValue());
		assertEquals(100, unit1.hp);
		assertEquals(15, unit1.posY);
	}

	// ---------------------------------------------------------------- helpers

	/** Slots 1-3 get units 1-3 and ENTRY is tapped; returns once the entry waits. */
	private void enterWithUnits123(FightActivity fight) throws Exception {
		pick(fight, R.id.img_unit_11, 1);
		pick(fight, R.id.img_unit_12, 2);
		pick(fight, R.id.img_unit_13, 3);
		Button entry = fight.findViewById(R.id.btn_entry_real);
		entry.performClick();
		waitUntil(() -> "STOP".equals(entry.getText().toString()), 30000);
	}

	/** A second player registers and enters over HTTP with units 1-3 as the app encodes them: {token, entry id, user id}. */
	private String[] opponentEnters(String name) throws Exception {
		JsonObject user = server("user_update.php", "name", name).getAsJsonObject("result");
		String token = user.get("token").getAsString();
		tokens.add(token);
		List<UnitData> units = new ArrayList<UnitData>();
		for (int unitId = 1; unitId <= 3; unitId++) {
			units.add(UnitStatusUtil.convertFightUnitData(UnitStatusUtil.getAllyUnit(context(), unitId)));
		}
		JsonObject entry = server("fight_entry_insert.php", "token", token, "real_flg", "1", "data", base64(new Gson().toJson(units)))
				.getAsJsonObject("result");
		return new String[] {token, entry.get("fight_entry_id").getAsString(), user.get("user_id").getAsString()};
	}

	/** The match as the opponent's fight_get gives it. */
	private static JsonObject fightOf(String[] player) throws Exception {
		return server("fight_get.php", "token", player[0], "fight_entry_id", player[1]).getAsJsonObject("result");
	}

	/** The decoded unit_data of one side's units, each with its fightUnitId. */
	private static List<JsonObject> unitData(JsonObject fight, int userId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : fight.getAsJsonArray("fight_unit")) {
			JsonObject fu = e.getAsJsonObject();
			if (fu.get("user_id").getAsInt() == userId) {
				JsonObject unit = JsonParser.parseString(new String(Base64.getDecoder().decode(fu.get("unit_data").getAsString()),
						StandardCharsets.UTF_8)).getAsJsonObject();
				unit.addProperty("fightUnitId", fu.get("fight_unit_id").getAsString());
				list.add(unit);
			}
		}
		return list;
	}

	/** The opponent's move over fight_update: one side's units set to the given hp. */
	private static void opponentMoves(String[] rival, JsonObject fight, int sideUserId, int hp) throws Exception {
		JsonArray data = new JsonArray();
		for (JsonObject unit : unitData(fight, sideUserId)) {
			unit.addProperty("hp", hp);
			data.add(move(unit));
		}
		server("fight_update.php", "token", rival[0], "fight_id", fight.get("fight_id").getAsString(), "data", base64(data.toString()));
	}

	private static JsonObject move(JsonObject unitData) {
		JsonObject move = new JsonObject();
		move.add("unit_data", unitData);
		return move;
	}

	/** The map has picked one of our units that has not acted yet. */
	private static boolean ownUnitActive() {
		UnitDto unit = Global.battleInfoDto == null ? null : Global.battleInfoDto.activeUnitDto;
		return unit != null && !unit.enemyFlg && !unit.isActionEnd && unit.turnFlg && !Global.battleInfoDto.turnEndFlg;
	}

	static String base64(String json) {
		return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
	}

	/** A new player with units 1-3 taps rl_fight on Home; FightActivity after its entry lookup. */
	private FightActivity openFight(String nickname) throws Exception {
		homeIntent = register(nickname);
		tokens.add(Global.tUserDto.token);
		for (int unitId = 2; unitId <= 3; unitId++) {
			RewardDto reward = new RewardDto();
			reward.type = 1;
			reward.mUnitDto = new MUnitDao(context()).select(null, unitId);
			RewardUtil.reflectReward(context(), null, reward);
		}
		Global.requestQueue.addRequestFinishedListener(request -> calls.add(request.getUrl()));
		home = start(HomeActivity.class, homeIntent);
		return reopenFight();
	}

	/** rl_fight on Home again; FightActivity after its entry lookup. */
	private FightActivity reopenFight() throws Exception {
		int lookups = count("fight_entry_get.php");
		home.findViewById(R.id.rl_fight).performClick();
		FightActivity fight = start(FightActivity.class, nextStarted(home, FightActivity.class));
		waitUntil(() -> count("fight_entry_get.php") > lookups, 30000);
		return fight;
	}

	/** The player leaves the screen by its back button. */
	private void close(Activity screen) {
		screen.findViewById(R.id.btn_back).performClick();
		for (ActivityController<?> c : started) {
			if (c.get() == screen) {
				c.pause().stop().destroy();
			}
		}
	}

	/** Taps a slot, then the unit in UnitListActivity, and hands its result back to FightActivity. */
	private void pick(FightActivity fight, int slot, int unitId) throws Exception {
		fight.findViewById(slot).performClick();
		Intent request = nextStarted(fight, UnitListActivity.class);
		UnitListActivity list = start(UnitListActivity.class, request);
		GridView grid = list.findViewById(R.id.grd_main);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			UnitDto unit = (UnitDto) grid.getAdapter().getItem(i);
			if (unit.tUnitDto != null && unit.tUnitDto.unitId == unitId) {
				grid.performItemClick(null, i, i);
				break;
			}
		}
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		shadowOf(fight).receiveResult(request, Activity.RESULT_OK, shadowOf(list).getResultIntent());
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller.get();
	}

	private int count(String api) {
		int n = 0;
		for (String url : calls) {
			n += url.endsWith("/" + api) ? 1 : 0;
		}
		return n;
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** This player's live entry as fight_entry_get gives it (null without one). */
	private static JsonObject entryOnServer() throws Exception {
		return server("fight_entry_get.php", "token", Global.tUserDto.token).getAsJsonObject("result").getAsJsonObject("fight_entry");
	}

	/** An entry left waiting by a failed test would be matched by the next player on the shared server. */
	static void withdrawWaitingEntries(List<String> tokens) throws Exception {
		for (String token : tokens) {
			JsonObject entry = server("fight_entry_get.php", "token", token).getAsJsonObject("result").getAsJsonObject("fight_entry");
			if (entry != null && "0".equals(entry.get("fight_flg").getAsString())) {
				server("fight_entry_delete.php", "token", token, "fight_entry_id", entry.get("fight_entry_id").getAsString());
			}
		}
	}

	/** The server stand-in called directly with form fields. */
	static JsonObject server(String api, String... params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			body.append(i > 0 ? "&" : "").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("plex.server") + "/api/" + api).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
	}
}
