/*
 * Places a BaseDialog's content at the bottom centre of the screen. When no animator set is
 * supplied, it replaces the base show and dismiss animation with a view TranslateAnimation that
 * moves the content by its own height. Both overrides hand over to BaseDialog whenever an animator
 * set is given or the view is null, so this class only covers the path with no animator, and that
 * path returns true once the slide has started.
 */
package com.raltator.jobnowchina.ui.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.flyco.animation.BaseAnimatorSet;

/**
 * A dialog whose content sits at the bottom of the screen. Without a showAnim/dismissAnim of its
 * own, the content slides up from the bottom edge and back down.
 *
 * @param <T> the subclass, returned by the chainable setters
 */
public abstract class BottomBaseDialog<T extends BottomBaseDialog<T>> extends BaseDialog<T> {

    /** The view given by the creator (may be null); kept for subclasses. */
    protected View animateView;

    public BottomBaseDialog(Context context) {
        super(context);
    }

    public BottomBaseDialog(Context context, View animateView) {
        super(context);
        this.animateView = animateView;
    }

    @Override
    protected int getContentGravity() {
        return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    @Override
    protected boolean playShowAnimation(View view, BaseAnimatorSet anim) {
        // A supplied animator set wins, and a null view is left to the base class, which decides
        // what to return in that case.
        if (anim != null || view == null) {
            return super.playShowAnimation(view, anim);
        }
        // Clearing first stops a slide still running from an earlier show or dismiss, so the new
        // slide starts from its own start point.
        view.clearAnimation();
        view.startAnimation(slide(1f, 0f));
        return true;
    }

    @Override
    protected boolean playDismissAnimation(View view, BaseAnimatorSet anim) {
        if (anim != null || view == null) {
            return super.playDismissAnimation(view, anim);
        }
        view.clearAnimation();
        view.startAnimation(slide(0f, 1f));
        return true;
    }

    /**
     * Y values are fractions of the view's own height: 1 is one full height below its laid-out
     * place and 0 is in place. The duration comes from BaseDialog's ANIM_DURATION.
     */
    private static Animation slide(float fromY, float toY) {
        TranslateAnimation a = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        a.setDuration(ANIM_DURATION);
        a.setInterpolator(new DecelerateInterpolator());
        // Only the dismiss slide (toY 1) keeps its end state, so the content stays off screen
        // instead of snapping back before the dialog goes. The show slide ends at 0 and needs no
        // fill.
        a.setFillAfter(toY > 0f);
        return a;
    }
}
