/*
 * Plays another critical animation over frame ranges: section1 below BASE_MOTION_1, section2 below
 * BASE_MOTION_2, sectionEnd below BASE_MOTION_END, then the standing pose. On every call, whatever
 * the range, critical also runs effect at a point 0.4 below the unit. effect keeps three particle
 * systems in unitDto.atkCounter, which critical replaces on frame 0. It streams particles from the
 * unit, the screen edge and x = 1.0, and once effectCnt passes 16 also at dto's position, where
 * damage is dealt. The camera flag is raised at frame 67 and cleared at frame 80.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.Counter;
import com.nordemex.plex.gl.ParticleSystem;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;

import javax.microedition.khronos.opengles.GL10;

public class UnitMotion067 extends AbstractMotion implements UnitMotion {
	private static final long serialVersionUID = 1L;

	/**
	 * End of the section2 range; that range starts at the inherited BASE_MOTION_1.
	 */
	protected static final int BASE_MOTION_2 = 72;

	/**
	 * Frames 72 to 84 run sectionEnd; from 85 on only the standing pose is drawn.
	 */
	protected static final int BASE_MOTION_END = 85;

	/* (非 Javadoc)
	 * @see com.nordemex.plex.view.motion.AbstractMotion#init()
	 */
	@Override
	public void init() {
		super.init();
		// Copies this class's end frame of 85 into the inherited field after super.init() has run.
		super.BASE_MOTION_END = BASE_MOTION_END;
	}

	/* (非 Javadoc)
	 * @see com.nordemex.plex.view.motion.UnitMotion#critical(javax.microedition.khronos.opengles.GL10, com.nordemex.plex.dto.UnitDto)
	 */
	@Override
	public boolean critical(GL10 gl, UnitDto dto) {

		// カウンタ初期化
		if ( this.frameCnt == 0 ) {
			// A new counter on frame 0, so effect builds ps1 to ps3 from a fresh atkCounter.
			unitDto.atkCounter = new Counter();
		}

		// 戦闘モーション呼び出し
		if ( this.frameCnt < BASE_MOTION_1 ) {

			// セクション０１
			section1(gl, dto);

		} else if ( this.frameCnt < BASE_MOTION_2 ) {

			if ( this.frameCnt == BASE_MOTION_1 ) {
				// フレームカウント初期化
				this.initMotionCnt();
			}
			// Raised at frame 67, five frames before sectionEnd begins.
			if ( this.frameCnt == 67 ) {
				// カメラ
				Global.battleDto.cameraMoveFlg = true;
			}

			// セクション２
			section2(gl, dto, unitDto.battleSectionCnt > 8);

		} else if ( this.frameCnt < BASE_MOTION_END ) {

			// セクション終了
			if ( this.frameCnt == BASE_MOTION_2 ) {
				// フレームカウント初期化
				this.initMotionCnt();
			}
			// Cleared at frame 80, five frames before only the standing pose remains.
			if ( this.frameCnt == 80 ) {
				// カメラを元に戻す
				Global.battleDto.cameraMoveFlg = false;
			}

			// セクション終了
			sectionEnd(gl, dto);

		} else {

			// 最終フレーム
			this.stand(gl, unitDto);
			this.stand(gl, dto);
		}

		// エフェクト
		effect(gl, unitDto.battleX, unitDto.battleY - 0.4f, dto);

		// フレームカウントプラス
		this.plusMotion();

		// フレーム数取得
		return this.frameCnt >= 52;

	}

	/**
	 * エフェクト
	 * @param gl
	 * @return
	 */
	protected boolean effect(GL10 gl, float x, float y, UnitDto dto) {

		// 初回
		if ( unitDto.atkCounter.effectCnt == 0 ) {
			// パーティクルシステム
			unitDto.atkCounter.ps1 = new ParticleSystem (400, 20);
			// テクスチャ
			unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle002;

			// パーティクルシステム
			unitDto.atkCounter.ps2 = new ParticleSystem (400, 20);
			// テクスチャ
			unitDto.atkCounter.texture2 = Global.battleInfoDto.texParticle001;

			// パーティクルシステム追加
			unitDto.atkCounter.ps3 = new ParticleSystem (500, 20);
			// テクスチャ追加
			unitDto.atkCounter.texture3 = Global.battleInfoDto.texParticle016;

			// エフェクト回数設定
			unitDto.atkCounter.effectEndCnt = 80;
		}

		// Particles are added only while effectCnt is below 80; particleEnd is still called after
		// that.
		if ( unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt ) {

			// SE
			if ( unitDto.atkCounter.effectCnt == 8
					|| (unitDto.atkCounter.effectCnt != 0 && unitDto.atkCounter.effectCnt % 30 == 0) ) {
				// Plays at effectCnt 8 and at each non-zero multiple of 30, so at 8, 30 and 60
				// before emission stops.
				SoundUtil.battleSe(31);
			}

			// Each of the three passes adds nine particles: three at the unit, three at the screen
			// edge (x 0.0 with enemyFlg, 2.0 without) and three at x 1.0. Their X velocity is
			// positive when enemyFlg is set and negative otherwise.
			for( int i=0; i<3; i++ ){
				// 自身の位置
				unitDto.atkCounter.ps1.add(x, y+CommonUtil.random.nextFloat()*0.1f,
						CommonUtil.random.nextFloat()*0.5f, (CommonUtil.random.nextFloat() * (unitDto.enemyFlg ? 0.2f : -0.2f)), 0,
						0.4f,0.8f,1.0f);

				unitDto.atkCounter.ps1.add(x,y+CommonUtil.random.nextFloat()*0.1f,
						CommonUtil.random.nextFloat()*0.2f, (CommonUtil.random.nextFloat() * (unitDto.enemyFlg ? 0.2f : -0.2f)), 0,
						1.0f,1.0f,1.0f);

				unitDto.atkCounter.ps2.add(x,y+CommonUtil.random.nextFloat()*0.1f, CommonUtil.random.nextFloat()*0.3f,
						(CommonUtil.random.nextFloat() * (unitDto.enemyFlg ? 0.2f : -0.2f)), 0,
						0.4f,0.8f,1.0f);

				// 画面端
				unitDto.atkCounter.ps1.add(unitDto.enemyFlg ? 0.0f : 2.0f, y+CommonUtil.random.nextFloat()*0.02f, CommonUtil.random.nextFloat()*0.4f,
						CommonUtil.random.nextFloat() * (unitDto.enemyFlg ? 0.3f : -0.3f), CommonUtil.random.nextFloat()*0.02f,
						0.4f,0.8f,1.0f);

				unitDto.atkCounter.ps3.add(unitDto.enemyFlg ? 0.0f : 2.0f, y+CommonUtil.random.nextFloat()*0.02f, CommonUtil.random.nextFloat()*0.2f,
						CommonUtil.random.nextFloat() * (unitDto.enemyFlg ? 0.3f : -0.3f), CommonUtil.random.nextFloat()*0.02f,
						0.0f,0.5f,1.0f);

				unitDto.atkCounter.ps2.add(unitDto.enemyFlg ? 0.0f : 2.0f, y+CommonUtil.random.nextFloat()*0.02f, CommonUtil.random.nextFloat()*0.3f,
						CommonUtil.random.nextFloat() * (unitDto.enemyFlg ? 0.3f : -0.3f), CommonUtil.random.nextFloat()*0.02f,
						0.4f,0.8f,1.0f);

				// 画面中央
				unitDto.atkCounter.ps1.add(1.0f, y+CommonUtil.random.nextFloat()*0.02f, CommonUtil.random.nextFloat()*0.4f,
						CommonUtil.random.nextFloat() * (unitDto.enemyFlg ? 0.3f : -0.3f), CommonUtil.random.nextFloat()*0.05f,
						0.4f,0.8f,1.0f);
				unitDto.atkCounter.ps3.add(1.0f, y+CommonUtil.random.nextFloat()*0.02f, CommonUtil.random.nextFloat()*0.2f,
						CommonUtil.random.nextFloat() * (unitDto.enemyFlg ? 0.3f : -0.3f), CommonUtil.random.nextFloat()*0.05f,
						0.0f,0.5f,1.0f);

				unitDto.atkCounter.ps2.add(1.0f, y+CommonUtil.random.nextFloat()*0.02f, CommonUtil.random.nextFloat()*0.3f,
						CommonUtil.random.nextFloat() * (unitDto.enemyFlg ? 0.3f : -0.3f), CommonUtil.random.nextFloat()*0.05f,
						0.4f,0.8f,1.0f);
			}

			// From effectCnt 17 on, each call adds 5 ps2 and 10 ps3 particles in a column at dto's
			// position with a random positive Y velocity, bringing a call's total from 27 to 42
			// particles.
			if( unitDto.atkCounter.effectCnt > 16 ){
				// 対象の位置
				for( int i=0; i<5; i++ ){
					unitDto.atkCounter.ps2.add(dto.battleX + (CommonUtil.random.nextFloat()-0.5f)*0.4f, dto.battleY + i*0.05f
							, CommonUtil.random.nextFloat()*0.2f, 0.0f, CommonUtil.random.nextFloat()*0.5f
							, 1.0f, 1.0f, 1.0f);
				}

				for( int i=0; i<10; i++ ){
					unitDto.atkCounter.ps3.add(dto.battleX + (CommonUtil.random.nextFloat()-0.5f)*0.4f, dto.battleY - 0.2f + i*0.05f
							, CommonUtil.random.nextFloat()*0.5f, 0.0f, CommonUtil.random.nextFloat()*0.5f
							, 0.0f, CommonUtil.random.nextFloat()/2.0f, 1.0f);
				}

				// Damage is keyed to battleSectionCnt, not effectCnt: each multiple of 6 deals 10
				// up to 68 and 20 above it. For example, count 66 gives 10 and count 72 gives 20.
				if ( unitDto.battleSectionCnt % 6 == 0 ) {
					this.damage(unitDto.battleSectionCnt <= 68 ? 10 : 20);
				}
			}
		}

		// 描画
		return unitDto.atkCounter.particleEnd(gl);

	}

}
