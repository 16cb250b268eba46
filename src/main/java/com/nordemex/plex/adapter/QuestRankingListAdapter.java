/*
 * Binds each entry of a quest ranking list from a UserStage: a unit portrait, the entry's name,
 * its turn and damage values, and a rank number. Rows are reused through a ViewHolder kept in the
 * view's tag.
 */
package com.nordemex.plex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordemex.plex.R;
import com.nordemex.plex.api.response.child.UserStage;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;

import java.util.List;

public class QuestRankingListAdapter extends ArrayAdapter<UserStage> {

    private int resourceId;
    private List<UserStage> list;
    private Context context;

    private LayoutInflater inflater = null;

    /**
     * The list reference is kept for getView and is also handed to ArrayAdapter, which takes the
     * row count from it.
     */
    public QuestRankingListAdapter(Context context, int resourceId, List<UserStage> list) {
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

            holder.imgUnit      = (ImageView)view.findViewById(R.id.img_unit);
            holder.txtName      = CommonUtil.getFontHosoTextView(view, R.id.txt_name);
            holder.txtTurnLabel = CommonUtil.getFontSegTextView(view, R.id.txt_turn_label);
            holder.txtTurn      = CommonUtil.getFontSegTextView(view, R.id.txt_turn);
            holder.txtDamageLabel = CommonUtil.getFontSegTextView(view, R.id.txt_damage_label);
            holder.txtDamage    = CommonUtil.getFontSegTextView(view, R.id.txt_damage);
            holder.txtRank      = CommonUtil.getFontSegTextView(view, R.id.txt_rank);

            view.setTag(holder);
        } else {
             holder = (ViewHolder)convertView.getTag();
             view   = convertView;
        }

        UserStage userStage = list.get(position);
        // unit_id arrives as a string, so it is parsed before zero padding: "7" becomes
        // "unit_c_007". Integer.parseInt throws NumberFormatException for a non-numeric id.
        holder.imgUnit.setImageResource(Global.drawableMap.get("unit_c_" + String.format("%03d", Integer.parseInt(userStage.unit_id))));
        holder.txtName.setText(userStage.name);
        holder.txtTurn.setText(userStage.turn);
        holder.txtDamage.setText(userStage.damage);
        // The rank is the 1-based list position rather than a field of UserStage, so the list must
        // already be in ranking order; position 0 shows "1".
        holder.txtRank.setText(Integer.toString(position + 1));

        return view;
    }

    /**
     * Caches the row's child views so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView imgUnit;
        TextView txtName;
        TextView txtTurnLabel;
        TextView txtTurn;
        TextView txtDamageLabel;
        TextView txtDamage;
        TextView txtRank;
    }
}
