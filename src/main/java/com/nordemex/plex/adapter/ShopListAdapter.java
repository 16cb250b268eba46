/*
 * Shows shop items as rows with a name and a price, reusing recycled rows through a ViewHolder
 * kept in the view tag. Items without a service ID still take their slot in the list, but the row
 * is drawn invisible.
 */
package com.nordemex.plex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nordemex.plex.R;
import com.nordemex.plex.dto.ShopDto;
import com.nordemex.plex.util.CommonUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**********************************
 * 一覧用アダプタークラス
 */
public class ShopListAdapter extends ArrayAdapter<ShopDto> {

	/**
	 * インナークラス
	 */
	static class ViewHolder {
		TextView txtName;   // 名前
		TextView txtPrice;  // 金額
	}

	/** リソースID */
	private int resourceId;

	/** リスト */
	private List<ShopDto> list;

	/** コンテキスト */
	private Context context;

	/** インフレーター */
	private LayoutInflater inflater;

	/**
	 * コンストラクタ
	 */
	public ShopListAdapter(Context context, int textViewResourceId, List<ShopDto> list) {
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
			vw = this.inflater.inflate(this.resourceId, null);
			viewHolder = new ViewHolder();
			viewHolder.txtName  = CommonUtil.getFontHosoTextView(vw, R.id.txt_name);
			viewHolder.txtPrice = (TextView)vw.findViewById(R.id.txt_price);
			vw.setTag(viewHolder);

		// 2回目の描画時
		} else {
			viewHolder = (ViewHolder)vw.getTag();
		}

		ShopDto dto = this.list.get(position);

		// サービスIDがない場合は非表示
		if (StringUtils.isEmpty(dto.appliServiceId)) {
			vw.setVisibility(View.INVISIBLE);
			return vw;
		}

		// The row has to be made visible again because a recycled view may have been hidden by an
		// earlier item that had no service ID.
		vw.setVisibility(View.VISIBLE);

		// 名前
		viewHolder.txtName.setText(dto.name);

		// 金額
		viewHolder.txtPrice.setText(dto.price);

		return vw;
	}
}
