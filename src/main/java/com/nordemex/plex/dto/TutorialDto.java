/*
 * Serializable tutorial entry pairing a name with two integer ids, drawableId and stringId.
 */
package com.nordemex.plex.dto;

import java.io.Serializable;

/**
 * チュートリアル情報データクラス
 */
public class TutorialDto implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;
	public int drawableId;
	public int stringId;

}
