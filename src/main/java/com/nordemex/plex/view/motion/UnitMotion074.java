/*
 * Plays a ranged attack as one frame-driven sequence over frames 0 to 79, after which both units
 * stand. On frame 0, critical resets the attack counter and builds a pool of 20 projectile DTOs,
 * with only the first one live. Each frame before 80, section01 draws the effect, sounds, damage,
 * the shooter and every live projectile. Projectiles refill the stream themselves: once one has
 * travelled far enough, it wakes a random sleeping one. The particle systems live on
 * unitDto.atkCounter, so critical must run frame 0 before effect reads them.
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
 * ユニット用射撃モーション
 */
public class UnitMotion074 extends AbstractMotion implements UnitMotion {

    /** シリアルID */
    private static final long serialVersionUID = 1L;

    /** 基本モーション終了 */
    protected static final int BASE_MOTION_END = 80;

    /** 矢DTOリスト */
    private List<UnitDto> arrowDtoList;

    /* (非 Javadoc)
     * 基本モーション終了値を変更
     */
    @Override
    public void init() {
        // The base class is initialised first, and then its copy of BASE_MOTION_END is overwritten
        // with this class's 80, so the inherited frame logic uses this motion's length.
        super.init();
        super.BASE_MOTION_END = BASE_MOTION_END;
    }

    /* (非 Javadoc)
     * 攻撃
     * @see com.nordemex.plex.view.motion.UnitMotion#critical(javax.microedition.khronos.opengles.GL10, com.nordemex.plex.dto.UnitDto)
     */
    @Override
    public boolean critical(GL10 gl, UnitDto enemyDto) {

        // Frame 0 is the only setup point, so the counter and projectile pool are rebuilt on each
        // new run of the motion.
        if(this.frameCnt == 0) {
            unitDto.atkCounter = new Counter();
            this.arrowDtoList = new ArrayList<UnitDto>();
            for(int i=0; i<20; i++) {
                // nextInt(14) gives 0 to 13, so tmp ranges from 0.10 to 0.23; each projectile gets
                // its own fixed height below the shooter, which it keeps when it is reused.
                float tmp = (CommonUtil.random.nextInt(14) + 10) * 0.01f;
                UnitDto dto = new UnitDto();
                if(unitDto.enemyFlg) {
                    // Projectiles of an enemy unit start 0.2 to the right and fly right; the
                    // others start 0.2 to the left and fly left.
                    dto.battleX = unitDto.battleX + 0.2f;
                } else {
                    dto.battleX = unitDto.battleX - 0.2f;
                }
                dto.battleY = unitDto.battleY - tmp;
                // nextInt(2) + 1 is 1 or 2, so the speed per frame is 0.1 or 0.2.
                dto.battleSpd = (CommonUtil.random.nextInt(2) + 1) * 0.1f;
                // All but index 0 start asleep; section01 wakes them later one at a time.
                dto.deadFlg = true;
                if(i == 0) {
                    dto.deadFlg = false;
                }
                this.arrowDtoList.add(dto);
            }
        }

        // Drawing goes to section01 only while frameCnt is below 80; after that both units are
        // drawn standing.
        if(this.frameCnt < BASE_MOTION_END) {
            section01(gl, enemyDto);
        } else {
            stand(gl, this.unitDto);
            stand(gl, enemyDto);
        }

        this.plusMotion();

        // カメラワーク設定
        if(this.frameCnt == 30) {
            // The camera flag is on for frames 30 to 69.
            Global.battleDto.cameraMoveFlg = true;
        } else if (this.frameCnt == 70) {
            Global.battleDto.cameraMoveFlg = false;
        }

        // The motion reports done from frame 60 on, even though drawing continues until frame 80.
        if (this.frameCnt < 60) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * 射撃
     * @param gl GL
     * @param enemyDto 敵ユニットDTO
     */
    protected void section01(GL10 gl, UnitDto enemyDto) {
        // The effect is anchored 0.4 in front of the shooter, shifted left for an enemy and right
        // otherwise, and 0.3 below it.
        float x = this.unitDto.battleX + ((this.unitDto.enemyFlg) ? -0.4f : 0.4f);
        this.effect(gl, x, this.unitDto.battleY - 0.3f);
        this.damageMotion(gl, enemyDto, true);
        // The sound plays four times, every 16 section frames.
        if (this.unitDto.battleSectionCnt == 16
                || this.unitDto.battleSectionCnt == 32
                || this.unitDto.battleSectionCnt == 48
                || this.unitDto.battleSectionCnt == 64) {
            SoundUtil.battleSe(37);
        }
        // Damage lands on section frames 3, 8, 13 and so on, every 5 frames. For example, frame 58
        // deals 6 and frame 63 deals 7, because 60 is the threshold.
        if (this.unitDto.battleSectionCnt % 5 == 3) {
            this.damage(this.unitDto.battleSectionCnt >= 60 ? 7 : 6);
        }
        // The firing pose is drawn through section frame 80; beyond that the shooter falls back to
        // its standing frame.
        if (this.unitDto.battleSectionCnt <= BASE_MOTION_END) {
            float unitSizeX = this.unitDto.battleUnitSizeX;
            float unitSizeY = this.unitDto.battleUnitSizeY;
            int texture = this.unitDto.texture;
            float texStartX = UnitUtil.getAtkMotionX(this.unitDto.enemyFlg);
            float texStartY = UnitUtil.getAtkMotionY(this.unitDto.battleMotionCnt);
            float texSizeX = 0.5f;
            float texSizeY = 0.1875f;
            float alpha = 1.0f;
            float extend = 1.0f;
            float reversal = 1.0f;
            float degree = 1.0f;
            GraphicUtil.setBasicTexture(gl, this.unitDto.battleX, this.unitDto.battleY, unitSizeX, unitSizeY, 0f, texture,
                    texStartX, texStartY, texSizeX, texSizeY, alpha, extend, reversal, degree);
        } else {
            stand(gl, this.unitDto);
        }

        // Sleeping projectiles are skipped, so a projectile is only drawn and moved after
        // something has woken it.
        for (UnitDto dto : this.arrowDtoList) {
            if(dto.deadFlg) {
                continue;
            }
            int texture = this.unitDto.texture;
            float texStartX = UnitUtil.getAtkMotionX(this.unitDto.enemyFlg);
            float texStartY = 0.75f;
            float texSizeX = 0.5f;
            float texSizeY = 0.1875f;
            float alpha = 1.0f;
            float extend = 1.0f;
            float reversal = 1.0f;
            float degree = 1.0f;
            GraphicUtil.setBasicTexture(gl, dto.battleX, dto.battleY, this.unitDto.battleUnitSizeX, this.unitDto.battleUnitSizeY, 0f, texture,
                    texStartX, texStartY, texSizeX, texSizeY, alpha, extend, reversal, degree);
            // distance is measured after the move, so it grows by battleSpd each frame. For a
            // non-enemy unit with speed 0.1, it goes 0.3, 0.4 and so on from the 0.2 spawn offset,
            // reaching 0.7 on the fifth move.
            float distance;
            if(this.unitDto.enemyFlg) {
                dto.battleX += dto.battleSpd;
                distance = dto.battleX - this.unitDto.battleX;
            } else {
                dto.battleX -= dto.battleSpd;
                distance = this.unitDto.battleX - dto.battleX;
            }
            // A projectile tries to wake one random pool entry per frame. dummyFlg is set only
            // when the pick was asleep, so each flight wakes at most one other projectile. A miss
            // on a live entry is retried next frame. No new ones are woken from section frame 70
            // on.
            if (distance >= 0.7f && !dto.dummyFlg && this.unitDto.battleSectionCnt < 70) {
                UnitDto d = this.arrowDtoList.get(CommonUtil.random.nextInt(this.arrowDtoList.size()));
                if(d.deadFlg) {
                    d.deadFlg = false;
                    dto.dummyFlg = true;
                }
            }
            // A projectile leaving the ±2.0 range goes back to sleep at its spawn x, and its
            // dummyFlg is cleared so it can wake another on its next flight.
            if(Math.abs(dto.battleX) >= 2.0f) {
                dto.deadFlg = true;
                if(this.unitDto.enemyFlg) {
                    dto.battleX = this.unitDto.battleX + 0.2f;
                } else {
                    dto.battleX = this.unitDto.battleX - 0.2f;
                }
                dto.dummyFlg = false;
            }
        }

    }



    /**
     * エフェクト表示
     * @param gl
     * @param x
     * @param y
     * @return 完了
     */
    protected boolean effect(GL10 gl, float x, float y) {

        // 初期化
        if (this.unitDto.atkCounter.effectCnt == 0) {
            // The particle systems and textures are created on the counter's first effect frame,
            // and emission stops at 70, ten frames before the motion ends.
            this.unitDto.atkCounter.ps1 = new ParticleSystem(300, 20);
            this.unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle002;
            this.unitDto.atkCounter.ps2 = new ParticleSystem(300, 15);
            this.unitDto.atkCounter.texture2 = Global.battleInfoDto.texParticle001;
            this.unitDto.atkCounter.effectEndCnt = BASE_MOTION_END - 10;
        }

        // SE
        if(this.unitDto.atkCounter.effectCnt == 8) {
            // The shot sound plays once, on effect frame 8.
            SoundUtil.battleSe(31);
        }

        // particle用処理
        if (this.unitDto.atkCounter.effectCnt < this.unitDto.atkCounter.effectEndCnt) {
            // Each of the 3 passes adds 9 particles, 6 to ps1 and 3 to ps2, at three points: x,
            // x±0.4 and x±0.8 toward the projectiles' side. That makes 27 particles per frame.
            int num = 3;
            // Particle #1
            for (int i = 0; i < num; i++) {
                // The horizontal velocity is random up to 0.2 in the direction the projectiles
                // travel. The near point uses a fifth argument of 0, while the farther points use
                // random values up to 0.02 and 0.05.
                this.unitDto.atkCounter.ps1.add(x,
                        y + 0.0f + CommonUtil.random.nextFloat() * 0.1f,
                        0.0f + CommonUtil.random.nextFloat() * 0.5f,
                        CommonUtil.random.nextFloat() * ((this.unitDto.enemyFlg) ? 0.2f : -0.2f), 0.0f, 0.1f, 0.2f, 0.8f);
                this.unitDto.atkCounter.ps1.add(x,
                        y + 0.0f + CommonUtil.random.nextFloat() * 0.1f,
                        0.0f + CommonUtil.random.nextFloat() * 0.2f,
                        CommonUtil.random.nextFloat() * ((this.unitDto.enemyFlg) ? 0.2f : -0.2f), 0.0f, 1.0f, 1.0f, 1.0f);
                // Particle #2
                this.unitDto.atkCounter.ps2.add(x,
                        y + 0.0f + CommonUtil.random.nextFloat() * 0.1f,
                        0.0f + CommonUtil.random.nextFloat() * 0.3f,
                        CommonUtil.random.nextFloat() * ((this.unitDto.enemyFlg) ? 0.2f : -0.2f), 0.0f, 0.1f, 0.2f, 0.8f);

                // Particle #1
                this.unitDto.atkCounter.ps1.add(x + ((this.unitDto.enemyFlg) ? 0.4f : -0.4f),
                        y + 0.0f + CommonUtil.random.nextFloat() * 0.1f,
                        0.0f + CommonUtil.random.nextFloat() * 0.5f,
                        CommonUtil.random.nextFloat() * ((this.unitDto.enemyFlg) ? 0.2f : -0.2f),
                        CommonUtil.random.nextFloat() * 0.02f, 0.1f, 0.2f, 0.8f);
                this.unitDto.atkCounter.ps1.add(x + ((this.unitDto.enemyFlg) ? 0.4f : -0.4f),
                        y + 0.0f + CommonUtil.random.nextFloat() * 0.1f,
                        0.0f + CommonUtil.random.nextFloat() * 0.2f,
                        CommonUtil.random.nextFloat() * ((this.unitDto.enemyFlg) ? 0.2f : -0.2f),
                        CommonUtil.random.nextFloat() * 0.02f, 1.0f, 1.0f, 1.0f);
                // Particle #2
                this.unitDto.atkCounter.ps2.add(x + ((this.unitDto.enemyFlg) ? 0.4f : -0.4f),
                        y + 0.0f + CommonUtil.random.nextFloat() * 0.1f,
                        0.0f + CommonUtil.random.nextFloat() * 0.3f,
                        CommonUtil.random.nextFloat() * ((this.unitDto.enemyFlg) ? 0.2f : -0.2f),
                        CommonUtil.random.nextFloat() * 0.02f, 0.1f, 0.2f, 0.8f);

                // Particle #1
                this.unitDto.atkCounter.ps1.add(x + ((this.unitDto.enemyFlg) ? 0.8f : -0.8f),
                        y + 0.0f + CommonUtil.random.nextFloat() * 0.1f,
                        0.0f + CommonUtil.random.nextFloat() * 0.5f,
                        CommonUtil.random.nextFloat() * ((this.unitDto.enemyFlg) ? 0.2f : -0.2f),
                        CommonUtil.random.nextFloat() * 0.05f, 0.1f, 0.2f, 0.8f);
                this.unitDto.atkCounter.ps1.add(x + ((this.unitDto.enemyFlg) ? 0.8f : -0.8f),
                        y + 0.0f + CommonUtil.random.nextFloat() * 0.1f,
                        0.0f + CommonUtil.random.nextFloat() * 0.2f,
                        CommonUtil.random.nextFloat() * ((this.unitDto.enemyFlg) ? 0.2f : -0.2f),
                        CommonUtil.random.nextFloat() * 0.05f, 1.0f, 1.0f, 1.0f);
                // Particle #2
                this.unitDto.atkCounter.ps2.add(x + ((this.unitDto.enemyFlg) ? 0.8f : -0.8f),
                        y + 0.0f + CommonUtil.random.nextFloat() * 0.1f,
                        0.0f + CommonUtil.random.nextFloat() * 0.3f,
                        CommonUtil.random.nextFloat() * ((this.unitDto.enemyFlg) ? 0.2f : -0.2f),
                        CommonUtil.random.nextFloat() * 0.05f, 0.1f, 0.2f, 0.8f);

            }
        }

        // The result of particleEnd is handed back, but section01 does not use it.
        return this.unitDto.atkCounter.particleEnd(gl);

    }


}
