/*
 * Holds the master-data reply: result is an unstructured list of strings beside the inherited
 * status.
 */
package com.nordemex.plex.api.response;

import java.io.Serializable;
import java.util.List;

/**
 * マスタ情報取得レスポンス
 */
public class MasterGetResponse extends BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	// レスポンス
	public List<String> result;

}
