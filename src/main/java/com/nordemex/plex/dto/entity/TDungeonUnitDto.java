/*
 * Serializable record for one unitId with assistFlg, lv, the hp/maxHp and ap/maxAp pairs, seven
 * more Integer values and a sort order, all nullable.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;

public class TDungeonUnitDto implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Integer unitId;
	public Integer assistFlg;
	public Integer lv;
	public Integer hp;
	public Integer maxHp;
	public Integer ap;
	public Integer maxAp;
	public Integer pAtk;
	public Integer mAtk;
	public Integer pDef;
	public Integer mDef;
	public Integer hit;
	public Integer avd;
	public Integer crt;
	public Integer sort;
	
}
