/*
 * Plays a timed attack sequence driven by frameCnt. For 12 frames the acting unit (the unitDto
 * field) winds up while the other unit (the unitDto argument) stands. For the next 64 frames the
 * other unit is lifted, spun and flickered while two enlarged sprites slide out along MOVE_UP_X
 * and a particle stream runs. After that both units stand. Inside critical and the section methods
 * the bare name unitDto means the argument, not the field, while effect has no such argument and
 * reads the field.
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
 * Model 014
 */
public class UnitMotion014 extends AbstractMotion implements UnitMotion {

    private static final long serialVersionUID = 1L;

    /**
     * Frame thresholds read by critical: section01 runs while frameCnt is below 12, section02 from
     * 12 to 75, and standing from 76.
     */
    protected static final int BASE_MOTION_1 = 12;
    protected static final int BASE_MOTION_2 = 76;
    protected static final int BASE_MOTION_END = 83;

    /**
     * Horizontal offsets for the enlarged sprites, indexed by battleSectionCnt in section02; its
     * 64 entries match the 64 frames of that section, and each value is added when enemyFlg is set
     * and subtracted otherwise.
     */
    protected static final float[] MOVE_UP_X = { 0.28f, 0.38f, 0.50f, 0.64f, 0.80f, 0.96f, 1.12f,
            1.26f, 1.36f, 1.40f, 1.36f, 1.32f, 1.24f, 1.16f, 1.12f, 1.08f, 1.08f, 1.12f, 1.16f,
            1.24f, 1.32f, 1.36f, 1.40f, 1.40f, 1.36f, 1.32f, 1.24f, 1.16f, 1.12f, 1.08f, 1.08f,
            1.12f, 1.16f, 1.24f, 1.16f, 1.12f, 1.08f, 1.08f, 1.12f, 1.16f, 1.24f, 1.16f, 1.12f,
            1.08f, 1.08f, 1.12f, 1.16f, 1.24f, 1.16f, 1.12f, 1.08f, 1.08f, 1.12f, 1.16f, 1.24f,
            1.32f, 1.40f, 1.48f, 1.56f, 1.64f, 1.72f, 1.80f, 1.88f, 1.96f };

    /**
     * Lift for the other unit, 64 entries indexed by battleSectionCnt; the repeated 0 to 0.3 arcs
     * give a bouncing rise, so battleSectionCnt must stay within 0 to 63 while section02 runs.
     */
    protected static final float[] MOVE_UP_Y = { 0, 0, 0, 0, 0, 0, 0, 0.14f, 0.24f, 0.3f, 0.24f,
            0.14f, 0, 0.14f, 0.24f, 0.3f, 0.3f, 0.24f, 0.14f, 0, 0.14f, 0.24f, 0.3f, 0.3f, 0.24f,
            0.14f, 0, 0.14f, 0.24f, 0.3f, 0.3f, 0.24f, 0.14f, 0, 0.14f, 0.24f, 0.3f, 0.24f, 0.14f,
            0, 0.14f, 0.24f, 0.3f, 0.24f, 0.14f, 0, 0.14f, 0.24f, 0.3f, 0.24f, 0.14f, 0, 0.14f,
            0.24f, 0.3f, 0.24f, 0.14f, 0, 0, 0, 0, 0, 0, 0 };

    @Override
    public void init() {
        super.init();
        // Assigns the inherited field; the static constant of the same name declared in this class
        // hides it, so code in AbstractMotion reading its own field gets 83 from here.
        super.BASE_MOTION_END = 83;
    }

    @Override
    public boolean critical(GL10 gl, UnitDto unitDto) {
        boolean endFlg = false;
        // A fresh Counter at the first frame restarts the particle bookkeeping that effect reads
        // through atkCounter.
        if (frameCnt == 0) {
            this.unitDto.atkCounter = new Counter();
        }

        if (frameCnt < BASE_MOTION_1) {
            section01(gl, unitDto);
        } else if (frameCnt < BASE_MOTION_2) {
            // Runs once, on the first frame of section02, before section02 reads battleSectionCnt.
            if (frameCnt == BASE_MOTION_1) {
                initMotionCnt();
                SoundUtil.battleSe(32);
            }
            section02(gl, unitDto);
        } else {
            // Clears the camera flag that section02 raised at battleSectionCnt 7.
            if (frameCnt == BASE_MOTION_2) {
                Global.battleDto.cameraMoveFlg = false;
            }
            stand(gl, this.unitDto);
            stand(gl, unitDto);
        }

        plusMotion();
        // Completion is reported once frameCnt, read after plusMotion, is at least 70, and stays
        // true on every later call.
        if(frameCnt >= 70) {
            endFlg = true;
        }
        return endFlg;
    }

    protected void section01(GL10 gl, UnitDto unitDto) {
        stand(gl, unitDto);
        GraphicUtil.setBasicTexture(
                gl, this.unitDto.battleX, this.unitDto.battleY, this.unitDto.battleUnitSizeX,
                this.unitDto.battleUnitSizeY, 0.0f, this.unitDto.texture,
                UnitUtil.getAtkMotionX(this.unitDto.enemyFlg),
                UnitUtil.getAtkMotionY(this.unitDto.battleMotionCnt),
                0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
    }

    protected void section02(GL10 gl, UnitDto unitDto) {

        // Damage falls on every eighth section count (7, 15, 23 and so on), and the amount rises
        // past 60: count 55 deals 12, count 63 deals 16.
        if (this.unitDto.battleSectionCnt % 8 == 7) {
            damage(this.unitDto.battleSectionCnt > 60 ? 16 : 12);
        }
        // Until count 7 the other unit just stands. From then on it is lifted by MOVE_UP_Y and
        // turned 45 degrees per count, for example 405 at count 9, or -405 when its enemyFlg is
        // false. Every third frame its last argument drops from 1.0 to 0.5.
        if (this.unitDto.battleSectionCnt < 7) {
            stand(gl, unitDto);
        } else {
            // The camera flag is raised on the first lifted frame.
            if (this.unitDto.battleSectionCnt == 7) {
                Global.battleDto.cameraMoveFlg = true;
            }
            GraphicUtil.setBasicTexture(
                    gl,
                    unitDto.battleX,
                    unitDto.battleY + MOVE_UP_Y[this.unitDto.battleSectionCnt],
                    unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, this.unitDto.battleSectionCnt
                            * (unitDto.enemyFlg ? 45.0f : -45.0f), unitDto.texture,
                    UnitUtil.getHitMotionX(unitDto.enemyFlg),
                    UnitUtil.getHitMotionY() + 0.03125f, 0.5f,
                    0.1875f, 1f, 1f, 1f,
                    frameCnt % 3 == 0 ? 0.5f : 1.0f);
        }

        // Particles are drawn after the other unit and before the acting unit's sprites.
        effect(gl);

        GraphicUtil.setBasicTexture(
                gl, this.unitDto.battleX, this.unitDto.battleY, this.unitDto.battleUnitSizeX,
                this.unitDto.battleUnitSizeY, 0.0f, this.unitDto.texture,
                UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY(3),
                0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);

        // The second enlarged sprite trails the lead one by four table steps. It starts at count
        // 5, so its index count - 4 is never below 1. It passes 0 where the lead sprite passes the
        // first of its four trailing 1.0 values.
        if (this.unitDto.battleSectionCnt > 4) {
            GraphicUtil.setBasicTexture(
                    gl,
                    this.unitDto.battleX
                            + (this.unitDto.enemyFlg ? MOVE_UP_X[this.unitDto.battleSectionCnt - 4] : -MOVE_UP_X[this.unitDto.battleSectionCnt - 4]),
                    this.unitDto.battleY - 0.1f, this.unitDto.battleUnitSizeX * 1.3f,
                    this.unitDto.battleUnitSizeY * 1.3f,
                    0f, this.unitDto.texture,
                    UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), 0.75f,
                    0.5f, 0.1875f, 0f, 1f, 1f, 1f);
        }

        // The lead sprite is 1.3 times the unit size, 0.1 lower, using texture row 0.75; at count
        // 9 the offset is 1.40, giving battleX + 1.40 with enemyFlg set and battleX - 1.40
        // otherwise.
        GraphicUtil.setBasicTexture(
                gl,
                this.unitDto.battleX
                        + (this.unitDto.enemyFlg ? MOVE_UP_X[this.unitDto.battleSectionCnt] : -MOVE_UP_X[this.unitDto.battleSectionCnt]),
                this.unitDto.battleY - 0.1f, this.unitDto.battleUnitSizeX * 1.3f,
                this.unitDto.battleUnitSizeY * 1.3f, 0.0f, this.unitDto.texture,
                UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), 0.75f,
                0.5f, 0.1875f, 1f, 1f, 1f, 1f);
    }

    protected boolean effect(GL10 gl) {
        float speed;
        int ii;

        // The first call after a new Counter builds a 400/30 system with texParticle012 and an end
        // count of 60.
        if (unitDto.atkCounter.effectCnt == 0) {
            unitDto.atkCounter.ps1 = new ParticleSystem(400, 30);
            unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle012;
            unitDto.atkCounter.effectEndCnt = 60;
        }

        if (unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt) {
            // Below the end count each call adds 10 particles: x is 0 when enemyFlg is set and 2
            // otherwise, y spreads over 1.55 to 2.95, z is under 0.25, and x velocity is up to 0.2
            // away from that edge.
            for (ii = 0; ii < 10; ii++) {
                float y = 2.25f + (CommonUtil.random.nextFloat() - 0.5f) * 1.4f;
                float z = CommonUtil.random.nextFloat() * 0.25f;
                speed = CommonUtil.random.nextFloat();
                unitDto.atkCounter.ps1.add((unitDto.enemyFlg ? 0 : 2), y,
                        z,
                        speed * (unitDto.enemyFlg ? 0.2f : -0.2f), 0,
                        0, 1.0f, CommonUtil.random.nextFloat() / 5);
            }

        }

        // particleEnd on the field's counter draws the particles and supplies the return value.
        return unitDto.atkCounter.particleEnd(gl);
    }
}
