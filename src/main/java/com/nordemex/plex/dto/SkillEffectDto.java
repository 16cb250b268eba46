/*
 * Plain serializable record of a skill effect's grid position, recovered HP and type, with no
 * behavior.
 */
package com.nordemex.plex.dto;

import java.io.Serializable;

/**
 * スキルエフェクトデータクラス
 */
public class SkillEffectDto implements Serializable {

	private static final long serialVersionUID = 1L;

	public int posX; /** X座標 */
	public int posY; /** Y座標 */
	public int recHp; /** 回復HP */
	public int type; /** タイプ */

}
