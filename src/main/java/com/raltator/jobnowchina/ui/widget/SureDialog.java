/*
 * Turns the two-button CommonDialog into a single-button confirmation: before showing it hides the
 * left button and divider and restyles the right button, and the setters bind text and clicks to
 * that right button only.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.StringRes;
import android.view.View;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.util.DisplayUtils;
import com.raltator.jobnowchina.util.DrawableUtils;

public class SureDialog extends CommonDialog {

    public SureDialog(Context context) {
        super(context);
    }

    @Override
    public void setUiBeforShow() {
        super.setUiBeforShow();
        left_btn.setVisibility(View.GONE);
        findViewById(R.id.v_divider).setVisibility(View.GONE);
        // The remaining right button gets its own background with a 5dp corner radius.
        right_btn.setBackgroundDrawable(DrawableUtils.createBackgroundDrawable(DisplayUtils.dipToPx(5),Color.TRANSPARENT,getContext().getResources().getColor(R.color.text_lgtgray),true));
    }

    /**
     * Replaces any click listener the right button had.
     */
    public void setSureOnClickListener(View.OnClickListener sureOnClickListener){
        right_btn.setOnClickListener(sureOnClickListener);
    }

    public void setSureText(String sureText){
        right_btn.setText(sureText);
    }

    public void setSureText(@StringRes int resid){
        right_btn.setText(resid);
    }
}
