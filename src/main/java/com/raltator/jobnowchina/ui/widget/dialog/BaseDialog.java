/*
 * Gives dialogs a full-screen transparent window whose content box is sized as a share of the
 * screen and animated in and out. The constructor sets up the window and calls init. onCreate
 * builds a full-screen outer layout that cancels on tap, with the content box around
 * onCreateView's view inside it. onStart, run on each show, reapplies the size, calls
 * setUiBeforShow, plays the show animation and schedules animateEnd. dismiss plays the dismiss
 * animation and closes the window through superDismiss after ANIM_DURATION. One main-thread
 * Handler runs both delayed steps.
 */
package com.raltator.jobnowchina.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.animation.BounceEnter.BounceEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;

/**
 * Base of the app's dialogs. The window covers the screen with a transparent background; the
 * subclass's view from {@link #onCreateView()} sits in {@link #ll_control_height}, sized by
 * {@link #widthScale(float)} (share of the screen width) and {@link #heightScale(float)} (share of
 * {@link #maxHeight}; 0 means as tall as the content). A tap outside that box cancels the dialog
 * unless setCanceledOnTouchOutside(false) was called.
 * <p>
 * Order of the hooks: {@link #init()} at the end of this constructor; {@link #onCreateView()} when
 * the dialog is first shown; {@link #setUiBeforShow()} on every show, before the show animation;
 * {@link #animateEnd()} once the show animation has run.
 *
 * @param <T> the subclass, returned by the chainable setters
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {

    /** Time given to a show or dismiss animation before animateEnd or the real dismiss runs. */
    protected static final long ANIM_DURATION = 300;

    /**
     * The context given to the constructor, kept for subclasses to build views and read resources.
     */
    protected Context context;
    /** Ready-made animations a subclass can pass to showAnim/dismissAnim. */
    protected BaseAnimatorSet defaultInAnim;
    protected BaseAnimatorSet defaultOutAnim;
    /** The box that holds the subclass's view; null until the dialog is first shown. */
    protected LinearLayout ll_control_height;
    /** Screen height less the status bar, in pixels: what heightScale is a share of. */
    protected float maxHeight;

    /**
     * Display metrics read once in the constructor; widthScale is a share of their widthPixels.
     */
    protected DisplayMetrics dm;

    private LinearLayout ll_top;
    private BaseAnimatorSet mShowAnim;
    private BaseAnimatorSet mDismissAnim;
    private float mWidthScale = 1f;
    private float mHeightScale = 0f;
    private boolean mCancelOnTouchOutside = true;
    private boolean mCancelable = true;
    /**
     * Set while a dismiss animation is running, so further dismiss calls are ignored until the
     * window closes or is shown again.
     */
    private boolean mDismissing;
    /**
     * A main-looper handler, so the delayed animateEnd and the delayed close always run on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mAnimateEnd = new Runnable() {
        @Override
        public void run() {
            animateEnd();
        }
    };

    private final Runnable mDelayedDismiss = new Runnable() {
        @Override
        public void run() {
            superDismiss();
        }
    };

    public BaseDialog(Context context) {
        super(context);
        setUp(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        setUp(context);
    }

    private void setUp(Context context) {
        this.context = context;
        // The owner activity is found by unwrapping ContextWrappers; if there is none, no owner is
        // set.
        Activity activity = findActivity(context);
        if (activity != null) {
            setOwnerActivity(activity);
        }
        dm = context.getResources().getDisplayMetrics();
        // Example: a 1920 px screen with a 75 px status bar gives a maxHeight of 1845, so
        // heightScale 0.5 makes a box (int) 922.5 = 922 px high.
        maxHeight = dm.heightPixels - statusBarHeight(context);
        defaultInAnim = new BounceEnter();
        defaultOutAnim = new SlideBottomExit();

        // The decor is built here, so window settings made from init() (or later) stay in force.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.getDecorView();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        init();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static int statusBarHeight(Context context) {
        // The height comes from the system status_bar_height dimen when it exists; otherwise it is
        // 0, and maxHeight is then the full screen height.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Builds the dialog's content; runs once, when the dialog is first shown. */
    public abstract View onCreateView();

    /** Fills the views in before each show; the views of onCreateView exist by then. */
    public abstract void setUiBeforShow();

    /** Runs at the end of the constructor: set sizes and animations here. */
    public void init() {
    }

    /** Runs once the show animation has finished (right after showing when there is none). */
    protected void animateEnd() {
    }

    /**
     * The unchecked cast is right when each subclass names itself as T.
     */
    @SuppressWarnings("unchecked")
    public T showAnim(BaseAnimatorSet showAnim) {
        mShowAnim = showAnim;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T dismissAnim(BaseAnimatorSet dismissAnim) {
        mDismissAnim = dismissAnim;
        return (T) this;
    }

    /** Width of the content box as a share of the screen width (1 = full width). */
    @SuppressWarnings("unchecked")
    public T widthScale(float widthScale) {
        // Before the first show ll_control_height is null and applySize returns at once. onCreate
        // applies the stored share later.
        mWidthScale = widthScale;
        applySize();
        return (T) this;
    }

    /** Height of the content box as a share of maxHeight; 0 lets the content decide. */
    @SuppressWarnings("unchecked")
    public T heightScale(float heightScale) {
        mHeightScale = heightScale;
        applySize();
        return (T) this;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        // A copy of the flag is kept because the window covers the whole screen, so the outer
        // layout, not the Dialog, handles taps outside the box.
        mCancelOnTouchOutside = cancel;
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        mCancelable = flag;
    }

    /** Gravity of the content box inside the window. */
    protected int getContentGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ll_top = new LinearLayout(context);
        ll_top.setGravity(getContentGravity());
        ll_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags must allow the cancel.
                if (mCancelOnTouchOutside && mCancelable) {
                    cancel();
                }
            }
        });

        ll_control_height = new LinearLayout(context);
        ll_control_height.setOrientation(LinearLayout.VERTICAL);
        // Taps inside the box must not reach ll_top, which would close the dialog.
        ll_control_height.setClickable(true);
        View content = onCreateView();
        // A null view from onCreateView leaves the box empty.
        if (content != null) {
            ll_control_height.addView(content, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The box at first wraps its content inside the outer layout; applySize then replaces
        // these sizes with the scaled ones.
        ll_top.addView(ll_control_height, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(ll_top, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Applies the scale settings now that the box has layout params to change.
        applySize();
    }

    private void applySize() {
        if (ll_control_height == null) {
            return;
        }
        ViewGroup.LayoutParams lp = ll_control_height.getLayoutParams();
        if (lp == null) {
            return;
        }
        // Example: widthScale 0.85 on a 1080 px screen gives a box 918 px wide. A share of 0 or
        // less falls back to wrap content.
        lp.width = mWidthScale <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT
                : (int) (dm.widthPixels * mWidthScale);
        lp.height = mHeightScale <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT
                : (int) (maxHeight * mHeightScale);
        ll_control_height.setLayoutParams(lp);
        // A fixed box height lets the content fill it; otherwise the content sets the height.
        if (ll_control_height.getChildCount() > 0) {
            View content = ll_control_height.getChildAt(0);
            ViewGroup.LayoutParams clp = content.getLayoutParams();
            clp.height = mHeightScale <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT
                    : ViewGroup.LayoutParams.MATCH_PARENT;
            content.setLayoutParams(clp);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A show that comes during a pending dismiss cancels it, so the earlier dismiss cannot
        // close the dialog that was just shown.
        mDismissing = false;
        mHandler.removeCallbacks(mDelayedDismiss);
        applySize();
        setUiBeforShow();
        boolean animated = playShowAnimation(ll_control_height, mShowAnim);
        mHandler.removeCallbacks(mAnimateEnd);
        // animateEnd runs ANIM_DURATION after the show when an animation started, and otherwise as
        // soon as the main thread is free. A second show replaces the pending run.
        mHandler.postDelayed(mAnimateEnd, animated ? ANIM_DURATION : 0);
    }

    /**
     * Starts the show animation on the content box.
     *
     * @return whether an animation was started
     */
    protected boolean playShowAnimation(View view, BaseAnimatorSet anim) {
        if (anim == null || view == null) {
            return false;
        }
        anim.playOn(view);
        return true;
    }

    /**
     * Starts the dismiss animation on the content box.
     *
     * @return whether an animation was started (the window then closes ANIM_DURATION later)
     */
    protected boolean playDismissAnimation(View view, BaseAnimatorSet anim) {
        if (anim == null || view == null) {
            return false;
        }
        anim.playOn(view);
        return true;
    }

    /** Plays the dismiss animation, if any, and closes the window after it. */
    @Override
    public void dismiss() {
        if (mDismissing) {
            return;
        }
        // With no dismiss animation, or when the dialog is not showing, the window closes at once.
        if (isShowing() && playDismissAnimation(ll_control_height, mDismissAnim)) {
            mDismissing = true;
            // The window closes after ANIM_DURATION whether or not the animation has finished by
            // then.
            mHandler.postDelayed(mDelayedDismiss, ANIM_DURATION);
        } else {
            superDismiss();
        }
    }

    /** Closes the window at once, without the dismiss animation. */
    public void superDismiss() {
        mDismissing = false;
        // Pending animateEnd and close runs are dropped, so neither fires after the window is
        // gone.
        mHandler.removeCallbacks(mAnimateEnd);
        mHandler.removeCallbacks(mDelayedDismiss);
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            // The owner activity's window is already gone.
        }
    }
}
