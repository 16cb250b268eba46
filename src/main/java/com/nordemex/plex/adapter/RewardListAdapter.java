/*
 * Builds each row of a reward list. getView inflates a row or reuses a recycled one, resets it to
 * a neutral look, and then picks one set* method by the reward's type code to fill the image, the
 * name and, for some types, the AP/Lv and comment fields. After that, one attached source object
 * can override the comment, the info text and the background. Mail is checked first, then login
 * bonus, then world shop. The reset has to come before the dispatch, because a recycled row keeps
 * the visibility, colour and background left by the item it last showed.
 */
package com.nordemex.plex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.plex.R;
import com.nordemex.plex.dto.RewardDto;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SkillUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**********************************
 * 一覧用アダプタークラス
 */
public class RewardListAdapter extends ArrayAdapter<RewardDto> {

	/**
	 * インナークラス
	 */
	static class ViewHolder {
		LinearLayout llMain;      // メイン
		ImageView    imgPlate;    // 画像
		TextView     txtName;     // 名前
		/**
		 * Label next to txtApLv. Only setPlate shows it, and the mail and bonus branches hide it
		 * again.
		 */
		TextView     txtApLvLabel;
		TextView     txtApLv;     // AP,Lv
		TextView     txtComment;  // コメント
		TextView     txtInfo;     // 情報
	}

	/** リソースID */
	private int resourceId;

	/** リスト */
	private List<RewardDto> list;

	/** コンテキスト */
	private Context context;

	/** インフレーター */
	private LayoutInflater inflater;

	/**
	 * コンストラクタ
	 */
	public RewardListAdapter(Context context, int textViewResourceId, List<RewardDto> list) {
		// Passing the same list to ArrayAdapter keeps its getCount in step with the list that
		// getView indexes.
		super(context, textViewResourceId, list);

		this.resourceId = textViewResourceId;
		this.list = list;
		this.context = context;
		// The inflater is fetched once and reused for every new row.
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
			// A new row is inflated only when the list has no recycled view to hand back.
			vw = this.inflater.inflate(this.resourceId, null);
			viewHolder = new ViewHolder();
			viewHolder.llMain      = (LinearLayout)vw.findViewById(R.id.ll_main);
			viewHolder.imgPlate    = (ImageView)vw.findViewById(R.id.img_plate);
			viewHolder.txtName     = CommonUtil.getFontHosoTextView(vw, R.id.txt_name);
			viewHolder.txtApLvLabel= CommonUtil.getFontSegTextView(vw, R.id.txt_ap_lv_label);
			viewHolder.txtApLv     = CommonUtil.getFontSegTextView(vw, R.id.txt_ap_lv);
			viewHolder.txtComment  = CommonUtil.getFontHosoTextView(vw, R.id.txt_comment);
			viewHolder.txtInfo     = CommonUtil.getFontHosoTextView(vw, R.id.txt_info);
			// The holder is stored in the tag, so a recycled row skips the findViewById lookups.
			vw.setTag(viewHolder);

		// 2回目の描画時
		} else {
			viewHolder = (ViewHolder)vw.getTag();
		}

		RewardDto dto = this.list.get(position);

		// 表示する項目
		viewHolder.llMain.setBackgroundResource(R.drawable.back_general_list);
		// setPlate recolours the name through SkillUtil, so every row starts from white before the
		// dispatch.
		viewHolder.txtName.setTextColor(this.context.getResources().getColor(android.R.color.white));
		// All optional fields start hidden, and each set* method shows only the ones it fills.
		viewHolder.txtApLvLabel.setVisibility(View.GONE);
		viewHolder.txtApLv.setVisibility(View.GONE);
		viewHolder.txtComment.setVisibility(View.GONE);
		viewHolder.txtInfo.setVisibility(View.GONE);

		// 種別で処理を分岐
		switch (dto.type) {
		case 1:
			setUnit(viewHolder, dto);
			break;
		case 2:
			setEquip(viewHolder, dto);
			break;
		case 3:
			setPlate(viewHolder, dto);
			break;
		case 4:
			setCoin(viewHolder, dto);
			break;
		case 5:
			setGem(viewHolder, dto);
			break;
		case 6:
			setSp(viewHolder, dto);
			break;
		case 7:
			setItemSummon(viewHolder, dto);
			break;
		case 8:
			setItemSummonRare(viewHolder, dto);
			break;
		case 9:
			setItemLv(viewHolder, dto);
			break;
		case 10:
			setItemDrop(viewHolder, dto);
			break;
		case 11:
			setItemRare(viewHolder, dto);
			break;
		case 12:
			setItemExp(viewHolder, dto);
			break;
		case 13:
			setItemMaster(viewHolder, dto);
			break;
		case 99:
			setItemSkip(viewHolder, dto);
			break;
		}

		// メール
		if (dto.tMailDto != null) {
			// Only a non-empty mail comment replaces the comment set by the type method. Otherwise
			// the equip or plate comment stays.
			if (StringUtils.isNotEmpty(dto.tMailDto.comment)) {
				viewHolder.txtApLvLabel.setVisibility(View.GONE);
				viewHolder.txtApLv.setVisibility(View.GONE);
				viewHolder.txtComment.setVisibility(View.VISIBLE);
				viewHolder.txtComment.setText(dto.tMailDto.comment);
			}

			// 入手済み
			if (dto.tMailDto.getFlg == 1) {
				viewHolder.txtInfo.setVisibility(View.VISIBLE);
				viewHolder.txtInfo.setText(this.context.getResources().getString(R.string.get_done));
			// 未入手
			} else {
				viewHolder.txtInfo.setVisibility(View.GONE);
			}

		// ログインボーナス
		} else if (dto.mBonusDto != null) {
			// The bonus entry at the current position gets the selected background.
			if (dto.isBonusPosition) {
				viewHolder.llMain.setBackgroundResource(R.color.back_selected);
			}
			viewHolder.txtApLvLabel.setVisibility(View.GONE);
			viewHolder.txtApLv.setVisibility(View.GONE);
			viewHolder.txtComment.setVisibility(View.VISIBLE);
			// The day number is the position plus one. Position 2 shows "3" followed by the days
			// string.
			viewHolder.txtComment.setText((position + 1) + this.context.getResources().getString(R.string.days));

		// ワールドショップ
		} else if (dto.worldShopDto != null) {
			viewHolder.llMain.setBackgroundResource(R.color.back_close_action);
			viewHolder.txtInfo.setVisibility(View.VISIBLE);
			viewHolder.txtInfo.setTextColor(this.context.getResources().getColor(R.color.strong));
			// Gem price is checked before coin, so an item with both shows only the gem rule. With
			// a gem price of 50 and buyGem of 30, it shows present_gem filled with "50". With
			// buyGem of 60, it shows present_ok in the sub colour.
			if (dto.worldShopDto.mWorldShopDto.gem > 0) {
				if (dto.worldShopDto.mWorldShopDto.gem <= Global.tUserDto.buyGem) {
					viewHolder.txtInfo.setText(this.context.getResources().getString(R.string.present_ok));
					viewHolder.txtInfo.setTextColor(this.context.getResources().getColor(R.color.sub));
				} else {
					viewHolder.txtInfo.setText(this.context.getResources().getString(R.string.present_gem, dto.worldShopDto.mWorldShopDto.gem.toString()));
				}
			} else if (dto.worldShopDto.mWorldShopDto.coin > 0) {
				// Coin cost is shown as the need_coin text plus the comma-formatted amount from
				// CommonUtil.
				viewHolder.txtInfo.setText(this.context.getResources().getString(R.string.need_coin) + CommonUtil.getNumberFormatComma(dto.worldShopDto.mWorldShopDto.coin));
			}
		}

		return vw;
	}

	/**
	 * ユニット
	 */
	private void setUnit(ViewHolder viewHolder, RewardDto dto) {

		// プレートID
		String plateId = String.format("%03d", dto.mUnitDto.unitId);
		viewHolder.imgPlate.setImageResource(Global.drawableMap.get("unit_c_" + plateId));

		// 名前
		viewHolder.txtName.setText(dto.mUnitDto.name);
	}

	/**
	 * 装備
	 */
	private void setEquip(ViewHolder viewHolder, RewardDto dto) {

		// プレートID
		String plateId = String.format("%03d", dto.mEquipDto.equipId);
		// Equipment images use the same padding with the "item_" prefix.
		viewHolder.imgPlate.setImageResource(Global.drawableMap.get("item_" + plateId));

		// 名前
		viewHolder.txtName.setText(dto.mEquipDto.name);

		// コメント
		viewHolder.txtComment.setText(dto.skillDto.getComment(this.context));
		viewHolder.txtComment.setVisibility(View.VISIBLE);
	}

	/**
	 * プレート
	 */
	private void setPlate(ViewHolder viewHolder, RewardDto dto) {

		// ランク
		viewHolder.imgPlate.setImageResource(Global.drawableMap.get("icon_plate_" + dto.skillDto.getRank()));

		// 名前
		viewHolder.txtName.setText(dto.skillDto.getName() + " " + viewHolder.txtName.getContext().getResources().getString(R.string.plate));
		SkillUtil.setSkillNameColor(this.context, viewHolder.txtName, dto.skillDto.skillType);

		// APLv
		viewHolder.txtApLvLabel.setText(dto.skillDto.getApLvLabel());
		// No unit is passed, so the AP/Lv text is worked out without unit context.
		viewHolder.txtApLv.setText(dto.skillDto.getApLv(null));

		// コメント
		viewHolder.txtComment.setText(dto.skillDto.getComment(this.context));

		// 表示
		viewHolder.txtApLvLabel.setVisibility(View.VISIBLE);
		viewHolder.txtApLv.setVisibility(View.VISIBLE);
		viewHolder.txtComment.setVisibility(View.VISIBLE);
	}

	/**
	 * コイン
	 */
	private void setCoin(ViewHolder viewHolder, RewardDto dto) {
		viewHolder.imgPlate.setImageResource(R.drawable.icon_coin);
		// The amount is followed by a " G" suffix. A value of 500 reads "500 G".
		viewHolder.txtName.setText(dto.value + " G");
	}

	/**
	 * ジェム
	 */
	private void setGem(ViewHolder viewHolder, RewardDto dto) {
		viewHolder.imgPlate.setImageResource(R.drawable.icon_gem);
		// Concatenating with an empty string turns the number into text with no unit suffix.
		viewHolder.txtName.setText("" + dto.value);
	}

	/**
	 * SP
	 */
	private void setSp(ViewHolder viewHolder, RewardDto dto) {
		viewHolder.imgPlate.setImageResource(R.drawable.icon_sp);
		viewHolder.txtName.setText(dto.value + " SP");
	}

	/**
	 * アイテム_召喚
	 */
	private void setItemSummon(ViewHolder viewHolder, RewardDto dto) {
		viewHolder.imgPlate.setImageResource(R.drawable.icon_item_summon);
		// Item rewards show the fixed string resource whose suffix matches their type code.
		viewHolder.txtName.setText(this.context.getResources().getString(R.string.item_type_7));
	}

	/**
	 * アイテム_召喚レア
	 */
	private void setItemSummonRare(ViewHolder viewHolder, RewardDto dto) {
		viewHolder.imgPlate.setImageResource(R.drawable.icon_item_summon_rare);
		viewHolder.txtName.setText(this.context.getResources().getString(R.string.item_type_8));
	}

	/**
	 * アイテム_LV
	 */
	private void setItemLv(ViewHolder viewHolder, RewardDto dto) {
		viewHolder.imgPlate.setImageResource(R.drawable.icon_item_lv);
		viewHolder.txtName.setText(this.context.getResources().getString(R.string.item_type_9));
	}

	/**
	 * アイテム_ドロップ
	 */
	private void setItemDrop(ViewHolder viewHolder, RewardDto dto) {
		viewHolder.imgPlate.setImageResource(R.drawable.icon_item_drop);
		viewHolder.txtName.setText(this.context.getResources().getString(R.string.item_type_10));
	}

	/**
	 * アイテム_レア
	 */
	private void setItemRare(ViewHolder viewHolder, RewardDto dto) {
		viewHolder.imgPlate.setImageResource(R.drawable.icon_item_rare);
		viewHolder.txtName.setText(this.context.getResources().getString(R.string.item_type_11));
	}

	/**
	 * アイテム_経験値
	 */
	private void setItemExp(ViewHolder viewHolder, RewardDto dto) {
		viewHolder.imgPlate.setImageResource(R.drawable.icon_item_exp);
		viewHolder.txtName.setText(this.context.getResources().getString(R.string.item_type_12));
	}

	/**
	 * アイテム_マスター
	 */
	private void setItemMaster(ViewHolder viewHolder, RewardDto dto) {
		viewHolder.imgPlate.setImageResource(R.drawable.icon_item_master);
		viewHolder.txtName.setText(this.context.getResources().getString(R.string.item_type_13));
	}

	/**
	 * アイテム_スキップ
	 */
	private void setItemSkip(ViewHolder viewHolder, RewardDto dto) {
		// Resource 0 clears the image, so a recycled row does not keep an earlier icon.
		viewHolder.imgPlate.setImageResource(0);
		viewHolder.txtName.setText(this.context.getResources().getString(R.string.item_type_99));
	}
}
