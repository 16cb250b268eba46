/*
 * Wraps only a list of KeepSkillEffectDto records describing kept support skill effects.
 */
package com.nordemex.plex.api.response.child;

import com.nordemex.plex.dto.KeepSkillEffectDto;

import java.io.Serializable;
import java.util.List;

/**
 * DebuffData
 */
public class DebuffData implements Serializable {

	private static final long serialVersionUID = 1L;

    // サポートスキル効果
	public List<KeepSkillEffectDto> keepSupportSkillEffectList;

}
