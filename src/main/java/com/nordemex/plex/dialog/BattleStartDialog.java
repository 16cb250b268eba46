/*
 * Shows a bottom-anchored pre-battle panel that compares the acting unit with its target: levels,
 * names, HP, assist counts, projected damage and slide-in unit portraits. The constructor fills
 * the views. It marks the acting unit as having attacked and sets the target's flag from the
 * counter-reservation check. After the first layout it animates the HP bars from a worker thread
 * that posts width changes to the main-thread handler. getBattleDamage builds a temporary
 * Global.battleDto and skill list only for the preview and clears both afterwards, while
 * setBattleSkill commits the selected skills and their AP cost just before
 * MapPart.startBattlePart. Every close path goes through the overridden dismiss, which clears the
 * action-turn-end flag.
 */
package com.nordemex.plex.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordemex.plex.R;
import com.nordemex.plex.dto.BattleDto;
import com.nordemex.plex.dto.SkillDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.helper.BattleInfoHelper;
import com.nordemex.plex.helper.holder.BattleInfoViewHolder;
import com.nordemex.plex.listener.CommonListener;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.ImageUtil;
import com.nordemex.plex.util.SkillUtil;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.TutorialUtil;
import com.nordemex.plex.util.UnitUtil;
import com.nordemex.plex.view.battle.MapPart;

import java.util.ArrayList;

public class BattleStartDialog extends Dialog {
	/** Context */
	private Context context;
	/** Handler */
	private Handler handler = new Handler();
	/** バトル情報ViewHolder */
	private BattleInfoViewHolder battleInfoViewHolder;

	/**
	 * コンストラクタ
	 * @param activity
	 * @param activeUnitDto
	 * @param targetUnitDto
	 */
	public BattleStartDialog(final Activity activity, final UnitDto activeUnitDto, final UnitDto targetUnitDto) {
		super(activity, R.style.theme_dialog_3);
		// Only the application context is kept in the field; the activity parameter is still
		// captured by the layout listener for the tutorial dialog.
		context = activity.getApplicationContext();

		// Bottom gravity with a transparent window background lets the panel sit along the bottom
		// edge over whatever is behind it.
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Android requires window features to be requested before setContentView adds content, so
		// these two calls must stay in this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_battle_start);

		final RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
		root.setLayoutParams(new FrameLayout.LayoutParams(Global.width, WindowManager.LayoutParams.WRAP_CONTENT));
		// Tapping the panel background closes the dialog without starting a battle.
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Runs after the first layout pass, when the HP bar containers have real measured widths;
		// it removes itself at the end so the bar animation and tutorial check happen only once.
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Global.width and Global.height are filled from this root's measured size only if
				// nothing has set them yet.
				if (Global.width == null || Global.height == null) {
					Global.width = root.getWidth();
					Global.height = root.getHeight();
				}

				Runnable hpBarRunnable = new Runnable() {
				    @SuppressLint("HandlerLeak")
				    @Override
				    public void run(){
				        // Both widths are read once, before any resizing, and serve as the full-HP
				        // reference for every later step.
				        final int enemyHpWidth = battleInfoViewHolder.llHpBarEnemy.getWidth();
				        final int allyHpWidth = battleInfoViewHolder.llHpBarAlly.getWidth();

				        // Grows both bars in 50 posted steps about 10 ms apart; for a 300 px bar
				        // at 60/120 HP, step 25 gives 300*60/120*25/50 = 75 px, with integer
				        // division applied left to right.
				        for(int i = 0; i < 50; i++) {
				            final int step = i;
				            handler.post(new Runnable() {
								@Override
								public void run() {
									LinearLayout.LayoutParams enemyWidth = new LinearLayout.LayoutParams(enemyHpWidth * targetUnitDto.hp / targetUnitDto.hpMax * step / 50, LinearLayout.LayoutParams.MATCH_PARENT);
							        battleInfoViewHolder.llHpBarEnemy.setLayoutParams(enemyWidth);

							        LinearLayout.LayoutParams allyWidth = new LinearLayout.LayoutParams(allyHpWidth * activeUnitDto.hp / activeUnitDto.hpMax * step / 50, LinearLayout.LayoutParams.MATCH_PARENT);
							        battleInfoViewHolder.llHpBarAlly.setLayoutParams(allyWidth);
								}
				            });

				            // The sleep runs on the worker thread, so the UI thread stays
				            // responsive; an interruption is ignored and the loop simply
				            // continues.
				            try {
				                Thread.sleep(10);
				            } catch(Exception e) {}
				        }

				        // The loop stops at step 49 (for example 150*49/50 = 147 px), so this
				        // final post sets the exact HP-proportional width (150 px).
				        handler.post(new Runnable() {
							@Override
							public void run() {
								LinearLayout.LayoutParams enemyWidth = new LinearLayout.LayoutParams(enemyHpWidth * targetUnitDto.hp / targetUnitDto.hpMax, LinearLayout.LayoutParams.MATCH_PARENT);
						        battleInfoViewHolder.llHpBarEnemy.setLayoutParams(enemyWidth);

						        LinearLayout.LayoutParams allyWidth = new LinearLayout.LayoutParams(allyHpWidth * activeUnitDto.hp / activeUnitDto.hpMax, LinearLayout.LayoutParams.MATCH_PARENT);
						        battleInfoViewHolder.llHpBarAlly.setLayoutParams(allyWidth);
							}
				        });
				    }
				};
				// Starting a separate thread keeps the 50 sleeps off the main thread; all view
				// changes still go through the handler.
				new Thread(hpBarRunnable).start();

				handler.post(new Runnable() {
					@Override
					public void run() {
						battleInfoViewHolder.txtHpEnemy.setText(Integer.toString(targetUnitDto.hp));
				        battleInfoViewHolder.txtHpAlly.setText(Integer.toString(activeUnitDto.hp));

				        // The percentage uses integer division and truncates, so 60/120 shows 50%
				        // and 1/3 shows 33%.
				        battleInfoViewHolder.txtHpPerEnemy.setText(Integer.toString(targetUnitDto.hp * 100 / targetUnitDto.hpMax) + "%");
				        battleInfoViewHolder.txtHpPerAlly.setText(Integer.toString(activeUnitDto.hp * 100 / activeUnitDto.hpMax) + "%");

				        // Each link of the chain is null-checked before stageId is compared, and
				        // the tutorial dialog opens only on stage 1.
				        if (Global.battleInfoDto != null && Global.battleInfoDto.stageInfoDto != null && Global.battleInfoDto.stageInfoDto.mStageDto != null && Global.battleInfoDto.stageInfoDto.mStageDto.stageId != null && Global.battleInfoDto.stageInfoDto.mStageDto.stageId == 1) {
							TutorialUtil.showTutorialDialog(activity, 2, 0, R.string.tutorial_2);
						}
					}
		        });

				root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		// バトル情報
		battleInfoViewHolder = BattleInfoHelper.initView(context, root);

		// 攻撃済にする
		activeUnitDto.attackedFlg = true;

		// カウンターは反撃予約ユニットに出来ないように攻撃済とする
		targetUnitDto.attackedFlg = UnitUtil.isCounterAttackReserveUnit(activeUnitDto, targetUnitDto);

		// レベル
		CommonUtil.getFontSegTextView(root, R.id.txt_lv_enemy_label);
		CommonUtil.getFontSegTextView(root, R.id.txt_lv_ally_label);

		// アシスト
		CommonUtil.getFontHosoTextView(root, R.id.txt_assist_off);
		CommonUtil.getFontHosoTextView(root, R.id.txt_assist_on);

		// レベル
		CommonUtil.setFontSegText(root, R.id.txt_lv_enemy, Integer.toString(targetUnitDto.lv));
		CommonUtil.setFontSegText(root, R.id.txt_lv_ally, Integer.toString(activeUnitDto.lv));

		((TextView)root.findViewById(R.id.txt_name_enemy)).setText(targetUnitDto.mUnitDto.name);
		((TextView)root.findViewById(R.id.txt_name_ally)).setText(activeUnitDto.mUnitDto.name);

		// アシスト
		CommonUtil.setFontSegText(root, R.id.txt_assist, Integer.toString(activeUnitDto.assistCnt));
		CommonUtil.setFontSegText(root, R.id.txt_assist_total, "/ " + activeUnitDto.assistMaxCnt);

		// ダメージ
		CommonUtil.getFontHosoTextView(root, R.id.txt_dmg_enemy_label);
		CommonUtil.getFontHosoTextView(root, R.id.txt_dmg_ally_label);

		// getBattleDamage returns "-" unless its first argument has attackedFlg set, so the enemy
		// column shows a number only when isCounterAttackReserveUnit returned true above; the ally
		// column always gets a value because the acting unit was just flagged.
		CommonUtil.setFontSegText(root, R.id.txt_dmg_enemy, getBattleDamage(targetUnitDto, activeUnitDto));

		final TextView txtDmgAlly = CommonUtil.getFontSegTextView(root, R.id.txt_dmg_ally);
		txtDmgAlly.setText(getBattleDamage(activeUnitDto, targetUnitDto));

		// バトル情報設定
		BattleInfoHelper.setView(context, battleInfoViewHolder, activeUnitDto, targetUnitDto, true, new CommonListener() {
			@Override
			public void callback(Object... params) {
				// Whenever BattleInfoHelper invokes this listener, only the ally damage is
				// recomputed from the current skill selection; the enemy value stays as first
				// shown.
				txtDmgAlly.setText(getBattleDamage(activeUnitDto, targetUnitDto));
			}
		});

		// アニメーション表示用の画像設定
		final ImageView imgEnemyUnit = (ImageView)findViewById(R.id.img_enemy_unit);
		final ImageView imgAllyUnit = (ImageView)findViewById(R.id.img_ally_unit);
		final ImageView imgEnemyUnitShadow = (ImageView)findViewById(R.id.img_enemy_unit_shadow);
		final ImageView imgAllyUnitShadow = (ImageView)findViewById(R.id.img_ally_unit_shadow);

		// Portrait resources are looked up by the key unit_l_ plus the zero-padded three-digit
		// unit id (id 7 gives unit_l_007). The enemy image goes through ImageUtil.getImageReverse,
		// while the ally uses the resource directly.
		Bitmap enemyUnitBitmap = ImageUtil.getImageReverse(Global.baseActivity.getResources(), Global.drawableMap.get("unit_l_" + String.format("%03d", targetUnitDto.mUnitDto.unitId)));
		imgEnemyUnit.setImageBitmap(enemyUnitBitmap);
		imgAllyUnit.setImageResource(Global.drawableMap.get("unit_l_" + String.format("%03d", activeUnitDto.mUnitDto.unitId)));

		// Shadows reuse the same images and are made visible and pulsed with scale_basic only when
		// the matching slide-in animation ends.
		imgEnemyUnitShadow.setImageBitmap(enemyUnitBitmap);
		imgAllyUnitShadow.setImageResource(Global.drawableMap.get("unit_l_" + String.format("%03d", activeUnitDto.mUnitDto.unitId)));

		Animation leftIn = AnimationUtils.loadAnimation(Global.baseActivity, R.anim.left_in);
		leftIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imgEnemyUnitShadow.setVisibility(View.VISIBLE);
				imgEnemyUnitShadow.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_basic));
			}
		});

		Animation rightIn = AnimationUtils.loadAnimation(Global.baseActivity, R.anim.right_in);
		rightIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				imgAllyUnitShadow.setVisibility(View.VISIBLE);
				imgAllyUnitShadow.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_basic));
			}
		});

		imgEnemyUnit.startAnimation(leftIn);
		imgAllyUnit.startAnimation(rightIn);

		// アシスト有り
		((LinearLayout)findViewById(R.id.ll_assist_on)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundUtil.button();
				// The skill lists and AP deduction must be in place before startBattlePart reads
				// the unit.
				setBattleSkill(activeUnitDto);

				// Assist is requested only while charges remain, and the count is reduced after
				// the call, so assistCnt 1 starts an assisted battle and leaves 0.
				MapPart.startBattlePart(activeUnitDto, targetUnitDto, activeUnitDto.assistCnt > 0);
				if (activeUnitDto.assistCnt > 0) {
					activeUnitDto.assistCnt--;
				}

				dismiss();
			}
		});

		// アシスト無し
		((LinearLayout)findViewById(R.id.ll_assist_off)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundUtil.button();
				setBattleSkill(activeUnitDto);

				// Same start sequence as the assist button, but assist is always off and assistCnt
				// is left unchanged.
				MapPart.startBattlePart(activeUnitDto, targetUnitDto, false);

				dismiss();
			}
		});

		// 閉じる
		((Button)findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundUtil.button();
				dismiss();
			}
		});
	}

	/**
	 * バトルダメージ取得
	 * @param activeUnitDto
	 * @param targetUnitDto
	 * @return
	 */
	private String getBattleDamage(UnitDto activeUnitDto, UnitDto targetUnitDto) {
		// A unit without attackedFlg has no damage to preview, so "-" is shown instead of a
		// number.
		if (! activeUnitDto.attackedFlg) {
			return "-";
		}

		int damage = 0;

		try {
			// バトル情報
			Global.battleDto = new BattleDto();

			// Builds a preview-only list of the selected skills, skipping keep-flag skills and the
			// four listed ids, which setBattleSkill routes to other lists.
			activeUnitDto.invBattleSkillList = new ArrayList<>();

			for (SkillDto skillDto : battleInfoViewHolder.skillDtoList) {
				if (skillDto.isSelect) {
					if (skillDto.mBattleSkillDto.keepFlg != 1 &&
						skillDto.mBattleSkillDto.battleSkillId != 53 &&
						skillDto.mBattleSkillDto.battleSkillId != 54 &&
						skillDto.mBattleSkillDto.battleSkillId != 55 &&
						skillDto.mBattleSkillDto.battleSkillId != 56)
					{
						activeUnitDto.invBattleSkillList.add(skillDto.mBattleSkillDto);
					}
				}
			}

			// クリティカル
			Global.battleDto.crt = activeUnitDto.crt + activeUnitDto.crtUp;

			// ダメージ取得
			damage = UnitUtil.getBattleDamage(activeUnitDto, targetUnitDto);

			// The combo bonus applies only to the side that owns the combo: type 1 for non-enemy
			// attackers and type 2 for enemies. For example, damage 200 with combo 15 gives
			// 200*115/100 = 230, and a matching non-zero previous combo attribute raises it to
			// 230*120/100 = 276.
			if ((! activeUnitDto.enemyFlg && Global.battleInfoDto.comboType == 1) ||
				(  activeUnitDto.enemyFlg && Global.battleInfoDto.comboType == 2)) {
				damage = damage * (100 + Global.battleInfoDto.combo) / 100;

				if (activeUnitDto.attr != 0 && activeUnitDto.attr == Global.battleInfoDto.comboAttrTypeBefore) {
					damage = damage * 120 / 100;
				}
			}

		} catch (Exception e) {
			// On an exception the damage keeps the last value it reached, which is 0 if the
			// failure came before UnitUtil.getBattleDamage returned.
			e.printStackTrace();
		}

		// Runs after the try, even on failure, so the preview leaves no skill list or battle state
		// behind.
		activeUnitDto.invBattleSkillList = new ArrayList<>();

		// バトル情報を初期化
		Global.battleDto = null;

		return Integer.toString(damage);
	}

	/**
	 * アサルトスキル設定
	 */
	private void setBattleSkill(UnitDto activeUnitDto) {
		// Lists are recreated on every call so the selection is not added to earlier contents; AP,
		// however, is deducted again on each call.
		activeUnitDto.invBattleSkillList = new ArrayList<>();
		activeUnitDto.invKeepSkillList = new ArrayList<SkillDto>();
		if (activeUnitDto.assistUnitDto != null) {
			activeUnitDto.assistUnitDto.invBattleSkillList = new ArrayList<>();
		}

		for (SkillDto skillDto : battleInfoViewHolder.skillDtoList) {
			if (skillDto.isSelect) {
				// Each selected skill costs the amount SkillUtil.getSkillAp derives from its base
				// AP, whatever list it ends up in.
				activeUnitDto.ap -= SkillUtil.getSkillAp(activeUnitDto, skillDto.mBattleSkillDto.ap);

				// With an assist unit present, the four listed ids go only to the assist unit's
				// list and set isResonance; without one, they fall through to the normal branch
				// below.
				if (activeUnitDto.assistUnitDto != null &&
					(skillDto.mBattleSkillDto.battleSkillId == 53 ||
					 skillDto.mBattleSkillDto.battleSkillId == 54 ||
					 skillDto.mBattleSkillDto.battleSkillId == 55 ||
					 skillDto.mBattleSkillDto.battleSkillId == 56))
				{
					activeUnitDto.isResonance = true;
					activeUnitDto.assistUnitDto.invBattleSkillList.add(skillDto.mBattleSkillDto);
				} else {
					// Keep-flag skills are stored as whole SkillDto objects in the keep list, and
					// all others as their battle-skill DTO.
					if (skillDto.mBattleSkillDto.keepFlg == 1) {
						activeUnitDto.invKeepSkillList.add(skillDto);
					} else {
						activeUnitDto.invBattleSkillList.add(skillDto.mBattleSkillDto);
					}

					// These four ids stay on the acting unit and are also copied to the assist
					// unit's list when there is one.
					if (activeUnitDto.assistUnitDto != null &&
						(skillDto.mBattleSkillDto.battleSkillId == 16 ||
						 skillDto.mBattleSkillDto.battleSkillId == 17 ||
						 skillDto.mBattleSkillDto.battleSkillId == 18 ||
						 skillDto.mBattleSkillDto.battleSkillId == 19))
					{
						activeUnitDto.assistUnitDto.invBattleSkillList.add(skillDto.mBattleSkillDto);
					}
				}
			}
		}
	}

	/**
	 * ダイアログを非表示
	 */
	@Override
	public void dismiss() {
		// Every close path, including background taps and the battle buttons, clears
		// actionTurnEndFlg after the dialog is removed.
		super.dismiss();

		// アクションターン終了フラグ
		Global.battleInfoDto.actionTurnEndFlg = false;
	}
}
