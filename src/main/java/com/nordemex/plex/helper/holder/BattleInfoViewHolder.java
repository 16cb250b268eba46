/*
 * Holds the battle information screen's views so code can reach them without repeated lookups. HP,
 * attack, defense and hit text fields come in matching ally and enemy sets, beside each side's HP
 * bar layout and percentage label, a grid and a skill label, plus the skill data list.
 */
package com.nordemex.plex.helper.holder;

import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.plex.dto.SkillDto;

import java.io.Serializable;
import java.util.List;

public class BattleInfoViewHolder implements Serializable{

    /**
     * Fixed version id; changing it makes instances serialized under the old value unreadable.
     */
    private static final long serialVersionUID = 1L;

    public TextView txtAp;

    public TextView txtHpAlly;
    public TextView txtAtkAlly;
    public TextView txtDefAlly;
    public TextView txtHitAlly;

    public TextView txtHpEnemy;
    public TextView txtAtkEnemy;
    public TextView txtDefEnemy;
    public TextView txtHitEnemy;

    public LinearLayout llHpBarAlly;
    public LinearLayout llHpBarEnemy;

    public TextView txtHpPerAlly;
    public TextView txtHpPerEnemy;

    public GridView grdMain;
    public TextView txtSkillInfo;

    public List<SkillDto> skillDtoList;
}
