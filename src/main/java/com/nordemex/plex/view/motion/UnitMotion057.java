/*
 * Plays another unit's critical attack one frame at a time. Frame 0 turns the camera flag on and
 * puts a new Counter in place. Frames below 86 go to section01, and later frames draw both units
 * standing. section01 draws the poses, starts the particle effect once section count passes 8, and
 * plays sound and deals damage on fixed beats. effect builds two particle systems in the shared
 * atkCounter on its first pass and feeds them until effect count 75.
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

public class UnitMotion057 extends AbstractMotion implements UnitMotion {

  // モーション用変数
  protected static final int BASE_MOTION_1    = 86;
  protected static final int BASE_MOTION_END  = 86;
  private static final long serialVersionUID = 1L;
    
  public void init() {
    super.init();
    super.BASE_MOTION_END = 86;
  }
  
  public boolean critical(GL10 gl, UnitDto enemyUnitDto){
    
    // 初期化
    if (frameCnt == 0) {
      Global.battleDto.cameraMoveFlg = true;
      unitDto.atkCounter = new Counter();
    }
    if (frameCnt < BASE_MOTION_1) {
      section01(gl, enemyUnitDto);
    } else {
      stand(gl, unitDto);
      stand(gl, enemyUnitDto);
    }
    
    plusMotion();
    // The camera turns off at frame 80, although the caller already gets true from frame 66 on.
    if (frameCnt == 80) {
      Global.battleDto.cameraMoveFlg = false;
    }
    return frameCnt >= 66;
  }
  
  protected void section01(GL10 gl, UnitDto eu){
    // ユニット
    damageMotion(gl, eu, unitDto.battleSectionCnt > 30);
    GraphicUtil.setBasicTexture(gl, unitDto.battleX, unitDto.battleY, unitDto.battleUnitSizeX, unitDto.battleUnitSizeY, 0f, unitDto.texture, UnitUtil.getAtkMotionX(unitDto.enemyFlg), UnitUtil.getAtkMotionY(unitDto.battleMotionCnt),
                           0.5f, 0.1875f, 1.0f, 1.0f, 1.0f, 1.0f);
    // エフェクト
    if (unitDto.battleSectionCnt > 8) {
      effect(gl);
    }
    
    // Tick 0 also passes this test.
    if (unitDto.battleSectionCnt % 30 == 0) {
      // Sound plays at section counts 0, 30, 60 and so on.
      SoundUtil.battleSe(23);
    }
    // The count-above-0 test stops count 0 from dealing damage. Hits fall at 9, 18, 27 and so on,
    // with the first dealing 20 and each later one 10.
    if (unitDto.battleSectionCnt > 0 && unitDto.battleSectionCnt % 9 == 0) {
      damage(unitDto.battleSectionCnt == 9 ? 20 : 10);
    }
  }

  protected boolean effect(GL10 gl){
    // 初期化
    if (unitDto.atkCounter.effectCnt == 0) {
      // Created on the first pass only. The effectEndCnt of 75 bounds the emitting branch below.
      unitDto.atkCounter.ps1 = new ParticleSystem(400, 30);
      unitDto.atkCounter.texture1 = Global.battleInfoDto.texParticle022;
      unitDto.atkCounter.ps2 = new ParticleSystem(400, 30);
      unitDto.atkCounter.texture2 = Global.battleInfoDto.texParticle020;
      unitDto.atkCounter.effectEndCnt = 75;
    }

    if (unitDto.atkCounter.effectCnt < unitDto.atkCounter.effectEndCnt) {
      // Each call adds ten particles to each system, at an x from 0 to 2 around 1.0 and height
      // 1.5. The last colour value of ps1 stays at or below 0.2.
      for (int i = 0; i < 10; i++) {
        unitDto.atkCounter.ps1.add(2 * (CommonUtil.random.nextFloat() - 0.5f) + 1.0f, 1.5f, CommonUtil.random.nextFloat() * 0.25f, 0.0f, CommonUtil.random.nextFloat() * 0.4f, 1.0f, 0.5f, CommonUtil.random.nextFloat() / 5.0f);
        unitDto.atkCounter.ps2.add(2 * (CommonUtil.random.nextFloat() - 0.5f) + 1.0f, 1.5f, CommonUtil.random.nextFloat() * 0.25f, 0.0f, CommonUtil.random.nextFloat() * 0.4f, 1.0f, 1.0f, 1.0f);
      }
    }
    
    // Passes on particleEnd's result, which section01 ignores.
    return unitDto.atkCounter.particleEnd(gl);
  }

}
