/*
 * Serializable record keyed by userId. It holds a run of Flg switches, name, country, language and
 * review fields, a code and token pair, and running totals. It also holds coin and gem balances,
 * item counters, login counters, stm with its stmDate, sp, party and plate values, and a syncDate.
 */
package com.nordemex.plex.dto.entity;

import java.io.Serializable;
import java.util.Date;

public class TUserDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public Integer userId;
	public Integer mstVer;
	public Integer pushFlg;
	public Integer speedFlg;
	public Integer speedValidFlg;
	public Integer skipFlg;
	public Integer skipValidFlg;
	public Integer soundFlg;
	
	public String name;
	public String country;
	public String language;
	public Date reviewDispDate;
	public Integer reviewFlg;

	/**
	 * Both are plain public Strings that are not transient, so default Java serialization writes
	 * them out with the rest of the record.
	 */
	public String code;
	public String token;

	public Integer worldMapId;
	public Integer mailId;

	public Integer totalCoin;
	public Integer totalSp;
	public Integer maxDamage;
	public Integer fightCnt;
	public Integer enemyCnt;
	
	public Integer coin;
	public Integer gem;
	public Integer buyGem;
	
	public Integer itemExp;
	public Integer itemDrop;
	public Integer itemLv;
	
	public Integer itemMaster;
	public Integer itemSummon;
	public Integer itemSummonRare;
	public Integer itemRare;

	public Integer loginCnt;
	public Integer loginDay;
	public Integer presentDay;
	public Integer unitId1;
	public Integer unitId2;
	
	public Integer stm;
	public Date stmDate;

	public Integer sp;
	
	public Integer actPartyNo;
	public Integer maxPlateCnt;

	public Integer moveFlg;

	public Date syncDate;

}
