/*
 * Plays unit 36's critical attack frame by frame: critical() picks a section by frameCnt, and each
 * section draws the attacker through GraphicUtil, plays the target's damage or standing frames and
 * deals damage on set counts. The first three sections also call effect() at the attacker's
 * position. This lays one particle trail, held in the Counter created at frame 0, behind a charge,
 * a dash measured from the screen edge, a spinning arc and a final walk in from the edge.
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
 * ユニット36番のモーション
 */
public class UnitMotion036 extends AbstractMotion implements UnitMotion {

    /** シリアルバージョンUID */
    private static final long serialVersionUID = 1L;
    /** ベースモーション位置1 */
    protected static final int BASE_MOTION_1 = 18;
    /** ベースモーション位置2 */
    protected static final int BASE_MOTION_2 = 42;
    /** ベースモーション位置3 */
    protected static final int BASE_MOTION_3 = 69;
    /** ベースモーション位置終了 */
    protected static final int BASE_MOTION_END = 82;
    /** 移動座標X 1 */
    protected static final float MOVE_X_1 = 0.1f;
    /** 移動座標X 2 */
    protected static final float MOVE_X_2 = 0.2f;
    /** 移動座標X 終了 */
    protected static final float MOVE_X_END = 0.04f;
    /** 移動座標X 3 */
    protected static final float[] MOVE_X_3 = {0.00f, 0.20f, 0.39f, 0.57f, 0.74f, 0.90f, 1.05f, 1.19f, 1.32f, 1.44f, 1.55f, 1.55f, 1.55f, 1.55f, 1.55f, 1.55f, 1.55f, 1.55f, 1.55f, 1.55f, 1.55f, 1.55f, 1.55f, 1.55f, 1.67f, 1.80f, 1.94f};
    /** 移動座標Y 3 */
    protected static final float[] MOVE_Y_3 = {0.60f, 0.64f, 0.66f, 0.64f, 0.60f, 0.54f, 0.46f, 0.36f, 0.24f, 0.12f, 0.00f, 0.00f , 0.00f , 0.00f , 0.00f , 0.00f , 0.00f , 0.00f , 0.00f , 0.00f , 0.00f , 0.00f , 0.00f , 0.00f , 0.12f, 0.20f, 0.26f};

    /**
     * 初期化
     */
    @Override
    public void init() {
        super.init();
        // Copies this class's end frame 82 into the superclass's BASE_MOTION_END field, so
        // base-class code reading that field uses 82.
        super.BASE_MOTION_END = BASE_MOTION_END;
    }

    /**
     * クリティカル攻撃モーション
     */
    @Override
    public boolean critical(GL10 gl, UnitDto targetDto) {
        if (this.frameCnt == 0) {
            // A fresh Counter at frame 0 lets effect() build a new particle system for this
            // attack.
            unitDto.atkCounter = new Counter();
        }

        // 攻撃構え
        if (this.frameCnt < BASE_MOTION_1) {

            if (this.frameCnt == 4) {
                // Sound 26 plays on frame 4 of the wind-up.
                SoundUtil.battleSe(26);
            }
            section01(gl, targetDto);

        // 攻撃
        } else if (this.frameCnt < BASE_MOTION_2) {

            // initMotionCnt() and the camera flag are applied at frame 30 as well as at 18,
            // splitting the dash section (18 to 41) into two 12-frame runs of section02().
            if (this.frameCnt == BASE_MOTION_1 || this.frameCnt == 30) {
                Global.battleDto.cameraMoveFlg = true;
                initMotionCnt();
            }

            section02(gl, targetDto);

        // 攻撃ヒット後
        } else if (this.frameCnt < BASE_MOTION_3) {

            if (this.frameCnt == BASE_MOTION_2) {
                initMotionCnt();
            }

            section3(gl, targetDto);

        // 最後
        } else if (this.frameCnt < BASE_MOTION_END) {

            if (this.frameCnt == BASE_MOTION_3) {
                // Camera movement stops as the final section begins at frame 69.
                Global.battleDto.cameraMoveFlg = false;
                initMotionCnt();
            }

            sectionEndEx(gl, targetDto);

        // 終了
        } else {
            stand(gl, unitDto);
            stand(gl, targetDto);
        }

        plusMotion();
        // Reports completion from frame 63 onward, inside the arc section (42 to 68).
        return this.frameCnt >= 63;
    }

    /**
     * セクション01
     * @param gl
     * @param targetDto
     */
    protected void section01(GL10 gl, UnitDto targetDto) {

        if (unitDto.battleSectionCnt == 8) {
            // One hit of 10 at count 8; the flag passed to damageMotion() turns true after count
            // 10, where the attacker also switches from the move frame to attack row 2.
            damage(10);
        }
        damageMotion(gl, targetDto, unitDto.battleSectionCnt > 10);

        // エフェクト
        effect(gl
            , unitDto.battleX + (unitDto.enemyFlg ? unitDto.battleSectionCnt : -unitDto.battleSectionCnt) * MOVE_X_1
            , unitDto.battleY);

        // The attacker advances 0.1 per count in its facing direction, so count 5 puts it 0.5 from
        // battleX, the same point the effect is emitted at.
        GraphicUtil.setBasicTexture(gl
            , unitDto.battleX + (unitDto.enemyFlg ? unitDto.battleSectionCnt : -unitDto.battleSectionCnt) * MOVE_X_1, unitDto.battleY
            , unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0.0f
            , unitDto.texture
            , unitDto.battleSectionCnt < 10 ? UnitUtil.getMoveMotionX(unitDto.enemyFlg) : UnitUtil.getAtkMotionX(unitDto.enemyFlg)
            , unitDto.battleSectionCnt < 10 ? UnitUtil.getMoveMotionY(unitDto.battleMotionCnt) : UnitUtil.getAtkMotionY(2)
            , 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * セクション02
     * @param gl
     * @param targetDto
     */
    protected void section02(GL10 gl, UnitDto targetDto) {

        if (unitDto.battleSectionCnt == 8 || unitDto.battleSectionCnt == 16) {
            // Hits of 20 at counts 8 and 16.
            damage(20);
        }
        // The effect and attacker below are placed from a screen edge, not from battleX: x is cnt
        // * 0.2 when enemyFlg is set and 2.0 minus that otherwise, so count 5 gives 1.0 either
        // way.
        damageMotion(gl, targetDto, true);

        // エフェクト
        effect(gl
            , unitDto.enemyFlg ? unitDto.battleSectionCnt * MOVE_X_2 : 2.0f - (unitDto.battleSectionCnt * MOVE_X_2)
            , unitDto.battleY);

        // 攻撃
        GraphicUtil.setBasicTexture(gl
            , unitDto.enemyFlg ? unitDto.battleSectionCnt * MOVE_X_2 : 2.0f - (unitDto.battleSectionCnt * MOVE_X_2), unitDto.battleY
            , unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0.0f
            , unitDto.texture
            , UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(2)
            , 0.5f, 0.1875f
            , 1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * セクション03
     * @param gl
     * @param targetDto
     */
    protected void section3(GL10 gl, UnitDto targetDto) {
        if (unitDto.battleSectionCnt > 11 && unitDto.battleSectionCnt % 3 == 0) {
            // Hits of 10 on counts above 11 that are multiples of 3, which within the tables' 27
            // entries means 12, 15, 18, 21 and 24.
            damage(10);
        }
        // MOVE_X_3 and MOVE_Y_3 each hold 27 entries, one per frame of this section (42 to 68).
        // Indices 0 to 10 trace an arc, 11 to 23 hold at x 1.55 and y 0, and 24 to 26 rise again.
        // The sprite is mirrored as 2.0 minus x when enemyFlg is clear and spins 90 degrees per
        // count.
        damageMotion(gl, targetDto, true);

        // エフェクト
        effect(gl
            , unitDto.enemyFlg ? MOVE_X_3[unitDto.battleSectionCnt] : 2.0f - MOVE_X_3[unitDto.battleSectionCnt], unitDto.battleY + MOVE_Y_3[unitDto.battleSectionCnt]);

        // 攻撃
        GraphicUtil.setBasicTexture(gl
            , unitDto.enemyFlg ? MOVE_X_3[unitDto.battleSectionCnt] : 2.0f - MOVE_X_3[unitDto.battleSectionCnt], unitDto.battleY + MOVE_Y_3[unitDto.battleSectionCnt]
            , unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 90.0f * unitDto.battleSectionCnt
            , unitDto.texture
            , UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(2) + 0.03125f
            , 0.5f, 0.1875f
            , 1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * セクション最後拡張
     * @param gl
     * @param targetDto
     */
    protected void sectionEndEx(GL10 gl , UnitDto targetDto) {

        // 立ち
        stand(gl, targetDto);

        // 移動
        if (unitDto.battleSectionCnt > 5) {
            // From count 6 the attacker walks in from the edge at 0.04 per count; count 10, for
            // example, puts it 0.2 from x 0 or from 2.0. Before that only the standing target is
            // drawn.
            GraphicUtil.setBasicTexture(gl
                , unitDto.enemyFlg ? (unitDto.battleSectionCnt - 5) * MOVE_X_END : 2.0f - (unitDto.battleSectionCnt - 5) * MOVE_X_END, unitDto.battleY
                , unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0.0f
                , unitDto.texture
                , UnitUtil.getMoveMotionX(unitDto.enemyFlg), UnitUtil.getMoveMotionY(unitDto.battleMotionCnt), 0.5f, 0.1875f
                , 1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    /**
     * エフェクト表示
     * @param gl
     * @param x
     * @param y
     * @return
     */
    protected boolean effect(GL10 gl, float x, float y) {

        if (unitDto.atkCounter.effectCnt == 0) {
            // The particle system, texParticle002 and a limit of 80 are set up while effectCnt is
            // 0.
            unitDto.atkCounter.ps1 = new ParticleSystem(500, 10);
            unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle002;
            unitDto.atkCounter.effectEndCnt = 80;
        }
        if (unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt) {
            // Seven particles per call at x, with y jittered by (r - 0.7) * 0.2, that is from
            // -0.14 to +0.06, and a fourth argument whose sign follows enemyFlg.
            for (int i = 0; i < 7; i++) {
                unitDto.atkCounter.ps1.add(x
                    , y + (CommonUtil.random.nextFloat() - 0.7f) * 0.2f
                    , CommonUtil.random.nextFloat() * 0.4f
                    , CommonUtil.random.nextFloat() * (unitDto.enemyFlg ? -0.07f :  0.07f)
                    , (CommonUtil.random.nextFloat() - 0.5f) * 0.05f
                    , 1.0f, CommonUtil.random.nextFloat() / 2.0f, 0.0f);
            }
        }

        // Returns the Counter's particleEnd(gl) result, which every caller in this class ignores.
        return unitDto.atkCounter.particleEnd(gl);
    }
}
