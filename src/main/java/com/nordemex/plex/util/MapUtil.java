/*
 * Looks up per-terrain values for a stage map cell from its mapType: an evasion bonus, and a
 * movement cost that can also depend on the moving unit. Both methods are pure switches with no
 * shared state.
 */
package com.nordemex.plex.util;

import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.entity.MStageMapDto;

public class MapUtil {

    /**
     * マップ回避力を取得する.
     * @return 回避力
     */
    public static int getMapAvd(MStageMapDto mStageMapDto) {

        int result = 0;

        // Types 6 and 3 fall through to the same bonus of 20. Any type not listed, such as 1,
        // gives 0.
        switch (mStageMapDto.mapType) {
        case 5 : result =  5; break;
        case 9 : result = -10; break;
        case 2 : result = 10; break;
        case 4 : result = 30; break;
        case 6 :
        case 3 : result = 20; break;
        default :             result = 0;
        }

        return result;
    }

    /**
     * マップ移動コストを取得する.
     * @return 移動コスト
     */
    public static int getMapMove(UnitDto unitDto, MStageMapDto mStageMapDto) {

        int result = 0;

        // Every type not listed falls to 99. Type 10 gives 98.
        switch (mStageMapDto.mapType) {
        case 1 :
        case 6 :
        case 8 :
        case 7 : result =  1; break;
        case 4 : result =  8; break;
        case 2 :
        case 9 : result =  2; break;
        case 3: result = 3; break;
        case 10 : result = 98; break;
        case 5 :
            // Type 5 is the only case that reads the unit: waterFlg 1 gives cost 1, any other
            // value gives 98.
            if (unitDto.mUnitDto.waterFlg == 1) {
                result =  1;
            } else {
                result = 98;
            }
            break;
        default :             result = 99; //移動不可
        }

        return result;
    }

}
