/*
 * Serializable grid cell within a skill's range plus a temporary counter; UnitDto keeps lists of
 * these.
 */
package com.nordemex.plex.dto;

import java.io.Serializable;

public class SkillPosDto implements Serializable {

	private static final long serialVersionUID = 1L;

	public int posX; /** X座標 */
	public int posY; /** Y座標 */
	public int tmpSkillCnt; /** 仮スキルカウンタ */

}
