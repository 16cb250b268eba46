/*
 * Binds each row of a plate list from a PlateDto, reusing row views through a ViewHolder kept in
 * the view's tag. The name, AP/level label and value, and comment text all come from PlateDto's
 * own getters. SkillUtil then colours the name according to the plate's skill type.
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
import com.nordemex.plex.dto.PlateDto;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SkillUtil;

import java.util.List;

public class PlateListAdapter extends ArrayAdapter<PlateDto> {

    private int resourceId;
    private List<PlateDto> list;
    private Context context;
    private LayoutInflater inflater = null;

    public PlateListAdapter(Context context, int resourceId, List<PlateDto> list) {
        super(context, resourceId, list);
        this.resourceId = resourceId;
        this.list = list;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = null;

        // A new row is inflated only when there is none to recycle. Its text views are fetched
        // through CommonUtil's font helpers and cached in the holder.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(resourceId, null);

            holder.llMain      = (LinearLayout)view.findViewById(R.id.ll_main);
            holder.imgPlate    = (ImageView)view.findViewById(R.id.img_plate);
            holder.txtName     = CommonUtil.getFontHosoTextView(view, R.id.txt_name);
            holder.txtApLvLabel = CommonUtil.getFontSegTextView(view, R.id.txt_ap_lv_label);
            holder.txtApLv     = CommonUtil.getFontSegTextView(view, R.id.txt_ap_lv);
            holder.txtComment  = CommonUtil.getFontHosoTextView(view, R.id.txt_comment);

            view.setTag(holder);

        } else {
             holder = (ViewHolder)convertView.getTag();
             view = convertView;
        }

        PlateDto plateDto = list.get(position);
        // The background is chosen from isSelect on every bind, so a recycled row never keeps
        // another plate's highlight.
        holder.llMain.setBackgroundResource(plateDto.isSelect ? R.color.back_selected : R.color.back_general_list);
        // The icon key uses the rank's toString without zero padding, so a rank of 3 looks up
        // "icon_plate_3".
        holder.imgPlate.setImageResource(Global.drawableMap.get("icon_plate_" + plateDto.tPlateDto.rank.toString()));
        holder.txtName.setText(plateDto.getName());
        // The name colour follows the plate's skillType and is set on every bind, right after the
        // name text.
        SkillUtil.setSkillNameColor(context, holder.txtName, plateDto.skillType);
        holder.txtApLvLabel.setText(plateDto.getApLvLabel());
        holder.txtApLv.setText(plateDto.getApLv(null));
        holder.txtComment.setText(plateDto.getComment(context));

        return view;
    }

    /**
     * Child views looked up once per inflated row and stored as its tag.
     */
    static class ViewHolder {
        LinearLayout llMain;
        ImageView imgPlate;
        TextView txtName;
        TextView txtApLvLabel;
        TextView txtApLv;
        TextView txtComment;
    }
}
