/*
 * Draws the dungeon layer of the battle view and turns touches into a chosen destination cell.
 * execute paints the map texture, a 20-by-20 grid, each placed dungeon part with its remaining
 * activation count, and a highlight on the chosen cell while dungeonMovePosDto.downFlg is set.
 * touchPosition writes that same dungeonMovePosDto in Global.battleInfoDto, so a touch changes the
 * cell and flag and the next execute call shows the result. All positions and sizes are multiples
 * of squareSizeX and squareSizeY.
 */
package com.nordemex.plex.view.battle;

import com.nordemex.plex.dto.DungeonMapDto;
import com.nordemex.plex.dto.entity.MStageMapDto;
import com.nordemex.plex.gl.GraphicUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.PosUtil;

import javax.microedition.khronos.opengles.GL10;

public class ObjectPart {

	/**
	 * Draw order sets layering: map first, then grid, then parts and counts, and the selection
	 * highlight last so it sits on top of everything else.
	 */
	public static void execute(GL10 gl) {

		/* ダンジョンマップ */
		GraphicUtil.setBasicTexture(gl,
				Global.battleInfoDto.squareSizeX * (Global.battleInfoDto.squareWidth / 2),
				Global.battleInfoDto.squareSizeY * (Global.battleInfoDto.squareHeight / 2),
				Global.battleInfoDto.squareSizeX * Global.battleInfoDto.squareWidth,
				Global.battleInfoDto.squareSizeY * Global.battleInfoDto.squareHeight,
				0,
				Global.battleInfoDto.texMap,
				0f,
				0f,
				0.03125f * Global.battleInfoDto.squareWidth,
				0.03125f * Global.battleInfoDto.squareHeight,
				1,1,1,1);

		/* グリッド線の描画 */
		drawLine(gl);

		/* ダンジョン部品の表示 */
		for(DungeonMapDto dungeonMapDto : Global.battleInfoDto.dungeonMapDtoList) {
			// Parts are centred in their cell at squareSize/2 + squareSize*pos; with squareSizeX
			// 0.1 and posX 3 the centre x is 0.05 + 0.3 = 0.35.
			GraphicUtil.setBasicTexture(gl,
					(Global.battleInfoDto.squareSizeX / 2f) + (Global.battleInfoDto.squareSizeX * dungeonMapDto.tDungeonMapDto.posX),
					(Global.battleInfoDto.squareSizeY / 2f) + (Global.battleInfoDto.squareSizeY * dungeonMapDto.tDungeonMapDto.posY),
					Global.battleInfoDto.squareSizeX,
					Global.battleInfoDto.squareSizeY,
					0,
					Global.battleInfoDto.texDungeonParts,
					0.09375f * dungeonMapDto.mDungeonObjectDto.posX,
					0.09375f * dungeonMapDto.mDungeonObjectDto.posY,
					0.0625f,
					0.0625f,
					1,1,1,1);
			// The count is shown only while activateCnt is positive. It is anchored at 0.8 of a
			// square into the cell, and the digit count comes from the decimal string length, so
			// 12 passes 2. When vanishFlg is 1, two of the last four arguments drop from 1 to 0.4.
			if(0 < dungeonMapDto.tDungeonMapDto.activateCnt) {
				// 残り回数
				GraphicUtil.drawNumbers(gl, 
						(Global.battleInfoDto.squareSizeX * dungeonMapDto.tDungeonMapDto.posX) + (Global.battleInfoDto.squareSizeX * 0.8f),
						(Global.battleInfoDto.squareSizeY * dungeonMapDto.tDungeonMapDto.posY) + (Global.battleInfoDto.squareSizeY * 0.8f),
						0.08f,
						0.08f, 
						Global.battleInfoDto.texNumber01, 
						dungeonMapDto.tDungeonMapDto.activateCnt,
						Integer.toString(dungeonMapDto.tDungeonMapDto.activateCnt).length(), 
						1,
						(dungeonMapDto.mDungeonObjectDto.vanishFlg == 1) ? 0.4f : 1f,
						(dungeonMapDto.mDungeonObjectDto.vanishFlg == 1) ? 0.4f : 1f,
						1);
			}

		}

		/* 選択中の移動先マスを表示 */ 
		if(Global.battleInfoDto.dungeonMovePosDto.downFlg == true) {
			// Uses the same cell-centre formula as the parts, so the highlight lines up exactly
			// with the cell chosen in touchPosition.
			GraphicUtil.setBasicTexture(gl,
					(Global.battleInfoDto.squareSizeX / 2f) + (Global.battleInfoDto.squareSizeX * Global.battleInfoDto.dungeonMovePosDto.posX),
					(Global.battleInfoDto.squareSizeY / 2f) + (Global.battleInfoDto.squareSizeY * Global.battleInfoDto.dungeonMovePosDto.posY),
					Global.battleInfoDto.squareSizeX,
					Global.battleInfoDto.squareSizeY,
					0,
					Global.battleInfoDto.texDungeonSquare,
					1,
					1,
					1,
					1,
					1,1,1,1);
		}

	}

	/**
	 * The grid is fixed at 20 squares each way and does not follow squareWidth or squareHeight.
	 */
	private static void drawLine(GL10 gl) {

		// Blending is needed for the 0.4 alpha of the grid lines and is switched off again once
		// the lines are drawn.
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// X軸
		for(int y = 0; y <= 20; y++) {
			float yy = Global.battleInfoDto.squareSizeY * y;
			// The loop runs 0 to 20 inclusive, giving 21 lines that bound 20 rows.
			GraphicUtil.drawLine(gl, 0, yy, (Global.battleInfoDto.squareSizeX * 20), yy, 0, 0, 0.1f, 0.4f);
		}
		// Y軸
		for(int x = 0; x <= 20; x++) {
			float xx = Global.battleInfoDto.squareSizeX * x;
			GraphicUtil.drawLine(gl, xx, 0, xx, (Global.battleInfoDto.squareSizeY * 20), 0, 0, 0.1f, 0.4f);
		}

		gl.glDisable(GL10.GL_BLEND);

	}

	/**
	 * タッチ位置を受け取る。
	 * 
	 * @param firstTouchFlg 最初のタッチならtrue
	 * @param x タッチ位置x
	 * @param y タッチ位置y
	 */
	public static synchronized void touchPosition(boolean firstTouchFlg, float x, float y) {

System.out.println("★firstTouchFlg=" + firstTouchFlg + "|" + x + "|" + y);

		// A first touch only logs and does nothing more; the cell is picked on the following touch
		// event.
		if(firstTouchFlg) {
			return;
		}

		// ダンジョンマップ
		for(MStageMapDto mStageMapDto : Global.battleInfoDto.stageInfoDto.mStageMapDtoList) {

			// 判定には、マイナス位置スクロールをした後のワールド座標を設定すること
			if(PosUtil.rectCollision(0.001f, Global.battleInfoDto.squareSizeX / 2f,// 右
					0.001f, Global.battleInfoDto.squareSizeY / 2f,// 下
					Global.battleInfoDto.cameraX + x,// 点判定として引数を利用
					(Global.battleInfoDto.squareSizeX * (mStageMapDto.posX + 1)) - (Global.battleInfoDto.squareSizeX / 2f),// 左
					Global.battleInfoDto.cameraY + y,// 点判定として引数を利用
					(Global.battleInfoDto.squareSizeY * (mStageMapDto.posY + 1)) - (Global.battleInfoDto.squareSizeY / 2f))) {// 上

				// The test above shifts the touch by cameraX and cameraY into world coordinates.
				// It passes the cell centre squareSize*(pos+1) - squareSize/2 with half-square
				// extents; for posX 2 and squareSizeX 0.1 the centre is 0.25.
				if(!firstTouchFlg) {

					// 同じマスなら選択を切り替え、違うマスなら移動先に設定
					if((Global.battleInfoDto.dungeonMovePosDto.posX == mStageMapDto.posX.intValue()) &&
							(Global.battleInfoDto.dungeonMovePosDto.posY == mStageMapDto.posY.intValue())) {
						// Tapping the already chosen cell flips downFlg, so a second tap hides the
						// highlight and a third shows it again.
						Global.battleInfoDto.dungeonMovePosDto.downFlg = !Global.battleInfoDto.dungeonMovePosDto.downFlg;
					} else {
						// A different cell becomes the destination and is always shown selected.
						Global.battleInfoDto.dungeonMovePosDto.posX = mStageMapDto.posX;
						Global.battleInfoDto.dungeonMovePosDto.posY = mStageMapDto.posY;
						Global.battleInfoDto.dungeonMovePosDto.downFlg = true;
					}
				// Listeners are told after every selection change, toggles included, and get null
				// rather than the cell.
				Global.dungeonPosTouchListener.callback(null);
				}
				// Stops at the first matching cell, so if cell rectangles overlapped, only the
				// earliest in mStageMapDtoList would react.
				return;
			}
		}
	
}


}
