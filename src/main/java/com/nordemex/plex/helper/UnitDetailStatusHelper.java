/*
 * Fills a unit status detail screen with numbers from a UnitDto. getUnitDetailStatusViewHolder
 * looks up every text view of the inflated layout once and keeps them in a
 * UnitDetailStatusViewHolder. setView then writes into that holder from the unit. Each of eight
 * combat stats has a label, a current value, a signed "Up" difference and a "Base" value. Each of
 * twelve resistances has the same three numbers but no label of its own. The holder must be built
 * from the view before setView is called, and it can be reused for later calls on the same view.
 */
package com.nordemex.plex.helper;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import com.nordemex.plex.R;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.helper.holder.UnitDetailStatusViewHolder;
import com.nordemex.plex.util.CommonUtil;

/**
 * Holds no state of its own; all work is in two static methods that share data only through the
 * holder passed between them.
 */
public class UnitDetailStatusHelper {

	/**
	 * Builds the holder by resolving each view ID against the given root view. Every ID must exist
	 * in that layout. findViewById returns null for a missing ID, so a missing sv_main fails at
	 * once on the next line, and a missing text view fails later in setView. Call this once per
	 * inflated layout and keep the holder, rather than repeating the lookups on every refresh.
	 */
	public static UnitDetailStatusViewHolder getUnitDetailStatusViewHolder(View view) {
		UnitDetailStatusViewHolder unitDetailStatusViewHolder = new UnitDetailStatusViewHolder();
		unitDetailStatusViewHolder.svMain = (ScrollView) view.findViewById(R.id.sv_main);
		// Turns off the over-scroll effect, so the scroll view shows no edge glow or stretch when
		// it reaches either end.
		unitDetailStatusViewHolder.svMain.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Each combat stat is looked up as a group of four. The label uses getFontHosoTextView,
		// and the value, Up and Base views use getFontSegTextView, so labels and numbers get
		// different fonts from CommonUtil.
		unitDetailStatusViewHolder.txtPAtkLabel = CommonUtil.getFontHosoTextView(view, R.id.txt_patk_label);
		unitDetailStatusViewHolder.txtPAtk = CommonUtil.getFontSegTextView(view, R.id.txt_patk);
		unitDetailStatusViewHolder.txtPAtkUp = CommonUtil.getFontSegTextView(view, R.id.txt_patk_up);
		unitDetailStatusViewHolder.txtPAtkBase = CommonUtil.getFontSegTextView(view, R.id.txt_patk_base);
		unitDetailStatusViewHolder.txtPDefLabel = CommonUtil.getFontHosoTextView(view, R.id.txt_pdef_label);
		unitDetailStatusViewHolder.txtPDef = CommonUtil.getFontSegTextView(view, R.id.txt_pdef);
		unitDetailStatusViewHolder.txtPDefUp = CommonUtil.getFontSegTextView(view, R.id.txt_pdef_up);
		unitDetailStatusViewHolder.txtPDefBase = CommonUtil.getFontSegTextView(view, R.id.txt_pdef_base);
		unitDetailStatusViewHolder.txtMAtkLabel = CommonUtil.getFontHosoTextView(view, R.id.txt_matk_label);
		unitDetailStatusViewHolder.txtMAtk = CommonUtil.getFontSegTextView(view, R.id.txt_matk);
		unitDetailStatusViewHolder.txtMAtkUp = CommonUtil.getFontSegTextView(view, R.id.txt_matk_up);
		unitDetailStatusViewHolder.txtMAtkBase = CommonUtil.getFontSegTextView(view, R.id.txt_matk_base);
		unitDetailStatusViewHolder.txtMDefLabel = CommonUtil.getFontHosoTextView(view, R.id.txt_mdef_label);
		unitDetailStatusViewHolder.txtMDef = CommonUtil.getFontSegTextView(view, R.id.txt_mdef);
		unitDetailStatusViewHolder.txtMDefUp = CommonUtil.getFontSegTextView(view, R.id.txt_mdef_up);
		unitDetailStatusViewHolder.txtMDefBase = CommonUtil.getFontSegTextView(view, R.id.txt_mdef_base);
		unitDetailStatusViewHolder.txtHitLabel = CommonUtil.getFontHosoTextView(view, R.id.txt_hit_label);
		unitDetailStatusViewHolder.txtHit = CommonUtil.getFontSegTextView(view, R.id.txt_hit);
		unitDetailStatusViewHolder.txtHitUp = CommonUtil.getFontSegTextView(view, R.id.txt_hit_up);
		unitDetailStatusViewHolder.txtHitBase = CommonUtil.getFontSegTextView(view, R.id.txt_hit_base);
		unitDetailStatusViewHolder.txtAvdLabel = CommonUtil.getFontHosoTextView(view, R.id.txt_avd_label);
		unitDetailStatusViewHolder.txtAvd = CommonUtil.getFontSegTextView(view, R.id.txt_avd);
		unitDetailStatusViewHolder.txtAvdUp = CommonUtil.getFontSegTextView(view, R.id.txt_avd_up);
		unitDetailStatusViewHolder.txtAvdBase = CommonUtil.getFontSegTextView(view, R.id.txt_avd_base);
		unitDetailStatusViewHolder.txtCrtLabel = CommonUtil.getFontHosoTextView(view, R.id.txt_crt_label);
		unitDetailStatusViewHolder.txtCrt = CommonUtil.getFontSegTextView(view, R.id.txt_crt);
		unitDetailStatusViewHolder.txtCrtUp = CommonUtil.getFontSegTextView(view, R.id.txt_crt_up);
		unitDetailStatusViewHolder.txtCrtBase = CommonUtil.getFontSegTextView(view, R.id.txt_crt_base);
		unitDetailStatusViewHolder.txtMoveLabel = CommonUtil.getFontHosoTextView(view, R.id.txt_move_label);
		unitDetailStatusViewHolder.txtMove = CommonUtil.getFontSegTextView(view, R.id.txt_move);
		unitDetailStatusViewHolder.txtMoveUp = CommonUtil.getFontSegTextView(view, R.id.txt_move_up);
		unitDetailStatusViewHolder.txtMoveBase = CommonUtil.getFontSegTextView(view, R.id.txt_move_base);
		// These two are headings over the resistance groups; setView never writes to them, so
		// their text comes only from the layout.
		unitDetailStatusViewHolder.txtAttrRegistLabel = CommonUtil.getFontHosoTextView(view, R.id.txt_attr_resist_label);
		unitDetailStatusViewHolder.txtAbnormalRegistLabel = CommonUtil.getFontHosoTextView(view, R.id.txt_abnormal_resist_label);

		// From here on each resistance is looked up as a triple of value, Up and Base, all with
		// the number font; the headings above stand in for per-row labels.
		unitDetailStatusViewHolder.txtResistFire = CommonUtil.getFontSegTextView(view, R.id.txt_resist_fire);
		unitDetailStatusViewHolder.txtResistFireUp = CommonUtil.getFontSegTextView(view, R.id.txt_resist_fire_up);
		unitDetailStatusViewHolder.txtResistFireBase = CommonUtil.getFontSegTextView(view, R.id.txt_resist_fire_base);
		unitDetailStatusViewHolder.txtResistWater = CommonUtil.getFontSegTextView(view, R.id.txt_resist_water);
		unitDetailStatusViewHolder.txtResistWaterUp = CommonUtil.getFontSegTextView(view, R.id.txt_resist_water_up);
		unitDetailStatusViewHolder.txtResistWaterBase = CommonUtil.getFontSegTextView(view, R.id.txt_resist_water_base);
		unitDetailStatusViewHolder.txtResistThunder = CommonUtil.getFontSegTextView(view, R.id.txt_resist_thunder);
		unitDetailStatusViewHolder.txtResistThunderUp = CommonUtil.getFontSegTextView(view, R.id.txt_resist_thunder_up);
		unitDetailStatusViewHolder.txtResistThunderBase = CommonUtil.getFontSegTextView(view, R.id.txt_resist_thunder_base);
		unitDetailStatusViewHolder.txtResistWind = CommonUtil.getFontSegTextView(view, R.id.txt_resist_wind);
		unitDetailStatusViewHolder.txtResistWindUp = CommonUtil.getFontSegTextView(view, R.id.txt_resist_wind_up);
		unitDetailStatusViewHolder.txtResistWindBase = CommonUtil.getFontSegTextView(view, R.id.txt_resist_wind_base);
		unitDetailStatusViewHolder.txtResistDark = CommonUtil.getFontSegTextView(view, R.id.txt_resist_dark);
		unitDetailStatusViewHolder.txtResistDarkUp = CommonUtil.getFontSegTextView(view, R.id.txt_resist_dark_up);
		unitDetailStatusViewHolder.txtResistDarkBase = CommonUtil.getFontSegTextView(view, R.id.txt_resist_dark_base);
		unitDetailStatusViewHolder.txtResistLight = CommonUtil.getFontSegTextView(view, R.id.txt_resist_light);
		unitDetailStatusViewHolder.txtResistLightUp = CommonUtil.getFontSegTextView(view, R.id.txt_resist_light_up);
		unitDetailStatusViewHolder.txtResistLightBase = CommonUtil.getFontSegTextView(view, R.id.txt_resist_light_base);
		unitDetailStatusViewHolder.txtResistPoison = CommonUtil.getFontSegTextView(view, R.id.txt_resist_poison);
		unitDetailStatusViewHolder.txtResistPoisonUp = CommonUtil.getFontSegTextView(view, R.id.txt_resist_poison_up);
		unitDetailStatusViewHolder.txtResistPoisonBase = CommonUtil.getFontSegTextView(view, R.id.txt_resist_poison_base);
		unitDetailStatusViewHolder.txtResistParalysis = CommonUtil.getFontSegTextView(view, R.id.txt_resist_paralysis);
		unitDetailStatusViewHolder.txtResistParalysisUp = CommonUtil.getFontSegTextView(view, R.id.txt_resist_paralysis_up);
		unitDetailStatusViewHolder.txtResistParalysisBase = CommonUtil.getFontSegTextView(view, R.id.txt_resist_paralysis_base);
		unitDetailStatusViewHolder.txtResistStone = CommonUtil.getFontSegTextView(view, R.id.txt_resist_stone);
		unitDetailStatusViewHolder.txtResistStoneUp = CommonUtil.getFontSegTextView(view, R.id.txt_resist_stone_up);
		unitDetailStatusViewHolder.txtResistStoneBase = CommonUtil.getFontSegTextView(view, R.id.txt_resist_stone_base);
		unitDetailStatusViewHolder.txtResistCurse = CommonUtil.getFontSegTextView(view, R.id.txt_resist_curse);
		unitDetailStatusViewHolder.txtResistCurseUp = CommonUtil.getFontSegTextView(view, R.id.txt_resist_curse_up);
		unitDetailStatusViewHolder.txtResistCurseBase = CommonUtil.getFontSegTextView(view, R.id.txt_resist_curse_base);
		unitDetailStatusViewHolder.txtResistSick = CommonUtil.getFontSegTextView(view, R.id.txt_resist_sick);
		unitDetailStatusViewHolder.txtResistSickUp = CommonUtil.getFontSegTextView(view, R.id.txt_resist_sick_up);
		unitDetailStatusViewHolder.txtResistSickBase = CommonUtil.getFontSegTextView(view, R.id.txt_resist_sick_base);
		unitDetailStatusViewHolder.txtResistElectric = CommonUtil.getFontSegTextView(view, R.id.txt_resist_electric);
		unitDetailStatusViewHolder.txtResistElectricUp = CommonUtil.getFontSegTextView(view, R.id.txt_resist_electric_up);
		unitDetailStatusViewHolder.txtResistElectricBase = CommonUtil.getFontSegTextView(view, R.id.txt_resist_electric_base);

		// The holder is not stored on the view here (no setTag), so the caller owns it and must
		// keep it to pass to setView.
		return unitDetailStatusViewHolder;
	}

	/**
	 * Writes a unit's numbers in three passes: current values always, differences only when
	 * non-zero, and base values only when a tUnitDto is attached. The holder must come from
	 * getUnitDetailStatusViewHolder on the displayed layout, and unitDto must not be null. Text
	 * views that a pass skips keep whatever text they already had.
	 */
	public static void setView(Context context , UnitDetailStatusViewHolder unitDetailStatusViewHolder, UnitDto unitDto) {
		
		// Current values are written without any condition, as plain decimal text; a negative
		// value shows with its own minus sign, for example -4 becomes "-4".
		unitDetailStatusViewHolder.txtPAtk.setText(Integer.toString(unitDto.pAtk));
		unitDetailStatusViewHolder.txtPDef.setText(Integer.toString(unitDto.pDef));
		unitDetailStatusViewHolder.txtMAtk.setText(Integer.toString(unitDto.mAtk));
		unitDetailStatusViewHolder.txtMDef.setText(Integer.toString(unitDto.mDef));
		unitDetailStatusViewHolder.txtHit.setText(Integer.toString(unitDto.hit));
		unitDetailStatusViewHolder.txtAvd.setText(Integer.toString(unitDto.avd));
		unitDetailStatusViewHolder.txtCrt.setText(Integer.toString(unitDto.crt));
		// The current move value is read from baseMove, not from a field named move. The base
		// column later reads mUnitDto.move, so the two move numbers come from different objects.
		unitDetailStatusViewHolder.txtMove.setText(Integer.toString(unitDto.baseMove));

		// The twelve current resistance values follow the same rule as the stats: always written,
		// plain decimal text.
		unitDetailStatusViewHolder.txtResistFire.setText(Integer.toString(unitDto.resistFi));
		unitDetailStatusViewHolder.txtResistWater.setText(Integer.toString(unitDto.resistWa));
		unitDetailStatusViewHolder.txtResistThunder.setText(Integer.toString(unitDto.resistTh));
		unitDetailStatusViewHolder.txtResistWind.setText(Integer.toString(unitDto.resistWi));
		unitDetailStatusViewHolder.txtResistDark.setText(Integer.toString(unitDto.resistDa));
		unitDetailStatusViewHolder.txtResistLight.setText(Integer.toString(unitDto.resistLi));
		unitDetailStatusViewHolder.txtResistPoison.setText(Integer.toString(unitDto.resistPo));
		unitDetailStatusViewHolder.txtResistParalysis.setText(Integer.toString(unitDto.resistPh));
		unitDetailStatusViewHolder.txtResistStone.setText(Integer.toString(unitDto.resistSt));
		unitDetailStatusViewHolder.txtResistCurse.setText(Integer.toString(unitDto.resistCu));
		unitDetailStatusViewHolder.txtResistSick.setText(Integer.toString(unitDto.resistSi));
		unitDetailStatusViewHolder.txtResistElectric.setText(Integer.toString(unitDto.resistEl));

		// A difference is written only when it is non-zero. A positive value gets an explicit "+"
		// and a negative one already carries "-". For example, pAtkUp 5 shows "+5", -3 shows "-3",
		// and 0 leaves the view untouched. When the holder is reused for another unit, a zero
		// therefore leaves the previous unit's text, or the layout's default, in place.
		if (unitDto.pAtkUp != 0) unitDetailStatusViewHolder.txtPAtkUp.setText((unitDto.pAtkUp > 0 ? "+" : "") + Integer.toString(unitDto.pAtkUp));
		if (unitDto.pDefUp != 0) unitDetailStatusViewHolder.txtPDefUp.setText((unitDto.pDefUp > 0 ? "+" : "") + Integer.toString(unitDto.pDefUp));
		if (unitDto.mAtkUp != 0) unitDetailStatusViewHolder.txtMAtkUp.setText((unitDto.mAtkUp > 0 ? "+" : "") +  Integer.toString(unitDto.mAtkUp));
		if (unitDto.mDefUp != 0) unitDetailStatusViewHolder.txtMDefUp.setText((unitDto.mDefUp > 0 ? "+" : "") +  Integer.toString(unitDto.mDefUp));
		if (unitDto.hitUp != 0) unitDetailStatusViewHolder.txtHitUp.setText((unitDto.hitUp > 0 ? "+" : "") +  Integer.toString(unitDto.hitUp));
		if (unitDto.avdUp != 0) unitDetailStatusViewHolder.txtAvdUp.setText((unitDto.avdUp > 0 ? "+" : "") + Integer.toString(unitDto.avdUp));
		if (unitDto.crtUp != 0) unitDetailStatusViewHolder.txtCrtUp.setText((unitDto.crtUp > 0 ? "+" : "") +  Integer.toString(unitDto.crtUp));
		if (unitDto.moveUp != 0) unitDetailStatusViewHolder.txtMoveUp.setText((unitDto.moveUp > 0 ? "+" : "") + Integer.toString(unitDto.moveUp));

		// The resistance differences use the same rule: skipped on zero, "+" added only for
		// positive values, so resistFiUp 10 shows "+10" and -10 shows "-10".
		if (unitDto.resistFiUp != 0) unitDetailStatusViewHolder.txtResistFireUp.setText((unitDto.resistFiUp > 0 ? "+" : "") + Integer.toString(unitDto.resistFiUp));
		if (unitDto.resistWaUp != 0) unitDetailStatusViewHolder.txtResistWaterUp.setText((unitDto.resistWaUp > 0 ? "+" : "") +  Integer.toString(unitDto.resistWaUp));
		if (unitDto.resistThUp != 0) unitDetailStatusViewHolder.txtResistThunderUp.setText((unitDto.resistThUp > 0 ? "+" : "") + Integer.toString(unitDto.resistThUp));
		if (unitDto.resistWiUp != 0) unitDetailStatusViewHolder.txtResistWindUp.setText((unitDto.resistWiUp > 0 ? "+" : "") + Integer.toString(unitDto.resistWiUp));
		if (unitDto.resistDaUp != 0) unitDetailStatusViewHolder.txtResistDarkUp.setText((unitDto.resistDaUp > 0 ? "+" : "") + Integer.toString(unitDto.resistDaUp));
		if (unitDto.resistLiUp != 0) unitDetailStatusViewHolder.txtResistLightUp.setText((unitDto.resistLiUp > 0 ? "+" : "") + Integer.toString(unitDto.resistLiUp));
		if (unitDto.resistPoUp != 0) unitDetailStatusViewHolder.txtResistPoisonUp.setText((unitDto.resistPoUp > 0 ? "+" : "") + Integer.toString(unitDto.resistPoUp));
		if (unitDto.resistPhUp != 0) unitDetailStatusViewHolder.txtResistParalysisUp.setText((unitDto.resistPhUp > 0 ? "+" : "") + Integer.toString(unitDto.resistPhUp));
		if (unitDto.resistStUp != 0) unitDetailStatusViewHolder.txtResistStoneUp.setText((unitDto.resistStUp > 0 ? "+" : "") + Integer.toString(unitDto.resistStUp));
		if (unitDto.resistCuUp != 0) unitDetailStatusViewHolder.txtResistCurseUp.setText((unitDto.resistCuUp > 0 ? "+" : "") + Integer.toString(unitDto.resistCuUp));
		if (unitDto.resistSiUp != 0) unitDetailStatusViewHolder.txtResistSickUp.setText((unitDto.resistSiUp > 0 ? "+" : "") + Integer.toString(unitDto.resistSiUp));
		if (unitDto.resistElUp != 0) unitDetailStatusViewHolder.txtResistElectricUp.setText((unitDto.resistElUp > 0 ? "+" : "") + Integer.toString(unitDto.resistElUp));

		// The base column is filled only when tUnitDto is present; otherwise every Base view keeps
		// its earlier text. Inside this block mUnitDto is read without its own null check, so it
		// must be non-null whenever tUnitDto is, or the move and resistance lines throw.
		if (unitDto.tUnitDto != null) {
			// The seven combat stats other than move take their base numbers from tUnitDto, which
			// gives the Base column a second source to compare against the current values above.
			unitDetailStatusViewHolder.txtPAtkBase.setText(Integer.toString(unitDto.tUnitDto.pAtk));
			unitDetailStatusViewHolder.txtPDefBase.setText(Integer.toString(unitDto.tUnitDto.pDef));
			unitDetailStatusViewHolder.txtMAtkBase.setText(Integer.toString(unitDto.tUnitDto.mAtk));
			unitDetailStatusViewHolder.txtMDefBase.setText(Integer.toString(unitDto.tUnitDto.mDef));
			unitDetailStatusViewHolder.txtHitBase.setText(Integer.toString(unitDto.tUnitDto.hit));
			unitDetailStatusViewHolder.txtAvdBase.setText(Integer.toString(unitDto.tUnitDto.avd));
			unitDetailStatusViewHolder.txtCrtBase.setText(Integer.toString(unitDto.tUnitDto.crt));
			// Move is the only combat stat whose base comes from mUnitDto rather than tUnitDto, so
			// it sits next to the resistance lines in its data source.
			unitDetailStatusViewHolder.txtMoveBase.setText(Integer.toString(unitDto.mUnitDto.move));
			// All twelve base resistances are read from mUnitDto, in the same order as the current
			// values and differences above. A new resistance needs a line in each of the three
			// passes and a triple in the lookup method.
			unitDetailStatusViewHolder.txtResistFireBase.setText(Integer.toString(unitDto.mUnitDto.resistFi));
			unitDetailStatusViewHolder.txtResistWaterBase.setText(Integer.toString(unitDto.mUnitDto.resistWa));
			unitDetailStatusViewHolder.txtResistThunderBase.setText(Integer.toString(unitDto.mUnitDto.resistTh));
			unitDetailStatusViewHolder.txtResistWindBase.setText(Integer.toString(unitDto.mUnitDto.resistWi));
			unitDetailStatusViewHolder.txtResistDarkBase.setText(Integer.toString(unitDto.mUnitDto.resistDa));
			unitDetailStatusViewHolder.txtResistLightBase.setText(Integer.toString(unitDto.mUnitDto.resistLi));
			unitDetailStatusViewHolder.txtResistPoisonBase.setText(Integer.toString(unitDto.mUnitDto.resistPo));
			unitDetailStatusViewHolder.txtResistParalysisBase.setText(Integer.toString(unitDto.mUnitDto.resistPh));
			unitDetailStatusViewHolder.txtResistStoneBase.setText(Integer.toString(unitDto.mUnitDto.resistSt));
			unitDetailStatusViewHolder.txtResistCurseBase.setText(Integer.toString(unitDto.mUnitDto.resistCu));
			unitDetailStatusViewHolder.txtResistSickBase.setText(Integer.toString(unitDto.mUnitDto.resistSi));
			unitDetailStatusViewHolder.txtResistElectricBase.setText(Integer.toString(unitDto.mUnitDto.resistEl));
		}

	}

}
