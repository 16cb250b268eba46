/*
 * Fills each cell of a quest stage grid from a StageInfoDto, with cell views reused through a
 * ViewHolder held in the view's tag. A cell with no master stage record is hidden. Otherwise it
 * shows the stage's unit image, its number, and a clear mark that depends on tStageDto.
 */
package com.nordemex.plex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordemex.plex.R;
import com.nordemex.plex.dto.StageInfoDto;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;

import java.util.List;

public class QuestStageGridAdapter extends ArrayAdapter<StageInfoDto> {

    private int resourceId;
    private List<StageInfoDto> list;
    private Context context;
    private LayoutInflater inflater = null;

    public QuestStageGridAdapter(Context context, int resourceId, List<StageInfoDto> list) {
        super(context, resourceId, list);
        this.resourceId = resourceId;
        this.list       = list;
        this.context    = context;
        this.inflater   = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = null;

        if (convertView == null) {
            holder = new ViewHolder();
            view   = inflater.inflate(resourceId, null);

            holder.rlStage   =(RelativeLayout)view.findViewById(R.id.rl_stage);
            holder.imgUnitShadow = (ImageView)view.findViewById(R.id.img_unit_shadow);
            holder.txtName   = CommonUtil.getFontSegTextView(view, R.id.txt_name);
            holder.txtNo     = CommonUtil.getFontSegTextView(view, R.id.txt_no);
            holder.txtClear  = CommonUtil.getFontSegTextView(view, R.id.txt_clear);

            view.setTag(holder);
        } else {
             holder = (ViewHolder)convertView.getTag();
             view   = convertView;
        }

        StageInfoDto stageInfoDto = list.get(position);

        // INVISIBLE keeps the empty cell's grid slot. The early return skips binding because
        // nothing inside a hidden cell is drawn.
        holder.rlStage.setVisibility(stageInfoDto.mStageDto == null ? View.INVISIBLE : View.VISIBLE);

        if (stageInfoDto.mStageDto == null) {
            return view;
        }

        // The "unit_l_" key uses the stage's unit id padded to three digits, so 12 gives
        // "unit_l_012".
        holder.imgUnitShadow.setImageResource(Global.drawableMap.get("unit_l_" + String.format("%03d", stageInfoDto.mStageDto.unitId)));
        holder.txtNo.setText(stageInfoDto.mStageDto.no.toString());
        // tStageDto is read whenever mStageDto is present, so such rows need a non-null tStageDto.
        // The clear mark shows only when normal is above 0.
        holder.txtClear.setVisibility(stageInfoDto.tStageDto.normal > 0 ? View.VISIBLE : View.INVISIBLE);

        return view;
    }

    /**
     * Child views fetched once per inflated cell and kept as its tag.
     */
    static class ViewHolder {
        RelativeLayout rlStage;
        TextView txtName;
        ImageView imgUnitShadow;
        TextView txtNo;
        TextView txtClear;
    }
}
