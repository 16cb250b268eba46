/*
 * Hosts the summon scene's OpenGL surface: it keeps the SummonRenderer it is given and the surface
 * size from surfaceChanged, and consumes every touch without acting on it, only scaling the
 * position into the same 2 by 3 space as the battle view.
 */
package com.nordemex.plex.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class SummonGLSurfaceView extends GLSurfaceView {

	private SummonRenderer renderer;

	@SuppressWarnings("unused")
	private float width;
	@SuppressWarnings("unused")
	private float height;

	public SummonGLSurfaceView(Context context) {
		super(context);

		//キーボードからの入力を許可
		this.setFocusable(true);
	}

	public SummonGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		//キーボードからの入力を許可
		this.setFocusable(true);
	}

	@Override
	public void setRenderer(Renderer renderer) {
		super.setRenderer(renderer);
		// Any other renderer type makes this cast throw ClassCastException.
		this.renderer = (SummonRenderer)renderer;
	}

	@Override
	public void	surfaceCreated(SurfaceHolder holder){
		super.surfaceCreated(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		super.surfaceChanged(holder, format, w, h);

		width  = w;
		height = h;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		@SuppressWarnings("unused")
		float x = event.getX() / this.width * 2.0f;
		@SuppressWarnings("unused")
		float y = event.getY() / this.height * -3.0f + 3.0f;

		// Returning true claims the whole gesture for this view, so touches do not reach views
		// behind it.
		return true;
    }

	public SummonRenderer getRenderer() {
		return renderer;
	}
}
