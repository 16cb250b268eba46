/*
 * Renders the rows of a unit's skill list. getView reuses rows through a ViewHolder, hides rows
 * whose skill ID is 0, picks a background from the battle-support flag and the sub-skill or
 * selection state, and fills the name, AP/Lv and comment. When the adapter is built for the menu,
 * it also shows an SP area for skills that can be learned or levelled up. The unit given to the
 * constructor is used only to work out the AP/Lv text.
 */
package com.nordemex.plex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.plex.R;
import com.nordemex.plex.dto.SkillDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.SkillUtil;

import java.util.List;

/**********************************
 * 一覧用アダプタークラス
 */
public class SkillListAdapter extends ArrayAdapter<SkillDto> {

	/**
	 * インナークラス
	 */
	static class ViewHolder {
		LinearLayout llSkill;        // 項目
		LinearLayout llLearn;        // 習得
		TextView  txtSubSkill;       // サブスキル
		TextView  txtName;           // 名前
		TextView  txtApLvLabel;
		TextView  txtApLv;           // AP,Lv
		TextView  txtComment;        // コメント
		TextView  txtLearnLabel;
		TextView  txtLearnSp;        // 習得SP
		View      vwSubSkillSpace;   // サブスキル時のスペース
		/**
		 * Holds the layout's own background, captured when the row is first inflated, so a row can
		 * be restored after a resource background has replaced it.
		 */
		Drawable  defaultBackground; // 項目の初期背景
	}

	/** リソースID */
	private int resourceId;

	/** リスト */
	private List<SkillDto> list;

	/** コンテキスト */
	private Context context;

	/** 対象ユニット */
	private UnitDto unitDto;

	/** メニューか否か */
	private boolean isMenu;

	/** 戦闘オプション支援フラグ */
	private boolean isBattleSupport;

	/** インフレーター */
	private LayoutInflater inflater;

	/**
	 * コンストラクタ
	 */
	public SkillListAdapter(Context context, int textViewResourceId, UnitDto unitDto, List<SkillDto> list, boolean isMenu, boolean isBattleSupport) {
		super(context, textViewResourceId, list);

		this.resourceId = textViewResourceId;
		this.list = list;
		this.context = context;
		this.unitDto = unitDto;
		this.isMenu = isMenu;
		this.isBattleSupport = isBattleSupport;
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
			viewHolder.llSkill        = (LinearLayout)vw.findViewById(R.id.ll_skill);
			viewHolder.llLearn        = (LinearLayout)vw.findViewById(R.id.ll_learn);
			viewHolder.txtSubSkill    = CommonUtil.getFontSegTextView(vw, R.id.txt_sub_skill);
			viewHolder.txtName        = CommonUtil.getFontHosoTextView(vw, R.id.txt_name);
			viewHolder.txtApLvLabel   = CommonUtil.getFontSegTextView(vw, R.id.txt_ap_lv_label);
			viewHolder.txtApLv        = CommonUtil.getFontSegTextView(vw, R.id.txt_ap_lv);
			viewHolder.txtComment     = CommonUtil.getFontHosoTextView(vw, R.id.txt_comment);
			viewHolder.txtLearnLabel  = CommonUtil.getFontHosoTextView(vw, R.id.txt_learn_label);
			viewHolder.txtLearnSp     = CommonUtil.getFontSegTextView(vw, R.id.txt_learn_sp);
			viewHolder.vwSubSkillSpace= vw.findViewById(R.id.vw_sub_skill_space);
			// This is captured before any setBackgroundResource call, so it really is the inflated
			// layout's background.
			viewHolder.defaultBackground = viewHolder.llSkill.getBackground();
			vw.setTag(viewHolder);

		// 2回目の描画時
		} else {
			viewHolder = (ViewHolder)vw.getTag();
		}

		SkillDto dto = this.list.get(position);

		// These are set before the empty check, so an empty row also clears the sub-skill marker
		// left from its previous use.
		viewHolder.txtSubSkill.setVisibility(dto.isSubSkill ? View.VISIBLE : View.GONE);
		viewHolder.vwSubSkillSpace.setVisibility(dto.isSubSkill ? View.VISIBLE : View.GONE);

		// 空の場合
		viewHolder.llSkill.setVisibility((dto.skillId == 0) ? View.INVISIBLE: View.VISIBLE);
		if (dto.skillId == 0) {
			return vw;
		}

		// 戦闘オプション時の支援
		if (this.isBattleSupport) {
			viewHolder.llSkill.setBackgroundResource(R.color.back_skill_list);
		} else {
			viewHolder.llSkill.setBackgroundDrawable(viewHolder.defaultBackground);
		}

		// サブスキル
		if (dto.isSubSkill) {
			viewHolder.llSkill.setBackgroundResource(R.drawable.back_sub_skill);
		// ＦＴ選択
		} else if (dto.skillType == 1 && dto.isSelect) {
			viewHolder.llSkill.setBackgroundResource(R.color.back_selected);
		}

		// スキル名
		viewHolder.txtName.setText(dto.getName());
		SkillUtil.setSkillNameColor(this.context, viewHolder.txtName, dto.skillType);

		// APLv
		viewHolder.txtApLvLabel.setText(dto.getApLvLabel());
		// The unit is passed in so the AP/Lv text can reflect that unit.
		viewHolder.txtApLv.setText(dto.getApLv(this.unitDto));

		// コメント
		viewHolder.txtComment.setText(dto.getComment(this.context));

		// メニュー以外では非表示
		if (this.isMenu) {

			// 未習得スキル
			if (!dto.isLearn) {
				viewHolder.llLearn.setVisibility(View.VISIBLE);
				viewHolder.txtLearnLabel.setText(this.context.getResources().getString(R.string.masterd_sp));

				// ＵＦＴ
				if (dto.skillType == 3 && dto.mPassiveSkillDto.unitSkillFlg == 1) {
					viewHolder.txtComment.setText(dto.getComment(this.context));
				}

			// サブスキル
			} else if (dto.isSubSkill) {
				viewHolder.llLearn.setVisibility(View.GONE);

			// マスターしている且つ、未マスターのパッシブスキル
			} else if (dto.isLearn && dto.skillType == 3 && dto.skillLv < dto.mPassiveSkillDto.lvLimit) {
				viewHolder.llLearn.setVisibility(View.VISIBLE);
				viewHolder.txtLearnLabel.setText(this.context.getResources().getString(R.string.next_lv_sp));

			} else {
				viewHolder.llLearn.setVisibility(View.GONE);
			}

			// 習得SP、強化SP
			viewHolder.txtLearnSp.setText(Integer.toString(dto.getSp()));

		} else {
			// Outside the menu the learn area is always hidden.
			viewHolder.llLearn.setVisibility(View.GONE);
		}

		return vw;
	}
}
