/*
 * Holds the state of one exchange of blows: the active, target and chase units, frame counters,
 * damage values and flags, and an action type for each unit. The action types are reached by slot
 * number, 1 for active, 2 for target and 3 for chase. Both damage lists start null, so initDamage
 * must run before anything adds to them.
 */
package com.nordemex.plex.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BattleDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public UnitDto activeUnitDto;
	public UnitDto targetUnitDto;
	public UnitDto chaseUnitDto;

	public int frameCnt = 0;
	public int endWaitCnt = 0;
	public int assistChangeCnt = 0;

	public boolean cameraMoveFlg = false;
	public boolean battleZomeFlg = false;
	public boolean battleZomeEnemyFlg = false;

	public int activeActType = 0;
	public int targetActType = 0;
	public int chaseActType = 0;
	public int damage = 0;
	public int damageTotal = 0;
	public boolean isReflect = false;
	public boolean isBlock = false;
	public int crt = 0;
	public int hit = 0;
	public int addHitRate = 0;
	public boolean expFlg = false;
	public int battleTurnFlg = 0;

	public List<DamageDto> damageDtoList;
	public List<DamageDto> damageDtoAddList;
	
	public int extremeFrame = 0;
	public boolean extremeFlg = false;
	public boolean assistDefFlg = false;


	/**
	 * Replaces both lists instead of clearing them, so lists handed out earlier keep their
	 * contents. damage, crt and hit are not reset here.
	 */
	public void initDamage() {
		damageDtoList = new ArrayList<DamageDto>();
		damageDtoAddList = new ArrayList<DamageDto>();
		isReflect = false;
		isBlock = false;
		addHitRate = 0;
		damageTotal = 0;
		expFlg = false;
	}

	// unitType: 1=active, 2=target, 3=chase
	public int getActType(int unitType) {

		// Any slot other than 1, 2 or 3 returns 0.
		int actType = 0;

		switch(unitType) {
		case 1:
			actType = activeActType;
			break;
		case 2:
			actType = targetActType;
			break;
		case 3:
			actType = chaseActType;
			break;
		}

		return actType;
	}

	/**
	 * Slots outside 1 to 3 change nothing.
	 */
	public void setActType(int unitType, int actType) {
		switch(unitType) {
		case 1:
			activeActType = actType;
			break;
		case 2:
			targetActType = actType;
			break;
		case 3:
			chaseActType = actType;
			break;
		}
	}

	/**
	 * Sets the two slots other than unitType to actType and leaves unitType's own slot alone. For
	 * example, unitType 2 with actType 5 sets active and chase to 5. Slots outside 1 to 3 change
	 * nothing.
	 */
	public void setActTypeOther(int unitType, int actType) {
		switch(unitType) {
		case 1:
			targetActType = actType;
			chaseActType = actType;
			break;
		case 2:
			activeActType = actType;
			chaseActType = actType;
			break;
		case 3:
			activeActType = actType;
			targetActType = actType;
			break;
		}
	}
}
