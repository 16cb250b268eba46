/*
 * Plays a critical-hit sequence driven by frameCnt, one critical() call per frame. effect() runs
 * on every frame, from the first approach frame through the standing frames, using a Counter
 * created on frame 0. Three particle systems on that Counter emit two bursts, with sound cues at
 * the start and at count 26. A wide spray at the target fills the first 24 effect counts;
 * ground-level and high particles (y near 3.2) follow from count 25 until 80. section02 drives the
 * attack, applying damage(20) every twelfth count and switching camera movement on at count 16.
 * sectionEnd takes over at frame 76, clearing that flag.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.Counter;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.gl.ParticleSystem;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

/**
 * ユニット行動073
 *
 */
public class UnitMotion073 extends AbstractMotion implements UnitMotion {

    /** SerialVersionUID */
    private static final long serialVersionUID = 1L;
    /** 基準モーションのフレーム数2 */
    protected static final int BASE_MOTION_2 = 76;
    /** モーションの最終フレーム数 */
    protected static final int BASE_MOTION_END = BASE_MOTION_2 + 13;

    /**
     * Runs the inherited reset, then writes 89 (BASE_MOTION_2 + 13) into the parent's end-frame
     * field. critical() uses this class's own BASE_MOTION_2 of 76, which hides the inherited one.
     */
    @Override
    public void init() {
        super.init();
        super.BASE_MOTION_END = 89;
    }

    /**
     * クリティカル
     */
    @Override
    public boolean critical(GL10 gl, UnitDto atkUnitDto) {
        // The Counter must exist before the unconditional effect() call below, which dereferences
        // it on every frame including frame 0.
        if (this.frameCnt == 0) {
            // エフェクトカウンタの初期化
            this.unitDto.atkCounter = new Counter();
        }
        // Called before the phase dispatch, so particles keep emitting and drawing 0.2 below the
        // target across approach, attack, closing and standing frames.
        effect(gl, atkUnitDto.battleX, atkUnitDto.battleY - 0.2f);

        if (this.frameCnt < BASE_MOTION_1) {
            // 攻撃前のモーション（移動）
            this.section1(gl, atkUnitDto);
        } else if (this.frameCnt < BASE_MOTION_2) {
            if (this.frameCnt == BASE_MOTION_1) {
                initMotionCnt();
            }
            // 攻撃のモーション
            this.section02(gl, atkUnitDto);
        } else if (this.frameCnt < BASE_MOTION_END) {
            // Frame 76 starts the closing phase and clears the camera movement that section02
            // turned on at its count 16.
            if (this.frameCnt == BASE_MOTION_2) {
                initMotionCnt();
                Global.battleDto.cameraMoveFlg = false;
            }
            this.sectionEnd(gl, atkUnitDto);
        } else {
            stand(gl, this.unitDto);
            stand(gl, atkUnitDto);
        }
        plusMotion();
        // Read after plusMotion(), the result is true from frameCnt 56 (20 frames before 76)
        // onward.
        return this.frameCnt >= BASE_MOTION_2 - 20;
    }


    /**
     * 攻撃
     */
    protected void section02(GL10 gl, UnitDto atkUnitDto) {
        // Camera movement starts 16 counts into the attack phase rather than on its first frame.
        if (this.unitDto.battleSectionCnt == 16) {
            Global.battleDto.cameraMoveFlg = true;
        }
        // Hits fall on counts that are multiples of 12 (0, 12, 24, …), each calling damage(20).
        if (this.unitDto.battleSectionCnt % 12 == 0) {
            damage(20);
        }

        // The target's damage-motion flag turns on after count 8.
        damageMotion(gl, atkUnitDto, this.unitDto.battleSectionCnt > 8);

        // The attacker frame follows battleMotionCnt and is placed getDistance() away toward the
        // target.
        GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? getDistance(this.unitDto) : -getDistance(this.unitDto)),
                                        this.unitDto.battleY, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY,
                                        0, this.unitDto.texture,
                                        UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY(this.unitDto.battleMotionCnt),
                                        0.5f, 0.1875f, 1, 1, 1, 1);
    }

    /**
     * エフェクト
     */
    protected boolean effect(GL10 gl, float x, float y) {
        // On effect count 0 the Counter gets three systems, built with (500, 15), (500, 15) and
        // (500, 10), on textures 001, 002 and 016. Emission is capped at 80 counts, and sound 23
        // plays once.
        if (this.unitDto.atkCounter.effectCnt == 0) {
            this.unitDto.atkCounter.ps1 = new ParticleSystem(500, 15);
            this.unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle001;
            this.unitDto.atkCounter.ps2 = new ParticleSystem(500, 15);
            this.unitDto.atkCounter.texture2 = Global.battleInfoDto.texParticle002;
            this.unitDto.atkCounter.ps3 = new ParticleSystem(500, 10);
            this.unitDto.atkCounter.texture3 = Global.battleInfoDto.texParticle016;
            this.unitDto.atkCounter.effectEndCnt = 80;
            SoundUtil.battleSe(23);
        }
        if (this.unitDto.atkCounter.effectCnt < this.unitDto.atkCounter.effectEndCnt) {
            // First burst, counts 0–23: ps1 and ps2 each get 8 particles per call at y − 0.1.
            // Horizontal spread is 1.5/j, from ±0.75 at j=1 down to about ±0.09 at j=8. The fifth
            // argument's range shrinks likewise, from 0.1 to 0.0125.
            if (this.unitDto.atkCounter.effectCnt < 24) {
                for (int j=1; j<=8; j++) {
                    this.unitDto.atkCounter.ps1.add(x + ((CommonUtil.random.nextFloat() - 0.5f) * (1.5f / j)), // X広がる
                                                    y-0.1f,
                                                    CommonUtil.random.nextFloat() * 0.5f, 0,
                                                    CommonUtil.random.nextFloat() * (0.1f / j), 1,
                                                    CommonUtil.random.nextFloat() * 0.5f, 0);
                    this.unitDto.atkCounter.ps2.add(x + ((CommonUtil.random.nextFloat() - 0.5f) * (1.5f / j)), // X広がる
                                                    y-0.1f,
                                                    CommonUtil.random.nextFloat() * 0.5f, 0,
                                                    CommonUtil.random.nextFloat() * (0.1f / j), 1,
                                                    CommonUtil.random.nextFloat() * 0.5f, 0);
                }
            }
            // Sound 31 marks count 26, one count after the second burst begins.
            if (this.unitDto.atkCounter.effectCnt == 26) {
                SoundUtil.battleSe(31);
            }
            // The test is strictly greater than 24, so count 24 emits nothing. Counts 25 to 79 add
            // 48 particles per call, 16 to each system.
            if (this.unitDto.atkCounter.effectCnt > 24) {
                for (int j=0; j<8; j++) {
                    // The spread is narrower here than in the first burst: ±0.5 at j=0.
                    this.unitDto.atkCounter.ps1.add(x + ((CommonUtil.random.nextFloat() - 0.5f) * (1.0f / (j + 1))), // X広がる
                                                    y+j*0.01f,
                                                    CommonUtil.random.nextFloat() * 0.4f, 0,
                                                    CommonUtil.random.nextFloat() * (0.05f / (j + 1)), 1,
                                                    CommonUtil.random.nextFloat() * 0.5f, 0);
                    // ps2's ground particles sit exactly at y, while ps1's climb by 0.01 per j;
                    // both keep the 1/(j+1) spread.
                    this.unitDto.atkCounter.ps2.add(x + ((CommonUtil.random.nextFloat() - 0.5f) * (1.0f / (j + 1))), // X広がる
                                                    y,
                                                    CommonUtil.random.nextFloat() * 0.4f, 0,
                                                    CommonUtil.random.nextFloat() * (0.05f / (j + 1)), 1,
                                                    1, 1);
                    // This and the next three adds start at an absolute height of 3.2 − 0.05·j
                    // (3.2 down to 2.85), independent of y, within ±0.25 of x. They use a negative
                    // range (0 to −0.2) for the fifth argument where the ground particles use a
                    // positive one.
                    this.unitDto.atkCounter.ps1.add(x + ((CommonUtil.random.nextFloat() - 0.5f) * 0.5f),
                                                    3.2f - (j*0.05f),
                                                    CommonUtil.random.nextFloat() * 0.4f, (CommonUtil.random.nextFloat() - 0.5f) * 0.01f,
                                                    CommonUtil.random.nextFloat() * -0.2f, 0,
                                                    CommonUtil.random.nextFloat() / 2f, 1);
                    this.unitDto.atkCounter.ps2.add(x + ((CommonUtil.random.nextFloat() - 0.5f) * 0.5f),
                                                    3.2f - (j*0.05f),
                                                    CommonUtil.random.nextFloat() * 0.3f, (CommonUtil.random.nextFloat() - 0.5f) * 0.01f,
                                                    CommonUtil.random.nextFloat() * -0.2f, 1,
                                                    1, 1);
                    // ps3 gets two of these per j and receives nothing during the first burst.
                    this.unitDto.atkCounter.ps3.add(x + ((CommonUtil.random.nextFloat() - 0.5f) * 0.5f),
                                                    3.2f - (j*0.05f),
                                                    CommonUtil.random.nextFloat() * 0.4f, (CommonUtil.random.nextFloat() - 0.5f) * 0.01f,
                                                    CommonUtil.random.nextFloat() * -0.2f, 0,
                                                    CommonUtil.random.nextFloat() / 2f, 1);
                    this.unitDto.atkCounter.ps3.add(x + ((CommonUtil.random.nextFloat() - 0.5f) * 0.5f),
                                                    3.2f - (j*0.05f),
                                                    CommonUtil.random.nextFloat() * 0.4f, (CommonUtil.random.nextFloat() - 0.5f) * 0.01f,
                                                    CommonUtil.random.nextFloat() * -0.2f, 1,
                                                    1, 1);

                }
            }
        }
        // Returns the particleEnd(gl) result after this call's additions; critical() does not use
        // it.
        return this.unitDto.atkCounter.particleEnd(gl);
    }
}
