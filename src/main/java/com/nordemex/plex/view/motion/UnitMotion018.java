/*
 * Plays a timed attack in which a projectile arcs out from the attacker along fixed offset tables,
 * then a particle effect and repeated 25-point hits land on the target, after which both units
 * stand. critical runs every frame: frames 0–15 draw the attack pose and reveal the projectile on
 * frame 9. Frames 16–55 draw the move pose, with damage and the effect once the section count
 * passes 20, and later frames stand. gunMotion moves the one projectile built on frame 0 until
 * frame 40. In critical the parameter unitDto is the target, while this.unitDto, which section and
 * gunMotion read, is the attacker.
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
 * タコ壺噴射 抜け有り
 * インク
 */
public class UnitMotion018 extends AbstractMotion implements UnitMotion {

    private static final long serialVersionUID = 1L;

    /**
     * X distances from the attacker per projectile count, growing to 1.2; gunMotion adds them for
     * the enemy side and subtracts them otherwise.
     */
    protected static final float UP_X[] = { 0.3f, 0.4f, 0.5f, 0.55f, 0.6f, 0.65f, 0.7f, 0.75f, 0.8f, 0.85f, 0.9f, 0.93f, 0.96f, 0.99f, 1.03f, 1.07f, 1.11f, 1.14f, 1.17f, 1.2f };
    /**
     * Y offsets from the attacker for the same counts, staying between -0.12 and -0.25.
     */
    protected static final float UP_Y[] = { -0.12f, -0.14f, -0.16f, -0.18f, -0.2f, -0.22f, -0.24f, -0.25f, -0.23f, -0.21f, -0.19f, -0.21f, -0.23f, -0.25f, -0.23f, -0.21f, -0.22f, -0.21f, -0.23f, -0.25f };

    protected static final int BASE_MOTION_1 = 16;
    /**
     * 16 + 20 + 20 = 56, the same value init writes to the inherited field.
     */
    protected static final int BASE_MOTION_END = 16 + UP_X.length + 20;

    private List<UnitDto> gunDtoList;

    @Override
    public void init() {
        super.init();
        // Sets the inherited field, which the static BASE_MOTION_END here hides.
        super.BASE_MOTION_END = 56;
    }

    @Override
    public boolean critical(GL10 gl, UnitDto unitDto) {

        if (frameCnt == 0) {

            // A new counter each attack makes effect see effectCnt 0 and build its particle
            // systems again.
            this.unitDto.atkCounter = new Counter();

            this.gunDtoList = new ArrayList<>();
            for (int idx1 = 0; idx1 < 1; ++idx1) {
                UnitDto dto = new UnitDto();
                // Starts 0.28 toward the side gunMotion moves it (+ for the enemy side, -
                // otherwise) and 0.13 below the attacker.
                dto.battleX = this.unitDto.battleX + (this.unitDto.enemyFlg ? 0.28f : -0.28f);
                dto.battleY = this.unitDto.battleY - 0.13f;
                // Stays hidden until frame 9.
                dto.deadFlg = true;
                gunDtoList.add(dto);
            }
        }

        if (frameCnt < BASE_MOTION_1) {
            section(1, gl, unitDto);
            if (frameCnt == 9) {
                for (UnitDto dto : gunDtoList) {
                    dto.deadFlg = false;
                }
                SoundUtil.battleSe(17); // アタック
            }

        } else if (frameCnt < BASE_MOTION_END) {
            if (frameCnt == BASE_MOTION_1) {
                initMotionCnt();
            }

            // The launch sound plays when the attacker's section count equals 20.
            if (this.unitDto.battleSectionCnt == UP_X.length) {
                SoundUtil.battleSe(19); // 発射音
            }

            if (this.frameCnt == 16 + UP_X.length) {
                // Frame 36 turns camera movement on; frame 53 turns it off again.
                Global.battleDto.cameraMoveFlg = true;
            }

            // バクダンが発射された
            if (frameCnt == BASE_MOTION_END - 3) {
                Global.battleDto.cameraMoveFlg = false;
            }

            section(2, gl, unitDto);

        } else {
            stand(gl, this.unitDto);
            stand(gl, unitDto);
        }

        // 発射後は噴射ダンを表示しない
        if (frameCnt < 20 + UP_X.length) {
            gunMotion(gl, unitDto);
        }

        plusMotion();

        // True from frame 46, ten frames before the section ends.
        return frameCnt >= BASE_MOTION_END - 10;
    }

    protected void section(int section, GL10 gl, UnitDto targetUnitDto) {

        float texMoveX = 0.0f;
        float texMoveY = 0.0f;

        switch (section) {

        // 侵入
        case 1:
            stand(gl, targetUnitDto);
            texMoveX = UnitUtil.getAtkMotionX(unitDto.enemyFlg);
            texMoveY = UnitUtil.getAtkMotionY(unitDto.battleMotionCnt);
            break;

        // 噴射
        case 2:
            // The damage pose, effect and hits all wait until the section count passes the length
            // of UP_X, 20.
            damageMotion(gl, targetUnitDto, unitDto.battleSectionCnt > UP_X.length);
            texMoveX = UnitUtil.getMoveMotionX(unitDto.enemyFlg);
            texMoveY = UnitUtil.getMoveMotionY(0);

            if (unitDto.battleSectionCnt > UP_X.length) {
                effect(gl, targetUnitDto.battleX, targetUnitDto.battleY - 0.2f);
                // Every fourth count past 20, e.g. 24, 28 and 32, deals 25.
                if (unitDto.battleSectionCnt % 4 == 0) {
                    damage(25);
                }
            }
            break;

        default:
            break;
        }

        // The attacker is drawn at its base position with no offset; only the texture cell changes
        // per section.
        GraphicUtil.setBasicTexture(gl, unitDto.battleX, unitDto.battleY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0.0f, unitDto.texture, texMoveX, texMoveY, 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);

    }

    /**
     * 噴射ダンの移動と描画
     * @param gl
     * @param targetUnitDto
     */
    public void gunMotion(GL10 gl, UnitDto targetUnitDto) {

        for (UnitDto dto : gunDtoList) {
            if (dto.deadFlg) {
                continue;
            }

            // It is drawn before its position is updated, so each frame shows where the previous
            // call placed it.
            GraphicUtil.setBasicTexture(gl, dto.battleX, dto.battleY, unitDto.battleUnitSizeX
                    , unitDto.battleUnitSizeY, 0.0f, unitDto.texture
                    , UnitUtil.getAtkMotionX(unitDto.enemyFlg), 0.75f, 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);

            // The count is raised before indexing, so the first update reads entry 1.
            dto.battleSectionCnt++;

            // At count 5, for example, it sits 0.65 from the attacker in X and 0.22 below; from
            // count 20 on it keeps the position count 19 gave it (1.2 out, 0.25 down).
            if (dto.battleSectionCnt < UP_X.length) {
                dto.battleY = unitDto.battleY + UP_Y[dto.battleSectionCnt];
                if (unitDto.enemyFlg) {
                    dto.battleX = unitDto.battleX + UP_X[dto.battleSectionCnt];
                } else {
                    dto.battleX = unitDto.battleX - UP_X[dto.battleSectionCnt];
                }
            }
        }
    }


    /**
     * タコ壺噴射
     * インク
     * @param gl
     * @param x
     * @param y
     * @return
     */
    protected boolean effect(GL10 gl, float x, float y) {

        // The first call builds two particle systems and sets an end count of 30.
        if (unitDto.atkCounter.effectCnt == 0) {
            unitDto.atkCounter.ps1 = new ParticleSystem(300, 15);
            unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle001;

            unitDto.atkCounter.ps2 = new ParticleSystem(300, 15);
            unitDto.atkCounter.texture2 = Global.battleInfoDto.texParticle002;

            unitDto.atkCounter.effectEndCnt = 30;
        }

        if (unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt) {

            // Four particles per call go into ps1: pairs with opposite signs in the fifth value,
            // ending in the fixed values 1,0,0 and 1,0.5,0.
            unitDto.atkCounter.ps1.add(x, y, CommonUtil.random.nextFloat() * 0.8f, CommonUtil.random.nextFloat() * 0.07f, CommonUtil.random.nextFloat() * 0.08f, 1.0f, 0.0f, 0.0f);
            unitDto.atkCounter.ps1.add(x, y, CommonUtil.random.nextFloat() * 0.8f, CommonUtil.random.nextFloat() * -0.07f, CommonUtil.random.nextFloat() * 0.08f, 1.0f, 0.0f, 0.0f);

            unitDto.atkCounter.ps1.add(x, y, CommonUtil.random.nextFloat() * 0.5f, CommonUtil.random.nextFloat() * 0.07f, CommonUtil.random.nextFloat() * 0.08f, 1.0f, 0.50f, 0.0f);
            unitDto.atkCounter.ps1.add(x, y, CommonUtil.random.nextFloat() * 0.5f, CommonUtil.random.nextFloat() * -0.07f, CommonUtil.random.nextFloat() * 0.08f, 1.0f, 0.50f, 0.0f);

            // Five particles per call go into ps2, scattered ±0.3 in X around x and 0.1 above y,
            // their last three values stepping from 0.5 down to 0.1.
            unitDto.atkCounter.ps2.add(x + (CommonUtil.random.nextFloat() - 0.5f) * 0.6f, y + 0.1f, CommonUtil.random.nextFloat() * 0.7f, 0.0f, CommonUtil.random.nextFloat() * 0.15f, 0.50f, 0.50f, 0.50f);
            unitDto.atkCounter.ps2.add(x + (CommonUtil.random.nextFloat() - 0.5f) * 0.6f, y + 0.1f, CommonUtil.random.nextFloat() * 0.7f, 0.0f, CommonUtil.random.nextFloat() * 0.15f, 0.40f, 0.40f, 0.40f);
            unitDto.atkCounter.ps2.add(x + (CommonUtil.random.nextFloat() - 0.5f) * 0.6f, y + 0.1f, CommonUtil.random.nextFloat() * 0.7f, 0.0f, CommonUtil.random.nextFloat() * 0.15f, 0.30f, 0.30f, 0.30f);
            unitDto.atkCounter.ps2.add(x + (CommonUtil.random.nextFloat() - 0.5f) * 0.6f, y + 0.1f, CommonUtil.random.nextFloat() * 0.7f, 0.0f, CommonUtil.random.nextFloat() * 0.15f, 0.20f, 0.20f, 0.20f);
            unitDto.atkCounter.ps2.add(x + (CommonUtil.random.nextFloat() - 0.5f) * 0.6f, y + 0.1f, CommonUtil.random.nextFloat() * 0.7f, 0.0f, CommonUtil.random.nextFloat() * 0.15f, 0.10f, 0.10f, 0.10f);

        }

        return unitDto.atkCounter.particleEnd(gl);

    }


}
