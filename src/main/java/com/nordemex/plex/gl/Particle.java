package com.nordemex.plex.gl;

import java.io.Serializable;

/**
 * One particle of a ParticleSystem. The system fills the fields in add and reads them in draw;
 * update moves the particle and retires it at the end of its life span.
 */
public class Particle implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean mIsActive;
	public float mX;
	public float mY;
	public float mSize;
	public float mMoveX;
	public float mMoveY;
	public float mR;
	public float mG;
	public float mB;
	public int mFrameNumber;
	public int mLifeSpan;

	/**
	 * 1フレーム分進める
	 */
	public void update() {
		mX += mMoveX;
		mY += mMoveY;
		mFrameNumber++;
		// 寿命が尽きたら非アクティブに(ParticleSystem.isActive が false を返せるように)
		if (mFrameNumber >= mLifeSpan) {
			mIsActive = false;
		}
	}
}
