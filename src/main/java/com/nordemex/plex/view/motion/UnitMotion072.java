/*
 * Plays a critical-hit sequence driven by frameCnt, one critical() call per frame. It runs an
 * approach, a hit with a single damage(20), an attack phase ending at frame 72 and a closing
 * phase, after which both units stand. Each attack-phase frame redraws the target in its damage
 * motion and adds one arcing spark to unitDto.atkEffectList. It then draws every spark collected
 * so far, with damage(10) on every fifth section count. Camera movement is switched on when the
 * attack phase starts and off at frame 72.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.Effect;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * ユニット行動072
 *
 */
public class UnitMotion072 extends AbstractMotion implements UnitMotion {

    /** SerialVersionUID */
    private static final long serialVersionUID = 1L;
    /** 終了モーションの開始フレーム数 */
    protected static final int MOTION_3 = 72;
    /** モーションの最終フレーム数 */
    protected static final int BASE_MOTION_END = MOTION_3 + 13;

    /**
     * Runs the inherited reset, then stores 85 (MOTION_3 + 13) in the parent's end-frame field so
     * it agrees with this class's constant.
     */
    @Override
    public void init() {
        super.init();
        super.BASE_MOTION_END = 85;
    }

    /**
     * クリティカル
     */
    @Override
    public boolean critical(GL10 gl, UnitDto atkUnitDto) {
        // No Counter is created here; effect() keeps its sparks in unitDto.atkEffectList instead.
        if (this.frameCnt < BASE_MOTION_1) {
            // 攻撃前のモーション（移動）
            this.section1(gl, atkUnitDto);
        } else if (this.frameCnt < BASE_MOTION_2) {
            if (this.frameCnt == BASE_MOTION_1) {
                initMotionCnt();
            }
            // 攻撃のモーション（X位置が変える）
            this.section2(gl, atkUnitDto, this.unitDto.battleSectionCnt > 8);
            // section2's flag turns true only after count 8 (strictly greater), and damage(20)
            // fires once, at count 12.
            if (this.unitDto.battleSectionCnt == 12) {
                damage(20);
            }
        } else if (this.frameCnt < MOTION_3) {
            // The first attack-phase frame plays sound 31 and turns camera movement on; frame
            // MOTION_3 (72) turns it off.
            if (this.frameCnt == BASE_MOTION_2) {
                initMotionCnt();
                SoundUtil.battleSe(31);
                Global.battleDto.cameraMoveFlg = true;
            }
            this.section3(gl, atkUnitDto);
        } else if (this.frameCnt < BASE_MOTION_END) {
            if (this.frameCnt == MOTION_3) {
                initMotionCnt();
                Global.battleDto.cameraMoveFlg = false;
            }
            this.sectionEnd(gl, atkUnitDto);
        } else {
            stand(gl, this.unitDto);
            stand(gl, atkUnitDto);
        }
        plusMotion();
        // Read after plusMotion(), this is true from frameCnt 52 (20 frames before MOTION_3)
        // onward, while the attack phase is still playing.
        return this.frameCnt >= MOTION_3 - 20;
    }


    /**
     * 攻撃
     */
    protected void section3(GL10 gl, UnitDto atkUnitDto) {
        // 敵にダメージモーション（X位置が変える）
        damageMotion(gl, atkUnitDto, true);
        // Sparks start 0.15 below the target's position.
        this.effect(gl, atkUnitDto.battleX, atkUnitDto.battleY - 0.15f);

        // 攻撃
        GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? getDistance(this.unitDto) : -getDistance(this.unitDto)),
                                        this.unitDto.battleY,
                                        this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY,
                                        0, this.unitDto.texture,
                                        UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY(this.unitDto.battleMotionNoWaitCnt),
                                        0.5f, 0.1875f, 1, 1, 1, 1);
        // damage(10) lands on each frame whose battleSectionCnt is a multiple of 5.
        if (this.unitDto.battleSectionCnt % 5 == 0) {
            damage(10);
        }
    }

    /**
     * エフェクト
     */
    protected void effect(GL10 gl, float x, float y) {
        // The list is replaced whenever battleSectionCnt is 0. From then on it gains one Effect
        // per call, and all of them are drawn at the end of each call.
        if (this.unitDto.battleSectionCnt == 0) {
            this.unitDto.atkEffectList = new ArrayList<Effect>();
        }
        // The loop body runs exactly once, so each call adds one spark.
        for (int i=0; i<1; i++) {
            float speed         = 0.05f  + ((CommonUtil.random.nextFloat() - 0.5f) * 0.01f);
            float dGravity      = 6.48f  + (CommonUtil.random.nextFloat() - 0.5f);
            float dAngle        = 70f    + ((CommonUtil.random.nextFloat() - 0.5f) * 40f);
            float dPower        = 70f    + ((CommonUtil.random.nextFloat() - 0.5f) * 40f);
            // Launch values are speed 0.05±0.005, gravity 6.48±0.5, and angle and power each
            // 70±20. For angle 70°, power 70 and speed 0.05: ySpeed = sin70°·70·0.05 ≈ 3.29 and
            // xSpeed ≈ 1.20, with a random left or right sign on x.
            double dRad         = dAngle * Math.PI / 180.0;
            float xSpeed        = (float)Math.cos(dRad) * dPower * speed  * (CommonUtil.random.nextBoolean() ? 1f : -1f);
            float ySpeed        = (float)Math.sin(dRad) * dPower * speed;

            Effect effect = new Effect();
            effect.texture1 = Global.battleInfoDto.texParticle018;
            effect.endFrame = 30;
            // Every per-frame array is sized to endFrame (30), one entry per precomputed frame.
            effect.x        = new float[effect.endFrame];
            effect.y        = new float[effect.endFrame];
            effect.sizeX    = new float[effect.endFrame];
            effect.sizeY    = new float[effect.endFrame];
            effect.angle    = new float[effect.endFrame];
            effect.addFlg   = true;
            effect.u        = 0;
            effect.w        = 1;
            effect.h        = 1;
            effect.v        = 0;
            // Colour is full red, no green and a random blue in [0, 0.5), at full alpha.
            effect.r        = 1;
            effect.g        = 0;
            effect.b        = CommonUtil.random.nextFloat()/2f;
            effect.a        = 1f;

            float cnt = 0;
            // Each frame advances time by 0.033 along y = y0 + ySpeed·t − t²/2·g. With the example
            // above (g 6.48), the peak comes at t ≈ 0.51, about frame 15, roughly 0.83 above the
            // start. At the last frame (t ≈ 0.96) the spark is about 0.18 above the start.
            for (int j=0; j<effect.endFrame; j++) {
                effect.x[j]     = x + (xSpeed * cnt);
                effect.y[j]     = y + (ySpeed * cnt) - ((float)(Math.pow(cnt, 2) / 2.0) * dGravity);
                // Size grows from 0.1 to 0.39 over the 30 frames; each frame's angle is ±30·j,
                // with the sign chosen afresh per frame.
                effect.sizeX[j] = 0.1f + (j * 0.01f);
                effect.sizeY[j] = 0.1f + (j * 0.01f);
                effect.angle[j] = j * (CommonUtil.random.nextBoolean() ? 30 : -30);
                cnt             += 0.033f;
            }
            this.unitDto.atkEffectList.add(effect);
        }
        for (Effect effect : this.unitDto.atkEffectList) {
            effect.draw(gl);
        }
    }
}
