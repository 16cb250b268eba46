/*
 * Plays a bow critical in which a rain of arrows falls on the enemy. A pool of 20 arrow records is
 * built on frame 0, then section01 runs until frame 57 and both units stand afterwards. Each live
 * arrow falls and may wake one dead arrow picked at random. It is recycled above the screen once
 * it drops low enough, so the pool keeps cycling. Damage comes as ticks every four counts plus one
 * hit of 30 at count 35, which a shrinking ring around the target leads up to.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * 弓OK
 */
public class UnitMotion022 extends AbstractMotion implements UnitMotion {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** モーション定数 */
	protected static final int BASE_MOTION_1   = 57;
	protected static final int BASE_MOTION_END = 62;

	/** 矢リスト */
	private List<UnitDto> arrowDtoList;

	@Override
	public void init() {

		super.init();
		super.BASE_MOTION_END = BASE_MOTION_END;
	}

	@Override
	public boolean critical(GL10 gl, UnitDto enemyDto) {

		// ダメージフラグ
		boolean endFlg = false;

		// 初期化
		if(this.frameCnt == 0) {
			this.arrowDtoList = new ArrayList<UnitDto>();
			for(int i = 0; i < 20; i++) {
				// r is in [-0.2, 0.2) and shifts both x around the enemy and the start height
				// around 3.0. Speed is either 0.08 or 0.16 per count.
				float r = (CommonUtil.random.nextFloat() - 0.5f) * 0.4f;
				UnitDto dto = new UnitDto();
				dto.battleX = enemyDto.battleX + r;
				dto.battleY = r + 3.0f;
				dto.battleSpd = (CommonUtil.random.nextInt(2) + 1) * 0.08f;
				dto.deadFlg = true;
				if(i == 0) dto.deadFlg = false;
				this.arrowDtoList.add(dto);
			}
			SoundUtil.battleSe(20);
		}

		if(this.frameCnt < BASE_MOTION_1) {
			section01(gl, enemyDto);
		}
		else {
			if(this.frameCnt == BASE_MOTION_1) {
				Global.battleDto.cameraMoveFlg = false;
			}
			stand(gl, this.unitDto);
			stand(gl, enemyDto);
		}
		plusMotion();

		// The attack counts as finished from frame 37, while arrows keep falling until frame 57.
		if(this.frameCnt < 37) endFlg = false;
		else                   endFlg = true;

		return endFlg;
	}

	protected void section01(GL10 gl, UnitDto enemyDto) {

		// ダメージモーション
		damageMotion(gl, enemyDto, true);

		// 発射用モーション
		GraphicUtil.setBasicTexture(gl, this.unitDto.battleX, this.unitDto.battleY, this.unitDto.battleUnitSizeX + 0, this.unitDto.battleUnitSizeY + 0, 0.0f, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), (this.unitDto.battleSectionCnt < 48 ? UnitUtil.getAtkMotionY(this.unitDto.battleMotionCnt) : UnitUtil.getAtkMotionY(0)), 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);

		// 複数の矢を発射
		for(UnitDto dto : this.arrowDtoList) {
			if(dto.deadFlg) continue;
			GraphicUtil.setBasicTexture(gl, dto.battleX, dto.battleY, this.unitDto.battleUnitSizeX + 0, this.unitDto.battleUnitSizeY + 0, 0.0f, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), 0.75f, 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
			dto.battleY -= dto.battleSpd;
			// Each arrow can wake at most one other arrow per fall: dummyFlg marks that it already
			// has, and the random pick only counts when it lands on a dead arrow. From count 50
			// on, no new arrows are woken.
			if(!dto.dummyFlg && this.unitDto.battleSectionCnt < 50) {
				UnitDto dmy = this.arrowDtoList.get(CommonUtil.random.nextInt(this.arrowDtoList.size()));
				if(dmy.deadFlg == true) {
					dmy.deadFlg = false;
					dto.dummyFlg = true;
				}
			}
			// Recycling example: with r = 0 and speed 0.08, an arrow from 3.0 drops below 1.9
			// after 14 counts (3.0 − 1.12 = 1.88). Reset to 3.1 at speed 0.16, it needs 8 counts
			// once woken again.
			if(Math.abs(dto.battleY) < 1.9f) {
				dto.deadFlg = true;
				dto.battleY = 3.1f;
				dto.dummyFlg = false;
			}
		}

		// 狙い先に集中エフェクト
		if(this.unitDto.battleSectionCnt > 23 && this.unitDto.battleSectionCnt < 35) {
			// Ten sprites at 0, 20, …, 180 degrees with radius 0.15 × (34 − count). The radius is
			// 1.5 at count 24 and shrinks to 0 at count 34, the count before the big hit.
			for(int i = 0; i < 200; i+=20) {
				float x = enemyDto.battleX + (float)Math.cos(Math.toRadians(i)) * 0.15f * (35 - 1 - this.unitDto.battleSectionCnt);
				float y = enemyDto.battleY + (float)Math.sin(Math.toRadians(i)) * 0.15f * (35 - 1 - this.unitDto.battleSectionCnt);
				GraphicUtil.setBasicTexture(gl, x + (enemyDto.enemyFlg ? -0.1f : 0.1f), y - 0.2f, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, i + 90, this.unitDto.texture, UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), 0.75f, 0.5f, 0.1875f, CommonUtil.random.nextFloat(), 1.0f, 1.0f, 1.0f);
			}
		}
		if(this.unitDto.battleSectionCnt == 35) {
			Global.battleDto.cameraMoveFlg = true;
			damage(30);
		}
		// Ticks of 5 at counts 3, 7, 11, and so on. Count 35 also matches, so that count deals
		// both 30 and 5.
		if(this.unitDto.battleSectionCnt % 4 == 3) {
			damage(5);
		}
	}
}
