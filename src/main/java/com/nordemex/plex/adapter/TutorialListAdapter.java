/*
 * Lists tutorial entries by name only. Rows are reused through a ViewHolder stored in the view
 * tag, and each one shows its TutorialDto name in the font applied by CommonUtil.
 */
package com.nordemex.plex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nordemex.plex.R;
import com.nordemex.plex.dto.TutorialDto;
import com.nordemex.plex.util.CommonUtil;

import java.util.List;

/**********************************
 * 一覧用アダプタークラス
 */
public class TutorialListAdapter extends ArrayAdapter<TutorialDto> {

	/**
	 * インナークラス
	 */
	static class ViewHolder {
		TextView txtName;   // 名前
	}

	/** リソースID */
	private int resourceId;

	/** リスト */
	private List<TutorialDto> list;

	/** コンテキスト */
	private Context context;

	/** インフレーター */
	private LayoutInflater inflater;

	/**
	 * コンストラクタ
	 */
	public TutorialListAdapter(Context context, int textViewResourceId, List<TutorialDto> list) {
		super(context, textViewResourceId, list);

		this.resourceId = textViewResourceId;
		this.list = list;
		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * ビュー取得
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		View vw = convertView;

		// 初回
		if (vw == null) {
			// A new row is inflated only when no recycled view is passed in.
			vw = this.inflater.inflate(this.resourceId, null);
			viewHolder = new ViewHolder();
			viewHolder.txtName  = CommonUtil.getFontHosoTextView(vw, R.id.txt_name);
			// The tag lets later recycled rows skip the text view lookup.
			vw.setTag(viewHolder);

		// 2回目の描画時
		} else {
			viewHolder = (ViewHolder)vw.getTag();
		}

		// This is the same list given to ArrayAdapter, so the position is always within getCount.
		TutorialDto dto = this.list.get(position);

		// 名前
		viewHolder.txtName.setText(dto.name);

		return vw;
	}
}
