/*
 * Shows a centred confirmation dialog with a message and positive and negative buttons. It is nine
 * tenths of the screen wide and scales in with an animation. Tapping the backdrop or the negative
 * button dismisses it, while taps on the card itself are swallowed. Callers either set the message
 * and wire btnPositive themselves, or call setUpdate or setRetry for preset modes. Both modes call
 * setFix, after which back, search and outside taps no longer close the dialog.
 */
package com.nordemex.plex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordemex.plex.R;
import com.nordemex.plex.listener.CommonListener;
import com.nordemex.plex.util.CommonUtil;
import com.nordemex.plex.util.Global;
import com.nordemex.plex.util.SoundUtil;

public class ActionDialog extends Dialog {

    private Context context;

    private TextView txtMsg;
	public Button btnPositive;
	public Button btnNegative;
    private RelativeLayout root;

    public ActionDialog(Activity activity) {
        super(activity,R.style.theme_dialog_5);

        this.context = activity.getApplicationContext();

        getWindow().setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature has to come before setContentView; Android throws if a window
        // feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_action);

        root = (RelativeLayout)findViewById(R.id.root);
        // Width example: with Global.width at 1080 the card root is 1080 * 9 / 10 = 972 wide, and
        // its height wraps the content.
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(Global.width * 9 / 10,RelativeLayout.LayoutParams.WRAP_CONTENT);
        root.setLayoutParams(layoutParam);

        root.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        // ANIMATION
        View card = findViewById(R.id.crd_main);
        Animation anim = AnimationUtils.loadAnimation(context,R.anim.scale);
        card.startAnimation(anim);
        LinearLayout llMain = (LinearLayout)findViewById(R.id.ll_main);
        // Consume clicks on the card so they don't reach root and dismiss
        llMain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	;
            }
        });

        txtMsg = CommonUtil.getFontHosoTextView(root,R.id.txt_msg);
        btnPositive = (Button)findViewById(R.id.btn_positive);
        btnNegative = (Button)findViewById(R.id.btn_negative);
        // By default the negative button only plays the button sound and dismisses; setRetry can
        // replace this listener.
        btnNegative.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                SoundUtil.button();
                dismiss();
            }
        });
	}

	/**
	 * Locks the dialog. Outside touches and cancel are disabled, and the dismissing backdrop
	 * listener is replaced by a no-op. The key listener returns true for BACK and SEARCH, which
	 * consumes those keys; all other keys return false and are handled normally.
	 */
	public void setFix() {
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				;
			}
		});
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH){
					return true;
				}
				return false;
			}
		});
	}

    public void setMsg(String msg) {
        txtMsg.setText(msg);
    }

    /**
     * Update mode hides the negative button's container, leaving only btnPositive. No listener is
     * attached to it here, so the caller must wire it for the button to act.
     */
    public void setUpdate() {
        setFix();

        findViewById(R.id.ll_negative).setVisibility(View.GONE);
        txtMsg.setText(context.getResources().getString(R.string.new_appli));
    }

	/**
	 * A null listener leaves the matching button as it was: negative still just dismisses, and
	 * positive keeps whatever listener it already had. Each callback receives an empty string and
	 * runs before dismiss.
	 */
	public void setRetry(final CommonListener positiveListener,final CommonListener negativeListener) {
        setFix();

        String msg = context.getResources().getString(R.string.communicate_msg);
        txtMsg.setText(msg);
        if (positiveListener != null) {
	        btnPositive.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	SoundUtil.button();
	            	positiveListener.callback("");
	                dismiss();
	            }
	        });
        }
		if (negativeListener != null) {
			btnNegative.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					SoundUtil.button();
					negativeListener.callback("");
					dismiss();
				}
			});
		}
    }
}
