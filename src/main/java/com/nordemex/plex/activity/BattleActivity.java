/*
 * Runs one battle screen for three battle types: a normal stage, an online two-player fight and a
 * dungeon wave, all chosen by stageInfoDto.battleType. onCreate binds the views and builds the
 * unit lists, map size and start positions into the shared Global.battleInfoDto. setListener then
 * stores callbacks in Global fields that other parts of the game call, often from other threads;
 * each callback posts its UI work through handler. start creates BattleThread and the GL renderer,
 * but runs the thread only for normal and dungeon battles. Online fights instead poll the server
 * every 5 seconds on fightThread, show a three-minute bar on fightLimitBarThread, and send
 * end-of-turn unit data through requestFightUpdate; onDestroy stops all three threads.
 */
package com.nordemex.plex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nordemex.plex.R;
import com.nordemex.plex.api.request.FightUnitData;
import com.nordemex.plex.api.request.GsonRequest;
import com.nordemex.plex.api.request.RequestQuery;
import com.nordemex.plex.api.response.CommonResponse;
import com.nordemex.plex.api.response.FightGetResponse;
import com.nordemex.plex.api.response.ResponseListener;
import com.nordemex.plex.constant.Constant;
import com.nordemex.plex.dao.entity.MDungeonObjectDao;
import com.nordemex.plex.dao.entity.MPatternDao;
import com.nordemex.plex.dao.entity.MStageMapDao;
import com.nordemex.plex.dao.entity.TDungeonDao;
import com.nordemex.plex.dao.entity.TDungeonMapDao;
import com.nordemex.plex.dao.entity.TDungeonUnitDao;
import com.nordemex.plex.dao.entity.TUnitDao;
import com.nordemex.plex.dao.entity.TUserDao;
import com.nordemex.plex.dialog.ActionDialog;
import com.nordemex.plex.dialog.BattleStartDialog;
import com.nordemex.plex.dialog.SettingDialog;
import com.nordemex.plex.dialog.StageStartDialog;
import com.nordemex.plex.dialog.SupportSkillDialog;
import com.nordemex.plex.dialog.UnitDetailDialog;
import com.nordemex.plex.dialog.UnitExpDialog;
import com.nordemex.plex.dto.BackupDto;
import com.nordemex.plex.dto.BattleInfoDto;
import com.nordemex.plex.dto.ConditionDto;
import com.nordemex.plex.dto.DungeonMapDto;
import com.nordemex.plex.dto.MovePosDto;
import com.nordemex.plex.dto.RewardDto;
import com.nordemex.plex.dto.SkillDto;
import com.nordemex.plex.dto.StageInfoDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.entity.MBattleSkillDto;
import com.nordemex.plex.dto.entity.MDungeonObjectDto;
import com.nordemex.plex.dto.entity.MPatternDto;
import com.nordemex.plex.dto.entity.MStageMapDto;
import com.nordemex.plex.dto.entity.TDungeonDto;
import com.nordemex.plex.dto.entity.TDungeonMapDto;
import com.nordemex.plex.dto.entity.TDungeonUnitDto;
import com.nordemex.plex.dto.entity.TUnitDto;
import com.nordemex.plex.dto.entity.TUserDto;
import com.nordemex.plex.helper.BattleInfoHelper;
import com.nordemex.plex.helper.DBConnection;
import com.nordemex.plex.helper.holder.BattleInfoViewHolder;
import com.nordemex.plex.listener.CommonListener;
import com.nordemex.plex.service.BattleThread;
import com.nordemex.plex.util.ButtonUtil;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.DateUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.MapUtil;
import com.nordemex.plex.util.PreferenceUtils;
import com.nordemex.plex.util.RewardUtil;
import com.nordemex.plex.util.SkillUtil;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.ToastUtil;
import com.nordemex.plex.util.UnitStatusUtil;
import com.nordemex.plex.util.UnitUtil;
import com.nordemex.plex.view.BattleGLSurfaceView;
import com.nordemex.plex.view.BattleRenderer;
import com.nordemex.plex.view.battle.MapPart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.commons.codec.binary.Base64;

/**
 * バトル画面
 */
public class BattleActivity extends BaseActivity {
	/** ランダムマップ音楽 */
	private int randomMapMusic = new Random().nextInt(3);
	/** バトルスレッド */
	private BattleThread battleThread;
	/** MAINビュー */
	private BattleGLSurfaceView battleSurfaceView;
	/** MAINレンダラー */
	private BattleRenderer battleRenderer;

	/** 味方HPバー幅 */
	private int allyHpWidth;
	/** 敵HPバー幅 */
	private int enemyHpWidth;
	/** フッター */
	private LinearLayout llMapFooter;
	/** ユニットターン */
	private LinearLayout llUnitTurnList;
	/** マップ */
	private RelativeLayout rlMap;
	/** バトル */
	private RelativeLayout rlBattle;
	/** マップアクション */
	private LinearLayout llMapAction;
	/** マップ情報 */
	private LinearLayout llMapInfo;
	/** ユニットターン */
	private RelativeLayout rlUnitTurn;
	/** おまかせ */
	private RelativeLayout rlAuto;
	/** 設定 */
	private LinearLayout llSetting;
	/** マップ情報 */
	private TextView txtMapInfo;
	/** 避け率 */
	private TextView txtMapAvd;
	/** 味方名称 */
	private TextView txtNameAlly;
	/** 敵名称 */
	private TextView txtNameEnemy;
	/** 味方レベル */
	private TextView txtLvAlly;
	/** 敵レベル */
	private TextView txtLvEnemy;
	/** ターンカウント */
	private TextView txtTurnCnt;
	/** 味方スキル */
	private RelativeLayout rlSkillNameAlly;
	/** 敵スキル */
	private RelativeLayout rlSkillNameEnemy;
	/** 対戦情報 */
	private LinearLayout llFightInfo;
	/** 対戦ローディング */
	private LinearLayout llFightLoading;
	/** 制限時間バー */
	private LinearLayout llFightBar;
	/** 相手ターン表示 */
	private RelativeLayout rlFightEnemyTurn;
	/** おまかせ画像 */
	private ImageView imgAuto;
	/** スキル */
	private RelativeLayout rlSkill;
	/** 取消 */
	private RelativeLayout rlCancel;
	/** 待機 */
	private RelativeLayout rlWait;
	/** 限界突破 */
	private RelativeLayout rlExtreme;
	/** 援護防御 */
	private RelativeLayout rlAssistDef;
	/** 限界突破 */
	private TextView txtExtreme;
	/** 援護防御カウント */
	private TextView txtAssistCnt;
	/** UI共通ViewHolder */
	private BattleInfoViewHolder battleInfoViewHolder;
	/** ターン数 */
	private TextView txtFightTurn;
	/** 相手ターン */
	private TextView txtFightEnemyTurn;
	/** リアル取得スレッド */
	private Thread fightThread;
	/** 制限時間バースレッド */
	private Thread fightLimitBarThread;
	/** 制限時間バーフラグ */
	private boolean isFightLimitBar;
	/** リアルフラグ */
	private boolean isFightGet;
	/** バトル設定ダイアログ */
	private SettingDialog settingDialog;
	/** おまかせボタン */
	private Button btnAuto;
	/** バトル開始ダイアログ */
	private BattleStartDialog battleStartDialog;
	/** スキルダイアログ */
	private SupportSkillDialog supportSkillDialog;
	/** ステータス詳細ダイアログ */
	private UnitDetailDialog unitDetailDialog;
	/** コンティニューダイアログ */
	private ActionDialog endRetryDialog;

	/** ダンジョン情報 */
	private LinearLayout llDungeonInfo;
	/** 配置 */
	private LinearLayout llDungeonObjectDeploy;
	/** 合成 */
	private LinearLayout llDungeonObjectUnion;

	/** LayoutInflater */
	private LayoutInflater inflater;

	/** リアルタイム取得リスナー */
	private ResponseListener<FightGetResponse> fightGetListener = new ResponseListener<FightGetResponse>() {
		// Handles one fight_get poll reply. It ends the fight, does nothing, or switches the
		// displayed turn, depending on end_flg and on whether is_turn differs from the stored
		// result.
		@Override
		public void execute(FightGetResponse response) {
			// An empty reply is dropped; the polling loop keeps running, so the next poll tries
			// again.
			if (response == null || response.result == null) {
				return;
			}

			//対戦終了
			if ("1".equals(response.result.end_flg)) {
				// Both loop flags are cleared before the interrupts. A thread that is not asleep
				// when interrupted still leaves its while loop at the next flag check.
				isFightGet = false;
				isFightLimitBar = false;
				try {
					if (fightThread != null) {
						// Interrupting a thread that is sleeping throws inside its Thread.sleep;
						// the run loop catches that and returns.
						fightThread.interrupt();
						fightThread = null;
					}
					if (fightLimitBarThread != null) {
						fightLimitBarThread.interrupt();
						fightLimitBarThread = null;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				//描画終了
				battleRenderer.drawEnd();

				// Global.baseActivity is the launching context. The whole server result goes to
				// the result screen as an extra.
				Intent intent = new Intent(Global.baseActivity, FightResultActivity.class);
				intent.putExtra("ARG_FIGHT_GET_RESULT", response.result);
				startActivity(intent);
				// The battle activity closes so the result screen replaces it in the back stack.
				finish();
				return;
			}

			//ターンが変わっていない場合は処理なし
			if (Global.battleInfoDto.stageInfoDto.fightGetResult.is_turn.equals(response.result.is_turn)) {
				return;
			}

			// The new result is stored before anything else reads it. connectFightGet,
			// changeFightTurn and the footer all read turn, ids and is_turn from this stored
			// object.
			Global.battleInfoDto.stageInfoDto.fightGetResult = response.result;

			//自分のターン
			if ("1".equals(Global.battleInfoDto.stageInfoDto.fightGetResult.is_turn)) {
				isFightGet = false;
				if (fightThread != null) {
					fightThread.interrupt();
					fightThread = null;
				}
				MapPart.changeFightTurn();
				changeFightTurn(true);
			}
			else {
				// is_turn changed to a value other than "1", so the opponent now moves: the
				// waiting overlay and a fresh time bar are shown while polling continues.
				changeFightTurn(false);
			}
		}
	};

	/** onCreate */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the whole battle. The order matters: views first, then Global.battleInfoDto, then
		// the per-type setup, then setListener, then start.
		super.onCreate(savedInstanceState);

		// When BaseActivity's isCache() is false, setup stops before any layout is set or any
		// global is touched.
		if (!isCache()) {
			return;
		}

		//タイトルバー非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//レイアウト登録
		setContentView(R.layout.act_battle);

		//rootの設定
		root = (RelativeLayout)findViewById(R.id.root);

		//インフレイター
		inflater = LayoutInflater.from(this);

		//スリープ無効
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//BGMを停止
		if (Global.mediaPlayer != null) {
			// stop and reset are guarded because they can throw depending on the player's state.
			// release runs in finally either way, and the null lets setMusicPlayer create a new
			// player for this screen.
			try {
				Global.mediaPlayer.stop();
				Global.mediaPlayer.reset();
			}
			catch (Exception e) { }
			finally {
				Global.mediaPlayer.release();
				Global.mediaPlayer = null;
			}
		}

		// Turns off the overscroll glow on the horizontal unit-turn strip.
		HorizontalScrollView hs = (HorizontalScrollView)findViewById(R.id.hs_unit_turn);
		hs.setOverScrollMode(View.OVER_SCROLL_NEVER);

		//マップアクション
		llMapFooter = (LinearLayout)findViewById(R.id.ll_map_footer);
		llUnitTurnList = (LinearLayout)findViewById(R.id.ll_unit_turn_list);
		rlMap = (RelativeLayout)findViewById(R.id.rl_map);
		rlUnitTurn = (RelativeLayout)findViewById(R.id.rl_unit_turn);
		llMapAction = (LinearLayout)findViewById(R.id.ll_map_action);
		llMapInfo = (LinearLayout)findViewById(R.id.ll_map_info);
		// The CommonUtil.getFont... helpers look the view up under root and return it. Further
		// down they are also called with the result thrown away, so those calls matter only for
		// their effect on the view.
		txtTurnCnt = (TextView)CommonUtil.getFontSegTextView(root, R.id.txt_turn_cnt);
		txtMapInfo = (TextView)CommonUtil.getFontHosoTextView(root, R.id.txt_map_info);
		txtMapAvd = (TextView)CommonUtil.getFontSegTextView(root, R.id.txt_map_avd);
		rlCancel = (RelativeLayout)findViewById(R.id.rl_cancel);
		rlWait = (RelativeLayout)findViewById(R.id.rl_wait);
		llSetting = (LinearLayout)findViewById(R.id.ll_setting);

		rlAuto = (RelativeLayout)findViewById(R.id.rl_auto);
		rlSkill = (RelativeLayout)findViewById(R.id.rl_skill);
		imgAuto = (ImageView)findViewById(R.id.img_auto);
		rlExtreme = (RelativeLayout)findViewById(R.id.rl_extreme);
		rlAssistDef = (RelativeLayout)findViewById(R.id.rl_assist_def);

		//バトル
		rlBattle = (RelativeLayout)findViewById(R.id.rl_battle);
		//バトル共通情報
		rlSkillNameAlly = (RelativeLayout)findViewById(R.id.rl_skill_name_ally);
		rlSkillNameEnemy = (RelativeLayout)findViewById(R.id.rl_skill_name_enemy);
		// The holder keeps the shared battle-info views, including the two HP bar layouts that
		// dispHpListener resizes.
		battleInfoViewHolder = BattleInfoHelper.initView(getApplicationContext(), root);

		// Fight-only views start hidden; the fight branch below makes llFightInfo visible.
		llFightInfo = (LinearLayout)findViewById(R.id.ll_fight_info);
		llFightLoading = (LinearLayout)findViewById(R.id.ll_fight_loading);
		llFightBar = (LinearLayout)findViewById(R.id.ll_fight_bar);
		rlFightEnemyTurn = (RelativeLayout)findViewById(R.id.rl_fight_enemy_turn);
		txtFightTurn = CommonUtil.getFontSegTextView(root, R.id.txt_fight_turn);
		txtFightEnemyTurn = CommonUtil.getFontSegTextView(root, R.id.txt_fight_enemy_turn);

		llDungeonInfo = (LinearLayout)findViewById(R.id.ll_dungeon_info);

		//フォント指定
		CommonUtil.getFontLogoTextView(root, R.id.txt_first_label);
		CommonUtil.getFontLogoTextView(root, R.id.txt_second_label);
		CommonUtil.getFontSegTextView(root, R.id.txt_fight_turn_label);
		CommonUtil.getFontSegTextView(root, R.id.txt_fight_turn_max);

		CommonUtil.getFontLogoTextView(root, R.id.txt_auto);
		CommonUtil.getFontLogoTextView(root, R.id.txt_cancel);
		CommonUtil.getFontLogoTextView(root, R.id.txt_skill);
		CommonUtil.getFontLogoTextView(root, R.id.txt_wait);

		txtNameEnemy = (TextView)CommonUtil.getFontHosoTextView(root, R.id.txt_name_enemy);
		txtNameAlly = (TextView)CommonUtil.getFontHosoTextView(root, R.id.txt_name_ally);
		txtLvEnemy = (TextView)CommonUtil.getFontSegTextView(root, R.id.txt_lv_enemy);
		txtLvAlly = (TextView)CommonUtil.getFontSegTextView(root, R.id.txt_lv_ally);
		CommonUtil.getFontSegTextView(root, R.id.txt_lv_enemy_label);
		CommonUtil.getFontSegTextView(root, R.id.txt_lv_ally_label);
		txtExtreme = (TextView)CommonUtil.getFontSegTextView(root, R.id.txt_extreme);
		CommonUtil.getFontHosoTextView(root, R.id.txt_extreme_info);
		CommonUtil.getFontSegTextView(root, R.id.txt_assist_def_back);
		CommonUtil.getFontHosoTextView(root, R.id.txt_assist_def);
		txtAssistCnt = (TextView)CommonUtil.getFontSegTextView(root, R.id.txt_assist_cnt);

		// The calling screen must put a StageInfoDto under "ARG_STAGE_INFO_DTO"; every branch
		// below dereferences it.
		Intent intent = getIntent();

		// Each battle starts from a new BattleInfoDto, so nothing from an earlier battle carries
		// over. This must come before every branch and listener that reads Global.battleInfoDto.
		Global.battleInfoDto = new BattleInfoDto();
		Global.battleInfoDto.stageInfoDto = (StageInfoDto)intent.getSerializableExtra("ARG_STAGE_INFO_DTO");

		//バトル
		Global.battleInfoDto.battlePart = Constant.BATTLE_MAP_PART;

		// The same turn-strip scroll view is looked up again and set to no overscroll.
		hs = (HorizontalScrollView) findViewById(R.id.hs_unit_turn);
		hs.setOverScrollMode(View.OVER_SCROLL_NEVER);

		// Provisional HP bar width until layout measures the real bars: half the screen width
		// minus 14 dp. With width 1080 and dp 3.0 that is 540 - 42 = 498 px, used for both sides.
		enemyHpWidth = Global.width/2 - (int)(14 * Global.dp);
		allyHpWidth = enemyHpWidth;

		// Global.isAuto survives between battles, so the auto icon starts in the state left by the
		// last battle, using the same resource the toggle handler sets for auto on.
		if (Global.isAuto) {
			imgAuto.setImageResource(R.drawable.icon_battle_auto_off);
		}

		// Sizes are known only after the first layout pass. This fills Global.width and height if
		// they are still unset, reads the measured HP bar widths, then removes itself so it runs
		// once.
		root.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (Global.width == null || Global.height == null) {
					//ViewTree構築によりサイズ取得
					Global.width = root.getWidth();
					Global.height = root.getHeight();
				}

		    	//HPバーの幅取得
				enemyHpWidth = battleInfoViewHolder.llHpBarEnemy.getWidth();
				allyHpWidth = battleInfoViewHolder.llHpBarAlly.getWidth();
				root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		//取消
		rlCancel.setOnClickListener(new View.OnClickListener() {
			// Cancel undoes the pending move with MapPart.clearMove(false) and leaves skill-keep
			// editing through SkillUtil.keepSkillEdit(false).
			@Override
			public void onClick(View v) {
				//効果音
				SoundUtil.button();

				//移動取消
				MapPart.clearMove(false);
				SkillUtil.keepSkillEdit(false);
			}
		});

		//スキル
		rlSkill.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing while a skill dialog is already open or no unit is active, so
				// repeated taps cannot stack dialogs.
				if ((supportSkillDialog != null && supportSkillDialog.isShowing()) || Global.battleInfoDto.activeUnitDto == null) {
					return;
				}

				//効果音
				SoundUtil.button();

				//呪い状態の場合はスキル使用不可
				if (Global.battleInfoDto.activeUnitDto.statusType == 4) {
					// A unit whose statusType is 4 cannot use skills; the player gets the curse
					// toast instead of the dialog.
					ToastUtil.showToast(getResources().getString(R.string.curse));
					return;
				}

				//スキル
				supportSkillDialog = new SupportSkillDialog(BattleActivity.this, Global.battleInfoDto.activeUnitDto);
				supportSkillDialog.show();
			}
		});

		//待機
		rlWait.setOnClickListener(new View.OnClickListener() {
			// Wait ends the active ally's turn. It works only in the map part.
			// ButtonUtil.on()/off() block a second tap until the handler is done, so every return
			// after on() calls off() first.
			@Override
			public void onClick(View v) {
				//マップ表示中以外は処理なし
				if (Global.battleInfoDto.battlePart != Constant.BATTLE_MAP_PART) {
					return;
				}

				//2重タッチ防止
				if (!ButtonUtil.on()) {
					return;
				}

				//未選択の場合は処理なし
				if (Global.battleInfoDto.activeUnitDto == null || Global.battleInfoDto.activeUnitDto.enemyFlg) {
					// No unit, or an enemy unit, is active: the tap is released without doing
					// anything.
					ButtonUtil.off();
					return;
				}

				//効果音
				SoundUtil.button();

				//キープ済スキルを登録
				if (Global.battleInfoDto.activeUnitDto.invKeepSkillList != null
						&& Global.battleInfoDto.activeUnitDto.invKeepSkillList.size() > 0) {
					// Commits the skills kept for this turn. Each selected one subtracts its AP
					// cost from SkillUtil.getSkillAp and joins invBattleSkillList. With ap 10 and
					// two selected skills costing 3 and 4, ap ends at 3.
					for (SkillDto skillDto : Global.battleInfoDto.activeUnitDto.invKeepSkillList) {
						if (skillDto.isSelect) {
							Global.battleInfoDto.activeUnitDto.ap = Global.battleInfoDto.activeUnitDto.ap - SkillUtil.getSkillAp(
									Global.battleInfoDto.activeUnitDto, skillDto.mBattleSkillDto.ap);
							Global.battleInfoDto.activeUnitDto.invBattleSkillList.add(skillDto.mBattleSkillDto);
						}
					}
					// The keep list is set to null so a later wait cannot commit the same skills
					// again.
					Global.battleInfoDto.activeUnitDto.invKeepSkillList = null;
				}

				//ターン終了
				MapPart.turnEnd();

				// Releases the double-tap guard only after MapPart.turnEnd() has run.
				ButtonUtil.off();
			}
		});

		//おまかせ
		rlAuto.setOnClickListener(new View.OnClickListener() {
			// Auto toggle. isAutoRequest is raised before any check, so it stays set even when the
			// toggle is refused below.
			@Override
			public void onClick(View v) {
				//おまかせ処理依頼
				Global.isAutoRequest = true;

				//オンライン対戦の場合はおまかせ停止
				if (Global.battleInfoDto.stageInfoDto.battleType == Constant.BATTLE_TYPE_FIGHT) {
					// Auto play is not allowed in online fights; the flag is left unchanged.
					ToastUtil.showToast(getResources().getString(R.string.ad_auto_error));
					return;
				}

				//回数制限を超えた場合は処理なし
				if (Global.tUserDto.buyGem < 50
						&& PreferenceUtils.getInt(getApplicationContext(), "AUTO_COUNT") >= 5) {
					// The toggle is refused when the user has under 50 buyGem and the stored
					// AUTO_COUNT preference is 5 or more. With buyGem 0 and count 5 it is refused;
					// with buyGem 50 the count does not matter. This handler only reads the count.
					ToastUtil.showToast(getResources().getString(R.string.ad_auto_error));
					return;
				}

				//おまかせ切替
				Global.isAuto = !Global.isAuto;

				// Turning auto on hides the skill, wait and cancel buttons. Turning it off asks to
				// show them, and underButtonDispListener then applies its own fight-turn check.
				if (Global.isAuto) {
					imgAuto.setImageResource(R.drawable.icon_battle_auto_off);
					//下部ボタン非表示
					Global.underButtonDispListener.callback(false);
				}
				else {
					imgAuto.setImageResource(R.drawable.icon_battle_auto_on);
					//下部ボタン表示
					Global.underButtonDispListener.callback(true);

				}
			}
		});

		//設定
		llSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only one settings dialog at a time; a tap while it is showing is ignored.
				if (settingDialog != null) {
					if (settingDialog.isShowing()) {
						return;
					}
				}

				//効果音
				SoundUtil.button();

				//バトル設定
				settingDialog = new SettingDialog(BattleActivity.this);
				settingDialog.show();
			}
		});

		//限界突破
		rlExtreme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Limit break only works while a battle scene exists, that is, when
				// Global.battleDto is set.
				if (Global.battleDto == null) {
					return;
				}

				//既に押下済みの場合は処理しない
				if (Global.battleDto.extremeFlg) {
					// Allowed once per battle. The text turns grey to show it is used, and
					// dispChangeListener type "3" sets it back to white for the next battle.
					return;
				}

				//開始フレーム初期設定
				Global.battleDto.extremeFrame = 8;
				//限界突破フラグ
				Global.battleDto.extremeFlg = true;

				//テキストカラー変更
				txtExtreme.setTextColor(getResources().getColor(R.color.text_gray));
			}
		});

		//援護防御
		rlAssistDef.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Assist defence needs, in order: a battle scene, an allied defender, an assist
				// unit on that defender, a chase unit, assistCnt above 0, and no earlier press in
				// this battle. Any miss returns without a change.
				if (Global.battleDto == null) {
					return;
				}

				//防衛ユニットが敵の場合は処理しない
				if (Global.battleDto.targetUnitDto.enemyFlg) {
					return;
				}
				//防衛ユニットの援護ユニットが設定されていない場合は処理しない
				if (Global.battleDto.targetUnitDto.assistUnitDto == null) {
					return;
				}
				//追撃ユニットが設定されていない場合は処理しない
				if (Global.battleDto.chaseUnitDto == null) {
					return;
				}
				//援護防御可能回数が0回の場合は処理しない
				if (Global.battleDto.targetUnitDto.assistCnt <= 0) {
					return;
				}
				//既に押下済みの場合は処理しない
				if (Global.battleDto.assistDefFlg) {
					return;
				}

				//援護防御フラグ
				Global.battleDto.assistDefFlg = true;
				//援護防御可能回数をカウントダウンさせる
				Global.battleDto.targetUnitDto.assistCnt--;

				//援護防御可能回数表示
				txtAssistCnt.setText(Global.battleDto.targetUnitDto.assistCnt + " / " + Global.battleDto.targetUnitDto.assistMaxCnt);
			}
		});

		//おまかせ
		btnAuto = (Button) findViewById(R.id.btn_auto);
		// The in-battle auto button reuses the map auto handler, then picks its background from
		// the resulting Global.isAuto. A refused toggle leaves isAuto as it was, so the background
		// still matches the real state.
		btnAuto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rlAuto.callOnClick();

				if (Global.isAuto) {
					btnAuto.setBackgroundResource(R.drawable.button_auto_stop_on);
				}
				else {
					btnAuto.setBackgroundResource(R.drawable.button_auto_play_on);
				}
			}
		});

		// DAOs shared by all three branches. mStageMapDto works only as a query filter, with
		// patternId the single field set.
		MStageMapDao mStageMapDao = new MStageMapDao(getApplicationContext());
		MStageMapDto mStageMapDto = new MStageMapDto();
		MPatternDao mPatternDao = new MPatternDao(getApplicationContext());

		if (Global.battleInfoDto.stageInfoDto.battleType == Constant.BATTLE_TYPE_NORMAL) {
			// Normal stage: the allies come from the user's active party (actPartyNo).
			Global.battleInfoDto.allyUnitDtoList = UnitStatusUtil.getAllyUnitList(getApplicationContext(), Global.tUserDto.actPartyNo, null, true, 1, 1);

			//マップ取得
			mStageMapDto.patternId = Global.battleInfoDto.stageInfoDto.mStageDto.patternId;
			// Loads the map cells of the stage's pattern. The pattern row then gives the grid
			// width, height and background id, which setMusicPlayer also reads.
			Global.battleInfoDto.stageInfoDto.mStageMapDtoList = mStageMapDao.selectList(null, mStageMapDto);

			MPatternDto mPatternDto = mPatternDao.select(null, Global.battleInfoDto.stageInfoDto.mStageDto.patternId);
			Global.battleInfoDto.squareWidth = mPatternDto.xLength;
			Global.battleInfoDto.squareHeight = mPatternDto.yLength;
			Global.battleInfoDto.backId = mPatternDto.backId;

			ConditionDto conditionDto = new ConditionDto();
			conditionDto.generalId = Global.battleInfoDto.stageInfoDto.mStageDto.stageId;
			// Enemy units are loaded by the stage id.
			Global.battleInfoDto.enemyUnitDtoList = UnitStatusUtil.getEnemyUnitList(getApplicationContext(), Global.battleInfoDto.stageInfoDto.mStageDto.stageId);

			//待機ウェーブの処理
			for (UnitDto enemyUnitDto : Global.battleInfoDto.enemyUnitDtoList) {
				// Enemies with a positive waitTurn start flagged dead. setUnitTurn skips dead
				// units, so they stay out of the turn order for now.
				if (enemyUnitDto.mDeployDto.waitTurn > 0) {
					enemyUnitDto.deadFlg = true;
				}
			}

			//配置位置
			for (UnitDto allyUnitDto : Global.battleInfoDto.allyUnitDtoList) {
				// Party slots 1 to 4 go to the stage's start cells posX1/posY1 to posX4/posY4.
				// tmpPos starts equal to pos. A unit with any other sort value keeps the position
				// its DTO was built with.
				if (allyUnitDto.tPartyDto.sort == 1) {
					allyUnitDto.posX = Global.battleInfoDto.stageInfoDto.mStageDto.posX1;
					allyUnitDto.posY = Global.battleInfoDto.stageInfoDto.mStageDto.posY1;
					allyUnitDto.tmpPosX = allyUnitDto.posX;
					allyUnitDto.tmpPosY = allyUnitDto.posY;
				}
				if (allyUnitDto.tPartyDto.sort == 2) {
					allyUnitDto.posX = Global.battleInfoDto.stageInfoDto.mStageDto.posX2;
					allyUnitDto.posY = Global.battleInfoDto.stageInfoDto.mStageDto.posY2;
					allyUnitDto.tmpPosX = allyUnitDto.posX;
					allyUnitDto.tmpPosY = allyUnitDto.posY;
				}
				if (allyUnitDto.tPartyDto.sort == 3) {
					allyUnitDto.posX = Global.battleInfoDto.stageInfoDto.mStageDto.posX3;
					allyUnitDto.posY = Global.battleInfoDto.stageInfoDto.mStageDto.posY3;
					allyUnitDto.tmpPosX = allyUnitDto.posX;
					allyUnitDto.tmpPosY = allyUnitDto.posY;
				}
				if (allyUnitDto.tPartyDto.sort == 4) {
					allyUnitDto.posX = Global.battleInfoDto.stageInfoDto.mStageDto.posX4;
					allyUnitDto.posY = Global.battleInfoDto.stageInfoDto.mStageDto.posY4;
					allyUnitDto.tmpPosX = allyUnitDto.posX;
					allyUnitDto.tmpPosY = allyUnitDto.posY;
				}
			}

			//ステージスタートフラグ
			Global.battleInfoDto.stageStartFlg = false;

			// Normal stages start with stageStartFlg false and show StageStartDialog; dungeon
			// waves set the flag true and show no such dialog.
			new StageStartDialog(this, Global.battleInfoDto.stageInfoDto).show();
		}
		//オンライン対戦
		else if (Global.battleInfoDto.stageInfoDto.battleType == Constant.BATTLE_TYPE_FIGHT) {
			// Online fights have no turn strip and no turn counter; the fight header with
			// nicknames and turn number replaces them.
			rlUnitTurn.setVisibility(View.GONE);
			txtTurnCnt.setVisibility(View.GONE);

			llFightInfo.setVisibility(View.VISIBLE);
			// The player whose entry id equals fight_entry_id_1 goes in the first name slot. If
			// this user is entry 1, their own name is shown first, otherwise the opponent's.
			if (Global.battleInfoDto.stageInfoDto.fightGetResult.fight_entry_id.equals(Global.battleInfoDto.stageInfoDto.fightGetResult.fight_entry_id_1)) {
				CommonUtil.setFontHosoText(root, R.id.txt_nickname_first, Global.tUserDto.name);
				CommonUtil.setFontHosoText(root, R.id.txt_nickname_second, Global.battleInfoDto.stageInfoDto.fightGetResult.fight_nickname);
			}
			else {
				CommonUtil.setFontHosoText(root, R.id.txt_nickname_first, Global.battleInfoDto.stageInfoDto.fightGetResult.fight_nickname);
				CommonUtil.setFontHosoText(root, R.id.txt_nickname_second, Global.tUserDto.name);
			}

			// This finishes the activity if the unit data cannot be built; the battle is then not set up.
			setFightTurnChangeUnit();
			// finish() does not stop onCreate, so this return keeps the code below from reading
			// unit lists that were not built.
			if (isFinishing()) {
				return;
			}

			//マップ取得
			mStageMapDto.patternId = Integer.parseInt(Global.battleInfoDto.stageInfoDto.fightGetResult.pattern_id);
			Global.battleInfoDto.stageInfoDto.mStageMapDtoList = mStageMapDao.selectList(null, mStageMapDto);

			// Takes grid size and background from the fight's pattern, as in the normal branch.
			MPatternDto mPatternDto = mPatternDao.select(null, mStageMapDto.patternId);
			Global.battleInfoDto.squareWidth = mPatternDto.xLength;
			Global.battleInfoDto.squareHeight = mPatternDto.yLength;
			Global.battleInfoDto.backId = mPatternDto.backId;

			//おまかせOFF
			Global.isAuto = false;

			//ターン数が1の場合は自分が1Pなのか2Pなのかで位置を変更させる
			if ("1".equals(Global.battleInfoDto.stageInfoDto.fightGetResult.turn)) {
				//自分
				if ("1".equals(Global.battleInfoDto.stageInfoDto.fightGetResult.is_turn)) {
					// On turn "1" the team that moves first always starts on row 4 at columns 5,
					// 6, 7, and the other team on row 15 at columns 4, 3, 2. Each list needs at
					// least three units.
					UnitDto unitDto1 = Global.battleInfoDto.allyUnitDtoList.get(0);
					unitDto1.posX = 5;
					unitDto1.posY = 4;
					unitDto1.tmpPosX = unitDto1.posX;
					unitDto1.tmpPosY = unitDto1.posY;
					UnitDto unitDto2 = Global.battleInfoDto.allyUnitDtoList.get(1);
					unitDto2.posX = 6;
					unitDto2.posY = 4;
					unitDto2.tmpPosX = unitDto2.posX;
					unitDto2.tmpPosY = unitDto2.posY;
					UnitDto unitDto3 = Global.battleInfoDto.allyUnitDtoList.get(2);
					unitDto3.posX = 7;
					unitDto3.posY = 4;
					unitDto3.tmpPosX = unitDto3.posX;
					unitDto3.tmpPosY = unitDto3.posY;

					UnitDto enemyUnitDto1 = Global.battleInfoDto.enemyUnitDtoList.get(0);
					enemyUnitDto1.posX = 4;
					enemyUnitDto1.posY = 15;
					enemyUnitDto1.tmpPosX = enemyUnitDto1.posX;
					enemyUnitDto1.tmpPosY = enemyUnitDto1.posY;
					UnitDto enemyUnitDto2 = Global.battleInfoDto.enemyUnitDtoList.get(1);
					enemyUnitDto2.posX = 3;
					enemyUnitDto2.posY = 15;
					enemyUnitDto2.tmpPosX = enemyUnitDto2.posX;
					enemyUnitDto2.tmpPosY = enemyUnitDto2.posY;
					UnitDto enemyUnitDto3 = Global.battleInfoDto.enemyUnitDtoList.get(2);
					enemyUnitDto3.posX = 2;
					enemyUnitDto3.posY = 15;
					enemyUnitDto3.tmpPosX = enemyUnitDto3.posX;
					enemyUnitDto3.tmpPosY = enemyUnitDto3.posY;
				}
				//相手
				else {
					// Here the opponent moves first, so the enemy list takes the row 4 cells and
					// this player's allies take row 15.
					UnitDto unitDto1 = Global.battleInfoDto.enemyUnitDtoList.get(0);
					unitDto1.posX = 5;
					unitDto1.posY = 4;
					unitDto1.tmpPosX = unitDto1.posX;
					unitDto1.tmpPosY = unitDto1.posY;
					UnitDto unitDto2 = Global.battleInfoDto.enemyUnitDtoList.get(1);
					unitDto2.posX = 6;
					unitDto2.posY = 4;
					unitDto2.tmpPosX = unitDto2.posX;
					unitDto2.tmpPosY = unitDto2.posY;
					UnitDto unitDto3 = Global.battleInfoDto.enemyUnitDtoList.get(2);
					unitDto3.posX = 7;
					unitDto3.posY = 4;
					unitDto3.tmpPosX = unitDto3.posX;
					unitDto3.tmpPosY = unitDto3.posY;

					UnitDto enemyUnitDto1 = Global.battleInfoDto.allyUnitDtoList.get(0);
					enemyUnitDto1.posX = 4;
					enemyUnitDto1.posY = 15;
					enemyUnitDto1.tmpPosX = enemyUnitDto1.posX;
					enemyUnitDto1.tmpPosY = enemyUnitDto1.posY;
					UnitDto enemyUnitDto2 = Global.battleInfoDto.allyUnitDtoList.get(1);
					enemyUnitDto2.posX = 3;
					enemyUnitDto2.posY = 15;
					enemyUnitDto2.tmpPosX = enemyUnitDto2.posX;
					enemyUnitDto2.tmpPosY = enemyUnitDto2.posY;
					UnitDto enemyUnitDto3 = Global.battleInfoDto.allyUnitDtoList.get(2);
					enemyUnitDto3.posX = 2;
					enemyUnitDto3.posY = 15;
					enemyUnitDto3.tmpPosX = enemyUnitDto3.posX;
					enemyUnitDto3.tmpPosY = enemyUnitDto3.posY;
				}

			}

			// Waiting for the opponent: show their turn and start polling. On this player's own
			// turn there is no polling until the turn is sent or the bar runs out.
			if (!"1".equals(Global.battleInfoDto.stageInfoDto.fightGetResult.is_turn)) {
				changeFightTurn(false);
				//リアルスレッド開始
				startFightRealThread();
			}
			else {
				changeFightTurn(true);
			}
		}
		else if (Global.battleInfoDto.stageInfoDto.battleType == Constant.BATTLE_TYPE_DUNGEON) {
			// Dungeon: the allies come from the dungeon party through the other getAllyUnitList
			// overload, and each carries a tDungeonUnitDto.
			Global.battleInfoDto.allyUnitDtoList = UnitStatusUtil.getAllyUnitList(getApplicationContext(), null, null, true, true, 1, 1);

			final TDungeonDao tDungeonDao = new TDungeonDao(getApplicationContext());
			// The single dungeon progress row holds the wave number and best wave; the end
			// listener below also reads it.
			final TDungeonDto tDungeonDto = tDungeonDao.select(null);
			//2ウェーブ以降であれば前回までのHPを引き継ぐ
			if (tDungeonDto.wave > 1) {
				// From wave 2 on, each ally starts with the HP saved after the last wave, capped
				// at the current hpMax. A saved 120 with hpMax 100 becomes 100.
				for (UnitDto unitDto : Global.battleInfoDto.allyUnitDtoList) {
					//ステータス＝前回のHPに変更させる
					unitDto.hp = unitDto.tDungeonUnitDto.hp;

					if (unitDto.hp > unitDto.hpMax)
						unitDto.hp = unitDto.hpMax;
				}
			}

			// Enemies are chosen by the current wave.
			Global.battleInfoDto.enemyUnitDtoList = UnitStatusUtil.getDungeonEnemyUnitList(getApplicationContext(), tDungeonDto.wave);
			//配置位置
			for (UnitDto allyUnitDto : Global.battleInfoDto.allyUnitDtoList) {
				// Dungeon slots 1 to 4 start on row 1 at columns 3 to 6.
				if (allyUnitDto.tDungeonUnitDto.sort == 1) {
					allyUnitDto.posX = 3;
					allyUnitDto.posY = 1;
					allyUnitDto.tmpPosX = allyUnitDto.posX;
					allyUnitDto.tmpPosY = allyUnitDto.posY;
				}
				if (allyUnitDto.tDungeonUnitDto.sort == 2) {
					allyUnitDto.posX = 4;
					allyUnitDto.posY = 1;
					allyUnitDto.tmpPosX = allyUnitDto.posX;
					allyUnitDto.tmpPosY = allyUnitDto.posY;
				}
				if (allyUnitDto.tDungeonUnitDto.sort == 3) {
					allyUnitDto.posX = 5;
					allyUnitDto.posY = 1;
					allyUnitDto.tmpPosX = allyUnitDto.posX;
					allyUnitDto.tmpPosY = allyUnitDto.posY;
				}
				if (allyUnitDto.tDungeonUnitDto.sort == 4) {
					allyUnitDto.posX = 6;
					allyUnitDto.posY = 1;
					allyUnitDto.tmpPosX = allyUnitDto.posX;
					allyUnitDto.tmpPosY = allyUnitDto.posY;
				}
			}

			//ステージスタートフラグ
			Global.battleInfoDto.stageStartFlg = true;

			//マップ取得
			mStageMapDto.patternId = Global.battleInfoDto.stageInfoDto.mStageDto.patternId;
			// The dungeon map pattern comes from the stage DTO passed in, as in the normal branch.
			Global.battleInfoDto.stageInfoDto.mStageMapDtoList = mStageMapDao.selectList(null, mStageMapDto);

			MPatternDto mPatternDto = mPatternDao.select(null, Global.battleInfoDto.stageInfoDto.mStageDto.patternId);
			Global.battleInfoDto.squareWidth = mPatternDto.xLength;
			Global.battleInfoDto.squareHeight = mPatternDto.yLength;
			Global.battleInfoDto.backId = mPatternDto.backId;

			MDungeonObjectDao mDungeonObjectDao = new MDungeonObjectDao(getApplicationContext());
			// Loads every dungeon object master and every object already placed on the map.
			Global.battleInfoDto.mDungeonObjectDtoList = mDungeonObjectDao.selectList(null);

			TDungeonMapDao tDungeonMapDao = new TDungeonMapDao(getApplicationContext());
			Global.battleInfoDto.tDungeonMapDtoList = tDungeonMapDao.selectList(null, null);

			Global.battleInfoDto.dungeonMovePosDto = new MovePosDto();
			Global.battleInfoDto.dungeonMapDtoList = new ArrayList<DungeonMapDto>();
			// Pairs each placed object with its master by id to build dungeonMapDtoList. A placed
			// object whose id has no master is left out. The same join is rebuilt after each
			// placement.
			for (TDungeonMapDto tDungeonMapDto : Global.battleInfoDto.tDungeonMapDtoList) {
				for (MDungeonObjectDto mDungeonObjectDto : Global.battleInfoDto.mDungeonObjectDtoList) {
					if (tDungeonMapDto.dungeonObjectId.intValue() == mDungeonObjectDto.dungeonObjectId.intValue()) {
						DungeonMapDto dto = new DungeonMapDto();
						dto.tDungeonMapDto = tDungeonMapDto;
						dto.mDungeonObjectDto = mDungeonObjectDto;
						Global.battleInfoDto.dungeonMapDtoList.add(dto);
						break;
					}
				}
			}

			// Fills the four hand slots with random masters, drawn with replacement, so one object
			// can appear in more than one slot. The master list must not be empty, because
			// Random.nextInt(0) throws.
			Global.battleInfoDto.mDungeonObjectDto1 = Global.battleInfoDto.mDungeonObjectDtoList.get(CommonUtil.random.nextInt(Global.battleInfoDto.mDungeonObjectDtoList.size()));
			Global.battleInfoDto.mDungeonObjectDto2 = Global.battleInfoDto.mDungeonObjectDtoList.get(CommonUtil.random.nextInt(Global.battleInfoDto.mDungeonObjectDtoList.size()));
			Global.battleInfoDto.mDungeonObjectDto3 = Global.battleInfoDto.mDungeonObjectDtoList.get(CommonUtil.random.nextInt(Global.battleInfoDto.mDungeonObjectDtoList.size()));
			Global.battleInfoDto.mDungeonObjectDto4 = Global.battleInfoDto.mDungeonObjectDtoList.get(CommonUtil.random.nextInt(Global.battleInfoDto.mDungeonObjectDtoList.size()));

			final ImageView imgDungeonObjectShadow1 = (ImageView)findViewById(R.id.img_dungeon_object_shadow_1);
			final ImageView imgDungeonObject1 = (ImageView)findViewById(R.id.img_dungeon_object_1);
			final ImageView imgDungeonObjectShadow2 = (ImageView)findViewById(R.id.img_dungeon_object_shadow_2);
			final ImageView imgDungeonObject2 = (ImageView)findViewById(R.id.img_dungeon_object_2);
			final ImageView imgDungeonObjectShadow3 = (ImageView)findViewById(R.id.img_dungeon_object_shadow_3);
			final ImageView imgDungeonObject3 = (ImageView)findViewById(R.id.img_dungeon_object_3);
			final ImageView imgDungeonObjectShadow4 = (ImageView)findViewById(R.id.img_dungeon_object_shadow_4);
			final ImageView imgDungeonObject4 = (ImageView)findViewById(R.id.img_dungeon_object_4);

			// Slot images are looked up as "dungeon_object_" plus the id padded to three digits;
			// id 7 gives "dungeon_object_007". The shadow and the front use the same drawable.
			imgDungeonObjectShadow1.setImageResource(Global.drawableMap.get("dungeon_object_" + String.format("%03d", Global.battleInfoDto.mDungeonObjectDto1.dungeonObjectId)));
			imgDungeonObject1.setImageResource(Global.drawableMap.get("dungeon_object_" + String.format("%03d", Global.battleInfoDto.mDungeonObjectDto1.dungeonObjectId)));
			imgDungeonObjectShadow2.setImageResource(Global.drawableMap.get("dungeon_object_" + String.format("%03d", Global.battleInfoDto.mDungeonObjectDto2.dungeonObjectId)));
			imgDungeonObject2.setImageResource(Global.drawableMap.get("dungeon_object_" + String.format("%03d", Global.battleInfoDto.mDungeonObjectDto2.dungeonObjectId)));
			imgDungeonObjectShadow3.setImageResource(Global.drawableMap.get("dungeon_object_" + String.format("%03d", Global.battleInfoDto.mDungeonObjectDto3.dungeonObjectId)));
			imgDungeonObject3.setImageResource(Global.drawableMap.get("dungeon_object_" + String.format("%03d", Global.battleInfoDto.mDungeonObjectDto3.dungeonObjectId)));
			imgDungeonObjectShadow4.setImageResource(Global.drawableMap.get("dungeon_object_" + String.format("%03d", Global.battleInfoDto.mDungeonObjectDto4.dungeonObjectId)));
			imgDungeonObject4.setImageResource(Global.drawableMap.get("dungeon_object_" + String.format("%03d", Global.battleInfoDto.mDungeonObjectDto4.dungeonObjectId)));

			// Highlights the chosen slot. All four animations are cleared, then only the selected
			// image bobs 15 px up and back every 150 ms without end. A selection of 0 leaves all
			// four still.
			final CommonListener animationListener = new CommonListener() {
				@Override
				public void callback(Object... params) {
					imgDungeonObject1.clearAnimation();
					imgDungeonObject2.clearAnimation();
					imgDungeonObject3.clearAnimation();
					imgDungeonObject4.clearAnimation();

					TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -15);
					anim.setDuration(150);
					anim.setRepeatCount(Animation.INFINITE);
					anim.setRepeatMode(Animation.REVERSE);
					switch(Global.battleInfoDto.selectDungeonObject) {
					case 1:
						imgDungeonObject1.startAnimation(anim);
						break;
					case 2:
						imgDungeonObject2.startAnimation(anim);
						break;
					case 3:
						imgDungeonObject3.startAnimation(anim);
						break;
					case 4:
						imgDungeonObject4.startAnimation(anim);
						break;
					}
				}
			};

			RelativeLayout rlDungeonObject1 = (RelativeLayout)findViewById(R.id.rl_dungeon_object_1);
			// A slot reacts only while it still holds an object; used slots are set to null. It
			// selects the slot, restarts the highlight, then refreshes the deploy and merge
			// buttons through dungeonPosTouchListener.
			rlDungeonObject1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//効果音
					SoundUtil.button();

					if (Global.battleInfoDto.mDungeonObjectDto1 != null) {
						Global.battleInfoDto.selectDungeonObject = 1;
						animationListener.callback((Object)null);
						Global.dungeonPosTouchListener.callback((Object)null);
					}
				}
			});

			RelativeLayout rlDungeonObject2 = (RelativeLayout)findViewById(R.id.rl_dungeon_object_2);
			rlDungeonObject2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//効果音
					SoundUtil.button();

					if (Global.battleInfoDto.mDungeonObjectDto2 != null) {
						Global.battleInfoDto.selectDungeonObject = 2;
						animationListener.callback((Object)null);
						Global.dungeonPosTouchListener.callback((Object)null);
					}
				}
			});

			RelativeLayout rlDungeonObject3 = (RelativeLayout)findViewById(R.id.rl_dungeon_object_3);
			rlDungeonObject3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//効果音
					SoundUtil.button();

					if (Global.battleInfoDto.mDungeonObjectDto3 != null) {
						Global.battleInfoDto.selectDungeonObject = 3;
						animationListener.callback((Object)null);
						Global.dungeonPosTouchListener.callback((Object)null);
					}
				}
			});

			RelativeLayout rlDungeonObject4 = (RelativeLayout)findViewById(R.id.rl_dungeon_object_4);
			rlDungeonObject4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//効果音
					SoundUtil.button();

					if (Global.battleInfoDto.mDungeonObjectDto4 != null) {
						Global.battleInfoDto.selectDungeonObject = 4;
						animationListener.callback((Object)null);
						Global.dungeonPosTouchListener.callback((Object)null);
					}
				}
			});

			final TDungeonMapDao tDungeonMapDao2 = tDungeonMapDao;
			// Runs after each deploy or merge. When all four slots are used the wave is done: each
			// ally is saved with level +3, or +4 with passive skill 73, plus current HP and AP.
			// The progress row moves to the next wave and the app returns to DungeonActivity.
			final CommonListener dungeonEndListener = new CommonListener() {
				@Override
				public void callback(Object... params) {
					//全オブジェクトを使用した場合はダンジョン終了
					if (Global.battleInfoDto.mDungeonObjectDto1 == null &&
							Global.battleInfoDto.mDungeonObjectDto2 == null &&
							Global.battleInfoDto.mDungeonObjectDto3 == null &&
							Global.battleInfoDto.mDungeonObjectDto4 == null) {

						TDungeonUnitDao tDungeonUnitDao = new TDungeonUnitDao(getApplicationContext());

						for (UnitDto unitDto : Global.battleInfoDto.allyUnitDtoList) {
							TDungeonUnitDto updateDungeonUnitDto = new TDungeonUnitDto();
							updateDungeonUnitDto.unitId = unitDto.tDungeonUnitDto.unitId;
							int up = 3;
							//パッシブスキル73がついている場合は4レベル上昇
							if (SkillUtil.isPassiveSkill(unitDto, 73)) {
								up = 4;
							}
							// Level 20 becomes 23, or 24 with passive 73. The same up value goes
							// to setDungeonUnitLvup so the stats grow for the same number of
							// levels.
							updateDungeonUnitDto.lv = unitDto.tDungeonUnitDto.lv + up;
							updateDungeonUnitDto.hp = unitDto.hp;
							// The other stats are copied unchanged as the base that
							// setDungeonUnitLvup raises.
							updateDungeonUnitDto.maxHp = unitDto.tDungeonUnitDto.maxHp;
							updateDungeonUnitDto.ap = unitDto.ap;
							updateDungeonUnitDto.maxAp = unitDto.tDungeonUnitDto.maxAp;
							updateDungeonUnitDto.pAtk = unitDto.tDungeonUnitDto.pAtk;
							updateDungeonUnitDto.mAtk = unitDto.tDungeonUnitDto.mAtk;
							updateDungeonUnitDto.pDef = unitDto.tDungeonUnitDto.pDef;
							updateDungeonUnitDto.mDef = unitDto.tDungeonUnitDto.mDef;
							updateDungeonUnitDto.hit = unitDto.tDungeonUnitDto.hit;
							updateDungeonUnitDto.avd = unitDto.tDungeonUnitDto.avd;
							updateDungeonUnitDto.crt = unitDto.tDungeonUnitDto.crt;
							//レベルアップ分のステータス上昇
							UnitStatusUtil.setDungeonUnitLvup(updateDungeonUnitDto, unitDto.mUnitDto, up);

							tDungeonUnitDao.update(null, updateDungeonUnitDto);
						}

						//ダンジョン情報を更新
						TDungeonDto updateDungeonDto = new TDungeonDto();
						// The progress row is always addressed as dungeonId 1. status 1 is written
						// on a cleared wave, and 2 on a loss in resultListener.
						updateDungeonDto.dungeonId = 1;
						updateDungeonDto.wave = tDungeonDto.wave + 1;
						updateDungeonDto.status = 1;
						// bestWave is set only when the cleared wave beats it (best 4, wave 5
						// gives 5); otherwise the field stays unset on the update object.
						if (tDungeonDto.bestWave < tDungeonDto.wave) {
							updateDungeonDto.bestWave = tDungeonDto.wave;
						}
						tDungeonDao.update(null, updateDungeonDto);

						Intent intent = new Intent(BattleActivity.this, DungeonActivity.class);
						startActivity(intent);
						finish();
					}
				}
			};

			llDungeonObjectDeploy = (LinearLayout)findViewById(R.id.ll_dungeon_object_deploy);
			// Deploy places the selected slot's object on the tapped cell. It needs both a
			// selected slot and a tapped cell (downFlg).
			llDungeonObjectDeploy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//効果音
					SoundUtil.button();

					if (Global.battleInfoDto.selectDungeonObject == 0) {
						return;
					}
					if (!Global.battleInfoDto.dungeonMovePosDto.downFlg) {
						return;
					}

					// Delete and insert run in one transaction, so a cell holds at most one placed
					// object. Any exception skips setTransactionSuccessful, endTransaction rolls
					// back, and the early return leaves the slot unused.
					SQLiteDatabase db = DBConnection.getInstance(getApplication()).getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
					try {
						db.beginTransaction();

						//既存データ削除
						for (TDungeonMapDto tDungeonMapDto : Global.battleInfoDto.tDungeonMapDtoList) {
							if (tDungeonMapDto.posX == Global.battleInfoDto.dungeonMovePosDto.posX &&
									tDungeonMapDto.posY == Global.battleInfoDto.dungeonMovePosDto.posY) {
								tDungeonMapDao2.delete(db, tDungeonMapDto.dungeonMapId);
								break;
							}
						}


						//データ登録
						TDungeonMapDto insDungeonMapDto = new TDungeonMapDto();
						insDungeonMapDto.posX = Global.battleInfoDto.dungeonMovePosDto.posX;
						insDungeonMapDto.posY = Global.battleInfoDto.dungeonMovePosDto.posY;

						// The new object's activateCnt depends on its master. mapType 1 gets 2
						// when vanishFlg is 0 and 1 otherwise; other map types get 0. Only values
						// from 2 to 8 can be merged later.
						if (Global.battleInfoDto.selectDungeonObject == 1) {
							insDungeonMapDto.dungeonObjectId = Global.battleInfoDto.mDungeonObjectDto1.dungeonObjectId;
							insDungeonMapDto.mapType = Global.battleInfoDto.mDungeonObjectDto1.mapType;
							if (Global.battleInfoDto.mDungeonObjectDto1.mapType == 1) {
								insDungeonMapDto.activateCnt = Global.battleInfoDto.mDungeonObjectDto1.vanishFlg == 0 ? 2 : 1;
							}
							else {
								insDungeonMapDto.activateCnt = 0;
							}
						}
						else if (Global.battleInfoDto.selectDungeonObject == 2) {
							insDungeonMapDto.dungeonObjectId = Global.battleInfoDto.mDungeonObjectDto2.dungeonObjectId;
							insDungeonMapDto.mapType = Global.battleInfoDto.mDungeonObjectDto2.mapType;
							if (Global.battleInfoDto.mDungeonObjectDto2.mapType == 1) {
								insDungeonMapDto.activateCnt = Global.battleInfoDto.mDungeonObjectDto2.vanishFlg == 0 ? 2 : 1;
							}
							else {
								insDungeonMapDto.activateCnt = 0;
							}
						}
						else if (Global.battleInfoDto.selectDungeonObject == 3) {
							insDungeonMapDto.dungeonObjectId = Global.battleInfoDto.mDungeonObjectDto3.dungeonObjectId;
							insDungeonMapDto.mapType = Global.battleInfoDto.mDungeonObjectDto3.mapType;
							if (Global.battleInfoDto.mDungeonObjectDto3.mapType == 1) {
								insDungeonMapDto.activateCnt = Global.battleInfoDto.mDungeonObjectDto3.vanishFlg == 0 ? 2 : 1;
							}
							else {
								insDungeonMapDto.activateCnt = 0;
							}
						}
						else if (Global.battleInfoDto.selectDungeonObject == 4) {
							insDungeonMapDto.dungeonObjectId = Global.battleInfoDto.mDungeonObjectDto4.dungeonObjectId;
							insDungeonMapDto.mapType = Global.battleInfoDto.mDungeonObjectDto4.mapType;
							if (Global.battleInfoDto.mDungeonObjectDto4.mapType == 1) {
								insDungeonMapDto.activateCnt = Global.battleInfoDto.mDungeonObjectDto4.vanishFlg == 0 ? 2 : 1;
							}
							else {
								insDungeonMapDto.activateCnt = 0;
							}
						}

						tDungeonMapDao2.insert(db, insDungeonMapDto);

						db.setTransactionSuccessful();
					} catch(Exception e) {
						e.printStackTrace();
						return;
					} finally {
						db.endTransaction();
					}

					//DB再取得
					Global.battleInfoDto.tDungeonMapDtoList = tDungeonMapDao2.selectList(null, null);
					//リスト更新させる
					Global.battleInfoDto.dungeonMapDtoList = new ArrayList<DungeonMapDto>();
					for (TDungeonMapDto tDungeonMapDto : Global.battleInfoDto.tDungeonMapDtoList) {
						for (MDungeonObjectDto mDungeonObjectDto : Global.battleInfoDto.mDungeonObjectDtoList) {
							if (tDungeonMapDto.dungeonObjectId.intValue() == mDungeonObjectDto.dungeonObjectId.intValue()) {
								DungeonMapDto dto = new DungeonMapDto();
								dto.tDungeonMapDto = tDungeonMapDto;
								dto.mDungeonObjectDto = mDungeonObjectDto;
								Global.battleInfoDto.dungeonMapDtoList.add(dto);
								break;
							}
						}
					}

					//配置後はオブジェクトを使用済にさせる
					if (Global.battleInfoDto.selectDungeonObject == 1) {
						Global.battleInfoDto.mDungeonObjectDto1 = null;
						imgDungeonObject1.setImageResource(0);
					}
					else if (Global.battleInfoDto.selectDungeonObject == 2) {
						Global.battleInfoDto.mDungeonObjectDto2 = null;
						imgDungeonObject2.setImageResource(0);
					}
					else if (Global.battleInfoDto.selectDungeonObject == 3) {
						Global.battleInfoDto.mDungeonObjectDto3 = null;
						imgDungeonObject3.setImageResource(0);
					}
					else if (Global.battleInfoDto.selectDungeonObject == 4) {
						Global.battleInfoDto.mDungeonObjectDto4 = null;
						imgDungeonObject4.setImageResource(0);
					}

					// Clears the selection. dungeonPosTouchListener then hides both action
					// buttons, because the selection is now 0, and the highlight stops before the
					// end-of-wave check.
					Global.battleInfoDto.selectDungeonObject = 0;

					Global.dungeonPosTouchListener.callback((Object)null);

					imgDungeonObject1.clearAnimation();
					imgDungeonObject2.clearAnimation();
					imgDungeonObject3.clearAnimation();
					imgDungeonObject4.clearAnimation();

					//ダンジョン終了か確認
					dungeonEndListener.callback((Object)null);
				}
			});

			llDungeonObjectUnion = (LinearLayout)findViewById(R.id.ll_dungeon_object_union);
			// Merge strengthens an object already on the tapped cell instead of placing a new one.
			// Only a cell whose activateCnt is from 2 to 8 qualifies, and the selected object's
			// type is not compared.
			llDungeonObjectUnion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//効果音
					SoundUtil.button();

					if (Global.battleInfoDto.selectDungeonObject == 0) {
						return;
					}
					if (!Global.battleInfoDto.dungeonMovePosDto.downFlg) {
						return;
					}

					//既存データ確認
					for (DungeonMapDto dungeonMapDto : Global.battleInfoDto.dungeonMapDtoList) {
						if (dungeonMapDto.tDungeonMapDto.posX == Global.battleInfoDto.dungeonMovePosDto.posX &&
								dungeonMapDto.tDungeonMapDto.posY == Global.battleInfoDto.dungeonMovePosDto.posY &&
								dungeonMapDto.tDungeonMapDto.activateCnt >= 2 &&
								dungeonMapDto.tDungeonMapDto.activateCnt < 9) {

							//合成
							TDungeonMapDto updDungeonMapDto = new TDungeonMapDto();
							updDungeonMapDto.dungeonMapId = dungeonMapDto.tDungeonMapDto.dungeonMapId;
							// Raises the count by one in the database and in memory, e.g. 2
							// becomes 3. A cell that reaches 9 can no longer be merged.
							updDungeonMapDto.activateCnt = dungeonMapDto.tDungeonMapDto.activateCnt + 1;
							tDungeonMapDao2.update(null, updDungeonMapDto);

							//発動カウントを反映させる
							dungeonMapDto.tDungeonMapDto.activateCnt = updDungeonMapDto.activateCnt;

							//合成後はオブジェクトを使用済にさせる
							if (Global.battleInfoDto.selectDungeonObject == 1) {
								Global.battleInfoDto.mDungeonObjectDto1 = null;
								imgDungeonObject1.setImageResource(0);
							}
							else if (Global.battleInfoDto.selectDungeonObject == 2) {
								Global.battleInfoDto.mDungeonObjectDto2 = null;
								imgDungeonObject2.setImageResource(0);
							}
							else if (Global.battleInfoDto.selectDungeonObject == 3) {
								Global.battleInfoDto.mDungeonObjectDto3 = null;
								imgDungeonObject3.setImageResource(0);
							}
							else if (Global.battleInfoDto.selectDungeonObject == 4) {
								Global.battleInfoDto.mDungeonObjectDto4 = null;
								imgDungeonObject4.setImageResource(0);
							}

							Global.battleInfoDto.selectDungeonObject = 0;

							Global.dungeonPosTouchListener.callback((Object)null);

							imgDungeonObject1.clearAnimation();
							imgDungeonObject2.clearAnimation();
							imgDungeonObject3.clearAnimation();
							imgDungeonObject4.clearAnimation();

							// Only the first matching cell is merged. With no match, no slot is
							// used, but the end check below still runs.
							break;
						}
					}

					//ダンジョン終了か確認
					dungeonEndListener.callback((Object)null);
				}
			});
		}

		//リスナー設定
		setListener();

		//処理開始
		start();
	}

	/**
	 * バトル開始
	 */
	private void start() {
		// BattleThread.setBattleInfo prepares the battle, and isStartFlg decides whether it can
		// run. If not, the app goes back to MainActivity.
		battleThread = new BattleThread();
		//バトル情報取得
		battleThread.setBattleInfo();
		//開始フラグ
		if (battleThread.isStartFlg()) {
			//MAINビュー設定
			battleSurfaceView = (BattleGLSurfaceView)findViewById(R.id.sv_battle);
			//MAINレンダラー設定
			battleRenderer = new BattleRenderer();
			// The renderer is attached for every battle type. Online fights never start
			// battleThread here.
			battleSurfaceView.setRenderer(battleRenderer);

			//通常・ダンジョンの場合はスレッド開始
			if (Global.battleInfoDto.stageInfoDto.battleType == Constant.BATTLE_TYPE_NORMAL || Global.battleInfoDto.stageInfoDto.battleType == Constant.BATTLE_TYPE_DUNGEON) {
				//バトルスレッド起動
				battleThread.start();
			}
 		}
		else {
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/** リスナーの設定 */
	private void setListener() {
		// Switches the screen by a string code in params[0]. "1" shows the map with settings and
		// bottom buttons, "2" the map without them, "3" the battle scene, "4" hides only the skill
		// button. Every code first clears the skill-name labels.
		Global.dispChangeListener = new CommonListener() {
			@Override
			public void callback(Object... params) {
				final String type = (String)params[0];

				handler.post(new Runnable() {
					@Override
					public void run() {
						rlSkillNameAlly.removeAllViews();
						rlSkillNameEnemy.removeAllViews();

						//マップ表示
						if ("1".equals(type)) {
							llMapFooter.setVisibility(View.VISIBLE);
							rlMap.setVisibility(View.VISIBLE);
							Global.underButtonDispListener.callback(true);
							llSetting.setVisibility(View.VISIBLE);
							rlBattle.setVisibility(View.GONE);
							rlExtreme.setVisibility(View.GONE);
							rlAssistDef.setVisibility(View.GONE);
							setUnitTurn();
						}
						//マップ表示(設定・下部ボタン非表示)
						else if ("2".equals(type)) {
							llMapFooter.setVisibility(View.VISIBLE);
							rlMap.setVisibility(View.VISIBLE);
							llSetting.setVisibility(View.GONE);
							//下部ボタン非表示
							Global.underButtonDispListener.callback(false);
							rlBattle.setVisibility(View.GONE);
							rlExtreme.setVisibility(View.GONE);
							rlAssistDef.setVisibility(View.GONE);
							setUnitTurn();
						}
						//バトル表示
						else if ("3".equals(type)) {
							llMapFooter.setVisibility(View.INVISIBLE);
							rlMap.setVisibility(View.GONE);
							rlBattle.setVisibility(View.VISIBLE);

							// Type "3" needs Global.battleDto with both units set. Whichever of
							// the active and target units has enemyFlg goes to the enemy side, and
							// the other to the ally side.
							BattleInfoHelper.setView(
									getApplicationContext(),
									battleInfoViewHolder,
									(Global.battleDto.activeUnitDto.enemyFlg ? Global.battleDto.targetUnitDto : Global.battleDto.activeUnitDto),
									(Global.battleDto.targetUnitDto.enemyFlg ? Global.battleDto.targetUnitDto : Global.battleDto.activeUnitDto),
									false,
									null);

							//レベル
							txtLvEnemy.setText(Integer.toString((Global.battleDto.activeUnitDto.enemyFlg ? Global.battleDto.activeUnitDto : Global.battleDto.targetUnitDto).lv));
							txtLvAlly.setText(Integer.toString((Global.battleDto.activeUnitDto.enemyFlg ? Global.battleDto.targetUnitDto : Global.battleDto.activeUnitDto).lv));
							//名前
							txtNameEnemy.setText((Global.battleDto.activeUnitDto.enemyFlg ? Global.battleDto.activeUnitDto : Global.battleDto.targetUnitDto).mUnitDto.name);
							txtNameAlly.setText((Global.battleDto.activeUnitDto.enemyFlg ? Global.battleDto.targetUnitDto : Global.battleDto.activeUnitDto).mUnitDto.name);

							// When an enemy attacks and a chase unit exists, the assist defence
							// button is shown with its remaining count. Otherwise limit break is
							// offered, with its text reset to white for this battle.
							if (Global.battleDto.activeUnitDto.enemyFlg && Global.battleDto.chaseUnitDto != null) {
								//援護防御
								rlAssistDef.setVisibility(View.VISIBLE);
								txtAssistCnt.setText(Global.battleDto.targetUnitDto.assistCnt + " / " + Global.battleDto.targetUnitDto.assistMaxCnt);
							}
							else {
								//限界突破
								rlExtreme.setVisibility(View.VISIBLE);
								txtExtreme.setTextColor(Color.WHITE);
							}

							//おまかせ
							if (Global.isAuto) {
								btnAuto.setBackgroundResource(R.drawable.button_auto_stop_on);
							}
							else {
								btnAuto.setBackgroundResource(R.drawable.button_auto_play_on);
							}

							//HP描画
							Global.dispHpListener.callback("");
						}
						//スキルボタン非表示
						else if ("4".equals(type)) {
							rlSkill.setVisibility(View.GONE);
						}
					}
				});
			}
		};

		// Shows the tapped cell's terrain name, indexed by mapType into R.array.map_array, and its
		// evade change. 10 shows "+10%", 0 shows "0%", -5 shows "-5%".
		Global.dispMapInfoListener = new CommonListener() {
			@Override
			public void callback(final Object... params) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						final MStageMapDto mStageMapDto = (MStageMapDto)params[0];

						String[] mapArray = getResources().getStringArray(R.array.map_array);

						txtMapInfo.setText(mapArray[mStageMapDto.mapType]);
						int mapAvd = MapUtil.getMapAvd(mStageMapDto);
						txtMapAvd.setText((mapAvd > 0 ? "+" : "") + mapAvd + "%");
					}
				});
			}
		};

		Global.dispHpListener = new CommonListener() {
			@Override
			public void callback(Object... params) {
				handler.post(new Runnable() {
					@Override
					public void run() {
				    	// A width of 50 px or less means the bars were not measured yet. The
				    	// widths are read again, and if still too small the half-screen estimate
				    	// from onCreate is used.
				    	if (enemyHpWidth <= 50 || allyHpWidth <= 50) {
					    	//HPバーの幅取得
							enemyHpWidth = battleInfoViewHolder.llHpBarEnemy.getWidth();
							allyHpWidth = battleInfoViewHolder.llHpBarAlly.getWidth();
							if (enemyHpWidth <= 50 || allyHpWidth <= 50) {
								enemyHpWidth = Global.width/2 - (int)(14 * Global.dp);
								allyHpWidth = enemyHpWidth;
							}
						}

						try {
							UnitDto enemyUnitDto = (Global.battleDto.activeUnitDto.enemyFlg ? Global.battleDto.activeUnitDto : Global.battleDto.targetUnitDto);
							UnitDto allyUnitDto = (Global.battleDto.activeUnitDto.enemyFlg ? Global.battleDto.targetUnitDto : Global.battleDto.activeUnitDto);

							//体力
							LayoutParams params = new LayoutParams(enemyHpWidth*enemyUnitDto.hp/enemyUnitDto.hpMax, LayoutParams.MATCH_PARENT);
							battleInfoViewHolder.llHpBarEnemy.setLayoutParams(params);
							params = new LayoutParams(allyHpWidth*allyUnitDto.hp/allyUnitDto.hpMax, LayoutParams.MATCH_PARENT);
							battleInfoViewHolder.llHpBarAlly.setLayoutParams(params);
							//残量
							battleInfoViewHolder.txtHpEnemy.setText(Integer.toString(enemyUnitDto.hp));
							battleInfoViewHolder.txtHpAlly.setText(Integer.toString(allyUnitDto.hp));
							//残量%
							battleInfoViewHolder.txtHpPerEnemy.setText(Integer.toString(enemyUnitDto.hp * 100 / enemyUnitDto.hpMax) + "%");
							battleInfoViewHolder.txtHpPerAlly.setText(Integer.toString(allyUnitDto.hp * 100 / allyUnitDto.hpMax) + "%");
						}
						catch (Exception e) {
							// Any exception here, such as a missing battleDto or an hpMax of 0, is
							// printed and leaves the bars as they were.
							e.printStackTrace();
						}
					}
				});
			}
		};

		Global.dispSkillButtonListener = new CommonListener() {
			@Override
			public void callback(Object... params) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The skill button comes back only when auto play is off.
						if (!Global.isAuto) {
							rlSkill.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		};

		Global.underButtonDispListener = new CommonListener() {
			@Override
			public void callback(Object... params) {
				// params[0] must be a Boolean: true asks to show skill, wait and cancel, false
				// hides them.
				final Boolean dispFlg = (Boolean)params[0];

				handler.post(new Runnable() {
					@Override
					public void run() {
						//オンライン対戦の場合で、自分のターンじゃない時
						if (Global.battleInfoDto.stageInfoDto.battleType == Constant.BATTLE_TYPE_FIGHT &&
								!"1".equals(Global.battleInfoDto.stageInfoDto.fightGetResult.is_turn)) {
							// During the opponent's online turn, show and hide requests are both
							// ignored, so the buttons keep their state.
							return;
						}

						if (dispFlg && !Global.isAuto) {
							rlSkill.setVisibility(View.VISIBLE);
							rlWait.setVisibility(View.VISIBLE);
							rlCancel.setVisibility(View.VISIBLE);
						}
						else {
							rlSkill.setVisibility(View.GONE);
							rlWait.setVisibility(View.GONE);
							rlCancel.setVisibility(View.GONE);
						}
					}
				});
			}
		};

		Global.unitDetailDialogListener = new CommonListener() {
			@Override
			public void callback(Object... params) {
				final UnitDto unitDto = (UnitDto)params[0];

				handler.post(new Runnable() {
					@Override
					public void run() {
						// Only one unit detail dialog at a time; the third constructor argument is
						// true.
						if (unitDetailDialog != null) {
							if (unitDetailDialog.isShowing()) {
								return;
							}
						}

						//ユニット詳細ダイアログを出させる
						unitDetailDialog = new UnitDetailDialog(BattleActivity.this, unitDto, true);
						unitDetailDialog.show();
					}
				});
			}
		};

		Global.endRetryDialogListener = new CommonListener() {
			@Override
			public void callback(Object... params) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						//ジェムが残っていることと、一度もリトライしていない場合に出現
						if (Global.tUserDto.gem >= 5 && Global.battleInfoDto.isRetry == false) {
							endRetryDialog = new ActionDialog(BattleActivity.this);
							endRetryDialog.setMsg(getResources().getString(R.string.end_retry_msg));
							endRetryDialog.btnPositive.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									//効果音
									SoundUtil.button();

									//ジェム消化
									TUserDao tUserDao = new TUserDao(getApplicationContext());
									TUserDto tUserDto = new TUserDto();
									tUserDto.userId = Global.tUserDto.userId;
									tUserDto.gem = Global.tUserDto.gem - 5;
									tUserDao.update(null, tUserDto);
									//最新のグローバル版も反映
									Global.tUserDto.gem = Global.tUserDto.gem - 5;

									//HP回復AP回復
									for (UnitDto unitDto : Global.battleInfoDto.allyUnitDtoList) {
										// Continuing revives every ally at full HP and AP. The
										// turn counter goes back to 0 and isRetry is set so no
										// second continue is offered.
										unitDto.deadFlg = false;
										unitDto.hp = unitDto.hpMax;
										unitDto.ap = unitDto.apMax;
									}

									//ターンをリセット
									Global.battleInfoDto.stageInfoDto.turn = 0;
									//コンティニューON
									Global.battleInfoDto.isRetry = true;

									//ターン情報リセットさせる
									MapPart.turnEnd();

									endRetryDialog.dismiss();
								}
							});
							endRetryDialog.btnNegative.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									//効果音
									SoundUtil.button();

									endRetryDialog.dismiss();

									//描画終了
							    	battleRenderer.drawEnd();

									// Declining records a loss and opens the result screen through
									// Global.baseActivity.
									Global.battleInfoDto.stageInfoDto.battleResult = Constant.BATTLE_RESULT_LOSE;

									Intent intent = new Intent(Global.baseActivity, BattleResultActivity.class);
									intent.putExtra("ARG_STAGE_INFO_DTO", Global.battleInfoDto.stageInfoDto);
									Global.baseActivity.startActivity(intent);
									Global.baseActivity.finish();
								}
							});
							endRetryDialog.setFix();

							endRetryDialog.show();
						}
						//コンティニューできない場合は結果画面に遷移
						else {
							//描画終了
					    	battleRenderer.drawEnd();

							// Without enough gems, or after one continue, the loss goes straight
							// to the result screen.
							Global.battleInfoDto.stageInfoDto.battleResult = Constant.BATTLE_RESULT_LOSE;

							Intent intent = new Intent(Global.baseActivity, BattleResultActivity.class);
							intent.putExtra("ARG_STAGE_INFO_DTO", Global.battleInfoDto.stageInfoDto);
							startActivity(intent);
							finish();
						}
					}
				});
			}
		};

		Global.battleDialogListener = new CommonListener() {
			@Override
			public void callback(Object... params) {
				final UnitDto activeUnitDto = (UnitDto)params[0];
				final UnitDto targetUnitDto = (UnitDto)params[1];

				handler.post(new Runnable() {
					@Override
					public void run() {
						// Ignores the request while a battle start dialog is already showing.
						if (battleStartDialog != null) {
							if (battleStartDialog.isShowing()) {
								return;
							}
						}

						//バトル開始ダイアログを出させる
						battleStartDialog = new BattleStartDialog(BattleActivity.this, activeUnitDto, targetUnitDto);
						battleStartDialog.show();
				    }
				});
			}
		};

		Global.unitExpDialogListener = new CommonListener() {
			@Override
			public void callback(Object... params) {
				// params are the attacker, the target (null when there was none) and the listener
				// that resumes the battle. That listener must be called on every path, or the
				// battle does not go on.
				final UnitDto activeUnitDto = (UnitDto)params[0];
				final UnitDto targetUnitDto = (UnitDto)params[1];
				final CommonListener commonListener = (CommonListener)params[2];

				//オンライン対戦・ダンジョンの場合はスキップ
				if (Global.battleInfoDto.stageInfoDto.battleType == Constant.BATTLE_TYPE_FIGHT ||
						Global.battleInfoDto.stageInfoDto.battleType == Constant.BATTLE_TYPE_DUNGEON) {
					// Fights and dungeons give no experience. The resume listener is called at
					// once on the caller's thread.
					commonListener.callback("");
					return;
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						// Enemy attackers gain nothing; the battle resumes straight away.
						if (activeUnitDto.enemyFlg) {
							commonListener.callback();
							return;
						}

						//バトルの状態を確認(1:通常 2:撃破 3:対象なし)
						int state = 1;
						if (targetUnitDto == null) {
							state = 3;
						}
						else if (targetUnitDto.deadFlg) {
							state = 2;
						}

						//攻撃ユニットが撃破した場合は、攻撃ユニットの敵撃破数を格納させる
						if (activeUnitDto.tUnitDto != null && state == 2) {
							// A KO by a saved unit adds one to enemyCnt. The attack skill level
							// becomes enemyCnt / UNIT_A_SKILL_LVUP_KO + 1 when below the maximum
							// and higher than now. With that constant at 5 and level 2, the 10th
							// KO gives 10 / 5 + 1 = 3.
							try {
								TUnitDao tUnitDao = new TUnitDao(getApplicationContext());

								TUnitDto tUnitDto = new TUnitDto();
								tUnitDto.unitId = activeUnitDto.tUnitDto.unitId;
								tUnitDto.enemyCnt = activeUnitDto.tUnitDto.enemyCnt + 1;
								//スキルレベルを変更する場合は更新させる
								if (activeUnitDto.tUnitDto.aSkillLv < Constant.UNIT_A_SKILL_MAX_LV) {
									if (tUnitDto.enemyCnt / Constant.UNIT_A_SKILL_LVUP_KO + 1 > activeUnitDto.tUnitDto.aSkillLv) {
										tUnitDto.aSkillLv = tUnitDto.enemyCnt / Constant.UNIT_A_SKILL_LVUP_KO + 1;
									}
								}

								tUnitDao.update(null, tUnitDto);

								//現在のユニットに反映させる
								activeUnitDto.tUnitDto.enemyCnt = tUnitDto.enemyCnt;
								// aSkillLv is set only when it changed, so null here means the
								// skill keeps its level.
								if (tUnitDto.aSkillLv != null) {
									activeUnitDto.tUnitDto.aSkillLv = tUnitDto.aSkillLv;
									activeUnitDto.atkSkillDto.lv = tUnitDto.aSkillLv;
								}

								//援護ユニットにも格納させる
								if (activeUnitDto.assistUnitDto != null && Global.battleDto.chaseUnitDto != null) {
									tUnitDto = new TUnitDto();
									tUnitDto.unitId = activeUnitDto.assistUnitDto.tUnitDto.unitId;
									tUnitDto.enemyCnt = activeUnitDto.assistUnitDto.tUnitDto.enemyCnt + 1;
									//スキルレベルを変更する場合は更新させる
									if (activeUnitDto.assistUnitDto.tUnitDto.aSkillLv < Constant.UNIT_A_SKILL_MAX_LV) {
										if (tUnitDto.enemyCnt / Constant.UNIT_A_SKILL_LVUP_KO + 1 > activeUnitDto.assistUnitDto.tUnitDto.aSkillLv) {
											tUnitDto.aSkillLv = tUnitDto.enemyCnt / Constant.UNIT_A_SKILL_LVUP_KO + 1;
										}
									}

									tUnitDao.update(null, tUnitDto);

									//現在のユニットに反映させる
									activeUnitDto.assistUnitDto.tUnitDto.enemyCnt = tUnitDto.enemyCnt;
									if (tUnitDto.aSkillLv != null) {
										activeUnitDto.assistUnitDto.tUnitDto.aSkillLv = tUnitDto.aSkillLv;
										activeUnitDto.assistUnitDto.atkSkillDto.lv = tUnitDto.aSkillLv;
									}
								}
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}


						//対象なしの場合は処理なし
						//援護が最大レベル or 敵ユニットよりも一定以上高い場合は対象外
						if (state != 3 && activeUnitDto.assistUnitDto != null &&
								activeUnitDto.assistUnitDto.tUnitDto.lv < activeUnitDto.assistUnitDto.getMaxLv() &&
								activeUnitDto.assistUnitDto.tUnitDto.lv < targetUnitDto.lv + 20) {

							//経験値を取得
							int assistExp = UnitUtil.getExp(activeUnitDto.assistUnitDto, targetUnitDto, state);
							//EXPボトル使用時は3倍取得
							if (Global.battleInfoDto.stageInfoDto.isItemExp) {
								assistExp = assistExp * 3;
							}
							assistExp = (assistExp > 100 ? 100 : assistExp) / 2;

							//現在のTUnitに反映させる
							activeUnitDto.assistUnitDto.tUnitDto.exp += assistExp;

							//バトルダイアログ
							UnitExpDialog dialog = new UnitExpDialog(BattleActivity.this, activeUnitDto.assistUnitDto);
							//レベルアップがある場合はレベルアップ
							if (activeUnitDto.assistUnitDto.tUnitDto.exp >= 100) {
								//経験値を戻す
								activeUnitDto.assistUnitDto.tUnitDto.exp -= 100;

								dialog.update(1, false);
							}
							else {
								dialog.update(0, false);
							}
						}


						//既にレベルが満ちている場合は処理なし
						//対象なし以外で、敵ユニットよりも一定以上高い場合は処理なし
						if (activeUnitDto.tUnitDto.lv >= activeUnitDto.getMaxLv() || (state != 3 && activeUnitDto.tUnitDto.lv >= targetUnitDto.lv + 20)) {
							commonListener.callback();
							return;
						}

						//経験値を取得
						int exp = UnitUtil.getExp(activeUnitDto, targetUnitDto, state);
						//EXPボトル使用時は3倍取得
						if (Global.battleInfoDto.stageInfoDto.isItemExp) {
							exp = exp * 3;
						}
						// The gain is tripled with the EXP bottle and then capped at 100. The
						// dialog receives the resume listener so the battle goes on after it
						// closes.
						exp = exp > 100 ? 100 : exp;

						//バトルダイアログ
						UnitExpDialog dialog = new UnitExpDialog(BattleActivity.this, activeUnitDto, exp);
						dialog.setBattleListener(commonListener);
						dialog.show();
					}
				});
			}
		};

		// Shows the skill-name labels of both units. setSkillName posts its own UI work, so this
		// may be called from any thread.
		Global.battleSkillListener = new CommonListener() {
			@Override
			public void callback(Object... params) {
				final UnitDto activeUnitDto = (UnitDto)params[0];
				final UnitDto targetUnitDto = (UnitDto)params[1];

				//参加ユニットのスキル情報を表示させる
				setSkillName(activeUnitDto);
				setSkillName(targetUnitDto);
			}
		};

		Global.battleSkillRemoveListener = new CommonListener() {
			@Override
			public void callback(Object... params) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						rlSkillNameAlly.removeAllViews();
						rlSkillNameEnemy.removeAllViews();
					}
				});
			}
		};

		// Ends drawing, then routes by battle type. A dungeon win goes on to object placement, a
		// dungeon loss back to DungeonActivity, and everything else to BattleResultActivity.
		Global.resultListener = new CommonListener() {
			@Override
			public void callback(Object... params) {
				//描画中の場合は終了
		    	battleRenderer.drawEnd();

				//ダンジョンの場合
				if (Global.battleInfoDto.stageInfoDto.battleType == Constant.BATTLE_TYPE_DUNGEON) {
					if (Global.battleInfoDto.stageInfoDto.battleResult == Constant.BATTLE_RESULT_WIN) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// After a dungeon win the turn strip and map controls are hidden,
								// and the dungeon panel and the object part of the renderer take
								// their place.
								rlUnitTurn.setVisibility(View.GONE);
								txtTurnCnt.setVisibility(View.GONE);

								llMapAction.setVisibility(View.GONE);
								llSetting.setVisibility(View.GONE);
								llMapInfo.setVisibility(View.GONE);

								llDungeonInfo.setVisibility(View.VISIBLE);

								//ダンジョンマップ表示
								Global.battleInfoDto.battlePart = Constant.BATTLE_OBJECT_PART;
								battleRenderer.drawStart();
							}
						});
					}
					else {
						//ダンジョン情報を更新
						TDungeonDao tDungeonDao = new TDungeonDao(getApplicationContext());
						// A dungeon loss writes status 2 and leaves the wave number as it was.
						TDungeonDto updateDungeonDto = new TDungeonDto();
						updateDungeonDto.dungeonId = 1;
						updateDungeonDto.status = 2;
						tDungeonDao.update(null, updateDungeonDto);

						Intent intent = new Intent(BattleActivity.this, DungeonActivity.class);
						startActivity(intent);
						finish();
					}
					return;
				}

				//報酬を取得させる
				Global.battleInfoDto.stageInfoDto.rewardDtoList = new ArrayList<RewardDto>();
				//勝利した場合は報酬取得させる
				if (Global.battleInfoDto.stageInfoDto.battleResult == Constant.BATTLE_RESULT_WIN && Global.battleInfoDto.stageInfoDto.battleType == Constant.BATTLE_TYPE_NORMAL) {
					//マップ表示切替
					Global.dispChangeListener.callback("2");
					//初回クリアの場合
					if (Global.battleInfoDto.stageInfoDto.tStageDto.normal == 0) {
						//コイン
						if (Global.battleInfoDto.stageInfoDto.mStageDto.coin > 0) {
							// First clear only (tStageDto.normal is 0): the stage's coin (type 4),
							// gem (type 5), equipment, skill plate, item type, and a type 6 reward
							// of 20 for stageType 1 or 200 otherwise.
							RewardDto rewardDto = new RewardDto();
							rewardDto.type = 4;
							rewardDto.value = Global.battleInfoDto.stageInfoDto.mStageDto.coin;
							Global.battleInfoDto.stageInfoDto.rewardDtoList.add(rewardDto);
						}
						//ジェム
						if (Global.battleInfoDto.stageInfoDto.mStageDto.normalGem > 0) {
							RewardDto rewardDto = new RewardDto();
							rewardDto.type = 5;
							rewardDto.value = Global.battleInfoDto.stageInfoDto.mStageDto.normalGem;
							Global.battleInfoDto.stageInfoDto.rewardDtoList.add(rewardDto);
						}
						//装備報酬
						if (Global.battleInfoDto.stageInfoDto.mStageDto.equipId > 0) {
							RewardDto rewardDto = RewardUtil.getEquip(getApplicationContext(), Global.battleInfoDto.stageInfoDto.mStageDto.equipId);
							Global.battleInfoDto.stageInfoDto.rewardDtoList.add(rewardDto);
						}
						//スキル報酬
						if (Global.battleInfoDto.stageInfoDto.mStageDto.skillId > 0 && Global.battleInfoDto.stageInfoDto.mStageDto.skillType > 0 && Global.battleInfoDto.stageInfoDto.mStageDto.skillLv > 0) {
							RewardDto rewardDto = RewardUtil.getPlateLv(Global.battleInfoDto.stageInfoDto.mStageDto.skillId, Global.battleInfoDto.stageInfoDto.mStageDto.skillType, Global.battleInfoDto.stageInfoDto.mStageDto.skillLv);
							Global.battleInfoDto.stageInfoDto.rewardDtoList.add(rewardDto);
						}
						//アイテム報酬
						if (Global.battleInfoDto.stageInfoDto.mStageDto.itemType > 0) {
							RewardDto rewardDto = new RewardDto();
							rewardDto.type = Global.battleInfoDto.stageInfoDto.mStageDto.itemType;
							rewardDto.value = 1;
							Global.battleInfoDto.stageInfoDto.rewardDtoList.add(rewardDto);
						}
						//ステージ種別による報酬(種別6)
						RewardDto rewardDto = new RewardDto();
						rewardDto.type = 6;
						rewardDto.value = Global.battleInfoDto.stageInfoDto.mStageDto.stageType == 1 ? 20 : 200;
						Global.battleInfoDto.stageInfoDto.rewardDtoList.add(rewardDto);
					}

					// 倒した敵ユニットごとに報酬抽選
					for (UnitDto enemyUnitDto : Global.battleInfoDto.enemyUnitDtoList) {
						if (!enemyUnitDto.deadFlg) {
							continue;
						}

						RewardDto rewardDto = new RewardDto();

						//報酬抽選
						int odds = CommonUtil.randomRange(0, Global.battleInfoDto.stageInfoDto.mStageDto.stageId < 4 ? 9600 : 9999);
						//レアドロップ
						if (Global.battleInfoDto.stageInfoDto.isItemRare) {
							// The rare item gives the first defeated enemy a rare plate and is
							// then used up. A null plate leaves it unused for the next enemy.
							rewardDto = RewardUtil.getPlate(getApplicationContext(), enemyUnitDto.mUnitDto.rank, enemyUnitDto.lv, true);
							if (rewardDto == null) {
								continue;
							}

							Global.battleInfoDto.stageInfoDto.isItemRare = false;
							Global.battleInfoDto.stageInfoDto.rewardDtoList.add(rewardDto);
							continue;
						}
						//ドロップアイテム使用時
						else if (Global.battleInfoDto.stageInfoDto.isItemDrop && odds < 2000) {
							rewardDto = RewardUtil.getPlate(getApplicationContext(), enemyUnitDto.mUnitDto.rank, enemyUnitDto.lv, false);
							if (rewardDto == null) {
								continue;
							}

							Global.battleInfoDto.stageInfoDto.rewardDtoList.add(rewardDto);
							continue;
						}
						//報酬なし
						else if (odds < 4200 ) {
							continue;
						}
						//プレート報酬
						else if (odds < 4700) {
							rewardDto = RewardUtil.getPlate(getApplicationContext(), enemyUnitDto.mUnitDto.rank, enemyUnitDto.lv, false);
							if (rewardDto == null) {
								continue;
							}
						}
						//SPドロップ
						else if (odds < 7700 - (Global.battleInfoDto.enemyUnitDtoList.size() * 10)) {
							rewardDto = RewardUtil.getSp(getApplicationContext(), enemyUnitDto.mUnitDto.rank, enemyUnitDto.lv);
						}
						//コインドロップ
						else if (odds < 9590) {
							rewardDto = RewardUtil.getCoin(getApplicationContext(), enemyUnitDto.mUnitDto.rank, enemyUnitDto.lv);
						}
						//アイテムドロップ(種別9、1/2の確率)
						else if (odds < 9840) {
							if (!CommonUtil.random.nextBoolean()) {
								continue;
							}

							rewardDto.type = 9;
							rewardDto.value = 1;
						}
						//アイテムドロップ(種別10)
						else if (odds < 9890) {
							rewardDto.type = 10;
							rewardDto.value = 1;
						}
						//アイテムドロップ(種別11)
						else if (odds < 9940) {
							rewardDto.type = 11;
							rewardDto.value = 1;
						}
						//アイテムドロップ(種別12)
						else if (odds < 9993) {
							rewardDto.type = 12;
							rewardDto.value = 1;
						}
						//アイテムドロップ(種別7)
						else if (odds < 9995) {
							rewardDto.type = 7;
							rewardDto.value = 1;
						}
						//アイテムドロップ(種別13)
						else {
							rewardDto.type = 13;
							rewardDto.value = 1;
						}

						//ステージ5以上で報酬付与
						if (Global.battleInfoDto.stageInfoDto.mStageDto.stageId < 5) {
							continue;
						}

						Global.battleInfoDto.stageInfoDto.rewardDtoList.add(rewardDto);
					}
				}

				// Both win and loss of non-dungeon battles reach this line; the stage info carries
				// the result and rewards.
				Intent intent = new Intent(BattleActivity.this, BattleResultActivity.class);
				intent.putExtra("ARG_STAGE_INFO_DTO", Global.battleInfoDto.stageInfoDto);
				startActivity(intent);
				finish();
			}
		};

		Global.fightTurnChangeListener = new CommonListener() {
			@Override
			public void callback(Object... params) {
				//ターン切り替わり時のユニット設定
				setFightTurnChangeUnit();
			}
		};

		// Sends the end of this player's online turn. It switches to the map view, packs every
		// unit in unitList, and posts it to fight_update.
		Global.fightResultListener = new CommonListener() {
			@Override
			public void callback(Object... params) {
				//マップ表示切替
				Global.dispChangeListener.callback("2");

				//完了処理
				RequestQuery requestQuery = new RequestQuery();
				requestQuery.put("fight_id", Global.battleInfoDto.stageInfoDto.fightGetResult.fight_id);

				try {
					List<FightUnitData> fightUnitDataList = new ArrayList<FightUnitData>();
					for (UnitDto unitDto : Global.battleInfoDto.unitList) {
						FightUnitData fightUnitData = new FightUnitData();
						fightUnitData.unit_data  = UnitStatusUtil.convertFightUnitData(unitDto);
						//デバフ情報も送るのは敵のみ
						if (unitDto.enemyFlg) {
							fightUnitData.debuff_data = UnitStatusUtil.convertFightDebuffData(unitDto);
						}

						fightUnitDataList.add(fightUnitData);
					}

					Gson gson = new Gson();
					// The unit list is serialized with Gson, encoded as UTF-8, then Base64, and
					// sent as the "data" parameter. If this fails, the update is not sent at all.
					byte[] bt = Base64.encodeBase64(gson.toJson(fightUnitDataList).getBytes("UTF-8"));
					String data = new String(bt);
					requestQuery.put("data", data);
				}
			    catch (Exception e) {
			    	e.printStackTrace();
					return;
				}

				requestFightUpdate(requestQuery);
			}
		};

		Global.dungeonPosTouchListener = new CommonListener() {
			@Override
			public void callback(Object... params) {
				llDungeonObjectDeploy.setVisibility(View.INVISIBLE);
				llDungeonObjectUnion.setVisibility(View.INVISIBLE);

				if (Global.battleInfoDto.selectDungeonObject == 0) {
					return;
				}
				if (!Global.battleInfoDto.dungeonMovePosDto.downFlg) {
					return;
				}

				//ダンジョンオブジェクト配置ボタン表示
				llDungeonObjectDeploy.setVisibility(View.VISIBLE);

				//既存マップに渡されたオブジェクトがないか確認
				for (TDungeonMapDto tDungeonMapDto : Global.battleInfoDto.tDungeonMapDtoList) {
					if (tDungeonMapDto.posX == Global.battleInfoDto.dungeonMovePosDto.posX &&
							tDungeonMapDto.posY == Global.battleInfoDto.dungeonMovePosDto.posY) {

						if (tDungeonMapDto.activateCnt < 2 || tDungeonMapDto.activateCnt >= 9) {
							break;
						}

						//ダンジョンオブジェクト合成ボタン表示
						llDungeonObjectUnion.setVisibility(View.VISIBLE);
						break;
					}
				}
			}
		};
	}

	/**
	 * 通信処理
	 */
	private void requestFightUpdate(final RequestQuery requestQuery) {
		//APIリクエスト
		Request<CommonResponse> request = new GsonRequest<CommonResponse>(
	    		Request.Method.POST,
	    		Constant.SERVER_URL + "/api/fight_update.php",
	    		CommonResponse.class,
	    		requestQuery,
	    		new ResponseListener<CommonResponse>() {
					// On success the ally list is saved to the local backup, which
					// setFightTurnChangeUnit reads at the next turn change. Then polling starts to
					// wait for the opponent.
					@Override
					public void execute(final CommonResponse response) {
						//バックアップ
						BackupDto backupDto = BackupDto.newInstance(getApplicationContext());
						backupDto.allyUnitDtoList = Global.battleInfoDto.allyUnitDtoList;
						backupDto.save(getApplicationContext());

						//リアルスレッド開始
						startFightRealThread();
					}

					@Override
					public void error(final CommonResponse response) {
						//エラー時は5秒後に再実行
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								requestFightUpdate(requestQuery);
							}
						}, 5000);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(final VolleyError exception) {
						//エラー時は5秒後に再実行
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								requestFightUpdate(requestQuery);
							}
						}, 5000);
					}
				});

		//キューの追加
		Global.requestQueue.add(request);
	}

	/**
	 * リアル取得開始
	 */
	private void startFightRealThread() {
		// The flag is set before the thread starts, so a reply that clears it stops the loop at
		// its next check. Each pass sends one poll, then sleeps 5 seconds.
		isFightGet = true;
		Runnable runnable = new Runnable() {
			@Override
			@SuppressLint("HandlerLeak")
			public void run() {
				while(isFightGet) {
					//リアルタイム取得
					connectFightGet();

					try {
						// An interrupt during the sleep throws here, and the thread ends at once
						// instead of waiting for the flag.
						Thread.sleep(5000);
					}
					catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
			}
		};
		fightThread = new Thread(runnable);
		fightThread.start();
	}

	/**
	 * 制限時間バー
	 */
	private void startFightLimitBarThread(final boolean isSelfTurn) {
		// Any earlier bar thread is stopped first, so only one thread resizes llFightBar.
		llFightBar.setVisibility(View.VISIBLE);

		//制限時間バースレッド初期化
		stopFightLimitBarThread();

		isFightLimitBar = true;
		final int barHeight = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.battle_fight_bar_height);

		Runnable runnable = new Runnable() {
			@Override
			@SuppressLint("HandlerLeak")
			public void run() {
				// startTime comes from the server's start_date. Because tmpTakeTime is the time
				// already passed, the window always lasts three minutes from when this thread
				// starts, whatever start_date was.
				long startTime = DateUtil.string2date(Global.battleInfoDto.stageInfoDto.fightGetResult.start_date, "yyyy/MM/dd HH:mm:ss").getTime();
				//開始時点での経過時間
				long tmpTakeTime = System.currentTimeMillis() - startTime;
				
				while(isFightLimitBar) {
					try {
						//3分経過していない間は処理
						if (System.currentTimeMillis() - startTime <= tmpTakeTime + 3 * 60 * 1000) {
							//0.1秒間隔
							Thread.sleep(100);

							final long limitTime = tmpTakeTime + 3 * 60 * 1000;
							// bar is the percent of time left: 100 at the start, 0 at the end. 60
							// s in, 120000 ms remain, so bar is 66.
							final long bar = (limitTime - (System.currentTimeMillis() - startTime)) * 100 / (3 * 60 * 1000);

							handler.post(new Runnable() {
								@Override
								public void run() {
									// The bar grows as time runs out. It is Global.width * (100 -
									// bar) / 100 wide, so 1080 px with bar 66 gives 367 px.
									RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Global.width*(100 - (int)bar)/100, barHeight);
									llFightBar.setLayoutParams(params);
								}
							});
						}
						//処理終了
						else {
							//自分ターンの場合にスレッド起動
							if (isSelfTurn) {
								// When time runs out on this player's turn, polling starts so the
								// client picks up the server's next state.
								startFightRealThread();
							}
							
							isFightLimitBar = false;
							break;
						}
					}
					catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
			}
		};
		fightLimitBarThread = new Thread(runnable);
		fightLimitBarThread.start();
	}

	/**
	 * 制限時間バー停止
	 */
	private void stopFightLimitBarThread() {
		// The flag stops a running loop at its next check, and the interrupt ends a sleep right
		// away.
		isFightLimitBar = false;

		if (fightLimitBarThread != null) {
			fightLimitBarThread.interrupt();
			fightLimitBarThread = null;
		}
	}

	/**
	 * リアルタイム取得
	 */
	private void connectFightGet() {
		//通信パラメータ
		RequestQuery requestQuery = new RequestQuery();
		// Each poll sends the fight id, this user's entry id and the stored turn. Replies go to
		// fightGetListener and failures to apiErrorListener.
		requestQuery.put("fight_id", Global.battleInfoDto.stageInfoDto.fightGetResult.fight_id);
		requestQuery.put("fight_entry_id", Global.battleInfoDto.stageInfoDto.fightGetResult.fight_entry_id);
		requestQuery.put("turn", Global.battleInfoDto.stageInfoDto.fightGetResult.turn);

		//APIリクエスト
		Request<FightGetResponse> request = new GsonRequest<FightGetResponse>(
	    		Request.Method.POST,
	    		Constant.SERVER_URL + "/api/fight_get.php",
	    		FightGetResponse.class,
	    		requestQuery,
	    		fightGetListener,
	    		apiErrorListener);

		//キューの追加
		Global.requestQueue.add(request);
	}

	/** ターン切り替わり時に敵味方のユニット取得 */
	public void setFightTurnChangeUnit() {
		//バックアップからユニット情報取得
		BackupDto backupDto = BackupDto.newInstance(getApplicationContext());
		// Allies come from the local backup saved after the last turn and are merged with the
		// server's fight_unit. Enemies are built from fight_unit alone. Callable from onCreate or
		// through fightTurnChangeListener.
		Global.battleInfoDto.allyUnitDtoList = backupDto.allyUnitDtoList;
		boolean allyUnitDataFlg = UnitStatusUtil.setAllyFightUnitData(Global.battleInfoDto.allyUnitDtoList, Global.battleInfoDto.stageInfoDto.fightGetResult.fight_unit);
		Global.battleInfoDto.enemyUnitDtoList = UnitStatusUtil.getEnemyFightUnitData(getApplicationContext(), Global.battleInfoDto.stageInfoDto.fightGetResult.fight_unit);

		//ユニット登録に失敗した場合
		if (!allyUnitDataFlg || Global.battleInfoDto.enemyUnitDtoList == null) {
			// On failure the toast is posted to the UI thread and the activity is finished.
			// onCreate checks isFinishing() to stop its own setup.
			handler.post(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showToast("FIGHT ERROR");
				}
			});
			finish();
			return;
		}

		//フッター設定
		setFightFooter();
	}

	/** バトルフッター設定 */
	private void setFightFooter() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Map actions are shown only on this player's turn.
				llMapAction.setVisibility("1".equals(Global.battleInfoDto.stageInfoDto.fightGetResult.is_turn) ? View.VISIBLE : View.GONE);
			}
		});
	}

	/** ユニットターン描画 */
	private void setUnitTurn() {
		// Without a battle info or unit list the screen cannot draw a turn order and closes.
		if (Global.battleInfoDto == null || Global.battleInfoDto.unitList == null) {
			finish();
			return;
		}

		//ターンカウント描画
		setTurnCnt();

		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		List<UnitDto> unitList = new ArrayList<UnitDto>();
		for (UnitDto unitDto : Global.battleInfoDto.unitList) {
			// Dead units and units with no HP are left out of the turn strip.
			if (unitDto.deadFlg || unitDto.hp <= 0) {
				continue;
			}

			unitList.add(unitDto);
		}

		//ユニットターン並び替え
		Collections.sort(unitList, new Comparator<UnitDto>(){
			@Override
			public int compare(final UnitDto a, final UnitDto b) {
				// Orders units by actForce, highest first; a unit with turnFlg counts as 999, so
				// it comes first. For actForce 40 and 60 without turnFlg, 60 - 40 is positive and
				// the 60 unit comes first.
				return (b.turnFlg ? 999 : b.actForce) - (a.turnFlg ? 999 : a.actForce);
			}
		});

		llUnitTurnList.removeAllViews();

		int sort = 0;
		for (final UnitDto unitDto : unitList) {
			// turnSort records each unit's place in the strip, starting at 0.
			unitDto.turnSort = sort++;
	    	LinearLayout llLayout = (LinearLayout)inflater.inflate(R.layout.lst_unit_turn, null);

	    	LinearLayout llUnitTurn = (LinearLayout)llLayout.findViewById(R.id.ll_unit_turn);
	    	if (unitDto.enemyFlg) {
	    		llUnitTurn.setBackgroundResource(R.drawable.back_battle_unit_turn_enemy);
	    	}
	    	else {
	    		llUnitTurn.setBackgroundResource(R.drawable.back_battle_unit_turn_ally);
	    	}

	    	llUnitTurn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//効果音
					SoundUtil.button();

					//既に移動ボックスが出ている場合はユニット詳細表示
					if (unitDto.dispOtherAtkMoveBoxFlg) {
						Global.unitDetailDialogListener.callback(unitDto);
						return;
					}

					//全ユニットの詳細表示フラグを解除
					UnitUtil.clearDispOtherAtkMoveBoxFlg();

					//他のユニットの攻撃可能エリアを描画
					unitDto.dispOtherAtkMoveBoxFlg = true;
					//攻撃範囲、移動範囲を取得
					UnitUtil.setMovePosition(unitDto);
					UnitUtil.setAtkPosition(unitDto);

					//カメラをセット
					MapPart.setCenterCameraPosition(unitDto);
				}
	    	});

	    	ImageView imgUnitTurn = (ImageView)llLayout.findViewById(R.id.img_unit_turn);
	    	// The icon is looked up as "unit_c_" plus the unit id padded to three digits.
	    	imgUnitTurn.setImageResource(Global.drawableMap.get("unit_c_" + String.format("%03d", unitDto.mUnitDto.unitId)));

	    	llUnitTurnList.addView(llLayout);
		}
	}

	/** ターンカウント描画 */
	private void setTurnCnt() {
		if (Global.battleInfoDto.stageInfoDto.battleType == Constant.BATTLE_TYPE_NORMAL || Global.battleInfoDto.stageInfoDto.battleType == Constant.BATTLE_TYPE_DUNGEON) {
			// Only normal and dungeon battles have a turn limit, shown as "TURN  current /
			// turnCnt".
			txtTurnCnt.setText("TURN  " + Global.battleInfoDto.stageInfoDto.turn + " / " + Global.battleInfoDto.stageInfoDto.mStageDto.turnCnt);
		}
	}

	/** 音楽変更 */
	public void changeMusicPlayer() {
		// Public entry point for other classes to pick the track again through the protected
		// setMusicPlayer.
		setMusicPlayer();
	}

	@Override
	protected void setMusicPlayer() {
		//nullの場合は処理なし
		if (Global.battleInfoDto == null) {
			Global.mediaPlayer = null;
			return;
		}

		if (Global.battleInfoDto.stageInfoDto == null) {
			Global.mediaPlayer = null;
			return;
		}

		//マップBGM
		if (Global.battleInfoDto.battlePart == Constant.BATTLE_MAP_PART) {
			// Map music: background 7 always plays map_04. Otherwise the random pick made when
			// this activity was created chooses: 1 gives map_01, 2 gives map_02, 0 gives map_03.
			if (Global.battleInfoDto.backId == 7) {
				Global.mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.map_04);
			}
			else if (randomMapMusic == 1) {
				Global.mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.map_01);
			}
			else if (randomMapMusic == 2) {
				Global.mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.map_02);
			}
			else {
				Global.mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.map_03);
			}
		}
		//バトルBGM
		else {
			if (Global.battleDto == null) {
				return;
			}

			// Battle music follows battleTurnFlg: 1 plays battle_ally, 2 battle_enemy, any other
			// value boss. Without a battleDto nothing is created.
			if (Global.battleDto.battleTurnFlg == 1) {
				Global.mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.battle_ally);
			}
			else if (Global.battleDto.battleTurnFlg == 2) {
				Global.mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.battle_enemy);
			}
			else {
				Global.mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.boss);
			}
		}
	}

	/**
	 * ターン切り替わり
	 */
	private void changeFightTurn(boolean isSelfTurn) {
		//ターン変更
		txtFightTurn.setText(Global.battleInfoDto.stageInfoDto.fightGetResult.turn);

		//ターン処理
		if (!isSelfTurn) {
			// Opponent's turn: the waiting overlay shows one of three loading animations at
			// random. It starts only when none is running, so repeated turn changes do not restart
			// it.
			rlFightEnemyTurn.setVisibility(View.VISIBLE);
			//ローディング表示
			AnimationDrawable animationDrawable = (AnimationDrawable)llFightLoading.getBackground();
			if (animationDrawable == null || !animationDrawable.isRunning()) {
				int rand = CommonUtil.random.nextInt(3);
				if (rand == 0) {
					llFightLoading.setBackgroundResource(R.drawable.loading_1);
				}
				else if (rand == 1) {
					llFightLoading.setBackgroundResource(R.drawable.loading_2);
				}
				else {
					llFightLoading.setBackgroundResource(R.drawable.loading_3);
				}

				animationDrawable = (AnimationDrawable)llFightLoading.getBackground();
				animationDrawable.start();
			}
		}
		else {
			// Own turn: the overlay is hidden and its animation stopped, if one was set.
			rlFightEnemyTurn.setVisibility(View.GONE);
			AnimationDrawable animationDrawable = (AnimationDrawable)llFightLoading.getBackground();
			if (animationDrawable != null) {
				animationDrawable.stop();
			}
		}

		// Each turn change, on either side, restarts the three-minute bar.
		startFightLimitBarThread(isSelfTurn);
	}

	/**
	 * スキル名称を格納
	 * @param unitDto
	 */
	private void setSkillName(final UnitDto unitDto) {
		// Shows each battle skill name as a 140 dp label that slides in over 600 ms: from the left
		// for enemies, from the right for allies. Label i starts i * 500 ms late, so the third one
		// starts after 1000 ms. Each hides 600 ms after its slide ends.
		if (unitDto.invBattleSkillList == null)
			return;

		for (int i = 0; i < unitDto.invBattleSkillList.size(); i++) {
			final MBattleSkillDto mBattleSkillDto = unitDto.invBattleSkillList.get(i);
			final int index = i;

			handler.post(new Runnable() {
				@Override
				public void run() {
					final TextView textView = (TextView)inflater.inflate(R.layout.inc_battle_skill_name, null);
					textView.setWidth((int)(140 * Global.dp));
					textView.setText(mBattleSkillDto.name);

					if (unitDto.enemyFlg) {
						TranslateAnimation anim = new TranslateAnimation(-(float)(150 * Global.dp), 0, 0, 0);
						anim.setDuration(600);
						anim.setStartOffset(index * 500);
						textView.startAnimation(anim);
						anim.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) { }

							@Override
							public void onAnimationRepeat(Animation animation) { }

							@Override
							public void onAnimationEnd(Animation animation) {
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										textView.setVisibility(View.GONE);
									}
								}, 600);
							}
						});
						rlSkillNameEnemy.addView(textView);
					}
					else {
						TranslateAnimation anim = new TranslateAnimation((float)(150 * Global.dp), 0, 0, 0);
						anim.setDuration(600);
						anim.setStartOffset(index * 500);
						textView.startAnimation(anim);
						anim.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) { }

							@Override
							public void onAnimationRepeat(Animation animation) { }

							@Override
							public void onAnimationEnd(Animation animation) {
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										textView.setVisibility(View.GONE);
									}
								}, 600);
							}
						});
						rlSkillNameAlly.addView(textView);
					}
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is not passed to super.onKeyDown, so it does not leave the battle.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		// The flags end the polling and bar loops even if a thread is not sleeping when
		// interrupted, and the interrupts wake any that are.
		super.onDestroy();

		isFightGet = false;
		isFightLimitBar = false;

		if (battleThread != null) {
			battleThread.interrupt();
			battleThread = null;
		}

		if (fightThread != null) {
			fightThread.interrupt();
			fightThread = null;
		}

		if (fightLimitBarThread != null) {
			fightLimitBarThread.interrupt();
			fightLimitBarThread = null;
		}
	}
}
