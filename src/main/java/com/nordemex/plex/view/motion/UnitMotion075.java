/*
 * Plays a two-stage area attack. The inherited section1 runs until BASE_MOTION_1; then section02
 * runs until frame 86, and after that both units stand. On frame 0, critical builds ten
 * falling-weapon DTOs with initEffect. In section02, a front sprite sweeps across from section
 * frame 8, the unit steps back through the BASE_BACK_X/Y tables, and from frame 17 effect drops
 * the weapons on a fixed 60-degree slant. Each weapon keeps its start point in attrV/attrU, so its
 * x can be recomputed from how far it has fallen. Once a weapon falls to y 1.3, initEffect
 * respawns it in place.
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
 * ユニット用範囲クリティカルモーション
 */
public class UnitMotion075 extends AbstractMotion implements UnitMotion {

    /** シリアルID */
    private static final long serialVersionUID = 1L;

    /** 基本モーション終了 */
    protected static final int BASE_MOTION_END = 86;

    /** 落下角度(60度)の正弦 */
    private float sin = (float)Math.sin(Math.PI / 3.0d);

    /** 銃DTOリスト */
    private List<UnitDto> gunDtoList;

    /* (非 Javadoc)
     * 基本モーション終了値を変更
     */
    @Override
    public void init() {
        // The inherited BASE_MOTION_END is replaced by 86, so the base class's frame checks match
        // this motion's length.
        super.init();
        super.BASE_MOTION_END = BASE_MOTION_END;
    }

    /* (非 Javadoc)
     * 攻撃
     * @see com.nordemex.plex.view.motion.UnitMotion#critical(javax.microedition.khronos.opengles.GL10, com.nordemex.plex.dto.UnitDto)
     */
    @Override
    public boolean critical(GL10 gl, UnitDto enemyDto) {

        // On frame 0 the counter is reset and ten weapon DTOs are created, which effect later
        // reuses instead of allocating new ones.
        if(this.frameCnt == 0) {
            this.unitDto.atkCounter = new Counter();
            this.gunDtoList = new ArrayList<UnitDto>();
            for(int i=0; i<10; i++) {
                this.gunDtoList.add(this.initEffect(null));
            }
        }

        if(this.frameCnt < BASE_MOTION_1) {
            this.section1(gl, enemyDto);
        } else if(this.frameCnt < BASE_MOTION_END) {
            // On the first frame of the second stage the motion counters are reset, so
            // battleSectionCnt in section02 counts from the start of that stage.
            if(this.frameCnt == BASE_MOTION_1) {
                this.initMotionCnt();
            }
            this.section02(gl, enemyDto);
        } else {
            this.stand(gl, this.unitDto);
            this.stand(gl, enemyDto);
        }

        this.plusMotion();

        // カメラワーク設定
        if(this.frameCnt == 20) {
            // The camera flag is on for frames 20 to 69. section02 also turns it on at its section
            // frame 8.
            Global.battleDto.cameraMoveFlg = true;
        } else if (this.frameCnt == 70) {
            Global.battleDto.cameraMoveFlg = false;
        }

        // The motion reports done from frame 66 on, while drawing continues until frame 86.
        if (this.frameCnt < 66) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * エフェクト初期化
     * @param gunDto 銃DTO
     * @return DTO
     */
    private UnitDto initEffect(UnitDto gunDto) {
        // A null argument creates a new DTO; otherwise the given one is reset in place, which is
        // how effect recycles weapons.
        if(gunDto == null) {
            gunDto = new UnitDto();
        }
        // The horizontal offset is 0.0 to 1.9, the height offset 0.0 to 0.95 and the extra speed
        // 0.00 to 0.14. So a weapon spawns 1.2 to 2.15 above the unit and falls 0.04 to 0.18 per
        // frame.
        float x = CommonUtil.random.nextInt(20) * 0.100f;
        float y = CommonUtil.random.nextInt(20) * 0.050f;
        float z = CommonUtil.random.nextInt(15) * 0.010f;
        gunDto.battleX = this.unitDto.battleX + ((this.unitDto.enemyFlg) ? -x : x);
        // The spawn point is saved in attrV (x) and attrU (y) as the origin for the slanted fall
        // in effect.
        gunDto.attrV = gunDto.battleX;
        gunDto.battleY = this.unitDto.battleY + 1.2f + y;
        gunDto.attrU = gunDto.battleY;
        gunDto.battleSpd = z + 0.04f;
        gunDto.deadFlg = false;
        return gunDto;
    }

    /**
     * 射撃
     * @param gl GL
     * @param enemyDto 敵ユニットDTO
     */
    protected void section02(GL10 gl, UnitDto enemyDto) {

        // The enemy's hit reaction is drawn with the flag false until section frame 8 and true
        // after it.
        this.damageMotion(gl, enemyDto, (this.unitDto.battleSectionCnt > 8));

        // Section frame 8 is the main hit: the camera is turned on, a sound plays and 40 damage is
        // dealt in one step.
        if(this.unitDto.battleSectionCnt == 8) {
            Global.battleDto.cameraMoveFlg = true;
            SoundUtil.battleSe(23);
            this.damage(40);
        }
        // This sound plays at section frames 0, 30 and 60.
        if (this.unitDto.battleSectionCnt % 30 == 0) {
            SoundUtil.battleSe(45);
        }

        // 前面
        if (this.unitDto.battleSectionCnt >= 8) {
            // The front sprite starts at getDistance from the unit and moves 0.2 further each
            // frame. At section frame 18, for example, it is 2.0 beyond getDistance.
            float addX = ((this.unitDto.enemyFlg)
                    ? getDistance(this.unitDto) + (this.unitDto.battleSectionCnt - 8) * 0.200f
                    : -getDistance(this.unitDto) - (this.unitDto.battleSectionCnt - 8) * 0.200f);
            float addY = -0.1f;
            float addU = 0.0f;
            float addV = 0.0f;
            float unitSizeX = this.unitDto.battleUnitSizeX;
            float unitSizeY = this.unitDto.battleUnitSizeY;
            float rotation = 0.0f;
            int texture = this.unitDto.texture;
            float texStartX = UnitUtil.getAtkMotionX(this.unitDto.enemyFlg);
            float texStartY = 0.75f;
            float texSizeX = 0.5f;
            float texSizeY = 0.1875f;
            float alpha = 1.0f;
            float extend = 1.0f;
            float reversal = 1.0f;
            float degree = 1.0f;
            GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + addX, this.unitDto.battleY + addY, unitSizeX, unitSizeY, rotation, texture,
                    texStartX + addU, texStartY + addV, texSizeX, texSizeY, alpha, extend, reversal, degree);
        }

        // The unit's own sprite takes three forms. Before frame 16 it is offset by getDistance;
        // from 16 to 28 it follows the back tables; from 29 on it returns to battleX.
        if (this.unitDto.battleSectionCnt < 16) {
            float addX = ((this.unitDto.enemyFlg) ? getDistance(this.unitDto) : -getDistance(this.unitDto));
            float addY = 0.0f;
            float addU = 0.0f;
            float addV = 0.0f;
            float unitSizeX = this.unitDto.battleUnitSizeX;
            float unitSizeY = this.unitDto.battleUnitSizeY;
            float rotation = 0.0f;
            int texture = this.unitDto.texture;
            float texStartX = UnitUtil.getAtkMotionX(this.unitDto.enemyFlg);
            float texStartY = UnitUtil.getAtkMotionY(this.unitDto.battleMotionCnt);
            float texSizeX = 0.5f;
            float texSizeY = 0.1875f;
            float alpha = 1.0f;
            float extend = 1.0f;
            float reversal = 1.0f;
            float degree = 1.0f;
            GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + addX, this.unitDto.battleY + addY, unitSizeX, unitSizeY, rotation, texture,
                    texStartX + addU, texStartY + addV, texSizeX, texSizeY, alpha, extend, reversal, degree);
        } else if (this.unitDto.battleSectionCnt < 29) {
            // index runs from 0 to 12, so BASE_BACK_X and BASE_BACK_Y are read up to entry 12. The
            // x here is an absolute position, mirrored as 2.0 minus the table value for an enemy,
            // not an offset from battleX.
            int index = this.unitDto.battleSectionCnt - 16;
            float addX = ((this.unitDto.enemyFlg) ? 2.0f - BASE_BACK_X[index] : BASE_BACK_X[index]);
            float addY = BASE_BACK_Y[index];
            float addU = 0.0f;
            float addV = 0.0f;
            float unitSizeX = this.unitDto.battleUnitSizeX;
            float unitSizeY = this.unitDto.battleUnitSizeY;
            float rotation = 0.0f;
            int texture = this.unitDto.texture;
            float texStartX = UnitUtil.getAtkMotionX(this.unitDto.enemyFlg);
            float texStartY = UnitUtil.getAtkMotionY(3);
            float texSizeX = 0.5f;
            float texSizeY = 0.1875f;
            float alpha = 1.0f;
            float extend = 1.0f;
            float reversal = 1.0f;
            float degree = 1.0f;
            GraphicUtil.setBasicTexture(gl, addX, this.unitDto.battleY + addY, unitSizeX, unitSizeY, rotation, texture,
                    texStartX + addU, texStartY + addV, texSizeX, texSizeY, alpha, extend, reversal, degree);
        } else {
            float addX = 0.0f;
            float addY = 0.0f;
            float addU = 0.0f;
            float addV = 0.0f;
            float unitSizeX = this.unitDto.battleUnitSizeX;
            float unitSizeY = this.unitDto.battleUnitSizeY;
            float rotation = 0.0f;
            int texture = this.unitDto.texture;
            float texStartX = UnitUtil.getAtkMotionX(this.unitDto.enemyFlg);
            float texStartY = UnitUtil.getAtkMotionY(3);
            float texSizeX = 0.5f;
            float texSizeY = 0.1875f;
            float alpha = 1.0f;
            float extend = 1.0f;
            float reversal = 1.0f;
            float degree = 1.0f;
            GraphicUtil.setBasicTexture(gl, this.unitDto.battleX + addX, this.unitDto.battleY + addY, unitSizeX, unitSizeY, rotation, texture,
                    texStartX + addU, texStartY + addV, texSizeX, texSizeY, alpha, extend, reversal, degree);
        }

        // Weapons start falling at section frame 17. Damage of 10 then lands at frames 18, 28, 38
        // and so on, apart from the 40 dealt at frame 8.
        if (this.unitDto.battleSectionCnt > 16) {
            this.effect(gl);
            if (this.unitDto.battleSectionCnt % 10 == 8) {
                this.damage(10);
            }
        }

    }

    /**
     * 範囲クリティカルエフェクトの設定
     * @param gl GL
     */
    private void effect(GL10 gl) {

        // 初期化
        if (this.unitDto.atkCounter.effectCnt == 0) {
            // This system is created on the counter's first effect frame with room for 600
            // particles. effectEndCnt is set to 70 here but is not checked in this method.
            this.unitDto.atkCounter.ps1 = new ParticleSystem(600, 20);
            this.unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle002;
            this.unitDto.atkCounter.effectEndCnt = BASE_MOTION_END - 16;
        }

        // initEffect always sets deadFlg to false and nothing in this class sets it to true, so
        // all ten weapons are processed every frame.
        for (UnitDto dto : this.gunDtoList) {
            if(dto.deadFlg) {
                continue;
            }
            float z = 0.15f;
            float x = dto.battleX;
            float y = dto.battleY;
            for(int i=0; i<4; i++) {
                // vX ranges from -0.02 to 0.02 and vY from -0.004 to 0.016, so each weapon leaves
                // 4 trail particles per frame, which mostly rise.
                float vX = (CommonUtil.random.nextFloat() - 0.5f) * 0.04f;
                float vY = (CommonUtil.random.nextFloat() - 0.2f) * 0.02f;
                float dX = CommonUtil.random.nextFloat() * 0.5f;
                this.unitDto.atkCounter.ps1.add(x, y, z, vX, vY, 1.0f, dX, 0.0f);
            }

            float addX = 0.0f;
            float addY = 0.0f;
            float addU = 0.0f;
            float addV = 0.0f;
            float unitSizeX = this.unitDto.battleUnitSizeX * 1.2f;
            float unitSizeY = this.unitDto.battleUnitSizeY * 1.2f;
            // The weapon is drawn 1.2 times the unit's size and tilted 45 degrees, in the opposite
            // direction for an enemy, to match its slanted path.
            float rotation = ((this.unitDto.enemyFlg) ? -45.0f : 45.0f);
            int texture = this.unitDto.texture;
            float texStartX = UnitUtil.getAtkMotionX(this.unitDto.enemyFlg);
            float texStartY = 0.75f;
            float texSizeX = 0.5f;
            float texSizeY = 0.1875f;
            float alpha = 1.0f;
            float extend = 1.0f;
            float reversal = 1.0f;
            float degree = 1.0f;
            GraphicUtil.setBasicTexture(gl, x + addX, y + addY, unitSizeX, unitSizeY, rotation, texture,
                    texStartX + addU, texStartY + addV, texSizeX, texSizeY, alpha, extend, reversal, degree);

            dto.battleY -= dto.battleSpd;
            if(this.unitDto.enemyFlg) {
                // x is rebuilt from the origin rather than stepped, so the path stays on the
                // 60-degree line. For example, a fall of 0.5 moves it 0.5 / 0.866 ≈ 0.577
                // sideways.
                dto.battleX = dto.attrV + (dto.attrU - dto.battleY) / sin;
            } else {
                dto.battleX = dto.attrV - (dto.attrU - dto.battleY) / sin;
            }

            // The respawn check uses a fixed height of 1.3, not one relative to the unit, so a
            // weapon falls until y reaches 1.3 before it restarts from a new random spawn point.
            if(dto.battleY <= 1.3f) {
                this.initEffect(dto);
            }

        }

        // particleEnd returns a completion flag, which this method does not use.
        this.unitDto.atkCounter.particleEnd(gl);

    }

}
