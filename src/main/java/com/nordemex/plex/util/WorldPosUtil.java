/*
 * Works on a world map held as a list of WorldMapDto cells. One method finds a cell by id, and the
 * other lists the orthogonal neighbours of a grid square that can be moved into. Both do a linear
 * scan of the list passed in.
 */
package com.nordemex.plex.util;

import com.nordemex.plex.dto.MovePosDto;
import com.nordemex.plex.dto.WorldMapDto;

import java.util.ArrayList;
import java.util.List;

/**
 * ワールドマップ関わるユーティリティ.
 */
public class WorldPosUtil {

    /**
     * WorldMapIdからWorldMapを取得する.
     * @param MStageWorldDtos マップDtoのリスト
     * @param worldMapId ワールドマップId
     * @return 対象のワールドマップDto
     */
    public static WorldMapDto getWorldMapDto(List<WorldMapDto> MStageWorldDtos, int worldMapId) {

        // The first cell whose worldMapId matches is returned. If nothing matches, including an
        // empty list, the result is null.
        WorldMapDto worldMapDto = null;
        for (WorldMapDto dto : MStageWorldDtos) {
            if (dto.mWorldMapDto.worldMapId.intValue() == worldMapId) {
                return dto;
            }
        }
        return worldMapDto;
    }

    /**
     * 移動可能なグリッド座標のリスト取得.
     * @param areaX AreaX
     * @param areaY AreaY
     * @param mStageWorldMapDtos ワールドマップDtoのリスト
     * @return 移動可能なグリッド座標のリスト
     */
    public static List<MovePosDto> getMovePosList(int areaX, int areaY, List<WorldMapDto> mStageWorldMapDtos) {

        List<MovePosDto> movePosList = new ArrayList<MovePosDto>();
        int targetAreaX;
        int targetAreaY;
        // Neighbours are visited with x outermost, so results come in the order left, up, down,
        // right: (-1,0), (0,-1), (0,1), (1,0).
        for (int moveX = -1; moveX <= 1; moveX++) {

            // The bounds checks below assume a grid running from 0 to 19 on each axis.
            for (int moveY = -1; moveY <= 1; moveY++) {

                //左右移動と上下移動が同時はNG.
                if ((moveX != 0 && moveY != 0)
                //移動しないのもNG.
                    || (moveX == 0 && moveY == 0)
                //左端・右端はそれ以上左右(X)移動不可.
                    || (areaX == 0 && moveX == -1)
                    || (areaX == 19 && moveX == 1)
                //上端・下端はそれ以上上下(Y)移動不可.
                    || (areaY == 0 && moveY == -1)
                    || (areaY == 19 && moveY == 1)) {
                    // For example, areaX 0 and areaY 5 skip the left step, which leaves (0,4),
                    // (0,6) and (1,5) as candidates.
                    continue;
                }

                targetAreaX = areaX + moveX;
                targetAreaY = areaY + moveY;
                boolean isMapMove = false;
                // Only the first cell at the target position decides the result. A position with
                // no cell in the list stays not movable.
                for (WorldMapDto dto : mStageWorldMapDtos) {
                    if (targetAreaX == dto.mWorldMapDto.posX.intValue()
                            && targetAreaY == dto.mWorldMapDto.posY.intValue()) {
                        // A moveFlg of 0 marks the cell as enterable; any other value blocks it.
                        isMapMove = dto.mWorldMapDto.moveFlg.intValue() == 0;
                        break;
                    }
                }

                //移動可能なマスのみ追加.
                if (isMapMove) {
                    MovePosDto movePosDto = new MovePosDto();
                    movePosDto.posX = targetAreaX;
                    movePosDto.posY = targetAreaY;
                    movePosList.add(movePosDto);
                }
            }
        }

        // The list is empty when no neighbour qualifies. It is never null.
        return movePosList;
    }

}
