/*
 * Lays out only the rows near the centre line, placing them from one scroll offset measured in
 * pixels from row 0's centre, so row p is centred exactly when the offset is p times the row
 * height. Touch goes through a GestureDetector: drags move the offset directly, while flings and
 * snaps run a Scroller that a posted Runnable steps each frame. Each step clamps the offset, moves
 * the selection to the nearest row and lays the rows out again. mPhase records which motion is
 * running, so a finished fling chains into a snap and a finished snap ends the motion. Row views
 * are kept per position while on screen and, when the adapter has a single view type, are reused
 * from a scrap list.
 */
package com.raltator.jobnowchina.ui.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A vertical, scrollable column of adapter rows with the selected row in the middle.
 * <p>
 * Dragging or flinging scrolls the rows; when the motion stops the column settles with the
 * nearest row centred, that row becomes the selection and {@link OnEndFlingListener#onEndFling}
 * is called. A tap on a row reports it to the item click listener; a tap on a row other than the
 * selected one also scrolls it to the middle (and ends with onEndFling). {@link #setSelection}
 * moves the selection without calling onEndFling.
 * <p>
 * All rows are as tall as the adapter's first row (measured at the list's width); the column
 * shows five rows unless its height is fixed.
 */
public class TosGallery extends TosAdapterView<Adapter> {

    /** Called when the column has settled after a drag, fling or tap. */
    public interface OnEndFlingListener {
        void onEndFling(TosGallery v);
    }

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int DEFAULT_ITEM_HEIGHT_DP = 40;
    private static final int SNAP_DURATION = 200;
    private static final int TAP_SCROLL_DURATION = 300;
    /**
     * Milliseconds between animation steps, roughly 60 steps a second.
     */
    private static final int FRAME_DELAY = 16;

    /**
     * NONE means at rest and DRAG follows the finger. FLING runs the Scroller's fling and then
     * snaps, and SNAP runs a short scroll onto an exact row and then finishes.
     */
    private static final int PHASE_NONE = 0;
    private static final int PHASE_DRAG = 1;
    private static final int PHASE_FLING = 2;
    private static final int PHASE_SNAP = 3;

    private Adapter mAdapter;
    /**
     * Views on screen, keyed by adapter position. obtainView fills this map, and layoutItems
     * removes positions that leave the range.
     */
    private final SparseArray<View> mActiveViews = new SparseArray<>();
    /**
     * Detached views waiting to be reused as convertView. Views are added only when the adapter
     * has one view type, so a row never gets a view of another type.
     */
    private final ArrayList<View> mScrapViews = new ArrayList<>();
    /**
     * A separate view used only for measuring, so onMeasure never touches the attached rows. It is
     * reused only for a row of the same view type as the one measured last.
     */
    private View mMeasureView;
    private int mMeasureViewType = -1;

    /**
     * The height of every row, taken from row 0 at measure time, or 40dp when that measures 0.
     */
    private int mItemHeight;
    /**
     * When the height is not fixed, the measured height is this many rows plus padding.
     */
    private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
    /** Distance in px from row 0's centre to the column's centre line. */
    private int mScrollOffset;
    private int mPhase = PHASE_NONE;
    /** Whether the running motion ends with onEndFling (user motions do, setSelection does not). */
    private boolean mNotifyEnd;

    private Scroller mScroller;
    private GestureDetector mGestureDetector;
    private OnEndFlingListener mOnEndFlingListener;

    /**
     * Each run advances the Scroller once and posts itself again while the scroll is still
     * running.
     */
    private final Runnable mAnimationStep = new Runnable() {
        @Override
        public void run() {
            stepAnimation();
        }
    };

    /**
     * Any change or invalidation of the adapter stops the motion and lays out again from the kept
     * selection.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            onDataChanged();
        }
    };

    public TosGallery(Context context) {
        super(context);
        init(context);
    }

    public TosGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TosGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureListener());
        mGestureDetector.setIsLongpressEnabled(false);
    }

    public void setOnEndFlingListener(OnEndFlingListener listener) {
        mOnEndFlingListener = listener;
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    /** Shows the adapter's rows with row 0 selected (none when it is empty). */
    @Override
    public void setAdapter(Adapter adapter) {
        // The observer leaves the old adapter before the switch, so that adapter's changes no
        // longer reach this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        // Any running animation is cancelled first, so no pending step runs against the new
        // adapter.
        stopMotion();
        mAdapter = adapter;
        // All row views belong to the old adapter, so they are dropped rather than recycled, and
        // the measuring view is forgotten as well.
        removeAllViewsInLayout();
        mActiveViews.clear();
        mScrapViews.clear();
        mMeasureView = null;
        mMeasureViewType = -1;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        mSelectedPosition = getCount() > 0 ? 0 : INVALID_POSITION;
        mScrollOffset = 0;
        requestLayout();
        invalidate();
    }

    /** The number of rows of the adapter (0 without one). */
    int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    /** The height of one row in px (0 before the first measure). */
    int getItemHeight() {
        return mItemHeight;
    }

    @Override
    public View getSelectedView() {
        // The range check also covers INVALID_POSITION. Otherwise obtainView may create the view
        // from the adapter and cache it in mActiveViews even though it is not attached.
        if (mSelectedPosition < 0 || mSelectedPosition >= getCount()) {
            return null;
        }
        return obtainView(mSelectedPosition);
    }

    @Override
    public void setSelection(int position) {
        setSelection(position, false);
    }

    /**
     * Selects a row; with {@code animate} the column scrolls there when it is on screen. Does not
     * call onEndFling.
     */
    public void setSelection(int position, boolean animate) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Out-of-range positions are clamped: 12 in a 10-row adapter selects row 9, and -3 selects
        // row 0.
        position = Math.max(0, Math.min(count - 1, position));
        // Animation needs a measured row height and a shown view. It goes through scrollToPosition
        // with notifyEnd false, so onEndFling is not called. mSelectedPosition changes step by
        // step as the offset passes each row.
        if (animate && mItemHeight > 0 && isShown()) {
            scrollToPosition(position, false);
            return;
        }
        stopMotion();
        mSelectedPosition = position;
        // The offset of row p is p times the row height, so row 3 with 40px rows gives 120. Before
        // the first measure the height is 0, and layoutItems later recomputes the offset from the
        // selection.
        mScrollOffset = position * mItemHeight;
        // Without a width there is nothing to lay out yet; onLayout will place the rows.
        if (getWidth() > 0) {
            layoutItems();
        }
        invalidate();
    }

    private void onDataChanged() {
        stopMotion();
        recycleAllViews();
        int count = getCount();
        // An empty adapter clears the selection. A selection outside the new range is clamped: 8
        // in a 5-row adapter becomes 4, and -1 becomes 0 once rows arrive. A valid selection is
        // kept even if the rows have changed.
        if (count == 0) {
            mSelectedPosition = INVALID_POSITION;
        } else if (mSelectedPosition < 0 || mSelectedPosition >= count) {
            mSelectedPosition = Math.max(0, Math.min(count - 1, mSelectedPosition));
        }
        requestLayout();
        invalidate();
    }

    /**
     * Detaches every active view and, when the adapter has one view type, moves it to scrap, so
     * the rows are fetched from the adapter again at the next layout.
     */
    private void recycleAllViews() {
        for (int i = 0; i < mActiveViews.size(); i++) {
            View v = mActiveViews.valueAt(i);
            if (v.getParent() == this) {
                removeViewInLayout(v);
            }
            if (mAdapter.getViewTypeCount() == 1) {
                mScrapViews.add(v);
            }
        }
        mActiveViews.clear();
    }

    /** The row view of a position: the one on screen, or one made (not attached) from the adapter. */
    private View obtainView(int position) {
        // A position already in mActiveViews returns its view without asking the adapter, so a
        // data change must clear that map first, as onDataChanged does.
        View v = mActiveViews.get(position);
        if (v != null) {
            return v;
        }
        View convert = null;
        // Scrap views are reused only when the adapter has a single view type; taking the last one
        // avoids shifting the list.
        if (!mScrapViews.isEmpty() && mAdapter.getViewTypeCount() == 1) {
            convert = mScrapViews.remove(mScrapViews.size() - 1);
        }
        v = mAdapter.getView(position, convert, this);
        mActiveViews.put(position, v);
        return v;
    }

    /** Measures one row with a view kept for measuring only. */
    private View measureRow(int position, int widthSpec) {
        int type = mAdapter.getItemViewType(position);
        View convert = type == mMeasureViewType ? mMeasureView : null;
        mMeasureView = mAdapter.getView(position, convert, this);
        mMeasureViewType = type;
        if (mMeasureView.getLayoutParams() == null) {
            mMeasureView.setLayoutParams(generateDefaultLayoutParams());
        }
        // The height spec is unspecified, so the row reports its natural height, and that height
        // becomes the height of every row.
        mMeasureView.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return mMeasureView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int hPadding = getPaddingLeft() + getPaddingRight();
        final int vPadding = getPaddingTop() + getPaddingBottom();
        final int count = getCount();

        int width;
        int itemHeight = 0;
        // With an exact width, only row 0 is measured, at the inner width, to get the row height.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
            if (count > 0) {
                itemHeight = measureRow(0, MeasureSpec.makeMeasureSpec(
                        Math.max(0, width - hPadding), MeasureSpec.EXACTLY)).getMeasuredHeight();
            }
        } else {
            // Otherwise the width is the widest of the first 100 rows plus padding, capped under
            // AT_MOST, and row 0 still sets the row height. Rows 80, 120 and 95px wide with 8px
            // padding on each side give 136px.
            int maxWidth = 0;
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < Math.min(count, 100); i++) {
                View row = measureRow(i, unspecified);
                maxWidth = Math.max(maxWidth, row.getMeasuredWidth());
                if (i == 0) {
                    itemHeight = row.getMeasuredHeight();
                }
            }
            width = maxWidth + hPadding;
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }
        // Falls back to 40dp when there are no rows or row 0 measures 0; on a screen with density
        // 2.0 that is 80px.
        if (itemHeight <= 0) {
            itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    DEFAULT_ITEM_HEIGHT_DP, getResources().getDisplayMetrics());
        }
        // A new row height invalidates every offset computed with the old one, so a running motion
        // is stopped rather than continued in the wrong units.
        if (itemHeight != mItemHeight) {
            mItemHeight = itemHeight;
            if (mPhase != PHASE_NONE) {
                stopMotion();
            }
        }

        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // For example, 5 rows of 40px plus 10px of padding give 210px, which AT_MOST may cap.
            height = mItemHeight * mVisibleItems + vPadding;
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutItems();
    }

    /** Puts the rows around the centre line on screen and drops the others. */
    private void layoutItems() {
        final int count = getCount();
        // With no rows, no row height or no width, all views are removed and nothing is placed.
        if (count == 0 || mItemHeight <= 0 || getWidth() == 0) {
            recycleAllViews();
            return;
        }
        // At rest the offset is recomputed from the selection, so the selected row is exactly
        // centred. During a motion the offset is left where the motion put it.
        if (mPhase == PHASE_NONE) {
            mScrollOffset = Math.max(0, mSelectedPosition) * mItemHeight;
        }
        final int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        final int half = innerHeight / 2;
        final int centre = getPaddingTop() + half;
        // One extra row on each side covers rows partly shown at the edges. With a 200px inner
        // height (half 100), 40px rows and offset 120, first is floor(20/40) - 1 = -1, clamped to
        // 0, and last is 220/40 + 1 = 6, clamped to count - 1.
        final int first = Math.max(0, (int) Math.floor((mScrollOffset - half) / (float) mItemHeight) - 1);
        final int last = Math.min(count - 1, (mScrollOffset + half) / mItemHeight + 1);

        // The loop runs backwards because removeAt shifts the later entries down.
        for (int i = mActiveViews.size() - 1; i >= 0; i--) {
            int position = mActiveViews.keyAt(i);
            if (position < first || position > last) {
                View v = mActiveViews.valueAt(i);
                mActiveViews.removeAt(i);
                if (v.getParent() == this) {
                    removeViewInLayout(v);
                }
                if (mAdapter.getViewTypeCount() == 1) {
                    mScrapViews.add(v);
                }
            }
        }

        final int childLeft = getPaddingLeft();
        final int childRight = getWidth() - getPaddingRight();
        final int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, childRight - childLeft),
                MeasureSpec.EXACTLY);
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY);
        for (int position = first; position <= last; position++) {
            View v = obtainView(position);
            // Only new views are attached; views kept from the previous layout are already
            // children.
            if (v.getParent() == null) {
                LayoutParams lp = v.getLayoutParams();
                if (lp == null) {
                    lp = generateDefaultLayoutParams();
                }
                // addViewInLayout adds the child without requesting another layout from inside
                // onLayout.
                addViewInLayout(v, -1, lp, true);
            }
            // Each row is forced to the full inner width and exactly one row height.
            v.measure(childWidthSpec, childHeightSpec);
            // Row p's centre lies p row heights below row 0's centre, shifted up by the offset.
            // With centre 110, offset 120 and 40px rows, row 3 is centred at 110 and row 2 at 70.
            int itemCentre = centre + position * mItemHeight - mScrollOffset;
            int top = itemCentre - mItemHeight / 2;
            v.layout(childLeft, top, childRight, top + mItemHeight);
            // Rows fade towards the edges; the selected row is fully opaque.
            float distance = Math.min(1f, Math.abs(itemCentre - centre) / (float) Math.max(1, half));
            // Alpha falls from 1 on the centre line to 0.4 at half the inner height or beyond; a
            // row 50px off centre with half = 100 gets 0.7.
            v.setAlpha(1f - 0.6f * distance);
        }
        invalidate();
    }

    private int maxOffset() {
        // The offset that centres the last row; 0 for an empty or one-row adapter.
        return Math.max(0, (getCount() - 1) * mItemHeight);
    }

    private int nearestPosition(int offset) {
        if (mItemHeight <= 0) {
            return Math.max(0, mSelectedPosition);
        }
        // Rounds to the nearest row and then clamps to the adapter range. Offset 130 with 40px
        // rows is 3.25, which gives row 3, while 140 is 3.5, which rounds to row 4.
        int position = Math.round(offset / (float) mItemHeight);
        return Math.max(0, Math.min(getCount() - 1, position));
    }

    private void setScrollOffset(int offset) {
        // Every step clamps the offset, so neither a drag nor a fling moves the first or last row
        // past the centre line, and the selection follows the centred row throughout.
        mScrollOffset = Math.max(0, Math.min(maxOffset(), offset));
        if (getCount() > 0) {
            mSelectedPosition = nearestPosition(mScrollOffset);
        }
        layoutItems();
    }

    private void stopMotion() {
        // Cancels the pending step and the Scroller and clears mNotifyEnd, so a stopped motion
        // never reports onEndFling. The offset stays put until the next layout at rest moves it to
        // the selection.
        removeCallbacks(mAnimationStep);
        if (mScroller != null) {
            mScroller.forceFinished(true);
        }
        mPhase = PHASE_NONE;
        mNotifyEnd = false;
    }

    private void startAnimation() {
        // Removes any pending step first, so two step chains never run at once.
        removeCallbacks(mAnimationStep);
        post(mAnimationStep);
    }

    private void stepAnimation() {
        // computeScrollOffset returns false once the scroll is done. A finished fling is followed
        // by a snap, because a fling can stop between rows, and a finished snap ends the motion.
        if (mScroller.computeScrollOffset()) {
            setScrollOffset(mScroller.getCurrY());
            postDelayed(mAnimationStep, FRAME_DELAY);
        } else if (mPhase == PHASE_FLING) {
            snapToNearest();
        } else {
            finishMotion();
        }
    }

    private void snapToNearest() {
        // Offset 130 with 40px rows snaps to 120 over 200 ms; an offset already on a row finishes
        // at once.
        int target = nearestPosition(mScrollOffset) * mItemHeight;
        if (target == mScrollOffset) {
            finishMotion();
            return;
        }
        mPhase = PHASE_SNAP;
        mScroller.startScroll(0, mScrollOffset, 0, target - mScrollOffset, SNAP_DURATION);
        startAnimation();
    }

    private void scrollToPosition(int position, boolean notifyEnd) {
        // Any running step or scroll is cancelled. When the row is already centred, finishMotion
        // runs at once and still calls onEndFling if notifyEnd is set.
        removeCallbacks(mAnimationStep);
        mScroller.forceFinished(true);
        mNotifyEnd = notifyEnd;
        int target = position * mItemHeight;
        mPhase = PHASE_SNAP;
        if (target == mScrollOffset) {
            finishMotion();
            return;
        }
        mScroller.startScroll(0, mScrollOffset, 0, target - mScrollOffset, TAP_SCROLL_DURATION);
        startAnimation();
    }

    /** The column has settled: select the centred row and report the end of the motion. */
    private void finishMotion() {
        removeCallbacks(mAnimationStep);
        // The flag is cleared before the listener runs, so a motion the listener starts keeps its
        // own flag.
        boolean notify = mNotifyEnd;
        mNotifyEnd = false;
        mPhase = PHASE_NONE;
        if (getCount() > 0) {
            // The selection is taken from the final offset. layoutItems, now at rest, then
            // recomputes the offset from it, which puts the row exactly on the centre line.
            mSelectedPosition = nearestPosition(mScrollOffset);
        }
        layoutItems();
        if (notify && mOnEndFlingListener != null) {
            mOnEndFlingListener.onEndFling(this);
        }
    }

    /**
     * Inverts the layout formula: a y on the centre line maps to the offset's row, and each row
     * height further away adds one row. With centre 110, offset 120 and 40px rows, y = 190 gives
     * (190 - 110 + 120) / 40 = 5. The result may be out of range, so the caller checks it.
     */
    private int positionAtY(float y) {
        final int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        final int centre = getPaddingTop() + innerHeight / 2;
        return Math.round((y - centre + mScrollOffset) / (float) mItemHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are refused when the view is disabled, empty or not yet measured, which leaves
        // them to the parent.
        if (!isEnabled() || getCount() == 0 || mItemHeight <= 0) {
            return false;
        }
        // The detector sees every event first. Lifting the finger after a plain drag then snaps to
        // the nearest row, and after onFling has switched the phase, the fling runs instead.
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mPhase == PHASE_DRAG) {
                snapToNearest();
            }
            // Gives interception back to the parent, which onDown blocked for this gesture.
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The position is read before stopMotion, so the selection is the row the motion had
        // reached. stopMotion also removes the pending step.
        if (mPhase != PHASE_NONE) {
            // Settle where the motion was, without reporting it.
            int position = nearestPosition(mScrollOffset);
            stopMotion();
            mSelectedPosition = position;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Any running fling or snap stops at the current offset under the finger.
            boolean wasMoving = mPhase != PHASE_NONE;
            removeCallbacks(mAnimationStep);
            mScroller.forceFinished(true);
            // Catching a moving column leaves it to be snapped when the finger lifts.
            mPhase = wasMoving ? PHASE_DRAG : PHASE_NONE;
            ViewParent parent = getParent();
            if (parent != null) {
                // Keeps a scrolling parent from taking over the gesture while the column is being
                // dragged.
                parent.requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            mPhase = PHASE_DRAG;
            // Every drag ends with onEndFling, even one that returns to the same row.
            mNotifyEnd = true;
            // distanceY is positive when the finger moves up, which raises the offset and brings
            // later rows to the centre.
            setScrollOffset(mScrollOffset + Math.round(distanceY));
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            mPhase = PHASE_FLING;
            mNotifyEnd = true;
            // The velocity is negated so that an upward fling, whose velocityY is negative,
            // increases the offset. The fling is bounded by 0 and maxOffset, and snapToNearest
            // runs when it ends.
            mScroller.fling(0, mScrollOffset, 0, (int) -velocityY, 0, 0, 0, maxOffset());
            startAnimation();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap that caught a moving column leaves the phase at DRAG from onDown, so it does
            // not count as a click, and ACTION_UP snaps the column instead.
            if (mPhase != PHASE_NONE) {
                return false;
            }
            int position = positionAtY(e.getY());
            if (position < 0 || position >= getCount()) {
                return false;
            }
            // The selection is read before the listener runs, since the listener may change it,
            // for example through setSelection.
            int previous = mSelectedPosition;
            performItemClick(obtainView(position), position, mAdapter.getItemId(position));
            // The tapped row is scrolled to the centre only when it was not already selected and
            // the adapter still has it after the listener ran. This scroll reports onEndFling.
            if (position != previous && mAdapter != null && position < getCount()) {
                scrollToPosition(position, true);
            }
            return true;
        }
    }
}
