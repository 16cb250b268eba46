/*
 * Plays a precomputed sprite animation one frame per draw call, reading the position, size and
 * angle of the current frame from parallel arrays and a fixed texture region and colour from the
 * scalar fields.
 */
package com.nordemex.plex.gl;

import java.io.Serializable;

import javax.microedition.khronos.opengles.GL10;

public class Effect implements Serializable {
	private static final long serialVersionUID = 1L;

	public float startX = 0;
	public float startY = 0;
	public float endX = 0;
	public float endY = 0;
	public float plusX = 0;
	public float plusY = 0;
	public float plusSize = 0;
	public float plusAngle = 0;
	public float r = 1.0f;
	public float g = 1.0f;
	public float b = 1.0f;
	public float a = 1.0f;
	public float u = 0.0f;
	public float v = 0.0f;
	public float w = 1.0f;
	public float h = 1.0f;

	public float x[];
	public float y[];
	public float sizeX[];
	public float sizeY[];
	public float angle[];
	public int frame = 0;
	public int endFrame = 0;
	public int texture1;
	public int texture2;
	public int texture3;
	public boolean addFlg = false;

	/**
	 * Returns true without drawing once frame reaches endFrame; until then each array needs at
	 * least endFrame entries. With addFlg set, the same quad is drawn a second time with additive
	 * blending on top.
	 */
	public boolean draw(GL10 g10) {
		if (frame >= endFrame) {
			return true;
		}

		GraphicUtil.setBasicTexture(g10, x[frame], y[frame], sizeX[frame], sizeY[frame], angle[frame], texture1, u, v, w, h, r, g, b, a);
		if (addFlg) {
			GraphicUtil.setAlphaOneTexture(g10, x[frame], y[frame], sizeX[frame], sizeY[frame], angle[frame], texture1, u, v, w, h, r, g, b, a);
		}

		frame ++;
		return false;
	}
}
