/*
 * Runs the fight entry screen: the player fills three unit slots, registers them with the server
 * as an entry, waits while the server pairs entries, then opens the battle or result screen. On
 * start it asks the server for an existing entry and restores the slots from the locally saved
 * BackupDto. The single button then does one of three things: it deletes a pending entry
 * (Global.fightWaitDate and Global.fightEntryId both set), repeats the lookup if it has not
 * answered yet, or inserts the three selected units. While an entry waits, a background thread
 * calls connectFightGet every five seconds until isRealFightGetLoop is cleared by deletion,
 * onPause or onDestroy. The pending entry id and wait start live in Global, and the get, insert
 * and delete listeners call ButtonUtil.off to pair with the ButtonUtil.on check in the button
 * handler.
 */
package com.nordemex.plex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.google.gson.Gson;
import com.nordemex.plex.R;
import com.nordemex.plex.api.request.GsonRequest;
import com.nordemex.plex.api.request.RequestQuery;
import com.nordemex.plex.api.response.CommonResponse;
import com.nordemex.plex.api.response.FightEntryGetResponse;
import com.nordemex.plex.api.response.FightEntryInsertResponse;
import com.nordemex.plex.api.response.FightGetResponse;
import com.nordemex.plex.api.response.ResponseListener;
import com.nordemex.plex.api.response.child.FightEntry;
import com.nordemex.plex.api.response.child.FightUnit;
import com.nordemex.plex.api.response.child.UnitData;
import com.nordemex.plex.constant.Constant;
import com.nordemex.plex.dto.BackupDto;
import com.nordemex.plex.dto.StageInfoDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.entity.MStageDto;
import com.nordemex.plex.util.ButtonUtil;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.ToastUtil;
import com.nordemex.plex.util.TutorialUtil;
import com.nordemex.plex.util.UnitStatusUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;

public class FightActivity extends BaseActivity {

	// 画面用
	private ImageView imgUnit11;
	private ImageView imgUnit12;
	private ImageView imgUnit13;
	private TextView txtRealDesc;
	private Button btnEntryReal;

	// ロジック用
	private boolean isFightEntryGet;
	/**
	 * Keeps the polling loop alive. startRealThread sets it true before the thread starts, and
	 * deletion, onPause and onDestroy clear it, after which the loop ends at its next check.
	 */
	private boolean isRealFightGetLoop;
	/**
	 * Slot 1 to 3 that the unit list was opened for; 0 means no pick is pending.
	 */
	private int selectUnitNo;
	/**
	 * Selected units for slots 1 to 3, where null marks an empty slot; all three must be non-null
	 * before the button does anything.
	 */
	private UnitDto unitDto11;
	private UnitDto unitDto12;
	private UnitDto unitDto13;
	/**
	 * Entry returned by the lookup; only written when the backup holds at least three units.
	 */
	private FightEntry realFightEntry;
	/**
	 * Units sent by the last insert. The insert listener stores this same list in the backup, so
	 * it must not be replaced between sending and the response.
	 */
	private List<UnitDto> targetUnitDtoList;
	/**
	 * Polling thread. onPause stops it but keeps the reference, so onRestart can tell that polling
	 * was active.
	 */
	private Thread fightThread;

	// --------------------------------------------------------------------------------
	// ライフサイクルイベント

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before any view is built when isCache() is false, so the view fields stay null
		// for this instance.
		if (!isCache()) {
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_fight);

		// 画面構築
		root = (RelativeLayout)findViewById(R.id.root);
		CommonUtil.setFontSegText(root, R.id.txt_header_title, "FIGHT");
		imgUnit11 = (ImageView)findViewById(R.id.img_unit_11);
		imgUnit12 = (ImageView)findViewById(R.id.img_unit_12);
		imgUnit13 = (ImageView)findViewById(R.id.img_unit_13);
		txtRealDesc = CommonUtil.getFontHosoTextView(root, R.id.txt_real_desc);
		CommonUtil.getFontHosoTextView(root, R.id.txt_fight_help);
		btnEntryReal = (Button)findViewById(R.id.btn_entry_real);
		btnEntryReal.setTypeface(Global.fontSeg);
		btnEntryReal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A full team is required in every branch, including the STOP/delete case.
				if (unitDto11 == null || unitDto12 == null || unitDto13 == null) {
					ToastUtil.showToast(getResources().getString(R.string.fight_entry_unit_error));
					return;
				}

				if (!ButtonUtil.on()) {
					return;
				}

				// A pending entry is cancelled. If the initial lookup has not answered yet, it is
				// retried rather than inserting. Otherwise a new entry is sent with slots 1, 2 and
				// 3 in that order.
				if (Global.fightWaitDate != null && Global.fightEntryId != null) {
					// EntryDeleteAPI
					connectFightEntryDelete();
				} else if (!isFightEntryGet) {
					// EntryGetAPI
					connectFightEntryGet();
				} else {
					// EntryInsertAPI
					targetUnitDtoList = new ArrayList<UnitDto> ();
					targetUnitDtoList.add(unitDto11);
					targetUnitDtoList.add(unitDto12);
					targetUnitDtoList.add(unitDto13);
					connectFightEntryInsert("1");
				}
			}
		});
		// Each image opens the unit list for its own slot number.
		imgUnit11.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectUnit(1);
			}
		});
		imgUnit12.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectUnit(2);
			}
		});
		imgUnit13.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectUnit(3);
			}
		});

		// チュートリアル
		TutorialUtil.showTutorialDialog(FightActivity.this, 6, 0, R.string.tutorial_6);

		// EntryGetAPI
		connectFightEntryGet();
	}

	/**
	 * ユニット選択へ遷移
	 * @param unitNo ユニット
	 */
	private void selectUnit(int unitNo) {
		// Remembered so onActivityResult knows which slot the returned unit fills.
		selectUnitNo = unitNo;

		Intent intent = new Intent(getApplicationContext(), UnitListActivity.class);
		intent.putExtra("ARG_IS_FIGHT", true);
		// Request code 1000 is the only one onActivityResult handles.
		startActivityForResult(intent, 1000);
	}

	/**
	 * 腕試しモードエントリー取得
	 */
	private void connectFightEntryGet() {
		// Posts an empty query. Answers go to fightEntryGetListener and failures to
		// apiErrorListener.
		Class<FightEntryGetResponse> cls = FightEntryGetResponse.class;
		RequestQuery query = new RequestQuery();
		GsonRequest<FightEntryGetResponse> request = new GsonRequest<FightEntryGetResponse> (
			Method.POST,
			Constant.SERVER_URL + "/api/fight_entry_get.php",
			cls,
			query,
			fightEntryGetListener,
			apiErrorListener);
		Global.requestQueue.add(request);
	}

	/**
	 * 腕試しモードエントリー取得レスポンスリスナー
	 */
	private ResponseListener<FightEntryGetResponse> fightEntryGetListener = new ResponseListener<FightEntryGetResponse>() {

		@Override
		public void execute(FightEntryGetResponse res) {
			// Marks the lookup done even when no entry exists, so the next tap inserts instead of
			// looking up again.
			ButtonUtil.off();
			isFightEntryGet = true;

			BackupDto backupDto = BackupDto.newInstance(getApplicationContext());

			// With no entry on the server, any saved team is removed and the slots are left as
			// they are.
			if (res == null || res.result == null || res.result.fight_entry == null || res.result.fight_entry.fight_entry_id == null) {
				// エントリーが無い場合はバックアップ情報を削除
				if (backupDto != null) {
					backupDto.delete(getApplicationContext());
				}
				return;
			}

			// An entry flagged as timed out goes straight to the result screen with only its id,
			// and this screen closes.
			if ("1".equals(res.result.fight_entry.timeout_flg)) {
				// タイムアウトの場合は結果画面へ遷移
				Intent intent = new Intent(FightActivity.this, FightResultActivity.class);
				intent.putExtra("ARG_FIGHT_ENTRY_ID", res.result.fight_entry.fight_entry_id);
				startActivity(intent);
				finish();
				return;
			}

			// 全ての情報が揃っていない場合は初期化
			if (backupDto.allyUnitDtoList == null || backupDto.allyUnitDtoList.size() < 3) {
				backupDto.delete(getApplicationContext());
				imgUnit11.setImageResource(0);
				imgUnit12.setImageResource(0);
				imgUnit13.setImageResource(0);
				return;
			}

			realFightEntry = res.result.fight_entry;
			unitDto11 = backupDto.allyUnitDtoList.get(0);
			unitDto12 = backupDto.allyUnitDtoList.get(1);
			unitDto13 = backupDto.allyUnitDtoList.get(2);
			// Image keys pad the unit id to three digits, e.g. unitId 7 gives "unit_c_007".
			imgUnit11.setImageResource(Global.drawableMap.get("unit_c_" + String.format("%03d", unitDto11.mUnitDto.unitId)));
			imgUnit12.setImageResource(Global.drawableMap.get("unit_c_" + String.format("%03d", unitDto12.mUnitDto.unitId)));
			imgUnit13.setImageResource(Global.drawableMap.get("unit_c_" + String.format("%03d", unitDto13.mUnitDto.unitId)));
			// No polling thread starts in this branch; connectFightGet runs once, and the entry id
			// is set first so it has something to send.
			if ("1".equals(realFightEntry.fight_flg)) {
				// マッチングモードに入っている場合
				Global.fightEntryId = realFightEntry.fight_entry_id;
				btnEntryReal.setVisibility(View.GONE);
				// 前回の対戦が終了している場合
				if (realFightEntry.fight != null && "1".equals(realFightEntry.fight.end_flg)) {
					btnEntryReal.setVisibility(View.VISIBLE);

					// ユニット情報を未選択に戻す
					imgUnit11.setImageResource(0);
					imgUnit12.setImageResource(0);
					imgUnit13.setImageResource(0);
				}
				connectFightGet();
			} else {
				// エントリー中
				// 対戦開始待機
				Global.fightWaitDate = new Date();
				Global.fightEntryId = realFightEntry.fight_entry_id;
				btnEntryReal.setText("STOP");
				txtRealDesc.setText(getResources().getString(R.string.fight_entry_now));
				startRealThread();
			}
		}
	};

	/**
	 * 腕試しモードエントリー処理
	 * @param realFlg
	 */
	private void connectFightEntryInsert(String realFlg) {
		// Requires exactly three units and releases the button itself, since no response will
		// arrive to do it.
		if (targetUnitDtoList.size() != 3) {
			ButtonUtil.off();
			return;
		}

		RequestQuery query = new RequestQuery();
		// The data field carries the units converted by UnitStatusUtil.convertFightUnitData, as
		// one Gson JSON array, UTF-8 encoded and then Base64 encoded.
		query.put("real_flg", realFlg);
		try {
			List<UnitData> targetUnitList = new ArrayList<UnitData> ();
			for (UnitDto unitDto : targetUnitDtoList) {

				targetUnitList.add(UnitStatusUtil.convertFightUnitData(unitDto));
			}
			Gson gson = new Gson();
			String insertData = gson.toJson(targetUnitList);
			// Base64 output is plain ASCII, so turning it into a String with new String leaves it
			// unchanged.
			byte[] base64Data = Base64.encodeBase64(insertData.getBytes("UTF-8"));
			query.put("data", new String(base64Data));
		} catch (Exception e) {
			e.printStackTrace();
			ButtonUtil.off();
			return;
		}

		Class<FightEntryInsertResponse> cls = FightEntryInsertResponse.class;
		GsonRequest<FightEntryInsertResponse> request = new GsonRequest<FightEntryInsertResponse> (
			Method.POST,
			Constant.SERVER_URL + "/api/fight_entry_insert.php",
			cls,
			query,
			fightEntryInsertListener,
			apiErrorListener);
		Global.requestQueue.add(request);
	}

	/**
	 * 腕試しモードエントリー処理レスポンスリスナー
	 */
	private ResponseListener<FightEntryInsertResponse> fightEntryInsertListener = new ResponseListener<FightEntryInsertResponse>() {

		@Override
		public void execute(FightEntryInsertResponse res) {
			ButtonUtil.off();
			// A null response records nothing, and the button keeps its ENTRY label.
			if (res == null) {
				return;
			}

			// エントリー情報をバックアップ情報に登録
			BackupDto backupDto = BackupDto.newInstance(getApplicationContext());
			// The backup holds the same UnitDto objects that were sent. Each takes the entry id,
			// plus the fight_unit_id of the row whose unit_id matches its unitId, e.g. unitId 12
			// matches unit_id "12". A unit with no matching row keeps its old ids.
			backupDto.allyUnitDtoList = targetUnitDtoList;

			for (UnitDto unitDto : backupDto.allyUnitDtoList) {
				for (FightUnit fightUnit : res.result.fight_unit) {
					if (unitDto.mUnitDto.unitId.intValue() == Integer.parseInt(fightUnit.unit_id)) {
						unitDto.fightEntryId = res.result.fight_entry_id;
						unitDto.fightUnitId = fightUnit.fight_unit_id;
					}
				}
			}
			// Saved before polling starts, so a later lookup can restore these units into the
			// slots.
			backupDto.save(getApplicationContext());

			// マッチング待機
			Global.fightWaitDate = new Date();
			Global.fightEntryId = res.result.fight_entry_id;
			btnEntryReal.setText("STOP");
			txtRealDesc.setText(getResources().getString(R.string.fight_entry_now));
			startRealThread();
		}
	};

	/**
	 * 腕試しモードルーム取得スレッド開始
	 */
	private void startRealThread() {
		// Set before the thread starts, so the loop's first check passes.
		isRealFightGetLoop = true;

		Runnable rn = new Runnable() {

			@Override
			@SuppressLint("HandlerLeak")
			public void run() {
				// Each pass requests one room lookup, then sleeps 5000 ms. An interrupt cuts the
				// sleep short and sends the loop back to its flag check, so clearing the flag and
				// interrupting ends it promptly.
				while (isRealFightGetLoop) {
					connectFightGet();
					try {
						Thread.sleep(5000);
					} catch (Exception e) {}
				}
			}
		};
		fightThread = new Thread(rn);
		fightThread.start();
	}

	/**
	 * 腕試しモードルーム取得
	 */
	private void connectFightGet() {
		// Sends nothing while Global.fightEntryId is null or empty.
		if (StringUtils.isEmpty(Global.fightEntryId)) {
			return;
		}

		RequestQuery query = new RequestQuery();
		query.put("fight_entry_id", Global.fightEntryId);
		query.put("turn", "0");

		Class<FightGetResponse> cls = FightGetResponse.class;
		GsonRequest<FightGetResponse> request = new GsonRequest<FightGetResponse> (
			Method.POST,
			Constant.SERVER_URL + "/api/fight_get.php",
			cls,
			query,
			fightGetListener,
			apiErrorListener);
		Global.requestQueue.add(request);
	}

	/**
	 * 腕試しモードルーム取得レスポンスリスナー
	 */
	private ResponseListener<FightGetResponse> fightGetListener = new ResponseListener<FightGetResponse>() {

		@Override
		public void execute(FightGetResponse res) {
			// Empty answers are ignored. A timed-out answer passes even without a result, so the
			// result screen can receive a null result.
			if (res == null || (!"1".equals(res.timeout_flg) && res.result == null)) {
				return;
			}

			// A timeout or an ended fight blanks the images and replaces this screen with the
			// result screen.
			if ("1".equals(res.timeout_flg) || "1".equals(res.result.end_flg)) {
				// ユニット情報を未選択に戻す
				imgUnit11.setImageResource(0);
				imgUnit12.setImageResource(0);
				imgUnit13.setImageResource(0);

				Intent intent = new Intent(FightActivity.this, FightResultActivity.class);
				intent.putExtra("ARG_FIGHT_GET_RESULT", res.result);
				startActivity(intent);
				finish();
			} else if (Global.fightEntryId != null && (Global.fightEntryId.equals(res.result.fight_entry_id_1) || Global.fightEntryId.equals(res.result.fight_entry_id_2))) {
				// 自分のエントリーの対戦ならバトル画面へ遷移
				StageInfoDto stageInfoDto = new StageInfoDto();
				stageInfoDto.fightGetResult = res.result;
				stageInfoDto.battleType = Constant.BATTLE_TYPE_FIGHT;

				// MstageDtoを作る
				stageInfoDto.mStageDto = new MStageDto();
				stageInfoDto.mStageDto.stageId = 0;
				stageInfoDto.mStageDto.stageType = 1;
				stageInfoDto.mStageDto.clearType = 1;
				stageInfoDto.mStageDto.patternId = Integer.parseInt(res.result.pattern_id);

				Intent intent = new Intent(getApplicationContext(), BattleActivity.class);
				intent.putExtra("ARG_STAGE_INFO_DTO", stageInfoDto);
				startActivity(intent);
				finish();
			}
		}
	};

	/**
	 * エントリー削除処理
	 */
	private void connectFightEntryDelete() {
		// No request is sent without an entry id.
		if (StringUtils.isEmpty(Global.fightEntryId)) {
			return;
		}

		RequestQuery query = new RequestQuery();
		query.put("fight_entry_id", Global.fightEntryId);

		Class<CommonResponse> cls = CommonResponse.class;
		GsonRequest<CommonResponse> request = new GsonRequest<CommonResponse> (
			Method.POST,
			Constant.SERVER_URL + "/api/fight_entry_delete.php",
			cls,
			query,
			new ResponseListener<CommonResponse>() {

				@Override
				public void execute(CommonResponse res) {
					// The response body is not inspected. Any reply that reaches this listener
					// stops polling, clears local state and returns the button to ENTRY.
					ButtonUtil.off();
					isRealFightGetLoop = false;
					if (fightThread != null) {
						fightThread.interrupt();
						fightThread = null;
					}

					// Removes the backup and empties all three slots, so a new team must be picked
					// before the next entry.
					if (Global.fightEntryId != null) {
						BackupDto backupDto = BackupDto.newInstance(getApplicationContext());
						if (backupDto != null) {
							backupDto.delete(getApplicationContext());
						}

						// ユニット情報を未選択に戻す
						imgUnit11.setImageResource(0);
						imgUnit12.setImageResource(0);
						imgUnit13.setImageResource(0);
						unitDto11 = null;
						unitDto12 = null;
						unitDto13 = null;
					}

					// Clearing both Global values makes the next tap take the lookup or insert
					// branch instead of delete.
					Global.fightWaitDate = null;
					Global.fightEntryId = null;
					btnEntryReal.setText("ENTRY");
					txtRealDesc.setText(getResources().getString(R.string.fight_unit_select));
				}
			},
			apiErrorListener);
		Global.requestQueue.add(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1000:
			if (resultCode != RESULT_OK) {
				break;
			}
			UnitDto selectUnitDto = (UnitDto)data.getSerializableExtra("ARG_UNIT_DTO");
			// Ignored when no pick is pending or no unit came back.
			if (selectUnitNo == 0 || selectUnitDto == null) {
				break;
			}

			switch(selectUnitNo) {
			case 1:
				// The slot gets a fresh unit from UnitStatusUtil.getAllyUnit by id, not the
				// returned object. Any other slot with the same unit id is emptied, e.g. with
				// slots 1 and 2 holding 5 and 8, choosing 8 for slot 1 gives slot 1 = 8 and an
				// empty slot 2.
				unitDto11 = UnitStatusUtil.getAllyUnit(getApplicationContext(), selectUnitDto.mUnitDto.unitId);
				imgUnit11.setImageResource(Global.drawableMap.get("unit_c_" + String.format("%03d", unitDto11.mUnitDto.unitId)));
				if (unitDto12 != null && unitDto11.mUnitDto.unitId.intValue() == unitDto12.mUnitDto.unitId.intValue()) {
					unitDto12 = null;
					imgUnit12.setImageResource(0);
				}
				if (unitDto13 != null && unitDto11.mUnitDto.unitId.intValue() == unitDto13.mUnitDto.unitId.intValue()) {
					unitDto13 = null;
					imgUnit13.setImageResource(0);
				}
				break;
			case 2:
				// Same rule for slot 2: slots 1 and 3 are emptied if they hold its unit id.
				unitDto12 = UnitStatusUtil.getAllyUnit(getApplicationContext(), selectUnitDto.mUnitDto.unitId);
				imgUnit12.setImageResource(Global.drawableMap.get("unit_c_" + String.format("%03d", unitDto12.mUnitDto.unitId)));
				if (unitDto11 != null && unitDto12.mUnitDto.unitId.intValue() == unitDto11.mUnitDto.unitId.intValue()) {
					unitDto11 = null;
					imgUnit11.setImageResource(0);
				}
				if (unitDto13 != null && unitDto12.mUnitDto.unitId.intValue() == unitDto13.mUnitDto.unitId.intValue()) {
					unitDto13 = null;
					imgUnit13.setImageResource(0);
				}
				break;
			case 3:
				// Same rule for slot 3: slots 1 and 2 are emptied if they hold its unit id.
				unitDto13 = UnitStatusUtil.getAllyUnit(getApplicationContext(), selectUnitDto.mUnitDto.unitId);
				imgUnit13.setImageResource(Global.drawableMap.get("unit_c_" + String.format("%03d", unitDto13.mUnitDto.unitId)));
				if (unitDto11 != null && unitDto13.mUnitDto.unitId.intValue() == unitDto11.mUnitDto.unitId.intValue()) {
					unitDto11 = null;
					imgUnit11.setImageResource(0);
				}
				if (unitDto12 != null && unitDto13.mUnitDto.unitId.intValue() == unitDto12.mUnitDto.unitId.intValue()) {
					unitDto12 = null;
					imgUnit12.setImageResource(0);
				}
				break;
			}

			// Reset so a result arriving without a new selectUnit call is ignored.
			selectUnitNo = 0;
			break;
		}
		return;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The thread reference is left set, and onRestart uses it as the sign that polling was
		// running.
		if (fightThread != null)  {
			try {
				// Polling ends while the screen is away; onRestart starts it again.
				isRealFightGetLoop = false;
				fightThread.interrupt();
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Starts a new thread only when a reference exists; after a delete or onDestroy it is
		// null, so nothing restarts.
		if (fightThread != null)  {
			try {
				startRealThread();
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends polling: the thread exits at its next flag check or as soon as its sleep is
		// interrupted.
		isRealFightGetLoop = false;
		if (fightThread != null) {
			fightThread.interrupt();
			fightThread = null;
		}
	}
}
