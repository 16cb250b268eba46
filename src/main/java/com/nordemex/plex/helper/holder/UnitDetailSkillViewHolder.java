/*
 * Holds the unit detail skill page's views: an SP label, layout, value and total, a learn section,
 * a list view and a dialog, with the isLearn flag beside them.
 */
package com.nordemex.plex.helper.holder;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.plex.dialog.ActionDialog;

import java.io.Serializable;

public class UnitDetailSkillViewHolder implements Serializable{

    private static final long serialVersionUID = 1L;

    public boolean isLearn;

    public LinearLayout layout;

    public TextView txtSpLabel;
    public LinearLayout llSp;
    public TextView txtSp;
    public TextView txtSpTotal;

    public LinearLayout llLearn;
    public TextView txtLearn;

    public ListView lstMain;

    public ActionDialog actionDialog;

}
