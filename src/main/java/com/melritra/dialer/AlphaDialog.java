/*
 * Builds a dialog with no title bar from the alpha_dialog layout, puts the caller's view into its
 * middle frame, and wires two buttons that both close it. The positive button first runs an
 * optional AlphaListner and then dismisses; the negative one only dismisses. The setters change
 * the icon, button text and background after construction. head, foot, mid and headTextView stay
 * public so callers can restyle those regions directly.
 */
package com.melritra.dialer;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlphaDialog extends Dialog {

    public interface AlphaListner {
        void positive(View v);
    }

    public LinearLayout head, foot;
    public FrameLayout mid;
    public TextView headTextView;
    private ImageView icon;
    private Button positiveBtn, negativeBtn;
    private AlphaListner positiveListner;

    public AlphaDialog(Context context, View content) {
        super(context);
        // The no-title feature has to be requested before setContentView, because requesting a
        // window feature after content is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alpha_dialog);
        head = (LinearLayout) findViewById(R.id.alpha_head);
        mid = (FrameLayout) findViewById(R.id.alpha_mid);
        foot = (LinearLayout) findViewById(R.id.alpha_foot);
        headTextView = (TextView) findViewById(R.id.alpha_title);
        icon = (ImageView) findViewById(R.id.alpha_icon);
        positiveBtn = (Button) findViewById(R.id.alpha_positive);
        negativeBtn = (Button) findViewById(R.id.alpha_negative);
        // content becomes a child of mid, so it must not already have a parent, or addView throws.
        mid.addView(content);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be unset; the dialog still closes either way.
                if (positiveListner != null) {
                    positiveListner.positive(v);
                }
                dismiss();
            }
        });
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
    }

    public void setPositiveBtnBG(int resId) {
        positiveBtn.setBackgroundResource(resId);
    }

    public void setPositiveBtnText(String text) {
        positiveBtn.setText(text);
    }

    public void setNegativeBtnText(String text) {
        negativeBtn.setText(text);
    }

    /**
     * Replaces any earlier listener; null makes the positive button only dismiss.
     */
    public void setAlphaPositiveListner(AlphaListner listner) {
        positiveListner = listner;
    }
}
