/*
 * Plays a four-stage attack timed by frameCnt. It runs a 16-frame wind-up, then a 24-frame volley
 * in which the acting unit (the unitDto field) rises while shots slide out from it and damage the
 * other unit (the unitDto argument). A 38-frame stage follows, with the acting unit hovering and
 * raining diagonal shots, then a 7-frame descent before both stand. gunDtoList holds the shots as
 * UnitDto objects, with deadFlg marking dormant ones and dummyFlg marking shots that already
 * spawned a successor.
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

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Model 015
 */
public class UnitMotion015 extends AbstractMotion implements UnitMotion {

    private static final long serialVersionUID = 1L;

    /**
     * Stage thresholds: section01 below 16, section02 for 16 to 39, section03 for 40 to 77,
     * sectionEndEx for 78 to 84, then standing.
     */
    protected static final int MOTION_1 = 16;
    protected static final int MOTION_2 = 40;
    protected static final int MOTION_3 = 78;
    protected static final int BASE_MOTION_END = 85;

    /**
     * Lift for the acting unit in section02, 24 entries for that section's 24 frames. The first 10
     * are 0 because the attack pose is drawn until count 10.
     */
    protected static final float MOVE_UP_Y[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0.2f, 0.35f, 0.47f,
            0.57f, 0.65f, 0.67f, 0.72f, 0.75f, 0.77f, 0.77f, 0.75f, 0.72f, 0.7f, 0.70f };

    /**
     * Shot pool shared by section02 and effect2; each stage replaces the whole list, so the two
     * stages never touch each other's shots.
     */
    private List<UnitDto> gunDtoList;

    /**
     * sin of 60 degrees, about 0.866; effect2 divides by it, so a shot moves about 1.155 sideways
     * per unit it falls.
     */
    private float sin = (float) Math.sin(Math.PI / 3);

    @Override
    public void init() {
        super.init();
        // Assigns the inherited field, which the static constant of the same name declared here
        // hides.
        super.BASE_MOTION_END = 85;
    }

    @Override
    public boolean critical(GL10 gl, UnitDto unitDto) {
        boolean endFlg = false;

        // At frame 0 the volley pool gets 30 shots 0.2 ahead of the acting unit on the enemyFlg
        // side. Each is lowered by 0.10 to 0.23 and moves 0.1 or 0.2 per frame. Only the first
        // starts live; the rest stay dormant until section02 revives them.
        if (frameCnt == 0) {
            this.unitDto.atkCounter = new Counter();
            gunDtoList = new ArrayList<UnitDto>();
            for (int ii = 0; ii < 30; ii++) {
                float side = (CommonUtil.random.nextInt(14) + 10) * 0.01f;

                UnitDto gunDto = new UnitDto();
                gunDto.battleX = this.unitDto.battleX + (this.unitDto.enemyFlg ? 0.2f : -0.2f);
                gunDto.battleY = this.unitDto.battleY - side;
                gunDto.battleSpd = (CommonUtil.random.nextInt(2) + 1) * 0.1f;
                gunDto.deadFlg = true;
                if (ii == 0) {
                    gunDto.deadFlg = false;
                }
                gunDtoList.add(gunDto);
            }
        }

        // effect1 is called ahead of every branch, so its particle stream spans all stages.
        effect1(gl);
        if (frameCnt < MOTION_1) {
            section01(gl, unitDto);
        } else if (frameCnt < MOTION_2) {
            if (frameCnt == MOTION_1) {
                initMotionCnt();
                SoundUtil.battleSe(32);
            }
            section02(gl, unitDto);
        } else if (frameCnt < MOTION_3) {
            // Entering section03, the volley pool is discarded and initEffect builds 40 falling
            // shots; the camera flag stays raised until frame 78.
            if (frameCnt == MOTION_2) {
                initMotionCnt();
                SoundUtil.battleSe(32);
                Global.battleDto.cameraMoveFlg = true;
                gunDtoList = new ArrayList<UnitDto>();
                for (int ii = 0; ii < 40; ii++) {
                    UnitDto gunDto = initEffect(null);
                    gunDtoList.add(gunDto);
                }
            }
            section03(gl, unitDto);
        } else if (frameCnt < BASE_MOTION_END) {
            if (frameCnt == MOTION_3) {
                initMotionCnt();
                // Clears the camera flag raised at frame 40.
                Global.battleDto.cameraMoveFlg = false;
            }
            sectionEndEx(gl, unitDto);
        } else {
            stand(gl, this.unitDto);
            stand(gl, unitDto);
        }

        plusMotion();
        // Completion is reported once frameCnt, read after plusMotion, is at least 58.
        if(frameCnt >= 58) {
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
        // Three hits of 10, at section counts 10, 13 and 16.
        if (this.unitDto.battleSectionCnt == 10 || this.unitDto.battleSectionCnt == 13
                || this.unitDto.battleSectionCnt == 16) {
            damage(10);
        }

        stand(gl, unitDto);

        // Before count 10 the acting unit holds attack frame 3. From 10 it shows its move frames,
        // lifted by MOVE_UP_Y, for example 0.65 at count 14.
        if (this.unitDto.battleSectionCnt < 10) {
            GraphicUtil.setBasicTexture(
                    gl, this.unitDto.battleX, this.unitDto.battleY, this.unitDto.battleUnitSizeX,
                    this.unitDto.battleUnitSizeY, 0.0f, this.unitDto.texture,
                    UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), UnitUtil.getAtkMotionY(3),
                    0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
        } else {
            GraphicUtil.setBasicTexture(
                    gl, this.unitDto.battleX, this.unitDto.battleY
                            + MOVE_UP_Y[this.unitDto.battleSectionCnt], this.unitDto.battleUnitSizeX,
                    this.unitDto.battleUnitSizeY, 0.0f, this.unitDto.texture,
                    UnitUtil.getMoveMotionX(this.unitDto.enemyFlg),
                    UnitUtil.getMoveMotionY(this.unitDto.battleMotionCnt),
                    0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
        }

        // Each live shot is drawn 0.07 above its y and then moved battleSpd away from the acting
        // unit. aSide is its distance from the acting unit along that direction.
        for (UnitDto gunDto : gunDtoList) {
            if (gunDto.deadFlg) {
                continue;
            }
            GraphicUtil.setBasicTexture(
                    gl, gunDto.battleX, gunDto.battleY + 0.07f,
                    this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0.0f, this.unitDto.texture,
                    UnitUtil.getAtkMotionX(this.unitDto.enemyFlg), 0.75f,
                    0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);

            float aSide;

            if (this.unitDto.enemyFlg) {
                gunDto.battleX += gunDto.battleSpd;

                aSide = gunDto.battleX - this.unitDto.battleX;
            } else {
                gunDto.battleX -= gunDto.battleSpd;

                aSide = this.unitDto.battleX - gunDto.battleX;
            }
            // once a shot has travelled far enough, try to launch another one
            if (aSide >= 0.7f) {
                // A shot spawns at most one successor. It picks one random pool entry and revives
                // it only if it is dormant, then sets its own dummyFlg. If the pick is live,
                // nothing happens and it retries next frame. A 0.2-speed shot starts at aSide 0.2
                // and passes 0.7 on its third move. No spawning happens from count 16.
                if (!gunDto.dummyFlg && this.unitDto.battleSectionCnt < 16) {
                    UnitDto d = gunDtoList.get(CommonUtil.random.nextInt(gunDtoList.size()));
                    if (d.deadFlg) {
                        d.deadFlg = false;
                        gunDto.dummyFlg = true;
                    }
                }
            }
            // This test uses absolute world x, not distance from the acting unit. A shot past ±1.5
            // goes dormant back at the muzzle with dummyFlg cleared, so it can be revived again.
            if (Math.abs(gunDto.battleX) >= 1.5f) {
                gunDto.deadFlg = true;
                gunDto.battleX = this.unitDto.battleX + (this.unitDto.enemyFlg ? 0.2f : -0.2f);
                gunDto.dummyFlg = false;
            }
        }
    }

    protected void section03(GL10 gl, UnitDto unitDto) {
        // The other unit plays its damage motion with the flag set for the whole stage. The acting
        // unit hovers 0.7 higher, tilted 10 degrees (-10 when enemyFlg is set), with its frame
        // shifted 0.03125 in texture v.
        damageMotion(gl, unitDto, true);

        GraphicUtil.setBasicTexture(
                gl, this.unitDto.battleX, this.unitDto.battleY + 0.7f,
                this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY,
                (this.unitDto.enemyFlg ? -10.0f : 10.0f), this.unitDto.texture,
                UnitUtil.getAtkMotionX(this.unitDto.enemyFlg),
                UnitUtil.getAtkMotionY(this.unitDto.battleMotionCnt)
                        + 0.03125f, 0.5f,
                0.1875f, 1f, 1f, 1f, 1.0f);

        effect2(gl);
        // Damage of 10 at counts 4, 9, 14 and every fifth count after.
        if (this.unitDto.battleSectionCnt % 5 == 4) {
            damage(10);
        }
    }

    protected void sectionEndEx(GL10 gl, UnitDto unitDto) {
        stand(gl, unitDto);
        // The acting unit descends from 0.7 above battleY by 0.1 per section count; count 3 draws
        // it 0.4 above.
        GraphicUtil.setBasicTexture(gl, this.unitDto.battleX, this.unitDto.battleY + 0.7f - this.unitDto.battleSectionCnt * 0.1f, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0.0f, this.unitDto.texture, UnitUtil.getMoveMotionX(this.unitDto.enemyFlg), UnitUtil.getMoveMotionY(this.unitDto.battleMotionCnt),
                0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
    }

    protected boolean effect1(GL10 gl) {
        int ii;

        // The first call after a new Counter builds a 500/30 system with texParticle012 and an end
        // count of 80.
        if (unitDto.atkCounter.effectCnt == 0) {
            unitDto.atkCounter.ps1 = new ParticleSystem(500, 30);
            unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle012;
            unitDto.atkCounter.effectEndCnt = 80;
        }

        if (unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt) {
            // Below the end count each call adds 20 particles, each side chosen by a coin flip.
            // They come from x 0 with x velocity up to 0.35, or from x 2 with velocity down to
            // -0.35, over y 1.55 to 2.95, whatever enemyFlg is.
            for (ii = 0; ii < 20; ii++) {
                boolean b = CommonUtil.random.nextBoolean();

                if (b) {
                    unitDto.atkCounter.ps1.add(0,
                            2.25f + (CommonUtil.random.nextFloat() - 0.5f) * 1.4f,
                            CommonUtil.random.nextFloat() * 0.25f,
                            CommonUtil.random.nextFloat() * 0.35f, 0, 0,
                            CommonUtil.random.nextFloat() / 2, 1.0f);
                } else {
                    unitDto.atkCounter.ps1.add(2,
                            2.25f + (CommonUtil.random.nextFloat() - 0.5f) * 1.4f,
                            CommonUtil.random.nextFloat() * 0.25f,
                            CommonUtil.random.nextFloat() * -0.35f, 0, 0,
                            CommonUtil.random.nextFloat() / 2, 1.0f);
                }
            }
        }

        return unitDto.atkCounter.particleEnd(gl);
    }

    private UnitDto initEffect(UnitDto gun) {
        // A null argument creates a new shot; an existing shot is reset in place, which is how
        // effect2 respawns landed shots.
        if (gun == null) {
            gun = new UnitDto();
        }
        // The offsets are random steps: horizontal 0 to 1.9 by 0.1, height 1.5 to 2.45 by 0.05,
        // fall speed 0.04 to 0.18 by 0.01. For example, picks of 7, 4 and 3 give 0.7, 1.7 and
        // 0.07.
        float distanceHorizontal = CommonUtil.random.nextInt(20) * 0.1f;
        float distanceVertical = CommonUtil.random.nextInt(20) * 0.05f;
        float distanceVelocity = CommonUtil.random.nextInt(15) * 0.01f;

        // The horizontal offset is subtracted from battleX when enemyFlg is set and added
        // otherwise; effect2 then moves the shot the opposite way as it falls.
        float distance_h = (unitDto.enemyFlg ? -distanceHorizontal : distanceHorizontal);
        gun.battleX = unitDto.battleX + distance_h;

        // start position, used to move along the diagonal
        gun.attrV = gun.battleX;

        float distance_v = 1.5f + distanceVertical;
        gun.battleY = unitDto.battleY + distance_v;
        // attrU keeps the start y so effect2 can rebuild x from how far the shot has fallen.
        gun.attrU = gun.battleY;

        float distance_s = distanceVelocity + 0.04f;
        gun.battleSpd = distance_s;

        float distance_r = (unitDto.enemyFlg ? -40 : 40);
        // The tilt is -40 degrees when enemyFlg is set and 40 otherwise, matching the diagonal
        // direction.
        gun.battleRotate = distance_r;

        gun.deadFlg = false;

        return gun;
    }

    private void effect2(GL10 gl) {
        for (UnitDto gun : gunDtoList) {
            if (gun.deadFlg) {
                continue;
            }

            GraphicUtil.setBasicTexture(gl, gun.battleX, gun.battleY, unitDto.battleUnitSizeX,
                    unitDto.battleUnitSizeY, gun.battleRotate, unitDto.texture,
                    UnitUtil.getAtkMotionX(unitDto.enemyFlg),
                    0.75f,
                    0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);

            // x is recomputed from the start point rather than stepped, as attrV ± (attrU - y) /
            // sin; after falling 0.5 a shot sits about 0.577 from its start, toward greater x when
            // enemyFlg is set.
            gun.battleY -= gun.battleSpd;

            if (unitDto.enemyFlg) {
                gun.battleX = gun.attrV + (gun.attrU - gun.battleY) / sin;
            } else {
                gun.battleX = gun.attrV - (gun.attrU - gun.battleY) / sin;
            }

            // Shots at or below world y 1.3 are reset through initEffect until frameCnt reaches
            // BASE_MOTION_1, and retired after that.
            if (gun.battleY <= 1.3f) {
                if (frameCnt >= BASE_MOTION_1) {
                    gun.deadFlg = true;
                } else {
                    initEffect(gun);
                }
            }
        }
    }
}
