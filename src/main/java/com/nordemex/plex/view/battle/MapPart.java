/*
 * Runs the battle map from static state in Global.battleInfoDto and a few fields of its own.
 * execute draws the map, grid, ranges, targets, units and support skill effects each frame on the
 * GL thread and also acts on flags raised by other code: changeFlg, fightTurnChangeFlg and
 * turnEndFlg. touchPosition turns press and release into selection, temporary moves, attacks or
 * support skills; turnEnd commits the acting unit and raises turnEndFlg, and the next execute
 * calls turnEndRun to check victory or defeat and choose the next unit through setActiveTurn.
 * setMapSize and setMapInfo prepare sizes, units and textures before drawing, and the camera is
 * held within a two-square margin. Most public entry points are synchronized on the class.
 */
package com.nordemex.plex.view.battle;

import android.content.res.Resources;

import com.nordemex.plex.activity.BattleActivity;
import com.nordemex.plex.constant.Constant;
import com.nordemex.plex.dto.AtkPosDto;
import com.nordemex.plex.dto.BattleDto;
import com.nordemex.plex.dto.BattleInfoDto;
import com.nordemex.plex.dto.MovePosDto;
import com.nordemex.plex.dto.SkillEffectDto;
import com.nordemex.plex.dto.SkillPosDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.entity.MStageMapDto;
import com.nordemex.plex.dto.entity.MSupportSkillDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SkillUtil;
import com.nordemex.plex.util.UnitUtil;
import com.nordemex.plex.view.ai.AiStrategy;
import com.nordemex.plex.view.ai.AtkPointSecondStrategy;
import com.nordemex.plex.view.ai.AtkPointStrategy;
import com.nordemex.plex.view.ai.HpRecovery2Strategy;
import com.nordemex.plex.view.ai.HpRecoveryStrategy;
import com.nordemex.plex.view.ai.NormalStrategy;
import com.nordemex.plex.view.ai.WaitStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * マップパート。盤面の描画、タッチ、ターン進行を受け持つ。
 * Grid cell (x, y) is centred at (squareSizeX * (x + 0.5), squareSizeY * (y + 0.5)), y up, and
 * units stand on their tmpPos. Rounds run in actForce order (highest first, 0 = acted);
 * battleType 2 has no order: each own unit acts once per server turn.
 */
public class MapPart {

	/** マス一辺の基準サイズ（拡大率0） */
	private static final float SQUARE_SIZE = 0.2f;

	/** 支援スキルエフェクトのフレーム数 */
	private static final int SKILL_EFFECT_FRAME = 40;

	/** プレイヤーが支援スキルを発動した（AIの場合はストラテジー側でターン終了する） */
	private static boolean playerSkillFlg = false;

	/** 最後にユニット詳細を表示したユニット（強制解除の対象） */
	private static UnitDto detailUnitDto;

	// =================================================================
	// ***** Draw *****
	// =================================================================
	public static void execute(GL10 gl) {

		// Short alias; every field read or written here lives on the shared BattleInfoDto.
		BattleInfoDto b = Global.battleInfoDto;

		/* マップ */
		GraphicUtil.setBasicTexture(gl, b.squareSizeX * (b.squareWidth / 2f), b.squareSizeY * (b.squareHeight / 2f),
				b.squareSizeX * b.squareWidth, b.squareSizeY * b.squareHeight, 0, b.texMap,
				0f, 0f, 0.03125f * b.squareWidth, 0.03125f * b.squareHeight, 1,1,1,1);

		/* グリッド線 */
		gl.glEnable(GL10.GL_BLEND);
		// Blending is switched on only for the translucent grid lines and off again after them.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// One more line than squares draws both outer edges.
		for(int y = 0; y <= b.squareHeight; y++) {
			GraphicUtil.drawLine(gl, 0, b.squareSizeY * y, b.squareSizeX * b.squareWidth, b.squareSizeY * y, 0, 0, 0.1f, 0.4f);
		}
		for(int x = 0; x <= b.squareWidth; x++) {
			GraphicUtil.drawLine(gl, b.squareSizeX * x, 0, b.squareSizeX * x, b.squareSizeY * b.squareHeight, 0, 0, 0.1f, 0.4f);
		}
		gl.glDisable(GL10.GL_BLEND);

		List<UnitDto> unitList = b.unitList;
		// Before setMapInfo builds the unit list only the map and grid are drawn.
		if(unitList == null) {
			return;
		}

		/* 移動・攻撃・スキル範囲（ターンユニットと、詳細表示中のユニット） */
		for(UnitDto unitDto : unitList) {
			// Ranges appear for the acting unit while dispAtkMoveBoxFlg is set, and for any unit
			// picked for viewing through dispOtherAtkMoveBoxFlg.
			if(unitDto.deadFlg || !((unitDto.turnFlg && unitDto.dispAtkMoveBoxFlg) || unitDto.dispOtherAtkMoveBoxFlg)) {
				continue;
			}
			// The range lists are iterated under their own locks, the same ones getMovePos takes,
			// so they are not walked while another thread refills them.
			synchronized(unitDto.mAtkPosDtoList) {
				for(AtkPosDto atkPosDto : unitDto.mAtkPosDtoList) {
					if(!atkPosDto.deadFlg) {
						drawSquare(gl, atkPosDto.posX, atkPosDto.posY, unitDto.enemyFlg ? b.texEnemyAtk : b.texAllyAtk, 0.5f);
					}
				}
			}
			synchronized(unitDto.mMovePosDtoList) {
				for(MovePosDto movePosDto : unitDto.mMovePosDtoList) {
					// Enemy move ranges use their own texture; the pressed square is shown at full
					// alpha.
					drawSquare(gl, movePosDto.posX, movePosDto.posY, unitDto.enemyFlg ? b.texEnemyMove : b.texMoveRange, movePosDto.downFlg ? 1f : 0.5f);
				}
			}
			synchronized(unitDto.mSkillPosDtoList) {
				for(SkillPosDto skillPosDto : unitDto.mSkillPosDtoList) {
					drawSquare(gl, skillPosDto.posX, skillPosDto.posY, b.texAllySkill, 0.6f);
				}
			}
		}

		/* 攻撃・スキル対象（点滅） */
		float blink = b.animCnt < 50 ? 0.9f : 0.4f;
		for(UnitDto unitDto : unitList) {
			if(unitDto.deadFlg) {
				continue;
			}
			if(unitDto.atkTargetFlg) {
				// The attack texture is swapped by side: an enemy target is marked with the ally
				// attack texture.
				drawSquare(gl, unitDto.tmpPosX, unitDto.tmpPosY, unitDto.enemyFlg ? b.texAllyAtk : b.texEnemyAtk, unitDto.atkTargetTouchDownFlg ? 1f : blink);
			}
			if(unitDto.skillTargetFlg) {
				drawSquare(gl, unitDto.tmpPosX, unitDto.tmpPosY, b.texAllySkill, unitDto.skillTargetTouchDownFlg ? 1f : blink);
			}
		}

		/* ユニット（行動中のユニットは最後に1.3倍で） */
		UnitDto activeUnitDto = b.activeUnitDto;
		// The acting unit is skipped here and drawn last so it sits on top of the others.
		for(UnitDto unitDto : unitList) {
			if(!unitDto.deadFlg && unitDto != activeUnitDto) {
				drawUnit(gl, unitDto, 1.0f);
			}
		}
		if(activeUnitDto != null && !activeUnitDto.deadFlg) {
			drawUnit(gl, activeUnitDto, 1.3f);
		}

		/* 支援スキルエフェクト */
		if(b.supportSkillEffectFlg) {
			drawSkillEffect(gl);
		}

		/* 強制解除（ダンジョンのユニット詳細） */
		if(b.changeFlg) {
			// The flag is cleared first so the release runs once; it clears the assist of the unit
			// last shown in detail, or else of the acting unit.
			b.changeFlg = false;
			UnitDto unitDto = detailUnitDto != null ? detailUnitDto : activeUnitDto;
			if(unitDto != null) {
				unitDto.assistUnitDto = null;
			}
			detailUnitDto = null;
		}

		/* オンライン対戦のターン切替 */
		if(b.fightTurnChangeFlg) {
			// The fight turn change is handled here because the unit list is rebuilt and textures
			// are loaded, which needs the GL thread.
			b.fightTurnChangeFlg = false;
			Global.fightTurnChangeListener.callback();
			setUnitList();
			loadUnitTexture(gl);
			// With no acting unit, the fight block below selects the first own unit that has not
			// acted when is_turn is "1".
			b.activeUnitDto = null;
			Global.dispChangeListener.callback("1");
		}

		/* ターン終了 */
		if(b.turnEndFlg) {
			// Turn advancing runs on the draw thread, one frame after turnEnd.
			turnEndRun();
		}

		if(b.stageInfoDto.battleType == Constant.BATTLE_TYPE_FIGHT) {
			// 自ターンで行動ユニット未選択なら、未行動の最初のユニットを選択
			if(b.activeUnitDto == null && "1".equals(b.stageInfoDto.fightGetResult.is_turn)) {
				UnitDto next = getNextFightUnit();
				if(next != null) {
					setActiveTurn(next);
				}
			}
		} else if(b.stageStartFlg && b.activeUnitDto == null) {
			// 開始後最初のフレームで1ターン目を開始
			turnEndRun();
		}
	}

	/**
	 * 1マス分の範囲を描画
	 */
	private static void drawSquare(GL10 gl, int x, int y, int texture, float alpha) {
		BattleInfoDto b = Global.battleInfoDto;
		// Square (x, y) is centred half a square in from its lower-left corner.
		GraphicUtil.setBasicTexture(gl, b.squareSizeX * (x + 0.5f), b.squareSizeY * (y + 0.5f), b.squareSizeX, b.squareSizeY,
				0, texture, 0f, 0f, 1f, 1f, 1,1,1,alpha);
	}

	/**
	 * ユニットを描画（足元をマスの下端に合わせ、拡大分はadjustSizeYで持ち上げる）
	 */
	private static void drawUnit(GL10 gl, UnitDto unitDto, float scale) {
		BattleInfoDto b = Global.battleInfoDto;
		// The 1.5-height sprite is centred 0.75 unit heights up so its feet touch the square's
		// bottom; at scale 1.3 the extra height is unitSizeY * 1.5 * 0.3, and adjustSizeY, half of
		// that, keeps the feet at the same line.
		GraphicUtil.setBasicTexture(gl,
				b.squareSizeX * (unitDto.tmpPosX + 0.5f),
				b.squareSizeY * unitDto.tmpPosY + b.unitSizeY * 0.75f + (scale > 1.0f ? b.adjustSizeY : 0f),
				b.unitSizeX * 1.5f * scale, b.unitSizeY * 1.5f * scale, 0, unitDto.texture,
				UnitUtil.getMoveMotionX(unitDto.enemyFlg), UnitUtil.getMoveMotionY(unitDto.unitTurnMove), 0.5f, 0.1875f,
				1,1,1,1);
		// Each draw moves the unit's animation forward.
		unitDto.plusMotion();
	}

	/**
	 * 支援スキルエフェクト（0:回復 1:強化 2:ダメージ）。終了時にマップダメージを反映する。
	 */
	private static void drawSkillEffect(GL10 gl) {
		BattleInfoDto b = Global.battleInfoDto;
		// rate runs from 0 up to 39/40: at frame 20 the sprite is 1.5 squares, turned 90 degrees,
		// half transparent, and the number has risen half a square.
		float rate = b.supportSkillEffectFrame / (float)SKILL_EFFECT_FRAME;

		if(b.skillEffectList != null) {
			for(SkillEffectDto skillEffectDto : b.skillEffectList) {
				float x = b.squareSizeX * (skillEffectDto.posX + 0.5f);
				float y = b.squareSizeY * (skillEffectDto.posY + 0.5f);
				// Colours: type 0 gives (0.3, 1, 0.3), type 1 (1, 1, 0.5), type 2 (1, 0.3, 0.3).
				float red = skillEffectDto.type == 0 ? 0.3f : 1.0f;
				float blue = skillEffectDto.type == 2 ? 0.3f : (skillEffectDto.type == 0 ? 0.3f : 0.5f);
				float green = skillEffectDto.type == 2 ? 0.3f : 1.0f;
				GraphicUtil.setAlphaOneTexture(gl, x, y, b.squareSizeX * (1f + rate), b.squareSizeY * (1f + rate), rate * 180f,
						b.texParticle001, 0f, 0f, 1f, 1f, red, green, blue, 1f - rate);
				// Type 1 shows no number; a negative recHp is shown as 0 and the digit count
				// follows the printed value.
				if(skillEffectDto.type != 1) {
					int value = Math.max(0, skillEffectDto.recHp);
					GraphicUtil.drawNumbers(gl, x, y + b.squareSizeY * rate, b.squareSizeX * 0.4f, b.squareSizeY * 0.4f,
							b.texNumber01, value, Integer.toString(value).length(), red, green, blue, 1f);
				}
			}
		}

		// The counter advances after drawing, so damage is applied once, after the 40th effect
		// frame.
		b.supportSkillEffectFrame++;
		if(b.supportSkillEffectFrame < SKILL_EFFECT_FRAME) {
			return;
		}

		// マップダメージ反映（BattlePartと同じく撃破した敵は待機ターンを解除）
		for(UnitDto unitDto : b.unitList) {
			// mapDamage is subtracted once and reset on every unit, dead ones too, so it cannot be
			// applied again.
			if(unitDto.mapDamage > 0 && !unitDto.deadFlg) {
				unitDto.hp -= unitDto.mapDamage;
				if(unitDto.hp <= 0) {
					unitDto.hp = 0;
					unitDto.deadFlg = true;
					if(unitDto.enemyFlg && unitDto.mDeployDto != null) {
						// A defeated enemy's waitTurn is zeroed so isClear no longer treats it as
						// waiting and turnEndRun does not bring it back.
						unitDto.mDeployDto.waitTurn = 0;
					}
				}
			}
			unitDto.mapDamage = 0;
		}
		// Resetting the frame and flag stops execute calling this method until the next skill.
		b.supportSkillEffectFrame = 0;
		b.supportSkillEffectFlg = false;

		// AIの回復スキルはストラテジーがsupportSkillRunFlgを落としてターン終了する
		if(playerSkillFlg) {
			playerSkillFlg = false;
			b.supportSkillRunFlg = false;
			UnitUtil.resetSkillTarget();
			turnEnd();
		}
	}

	// =================================================================
	// ***** Map Setting *****
	// =================================================================
	/**
	 * マス・ユニットのサイズ設定。scaleはピンチの拡大率（0が基準）。
	 * 画面中央のマスを保ったままカメラを補正する。
	 */
	public static void setMapSize(float scale) {
		// On the first call both square sizes are 0, so zoomFlg is false and the camera is placed
		// only by clampCamera.
		BattleInfoDto b = Global.battleInfoDto;

		// 拡大縮小前の画面中央（マス単位）
		boolean zoomFlg = b.squareSizeX > 0 && b.squareSizeY > 0;
		// The screen centre is camera plus (1, 1.5); example: cameraX 0.6 with squares of 0.2
		// gives centre square 8.
		float centerX = zoomFlg ? (b.cameraX + 1.0f) / b.squareSizeX : 0f;
		float centerY = zoomFlg ? (b.cameraY + 1.5f) / b.squareSizeY : 0f;

		// 2:3の補正で割り、マスを正方形に保つ
		b.squareSizeX = (SQUARE_SIZE + scale) / b.adjustX;
		// Continuing the example with scale 0.1 and adjustX 1: squares become 0.3 and cameraX
		// becomes 8 * 0.3 - 1 = 1.4.
		b.squareSizeY = (SQUARE_SIZE + scale) / b.adjustY;
		// ユニット画像の1コマは4:3
		b.unitSizeX = b.squareSizeX;
		b.unitSizeY = b.squareSizeY * 0.75f;
		// Half the extra height of a 1.3 times sprite, used by drawUnit.
		b.adjustSizeY = (b.unitSizeY * 1.5f * 0.3f) / 2;

		if(zoomFlg) {
			b.cameraX = centerX * b.squareSizeX - 1.0f;
			b.cameraY = centerY * b.squareSizeY - 1.5f;
		}
		clampCamera();
	}

	/**
	 * テクスチャ読込後のマップ情報設定。初回はユニットリストを作成し、
	 * 再生成（drawEnd後のサーフェス変更）時はテクスチャのみ読み直す。
	 */
	public static void setMapInfo(GL10 gl) {
		BattleInfoDto b = Global.battleInfoDto;

		// The unit list exists only after the first call, so later surface changes keep unit state
		// and just reload textures.
		boolean firstFlg = (b.unitList == null);
		if(firstFlg) {
			setUnitList();
		}

		// A fresh cache is needed because texture ids from an earlier GL context are no longer
		// valid.
		Global.enemyUnitTextureMap = new HashMap<Integer, Integer>();
		loadUnitTexture(gl);

		if(firstFlg) {
			SkillUtil.keepSkillEdit(false);
			if(b.allyUnitDtoList != null && b.allyUnitDtoList.size() > 0) {
				setCenterCameraPosition(b.allyUnitDtoList.get(0));
			}
			// Raised only on the first setup.
			b.stageStartReadyFlg = true;
		}
	}

	/**
	 * 味方・敵リストから全ユニットリストを作成（番号・AI・行動力の初期化）
	 */
	private static void setUnitList() {
		BattleInfoDto b = Global.battleInfoDto;

		// Allies are added before enemies, so on equal actForce getNextUnit picks the ally.
		List<UnitDto> unitList = new ArrayList<UnitDto>();
		if(b.allyUnitDtoList != null) {
			unitList.addAll(b.allyUnitDtoList);
		}
		if(b.enemyUnitDtoList != null) {
			unitList.addAll(b.enemyUnitDtoList);
		}

		// 対戦の敵はfight_entry_idを共有するため、番号を振り直す
		int unitNumber = 0;
		for(UnitDto unitDto : unitList) {
			// Example: 3 allies and 2 enemies are numbered 1 to 5 and maxUnitNumber becomes 5.
			unitDto.unitNumber = ++unitNumber;
			unitDto.tmpPosX = unitDto.posX;
			unitDto.tmpPosY = unitDto.posY;
			// actForce 0 and turnFlg false mean no unit acts until turnEndRun starts a round.
			unitDto.actForce = 0;
			unitDto.isActionEnd = false;
			unitDto.turnFlg = false;
			unitDto.aiStrategy = getStrategy(unitDto);
		}
		b.maxUnitNumber = unitNumber;
		b.unitList = unitList;
		// These statics would otherwise carry a pending skill or detail unit over from the
		// previous list.
		playerSkillFlg = false;
		detailUnitDto = null;
	}

	/**
	 * AI戦略（配置マスタのAI_ACTION、味方・対戦相手は通常）
	 */
	private static AiStrategy getStrategy(UnitDto unitDto) {
		// A unit without a deploy row or aiAction gets NormalStrategy.
		int aiAction = Constant.ENEMY_AI_PTN_NORMAL;
		if(unitDto.mDeployDto != null && unitDto.mDeployDto.aiAction != null) {
			aiAction = unitDto.mDeployDto.aiAction;
		}
		switch(aiAction) {
		case Constant.ENEMY_AI_PTN_WAIT:
			return new WaitStrategy();
		case Constant.ENEMY_AI_PTN_ATK_POINT:
			return new AtkPointStrategy();
		case Constant.ENEMY_AI_PTN_ATK_POINT_SECOND:
			return new AtkPointSecondStrategy();
		case Constant.ENEMY_AI_PTN_HP_RECOVERY:
			return new HpRecoveryStrategy();
		case Constant.ENEMY_AI_PTN_HP_2_RECOVERY:
			return new HpRecovery2Strategy();
		default:
			return new NormalStrategy();
		}
	}

	/**
	 * ユニット（とアシスト）のテクスチャ読込。画像はunit_m_%03d（ユニットID毎にキャッシュ）、
	 * 無い場合はテクスチャ0。
	 */
	private static void loadUnitTexture(GL10 gl) {
		Resources r = Global.baseActivity.getApplicationContext().getResources();
		// Assists get textures too because startBattlePart may draw them in battle.
		for(UnitDto unitDto : Global.battleInfoDto.unitList) {
			unitDto.texture = getUnitTexture(gl, r, unitDto);
			if(unitDto.assistUnitDto != null) {
				unitDto.assistUnitDto.texture = getUnitTexture(gl, r, unitDto.assistUnitDto);
			}
		}
	}

	private static int getUnitTexture(GL10 gl, Resources r, UnitDto unitDto) {
		// The cache key is the unit id, so allies and enemies of the same unit share one texture.
		Integer texture = Global.enemyUnitTextureMap.get(unitDto.mUnitDto.unitId);
		if(texture == null) {
			Integer id = Global.drawableMap.get("unit_m_" + String.format("%03d", unitDto.mUnitDto.unitId));
			// An image missing from drawableMap yields texture 0, which is cached so the lookup is
			// not repeated.
			texture = (id == null) ? 0 : GraphicUtil.loadTexture(gl, r, id);
			Global.enemyUnitTextureMap.put(unitDto.mUnitDto.unitId, texture);
		}
		return texture;
	}

	// =================================================================
	// ***** Camera *****
	// =================================================================
	public static void setCenterCameraPosition(UnitDto unitDto) {
		// The unit's square is put at the screen centre, 1 unit right and 1.5 up from the camera
		// corner.
		Global.battleInfoDto.cameraX = Global.battleInfoDto.squareSizeX * (unitDto.posX + 0.5f) - 1.0f;
		Global.battleInfoDto.cameraY = Global.battleInfoDto.squareSizeY * (unitDto.posY + 0.5f) - 1.5f;
		clampCamera();
	}

	/**
	 * BattleGLSurfaceViewのスクロール制限と同じ（2マスの余白）
	 */
	private static void clampCamera() {
		BattleInfoDto b = Global.battleInfoDto;
		// Example: width 20 and squares of 0.2 allow cameraX from -0.4 to 0.2 * 22 - 2 = 2.4.
		if(b.cameraX < b.squareSizeX * -2) {
			b.cameraX = b.squareSizeX * -2;
		}
		// The upper bound is applied after the lower one, so on a map narrower than the screen it
		// wins: width 5 gives -0.6.
		if(b.cameraX > b.squareSizeX * (b.squareWidth + 2) - 2) {
			b.cameraX = b.squareSizeX * (b.squareWidth + 2) - 2;
		}
		if(b.cameraY < b.squareSizeY * -2) {
			b.cameraY = b.squareSizeY * -2;
		}
		if(b.cameraY > b.squareSizeY * (b.squareHeight + 2) - 3) {
			b.cameraY = b.squareSizeY * (b.squareHeight + 2) - 3;
		}
	}

	// =================================================================
	// ***** Touch *****
	// =================================================================
	/**
	 * タッチ位置を受け取る（x 0～2、y 0～3、上向き）。
	 *
	 * @param firstTouchFlg 最初のタッチならtrue
	 * @param x タッチ位置x
	 * @param y タッチ位置y
	 */
	public static synchronized void touchPosition(boolean firstTouchFlg, float x, float y) {
		BattleInfoDto b = Global.battleInfoDto;
		UnitDto activeUnitDto = b.activeUnitDto;

		// 行動ユニットなし・自動・支援スキル中・相手のターンは無視
		if(b.unitList == null || activeUnitDto == null || !activeUnitDto.turnFlg || Global.isAuto || b.supportSkillRunFlg) {
			return;
		}
		// In fights touches count only while is_turn is "1"; elsewhere only while an ally is
		// acting.
		if(b.stageInfoDto.battleType == Constant.BATTLE_TYPE_FIGHT ? !"1".equals(b.stageInfoDto.fightGetResult.is_turn) : activeUnitDto.enemyFlg) {
			return;
		}

		// ワールド座標からマスを求める
		int posX = (int)Math.floor((b.cameraX + x) / b.squareSizeX);
		int posY = (int)Math.floor((b.cameraY + y) / b.squareSizeY);
		UnitDto unitDto = getUnit(posX, posY);
		MovePosDto movePosDto = getMovePos(activeUnitDto, posX, posY);

		// A press only marks what was hit, by priority skill target, attack target, unit, movable
		// square, then empty square; acting waits for the release.
		if(firstTouchFlg) {
			clearTouchDown();
			if(unitDto != null && unitDto.skillTargetFlg) {
				unitDto.skillTargetTouchDownFlg = true;
			} else if(unitDto != null && unitDto.atkTargetFlg) {
				unitDto.atkTargetTouchDownFlg = true;
			} else if(unitDto != null) {
				unitDto.unitTouchDownFlg = true;
			} else if(movePosDto != null) {
				movePosDto.downFlg = true;
			} else {
				b.touchDownNoUnitBoxFlg = true;
			}
			return;
		}

		// Each release action needs its matching press flag, so sliding onto another square
		// between press and release does nothing.
		if(unitDto != null && unitDto.skillTargetFlg && unitDto.skillTargetTouchDownFlg && activeUnitDto.turnSkillDto != null) {
			// 支援スキル発動
			SkillUtil.minusSupportAp(activeUnitDto, activeUnitDto.turnSkillDto);
			// supportSkillRunFlg blocks touches until drawSkillEffect finishes the effect and ends
			// the turn.
			b.skillEffectList = new ArrayList<SkillEffectDto>();
			SkillUtil.execSupportSkill(activeUnitDto, activeUnitDto.turnSkillDto, unitDto);
			b.supportSkillEffectFrame = 0;
			b.supportSkillEffectFlg = true;
			b.supportSkillRunFlg = true;
			playerSkillFlg = true;
			Global.underButtonDispListener.callback(false);

		} else if(unitDto != null && unitDto.atkTargetFlg && unitDto.atkTargetTouchDownFlg) {
			// 攻撃（BattleStartDialogを閉じるとactionTurnEndFlgが戻る）
			b.actionTurnEndFlg = true;
			Global.battleDialogListener.callback(activeUnitDto, unitDto);

		} else if(movePosDto != null && movePosDto.downFlg) {
			// 仮移動
			activeUnitDto.tmpPosX = posX;
			activeUnitDto.tmpPosY = posY;
			activeUnitDto.tmpMoveFlg = true;
			// Targets are recomputed from the new square, as skill range when a skill is selected,
			// or else as attack targets.
			if(activeUnitDto.turnSkillDto != null) {
				SkillUtil.setSkillPosition(activeUnitDto, activeUnitDto.turnSkillDto, false);
			} else {
				UnitUtil.setTarget(activeUnitDto);
			}
			SkillUtil.keepSkillEdit(false);
			MStageMapDto mStageMapDto = getStageMap(posX, posY);
			if(mStageMapDto != null) {
				Global.dispMapInfoListener.callback(mStageMapDto);
			}

		} else if(unitDto != null && unitDto.unitTouchDownFlg) {
			// In fights tapping another own unit that has not acted switches the acting unit and
			// drops the current temporary move.
			if(b.stageInfoDto.battleType == Constant.BATTLE_TYPE_FIGHT && !unitDto.enemyFlg && !unitDto.isActionEnd && unitDto != activeUnitDto) {
				// 対戦は未行動の自ユニットを選んで行動させる
				clearMove(false);
				setActiveTurn(unitDto);
			} else if(unitDto.dispOtherAtkMoveBoxFlg) {
				// A second tap on a unit whose range is already shown opens its details; it is
				// remembered for the changeFlg release in execute.
				detailUnitDto = unitDto;
				Global.unitDetailDialogListener.callback(unitDto);
			} else {
				// The first tap shows this unit's range and hides any other unit's.
				UnitUtil.clearDispOtherAtkMoveBoxFlg();
				unitDto.dispOtherAtkMoveBoxFlg = true;
				UnitUtil.setMovePosition(unitDto);
				UnitUtil.setAtkPosition(unitDto);
			}

		} else if(b.touchDownNoUnitBoxFlg) {
			// 地形情報
			UnitUtil.clearDispOtherAtkMoveBoxFlg();
			MStageMapDto mStageMapDto = getStageMap(posX, posY);
			if(mStageMapDto != null) {
				Global.dispMapInfoListener.callback(mStageMapDto);
			}
		}

		// Any release, acted on or not, clears all press marks.
		clearTouchDown();
	}

	private static void clearTouchDown() {
		UnitUtil.clearMovePostionDown();
		UnitUtil.clearAtkTargetPostionDown();
		UnitUtil.clearUnitPostionDown();
		UnitUtil.clearSkillTargetPostionDown();
		Global.battleInfoDto.touchDownNoUnitBoxFlg = false;
	}

	private static UnitDto getUnit(int posX, int posY) {
		for(UnitDto unitDto : Global.battleInfoDto.unitList) {
			// Matching uses tmpPos, so a temporarily moved acting unit is found on its new square.
			if(!unitDto.deadFlg && unitDto.tmpPosX == posX && unitDto.tmpPosY == posY) {
				return unitDto;
			}
		}
		return null;
	}

	private static MovePosDto getMovePos(UnitDto unitDto, int posX, int posY) {
		// Takes the same lock as the drawing loop in execute.
		synchronized(unitDto.mMovePosDtoList) {
			for(MovePosDto movePosDto : unitDto.mMovePosDtoList) {
				if(movePosDto.posX == posX && movePosDto.posY == posY) {
					return movePosDto;
				}
			}
		}
		return null;
	}

	private static MStageMapDto getStageMap(int posX, int posY) {
		for(MStageMapDto mStageMapDto : Global.battleInfoDto.stageInfoDto.mStageMapDtoList) {
			if(mStageMapDto.posX == posX && mStageMapDto.posY == posY) {
				return mStageMapDto;
			}
		}
		return null;
	}

	// =================================================================
	// ***** Battle *****
	// =================================================================
	/**
	 * バトルパート開始（BattleStartDialog、AIから）
	 *
	 * @param activeUnitDto 攻撃側
	 * @param targetUnitDto 攻撃対象
	 * @param assistFlg アシスト（追撃）あり
	 */
	public static synchronized void startBattlePart(UnitDto activeUnitDto, UnitDto targetUnitDto, boolean assistFlg) {
		BattleDto battleDto = new BattleDto();
		battleDto.activeUnitDto = activeUnitDto;
		battleDto.targetUnitDto = targetUnitDto;
		battleDto.initDamage();

		// 反撃可能か（BattleStartDialogと同じ）
		activeUnitDto.attackedFlg = true;
		// The target counters only if UnitUtil allows it; its action type is 9 otherwise.
		targetUnitDto.attackedFlg = UnitUtil.isCounterAttackReserveUnit(activeUnitDto, targetUnitDto);

		battleDto.activeActType = 0;
		battleDto.targetActType = targetUnitDto.attackedFlg ? 0 : 9;
		battleDto.chaseActType = 9;
		// A follow-up attack needs both the flag and an assist; if an enemy attacks an ally, the
		// ally's assist is set as chase unit with action type left at 9.
		if(assistFlg && activeUnitDto.assistUnitDto != null) {
			// 追撃
			battleDto.chaseUnitDto = activeUnitDto.assistUnitDto;
			battleDto.chaseActType = 0;
		} else if(activeUnitDto.enemyFlg && !targetUnitDto.enemyFlg && targetUnitDto.assistUnitDto != null) {
			// 援護防御の候補（行動はしない）
			battleDto.chaseUnitDto = targetUnitDto.assistUnitDto;
		}

		// BGM（1:味方 2:敵 3:ボス）
		UnitDto enemyUnitDto = activeUnitDto.enemyFlg ? activeUnitDto : targetUnitDto;
		// Battle music: 3 when the enemy side is a boss, else 2 when the enemy attacks, 1 when an
		// ally does.
		if(enemyUnitDto.enemyFlg && enemyUnitDto.mDeployDto != null && enemyUnitDto.mDeployDto.bossFlg != null && enemyUnitDto.mDeployDto.bossFlg == 1) {
			battleDto.battleTurnFlg = 3;
		} else {
			battleDto.battleTurnFlg = activeUnitDto.enemyFlg ? 2 : 1;
		}

		initBattleUnit(activeUnitDto);
		initBattleUnit(targetUnitDto);
		if(battleDto.chaseUnitDto != null) {
			initBattleUnit(battleDto.chaseUnitDto);
		}

		// BattleRendererはbattlePart 3になった時点でbattleDtoを読むため先に設定
		Global.battleDto = battleDto;
		// The battle background texture is reset to 0 when a battle starts.
		Global.battleInfoDto.texBattleBack = 0;
		Global.battleInfoDto.battlePart = Constant.BATTLE_BATTLE_PART;
		Global.dispChangeListener.callback("3");

		// Media Player
		if(Global.mediaPlayer != null) {
			// Map music is stopped and released before setMusic; errors are printed so the battle
			// still starts.
			try {
				Global.mediaPlayer.stop();
				Global.mediaPlayer.reset();
				Global.mediaPlayer.release();
				Global.mediaPlayer = null;
				if(Global.baseActivity instanceof BattleActivity) {
					((BattleActivity)Global.baseActivity).changeMusicPlayer();
				}
				Global.baseActivity.setMusic();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static void initBattleUnit(UnitDto unitDto) {
		// Battle sprite sizes are divided by the aspect correction like the map squares.
		unitDto.battleUnitSizeX = Constant.UNIT_SIZE_X * 1.2f / Global.battleInfoDto.adjustX;
		unitDto.battleUnitSizeY = Constant.UNIT_SIZE_Y * 1.2f / Global.battleInfoDto.adjustY;
		if(unitDto.unitMotion != null) {
			unitDto.unitMotion.init();
		}
	}

	// =================================================================
	// ***** Turn *****
	// =================================================================
	/**
	 * ターン終了（AI・待機ボタン・バトル後・コンティニュー）。位置を確定し、次フレームで
	 * turnEndRunが次のユニットへ進める。
	 */
	public static synchronized void turnEnd() {
		BattleInfoDto b = Global.battleInfoDto;
		UnitDto unitDto = b.activeUnitDto;
		// A second call before turnEndRun has run is ignored, so one action cannot end two turns.
		if(unitDto == null || b.turnEndFlg) {
			return;
		}

		// The temporary square becomes the real position and per-turn changes such as move, skill
		// and ranges are cleared.
		unitDto.posX = unitDto.tmpPosX;
		unitDto.posY = unitDto.tmpPosY;
		unitDto.tmpMoveFlg = false;
		unitDto.move = unitDto.baseMove;
		unitDto.removeFlg = false;
		unitDto.turnSkillDto = null;
		unitDto.isResonance = false;
		unitDto.dispAtkMoveBoxFlg = false;
		unitDto.mMovePosDtoList.clear();
		unitDto.mAtkPosDtoList.clear();
		unitDto.mSkillPosDtoList.clear();

		// 状態異常の残ターン
		if(unitDto.statusType != 0) {
			// statusTurn 2 clears the status at the unit's second turn end.
			unitDto.statusTurn--;
			if(unitDto.statusTurn <= 0) {
				unitDto.statusType = 0;
			}
		}

		// attackedFlg is cleared on every unit, not just the two that fought.
		for(UnitDto other : b.unitList) {
			other.attackedFlg = false;
		}
		UnitUtil.resetAtkTarget();
		UnitUtil.resetSkillTarget();
		clearTouchDown();
		UnitUtil.clearDispOtherAtkMoveBoxFlg();
		SkillUtil.keepSkillEdit(false);
		Global.underButtonDispListener.callback(false);

		// 対戦：自ユニットが全て行動したら結果を送信
		if(b.stageInfoDto.battleType == Constant.BATTLE_TYPE_FIGHT) {
			// Fight results are sent only once every living own unit has acted.
			unitDto.isActionEnd = true;
			if(getNextFightUnit() == null) {
				Global.fightResultListener.callback();
			}
		}

		b.turnEndFlg = true;
	}

	/**
	 * 勝敗判定と次の行動ユニットの決定（行動力の高い順、全員行動済なら次のターン）
	 */
	public static synchronized void turnEndRun() {
		BattleInfoDto b = Global.battleInfoDto;
		// Cleared first so execute calls this method once per turnEnd.
		b.turnEndFlg = false;

		if(b.stageInfoDto.battleType == Constant.BATTLE_TYPE_FIGHT) {
			UnitDto next = getNextFightUnit();
			// After the own turn no unit is selected and all turn flags are off.
			if(next != null && "1".equals(b.stageInfoDto.fightGetResult.is_turn)) {
				setActiveTurn(next);
			} else {
				clearTurnFlg();
			}
			return;
		}

		// クリア
		if(isClear()) {
			clearTurnFlg();
			b.stageInfoDto.battleResult = Constant.BATTLE_RESULT_WIN;
			b.stageInfoDto.clearTurn = b.stageInfoDto.turn;
			// 結果の前にマップ表示へ戻す（最後のバトル表示を閉じる）
			Global.dispChangeListener.callback("2");
			Global.resultListener.callback("");
			return;
		}

		// 全滅
		if(isAnnihilation()) {
			lose();
			return;
		}

		// コンティニュー（turn = 0）と開始時は新しいターンから
		UnitDto next = (b.stageInfoDto.turn == 0) ? null : getNextUnit();
		if(next == null) {
			// Example: turnCnt 10 loses when turn reaches 11.
			b.stageInfoDto.turn++;

			// ターン制限
			if(b.stageInfoDto.turn > b.stageInfoDto.mStageDto.turnCnt) {
				lose();
				return;
			}

			// Waiting enemies revive once the turn reaches their waitTurn, and waitTurn 0 keeps
			// them from reviving again.
			for(UnitDto unitDto : b.unitList) {
				// 待機ウェーブの出現
				if(unitDto.deadFlg && unitDto.enemyFlg && unitDto.mDeployDto != null && unitDto.mDeployDto.waitTurn != null
						&& unitDto.mDeployDto.waitTurn > 0 && unitDto.mDeployDto.waitTurn <= b.stageInfoDto.turn) {
					unitDto.mDeployDto.waitTurn = 0;
					unitDto.deadFlg = false;
				}
				// 行動力（速さのステータスは無いため、回避＋乱数）
				unitDto.actForce = unitDto.deadFlg ? 0 : 1 + unitDto.avd + unitDto.avdUp + CommonUtil.random.nextInt(100);
			}

			next = getNextUnit();
			// With no living unit left nothing is selected this time.
			if(next == null) {
				return;
			}
		}

		// 行動済み
		next.actForce = 0;
		setActiveTurn(next);
		SkillUtil.keepSkillEdit(true);
	}

	/**
	 * 敗北（通常はコンティニューダイアログ、ダンジョンは結果へ）
	 */
	private static void lose() {
		clearTurnFlg();
		// Dungeons go straight to a lose result; other stages offer continue.
		if(Global.battleInfoDto.stageInfoDto.battleType == Constant.BATTLE_TYPE_DUNGEON) {
			Global.battleInfoDto.stageInfoDto.battleResult = Constant.BATTLE_RESULT_LOSE;
			Global.resultListener.callback("");
		} else {
			Global.endRetryDialogListener.callback();
		}
	}

	private static void clearTurnFlg() {
		for(UnitDto unitDto : Global.battleInfoDto.unitList) {
			unitDto.turnFlg = false;
		}
	}

	/**
	 * 行動力が最大の生存ユニット（同値はリスト順、setUnitTurnの並びと同じ）
	 */
	private static UnitDto getNextUnit() {
		UnitDto next = null;
		for(UnitDto unitDto : Global.battleInfoDto.unitList) {
			// The strict greater-than keeps the earlier unit on a tie.
			if(!unitDto.deadFlg && unitDto.actForce > 0 && (next == null || unitDto.actForce > next.actForce)) {
				next = unitDto;
			}
		}
		return next;
	}

	/**
	 * 対戦で未行動の自ユニット
	 */
	private static UnitDto getNextFightUnit() {
		for(UnitDto unitDto : Global.battleInfoDto.unitList) {
			// List order decides: the first own unit that is alive and has not acted.
			if(!unitDto.enemyFlg && !unitDto.deadFlg && !unitDto.isActionEnd) {
				return unitDto;
			}
		}
		return null;
	}

	/**
	 * 行動ユニットを設定
	 */
	public static synchronized void setActiveTurn(UnitDto unitDto) {
		BattleInfoDto b = Global.battleInfoDto;

		b.activeUnitDto = unitDto;
		for(UnitDto other : b.unitList) {
			// Exactly one unit, the new one, has turnFlg set.
			other.turnFlg = (other == unitDto);
		}
		unitDto.dispAtkMoveBoxFlg = true;
		// The temporary position restarts at the real one, so the previous unit's move is not
		// carried over.
		unitDto.tmpPosX = unitDto.posX;
		unitDto.tmpPosY = unitDto.posY;
		unitDto.tmpMoveFlg = false;

		UnitUtil.clearDispOtherAtkMoveBoxFlg();
		UnitUtil.setMovePosition(unitDto);
		UnitUtil.setAtkPosition(unitDto);
		UnitUtil.setTarget(unitDto);

		// コンボは陣営が替わったらリセット
		int comboType = unitDto.enemyFlg ? 2 : 1;
		if(b.comboType != comboType) {
			b.combo = 0;
			b.comboType = comboType;
		}

		setCenterCameraPosition(unitDto);

		// Auto mode handles allies like enemies: AI display, no skill button.
		boolean playerFlg = !unitDto.enemyFlg && !Global.isAuto;
		Global.dispChangeListener.callback(playerFlg ? "1" : "2");
		// statusType 4 hides the skill button.
		if(playerFlg && unitDto.statusType != 4) {
			Global.dispSkillButtonListener.callback("");
		}

		// AIはこのフラグが落ちてからコマンドを実行する
		b.enemyCommandFlg = false;
	}

	/**
	 * 仮移動・選択中のスキルを取り消す
	 *
	 * @param flg 未使用（呼び出し元は常にfalse）
	 */
	public static synchronized void clearMove(boolean flg) {
		UnitDto unitDto = Global.battleInfoDto.activeUnitDto;
		if(unitDto == null) {
			return;
		}
		// The unit goes back to its committed square and its targets are rebuilt from there.
		unitDto.tmpPosX = unitDto.posX;
		unitDto.tmpPosY = unitDto.posY;
		unitDto.tmpMoveFlg = false;
		clearTouchDown();
		UnitUtil.resetAtkTarget();
		UnitUtil.resetSkillTarget();
		unitDto.mSkillPosDtoList.clear();
		unitDto.turnSkillDto = null;
		UnitUtil.setTarget(unitDto);
	}

	/**
	 * 対戦のターン切替（UIスレッド）。ユニットの再読込は描画スレッドで行う。
	 */
	public static synchronized void changeFightTurn() {
		// Only the flag is set here; execute does the reload on the GL thread.
		Global.battleInfoDto.fightTurnChangeFlg = true;
	}

	/**
	 * 支援スキル選択（範囲表示）
	 */
	public static synchronized void setSkillDisp(MSupportSkillDto mSupportSkillDto) {
		UnitDto unitDto = Global.battleInfoDto.activeUnitDto;
		if(unitDto == null) {
			return;
		}
		unitDto.turnSkillDto = mSupportSkillDto;
		// Attack targets are dropped so release hits only skill targets.
		UnitUtil.resetAtkTarget();
		SkillUtil.setSkillPosition(unitDto, mSupportSkillDto, false);
	}

	/**
	 * 味方全滅
	 */
	public static boolean isAnnihilation() {
		// An empty list counts as annihilated.
		for(UnitDto unitDto : Global.battleInfoDto.unitList) {
			if(!unitDto.enemyFlg && !unitDto.deadFlg) {
				return false;
			}
		}
		return true;
	}

	/**
	 * クリア（条件1:敵全滅・待機なし、条件2:ボス撃破）
	 */
	public static boolean isClear() {
		// The boss condition applies only to normal battles with clearType 2; other enemies are
		// then ignored.
		boolean bossFlg = Global.battleInfoDto.stageInfoDto.battleType == Constant.BATTLE_TYPE_NORMAL
				&& Global.battleInfoDto.stageInfoDto.mStageDto.clearType != null
				&& Global.battleInfoDto.stageInfoDto.mStageDto.clearType == 2;
		int cnt = 0;
		for(UnitDto unitDto : Global.battleInfoDto.unitList) {
			if(!unitDto.enemyFlg) {
				continue;
			}
			if(bossFlg && (unitDto.mDeployDto == null || unitDto.mDeployDto.bossFlg == null || unitDto.mDeployDto.bossFlg != 1)) {
				continue;
			}
			cnt++;
			// An enemy still waiting to appear blocks the clear even while marked dead.
			boolean waitFlg = unitDto.mDeployDto != null && unitDto.mDeployDto.waitTurn != null && unitDto.mDeployDto.waitTurn > 0;
			if(!unitDto.deadFlg || waitFlg) {
				return false;
			}
		}
		// At least one counted enemy is needed: a boss stage without any boss-flagged enemy never
		// clears here.
		return cnt > 0;
	}
}
