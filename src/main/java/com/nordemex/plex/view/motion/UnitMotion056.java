/*
 * Plays a unit's critical attack one frame at a time. critical runs once per frame and puts a new
 * Counter in place on frame 0. Until frame 75 it hands drawing to section01, and after that both
 * units are drawn standing. section01 draws a backdrop, the enemy's damage pose, the attacker's
 * attack sprite and the particle effect, and it deals damage on a fixed beat. effect keeps three
 * particle systems in the shared atkCounter, so it must see effectCnt 0 before any later branch
 * uses them.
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

public class UnitMotion056 extends AbstractMotion implements UnitMotion {
  
  // モーション用変数
  protected static final int BASE_MOTION_1    = 75;
  protected static final int BASE_MOTION_END  = 83;
  private static final long serialVersionUID = 1L;
  
  public void init() {
    super.init();
    // The static BASE_MOTION_END declared here hides the inherited field, so the parent's copy has
    // to be set through super.
    super.BASE_MOTION_END = 83;
  }

  public boolean critical(GL10 gl, UnitDto enemyUnitDto){
    
    // 初期化
    if (frameCnt == 0) {
      // Replaced on frame 0 so that each attack gets its own counter, which both section01 and
      // effect read and fill.
      unitDto.atkCounter = new Counter();
    }
    if (frameCnt < BASE_MOTION_1) {
      section01(gl, enemyUnitDto);
    } else {
      stand(gl, unitDto);
      stand(gl, enemyUnitDto);
    }
    
    plusMotion();
    // Checked after plusMotion. The caller gets true from frame 60 on, while section01 keeps
    // drawing until frame 75.
    return frameCnt >= 60;
  }
  
  protected void section01(GL10 gl, UnitDto eu){
    // エフェクト
    if (unitDto.atkCounter.effectCnt < 20) {
      // For the first 20 effect counts the last argument grows with battleSectionCnt, e.g. 0.01 ×
      // 10 = 0.1 at section count 10. After that it stays at 0.4.
      GraphicUtil.setBasicTexture(gl, 1.0f, 2.25f, 2.0f, 1.5f, 0.0f, Global.battleInfoDto.texMoveRange, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0, 0.01f * (float)unitDto.battleSectionCnt);
    } else {
      GraphicUtil.setBasicTexture(gl, 1.0f, 2.25f, 2.0f, 1.5f, 0.0f, Global.battleInfoDto.texMoveRange, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0, 0.4f);
    }
    if (unitDto.atkCounter.effectCnt == 40) {
      // The camera flag is on only from effect count 40 until effect count 65.
      Global.battleDto.cameraMoveFlg = true;
    } else if (unitDto.atkCounter.effectCnt == 65) {
      Global.battleDto.cameraMoveFlg = false;
    }
    // ユニット
    damageMotion(gl, eu, true);
    GraphicUtil.setBasicTexture(gl, unitDto.battleX, unitDto.battleY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0f, unitDto.texture, UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(unitDto.battleMotionCnt),
                           0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
    // Particles start at x 0 for an enemy unit and at x 2.0 otherwise, from base height 1.7.
    effect(gl, unitDto.enemyFlg ? 0 : 2.0f, 1.7f);
    
    if (unitDto.battleSectionCnt > 16 && unitDto.battleSectionCnt % 4 == 0) {
      // Hits land on section counts 20, 24, 28 and so on. Each hit deals 7 below count 68, e.g.
      // count 64 deals 7 and count 68 deals 8.
      damage(unitDto.battleSectionCnt >= 68 ? 8 : 7);
    }
  }

  protected boolean effect(GL10 gl, float particleX, float baseY){
    // 初期化
    if (unitDto.atkCounter.effectCnt == 0) {
      // Built only at effect count 0, and the later branches rely on these systems and on
      // effectEndCnt existing.
      unitDto.atkCounter.ps1 = new ParticleSystem(300, 20);
      unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle002;
      unitDto.atkCounter.ps2 = new ParticleSystem(300, 15);
      unitDto.atkCounter.texture2 = Global.battleInfoDto.texParticle015;
      unitDto.atkCounter.ps3 = new ParticleSystem(300, 15);
      unitDto.atkCounter.texture3 = Global.battleInfoDto.texParticle001;
      unitDto.atkCounter.effectEndCnt = 70;
    }
    // SE
    if (unitDto.atkCounter.effectCnt == 20) {
      // Plays once, at effect count 20, when the opening phase ends.
      SoundUtil.battleSe(33);
    }

    if (unitDto.atkCounter.effectCnt < 20) {
      // Opening phase: each call adds two ps2 particles at a random x from 0 to 2 and a height
      // from 2.6 to 3.1.
      unitDto.atkCounter.ps2.add(CommonUtil.random.nextFloat() * 2.0f, 3.1f - 1.0f * CommonUtil.random.nextFloat() / 2.0f, 0.2f * CommonUtil.random.nextFloat(), 0.0f,  -0.15f * CommonUtil.random.nextFloat(), 1.0f, 1.0f, 1.0f);
      unitDto.atkCounter.ps2.add(CommonUtil.random.nextFloat() * 2.0f, 3.1f - 1.0f * CommonUtil.random.nextFloat() / 2.0f, 0.2f * CommonUtil.random.nextFloat(), 0.0f,  -0.15f * CommonUtil.random.nextFloat(), 0.6f, 0.8f, 1.0f);
    } else if (unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt) {
      // From effect count 20 until 70, each call adds nine ps1 particles in three colours and two
      // each to ps2 and ps3. The sign of the fourth argument is positive for an enemy unit and
      // negative otherwise.
      for (int i = 0; i < 3; i++) {
        unitDto.atkCounter.ps1.add(particleX, baseY + CommonUtil.random.nextFloat(), 0.7f * CommonUtil.random.nextFloat(), 0.2f * CommonUtil.random.nextFloat() * (unitDto.enemyFlg ? 1.0f : -1.0f), 0.0f, 1.0f, 1.0f, 1.0f);
        unitDto.atkCounter.ps1.add(particleX, baseY + CommonUtil.random.nextFloat(), 0.7f * CommonUtil.random.nextFloat(), 0.2f * CommonUtil.random.nextFloat() * (unitDto.enemyFlg ? 1.0f : -1.0f), 0.0f, 0.6f, 0.8f, 1.0f);
        unitDto.atkCounter.ps1.add(particleX, baseY + CommonUtil.random.nextFloat(), 0.7f * CommonUtil.random.nextFloat(), 0.2f * CommonUtil.random.nextFloat() * (unitDto.enemyFlg ? 1.0f : -1.0f), 0.0f, 0.2f, 0.6f, 1.0f);
      }
      unitDto.atkCounter.ps2.add(particleX + (CommonUtil.random.nextFloat() - 0.3f) * (unitDto.enemyFlg ? 1.0f : -1.0f), 3.0f, 0.2f * CommonUtil.random.nextFloat(), 0.15f * CommonUtil.random.nextFloat() * (unitDto.enemyFlg ? 1.0f : -1.0f),  -0.15f * CommonUtil.random.nextFloat(), 1.0f, 1.0f, 1.0f);
      unitDto.atkCounter.ps2.add(particleX + CommonUtil.random.nextFloat() * (unitDto.enemyFlg ? 1.0f : -1.0f), 3.0f, 0.2f * CommonUtil.random.nextFloat(), 0.15f * CommonUtil.random.nextFloat() * (unitDto.enemyFlg ? 1.0f : -1.0f),  -0.15f * CommonUtil.random.nextFloat(), 1.0f, 1.0f, 1.0f);
      unitDto.atkCounter.ps3.add(particleX + (CommonUtil.random.nextFloat() - 0.3f) * (unitDto.enemyFlg ? 1.0f : -1.0f), 3.0f, 0.4f * CommonUtil.random.nextFloat(), 0.15f * CommonUtil.random.nextFloat() * (unitDto.enemyFlg ? 1.0f : -1.0f),  -0.15f * CommonUtil.random.nextFloat(), 1.0f, 1.0f, 1.0f);
      unitDto.atkCounter.ps3.add(particleX + CommonUtil.random.nextFloat() * (unitDto.enemyFlg ? 1.0f : -1.0f), 3.0f, 0.4f * CommonUtil.random.nextFloat(), 0.15f * CommonUtil.random.nextFloat() * (!unitDto.enemyFlg ? -1.0f : 1.0f),  -0.15f * CommonUtil.random.nextFloat(), 1.0f, 1.0f, 1.0f);
    }
    
    // Passes on whatever particleEnd reports, and section01 discards it.
    return unitDto.atkCounter.particleEnd(gl);
  }
  
}
