/*
 * Displays a one-page tutorial popup with a header, body text read from a string resource as HTML,
 * and an optional picture, and closes it from its close button.
 */
package com.nordemex.plex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordemex.plex.R;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;

public class TutorialDialog extends Dialog {

    private Context context;
    private RelativeLayout root;



    /**
     * imgId is a drawable resource id, with 0 meaning no picture; txtId is a string resource whose
     * text is parsed with Html.fromHtml so that markup in it is rendered.
     */
    public TutorialDialog(Activity activity,int imgId,int txtId) {
        super(activity,R.style.theme_dialog_5);
        this.context = activity.getApplicationContext();
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_tutorial);
        this.root = (RelativeLayout)findViewById(R.id.root);
        // The root is sized to the screen dimensions kept in Global.
        this.root.setLayoutParams(new FrameLayout.LayoutParams(Global.width,Global.height));
        CommonUtil.setFontSegText(this.root, R.id.txt_header_title, "TUTORIAL");
        findViewById(R.id.crd_main).startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale));
        ((TextView)findViewById(R.id.txt_tutorial)).setText(Html.fromHtml(this.context.getResources().getString(txtId)));
        // The picture view is made visible only when a nonzero image id is given; otherwise it
        // keeps the visibility set in the layout.
        if(imgId!=0) {
            ImageView imgTutorial = (ImageView) findViewById(R.id.img_tutorial);
            imgTutorial.setImageResource(imgId);
            imgTutorial.setVisibility(View.VISIBLE);
        }
        // No listener is set on the root, so this code closes the dialog from the close button
        // rather than from backdrop taps.
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundUtil.button();
                dismiss();
            }
        });
    }



}
