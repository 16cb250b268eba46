/*
 * Keeps the state of a particle effect with up to three layers and advances it by one frame per
 * call. particleEnd sets a blend mode, then updates and draws each ParticleSystem layer that is
 * set, each layer with its own texture, and then increments effectCnt. A caller keeps calling it
 * each frame until it returns true.
 */
package com.nordemex.plex.gl;

import android.graphics.Matrix;

import java.io.Serializable;

import javax.microedition.khronos.opengles.GL10;

public class Counter implements Serializable {
	private static final long serialVersionUID = 1L;
	public int kbn;
	public int effectCnt = 0;
	public int effectCnt1 = 0;
	public int effectCnt2 = 0;
	public int effectCnt3 = 0;
	public int effectEndCnt = 0;
	public int effectEndCnt1 = 0;
	public int effectEndCnt2 = 0;
	public int effectEndCnt3 = 0;

	public float ang[];
	public float size[];
	public float x[];
	public float y[];
	public float tgX[];
	public float tgY[];
	public float rad[];
	public float g[];
	public float t[];
	public float ve[];
	public float vx[];
	public float vy[];
	public float dx[];
	public float dy[];
	public int objCnt[];	
	public int objEndCnt[];
	public float dt[];
	public float cr[];
	public float cg[];
	public float cb[];
	public int fadeoutSet1 = 0;
	public int fadeoutSet2 = 0;
	public int fadeoutSet3 = 0;
	public int objMax = 0;
	/**
	 * Each layer is drawn with the texture of the same number; texture1 to texture3 are unboxed
	 * when passed to draw, so each must be set whenever its layer is.
	 */
	public ParticleSystem ps1;
	public ParticleSystem ps2;
	public ParticleSystem ps3;

	public Integer texture1;
	public Integer texture2;
	public Integer texture3;

	public float imageX1;
	public float imageY1;
	public float imageX2;
	public float imageY2;
	public float imageX3;
	public float imageY3;

	public Matrix matrix;

	public boolean particleEnd(GL10 g10) {
		return particleEnd(g10, 0);
	}

	public boolean particleEnd(GL10 g10, int blendSet) {
		g10.glEnable(GL10.GL_BLEND);

		// 0 adds the source weighted by its alpha, 1 adds the source at full strength, and any
		// other value gives source plus destination scaled by one minus the source colour.
		if (blendSet == 0) {
			g10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		} else if (blendSet == 1) {
			g10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
		} else {
			g10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_COLOR);
		}

		if (ps1 != null) {
			ps1.update();
			ps1.draw(g10, texture1);
		}
		if (ps2 != null) {
			ps2.update();
			ps2.draw(g10, texture2);
		}
		if (ps3 != null) {
			ps3.update();
			ps3.draw(g10, texture3);
		}

		g10.glDisable(GL10.GL_BLEND);

		effectCnt ++;

		// The layers checked depend on which are set: all three, or ps1 and ps2 when ps3 is null,
		// otherwise ps1 alone, so with ps1 null this returns false.
		if (effectCnt >= effectEndCnt) {
			if (ps1 != null && ps2 != null && ps3 != null) {
				if (!ps1.isActive() && !ps2.isActive() && !ps3.isActive()) {
					return true;
				}
			} else if (ps1 != null && ps2 != null) {
				if (!ps1.isActive() && !ps2.isActive()) {
					return true;
				}
			} else {
				if (ps1 != null) {
					if (!ps1.isActive()) {
						return true;
					}
				}
			}			
		}

		return false;
	}
}
