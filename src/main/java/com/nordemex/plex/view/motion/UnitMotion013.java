/*
 * Plays one attack animation frame by frame. critical is called once per frame and picks a section
 * by frameCnt. The unit hops forward twice and then leaps high, and each pose is drawn with two
 * trailing copies read from the same position tables a few entries back. The tables are indexed by
 * unitDto.battleSectionCnt, and initMotionCnt is called at each section boundary before the next
 * section's tables are read. The third section adds one damage call, a black backdrop with two
 * tilting background panels, and a burst of 20 particles kept in unitDto.atkEffectList.
 */
package com.nordemex.plex.view.motion;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.gl.Effect;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class UnitMotion013 extends AbstractMotion implements UnitMotion {

  private static final long serialVersionUID = 1L;
  
  /**
   * Frame boundaries for critical: frames 0–9 run section01, 10–21 section02, 22–68 section03 and
   * 69–81 sectionEnd.
   */
  protected static final int    MOTION_1      = 10;
  protected static final int    MOTION_2      = 22; 
  protected static final int    MOTION_3      = 69;
  protected static final int    BASE_MOTION_END = 82;
  
  /**
   * Offsets from the unit's battle position, one entry per section frame. The table lengths 10, 12
   * and 47 equal the frame spans of the three sections, so battleSectionCnt must stay below them.
   * X grows 0.04 per entry; Y rises to a peak (0.3, 0.54, 1.60) and falls to 0 and then -0.06.
   */
  protected static final float[] SECTION1_UP_X  = {0.04F, 0.08F, 0.12F, 0.16F, 0.2F, 0.24F, 0.28F, 0.32F, 0.36F, 0.36F};
  protected static final float[] SECTION1_UP_Y  = {0.12F, 0.20F, 0.26F, 0.30F, 0.3F, 0.26F, 0.20F, 0.12F, 0, -0.06F};
  protected static final float[] SECTION2_UP_X  = {0.4F, 0.44F, 0.48F, 0.52F, 0.56F, 0.6F, 0.64F, 0.68F, 0.72F, 0.76F, 0.76F, 0.76F};
  protected static final float[] SECTION2_UP_Y  = {0.18F, 0.32F, 0.42F, 0.50F, 0.54F, 0.5F, 0.42F, 0.32F, 0.18F, 0, -0.06F, -0.06F};
  /**
   * After the big leap, entries 21–26 step X back from 1.18 to 0.94 with a small 0.26-high hop,
   * then hold at 0.94 and 0 to the end.
   */
  protected static final float[] SECTION3_UP_X  = {0.8F, 0.84F, 0.88F, 0.92F, 0.96F, 1.00F, 1.04F, 1.08F, 1.12F, 1.14F, 1.18F, 1.18F, 1.18F, 1.18F, 1.18F, 1.18F, 1.18F, 1.18F, 1.18F, 1.18F,
                                                 1.18F, 1.14F, 1.10F, 1.06F, 1.02F, 0.98F, 0.94F, 0.94F, 0.94F, 0.94F, 0.94F, 0.94F, 0.94F, 0.94F, 0.94F, 0.94F, 0.94F, 0.94F, 0.94F, 0.94F, 
                                                 0.94F, 0.94F, 0.94F, 0.94F, 0.94F, 0.94F, 0.94F};
  protected static final float[] SECTION3_UP_Y  = {0.4F, 0.7F, 0.95F, 1.15F, 1.30F, 1.40F, 1.48F, 1.54F, 1.58F, 1.60F, 1.58F, 1.54F, 1.48F, 1.40F, 1.30F, 1.15F, 0.95F, 0.70F, 0.40F, 0, -0.06F, 
                                                 0.12F, 0.20F, 0.26F, 0.20F, 0.12F, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
                                                 0, 0, 0, 0, 0, 0, 0};

  @Override
  public void init() {
    super.init();
    // Sets the inherited field of the same name, which the static constant here hides. This keeps
    // the parent's copy equal to the 82 frames that critical uses.
    super.BASE_MOTION_END = 82;
  }

  @Override
  public boolean critical(GL10 gl, UnitDto dto) {
    if (frameCnt < MOTION_1) {
      section01(gl, dto);
    } else if (frameCnt < MOTION_2) {
      // Section two starts by resetting the motion count and playing battle sound 16; section
      // three does the same on its first frame.
      if (frameCnt == MOTION_1) {initMotionCnt();SoundUtil.battleSe(16);}
      section02(gl, dto);
    } else if (frameCnt < MOTION_3) {
      if (frameCnt == MOTION_2) {initMotionCnt();SoundUtil.battleSe(16);}
      section03(gl, dto);
    } else if (frameCnt < BASE_MOTION_END) {
      // Turns off the camera movement that section03 switched on at battleSectionCnt 20.
      if (frameCnt == MOTION_3) {initMotionCnt();Global.battleDto.cameraMoveFlg = false;}
      sectionEnd(gl, dto);
    } else {
      // Past frame 81 only standing poses are drawn, first for unitDto and then for dto.
      stand(gl, unitDto);
      stand(gl, dto);
    }
    plusMotion();
    // Reports true from frame 49 (82 - 33) onward, which lies inside the third section's range
    // 22–68.
    return frameCnt >= BASE_MOTION_END - 33;
  }

  /**
   * Draws the stand pose, then three copies of the attack sprite: the current pose plus copies two
   * and four entries behind. Each copy exists only once battleSectionCnt is large enough for its
   * lagged index. For example, at count 7 the copies use entries 3 (0.16, 0.30), 5 (0.24, 0.26)
   * and 7 (0.32, 0.12). The X offset is added for an enemy and subtracted otherwise, so the hop
   * mirrors by side.
   */
  protected void section01(GL10 gl, UnitDto dto) {
    // 通常状態描画
    stand(gl, dto);
    // 溜めセクション1追加
    if (unitDto.battleSectionCnt >= 4) {
      // The four-behind copy takes 0.6, 0.6, 1, 0.4 as its last four values, the two-behind copy
      // takes 0.8, 0.8, 1, 0.6, and the current pose takes all 1. Each copy switches to sprite row
      // 3 once its own index passes 5.
      GraphicUtil.setBasicTexture(gl, unitDto.battleX + (unitDto.enemyFlg ? SECTION1_UP_X[unitDto.battleSectionCnt - 4] : -SECTION1_UP_X[unitDto.battleSectionCnt - 4]), unitDto.battleY + SECTION1_UP_Y[unitDto.battleSectionCnt - 4],
        unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0, unitDto.texture, UnitUtil.getAtkMotionX(unitDto.enemyFlg), unitDto.battleSectionCnt - 4 > 5 ? UnitUtil.getAtkMotionY(3) : UnitUtil.getAtkMotionY(2), 0.5f, 0.1875f, 0.6f, 0.6f, 1, 0.4f);
    }
    if (unitDto.battleSectionCnt >= 2) {
      GraphicUtil.setBasicTexture(gl, unitDto.battleX + (unitDto.enemyFlg ? SECTION1_UP_X[unitDto.battleSectionCnt - 2] : -SECTION1_UP_X[unitDto.battleSectionCnt - 2]), unitDto.battleY + SECTION1_UP_Y[unitDto.battleSectionCnt - 2],
        unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0, unitDto.texture, UnitUtil.getAtkMotionX(unitDto.enemyFlg), unitDto.battleSectionCnt - 2 > 5 ? UnitUtil.getAtkMotionY(3) : UnitUtil.getAtkMotionY(2), 0.5f, 0.1875f, 0.8f, 0.8f, 1, 0.6f);
    }
    GraphicUtil.setBasicTexture(gl, unitDto.battleX + (unitDto.enemyFlg ? SECTION1_UP_X[unitDto.battleSectionCnt] : -SECTION1_UP_X[unitDto.battleSectionCnt]), unitDto.battleY + SECTION1_UP_Y[unitDto.battleSectionCnt],
        unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0, unitDto.texture, UnitUtil.getAtkMotionX(unitDto.enemyFlg), unitDto.battleSectionCnt > 5 ? UnitUtil.getAtkMotionY(3) : UnitUtil.getAtkMotionY(2), 0.5f, 0.1875f, 1f, 1f, 1f, 1f);
  }
  
  /**
   * Same three-copy scheme as section01, over the longer second hop table. The switch to row 3
   * happens after index 6, which falls just past the hop's 0.54 peak at index 4.
   */
  protected void section02(GL10 gl, UnitDto dto) {
    // 通常状態描画
    stand(gl, dto);
    // 溜めセクション2追加
    if (unitDto.battleSectionCnt >= 4) {
      GraphicUtil.setBasicTexture(gl, unitDto.battleX + (unitDto.enemyFlg ? SECTION2_UP_X[unitDto.battleSectionCnt - 4] : -SECTION2_UP_X[unitDto.battleSectionCnt - 4]), unitDto.battleY + SECTION2_UP_Y[unitDto.battleSectionCnt - 4],
        unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0, unitDto.texture, UnitUtil.getAtkMotionX(unitDto.enemyFlg), unitDto.battleSectionCnt - 4 > 6 ? UnitUtil.getAtkMotionY(3) : UnitUtil.getAtkMotionY(2), 0.5f, 0.1875f, 0.6f, 0.6f, 1, 0.4f);
    }
    if (unitDto.battleSectionCnt >= 2) {
      GraphicUtil.setBasicTexture(gl, unitDto.battleX + (unitDto.enemyFlg ? SECTION2_UP_X[unitDto.battleSectionCnt - 2] : -SECTION2_UP_X[unitDto.battleSectionCnt - 2]), unitDto.battleY + SECTION2_UP_Y[unitDto.battleSectionCnt - 2],
        unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0, unitDto.texture, UnitUtil.getAtkMotionX(unitDto.enemyFlg), unitDto.battleSectionCnt - 2 > 6 ? UnitUtil.getAtkMotionY(3) : UnitUtil.getAtkMotionY(2), 0.5f, 0.1875f, 0.8f, 0.8f, 1, 0.6f);
    }
    GraphicUtil.setBasicTexture(gl, unitDto.battleX + (unitDto.enemyFlg ? SECTION2_UP_X[unitDto.battleSectionCnt] : -SECTION2_UP_X[unitDto.battleSectionCnt]), unitDto.battleY + SECTION2_UP_Y[unitDto.battleSectionCnt],
            unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0, unitDto.texture, UnitUtil.getAtkMotionX(unitDto.enemyFlg), unitDto.battleSectionCnt > 6 ? UnitUtil.getAtkMotionY(3) : UnitUtil.getAtkMotionY(2), 0.5f, 0.1875f, 1f, 1f, 1f, 1f);
  }
  
  /**
   * The row choice is reversed here: row 3 is used up to index 10 and row 2 after it, so the pose
   * changes as the leap tops out at index 9. The copies are issued after the backdrop, particles
   * and damageMotion.
   */
  protected void section03(GL10 gl, UnitDto dto) {

    // Runs once per leap, on count 20, which is when Y returns to 0 at index 19.
    if (unitDto.battleSectionCnt == 20) {
      // カメラ移動ON
      Global.battleDto.cameraMoveFlg = true;
      // ダメージ
      damage(100);
    }
    // From count 19 onward, t = count - 14 moves the two panels 0.05 apart and 0.05 down per frame
    // and turns them 3 in opposite directions. At count 19 (t = 5) the enemy's panels sit at x
    // 0.40 and 2.15, y 2.0, with angles 15 and -15.
    if (unitDto.battleSectionCnt > 18) {
      // 背景を黒く塗りつぶす
      GraphicUtil.drawRectangle(gl, 1, 2.25f, 2, 1.5f, 0, 0, 0, 1);
      // 味方側か敵側かで出す場所を変わる
      if (unitDto.enemyFlg) {
        // 左背景
        GraphicUtil.setBasicTexture(gl, 0.65f - (unitDto.battleSectionCnt - 14) * 0.05f, 2.25f - (unitDto.battleSectionCnt - 14) * 0.05f, 1.6f, 1.5f, (unitDto.battleSectionCnt - 14) * 3,
            Global.battleInfoDto.texBattleBack, 0, 0, 0.7f, 0.625f, 1, 1, 1, 1);
        // 右背景
        GraphicUtil.setBasicTexture(gl, 1.90f + (unitDto.battleSectionCnt - 14) * 0.05f, 2.25f - (unitDto.battleSectionCnt - 14) * 0.05f, 0.4f, 1.5f, (unitDto.battleSectionCnt - 14) * -3,
            Global.battleInfoDto.texBattleBack, 0.7f, 0, 0.175f, 0.625f, 1, 1, 1, 1);
      } else {
        // 左背景
        GraphicUtil.setBasicTexture(gl, 0.10f - (unitDto.battleSectionCnt - 14) * 0.05f, 2.25f - (unitDto.battleSectionCnt - 14) * 0.05f, 0.4f, 1.5f, (unitDto.battleSectionCnt - 14) * 3,
            Global.battleInfoDto.texBattleBack, 0, 0, 0.175f, 0.625f, 1, 1, 1, 1);
        // 右背景
        GraphicUtil.setBasicTexture(gl, 1.30f + (unitDto.battleSectionCnt - 14) * 0.05f, 2.25f - (unitDto.battleSectionCnt - 14) * 0.05f, 1.6f, 1.5f, (unitDto.battleSectionCnt - 14) * -3,
            Global.battleInfoDto.texBattleBack, 0.175f, 0, 0.7f, 0.625f, 1, 1, 1, 1);
      }
      // エフェクト描画
      effect(gl, dto.battleX, dto.battleY);
    }
    
    // HP減ったときの動き
    damageMotion(gl, dto, unitDto.battleSectionCnt > 20);

    // 溜めセクション3追加
    if (unitDto.battleSectionCnt >= 4) {
      GraphicUtil.setBasicTexture(gl, unitDto.battleX + (unitDto.enemyFlg ? SECTION3_UP_X[unitDto.battleSectionCnt - 4] : -SECTION3_UP_X[unitDto.battleSectionCnt - 4]), unitDto.battleY + SECTION3_UP_Y[unitDto.battleSectionCnt - 4],
        unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0, unitDto.texture, UnitUtil.getAtkMotionX(unitDto.enemyFlg), unitDto.battleSectionCnt - 4 > 10 ? UnitUtil.getAtkMotionY(2) : UnitUtil.getAtkMotionY(3), 0.5f, 0.1875f, 0.6f, 0.6f, 1, 0.4f);
    }
    if (unitDto.battleSectionCnt >= 2) {
      GraphicUtil.setBasicTexture(gl, unitDto.battleX + (unitDto.enemyFlg ? SECTION3_UP_X[unitDto.battleSectionCnt - 2] : -SECTION3_UP_X[unitDto.battleSectionCnt - 2]), unitDto.battleY + SECTION3_UP_Y[unitDto.battleSectionCnt - 2],
        unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0, unitDto.texture, UnitUtil.getAtkMotionX(unitDto.enemyFlg), unitDto.battleSectionCnt - 2 > 10 ? UnitUtil.getAtkMotionY(2) : UnitUtil.getAtkMotionY(3), 0.5f, 0.1875f, 0.8f, 0.8f, 1, 0.6f);
    }
    GraphicUtil.setBasicTexture(gl, unitDto.battleX + (unitDto.enemyFlg ? SECTION3_UP_X[unitDto.battleSectionCnt] : -SECTION3_UP_X[unitDto.battleSectionCnt]), unitDto.battleY + SECTION3_UP_Y[unitDto.battleSectionCnt],
        unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0, unitDto.texture, UnitUtil.getAtkMotionX(unitDto.enemyFlg), unitDto.battleSectionCnt > 10 ? UnitUtil.getAtkMotionY(2) : UnitUtil.getAtkMotionY(3), 0.5f, 0.1875f, 1f, 1f, 1f, 1f);
  }
  
  /**
   * エフェクト
   * @param gl
   * @param battleX
   * @param battleY
   */
  protected void effect(GL10 gl, float battleX, float battleY) {
    
    // プロパティー設定
    if (unitDto.battleSectionCnt == 19) {
      unitDto.atkEffectList = new ArrayList<Effect>();
      for (int i = 0; i < 20; i++) {
        // エフェクトスピード1（基準：0.04）
        float effectSpeed1 = CommonUtil.random.nextFloat() - 0.5f;
        effectSpeed1 = effectSpeed1 * 0.01f;
        effectSpeed1 = effectSpeed1 + 0.04f;
        // エフェクトスピード2（基準：5.98）
        float effectSpeed2 = CommonUtil.random.nextFloat() - 0.5f + 5.98f;
        // エフェクト出す場所のランダム値（度数法の度）
        float effectDegrees = CommonUtil.random.nextFloat() - 0.5f;
        effectDegrees = effectDegrees * 40f;
        effectDegrees = effectDegrees + 70f;
        // エフェクトスピード3（基準：50f）
        float effectSpeed3 = CommonUtil.random.nextFloat() - 0.5f;
        effectSpeed3 = effectSpeed3 * 40f;
        effectSpeed3 = 50f + effectSpeed3;
        double radian = effectDegrees * (Math.PI / 180);
        float xPos = (float)Math.cos(radian) * effectSpeed3 * effectSpeed1 * (CommonUtil.random.nextBoolean() ? 1 : -1);
        // 正の数なら右に負の数なら左・yは上方向に進む
        float yPos = effectSpeed3 * (float)Math.sin(radian) * effectSpeed1;
        // エフェクト作成
        Effect effect = new Effect();
        effect.texture1 = Global.battleInfoDto.texParticle008;
        effect.endFrame = 25;
        effect.x = new float[effect.endFrame];
        effect.y = new float[effect.endFrame];
        effect.sizeX = new float[effect.endFrame];
        effect.sizeY = new float[effect.endFrame];
        effect.angle = new float[effect.endFrame];
        effect.addFlg = true;
        effect.u = 0;
        effect.w = 1;
        effect.h = 1;
        effect.v = 0;
        effect.r = 1;
        effect.g = 0.7f;
        effect.b = 0.2f;
        effect.a = 1;
        float addValue = 0;
        // Traces a parabola with t stepping 0.033 per frame up to 0.792. With angle 70, speed3 50
        // and speed1 0.04, xPos ≈ 0.684 and yPos ≈ 1.879. Y then peaks near t = 1.879 / 5.98 ≈
        // 0.31 and ends about 0.39 below battleY, with x about 0.54 out.
        for (int j = 0; j < effect.endFrame; j++) {
          effect.x[j] = battleX + xPos * addValue;
          effect.y[j] = battleY + yPos * addValue - (float)(Math.pow(addValue, 2) / 2) * effectSpeed2;
          effect.sizeX[j] = 0.2f;
          effect.sizeY[j] = 0.2f;
          // The sign is drawn anew for each frame, so the angle jumps between j*30 and -j*30.
          effect.angle[j] = j * (CommonUtil.random.nextBoolean() ? 30 : -30);
          addValue = addValue + 0.033f;
        }
        unitDto.atkEffectList.add(effect);
      }
    }

    // Runs on every call from count 19 on, drawing every particle built at count 19.
    for (Effect effect : unitDto.atkEffectList) {
      effect.draw(gl);
    }
  }
}
