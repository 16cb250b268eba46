/*
 * Serializable record linking a master unit-match entry to five unit ids, together with a level, a
 * count and an isBond flag. It has no logic.
 */
package com.nordemex.plex.dto;

import com.nordemex.plex.dto.entity.MUnitMatchDto;

import java.io.Serializable;

/**
 * ユニットマッチ情報データクラス
 */
public class UnitMatchDto implements Serializable {

	private static final long serialVersionUID = 1L;

    public MUnitMatchDto mUnitMatchDto; // マスターユニットマッチ
    public int unitId1;
    public int unitId2;
    public int unitId3;
    public int unitId4;
    public int unitId5;
    public int lv;
    public int count;
    public boolean isBond;

}
