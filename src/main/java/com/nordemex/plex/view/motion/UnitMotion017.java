/*
 * Plays a timed attack in which the attacker rises, drifts sideways while one bomb is released,
 * the bomb falls onto the target, an explosion effect runs and 25 damage is dealt four times, then
 * the attacker returns and both units stand. critical runs once per frame and picks a section by
 * frameCnt: 0–19, 20–49, 50–69, then standing. On every frame it also calls gunMotion, which moves
 * the bomb list built on frame 0, before plusMotion. Inside critical the parameter unitDto is the
 * target and this.unitDto is the attacker, while section and gunMotion read the attacker from the
 * field.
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
 * 巨大樽爆弾
 */
public class UnitMotion017 extends AbstractMotion implements UnitMotion {

    private static final long serialVersionUID = 1L;

    /**
     * X step per count in section 2 is 13*0.2/30 ≈ 0.0867, so 14 counts cover 1.2133, the offset
     * reused for the bomb spawn.
     */
    private static final float MOVE_CHARA_X = 13 * 0.2f / 30.0f;
    /**
     * X step per count in section 3 is 0.05, so after 19 counts the ±1.0 start has moved back
     * 0.95.
     */
    private static final float MOVE_RETURN_CHARA_X = 3 * 0.5f / 30.0f;

    /**
     * Section-2 count at which the bomb is revealed; it also indexes MOTION_UP_Y so the spawn
     * height matches where the attacker is drawn at that count.
     */
    private static final int BAKU_FIRST_CNT = 14;

    /**
     * Y offsets added to 0.8 in section 2; its 30 entries match the 30 frames from BASE_MOTION_1
     * up to BASE_MOTION_2 - 1, dipping to -0.17 in the middle.
     */
    protected static final float[] MOTION_UP_Y = { -0.02f, -0.03f, -0.04f, -0.05f, -0.06f, -0.07f, -0.08f, -0.1f, -0.11f
            , -0.12f, -0.13f, -0.14f, -0.15f, -0.16f, -0.17f, -0.17f, -0.16f, -0.15f, -0.14f, -0.13f, -0.12f, -0.11f
            , -0.1f, -0.08f, -0.07f, -0.06f, -0.05f, -0.04f, -0.03f, -0.02f };
    /**
     * Sideways step per falling frame, indexed by the bomb's own battleSectionCnt; ten entries fit
     * a fall from +0.63 at 0.064 per frame onto a target at the same height, which lands on the
     * tenth step (after nine it is still at +0.054).
     */
    private static final float[] BUKUDAN_SPD_X = { 0.08f, 0.07f, 0.06f, 0.05f, 0.05f, 0.04f, 0.04f, 0.03f, 0.02f, 0.02f };

    protected static final int BASE_MOTION_1 = 20;
    /**
     * Frame where section 3 begins; critical returns true from here on, and gunMotion times the
     * explosion sound, effect start and hit frames relative to it.
     */
    protected static final int BASE_MOTION_2 = 70 - 20;
    protected static final int BASE_MOTION_END = 70;

    private List<UnitDto> gunDtoList;

    @Override
    public void init() {
        super.init();
        // Writes the inherited field, which this class's static BASE_MOTION_END hides, so the base
        // class also sees a 70-frame length.
        super.BASE_MOTION_END = 70;
    }

    @Override
    public boolean critical(GL10 gl, UnitDto unitDto) {

        if (frameCnt == 0) {
            // A new counter each attack makes effect see effectCnt 0 and build its particle system
            // again.
            this.unitDto.atkCounter = new Counter();
            this.gunDtoList = new ArrayList<>();
            for (int idx1 = 0; idx1 < 1; ++idx1) {
                UnitDto dto = new UnitDto();
                // For the player side this is 0.5 - 1.2133 = -0.7133, the X offset section 2
                // reaches at count 14 (0.5 - 14*0.0867), so the bomb appears where the attacker is
                // drawn; the enemy side mirrors the signs.
                dto.battleX = this.unitDto.battleX + ((this.unitDto.enemyFlg ? -0.5f : 0.5f) + (this.unitDto.enemyFlg ? 1.2133334f : -1.2133334f));
                // MOTION_UP_Y[14] is -0.17, placing the bomb 0.63 above the attacker's base Y.
                dto.battleY = this.unitDto.battleY + (MOTION_UP_Y[BAKU_FIRST_CNT] + 0.8f);
                dto.battleSpd = 0.064f;
                // Hidden until section 2 clears deadFlg at BAKU_FIRST_CNT.
                dto.deadFlg = true;
                gunDtoList.add(dto);
            }
        }

        if (frameCnt < BASE_MOTION_1) {
            section(1, gl, unitDto);

        } else if (frameCnt < BASE_MOTION_2) {
            if (frameCnt == BASE_MOTION_1) {
                initMotionCnt();
            }
            section(2, gl, unitDto);

        } else if (frameCnt < BASE_MOTION_END) {
            if (frameCnt == BASE_MOTION_2) {
                initMotionCnt();
            }

            // バクダンが発射された
            if (frameCnt == BASE_MOTION_END - 3) {
                // Frame 67 stops camera movement; gunMotion turned it on when the bomb landed.
                Global.battleDto.cameraMoveFlg = false;
            }
            section(3, gl, unitDto);

        } else {
            // From frame 70 the attacker (field) and the target (parameter) are both drawn
            // standing.
            stand(gl, this.unitDto);
            stand(gl, unitDto);

        }

        gunMotion(gl, unitDto);
        
        plusMotion();

        // True from frame 50 on, while drawing continues through section 3 and the standing
        // frames.
        return frameCnt >= BASE_MOTION_2;
    }

    protected void section(int section, GL10 gl, UnitDto targetUnitDto) {

        float moveX = 0.0f;
        float moveY = 0.0f;
        float texMoveX = 0.0f;
        float texMoveY = 0.0f;

        switch (section) {

        // 侵入
        case 1:
            // The attacker rises 0.075 per count, e.g. 0.75 at count 10.
            moveY = unitDto.battleSectionCnt * 0.075f;
            stand(gl, targetUnitDto);
            texMoveX = UnitUtil.getAtkMotionX(unitDto.enemyFlg);
            texMoveY = UnitUtil.getAtkMotionY(0);
            break;

        // 駐機
        case 2:
            moveX = unitDto.enemyFlg ? -0.5f : 0.5f;
            // The enemy side starts at -0.5 and moves right, the player side starts at +0.5 and
            // moves left, 0.0867 per count.
            moveX += unitDto.enemyFlg ? unitDto.battleSectionCnt * MOVE_CHARA_X : -unitDto.battleSectionCnt * MOVE_CHARA_X;
            moveY = 0.8f + MOTION_UP_Y[unitDto.battleSectionCnt];

            // The target's damage pose is requested only once the count passes 20.
            damageMotion(gl, targetUnitDto, unitDto.battleSectionCnt > BASE_MOTION_1);
            texMoveX = UnitUtil.getAtkMotionX(unitDto.enemyFlg);
            texMoveY = UnitUtil.getAtkMotionY(1);

            // At count 14 the bomb is revealed and its sound plays, once.
            if (unitDto.battleSectionCnt == BAKU_FIRST_CNT) {
                for (UnitDto dto : gunDtoList) {
                    dto.deadFlg = false;
                }
                SoundUtil.battleSe(17);
            }

            break;

        // 全体移動
        case 3:
            moveX = unitDto.enemyFlg ? -1.0f : 1.0f;
            moveX += unitDto.enemyFlg ? unitDto.battleSectionCnt * MOVE_RETURN_CHARA_X : -unitDto.battleSectionCnt * MOVE_RETURN_CHARA_X;
            texMoveX = UnitUtil.getMoveMotionX(unitDto.enemyFlg);
            texMoveY = UnitUtil.getMoveMotionY(unitDto.battleMotionCnt);
            // The target stays in its damage pose for the whole return.
            damageMotion(gl, targetUnitDto, true);
            break;

        default:
            break;
        }

        // Draws the attacker at its base position plus this section's offset; section 1 shifts
        // only Y, section 3 only X, section 2 both.
        GraphicUtil.setBasicTexture(gl, unitDto.battleX + moveX, unitDto.battleY + moveY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0.0f, unitDto.texture, texMoveX, texMoveY, 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);

    }

    /**
     * 巨大樽爆弾
     * @param gl
     * @param targetUnitDto
     */
    public void gunMotion(GL10 gl, UnitDto targetUnitDto) {

        // Hidden bombs are skipped, both before the reveal and after landing.
        for (UnitDto dto : gunDtoList) {
            if (dto.deadFlg) {
                continue;
            }
            GraphicUtil.setBasicTexture(gl, dto.battleX, dto.battleY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0.0f, unitDto.texture, UnitUtil.getAtkMotionX(unitDto.enemyFlg), 0.75f, 0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
            // While above the target's Y the bomb falls 0.064 per frame and drifts by a shrinking
            // step; once at or below it, camera movement is turned back on and the bomb is hidden
            // for good.
            if (dto.battleY > targetUnitDto.battleY) {
                dto.battleY -= dto.battleSpd;
                if (unitDto.enemyFlg) {
                    dto.battleX += BUKUDAN_SPD_X[dto.battleSectionCnt];
                } else {
                    dto.battleX -= BUKUDAN_SPD_X[dto.battleSectionCnt];
                }
            } else {
                Global.battleDto.cameraMoveFlg = true;
                dto.deadFlg = true;
            }
            dto.battleSectionCnt++;
        }


        // Frame 42 plays the explosion sound.
        if (frameCnt == BASE_MOTION_2 - 8) {
            SoundUtil.battleSe(19);
        }

        // From frame 46 the explosion runs under the target every frame, and frames 48, 52, 56 and
        // 60 each deal 25.
        if (frameCnt > BASE_MOTION_2 - 5) {
            effect(gl, targetUnitDto.battleX, targetUnitDto.battleY - 0.1f);
            if (frameCnt == BASE_MOTION_2 - 2 || frameCnt == BASE_MOTION_2 + 2 || frameCnt == BASE_MOTION_2 + 6 || frameCnt == BASE_MOTION_2 + 10) {
                damage(25);
            }
        }

    }


    /**
     * 巨大樽爆発
     * @param gl
     * @param x
     * @param y
     * @return
     */
    protected boolean effect(GL10 gl, float x, float y) {

        // The first call builds the particle system and sets an end count of 15.
        if (unitDto.atkCounter.effectCnt == 0) {
            unitDto.atkCounter.ps1 = new ParticleSystem(100, 3);
            unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle007;

            unitDto.atkCounter.effectEndCnt = 15;
        }

        if (unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt) {

            // The third value grows by 0.08 per frame after frame 45, e.g. 0.18 and 0.08 on frame
            // 46; the second particle takes random values in its sixth and seventh slots.
            unitDto.atkCounter.ps1.add(x, y, 0.10f + (frameCnt - (BASE_MOTION_2 - 5)) * 0.08f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f);
            unitDto.atkCounter.ps1.add(x, y, (frameCnt - (BASE_MOTION_2 - 5)) * 0.08f, 0.0f, 0.0f, CommonUtil.random.nextFloat(), CommonUtil.random.nextFloat() / 2, 0.0f);

        }

        return unitDto.atkCounter.particleEnd(gl);

    }

}
