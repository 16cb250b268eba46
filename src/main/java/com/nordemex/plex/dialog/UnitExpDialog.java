/*
 * Shows a unit gaining experience as an animated bar, applies any levels gained to the unit's
 * stats and saves them, then closes. The three-argument constructor builds the views, shows the
 * current stats and starts a worker thread running `runnable`. That thread adds one exp point
 * every 10 ms and posts bar and text updates through `handler`. When its loop ends it calls
 * update, which rolls stat gains for the levels crossed and caps them. update then writes the
 * gains into the in-memory UnitDto and a partial TUnitDto row through TUnitDao, and either shows
 * the gains via dispUp or closes. close acts only while endFlg is set; it hands updateUnitDto to
 * the listener and dismisses.
 */
package com.nordemex.plex.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordemex.plex.R;
import com.nordemex.plex.dao.entity.TUnitDao;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.dto.entity.TUnitDto;
import com.nordemex.plex.listener.CommonListener;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;
import com.nordemex.plex.util.UnitUtil;

/**
 * 経験値増加ダイアログ
 */
public class UnitExpDialog extends Dialog{

	/**
	 * Application context, used for resources, animations and the DAO.
	 */
	private Context context;
    private RelativeLayout root;
    private UnitDto unitDto;
    /**
     * Created without a looper argument, so it posts to the thread that built the dialog; bar and
     * text updates must run there.
     */
    private Handler handler = new Handler();
    /**
     * Exp points to add; each point is one loop step in runnable, and 100 points make one level.
     */
    private int expUp;
    private LinearLayout llExp;
    private LinearLayout llStatus;
    private TextView txtExp;
    /**
     * Full bar size in pixels; the filled width is barWidth * exp / 100.
     */
    private int barWidth;
    private int barHeight;
    private LinearLayout.LayoutParams expParams;
    private Thread thread;
    /**
     * Gate for close: update or dispUp sets it once the work is done, and close clears it, so the
     * listener and dismiss run once per setting.
     */
    private boolean endFlg = false;
    private CommonListener battleListener;
    /**
     * Partial row built by update and passed to the listener; null until update runs.
     */
    private TUnitDto updateUnitDto;

    /**
     * Stores only the context and unit; this constructor builds no views, starts no thread and
     * leaves expUp at 0.
     */
    public UnitExpDialog(Activity acrivity, UnitDto unitDto) {
        super(acrivity, R.style.theme_dialog_4);

        context = acrivity.getApplicationContext();
        this.unitDto = unitDto;
    }

    public UnitExpDialog(Activity activity, UnitDto unitDto, int expUp) {
        super(activity, R.style.theme_dialog_4);

        context = activity.getApplicationContext();
        this.unitDto = unitDto;
        this.expUp = expUp;

        getWindow().setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Android requires window features to be requested before setContentView, so this order is
        // needed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_unit_exp);
        // Back and outside touches do nothing; the dialog ends only through close.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        root = (RelativeLayout)findViewById(R.id.root);
        root.setLayoutParams(new FrameLayout.LayoutParams(Global.width,Global.height));
        // A tap anywhere calls close, which does nothing until endFlg is set. Taps during the bar
        // animation are ignored, and a tap while gains are shown closes early.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        CommonUtil.getFontSegTextView(root, R.id.txt_percent);
        txtExp = CommonUtil.getFontSegTextView(root, R.id.txt_exp);

        llExp = (LinearLayout)findViewById(R.id.ll_exp);
        llStatus = (LinearLayout)findViewById(R.id.ll_status);

        final ImageView imgUnitShadow = (ImageView)findViewById(R.id.img_unit_shadow);
        ImageView imgUnit = (ImageView)findViewById(R.id.img_unit);

        // Drawable key is the unit id zero-padded to three digits; for example, unitId 7 gives
        // "unit_l_007".
        imgUnitShadow.setImageResource(Global.drawableMap.get("unit_l_" + String.format("%03d", unitDto.mUnitDto.unitId)));
        imgUnit.setImageResource(Global.drawableMap.get("unit_l_" + String.format("%03d", unitDto.mUnitDto.unitId)));

        LinearLayout llBack = (LinearLayout)findViewById(R.id.ll_exp_back);
        llBack.startAnimation(AnimationUtils.loadAnimation(context, R.anim.left_in));

        LinearLayout llArrow = (LinearLayout)findViewById(R.id.ll_exp_arrow);
        llArrow.startAnimation(AnimationUtils.loadAnimation(context, R.anim.right_in));

        // The unit image slides in; only when that animation ends is the shadow made visible and
        // scaled.
        Animation animationScale = AnimationUtils.loadAnimation(activity, R.anim.right_in);
        animationScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                imgUnitShadow.setVisibility(View.VISIBLE);
                imgUnitShadow.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_basic));
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        imgUnit.startAnimation(animationScale);

        barWidth = context.getResources().getDimensionPixelSize(R.dimen.unit_exp_bar_width);
        barHeight = context.getResources().getDimensionPixelSize(R.dimen.unit_exp_bar_height);

        txtExp.setText(unitDto.tUnitDto.exp.toString());
        // Initial fill from the current exp; for example, barWidth 300 and exp 45 give a 135 px
        // bar.
        expParams = new LinearLayout.LayoutParams((barWidth * unitDto.tUnitDto.exp) / 100, barHeight);

        llExp.setLayoutParams(expParams);

        CommonUtil.getFontHosoTextView(root, R.id.txt_lv_label);
        CommonUtil.getFontHosoTextView(root, R.id.txt_hp_label);
        CommonUtil.getFontHosoTextView(root, R.id.txt_ap_label);
        CommonUtil.getFontHosoTextView(root, R.id.txt_patk_label);
        CommonUtil.getFontHosoTextView(root, R.id.txt_matk_label);
        CommonUtil.getFontHosoTextView(root, R.id.txt_pdef_label);
        CommonUtil.getFontHosoTextView(root, R.id.txt_mdef_label);
        CommonUtil.getFontHosoTextView(root, R.id.txt_hit_label);
        CommonUtil.getFontHosoTextView(root, R.id.txt_avd_label);
        CommonUtil.getFontHosoTextView(root, R.id.txt_crt_label);

        CommonUtil.setFontSegText(root, R.id.txt_lv, Integer.toString(unitDto.tUnitDto.lv));
        CommonUtil.setFontSegText(root, R.id.txt_hp, Integer.toString(unitDto.tUnitDto.hp));
        CommonUtil.setFontSegText(root, R.id.txt_ap, Integer.toString(unitDto.tUnitDto.ap));
        CommonUtil.setFontSegText(root, R.id.txt_patk, Integer.toString(unitDto.tUnitDto.pAtk));
        CommonUtil.setFontSegText(root, R.id.txt_matk, Integer.toString(unitDto.tUnitDto.mAtk));
        CommonUtil.setFontSegText(root, R.id.txt_pdef, Integer.toString(unitDto.tUnitDto.pDef));
        CommonUtil.setFontSegText(root, R.id.txt_mdef, Integer.toString(unitDto.tUnitDto.mDef));
        CommonUtil.setFontSegText(root, R.id.txt_hit, Integer.toString(unitDto.tUnitDto.hit));
        CommonUtil.setFontSegText(root, R.id.txt_avd, Integer.toString(unitDto.tUnitDto.avd));
        CommonUtil.setFontSegText(root, R.id.txt_crt, Integer.toString(unitDto.tUnitDto.crt));

        // Started last so every view and field the thread touches is already set.
        thread = new Thread(runnable);
        thread.start();
    }

    /**
     * 経験値他更新
     */
    public void update(int lvUp, boolean disp) {
        // Level-up path: caps the levels, rolls and caps stat gains, applies them, then saves.
        // Without a level only exp is saved.
        if (lvUp > 0) {
            int limitLv = UnitUtil.getLimitLv(unitDto);
            // Keeps the level from passing maxLv + limitLv; for example, maxLv 50, limit 10, lv 58
            // and lvUp 4 give 62 > 60, so lvUp becomes 2.
            if (unitDto.mUnitDto.maxLv + limitLv < unitDto.tUnitDto.lv + lvUp) {
                lvUp = unitDto.mUnitDto.maxLv + limitLv - unitDto.tUnitDto.lv;
            }

            // Reaching the cap exactly clears leftover exp, so no progress is stored past the top
            // level.
            if (unitDto.mUnitDto.maxLv + limitLv == (unitDto.tUnitDto.lv + lvUp)) {
                unitDto.tUnitDto.exp = 0;
            }

            int upHp = 0;
            int upAp = 0;
            int upPAtk = 0;
            int upMAtk = 0;
            int upPDef = 0;
            int upMDef = 0;
            int upHit = 0;
            int upAvd = 0;
            int upCrt = 0;

            // Level is raised before the stat caps below, so their lv <= 100 test sees the new
            // level.
            unitDto.tUnitDto.lv += lvUp;

            // Growth values are in hundredths: the whole part is added each level, and the
            // remainder is a percent chance of one extra point.
            upHp += unitDto.mUnitDto.upHp;
            upAp += unitDto.mUnitDto.upAp;
            upPAtk += unitDto.mUnitDto.upPAtk;
            upMAtk += unitDto.mUnitDto.upMAtk;
            upPDef += unitDto.mUnitDto.upPDef;
            upMDef += unitDto.mUnitDto.upMDef;
            upHit += unitDto.mUnitDto.upHit;
            upAvd += unitDto.mUnitDto.upAvd;
            upCrt += unitDto.mUnitDto.upCrt;

            int up_hp = 0;
            int up_ap = 0;
            int up_patk = 0;
            int up_matk = 0;
            int up_pdef = 0;
            int up_mdef = 0;
            int up_hit = 0;
            int up_avd = 0;
            int up_crt = 0;

            // Example: upHp 250 over 2 levels gives +2 per level plus a 50% chance of +1 each, so
            // up_hp ends between 4 and 6.
            for (int i = 0; i < lvUp; i++) {
                up_hp += upHp / 100;
                up_ap += upAp / 100;
                up_patk += upPAtk / 100;
                up_matk += upMAtk / 100;
                up_pdef += upPDef / 100;
                up_mdef += upMDef / 100;
                up_hit += upHit / 100;
                up_avd += upAvd / 100;
                up_crt += upCrt / 100;

                if (CommonUtil.random.nextInt(100) < (upHp % 100)) {
                    up_hp += 1;
                }
                if (CommonUtil.random.nextInt(100) < (upAp % 100)) {
                    up_ap += 1;
                }
                if (CommonUtil.random.nextInt(100) < (upPAtk % 100)) {
                    up_patk += 1;
                }
                if (CommonUtil.random.nextInt(100) < (upMAtk % 100)) {
                    up_matk += 1;
                }
                if (CommonUtil.random.nextInt(100) < (upPDef % 100)) {
                    up_pdef += 1;
                }
                if (CommonUtil.random.nextInt(100) < (upMDef % 100)) {
                    up_mdef += 1;
                }
                if (CommonUtil.random.nextInt(100) < (upHit % 100)) {
                    up_hit += 1;
                }
                if (CommonUtil.random.nextInt(100) < (upAvd % 100)) {
                    up_avd += 1;
                }
                if (CommonUtil.random.nextInt(100) < (upCrt % 100)) {
                    up_crt += 1;
                }
            }

            // While the new level is 100 or lower, a positive gain is trimmed so the stat reaches
            // but does not pass the master max; above 100 there is no cap. For example, maxHp 500,
            // hp 495 and up_hp 8 give up_hp 5.
            if (up_hp > 0) {
                if ((unitDto.tUnitDto.lv <= 100) && (unitDto.mUnitDto.maxHp <= (unitDto.tUnitDto.hp + up_hp))) {
                    up_hp = unitDto.mUnitDto.maxHp - unitDto.tUnitDto.hp;
                }
            }
            if (up_ap > 0) {
                if ((unitDto.tUnitDto.lv <= 100) && (unitDto.mUnitDto.maxAp <= (unitDto.tUnitDto.ap + up_ap))) {
                    up_ap = unitDto.mUnitDto.maxAp - unitDto.tUnitDto.ap;
                }
            }
            if (up_patk > 0) {
                if ((unitDto.tUnitDto.lv <= 100) && (unitDto.mUnitDto.maxPAtk <= (unitDto.tUnitDto.pAtk + up_patk))) {
                    up_patk = unitDto.mUnitDto.maxPAtk - unitDto.tUnitDto.pAtk;
                }
            }
            if (up_matk > 0) {
                if ((unitDto.tUnitDto.lv <= 100) && (unitDto.mUnitDto.maxMAtk <= (unitDto.tUnitDto.mAtk + up_matk))) {
                    up_matk = unitDto.mUnitDto.maxMAtk - unitDto.tUnitDto.mAtk;
                }
            }
            if (up_pdef > 0) {
                if ((unitDto.tUnitDto.lv <= 100) && (unitDto.mUnitDto.maxPDef <= (unitDto.tUnitDto.pDef + up_pdef))) {
                    up_pdef = unitDto.mUnitDto.maxPDef - unitDto.tUnitDto.pDef;
                }
            }
            if (up_mdef > 0) {
                if ((unitDto.tUnitDto.lv <= 100) && (unitDto.mUnitDto.maxMDef <= (unitDto.tUnitDto.mDef + up_mdef))) {
                    up_mdef = unitDto.mUnitDto.maxMDef - unitDto.tUnitDto.mDef;
                }
            }
            if (up_hit > 0) {
                if ((unitDto.tUnitDto.lv <= 100) && (unitDto.mUnitDto.maxHit <= (unitDto.tUnitDto.hit + up_hit))) {
                    up_hit = unitDto.mUnitDto.maxHit - unitDto.tUnitDto.hit;
                }
            }
            if (up_avd > 0) {
                if ((unitDto.tUnitDto.lv <= 100) && (unitDto.mUnitDto.maxAvd <= (unitDto.tUnitDto.avd + up_avd))) {
                    up_avd = unitDto.mUnitDto.maxAvd - unitDto.tUnitDto.avd;
                }
            }
            if (up_crt > 0) {
                if ((unitDto.tUnitDto.lv <= 100) && (unitDto.mUnitDto.maxCrt <= (unitDto.tUnitDto.crt + up_crt))) {
                    up_crt = unitDto.mUnitDto.maxCrt - unitDto.tUnitDto.crt;
                }
            }

            // Row holding only id, level, exp and the nine stats; other fields keep TUnitDto
            // defaults when passed to the DAO.
            updateUnitDto = new TUnitDto();

            updateUnitDto.unitId = unitDto.tUnitDto.unitId;
            updateUnitDto.lv = unitDto.tUnitDto.lv;
            updateUnitDto.exp = unitDto.tUnitDto.exp;

            // Each gain goes into tUnitDto first, and the new total is copied into the row.
            unitDto.tUnitDto.hp += up_hp;
            updateUnitDto.hp = unitDto.tUnitDto.hp;
            unitDto.tUnitDto.ap += up_ap;
            updateUnitDto.ap = unitDto.tUnitDto.ap;
            unitDto.tUnitDto.pAtk += up_patk;
            updateUnitDto.pAtk = unitDto.tUnitDto.pAtk;
            unitDto.tUnitDto.mAtk += up_matk;
            updateUnitDto.mAtk = unitDto.tUnitDto.mAtk;
            unitDto.tUnitDto.pDef += up_pdef;
            updateUnitDto.pDef = unitDto.tUnitDto.pDef;
            unitDto.tUnitDto.mDef += up_mdef;
            updateUnitDto.mDef = unitDto.tUnitDto.mDef;
            unitDto.tUnitDto.hit += up_hit;
            updateUnitDto.hit = unitDto.tUnitDto.hit;
            unitDto.tUnitDto.avd += up_avd;
            updateUnitDto.avd = unitDto.tUnitDto.avd;
            unitDto.tUnitDto.crt += up_crt;
            updateUnitDto.crt = unitDto.tUnitDto.crt;

            // The UnitDto totals rise by the same gains, so the in-memory unit matches without
            // reloading.
            unitDto.lv = unitDto.tUnitDto.lv;
            unitDto.hpMax += up_hp;
            unitDto.apMax += up_ap;
            unitDto.pAtk += up_patk;
            unitDto.mAtk += up_matk;
            unitDto.pDef += up_pdef;
            unitDto.mDef += up_mdef;
            unitDto.hit += up_hit;
            unitDto.avd += up_avd;
            unitDto.crt += up_crt;

            // Runs on the caller's thread, which is the worker thread when called from runnable.
            TUnitDao tUnitDao = new TUnitDao(context);

            tUnitDao.update(null, updateUnitDto);

            // With disp false, nothing is shown and endFlg is not set here, so close stays inert
            // until something else sets it.
            if (disp) {
                dispUp(lvUp, up_hp, up_ap, up_patk, up_matk, up_pdef, up_mdef, up_hit, up_avd, up_crt);
            }
        } else {
            // No level gained: the row carries only the id and the new exp.
            updateUnitDto = new TUnitDto();

            updateUnitDto.unitId = unitDto.tUnitDto.unitId;
            updateUnitDto.exp = unitDto.tUnitDto.exp;

            TUnitDao tUnitDao = new TUnitDao(context);
            tUnitDao.update(null, updateUnitDto);
            // Set before the wait, so a tap during the 500 ms already closes the dialog.
            endFlg = true;

            if (disp) {
                // Holds the final bar on screen for 500 ms on the calling thread before closing.
                try {
                    Thread.sleep(500);
                }catch(Exception e){}

                close();
            }
        }
    }
    /**
     * 経験値更新
     */
    public Runnable runnable = new Runnable() {
        // Runs on the worker thread started by the constructor; view changes go through handler.
        @Override
        @SuppressLint("HandlerLeak")
        public void run() {
            // Waits 500 ms so the entrance animations play before the bar moves.
            try{
                Thread.sleep(500);
            }catch(Exception e){}

            // Levels crossed, applied only after the loop through update.
            int lvUp = 0;
            for (int i = 0; i < expUp; i++) {
                try {
                    Thread.sleep(10);
                    // Stops once the current level plus pending levels reach getMaxLv; the check
                    // follows the 10 ms sleep, and any remaining expUp is dropped.
                    if ((unitDto.tUnitDto.lv + lvUp) >= unitDto.getMaxLv()) {
                        break;
                    }
                }catch(Exception e){}

                // exp wraps from 100 to 0 and counts a level; for example, exp 95 with expUp 10
                // ends at exp 5 with lvUp 1.
                unitDto.tUnitDto.exp++;
                if (unitDto.tUnitDto.exp == 100) {
                    unitDto.tUnitDto.exp = 0;
                    lvUp++;

                    // One sound per level crossed, played from the worker thread.
                    SoundUtil.battleSe(6);
                }

                // Each posted update reads exp when it runs on the handler's thread, not when it
                // was posted, so the bar can skip values.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        expParams = new LinearLayout.LayoutParams((barWidth * unitDto.tUnitDto.exp) / 100, barHeight);
                        llExp.setLayoutParams(expParams);
                        txtExp.setText(unitDto.tUnitDto.exp.toString());
                    }
                });
            }
            // Passes the levels crossed to update with display on.
            update(lvUp, true);
        }
    };
    /**
     * レベルアップ表示
     */
    private void dispUp(int lv, int hPMax, int ap, int patk, int matk, int pdef, int mdef, int hit, int avd, int crt) {
        // Final copies so the anonymous Runnable below can capture the values.
        final int lv_up = lv;
        final int up_hp = hPMax;
        final int up_ap = ap;
        final int up_patk = patk;
        final int up_matk = matk;
        final int up_pdef = pdef;
        final int up_mdef = mdef;
        final int up_hit = hit;
        final int up_avd = avd;
        final int up_crt = crt;

        // All view changes run on the handler's thread, since dispUp is reached from the worker
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                TextView txtLvUp = CommonUtil.getFontSegTextView(root, R.id.txt_lvup_title);
                txtLvUp.setVisibility(View.VISIBLE);

                llStatus.setVisibility(View.VISIBLE);

                CommonUtil.setFontSegText(root, R.id.txt_lv_up, "+" + Integer.toString(lv_up));
                CommonUtil.setFontSegText(root, R.id.txt_hp_up, "+" + Integer.toString(up_hp));
                CommonUtil.setFontSegText(root, R.id.txt_ap_up, "+" + Integer.toString(up_ap));
                CommonUtil.setFontSegText(root, R.id.txt_patk_up, "+" + Integer.toString(up_patk));
                CommonUtil.setFontSegText(root, R.id.txt_matk_up, "+" + Integer.toString(up_matk));
                CommonUtil.setFontSegText(root, R.id.txt_pdef_up, "+" + Integer.toString(up_pdef));
                CommonUtil.setFontSegText(root, R.id.txt_mdef_up, "+" + Integer.toString(up_mdef));
                CommonUtil.setFontSegText(root, R.id.txt_hit_up, "+" + Integer.toString(up_hit));
                CommonUtil.setFontSegText(root, R.id.txt_avd_up, "+" + Integer.toString(up_avd));
                CommonUtil.setFontSegText(root, R.id.txt_crt_up, "+" + Integer.toString(up_crt));

                animationUp(R.id.txt_lv_up);
                animationUp(R.id.txt_hp_up);
                animationUp(R.id.txt_ap_up);
                animationUp(R.id.txt_patk_up);
                animationUp(R.id.txt_matk_up);
                animationUp(R.id.txt_pdef_up);
                animationUp(R.id.txt_mdef_up);
                animationUp(R.id.txt_hit_up);
                animationUp(R.id.txt_avd_up);
                animationUp(R.id.txt_crt_up);

                txtLvUp.startAnimation(AnimationUtils.loadAnimation(context, R.anim.right_in));

                // Set only after the gains are on screen, so a tap from now on closes the dialog.
                endFlg = true;

                // Closes automatically after 2 s; if a tap has already closed it, endFlg is false
                // and this call does nothing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                }, 2000);
            }
        });
    }

    /**
     * Slides one gain label in from the left; the id is looked up under root.
     */
    private void animationUp(int resId) {
        View txt = root.findViewById(resId);

        txt.startAnimation(AnimationUtils.loadAnimation(context, R.anim.left_in));
    }

    /**
     * リスナー設定
     *
     * @param battleListener リスナー
     */
    public void setBattleListener(CommonListener battleListener) {
        // Must be set before close runs, or the callback is skipped and only dismiss happens.
        this.battleListener = battleListener;
    }
    /**
     * 終了処理
     */
    synchronized private void close() {
        // Synchronized with the check and clear of endFlg inside, so when a tap, the delayed close
        // and update's close race, only the first passes and the listener fires once.
        if (endFlg) {
            if (battleListener != null) {
                // The listener gets the partial row; after a level-up it holds level, exp and
                // stats, otherwise only id and exp.
                battleListener.callback(updateUnitDto);
            }

            endFlg = false;
            dismiss();
        }
    }
}
