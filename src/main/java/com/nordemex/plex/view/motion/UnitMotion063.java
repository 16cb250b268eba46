/*
 * Plays a critical attack in which fifteen projectile sprites fall on a slant from above the
 * attacking unit while damage is applied at intervals. critical runs once per frame. On frame 0 it
 * builds the projectile list. Before frame 58 it calls section01, which draws the attacker in its
 * attack pose and deals damage; from frame 58 both units stand. effect is called after that branch
 * on every frame, so projectiles keep falling after the attack pose ends. Each projectile keeps
 * its spawn point in attrV and attrU, and effect recomputes its x from how far it has dropped.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class UnitMotion063 extends AbstractMotion implements UnitMotion {

    private static final long serialVersionUID = 1L;

    /**
     * Fifteen projectile states, rebuilt on frame 0; a projectile with deadFlg set is skipped by
     * effect.
     */
    private List<UnitDto> gunDtoList;

    protected static final int BASE_MOTION_1 = 58;

    protected static final int BASE_MOTION_END = 71;

    // ======================================================================
    // 初期化
    // ======================================================================
    public void init() {
        super.init();
        // The static constant of the same name in this class hides the inherited field, so the
        // super qualifier is what sets the inherited end frame to 71.
        super.BASE_MOTION_END = 71;
    }

    // ======================================================================
    // メイン
    // ======================================================================
    public boolean critical(GL10 gl, UnitDto enemyDto) {

        boolean exitFlg = false;

        if (frameCnt == 0) {
            gunDtoList = new ArrayList<UnitDto>();
            // initEffect(null) creates each UnitDto and gives it a random start, so the list
            // always has fifteen entries.
            for (int i = 0; i < 15; i++) {
                // 弾の初期化
                gunDtoList.add(initEffect(null));
            }
        }

        if (frameCnt < BASE_MOTION_1) {

            section01(gl, enemyDto);

        } else {

            // カメラ移動停止
            if (frameCnt == BASE_MOTION_1) {
                // Camera movement was turned on by section01 at section count 10.
                Global.battleDto.cameraMoveFlg = false;
            }

            stand(gl, this.unitDto);
            stand(gl, enemyDto);

        }


        // ------------------------------------------------------------------
        // SE再生
        // ------------------------------------------------------------------
        if (frameCnt == 12 || frameCnt == 36)
            SoundUtil.battleSe(23);


        // エフェクト
        effect(gl);

        plusMotion();

        // Returns true from frame 58 on, even while projectiles are still falling; exitFlg is
        // never changed, so earlier frames return false.
        return (frameCnt >= BASE_MOTION_1) ? true : exitFlg;
    }

    // ======================================================================
    // エフェクト初期化
    // ======================================================================
    private UnitDto initEffect(UnitDto dto) {

        if(dto == null) {
            dto = new UnitDto();
        }

        // 開始位置と速度をランダムに変化させる
        float xx = 0.1F * (float)CommonUtil.random.nextInt(20);
        // nextInt(20) gives 0 to 19, so xx spans 0 to 1.9, yy spans 0 to 0.95, and ss spans 0 to
        // 0.14.
        float yy = 0.05F * (float)CommonUtil.random.nextInt(20);
        float ss = 0.01F * (float)CommonUtil.random.nextInt(15);

        // The offset is subtracted when enemyFlg is set and added otherwise; for example, nextInt
        // giving 5 puts the projectile 0.5 from battleX.
        dto.battleX = this.unitDto.battleX + ((this.unitDto.enemyFlg) ? -xx : xx);
        // attrV and attrU store the spawn point, because effect derives x from the distance fallen
        // since spawn rather than stepping it.
        dto.attrV = dto.battleX;

        dto.battleY = this.unitDto.battleY + 1.2F + yy;
        dto.attrU = dto.battleY;

        // Fall speed is 0.04 to 0.18 per call; deadFlg is cleared next, so a recycled projectile
        // is drawn again.
        dto.battleSpd = 0.04F + ss;

        // 無効フラグ
        dto.deadFlg = false;

        return dto;
    }

    // ======================================================================
    // セクション1
    // ======================================================================
    protected void section01(GL10 gl, UnitDto enemyDto) {

        // Damage starts at count 10, then applies every fourth count: 12 through 48 use 8, and 52
        // and later use 10, because 50 % 4 is 2.
        if(this.unitDto.battleSectionCnt == 10) {
            Global.battleDto.cameraMoveFlg = true;
        }

        if(this.unitDto.battleSectionCnt >= 10 && this.unitDto.battleSectionCnt % 4 == 0) {
            int power = 0;
            if(this.unitDto.battleSectionCnt > 50) {
                power = 10;
            } else {
                power = 8;
            }
            damage(power);
        }

        // 被ダメモーション
        damageMotion(gl, enemyDto, (this.unitDto.battleSectionCnt > 10) ? true : false);

        // The attacker's frame comes from the attack-motion row chosen by battleMotionCnt.
        GraphicUtil.setBasicTexture(gl,
                this.unitDto.battleX,
                this.unitDto.battleY,
                this.unitDto.battleUnitSizeX,
                this.unitDto.battleUnitSizeY,
                0F,
                this.unitDto.texture,
                UnitUtil.getAtkMotionX(this.unitDto.enemyFlg),
                UnitUtil.getAtkMotionY(this.unitDto.battleMotionCnt),
                0.500F,
                0.1875F,
                1F, 1F, 1F, 1F);

    }

    // ======================================================================
    // エフェクト
    // ======================================================================
    private float sin = (float)Math.sin(60 * Math.PI / 180);
    /**
     * sin holds sin 60°, about 0.866. Dividing the drop by it moves x about 1.155 for each unit of
     * fall.
     */
    private void effect(GL10 gl) {

        for (UnitDto dto : gunDtoList) {

            if (dto.deadFlg) {
                continue;
            }

            // Every projectile uses the attacker's texture at the fixed v offset 0.75, with the u
            // offset mirrored by enemyFlg.
            GraphicUtil.setBasicTexture(gl,
                    dto.battleX,
                    dto.battleY,
                    this.unitDto.battleUnitSizeX,
                    this.unitDto.battleUnitSizeY,
                    0F,
                    this.unitDto.texture,
                    UnitUtil.getAtkMotionX(this.unitDto.enemyFlg),
                    0.75F,
                    0.5F,
                    0.1875F,
                    1F, 1F, 1F, 1F);

            dto.battleY -= dto.battleSpd;

            // x moves toward positive x for an enemy-side unit and toward negative x otherwise; a
            // drop of 0.5 shifts x by about 0.577.
            if (this.unitDto.enemyFlg) {
                dto.battleX = dto.attrV + ((dto.attrU - dto.battleY) / sin);
            } else {
                dto.battleX = dto.attrV - ((dto.attrU - dto.battleY) / sin);
            }

            // 1.3 is an absolute height. Before frame 58 the same object is respawned in place;
            // after that it is marked dead, so the fall winds down.
            if (dto.battleY <= 1.3F) {
                if (frameCnt >= BASE_MOTION_1) {
                    dto.deadFlg = true;
                } else {
                    initEffect(dto);
                }
            }

        }
    }


}
