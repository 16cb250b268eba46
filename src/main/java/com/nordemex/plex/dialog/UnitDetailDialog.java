/*
 * Shows a unit's detail card, filled by UnitDetailHelper through a view holder, and lets the user
 * flip between a unit and its assist unit when the two are combined. isMain tracks which of the
 * two is in the detail view, and the change button swaps the detail data and the thumbnail
 * together. In dungeon battles where the unit has an assist unit, a release button sets a flag on
 * Global.battleInfoDto and closes the dialog.
 */
package com.nordemex.plex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordemex.plex.R;
import com.nordemex.plex.constant.Constant;
import com.nordemex.plex.dto.UnitDto;
import com.nordemex.plex.helper.UnitDetailHelper;
import com.nordemex.plex.helper.holder.UnitDetailViewHolder;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;

public class UnitDetailDialog extends Dialog {
    
    private Context context;
    private RelativeLayout root;
    /**
     * True while the detail view shows unitDto itself; false while it shows the assist unit.
     */
    private boolean isMain = true;



    /**
     * useChangeFlg allows the main/sub toggle, which also needs unitDto.assistUnitDto to be
     * non-null.
     */
    public UnitDetailDialog(final Activity activity,final UnitDto unitDto, boolean useChangeFlg) {
        super(activity,R.style.theme_dialog_5);
        this.context = activity.getApplicationContext();
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_unit_detail);
        this.root = (RelativeLayout)findViewById(R.id.root);
        this.root.setLayoutParams(new FrameLayout.LayoutParams(Global.width,Global.height));
        // Tapping outside the card dismisses the dialog.
        this.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // メイン部分をクリックしても消えないようにする
        LinearLayout llMain = (LinearLayout) findViewById(R.id.ll_main);
        llMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        CommonUtil.setFontSegText(this.root, R.id.txt_header_title, "UNIT");
        // The holder is looked up once and reused by every later setView call.
        final UnitDetailViewHolder holder = UnitDetailHelper.getUnitDetailViewHolder(root);
        UnitDetailHelper.setView(this.context,holder,unitDto,null,null);
        LinearLayout llChange = (LinearLayout)findViewById(R.id.ll_change);
        if(useChangeFlg && (unitDto.assistUnitDto !=null)) {
            // 結合表示時のみ
            final TextView txtChange = CommonUtil.getFontSegTextView(this.root,R.id.txt_change);
            final ImageView imgChangeUnit = (ImageView)findViewById(R.id.img_change_unit);
            // The thumbnail key is "unit_c_" plus the unit id padded to three digits, so id 7
            // gives "unit_c_007", looked up in Global.drawableMap. It starts on the assist unit
            // because the detail view starts on the main one.
            String unitImgName = "unit_c_" + String.format("%03d",unitDto.assistUnitDto.mUnitDto.unitId);
            imgChangeUnit.setImageResource(Global.drawableMap.get(unitImgName));
            llChange.setVisibility(View.VISIBLE);
            llChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 結合切り替え
                    isMain = !isMain;
                    // The label names the side the next tap will switch to, showing "SUB" while
                    // the main unit is displayed.
                    txtChange.setText(isMain ? "SUB" : "MAIN");
                    // ユニット画像変更
                    UnitDto tmpunitDto = isMain ? unitDto.assistUnitDto : unitDto;
                    String unitImgName = "unit_c_" + String.format("%03d",tmpunitDto.mUnitDto.unitId);
                    imgChangeUnit.setImageResource(Global.drawableMap.get(unitImgName));
                    // ユニット情報変更
                    UnitDto tmpUnitDto = isMain ? unitDto : unitDto.assistUnitDto;
                    UnitDetailHelper.setView(context,holder,tmpUnitDto,null,null);
                }
            });
        }
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundUtil.button();
                dismiss();
            }
        });
        // 強制解除は戦闘画面でしか使用しない
        LinearLayout llReplace = (LinearLayout)findViewById(R.id.ll_replace);
        // All four checks must pass: battle info and stage info are present, the battle type is
        // dungeon, and the unit has an assist unit.
        if(  (Global.battleInfoDto !=null) &&
             (Global.battleInfoDto.stageInfoDto !=null) &&
             (Global.battleInfoDto.stageInfoDto.battleType == Constant.BATTLE_TYPE_DUNGEON) &&
             (unitDto.assistUnitDto !=null)) {
            llReplace.setVisibility(View.VISIBLE);
            llReplace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 強制解除フラグON
                    SoundUtil.button();
                    // The flag is set on the shared battle info before the dialog closes; nothing
                    // else in this dialog reads it.
                    Global.battleInfoDto.changeFlg = true;
                    dismiss();
                }
            });
        }

    }

}
