/*
 * Implements the tab transition callback by blending each ARGB channel linearly from the
 * unselected to the selected colour by selectPercent. The target TextView is looked up on every
 * call instead of being cached, so tab views replaced by a rebuild are still found. The colours
 * stay black and gray until setColorId is called.
 */
package com.raltator.jobnowchina.ui.widget.indicator;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltator.jobnowchina.R;

/**
 * Colours a tab's text by how selected the tab is: the selected colour on the current tab, the
 * unselected colour on the others, blended while the pager is between two pages.
 * <p>
 * The text is the tab view itself when it is a TextView, else its child with id {@code text},
 * else its first TextView.
 */
public class OnTransitionTextListener implements ScrollIndicatorView.OnTransitionListener {

    private int mSelectColor = Color.BLACK;
    private int mUnSelectColor = Color.GRAY;

    public OnTransitionTextListener() {
    }

    /** Sets both colours from colour resources; returns this listener. */
    public final OnTransitionTextListener setColorId(Context context, int selectColorId,
                                                     int unSelectColorId) {
        // Both ids must be colour resources; Resources.getColor throws for an id it cannot find.
        mSelectColor = context.getResources().getColor(selectColorId);
        mUnSelectColor = context.getResources().getColor(unSelectColorId);
        return this;
    }

    @Override
    public void onTransition(View tabItemView, int position, float selectPercent) {
        TextView textView = getTextView(tabItemView);
        // A tab with no TextView anywhere is left unstyled.
        if (textView != null) {
            textView.setTextColor(blend(mUnSelectColor, mSelectColor, selectPercent));
        }
    }

    private static TextView getTextView(View tabItemView) {
        if (tabItemView instanceof TextView) {
            return (TextView) tabItemView;
        }
        // findViewById would also match the view itself, but that case is handled above, so this
        // finds a descendant with id text. A view with that id that is not a TextView falls
        // through to the search.
        View text = tabItemView.findViewById(R.id.text);
        if (text instanceof TextView) {
            return (TextView) text;
        }
        return firstTextView(tabItemView);
    }

    /**
     * Depth-first with children in order, so the first TextView in child order wins. A leaf that
     * is not a TextView gives null.
     */
    private static TextView firstTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = firstTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int blend(int from, int to, float percent) {
        // Clamped so an out-of-range percent cannot push a channel outside 0 to 255. Example:
        // blending 0xFF808080 toward 0xFF000000 at 0.25 gives red 128 + (0 - 128) * 0.25 = 96, so
        // the result is 0xFF606060.
        percent = Math.max(0f, Math.min(1f, percent));
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * percent);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * percent);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * percent);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * percent);
        return Color.argb(a, r, g, b);
    }
}
