/*
 * Holds the backup-fetch reply: besides the inherited status and message, the result object
 * carries eleven data sets, each as a plain string, so any decoding of those strings happens
 * outside these classes.
 */
package com.nordemex.plex.api.response;

import java.io.Serializable;

/**
 * バックアップ情報取得レスポンス
 */
public class BackupGetResponse extends BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	// レスポンス
	public BackupGetResult result;

	/**
	 * バックアップ情報取得レスポンス結果
	 */
	public class BackupGetResult implements Serializable {

		private static final long serialVersionUID = 1L;

		// データ
		public String t_user;
		public String t_tutorial;
		public String t_world_shop;
		public String t_achieve;
		public String t_stage;
		public String t_party;
		public String t_unit;
		public String t_unit_skill;
		public String t_equip;
		public String t_mail;
		public String t_plate;

	}

}
