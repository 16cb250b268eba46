/*
 * Plays a scripted critical-hit sequence one frame per critical() call: frameCnt picks the phase,
 * the matching section method draws it, and plusMotion() then advances the counters. During the
 * third phase, section3 lifts the target along the ATK_UP_Y curve. In that phase effect() sprays
 * particles from a Counter stored on unitDto and applies repeated small damage. The Counter must
 * be created on frame 0, before section3 first reaches effect(). Global.battleDto.cameraMoveFlg is
 * switched on for the closing phase and off when it ends.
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
 * ユニット行動071
 *
 */
public class UnitMotion071 extends AbstractMotion implements UnitMotion {

    /** SerialVersionUID */
    private static final long serialVersionUID = 1L;
    /** 基準モーションのフレーム数3 */
    protected static final int BASE_MOTION_3 = 74;
    /** モーションの最終フレーム数 */
    protected static final int BASE_MOTION_END = 87;
    /** 攻撃上昇値 */
    protected static final float[] ATK_UP_Y = {0f, 0.3f, 0.55f, 0.75f, 0.9f, 1f, 1.05f, 1.07f, 1.07f, 1.07f, 1.06f, 1.05f, 1.05f, 1.05f, 1.06f, 1.07f, 1.07f, 1.07f, 1.07f, 1.07f,
                                               1.06f, 1.05f, 1.05f, 1.05f, 1.06f, 1.07f, 1.07f, 1.07f, 1.07f, 1.05f, 1f, 0.9f, 0.75f, 0.55f, 0.3f, 0f};

    /**
     * Runs the inherited reset, then writes 87 into the parent's BASE_MOTION_END so that field
     * matches the static constant critical() uses here.
     */
    @Override
    public void init() {
        super.init();
        super.BASE_MOTION_END = 87;
    }

    /**
     * クリティカル
     */
    @Override
    public boolean critical(GL10 gl, UnitDto atkUnitDto) {
        // effect() reads unitDto.atkCounter without a null check, so the fresh Counter must be in
        // place before section3 runs.
        if (this.frameCnt == 0) {
            // エフェクトカウンタの初期化
            this.unitDto.atkCounter = new Counter();
        }
        // Phases are picked by comparing frameCnt against ascending bounds: BASE_MOTION_1 and
        // BASE_MOTION_2 are inherited, then this class's 74 and 87. Each later phase calls
        // initMotionCnt() on its first frame only.
        if (this.frameCnt < BASE_MOTION_1) {
            // 攻撃前のモーション（移動）
            this.section1(gl, atkUnitDto);
        } else if (this.frameCnt < BASE_MOTION_2) {
            if (this.frameCnt == BASE_MOTION_1) {
                initMotionCnt();
                SoundUtil.battleSe(10);
            }
            // 攻撃のモーション（X位置が変える）
            this.section2(gl, atkUnitDto, this.unitDto.battleSectionCnt >= 8);
            // section2's flag turns true from battleSectionCnt 8 onward, and damage(28) fires
            // once, when the count equals 12.
            if (this.unitDto.battleSectionCnt == 12) {
                damage(28);
            }
        } else if (this.frameCnt < BASE_MOTION_3) {
            if (this.frameCnt == BASE_MOTION_2) {
                initMotionCnt();
            }
            this.section3(gl, atkUnitDto);
        } else if (this.frameCnt < BASE_MOTION_END) {
            // Entering the closing phase plays sound 10 and turns camera movement on; frame 87
            // clears the flag again.
            if (this.frameCnt == BASE_MOTION_3) {
                initMotionCnt();
                Global.battleDto.cameraMoveFlg = true;
                SoundUtil.battleSe(10);
            }
            this.sectionEnd(gl, atkUnitDto);
        } else {
            if (this.frameCnt == BASE_MOTION_END) {
                initMotionCnt();
                Global.battleDto.cameraMoveFlg = false;
            }
            // From frame 87 on, both units are only drawn standing.
            stand(gl, this.unitDto);
            stand(gl, atkUnitDto);
        }
        plusMotion();
        // The value is read after plusMotion(), so it is true once frameCnt has reached 74, the
        // end of the lifting phase, while the closing frames still play.
        return this.frameCnt >= BASE_MOTION_3;
    }


    /**
     * 攻撃
     */
    protected void section3(GL10 gl, UnitDto atkUnitDto) {

        // Before count 6 the target stays in its hit pose and the attacker uses coordinate 0.5625
        // instead of 0.1875. From 6 on, the target rises by ATK_UP_Y[count - 6]. The table's 36
        // entries cover counts 6 to 41: count 6 gives 0, count 11 gives 1.0, the middle hovers at
        // 1.05–1.07, and count 41 returns to 0.
        if (this.unitDto.battleSectionCnt >= 6) {
            // 攻撃
            GraphicUtil.setBasicTexture(gl, atkUnitDto.battleX + (atkUnitDto.enemyFlg ? -0.02f : 0.02f),
                                            atkUnitDto.battleY + ATK_UP_Y[this.unitDto.battleSectionCnt-6],
                                            atkUnitDto.battleUnitSizeX, atkUnitDto.battleUnitSizeY,
                                            0, atkUnitDto.texture,
                                            UnitUtil.getHitMotionX(atkUnitDto.enemyFlg), UnitUtil.getHitMotionY(),
                                            0.5f, 0.1875f, 1, 1, 1, 1);
            // Both branches nudge the target 0.02 away from its side (negative when enemyFlg), and
            // place the attacker getDistance() away toward the target.
            GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? getDistance(this.unitDto) : -getDistance(this.unitDto)),
                                            this.unitDto.battleY,
                                            this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY,
                                            0, this.unitDto.texture,
                                            UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), 0.1875f,
                                            0.5f, 0.1875f, 1, 1, 1, 1);
            // Particles spawn from the target's unlifted position, and effect()'s boolean result
            // is ignored here.
            this.effect(gl, atkUnitDto.battleX, atkUnitDto.battleY);
        } else {
            // ダメージ
            GraphicUtil.setBasicTexture(gl, atkUnitDto.battleX + (atkUnitDto.enemyFlg ? -0.02f : 0.02f), atkUnitDto.battleY,
                                            atkUnitDto.battleUnitSizeX, atkUnitDto.battleUnitSizeY,
                                            0, atkUnitDto.texture,
                                            UnitUtil.getHitMotionX(atkUnitDto.enemyFlg), UnitUtil.getHitMotionY(),
                                            0.5f, 0.1875f, 1, 1, 1, 1);
            GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? getDistance(this.unitDto) : -getDistance(this.unitDto)),
                                            this.unitDto.battleY, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY,
                                            0, this.unitDto.texture,
                                            UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), 0.5625f,
                                            0.5f, 0.1875f, 1, 1, 1, 1);
        }
    }

    /**
     * エフェクト
     */
    protected boolean effect(GL10 gl, float x, float y) {
        // On effect count 0 the Counter gets a ParticleSystem built with 500 and 20 and texture
        // texParticle001, and emission is capped at effectCnt 30.
        if (this.unitDto.atkCounter.effectCnt == 0) {
            this.unitDto.atkCounter.ps1 = new ParticleSystem(500, 20);
            this.unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle001;
            this.unitDto.atkCounter.effectEndCnt = 30;
        }
        // section3 only calls this once battleSectionCnt is at least 6, so damage(8) lands at
        // counts 8, 12, 16 and so on.
        if (this.unitDto.battleSectionCnt % 4 == 0) {
            damage(8);
        }
        // While effectCnt is below 30, each call adds 16 particles in a fan 0.3 below the target.
        if (this.unitDto.atkCounter.effectCnt < this.unitDto.atkCounter.effectEndCnt) {
            // Right-hand row: particle i starts 0.04·i to the right with ±0.025 jitter. Its fifth
            // argument's random range shrinks from 0.12 at i=0 to 0.05 at i=7.
            for (int i=0; i<8; i++) {
                this.unitDto.atkCounter.ps1.add(x+i*0.04f + (CommonUtil.random.nextFloat() - 0.5f)*0.05f, y-0.3f,
                                                   CommonUtil.random.nextFloat() * 0.5f, 0,
                                                   CommonUtil.random.nextFloat() * (0.12f - i*0.01f), CommonUtil.random.nextFloat()/2f,
                                                   0.2f, 0.9f);
            }
            // Mirrored row to the left; i=0 repeats the centre column, so the centre gets two
            // particles per call.
            for (int i=0; i<8; i++) {
                this.unitDto.atkCounter.ps1.add(x+(-i*0.04f) + (CommonUtil.random.nextFloat() - 0.5f)*0.05f, y-0.3f,
                                                   CommonUtil.random.nextFloat() * 0.5f, 0,
                                                   CommonUtil.random.nextFloat() * (0.12f - i*0.01f), CommonUtil.random.nextFloat()/2f,
                                                   0.2f, 0.9f);
            }
        }
        // Returns the Counter's particleEnd(gl) result, taken after this call's particles are
        // added.
        return this.unitDto.atkCounter.particleEnd(gl);
    }
}
