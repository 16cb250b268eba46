/*
 * Plays a single-stage attack for frames below 80, after which both units stand. The acting unit
 * (the unitDto field) cycles its attack frames. The other unit (the unitDto argument) plays
 * damageMotion, with its flag false until section count 12 and true after. effect, called each
 * frame from section01, fires five timed particle volleys, each followed by damage. From count 44
 * it streams particles further ahead and deals repeated smaller damage. The camera flag is raised
 * at count 50 and cleared at 70.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.Counter;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.gl.ParticleSystem;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import javax.microedition.khronos.opengles.GL10;

/**
 * Model 016
 */
public class UnitMotion016 extends AbstractMotion implements UnitMotion {

    private static final long serialVersionUID = 1L;

    /**
     * Both thresholds are 80, so section01 covers frames 0 to 79 and standing starts at frame 80.
     */
    protected static final int BASE_MOTION_1 = 80;
    protected static final int BASE_MOTION_END = 80;

    @Override
    public void init() {
        super.init();
        // Assigns the inherited field, which the static constant of the same name declared here
        // hides.
        super.BASE_MOTION_END = 80;
    }

    @Override
    public boolean critical(GL10 gl, UnitDto unitDto) {
        boolean endFlg = false;
        if (frameCnt == 0) {
            // A fresh Counter at the first frame restarts the particle bookkeeping that effect
            // reads.
            this.unitDto.atkCounter = new Counter();
        }

        if (frameCnt < BASE_MOTION_1) {
            section01(gl, unitDto);
        } else {
            stand(gl, this.unitDto);
            stand(gl, unitDto);
        }

        plusMotion();
        // Completion is reported once frameCnt, read after plusMotion, is at least 60.
        if(frameCnt >= 60) {
            endFlg = true;
        }
        return endFlg;
    }

    protected void section01(GL10 gl, UnitDto unitDto) {
        if (this.unitDto.battleSectionCnt == 50) {
            Global.battleDto.cameraMoveFlg = true;
        } else if (this.unitDto.battleSectionCnt == 70) {
            Global.battleDto.cameraMoveFlg = false;
        }
        damageMotion(gl, unitDto, (this.unitDto.battleSectionCnt > 12 ? true : false));

        // The attack frame follows battleMotionCnt until count 48, then frame 0 is held.
        GraphicUtil.setBasicTexture(
                gl, this.unitDto.battleX, this.unitDto.battleY, this.unitDto.battleUnitSizeX,
                this.unitDto.battleUnitSizeY, 0.0f, this.unitDto.texture,
                UnitUtil.getAtkMotionX(this.unitDto.enemyFlg),
                this.unitDto.battleSectionCnt < 48 ? UnitUtil.getAtkMotionY(this.unitDto.battleMotionCnt)
                        : UnitUtil.getAtkMotionY(0),
                0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);

        // Particles originate 0.1 ahead of the acting unit on the enemyFlg side and 0.1 below it.
        effect(gl, this.unitDto.battleX + (this.unitDto.enemyFlg ? 0.1f : -0.1f), this.unitDto.battleY - 0.1f);
    }

    protected boolean effect(GL10 gl, float x, float y) {
        // The first call after a new Counter builds a 300/10 system with texParticle006 and an end
        // count of 80.
        if (unitDto.atkCounter.effectCnt == 0) {
            unitDto.atkCounter.ps1 = new ParticleSystem(300, 10);
            unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle006;
            unitDto.atkCounter.effectEndCnt = 80;
        }

        if (unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt) {
            // Volleys fire every 6 counts from 12 to 36. Each adds two pairs of particles, third
            // argument 0.7 and 0.6, with x velocity 0.3 toward the enemyFlg side, and plays sound
            // 22.
            if (this.unitDto.battleSectionCnt == 12 || this.unitDto.battleSectionCnt == 18
                    || this.unitDto.battleSectionCnt == 24 || this.unitDto.battleSectionCnt == 30
                    || this.unitDto.battleSectionCnt == 36) {
                unitDto.atkCounter.ps1.add(x, y, 0.7f,
                        (unitDto.enemyFlg ? 0.3f : -0.3f), 0, 1, 0.5f, 0);
                unitDto.atkCounter.ps1.add(x, y, 0.7f,
                        (unitDto.enemyFlg ? 0.3f : -0.3f), 0, 1, 0.5f, 0);

                unitDto.atkCounter.ps1.add(x, y, 0.6f,
                        (unitDto.enemyFlg ? 0.3f : -0.3f), 0, 1, 1, 1);
                unitDto.atkCounter.ps1.add(x, y, 0.6f,
                        (unitDto.enemyFlg ? 0.3f : -0.3f), 0, 1, 1, 1);

                SoundUtil.battleSe(22);
            }
            // Each volley's damage lands three counts later, at 15 to 39: five hits of 8.
            if (this.unitDto.battleSectionCnt == 15 || this.unitDto.battleSectionCnt == 21
                    || this.unitDto.battleSectionCnt == 27 || this.unitDto.battleSectionCnt == 33
                    || this.unitDto.battleSectionCnt == 39) {
                damage(8);
            }

            // From count 44 each call adds two particles 1.5 and 1.4 ahead. It deals 5 damage on
            // counts divisible by 3: 45, 48, 51 and so on.
            if (this.unitDto.battleSectionCnt >= 44) {
                unitDto.atkCounter.ps1.add(x + (unitDto.enemyFlg ? 1.5f : -1.5f), y, 3f, 0, 0, 1, 0.5f, 0);
                unitDto.atkCounter.ps1.add(x + (unitDto.enemyFlg ? 1.4f : -1.4f), y, 2.5f, 0, 0, 1, 1, 1);
                if (this.unitDto.battleSectionCnt % 3 == 0) {
                    damage(5);
                }
            }
        }

        return unitDto.atkCounter.particleEnd(gl);
    }
}
