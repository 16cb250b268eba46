/*
 * Plays unit 35's critical attack as a frame-driven animation: critical() is called once per
 * frame, picks a section by frameCnt, and draws the attacker, the target and up to four gun
 * sprites through GraphicUtil. The gun sprites live in gunDtoList. They are created hidden at
 * frame 0, placed one by one during the first section and drawn in the later sections. In the last
 * section each is hidden again as it bursts through effect(). The particle state for those bursts
 * sits in the Counter on unitDto.atkCounter, shared by every effect() call of the attack.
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
 * ユニット35番のモーション
 */
public class UnitMotion035 extends AbstractMotion implements UnitMotion {

    /** シリアルバージョンUID */
    private static final long serialVersionUID = 1L;
    /** ベースモーション位置2 */
    protected static final int BASE_MOTION_2 = 36;
    /** ベースモーション位置3 */
    protected static final int BASE_MOTION_3 = 49;
    /** ベースモーション位置終了 */
    protected static final int BASE_MOTION_END = 89;
    /** 絶命時上昇セクションX座標 */
    protected static final float[] SECTION_UP_X = {0.03f, 0.06f, 0.09f, 0.12f, 0.15f, 0.18f};
    /** 絶命時上昇セクションY座標 */
    protected static final float[] SECTION_UP_Y = {0.1f, 0.16f, 0.18f, 0.16f, 0.10f, 0.00f};

    /** 銃のDTOリスト */
    private List<UnitDto> gunDtoList;

    /** 
     * 初期化
     */
    @Override
    public void init() {
        super.init();
        // Copies this class's end frame 89 into the superclass's BASE_MOTION_END field, so
        // base-class code that reads that field uses 89.
        super.BASE_MOTION_END = BASE_MOTION_END;
    }

    /** 
     * モーション
     */
    @Override
    public boolean critical(GL10 gl, UnitDto targetDto) {
        // Frame 0 gives effect() a fresh Counter and creates four gun entries with deadFlg set, so
        // gunMotion() skips each one until section1ex() places it.
        if (this.frameCnt == 0) {
            unitDto.atkCounter = new Counter();
            gunDtoList = new ArrayList<UnitDto>();
            for (int i = 0; i < 4; i++) {
                UnitDto dto = new UnitDto();
                dto.deadFlg = true;
                gunDtoList.add(dto);
            }
        }

        // 攻撃
        if (this.frameCnt < BASE_MOTION_1) {

            // Covers frames 0 up to the inherited BASE_MOTION_1: the base approach from section1()
            // plus gun placement.
            section1ex(gl, targetDto);

        // 攻撃ヒット
        } else if (this.frameCnt < BASE_MOTION_2) {

            if (this.frameCnt == BASE_MOTION_1) {
                // Each section boundary calls initMotionCnt() before drawing, and the count
                // thresholds inside each section method are read against battleSectionCnt as it
                // stands after that call.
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
                initMotionCnt();
                // Turns camera movement on for the final section; sectionEndEx() turns it off
                // again when battleSectionCnt reaches 35.
                Global.battleDto.cameraMoveFlg = true;
            }

            sectionEndEx(gl, targetDto);

        // 終了
        } else {
            // From frame 89 onward both units are only drawn standing.
            stand(gl, unitDto);
            stand(gl, targetDto);
        }

        plusMotion();
        // Reports completion from frame 74 onward, which falls inside the final section (frames 49
        // to 88), before the sprites settle into the standing frames at 89.
        return this.frameCnt >= 74;
    }

    /**
     * 拡張セクション1
     * @param gl
     * @param targetDto
     */
    protected void section1ex(GL10 gl, UnitDto targetDto) {

        // Guns already placed are drawn before section1(), so the base section's sprites are drawn
        // over them.
        gunMotion(gl);

        // ベースクラス
        section1(gl, targetDto);

        // A gun is placed on every third count from 5: counts 5, 8, 11 and 14 map through (cnt -
        // 5) / 3 to indices 0 to 3. At count 8, for example, gun 1 sits 8 * 0.058 = 0.464 from
        // battleX (positive when enemyFlg is set, negative otherwise) and 0.25 below the unit.
        if (unitDto.battleSectionCnt >= 5 && unitDto.battleSectionCnt % 3 == 0) {
            UnitDto gunDto = gunDtoList.get((unitDto.battleSectionCnt - 5) / 3);
            gunDto.battleX = unitDto.battleX + (unitDto.enemyFlg ? unitDto.battleSectionCnt : -unitDto.battleSectionCnt) * 0.058f;
            gunDto.battleY = unitDto.battleY - 0.25f;
            // Clearing deadFlg is what makes gunMotion() and sectionEndEx() draw this gun from now
            // on.
            gunDto.deadFlg = false;
        }
    }

    /**
     * 銃モーション
     * @param gl
     */
    public void gunMotion(GL10 gl) {
        // Draws every gun whose deadFlg is clear at its stored position, with the attacker's
        // texture and size, its attack column and the fixed row 0.75.
        for (UnitDto dto : gunDtoList) {

            if (dto.deadFlg) {
                continue;
            }

            GraphicUtil.setBasicTexture(gl
                , dto.battleX, dto.battleY
                , unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0.0f
                , unitDto.texture
                , UnitUtil.getAtkMotionX(unitDto.enemyFlg), 0.75f, 0.5f, 0.1875f
                , 1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    /**
     * セクション02
     * @param gl
     * @param targetDto
     */
    protected void section02(GL10 gl, UnitDto targetDto) {

        // ヒット
        if (unitDto.battleSectionCnt < 16) {
            // 立ち
            stand(gl, targetDto);
        } else {
            // From count 16 the target switches to its hit frame and is drawn at the attacker's
            // forward position, battleX plus or minus getDistance() by enemyFlg, so both sprites
            // share one x.
            GraphicUtil.setBasicTexture(gl
                , unitDto.battleX + (unitDto.enemyFlg ? getDistance(unitDto) : -getDistance(unitDto)), targetDto.battleY
                , targetDto.battleUnitSizeX, targetDto.battleUnitSizeY, 0.0f
                , targetDto.texture
                , UnitUtil.getHitMotionX(targetDto.enemyFlg), UnitUtil.getHitMotionY(), 0.5f, 0.1875f
                , 1.0f, 1.0f, 1.0f, 1.0f);
        }

        // Guns are drawn between the target and the attacker, leaving the attacker as the last
        // sprite drawn.
        gunMotion(gl);

        // 攻撃
        GraphicUtil.setBasicTexture(gl
            , unitDto.battleX + (unitDto.enemyFlg ? getDistance(unitDto) : -getDistance(unitDto)), unitDto.battleY
            , unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0.0f
            , unitDto.texture
            , UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(unitDto.battleMotionCnt)
            , 0.5f, 0.1875f
            , 1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * セクション03
     * @param gl
     * @param targetDto
     */
    protected void section3(GL10 gl, UnitDto targetDto) {
        // 絶命
        GraphicUtil.setBasicTexture(gl
            , unitDto.battleX + (unitDto.enemyFlg ? getDistance(unitDto) : -getDistance(unitDto)), targetDto.battleY
            , targetDto.battleUnitSizeX, targetDto.battleUnitSizeY, 0.0f
            , targetDto.texture
            , UnitUtil.getHitMotionX(targetDto.enemyFlg), UnitUtil.getHitMotionY(), 0.5f, 0.1875f
            , 1.0f, 1.0f, 1.0f, 1.0f);

        gunMotion(gl);

        // 攻撃
        if (unitDto.battleSectionCnt >= 4) {
            // Two fading afterimages trail the retreating attacker. This one uses the BASE_BACK
            // position from four counts earlier, with colour 0.6, 0.6, 1.0 and alpha 0.4. The next
            // uses the position from two counts earlier, with 0.8, 0.8, 1.0 and alpha 0.6. The
            // guards on 4 and 2 keep each index at zero or above, and enemy units mirror x as 2.0
            // minus the table value.
            GraphicUtil.setBasicTexture(gl
                , unitDto.enemyFlg ? 2.0f - BASE_BACK_X[unitDto.battleSectionCnt - 4] : BASE_BACK_X[unitDto.battleSectionCnt - 4], unitDto.battleY + BASE_BACK_Y[unitDto.battleSectionCnt - 4]
                , unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0.0f
                , unitDto.texture
                , UnitUtil.getMoveMotionX(unitDto.enemyFlg), UnitUtil.getMoveMotionY(unitDto.battleMotionCnt), 0.5f, 0.1875f
                , 0.6f, 0.6f, 1.0f, 0.4f);
        }
        if (unitDto.battleSectionCnt >= 2) {
            GraphicUtil.setBasicTexture(gl
                , unitDto.enemyFlg ? 2.0f - BASE_BACK_X[unitDto.battleSectionCnt - 2] : BASE_BACK_X[unitDto.battleSectionCnt - 2], unitDto.battleY + BASE_BACK_Y[unitDto.battleSectionCnt - 2]
                , unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0.0f
                , unitDto.texture
                , UnitUtil.getMoveMotionX(unitDto.enemyFlg), UnitUtil.getMoveMotionY(unitDto.battleMotionCnt), 0.5f, 0.1875f
                , 0.8f, 0.8f, 1.0f, 0.6f);
        }
        // The solid attacker at the current count; BASE_BACK_X and BASE_BACK_Y need an entry for
        // every count this 13-frame section (36 to 48) reaches.
        GraphicUtil.setBasicTexture(gl
            , unitDto.enemyFlg ? 2.0f - BASE_BACK_X[unitDto.battleSectionCnt] : BASE_BACK_X[unitDto.battleSectionCnt], unitDto.battleY + BASE_BACK_Y[unitDto.battleSectionCnt]
            , unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0.0f
            , unitDto.texture
            , UnitUtil.getMoveMotionX(unitDto.enemyFlg), UnitUtil.getMoveMotionY(unitDto.battleMotionCnt), 0.5f, 0.1875f
            , 1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * セクション最後拡張
     * @param gl
     * @param targetDto
     */
    protected void sectionEndEx(GL10 gl, UnitDto targetDto) {

        // Ends the camera movement that critical() turned on at frame 49.
        if (unitDto.battleSectionCnt == 35) {
            Global.battleDto.cameraMoveFlg = false;
        }

        // 立ち
        stand(gl, unitDto);

        // 絶命
        if (unitDto.battleSectionCnt < 25) {
            // Until count 25 the target holds its hit frame at the attacker's forward position.
            GraphicUtil.setBasicTexture(gl
                , unitDto.battleX + (unitDto.enemyFlg ? getDistance(unitDto) : -getDistance(unitDto)), targetDto.battleY
                , targetDto.battleUnitSizeX, targetDto.battleUnitSizeY, 0.0f
                , targetDto.texture
                , UnitUtil.getHitMotionX(targetDto.enemyFlg), UnitUtil.getHitMotionY(), 0.5f, 0.1875f
                , 1.0f, 1.0f, 1.0f, 1.0f);

        } else if (unitDto.battleSectionCnt >= 25 && unitDto.battleSectionCnt < 31) {
            // Counts 25 to 30 lift the target along SECTION_UP_X and SECTION_UP_Y (index cnt - 25,
            // 0 to 5), with the x shift signed by the target's enemyFlg. The target flickers to
            // alpha 0.5 whenever frameCnt is a multiple of 3. At count 27, for example, the offset
            // is 0.09 in x and 0.18 in y.
            GraphicUtil.setBasicTexture(gl
                , unitDto.battleX + (unitDto.enemyFlg ? getDistance(unitDto) : -getDistance(unitDto)) + (targetDto.enemyFlg ? -SECTION_UP_X[unitDto.battleSectionCnt - 25] : SECTION_UP_X[unitDto.battleSectionCnt - 25]), targetDto.battleY + SECTION_UP_Y[unitDto.battleSectionCnt - 25]
                , targetDto.battleUnitSizeX, targetDto.battleUnitSizeY, 0.0f
                , targetDto.texture
                , UnitUtil.getHitMotionX(targetDto.enemyFlg), UnitUtil.getHitMotionY(), 0.5f, 0.1875f
                , 1.0f, 1.0f, 1.0f, frameCnt % 3 == 0 ? 0.5f : 1.0f);

        // 絶命
        } else {
            // From count 31 the target plays damageMotion().
            damageMotion(gl, targetDto, true);
        }

        // 銃弾表示
        for (int i = 0; i < 4; i++) {

            // Gun windows are staggered by 6 counts: gun 0 up to 18, gun 1 from 7 to 24, gun 2
            // from 13 to 30, and gun 3 from 19 on. Inside its window a gun triggers effect() at
            // its position and gets deadFlg set, so it is not drawn again.
            UnitDto gunDto = gunDtoList.get(i);

            if (i == 0 && unitDto.battleSectionCnt <= 18) {
                effect(gl, gunDto.battleX, gunDto.battleY);
                gunDto.deadFlg = true;
            }
            if (i == 1 && unitDto.battleSectionCnt > 6 && unitDto.battleSectionCnt <= 24) {
                effect(gl, gunDto.battleX, gunDto.battleY);
                gunDto.deadFlg = true;
                if (unitDto.battleSectionCnt == 8) {
                    // Sound 19 plays at count 8 and again at count 20, where damage(100) is also
                    // dealt.
                    SoundUtil.battleSe(19);
                }
            }
            if (i == 2 && unitDto.battleSectionCnt > 12 && unitDto.battleSectionCnt <= 30) {
                effect(gl, gunDto.battleX, gunDto.battleY);
                gunDto.deadFlg = true;
            }
            if (i == 3 && unitDto.battleSectionCnt > 18) {
                effect(gl, gunDto.battleX, gunDto.battleY);
                gunDto.deadFlg = true;
                if (unitDto.battleSectionCnt == 20) {
                    SoundUtil.battleSe(19);
                    damage(100);
                }
            }

            // A gun outside its window that has not yet been hidden keeps the same frame
            // gunMotion() gives it.
            if (!gunDto.deadFlg) {
                GraphicUtil.setBasicTexture(gl
                    , gunDto.battleX, gunDto.battleY
                    , unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0.0f
                    , unitDto.texture
                    , UnitUtil.getAtkMotionX(unitDto.enemyFlg), 0.75f, 0.5f, 0.1875f
                    , 1.0f, 1.0f, 1.0f, 1.0f);
            }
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

        // All guns share unitDto.atkCounter, so the two particle systems, their textures and the
        // limit of 50 are set up while effectCnt is 0, and later calls add to those same systems.
        if (unitDto.atkCounter.effectCnt == 0) {
            unitDto.atkCounter.ps1 = new ParticleSystem(600, 15);
            unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle001;
            unitDto.atkCounter.ps2 = new ParticleSystem(600, 15);
            unitDto.atkCounter.texture2 = Global.battleInfoDto.texParticle002;
            unitDto.atkCounter.effectEndCnt = 50;
        }
        if (unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt) {
            // Per call, ps1 gets two pairs of particles at the given point whose fourth argument
            // has opposite signs (range ±0.02 for the first pair, ±0.03 for the second). ps2 gets
            // three particles at a random x within ±0.2 of x and 0.1 above y.
            unitDto.atkCounter.ps1.add(x, y - 0.00f, CommonUtil.random.nextFloat() * 0.5f, CommonUtil.random.nextFloat() * 0.02f, CommonUtil.random.nextFloat() * 0.06f, 1.0f, 0.0f, 0.0f);
            unitDto.atkCounter.ps1.add(x, y - 0.00f, CommonUtil.random.nextFloat() * 0.5f, CommonUtil.random.nextFloat() * -0.02f, CommonUtil.random.nextFloat() * 0.06f, 1.0f, 0.0f, 0.0f);
            unitDto.atkCounter.ps1.add(x, y - 0.00f, CommonUtil.random.nextFloat() * 0.3f, CommonUtil.random.nextFloat() * 0.03f, CommonUtil.random.nextFloat() * 0.08f, 1.0f, 0.5f, 0.0f);
            unitDto.atkCounter.ps1.add(x, y - 0.00f, CommonUtil.random.nextFloat() * 0.3f, CommonUtil.random.nextFloat() * -0.03f, CommonUtil.random.nextFloat() * 0.08f, 1.0f, 0.5f, 0.0f);

            unitDto.atkCounter.ps2.add(x + (CommonUtil.random.nextFloat() - 0.5f) * 0.4f, y + 0.1f, CommonUtil.random.nextFloat() * 0.5f, 0.0f, CommonUtil.random.nextFloat() * 0.1f, 0.5f, 0.5f, 0.5f);
            unitDto.atkCounter.ps2.add(x + (CommonUtil.random.nextFloat() - 0.5f) * 0.4f, y + 0.1f, CommonUtil.random.nextFloat() * 0.5f, 0.0f, CommonUtil.random.nextFloat() * 0.1f, 0.3f, 0.3f, 0.3f);
            unitDto.atkCounter.ps2.add(x + (CommonUtil.random.nextFloat() - 0.5f) * 0.4f, y + 0.1f, CommonUtil.random.nextFloat() * 0.5f, 0.0f, CommonUtil.random.nextFloat() * 0.1f, 0.1f, 0.1f, 0.1f);
        }
        // The result comes from the Counter's particleEnd(gl); critical() and sectionEndEx()
        // ignore it.
        return unitDto.atkCounter.particleEnd(gl);
    }
}
