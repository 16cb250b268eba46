/*
 * Manages a fixed pool of particles and renders all live ones as one batch of textured triangles.
 * add claims the first inactive slot, update advances each active particle, and draw writes six
 * vertices per active particle into pooled scratch arrays and issues one glDrawArrays call.
 * isActive reports whether any slot is still live. Every particle gets the lifespan passed to the
 * constructor, and an add when every slot is active is silently ignored.
 */
package com.nordemex.plex.gl;

import java.io.Serializable;
import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class ParticleSystem implements Serializable {
	private static final long serialVersionUID = 1L;

	private static Random random;

	private Particle[] mParticles;
	/**
	 * Number of slots, which are created once and reused; it also sizes every scratch array in
	 * draw.
	 */
	public final int mPapacity;

	public ParticleSystem(final int pPapacity, final int pLifeSpan) {
		mPapacity = pPapacity;
		mParticles = new Particle[mPapacity];
		random = new Random();

		final Particle[] particles = mParticles;
		// All slots get the same lifespan; add fills only slots whose mIsActive is false.
		for (int i = 0; i < mPapacity; i++) {
			particles[i] = new Particle();
			particles[i].mLifeSpan = pLifeSpan;
		}
	}

	public void add(final float pX, final float pY, final float pSize, final float pMoveX, final float pMoveY) {
		add(pX, pY, pSize, pMoveX, pMoveY, 1.0f, 1.0f, 1.0f);
	}

	public void add(final float pX, final float pY, final float pSize, final float pMoveX, final float pMoveY, final float pR, final float pG, final float pB) {
		final Particle[] particles = mParticles;
		// Linear scan for the first free slot; when none is free the loop ends and the particle is
		// dropped. mFrameNumber is reset so the fade starts over.
		for (int i = 0; i < mPapacity; i++) {
			if (!particles[i].mIsActive) {
				particles[i].mIsActive = true;
				particles[i].mX = pX;
				particles[i].mY = pY;
				particles[i].mSize = pSize;
				particles[i].mMoveX = pMoveX;
				particles[i].mMoveY = pMoveY;
				particles[i].mR = pR;
				particles[i].mG = pG;
				particles[i].mB = pB;
				particles[i].mFrameNumber = 0;
				break;
			}
		}
	}

	public void draw(final GL10 pGlUnused, final int pTextureHandle) {
		final Particle[] particles = mParticles;

		int count = 0;

		// The arrays are sized for a full pool: 6 vertices × 2 floats and 6 × 4 colour floats, so
		// mPapacity 10 gives 120, 240 and 120. They come from GraphicUtil's shared pools, so other
		// users of the same lengths share them.
		final float[] vertices = GraphicUtil.getVertices(mPapacity * 6 * 2);
		final float[] colors = GraphicUtil.getColors(mPapacity * 6 * 4);

		final float[] vertexCoordinates = GraphicUtil.getCoords(mPapacity * 6 * 2);

		int validCount = 0;
		int colorCount = 0;
		int vertexCoordinateCount = 0;
		for (int i = 0; i < mPapacity; i++) {
			if (particles[i].mIsActive) {
				final float x = particles[i].mX;
				final float y = particles[i].mY;

				final float size = particles[i].mSize;

				final float top = y + 0.5f * size;
				final float bottom = y + -0.5f * size;
				final float left = x + -0.5f * size;
				final float right = x + 0.5f * size;

				// Two triangles per particle, (left,top),(right,top),(left,bottom) and
				// (right,top),(left,bottom),(right,bottom), are written only for active particles,
				// so they pack densely at the front of the arrays.
				vertices[validCount++] = left;
				vertices[validCount++] = top;
				vertices[validCount++] = right;
				vertices[validCount++] = top;
				vertices[validCount++] = left;
				vertices[validCount++] = bottom;
				vertices[validCount++] = right;
				vertices[validCount++] = top;
				vertices[validCount++] = left;
				vertices[validCount++] = bottom;
				vertices[validCount++] = right;
				vertices[validCount++] = bottom;

				// 寿命の前半でフェードイン、後半でフェードアウト
				final float ratio = particles[i].mFrameNumber / (float) particles[i].mLifeSpan;
				// Example with lifespan 60: frame 15 gives ratio 0.25 and alpha 0.5, and frame 45
				// gives ratio 0.75 and alpha 0.25.
				final float alpha = ratio > 0.5f ? 1.0f - ratio : ratio * 2.0f;

				for (int j = 0; j < 6; j++) {
					colors[colorCount++] = particles[i].mR;
					colors[colorCount++] = particles[i].mG;
					colors[colorCount++] = particles[i].mB;
					colors[colorCount++] = alpha;
				}

				// Texture corners follow the vertex order, with v 0 on the top edge, so each
				// particle shows the whole texture.
				vertexCoordinates[vertexCoordinateCount++] = 0;
				vertexCoordinates[vertexCoordinateCount++] = 0;
				vertexCoordinates[vertexCoordinateCount++] = 1;
				vertexCoordinates[vertexCoordinateCount++] = 0;
				vertexCoordinates[vertexCoordinateCount++] = 0;
				vertexCoordinates[vertexCoordinateCount++] = 1;
				vertexCoordinates[vertexCoordinateCount++] = 1;
				vertexCoordinates[vertexCoordinateCount++] = 0;
				vertexCoordinates[vertexCoordinateCount++] = 0;
				vertexCoordinates[vertexCoordinateCount++] = 1;
				vertexCoordinates[vertexCoordinateCount++] = 1;
				vertexCoordinates[vertexCoordinateCount++] = 1;

				count++;
			}
		}

		// The whole arrays are copied, including stale entries past the active ones, but only
		// count × 6 vertices are drawn, so those entries are ignored.
		FloatBuffer squareVertices = GraphicUtil.makeVerticesBuffer(vertices);
		FloatBuffer colorBuffer = GraphicUtil.makeColorsBuffer(colors);
		FloatBuffer textureBuffer = GraphicUtil.makeTexCoordsBuffer(vertexCoordinates);

		// テクスチャをバインドする
		pGlUnused.glEnable(GL10.GL_TEXTURE_2D);
		pGlUnused.glBindTexture(GL10.GL_TEXTURE_2D, pTextureHandle);

		// 頂点バッファを適用させる
		pGlUnused.glVertexPointer(2, GL10.GL_FLOAT, 0, squareVertices);
		pGlUnused.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		pGlUnused.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		pGlUnused.glEnableClientState(GL10.GL_COLOR_ARRAY);

		pGlUnused.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		pGlUnused.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// 画像の描画
		pGlUnused.glDrawArrays(GL10.GL_TRIANGLES, 0, count * 6);

		// テクスチャを無効にする
		pGlUnused.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// The vertex and colour arrays stay enabled. Blending is not set here; Counter.particleEnd
		// enables it before update and draw.
		pGlUnused.glDisable(GL10.GL_TEXTURE_2D);
	}

	public void update() {
		final Particle[] particles = mParticles;
		for (int i = 0; i < mPapacity; i++) {
			if (particles[i].mIsActive) {
				particles[i].update();
			}
		}
	}

	/**
	 * Stops at the first active slot; false means every slot is free.
	 */
	public boolean isActive() {
		final Particle[] particles = mParticles;
		for (int i = 0; i < mPapacity; i++) {
			if (particles[i].mIsActive) {
				return true;
			}
		}
		return false;
	}
}
