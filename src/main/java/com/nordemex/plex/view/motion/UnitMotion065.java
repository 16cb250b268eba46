/*
 * Plays a critical attack in which particles rise at the enemy's position while the attacker holds
 * its attack pose and damage comes at an increasing rate. critical calls section01 before frame
 * 75. section01 draws both units and calls effect with the enemy's coordinates on every call. From
 * frame 75 both units stand, and camera movement, which effect turns on at effect count 30, is
 * turned off. A Counter created on frame 0 holds both particle systems, which effect builds when
 * effectCnt is 0.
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

public class UnitMotion065 extends AbstractMotion implements UnitMotion {

    private static final long serialVersionUID = 1L;

    protected static final int BASE_MOTION_1 = 75;

    protected static final int BASE_MOTION_END = 80;

    // ======================================================================
    // 初期化
    // ======================================================================
    public void init() {
        super.init();
        super.BASE_MOTION_END = 80;
    }

    // ======================================================================
    // メイン
    // ======================================================================
    public boolean critical(GL10 gl, UnitDto enemyDto) {

        boolean exitFlg = false;

        if (frameCnt == 0) {
            // カウンター初期化
            this.unitDto.atkCounter = new Counter();
        }

        if (frameCnt < BASE_MOTION_1) {

            section01(gl, enemyDto);

        } else {

            // カメラ移動停止
            if (frameCnt == BASE_MOTION_1) {
                Global.battleDto.cameraMoveFlg = false;
            }

            stand(gl, this.unitDto);
            stand(gl, enemyDto);

        }

        plusMotion();

        // Returns true from frame 55, twenty frames before section01 stops running.
        return (frameCnt >= BASE_MOTION_1 - 20) ? true : exitFlg;
    }

    // ======================================================================
    // セクション1
    // ======================================================================
    protected void section01(GL10 gl, UnitDto enemyDto) {

        // 被ダメモーション
        damageMotion(gl, enemyDto, true);

        // The attack frame follows battleMotionCnt until section count 48, then holds row 0.
        GraphicUtil.setBasicTexture(gl,
                this.unitDto.battleX,
                this.unitDto.battleY,
                this.unitDto.battleUnitSizeX,
                this.unitDto.battleUnitSizeY,
                0F,
                this.unitDto.texture,
                UnitUtil.getAtkMotionX(this.unitDto.enemyFlg),
                UnitUtil.getAtkMotionY((this.unitDto.battleSectionCnt < 48) ? this.unitDto.battleMotionCnt : 0),
                0.500F,
                0.1875F,
                1F, 1F, 1F, 1F);

        // エフェクト
        effect(gl, enemyDto.battleX, enemyDto.battleY);

        // Damage of 4 lands at counts 13, 18, 23 and 28, where count % 5 is 3. Past count 30 it
        // becomes 6 on every third count: 33, 36 and later.
        if(this.unitDto.battleSectionCnt > 30) {
            if(this.unitDto.battleSectionCnt % 3 == 0){
                damage(6);
            }
        } else if(this.unitDto.battleSectionCnt > 8) {
            if(this.unitDto.battleSectionCnt % 5 == 3){
                damage(4);
            }
        }
    }

    // ======================================================================
    // エフェクト
    // ======================================================================
    protected boolean effect(GL10 gl, float x, float y) {

        // effectEndCnt 60 is the count after which no new particles are added; drawing continues
        // through particleEnd.
        if(this.unitDto.atkCounter.effectCnt == 0) {
            this.unitDto.atkCounter.ps1 = new ParticleSystem(300, 30);
            this.unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle005;
            this.unitDto.atkCounter.ps2 = new ParticleSystem(500, 40);
            this.unitDto.atkCounter.texture2 = Global.battleInfoDto.texParticle001;
            this.unitDto.atkCounter.effectEndCnt = 60;
        }

        // The sound plays at effect count 8, and camera movement starts at 30; critical stops it
        // at frame 75.
        if(this.unitDto.atkCounter.effectCnt == 8) {
            SoundUtil.battleSe(24);
        }

        if(this.unitDto.atkCounter.effectCnt == 30) {
            Global.battleDto.cameraMoveFlg = true;
        }
        if(this.unitDto.atkCounter.effectCnt < this.unitDto.atkCounter.effectEndCnt){

            // Five white particles per call, spread ±0.25 around x and placed 0.35 below the
            // enemy's y.
            for(int i = 0; i < 5; i++){
                this.unitDto.atkCounter.ps1.add(
                        x + 0.5F * (float)(CommonUtil.random.nextFloat() - 0.5F),
                        y - 0.35F,
                        0.3F * CommonUtil.random.nextFloat(),
                        0, 0.1F * CommonUtil.random.nextFloat(),
                        1, 1, 1);
            }

            // 時間経過で横方向の広がりを大きくする
            for(int i = 0; i < 10; i++){
                // The horizontal spread is effectCnt × 0.03 wide. At count 20, a random 0.75 gives
                // x + 0.25 × 0.6 = x + 0.15; at count 0 all ten start exactly at x.
                this.unitDto.atkCounter.ps2.add(
                        x + (CommonUtil.random.nextFloat() - 0.5F) * (this.unitDto.atkCounter.effectCnt * 0.03F),
                        y - 0.35F,
                        0.7F * CommonUtil.random.nextFloat(),
                        0, 0.3F * CommonUtil.random.nextFloat(),
                        1, 0.5F, 0.3F);
            }
        }

        // section01 ignores this result; the call is what draws the particles.
        return this.unitDto.atkCounter.particleEnd(gl);
    }

}
