/*
 * Serializable holder for four UnitDto slots that are edited together; any slot may be null.
 */
package com.nordemex.plex.dto;

import java.io.Serializable;

/**
 * ユニット編集情報データクラス
 */
public class UnitEditDto implements Serializable {

	private static final long serialVersionUID = 1L;

    public UnitDto unitDto1; // ユニットデータ1
    public UnitDto unitDto2; // ユニットデータ2
    public UnitDto unitDto3; // ユニットデータ3
    public UnitDto unitDto4; // ユニットデータ4

}
