/*
 * A GLSurfaceView that turns touches into input for a WorldRenderer and pans a camera held in
 * Global.battleInfoDto. Touch points are rescaled into a 2-wide, 3-tall space with Y pointing up.
 * Presses and releases go to renderer.touchPosition. Drags shift the camera by each step's delta,
 * clamped to the grid plus a two-square margin. Touches are ignored until the renderer's
 * drawEndFlg is set.
 */
package com.nordemex.plex.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.nordemex.plex.util.Global;

//世界GL显示
public class WorldGLSurfaceView extends GLSurfaceView {
	
	private WorldRenderer renderer;

	// 触摸位置
	private float touchDownX;
	private float touchDownY;
	private float touchMoveX;
	private float touchMoveY;
	
	// 显示尺寸
	private float width;
	private float height;
	
	// 偏移标识
	private boolean moveFlg = false;
	
	// コンストラクタ
	public WorldGLSurfaceView(Context context) {
		super(context);
		this.setFocusable(true);
	}
	
	// コンストラクタ
	public WorldGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setFocusable(true);
	}
	
	// ドロワー設定
	@Override
	public void setRenderer(Renderer renderer) {
		// The cast below throws for any renderer that is not a WorldRenderer, after super has
		// already registered it.
		super.setRenderer(renderer);

		// ドロワー保持
		this.renderer = (WorldRenderer)renderer;
	}
	
	// サーフェス生成
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
	}
	
	// サーフェスサイズ変更
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		super.surfaceChanged(holder, format, w, h);
		
		// Kept to normalise touch coordinates in onTouchEvent.
		this.width = w;
		this.height = h;
	}
	
	// タッチ処理
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// 描绘未结束时忽略触摸
		if (!this.renderer.drawEndFlg) {
			// The event is still consumed while drawing is unfinished, so nothing else receives
			// it.
			return true;
        }

		// 坐标变换（X:0～2，Y:0～3）
		float x = event.getX() / this.width * 2f;
		float y = event.getY() / this.height * -3f + 3f;
		
		switch (event.getAction()) {
			
			// 触摸开始
			case MotionEvent.ACTION_DOWN:

				// 位置开始
				this.touchActionDown(x, y);
				break;

			// 触摸移动
			case MotionEvent.ACTION_MOVE:
				
				// 触摸移动
				this.touchActionMove(x, y);
				break;
				
			// 触摸结束
			case MotionEvent.ACTION_UP:
				
				// 触摸结束
				this.touchActionUp(x, y);
				break;
				
			default:
				break;
		}
		
		return true;
	}
	
	// 触摸开始
	public void touchActionDown(float x, float y) {

		this.moveFlg = false;
		
		// 触摸位置（面板）
		this.touchDownX = x;
		this.touchDownY = y;
		// Seeds the move position with the press point so the first drag step is measured from it.
		this.touchMoveX = this.touchDownX;
		this.touchMoveY = this.touchDownY;
		
		// 触摸开始
		if (this.renderer != null) {
			this.renderer.touchPosition(true, this.touchDownX, this.touchDownY);
		}
	}
	
	// 触摸移动
	public void touchActionMove(float x, float y) {
		
		// 移动X
		Global.battleInfoDto.cameraX += this.touchMoveX - x;

		// 相机X坐标最小值
		if (Global.battleInfoDto.cameraX < Global.battleInfoDto.squareSizeX * -2f) {
			// The camera may go two squares left of the grid; to the right the limit subtracts the
			// 2-unit view width, so with squareSizeX 0.5 and squareWidth 10 cameraX stays within
			// -1 to 4.
			Global.battleInfoDto.cameraX = Global.battleInfoDto.squareSizeX * -2f;
		}

		// 相机X坐标最大值
		if (Global.battleInfoDto.cameraX > Global.battleInfoDto.squareSizeX * (Global.battleInfoDto.squareWidth + 2) - 2f) {
			// The camera moves opposite to the finger (previous minus current), so the content
			// follows the drag.
			Global.battleInfoDto.cameraX = Global.battleInfoDto.squareSizeX * (Global.battleInfoDto.squareWidth + 2) - 2f;
		}

		// 移动Y
		Global.battleInfoDto.cameraY += this.touchMoveY - y;

		// 相机Y坐标最小值
		if (Global.battleInfoDto.cameraY < Global.battleInfoDto.squareSizeY * -2f) {
			Global.battleInfoDto.cameraY = Global.battleInfoDto.squareSizeY * -2f;
		}

		// 相机Y坐标最大值
		if (Global.battleInfoDto.cameraY > Global.battleInfoDto.squareSizeY * (Global.battleInfoDto.squareHeight + 2) - 3f) {
			// Same clamping as X, but subtracting the 3-unit view height.
			Global.battleInfoDto.cameraY = Global.battleInfoDto.squareSizeY * (Global.battleInfoDto.squareHeight + 2) - 3f;
		}
		
		// Counts as a drag once the finger is more than 0.1 horizontally or 0.15 vertically from
		// the press point.
		if (Math.abs(this.touchDownX - x) > 0.1f || Math.abs(this.touchDownY - y) > 0.15f) {
			// 偏移标记
			this.moveFlg = true;
		}

		// 位置更新
		this.touchMoveX = x;
		this.touchMoveY = y;
	}
	
	// 触摸结束
	private void touchActionUp(float x, float y) {

		this.moveFlg = false;
		
		// 触摸结束
		if (this.renderer != null) {
			// The release position is passed in touch units, without the camera offset.
			this.renderer.touchPosition(false, x, y);
		}
	}

	// 渲染
	public WorldRenderer getRenderer() {
		// Null until setRenderer has been called.
		return this.renderer;
	}
}
