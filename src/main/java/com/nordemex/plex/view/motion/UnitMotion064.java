/*
 * Plays a critical attack where the attacker walks forward for 8 frames and then fires a
 * colour-cycling particle beam with sparks while damage is applied. critical picks the phase by
 * frame: section01 runs before frame 8, section02 runs from 8 through 84, and both units stand
 * from 85. The two particle systems and their textures live on the attacker's atkCounter. That
 * Counter is replaced on frame 0. effect fills it the first time it sees effectCnt at 0, adds
 * particles while effectCnt is below effectEndCnt, and draws through particleEnd on each call.
 * section02 turns camera movement on at section count 16 and off at 70.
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

public class UnitMotion064 extends AbstractMotion implements UnitMotion {

    private static final long serialVersionUID = 1L;

    /**
     * Serves both as the walk length in frames and, times 0.058, as the distance the beam phase
     * starts from.
     */
    protected static final int BASE_MOTION_1 = 8;

    protected static final int BASE_MOTION_END = 85;

    // ======================================================================
    // 初期化
    // ======================================================================
    public void init() {
        super.init();
        // The super qualifier reaches the inherited field that the static constant here hides.
        super.BASE_MOTION_END = 85;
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

        } else if (frameCnt < BASE_MOTION_END) {

            // Runs once on the first section02 frame, together with a sound cue; the same cue
            // plays again at section count 16.
            if (frameCnt == BASE_MOTION_1) {
                // カウンターリセット
                initMotionCnt();
                // SE再生
                SoundUtil.battleSe(34);
            }

            section02(gl, enemyDto);

        } else {

            stand(gl, this.unitDto);
            stand(gl, enemyDto);

        }

        plusMotion();

        // Returns true from frame 65, twenty frames before the stand phase at 85.
        return (frameCnt >= 65) ? true : exitFlg;
    }

    // ======================================================================
    // セクション1
    // ======================================================================
    protected void section01(GL10 gl, UnitDto enemyDto) {

        // The sprite moves 0.058 per section count, toward positive x for an enemy-side unit;
        // count 7 puts it 0.406 from battleX.
        stand(gl, enemyDto);

        GraphicUtil.setBasicTexture(gl,
                this.unitDto.battleX + ((this.unitDto.enemyFlg) ? this.unitDto.battleSectionCnt : -this.unitDto.battleSectionCnt) * 0.058F,
                this.unitDto.battleY,
                this.unitDto.battleUnitSizeX,
                this.unitDto.battleUnitSizeY,
                0F,
                this.unitDto.texture,
                UnitUtil.getMoveMotionX(this.unitDto.enemyFlg),
                UnitUtil.getMoveMotionY(this.unitDto.battleMotionCnt),
                0.500F,
                0.1875F,
                1F, 1F, 1F, 1F);

    }

    // ======================================================================
    // セクション2
    // ======================================================================
    protected void section02(GL10 gl, UnitDto enemyDto) {

        // カメラ移動
        if(this.unitDto.battleSectionCnt == 16) {
            // Camera movement stays on from count 16 to count 70; damageMotion is told to react
            // only after count 16.
            Global.battleDto.cameraMoveFlg = true;
            SoundUtil.battleSe(34);
        } else if(this.unitDto.battleSectionCnt == 70) {
            Global.battleDto.cameraMoveFlg = false;
        }

        // 被ダメモーション
        damageMotion(gl, enemyDto, (this.unitDto.battleSectionCnt > 16) ? true : false);

        // Starts where the walk ends, 8 × 0.058 = 0.464 from battleX. From count 16 the sprite
        // drifts back 0.006 per count measured from count 8, so it jumps 0.048 at once and holds
        // attack row 3.
        float x = this.unitDto.battleX
                + ((this.unitDto.enemyFlg) ? BASE_MOTION_1 : -BASE_MOTION_1) * 0.058F
                + ((this.unitDto.battleSectionCnt >= BASE_MOTION_1 + 8)
                    ? ((this.unitDto.enemyFlg) ? -0.006F : 0.006F) * (this.unitDto.battleSectionCnt - BASE_MOTION_1) : 0 );

        GraphicUtil.setBasicTexture(gl,
                x,
                this.unitDto.battleY,
                this.unitDto.battleUnitSizeX,
                this.unitDto.battleUnitSizeY,
                0F,
                this.unitDto.texture,
                UnitUtil.getAtkMotionX(this.unitDto.enemyFlg),
                UnitUtil.getAtkMotionY((this.unitDto.battleSectionCnt >= BASE_MOTION_1 + 8) ? 3 : this.unitDto.battleMotionCnt),
                0.500F,
                0.1875F,
                1F, 1F, 1F, 1F);

        // No beam or damage through count 12. The beam origin below drifts 0.006 per count from
        // count 0 with no count-16 step, so it is offset from the sprite and is drawn 0.13 lower.
        if(this.unitDto.battleSectionCnt <= BASE_MOTION_1 + 4 ){
            return;
        }
        // エフェクト
        effect(gl,
                this.unitDto.battleX
                    + ((this.unitDto.enemyFlg) ? BASE_MOTION_1 : -BASE_MOTION_1) * 0.058F
                    + ((this.unitDto.enemyFlg) ? -0.006F : 0.006F) * this.unitDto.battleSectionCnt,
                this.unitDto.battleY - 0.13F);

        // ダメージ
        if( (this.unitDto.battleSectionCnt % 7) == 2 ) {
            // Hits land where count % 7 is 2 past 12: counts 16, 23 through 58 use 10, and 65, 72
            // and later use 15.
            int power = 0;
            if(this.unitDto.battleSectionCnt > 60) {
                power = 15;
            } else {
                power = 10;
            }
            damage(power);
        }

    }

    // ======================================================================
    // エフェクト
    // ======================================================================
    protected boolean effect(GL10 gl, float x, float y) {

        // Built once per Counter; effectEndCnt 70 is the count after which no new particles are
        // added, while particleEnd still draws.
        if(this.unitDto.atkCounter.effectCnt == 0){
            this.unitDto.atkCounter.ps1 = new ParticleSystem(200, 5);
            this.unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle006;
            this.unitDto.atkCounter.ps2 = new ParticleSystem(400, 20);
            this.unitDto.atkCounter.texture2 = Global.battleInfoDto.texParticle001;
            this.unitDto.atkCounter.effectEndCnt = 70;
        }

        if(this.unitDto.atkCounter.effectCnt < this.unitDto.atkCounter.effectEndCnt){

            // Five sparks per call start 0.2 from x toward the walk direction. Their last three
            // arguments are random colour channels, and their fourth argument's sign follows
            // enemyFlg.
            for(int i = 0; i < 5; i++){
                this.unitDto.atkCounter.ps2.add(x + ((this.unitDto.enemyFlg) ? 0.2F : -0.2F),
                        y,
                        0.2F * CommonUtil.random.nextFloat(),
                        ((this.unitDto.enemyFlg) ? -0.3F : 0.3F) * CommonUtil.random.nextFloat(),
                        0.05F * (CommonUtil.random.nextFloat() - 0.5F),
                        CommonUtil.random.nextFloat(),
                        CommonUtil.random.nextFloat(),
                        CommonUtil.random.nextFloat());
            }

            // The beam colour steps every 10 counts through the seven colours named in the
            // comments. Each step adds a coloured particle 1.35 out and a white one 1.0 out on the
            // walk side, with the same arguments except the last three.
            if(this.unitDto.atkCounter.effectCnt < 10){ // 赤
                this.unitDto.atkCounter.ps1.add(x + ((this.unitDto.enemyFlg) ? 1.35F : -1.35F), y, 2.5F, 0, 0, 1, 0, 0);
                this.unitDto.atkCounter.ps1.add(x + ((this.unitDto.enemyFlg) ? 1.0F : -1.0F), y, 1.5F, 0, 0, 1, 1, 1);
            }else if(this.unitDto.atkCounter.effectCnt < 20){ // 橙
                this.unitDto.atkCounter.ps1.add(x + ((this.unitDto.enemyFlg) ? 1.35F : -1.35F), y, 2.5F, 0, 0, 1, 0.5F, 0);
                this.unitDto.atkCounter.ps1.add(x + ((this.unitDto.enemyFlg) ? 1.0F : -1.0F), y, 1.5F, 0, 0, 1, 1, 1);
            }else if(this.unitDto.atkCounter.effectCnt < 30){ // 黄
                this.unitDto.atkCounter.ps1.add(x + ((this.unitDto.enemyFlg) ? 1.35F : -1.35F), y, 2.5F, 0, 0, 1, 1, 0);
                this.unitDto.atkCounter.ps1.add(x + ((this.unitDto.enemyFlg) ? 1.0F : -1.0F), y, 1.5F, 0, 0, 1, 1, 1);
            }else if(this.unitDto.atkCounter.effectCnt < 40){ // 緑
                this.unitDto.atkCounter.ps1.add(x + ((this.unitDto.enemyFlg) ? 1.35F : -1.35F), y, 2.5F, 0, 0, 0, 1, 0);
                this.unitDto.atkCounter.ps1.add(x + ((this.unitDto.enemyFlg) ? 1.0F : -1.0F), y, 1.5F, 0, 0, 1, 1, 1);
            }else if(this.unitDto.atkCounter.effectCnt < 50){ // 水
                this.unitDto.atkCounter.ps1.add(x + ((this.unitDto.enemyFlg) ? 1.35F : -1.35F), y, 2.5F, 0, 0, 0, 1, 1);
                this.unitDto.atkCounter.ps1.add(x + ((this.unitDto.enemyFlg) ? 1.0F : -1.0F), y, 1.5F, 0, 0, 1, 1, 1);
            }else if(this.unitDto.atkCounter.effectCnt < 60){ // 青
                this.unitDto.atkCounter.ps1.add(x + ((this.unitDto.enemyFlg) ? 1.35F : -1.35F), y, 2.5F, 0, 0, 0, 0, 1);
                this.unitDto.atkCounter.ps1.add(x + ((this.unitDto.enemyFlg) ? 1.0F : -1.0F), y, 1.5F, 0, 0, 1, 1, 1);
            }else if(this.unitDto.atkCounter.effectCnt < 70){ // 紫
                this.unitDto.atkCounter.ps1.add(x + ((this.unitDto.enemyFlg) ? 1.35F : -1.35F), y, 2.5F, 0, 0, 1, 0, 1);
                this.unitDto.atkCounter.ps1.add(x + ((this.unitDto.enemyFlg) ? 1.0F : -1.0F), y, 1.5F, 0, 0, 1, 1, 1);
            }
        }

        // section02 ignores this return value; the call is needed for the draw.
        return this.unitDto.atkCounter.particleEnd(gl);
    }

}
