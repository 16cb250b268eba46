/*
 * Turns touches on the battle surface into map and world-part actions: each event is scaled into
 * the 2 by 3 space the renderer projects, then routed by battleInfoDto.battlePart to MapPart or
 * ObjectPart taps, camera panning or pinch zoom. Panning and zoom write shared state,
 * cameraX/cameraY and MapPart's map size, which the renderer uses on later frames. Gesture state
 * lives in fields across calls, so DOWN must come before MOVE and UP for the deltas to be right.
 * setRenderer must be given a BattleRenderer, whose drawEndFlg gates input.
 */
package com.nordemex.plex.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.nordemex.plex.constant.Constant;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.UnitUtil;
import com.nordemex.plex.view.battle.MapPart;
import com.nordemex.plex.view.battle.ObjectPart;

public class BattleGLSurfaceView extends GLSurfaceView {

	private BattleRenderer renderer;

	private float width;
	private float height;

	//ピンチ開始時のタッチ座標保持用
	private float pinchMoveX1 = 0.0F;
	/**
	 * All four at 0 means no pinch baseline is held; pinchActionMove stores one on its first call
	 * and ACTION_UP clears it.
	 */
	private float pinchMoveY1 = 0.0F;
	private float pinchMoveX2 = 0.0F;
	private float pinchMoveY2 = 0.0F;

	//ピンチフラグ(スライド中の時)
	private boolean pinchFlg = false;
	//ズーム区分( -15 ～ 15)
	private int scaleKbn = 0;

	//タッチ開始位置X
	private float touchDownX;
	//タッチ開始位置Y
	private float touchDownY;
	//タッチ中の位置X
	private float touchMoveX;
	//タッチ中の位置Y
	private float touchMoveY;

	//ワールドパートでタッチが一定値以上移動したかどうか
	private boolean moveFlg = false;

	public BattleGLSurfaceView(Context context) {
		super(context);

		//キーボードからの入力を許可
		this.setFocusable(true);
	}

	public BattleGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		//キーボードからの入力を許可
		this.setFocusable(true);
	}

	@Override
	public void setRenderer(Renderer renderer) {
		super.setRenderer(renderer);
		this.renderer = (BattleRenderer)renderer;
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

		if (Global.battleInfoDto == null || Global.battleInfoDto.stageInfoDto == null) {
			return true;
		}

		//バトル種別1・3では描画中やターン終了処理中のタッチをロック
		if ((Global.battleInfoDto.stageInfoDto.battleType != Constant.BATTLE_TYPE_NORMAL
				&& Global.battleInfoDto.stageInfoDto.battleType != Constant.BATTLE_TYPE_DUNGEON)
				|| (renderer.drawEndFlg && !Global.battleInfoDto.actionTurnEndFlg && !Global.battleInfoDto.turnEndFlg)) {

			//シングルタッチの座標
			float x = event.getX() / this.width * 2.0f;
			// Scales pixels to 0..2 across and 0..3 up, with Y flipped so the bottom edge is 0,
			// matching the renderer's glOrthof(0, 2, 0, 3). Example: on 1080x1620, a touch at
			// (540, 405) gives x 1.0 and y 405/1620*-3+3 = 2.25.
			float y = event.getY() / this.height * - 3.0f + 3.0f;

			//マルチタッチの座標
			float x1 = 0.0f;
			float y1 = 0.0f;
			float x2 = 0.0f;
			float y2 = 0.0f;

			//2本以上の指の座標を取得
			if (MotionEventCompat.getPointerCount(event) >= 2) {

				x1 = MotionEventCompat.getX(event, 0) / this.width * 2.0f;
				y1 = MotionEventCompat.getY(event, 0) / this.height * - 3.0f + 3.0f;
				x2 = MotionEventCompat.getX(event, 1) / this.width * 2.0f;
				y2 = MotionEventCompat.getY(event, 1) / this.height * - 3.0f + 3.0f;

				//一度でもピンチ状態（2つ以上のタッチ）が始まったらtrue
				pinchFlg = true;
			}

			// The raw action is compared unmasked, so other actions such as a second finger going
			// down match no case and are only consumed.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
	        	// タッチ開始座標を保持
	            touchActionDown(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				//ピンチ中の場合拡大縮小をする
				if (pinchFlg) {
					//x1、y1に小さい方の座標、x2、y2に大きい方の座標が来るよう軸ごとに並べ替える
					if(x1 < x2) {
						// Each axis is ordered on its own, so the first position holds the lower X and the lower Y.
						pinchActionMove(x1, Math.min(y1, y2), x2, Math.max(y1, y2));
					} else {
						// Example: fingers at (1.5, 0.8) and (0.5, 2.0) give pinchActionMove(0.5,
						// 0.8, 1.5, 2.0).
						pinchActionMove(x2, Math.min(y1, y2), x1, Math.max(y1, y2));
					}
				} else {
					touchActionMove(x, y);
				}
				break;
			case MotionEvent.ACTION_UP:
				// pinchFlg stays set from the first two-finger event until this UP, so the lift
				// that ends a pinch is never taken as a tap.
				if (pinchFlg) {
					//ピンチ状態を解除
					pinchFlg = false;
					//X、Yの座標保持用変数をリフレッシュ
					this.setPinch(0.0f, 0.0f, 0.0f, 0.0f);
				} else {
					touchActionUp(x, y);
				}
				break;
			}
			return true;
		}

		return true;
    }

	public void touchActionDown(float x, float y) {
    	if (Global.battleInfoDto.battlePart == Constant.BATTLE_MAP_PART) {
    		MapPart.touchPosition(true, x, y);
    	} else if (Global.battleInfoDto.battlePart == Constant.BATTLE_OBJECT_PART) {
    		ObjectPart.touchPosition(true, x, y);
    	}
    	touchDownX = x;
    	touchDownY = y;
    	touchMoveX = x;
    	touchMoveY = y;
	}

	/**
	 * Pans opposite to the finger's movement since the last MOVE: dragging right by 0.2 lowers
	 * cameraX by 0.2, so the map follows the finger. The camera is the view's lower-left corner,
	 * so the upper clamps keep the 2 by 3 view within two squares past the map. Example:
	 * squareSizeX 0.25 and squareWidth 10 clamp cameraX to -0.5..1.0.
	 */
	public void touchActionMove(float x, float y) {
    	//画面外に行かぬよう座標に制限
		if (Global.battleInfoDto.battlePart == Constant.BATTLE_MAP_PART
    		|| Global.battleInfoDto.battlePart == Constant.BATTLE_OBJECT_PART) {

			Global.battleInfoDto.cameraX += touchMoveX - x;
	    	if (Global.battleInfoDto.cameraX < Global.battleInfoDto.squareSizeX * -2) {
	    		Global.battleInfoDto.cameraX = Global.battleInfoDto.squareSizeX * -2;
	    	}
	    	if (Global.battleInfoDto.cameraX > Global.battleInfoDto.squareSizeX * (Global.battleInfoDto.squareWidth + 2) - 2) {
	    		Global.battleInfoDto.cameraX = Global.battleInfoDto.squareSizeX * (Global.battleInfoDto.squareWidth + 2) - 2;
	    	}

	    	Global.battleInfoDto.cameraY += touchMoveY - y;
	    	if (Global.battleInfoDto.cameraY < Global.battleInfoDto.squareSizeY * -2) {
	    		Global.battleInfoDto.cameraY = Global.battleInfoDto.squareSizeY * -2;
	    	}
	    	if (Global.battleInfoDto.cameraY > Global.battleInfoDto.squareSizeY * (Global.battleInfoDto.squareHeight + 2) - 3) {
	    		Global.battleInfoDto.cameraY = Global.battleInfoDto.squareSizeY * (Global.battleInfoDto.squareHeight + 2) - 3;
	    	}

	    	//タッチが一定値以上移動しているかチェック（フリック判定）
	    	if (Math.abs(touchDownX - x) > 0.1f || Math.abs(touchDownY - y) > 0.15f) {
	    		if (Global.battleInfoDto.battlePart == Constant.BATTLE_MAP_PART) {
	    			//タッチ中の選択状態を解除
	        		UnitUtil.clearMovePostionDown();
	        		UnitUtil.clearAtkTargetPostionDown();
	        		UnitUtil.clearUnitPostionDown();
	        		UnitUtil.clearSkillTargetPostionDown();

	        		Global.battleInfoDto.touchDownNoUnitBoxFlg = false;
	    		} else if (Global.battleInfoDto.battlePart == Constant.BATTLE_OBJECT_PART) {
	    			moveFlg = true;
	    		}
	    	}
    	}

        // Updated in every part so the next pan delta starts from here.
        touchMoveX = x;
        touchMoveY = y;
	}

	public void touchActionUp(float x, float y) {
    	if (Global.battleInfoDto.battlePart == Constant.BATTLE_MAP_PART) {
    		MapPart.touchPosition(false, x, y);
    	} else if (Global.battleInfoDto.battlePart == Constant.BATTLE_OBJECT_PART) {
    		// A drag past the threshold suppresses the tap on release; moveFlg is reset here for
    		// the next gesture.
    		if (!moveFlg) {
    			ObjectPart.touchPosition(false, x, y);
    		}
    		moveFlg = false;
    	}
	}

	/**
	 * Zooms the map one scaleKbn step at a time within -15..15, setting the map size to scaleKbn *
	 * MAP_SCALE_SIZE. A step needs both fingers to move toward, or both away from, each other by
	 * more than MAP_PINCH_SIZE on one axis since the baseline, which then moves to the current
	 * fingers so a long pinch gives several steps. Example: scaleKbn 0 with fingers closing gives
	 * -1 and setMapSize(-MAP_SCALE_SIZE).
	 */
	public void pinchActionMove(float x1, float y1, float x2, float y2) {

	    //マップパートのみ処理
	    if (Global.battleInfoDto.battlePart == Constant.BATTLE_MAP_PART) {

	    	//保持座標が未設定の場合はピンチ開始座標を保持
	    	if (pinchMoveX1 == 0.0f && pinchMoveY1 == 0.0f
		    	&& pinchMoveX2 == 0.0f && pinchMoveY2 == 0.0f) {

	    		this.setPinch(x1, y1, x2, y2);
	    	} else {

		    	//縮小（指同士が近づいた場合）
		    	//タッチが上下どちらで判断した場合も縮小
	    		if ((x1 - pinchMoveX1 > Constant.MAP_PINCH_SIZE && pinchMoveX2 - x2 > Constant.MAP_PINCH_SIZE) ||
	    			(y1 - pinchMoveY1 > Constant.MAP_PINCH_SIZE && pinchMoveY2 - y2 > Constant.MAP_PINCH_SIZE)) {

		    		//最小の場合処理しない
		    		if (scaleKbn == -15) {
		    			// The baseline is kept, so further inward moves keep matching and keep
		    			// returning here.
		    			return;
		    		}
		    		scaleKbn--;
		    		MapPart.setMapSize(scaleKbn * Constant.MAP_SCALE_SIZE);
		    		this.setPinch(x1, y1, x2, y2);

		    	//拡大（指同士が離れた場合）
	    		} else if ((x2 - pinchMoveX2 > Constant.MAP_PINCH_SIZE && pinchMoveX1 - x1 > Constant.MAP_PINCH_SIZE) ||
					(y2 - pinchMoveY2 > Constant.MAP_PINCH_SIZE && pinchMoveY1 - y1 > Constant.MAP_PINCH_SIZE)) {

	    			//最大の場合処理しない
	    			if (scaleKbn == 15) {
		    			return;
		    		}
		    		scaleKbn++;
		    		MapPart.setMapSize(scaleKbn * Constant.MAP_SCALE_SIZE);
		    		this.setPinch(x1, y1, x2, y2);
		    	}
	    	}
	    }

    }

	private void setPinch(float x1, float y1, float x2, float y2) {
		pinchMoveX1 = x1;
		pinchMoveY1 = y1;
		pinchMoveX2 = x2;
		pinchMoveY2 = y2;
	}

	public BattleRenderer getRenderer() {
		return renderer;
	}
}
