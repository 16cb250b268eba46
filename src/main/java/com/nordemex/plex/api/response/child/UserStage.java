/*
 * One user's stage record: name, power, damage, turn count, unit ID and user ID, with every value
 * held as a string.
 */
package com.nordemex.plex.api.response.child;

import java.io.Serializable;

/**
 * ユーザステージ
 */
public class UserStage implements Serializable {

	private static final long serialVersionUID = 1L;

	// ユーザ名
	public String name;
	// パワー
	public String power;
	// ダメージ
	public String damage;
	// ターン数
	public String turn;
	// ユニットID
	public String unit_id;
	// ユーザID
	public String user_id;

}
