/*
 * Builds and fills the battle comparison panel showing HP, attack, defense and hit chance for an
 * ally and an enemy, plus a grid of the ally's battle skills. initView looks up the views once
 * into a BattleInfoViewHolder and must run before setView, which reads those views and appends to
 * the holder's skill list. setView finds the terrain tile under each unit in Global.battleInfoDto,
 * computes the shown stats and, when setSkill is true, lets taps toggle skills while keeping their
 * summed AP cost within ally.ap. Each accepted toggle calls the listener so the caller can react
 * to the new selection.
 */
package com.nordemex.plex.helper;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nordemex.plex.R;
import com.nordemex.plex.adapter.BattleSkillGridAdapter;
import com.nordemex.plex.dto.SkillDto;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.entity.MBattleSkillDto;
import com.nordemex.plex.dto.entity.MStageMapDto;
import com.nordemex.plex.helper.holder.BattleInfoViewHolder;
import com.nordemex.plex.listener.CommonListener;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.MapUtil;
import com.nordemex.plex.util.SkillUtil;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

import java.util.ArrayList;

/**
 * バトルヘルパー
 */
public class BattleInfoHelper {

	/**
	 * 初期化
	 * @param context
	 * @param baseView
	 * @return
	 */
	public static BattleInfoViewHolder initView(final Context context, final View baseView) {
		// ホルダー
		final BattleInfoViewHolder holder = new BattleInfoViewHolder();
		// 画面表示部
		final LinearLayout llBattleInfoRoot = (LinearLayout) baseView.findViewById(R.id.ll_battle_info);
		final RelativeLayout.LayoutParams layoutParamsRoot = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Top margin places the panel above the vertical middle of the area over the footer, e.g.
		// height 1920, footer 200 and frame 300 give (1920 - 200) / 2 - 300 = 560 pixels.
		layoutParamsRoot.setMargins(0, (Global.height - context.getResources().getDimensionPixelSize(R.dimen.battle_footer_height)) / 2 - context.getResources().getDimensionPixelSize(R.dimen.battle_frame_height), 0, 0);
		llBattleInfoRoot.setLayoutParams(layoutParamsRoot);
		// An empty click listener makes the panel clickable, so taps on it are consumed instead of
		// reaching views behind it.
		llBattleInfoRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {}
		});
		// HPバー
		holder.llHpBarEnemy = (LinearLayout) baseView.findViewById(R.id.ll_hp_bar_enemy);
		holder.llHpBarAlly = (LinearLayout) baseView.findViewById(R.id.ll_hp_bar_ally);
		// ラベル
		CommonUtil.getFontSegTextView(baseView, R.id.txt_hp_enemy_label);
		// Return values are discarded here, so these calls matter only for their effect on the
		// label views.
		CommonUtil.getFontSegTextView(baseView, R.id.txt_hp_ally_label);
		CommonUtil.getFontHosoTextView(baseView, R.id.txt_atk_label);
		CommonUtil.getFontHosoTextView(baseView, R.id.txt_def_label);
		CommonUtil.getFontHosoTextView(baseView, R.id.txt_hit_label);
		// データ
		holder.txtHpEnemy = CommonUtil.getFontSegTextView(baseView, R.id.txt_hp_enemy);
		holder.txtHpAlly = CommonUtil.getFontSegTextView(baseView, R.id.txt_hp_ally);
		holder.txtHpPerEnemy = CommonUtil.getFontSegTextView(baseView, R.id.txt_hp_per_enemy);
		holder.txtHpPerAlly = CommonUtil.getFontSegTextView(baseView, R.id.txt_hp_per_ally);
		holder.txtAtkEnemy = CommonUtil.getFontSegTextView(baseView, R.id.txt_atk_enemy);
		holder.txtAtkAlly = CommonUtil.getFontSegTextView(baseView, R.id.txt_atk_ally);
		holder.txtDefEnemy = CommonUtil.getFontSegTextView(baseView, R.id.txt_def_enemy);
		holder.txtDefAlly = CommonUtil.getFontSegTextView(baseView, R.id.txt_def_ally);
		holder.txtHitEnemy = CommonUtil.getFontSegTextView(baseView, R.id.txt_hit_enemy);
		holder.txtHitAlly = CommonUtil.getFontSegTextView(baseView, R.id.txt_hit_ally);
		// AP
		holder.txtSkillInfo = CommonUtil.getFontHosoTextView(baseView, R.id.txt_skill_info);
		holder.txtAp = CommonUtil.getFontSegTextView(baseView, R.id.txt_ap);
		holder.grdMain = (GridView) baseView.findViewById(R.id.grd_main);
		holder.grdMain.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Starts empty; setView appends to this list, and the grid adapter and click handler both
		// read it.
		holder.skillDtoList = new ArrayList<SkillDto>();
		return holder;
	}
	/**
	 * 画面表示
	 * @param context
	 * @param holder
	 * @param ally
	 * @param enemy
	 * @param setSkill
	 * @param listener
	 */
	public static void setView(Context context, final BattleInfoViewHolder holder, final UnitDto ally, final UnitDto enemy, boolean setSkill, CommonListener listener) {
		final CommonListener battleDamageListener = listener;
		MStageMapDto mStageMapAlly = null;
		MStageMapDto mStageMapEnemy = null;
		// Finds the map tile under each unit by its temporary position; a unit with no matching
		// tile leaves its tile null, and a later match overwrites an earlier one.
		for (MStageMapDto mStageMapDto : Global.battleInfoDto.stageInfoDto.mStageMapDtoList) {
			if (mStageMapDto.posX == (ally.tmpPosX) && mStageMapDto.posY == (ally.tmpPosY)) {
				mStageMapAlly = mStageMapDto;
			}
			if (mStageMapDto.posX == (enemy.tmpPosX) && mStageMapDto.posY == (enemy.tmpPosY)) {
				mStageMapEnemy = mStageMapDto;
			}
		}
		// HP
		holder.txtHpEnemy.setText(Integer.toString(enemy.hp));
		holder.txtHpAlly.setText(Integer.toString(ally.hp));
		// Integer division truncates the percentage, e.g. hp 37 of hpMax 120 gives 3700 / 120 =
		// 30, shown as "30%".
		holder.txtHpPerEnemy.setText(Integer.toString(enemy.hp * 100 / enemy.hpMax) + "%");
		holder.txtHpPerAlly.setText(Integer.toString(ally.hp * 100 / ally.hpMax) + "%");
		// 攻撃力・防御力
		holder.txtAtkEnemy.setText(Integer.toString(enemy.getAtk() + UnitUtil.getCorrectionAtk(enemy, ally)));
		holder.txtAtkAlly.setText(Integer.toString(ally.getAtk() + UnitUtil.getCorrectionAtk(ally, enemy)));
		// Each side's defense is taken against the opponent's aSkillType, so the same unit can
		// show different defense against different foes.
		holder.txtDefEnemy.setText(Integer.toString(enemy.getDef(ally.mUnitDto.aSkillType) + UnitUtil.getCorrectionDef(enemy, ally)));
		holder.txtDefAlly.setText(Integer.toString(ally.getDef(enemy.mUnitDto.aSkillType) + UnitUtil.getCorrectionDef(ally, enemy)));
		// 命中
		int hitEnemy = enemy.hit + enemy.hitUp + UnitUtil.getCorrectionHit(enemy, ally) - (ally.avd + ally.avdUp + MapUtil.getMapAvd(mStageMapAlly) + UnitUtil.getCorrectionAvd(ally, enemy));
        if (hitEnemy > 100) {
        	hitEnemy = 100;
        } else if (hitEnemy < 0) {
        	hitEnemy = 0;
        }
        holder.txtHitEnemy.setText(Integer.toString(hitEnemy) + "%");
		int hitAlly = ally.hit + ally.hitUp + UnitUtil.getCorrectionHit(ally, enemy) - (enemy.avd + enemy.avdUp + MapUtil.getMapAvd(mStageMapEnemy) + UnitUtil.getCorrectionAvd(enemy, ally));
        if (hitAlly > 100) {
        	hitAlly = 100;
        } else if (hitAlly < 0) {
        	hitAlly = 0;
        }
        holder.txtHitAlly.setText(Integer.toString(hitAlly) + "%");
		// 攻撃フラグが無い場合
		if (ally.attackedFlg == false) {
			holder.txtAtkAlly.setText("-");
			holder.txtHitAlly.setText("-");
		}
		if (enemy.attackedFlg == false) {
			holder.txtAtkEnemy.setText("-");
			holder.txtHitEnemy.setText("-");
		}
		
		// スキル
		for (MBattleSkillDto mBattleSkillDto : ally.battleSkillList) {
			SkillDto skillDto = new SkillDto();
			skillDto.mBattleSkillDto = mBattleSkillDto;
			if (ally.invKeepSkillList != null) {
				for (SkillDto keepSkillDto : ally.invKeepSkillList) {
					if (skillDto.mBattleSkillDto.battleSkillId.intValue() == keepSkillDto.skillId) {
						skillDto.isSelect = true;
					}
				}
			}
			holder.skillDtoList.add(skillDto);
		}
		// These two entries carry no skill; the click handler returns early on them, so they can
		// never be selected.
		holder.skillDtoList.add(new SkillDto());
		holder.skillDtoList.add(new SkillDto());
		// ステータス種別4の場合はスキルを表示しない
		if (ally.statusType == 4) {
			holder.skillDtoList = new ArrayList<SkillDto>();
		}
		final BattleSkillGridAdapter adapter = new BattleSkillGridAdapter(context, R.layout.grd_battle_skill, ally, holder.skillDtoList);
		holder.grdMain.setAdapter(adapter);
		// Only with setSkill true does the grid react to taps; otherwise the skill text, AP and
		// grid are hidden.
		if (setSkill == true) {
			holder.txtAp.setText("AP " + Integer.toString(ally.ap));
			holder.grdMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Position indexes holder.skillDtoList, the same list the adapter shows.
					final SkillDto dto = holder.skillDtoList.get(position);
					if (dto.mBattleSkillDto == null) {
						return;
					}
					SoundUtil.button();
					// Deselecting is always allowed; the remaining AP is recomputed from the
					// skills still selected, e.g. ap 10 with costs 3 and 4 selected, removing the
					// 4 shows "AP 7".
					if (dto.isSelect == true) {
						dto.isSelect = false;
						int allySp = 0;
						for (SkillDto skillDto : holder.skillDtoList) {
							if (skillDto.isSelect == true) {
								allySp += SkillUtil.getSkillAp(ally, skillDto.mBattleSkillDto.ap);
							}
						}
						holder.txtAp.setText("AP " + Integer.toString(ally.ap - allySp));
						adapter.notifyDataSetChanged();
						if (battleDamageListener != null) {
							// The listener gets an empty string after every change, leaving it to
							// re-read the selection itself.
							battleDamageListener.callback("");
						}
						return;
					}
					// Adds the tapped skill's cost to all already-selected costs and selects it
					// only if the total fits, e.g. ap 10 with 6 used rejects a skill costing 5 (11
					// > 10) and leaves the display unchanged.
					int allySp = SkillUtil.getSkillAp(ally, dto.mBattleSkillDto.ap);
					for (SkillDto skillDto : holder.skillDtoList) {
						if (skillDto.isSelect == true) {
							allySp += SkillUtil.getSkillAp(ally, skillDto.mBattleSkillDto.ap);
						}
					}
					if (allySp <= ally.ap) {
						dto.isSelect = true;
						holder.txtAp.setText("AP " + Integer.toString(ally.ap - allySp));
						adapter.notifyDataSetChanged();
						if (battleDamageListener != null) {
							battleDamageListener.callback("");
						}
					}
				}
			});
		} else {
			holder.txtSkillInfo.setVisibility(View.GONE);
			holder.txtAp.setVisibility(View.GONE);
			holder.grdMain.setVisibility(View.GONE);
		}
	}
}
