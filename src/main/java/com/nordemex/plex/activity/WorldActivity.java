/*
 * Sets up the world map screen. It builds a new shared BattleInfoDto in Global with 20 by 20
 * squares, the map list for world 1, and a world unit placed on the square of the user's saved map
 * id. It then lists the squares that unit can move to. It installs a touch callback in Global that
 * handles a pressed square in a fixed order: it records the square in the database, saves the
 * user's new map id, moves the unit, rebuilds the reachable squares and shows a dialog for the
 * square's event type. Finally it attaches a new renderer to the surface view.
 */
package com.nordemex.plex.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.nordemex.plex.R;
import com.nordemex.plex.constant.WorldEnums;
import com.nordemex.plex.dao.WorldDao;
import com.nordemex.plex.dao.entity.TStageDao;
import com.nordemex.plex.dao.entity.TUserDao;
import com.nordemex.plex.dao.entity.TWorldMapDao;
import com.nordemex.plex.dialog.ActionDialog;
import com.nordemex.plex.dto.BattleInfoDto;
import com.nordemex.plex.dto.MovePosDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.WorldMapDto;
import com.nordemex.plex.dto.entity.MWorldMapDto;
import com.nordemex.plex.dto.entity.TUserDto;
import com.nordemex.plex.dto.entity.TWorldMapDto;
import com.nordemex.plex.listener.CommonListener;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.WorldPosUtil;
import com.nordemex.plex.view.WorldGLSurfaceView;
import com.nordemex.plex.view.WorldRenderer;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * <PRE>
 * ワールド画面
 * </PRE>
 */
public class WorldActivity extends BaseActivity {

	/**
	 * ワールドのレンダラ
	 **/
	private WorldRenderer worldRenderer;

	/**
	 * 生成
	 *
	 * @param savedInstanceState
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // キャッシュ状態でない
        if (!isCache()) {
        	// Returns right after super.onCreate when isCache() is false, so none of the layout or
        	// Global state below is built.
        	return;
        }

        // requestWindowFeature must run before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_world);

        // Stores the layout root in the root field inherited from BaseActivity.
        root = (RelativeLayout)findViewById(R.id.root);

        // Keeps the screen from dimming or locking while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Button btnBack = (Button)findViewById(R.id.btn_back);
        Button btnMining = (Button)findViewById(R.id.btn_mining);
        Button btnShop = (Button)findViewById(R.id.btn_shop);
        Button btnMove = (Button)findViewById(R.id.btn_move);

        btnBack.setTypeface(Global.fontHoso);
        btnMining.setTypeface(Global.fontHoso);
        btnShop.setTypeface(Global.fontHoso);
        btnMove.setTypeface(Global.fontHoso);

        // A new BattleInfoDto replaces whatever Global held. The square size is set on it before
        // the map list is loaded.
        Global.battleInfoDto = new BattleInfoDto();
        Global.battleInfoDto.squareWidth = 20;
        Global.battleInfoDto.squareHeight = 20;
        Global.battleInfoDto.worldMapDtoList = new ArrayList<WorldMapDto>();
        WorldDao worldDao = new WorldDao(getApplicationContext());
        MWorldMapDto mWorldMapDto = new MWorldMapDto();
        mWorldMapDto.worldId = 1;//TODO とりあえずdefaultを1に
        // The empty list assigned just above is replaced by the rows selectWorldMapList returns
        // for worldId 1.
        Global.battleInfoDto.worldMapDtoList = worldDao.selectWorldMapList(null, mWorldMapDto);
        // A saved worldMapId of 0 is turned into map id 145 and written back to Global, so the
        // lookup below always gets a non-zero id. The intValue() call shows worldMapId is a boxed
        // Integer.
        if(Global.tUserDto.worldMapId.intValue() == 0){
        	Global.tUserDto.worldMapId = 145;//TODO とりあえずdefaultを145に
        }
		// Finds the map entry for the user's map id and copies its posX and posY into a new world
		// unit. The move lists are computed from that unit's position.
		WorldMapDto defaultWorldMapDto = WorldPosUtil.getWorldMapDto(Global.battleInfoDto.worldMapDtoList, Global.tUserDto.worldMapId);
		Global.battleInfoDto.worldUnitDto = new UnitDto();
		Global.battleInfoDto.worldUnitDto.posX = defaultWorldMapDto.mWorldMapDto.posX;
		Global.battleInfoDto.worldUnitDto.posY = defaultWorldMapDto.mWorldMapDto.posY;
		System.out.println("丸=" + Global.tUserDto.sp);
		System.out.println("丸=" + Global.tUserDto.unitId1);
		Global.battleInfoDto.worldUnitId = Global.tUserDto.unitId1;//TODO とりあえずメイン
		// Computes the reachable squares from the start position. The touch callback below
		// searches this list, so it must be filled before any touch arrives.
		Global.battleInfoDto.worldMovePosDtoList = WorldPosUtil.getMovePosList(Global.battleInfoDto.worldUnitDto.posX, Global.battleInfoDto.worldUnitDto.posY, Global.battleInfoDto.worldMapDtoList);

		// ワールドマップ移動時
		Global.worldMovePosTouchListener = new CommonListener() {
			// Ignores its arguments and finds the pressed square through the downFlg set on it. It
			// then matches that square to its map entry, writes progress, updates the user and the
			// unit position, and finally picks a dialog by event type.
			@Override
			public void callback(Object... obj) {
				// 押されたマス目を取得
				MovePosDto movePosDto = null;
				// Takes the first square whose downFlg is set and clears the flag, so the next
				// press finds only its own square flagged.
				Iterator<MovePosDto> movePosDtoListItr = Global.battleInfoDto.worldMovePosDtoList.iterator();
				while(movePosDtoListItr.hasNext()){
					MovePosDto pos = movePosDtoListItr.next();
					if(pos.downFlg){
						pos.downFlg = false;
						movePosDto = pos;
						break;
					}
				}
				// マップ情報を取得
				WorldMapDto worldMapDto = null;
				// Matches the pressed square to its map entry by equal posX and posY. The first
				// match in list order is used.
				Iterator<WorldMapDto> worldMapDtoListItr = Global.battleInfoDto.worldMapDtoList.iterator();
				while(worldMapDtoListItr.hasNext()){
					WorldMapDto map = worldMapDtoListItr.next();
					if(map.mWorldMapDto.posX == movePosDto.posX
					&& map.mWorldMapDto.posY == movePosDto.posY){
						worldMapDto = map;
						break;
					}
				}
				// Both inserts share one try block. An exception from either skips the rest of the
				// block and is discarded, while the user update and the move below still run.
				try{
					// 踏破済み
					TWorldMapDao tWorldMapDao = new TWorldMapDao(getApplicationContext());
					TWorldMapDto tWorldMapDto = new TWorldMapDto();
					tWorldMapDto.worldMapId = worldMapDto.mWorldMapDto.worldMapId;
					// Only an area boss square also stores its unitId and stageId in the inserted
					// row. Every other event type inserts the map id alone.
					if(WorldEnums.EventType.ReleaseAreaBossStage.getValue() == worldMapDto.mWorldMapDto.eventType){
						// エリアボスを倒した場合は、倒したボスユニットIDとステージIDを踏破済み情報に登録
						tWorldMapDto.unitId = worldMapDto.mWorldMapDto.unitId;
						tWorldMapDto.stageId = worldMapDto.mWorldMapDto.stageId;
					}
					tWorldMapDao.insert(null, tWorldMapDto);

					// ステージ進行
					if(worldMapDto.mWorldMapDto.stageId > 0){
						// A stageId above 0 links the square to a stage, and only then is that
						// stageId inserted through TStageDao.
						TStageDao tStageDao = new TStageDao(getApplicationContext());
						tStageDao.insert(null, worldMapDto.mWorldMapDto.stageId);
					}
				}catch(Exception e){}

				// The update DTO is filled only with userId and the new worldMapId. The stored id
				// is what the next onCreate reads as the start square.
				TUserDao tUserDao = new TUserDao(getApplicationContext());
				TUserDto tUserDto = new TUserDto();
				tUserDto.userId = Global.tUserDto.userId;
				tUserDto.worldMapId = worldMapDto.mWorldMapDto.worldMapId;
				tUserDao.update(null, tUserDto);

				// Gives the in-memory entry a TWorldMapDto with the same map id as the inserted
				// row, so the loaded list matches the database without a reload.
				worldMapDto.tWorldMapDto = new TWorldMapDto();
				worldMapDto.tWorldMapDto.worldMapId = worldMapDto.mWorldMapDto.worldMapId;

				// Keeps Global's user in step with the value just saved, so a later read of
				// worldMapId sees the new square.
				Global.tUserDto.worldMapId = tUserDto.worldMapId;
				// 移動
				Global.battleInfoDto.worldUnitDto.posX = movePosDto.posX;
				// The unit's position must be changed before the reachable list is rebuilt from
				// it. That way the next touch offers squares around the new position.
				Global.battleInfoDto.worldUnitDto.posY = movePosDto.posY;
				// 再取得
				Global.battleInfoDto.worldMovePosDtoList = WorldPosUtil.getMovePosList(Global.battleInfoDto.worldUnitDto.posX, Global.battleInfoDto.worldUnitDto.posY, Global.battleInfoDto.worldMapDtoList);

				// TODO とりあえずテスト的に実装・・・
				if(WorldEnums.EventType.ReleaseStage.getValue() == worldMapDto.mWorldMapDto.eventType){
					// A stage release square opens a dialog showing its stageId. Both buttons only
					// dismiss it, and the branches below follow the same pattern. An event type
					// that matches no branch shows no dialog.
					final ActionDialog actionDialog = new ActionDialog(WorldActivity.this);
					actionDialog.setMsg("テスト：ステージ解放！stageId=" + worldMapDto.mWorldMapDto.stageId);
					actionDialog.btnPositive.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							actionDialog.dismiss();
						}
					});
					actionDialog.btnNegative.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							actionDialog.dismiss();
						}
					});
					actionDialog.show();
				}else if(WorldEnums.EventType.ReleaseAreaBossStage.getValue() == worldMapDto.mWorldMapDto.eventType){
					// The boss release dialog also shows the unitId that was stored in the visited
					// row above.
					final ActionDialog actionDialog = new ActionDialog(WorldActivity.this);
					actionDialog.setMsg("テスト：ボスステージ解放！stageId=" + worldMapDto.mWorldMapDto.stageId + " unitId=" + worldMapDto.mWorldMapDto.unitId);
					actionDialog.btnPositive.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							actionDialog.dismiss();
						}
					});
					actionDialog.btnNegative.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							actionDialog.dismiss();
						}
					});
					actionDialog.show();
				}else if(WorldEnums.EventType.DropBox.getValue() == worldMapDto.mWorldMapDto.eventType){
					final ActionDialog actionDialog = new ActionDialog(WorldActivity.this);
					actionDialog.setMsg("TODO テスト：宝箱！");
					actionDialog.btnPositive.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							actionDialog.dismiss();
						}
					});
					actionDialog.btnNegative.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							actionDialog.dismiss();
						}
					});
					actionDialog.show();
				}else if(WorldEnums.EventType.Store.getValue() == worldMapDto.mWorldMapDto.eventType){
					final ActionDialog actionDialog = new ActionDialog(WorldActivity.this);
					actionDialog.setMsg("TODO テスト：お店！");
					actionDialog.btnPositive.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							actionDialog.dismiss();
						}
					});
					actionDialog.btnNegative.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							actionDialog.dismiss();
						}
					});
					actionDialog.show();
				}else if(WorldEnums.EventType.MoveAnotherWorld.getValue() == worldMapDto.mWorldMapDto.eventType){
					final ActionDialog actionDialog = new ActionDialog(WorldActivity.this);
					actionDialog.setMsg("TODO テスト：別ワールド移動！");
					actionDialog.btnPositive.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							actionDialog.dismiss();
						}
					});
					actionDialog.btnNegative.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							actionDialog.dismiss();
						}
					});
					actionDialog.show();
				}
			}
		};

		// The renderer is created and attached only after all the Global state above has been set.
		WorldGLSurfaceView sv = (WorldGLSurfaceView)findViewById(R.id.sv_world);
		worldRenderer = new WorldRenderer();
		sv.setRenderer(worldRenderer);
    }
}
