/*
 * Holds the state shared by the wheel views, which is the selected position and an item click
 * listener. The adapter, the row views and selection changes are left to subclasses. Subclasses
 * write mSelectedPosition directly, since it is package-private, and call performItemClick when a
 * row is tapped.
 */
package com.raltator.jobnowchina.ui.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Base of the wheel views: a ViewGroup that shows the rows of an {@link Adapter}, keeps one of them
 * selected and reports taps on rows.
 *
 * @param <T> the adapter type
 */
public abstract class TosAdapterView<T extends Adapter> extends ViewGroup {

    /** The selected position of an empty view. */
    public static final int INVALID_POSITION = -1;

    /** Tap callback: {@code view} is the tapped row, {@code position} its adapter position. */
    public interface OnItemClickListener {
        void onItemClick(TosAdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Null until set; without it, performItemClick does nothing.
     */
    private OnItemClickListener mOnItemClickListener;

    /** The selected adapter position, or {@link #INVALID_POSITION} when the adapter is empty. */
    int mSelectedPosition = INVALID_POSITION;

    public TosAdapterView(Context context) {
        super(context);
    }

    public TosAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TosAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public final OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    /** Calls the item click listener, if any; returns whether there was one. */
    public boolean performItemClick(View view, int position, long id) {
        if (mOnItemClickListener != null) {
            // The click sound plays only when a listener is set, and it plays before the listener
            // runs.
            playSoundEffect(SoundEffectConstants.CLICK);
            mOnItemClickListener.onItemClick(this, view, position, id);
            return true;
        }
        return false;
    }

    /**
     * Returns the field as subclasses left it, so it is INVALID_POSITION until a subclass sets it.
     */
    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    /** The row view of the selected position, or null when the adapter is empty. */
    public abstract View getSelectedView();

    public abstract void setSelection(int position);
}
