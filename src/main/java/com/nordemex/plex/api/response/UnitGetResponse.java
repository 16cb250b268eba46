/*
 * Holds the owned-units reply: result is directly a list of Unit entries, each an ID and a rank
 * string.
 */
package com.nordemex.plex.api.response;

import com.nordemex.plex.api.response.child.Unit;

import java.io.Serializable;
import java.util.List;

/**
 * ユニット情報取得レスポンス
 */
public class UnitGetResponse extends BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	// 所持ユニット一覧
	public List<Unit> result;

}
