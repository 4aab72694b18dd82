/*
 * Watches its own layout height to tell when the soft keyboard opens or closes, and forwards raw
 * size changes to a separate Listener. onLayout keeps the tallest bottom edge seen as the
 * reference height. It reports SHOW when the layout is shorter than that reference and HIDE once
 * the layout grows back to it.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ResizeView extends RelativeLayout {

    /**
     * Negative byte codes, passed to onKeyBoardStateChange as ints.
     */
    public static final byte KEYBOARD_STATE_SHOW = -3;

    public static final byte KEYBOARD_STATE_HIDE = -2;

    public static final byte KEYBOARD_STATE_INIT = -1;

    private Listener mListener;

    private OnKeyBoardChangeListener mKeyboardListener;

    private boolean mHasInit;

    private int mHeight;

    private boolean mHasKeybord;

    public ResizeView(Context context) {
        super(context);
    }

    public ResizeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ResizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        if (null != mListener)
            mListener.onSoftKeyboardShown(w, h, oldw, oldh);

    }

    public void setListener(Listener mListener) {
        this.mListener = mListener;
    }

    public void setOnKbdStateListener(OnKeyBoardChangeListener mKeyboardListener) {
        this.mKeyboardListener = mKeyboardListener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The first layout only records the reference height, so no SHOW can fire on that pass.
        if (!mHasInit) {
            mHasInit = true;
            mHeight = bottom;
            if (null != mKeyboardListener) {
                mKeyboardListener.onKeyBoardStateChange(KEYBOARD_STATE_INIT);
            }
        } else {
            // INIT is reported on every layout, before any SHOW or HIDE from the same pass.
            if (null != mKeyboardListener) {
                mKeyboardListener.onKeyBoardStateChange(KEYBOARD_STATE_INIT);
            }

            mHeight = mHeight < bottom ? bottom : mHeight;
        }

        // SHOW repeats on each layout while the view is shorter. For example, reference 1800 and
        // bottom 1000 report SHOW; a later bottom of 1800 then reports HIDE once and clears the
        // flag.
        if (mHasInit && mHeight > bottom) {
            mHasKeybord = true;
            if (null != mKeyboardListener) {
                mKeyboardListener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
            }
        }

        if (mHasInit && mHasKeybord && mHeight == bottom) {
            mHasKeybord = false;
            if (null != mKeyboardListener) {
                mKeyboardListener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
            }
        }
    }

    public interface Listener {
        public void onSoftKeyboardShown(int w, int h, int oldw, int oldh);
    }

    public static interface OnKeyBoardChangeListener {
        public void onKeyBoardStateChange(int state);
    }

}
