/*
 * Draws a floating copy of the nearest section row above the first visible row, on top of a
 * ListView, and makes that copy clickable. Each dispatchDraw first draws the rows. Then
 * updatePinnedView picks the section, builds and measures the copy through the adapter when the
 * section changes, and sets how far it is pushed up, and the copy is drawn over the rows.
 * dispatchTouchEvent takes over gestures that start on the copy. A DataSetObserver registered by
 * setAdapter drops the cached section position, so data changes rebuild the copy.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose section rows stay pinned: while the rows of a section scroll under the top
 * edge, a copy of that section's row is drawn at the top, and the next section's row pushes it
 * up. Section rows are those whose view type the adapter's
 * {@link PinnedSectionListAdapter#isItemViewTypePinned(int)} accepts. A tap on the pinned copy is
 * a click on that section row (and does not reach the row under it).
 */
public class PinnedSectionListView extends ListView {

    /** An adapter that tells which view types are section rows. */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    /**
     * Copy of the section row made by adapter.getView. It is never added as a child, so it is laid
     * out and drawn by hand.
     */
    private View mPinnedView;
    /**
     * List position of the section the copy shows; -1 forces a rebuild on the next draw.
     */
    private int mPinnedPosition = -1;
    private int mPinnedViewType;
    /** Vertical shift of the pinned copy (0 or negative, when the next section pushes it). */
    private int mTranslateY;
    /**
     * True while the current gesture began on the copy, so its later events are kept from the
     * list.
     */
    private boolean mTouchOnPinned;
    private ListAdapter mObservedAdapter;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The pinned copy is made again from the new data.
            mPinnedPosition = -1;
            invalidate();
        }

        @Override
        public void onInvalidated() {
            mPinnedPosition = -1;
            invalidate();
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first, so its changes stop resetting this list.
        if (mObservedAdapter != null) {
            mObservedAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mObservedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataObserver);
        }
        // The cached copy came from the old adapter and must not be handed to the new one as a
        // convertView.
        mPinnedView = null;
        mPinnedPosition = -1;
        super.setAdapter(adapter);
    }

    private PinnedSectionListAdapter getPinnedAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
    }

    /** Whether the list position (header views included) is a section row. */
    private boolean isPinned(ListAdapter adapter, PinnedSectionListAdapter pinnedAdapter, int position) {
        int type = adapter.getItemViewType(position);
        // HeaderViewListAdapter gives header and footer rows a negative view type. The check keeps
        // them from being passed to isItemViewTypePinned.
        return type >= 0 && pinnedAdapter.isItemViewTypePinned(type);
    }

    /** Works out which section row is pinned and where, or clears the pinned copy. */
    private void updatePinnedView() {
        ListAdapter adapter = getAdapter();
        PinnedSectionListAdapter pinnedAdapter = getPinnedAdapter();
        if (adapter == null || pinnedAdapter == null || getChildCount() == 0) {
            mPinnedView = null;
            return;
        }
        int first = getFirstVisiblePosition();
        int section = -1;
        // Walks back from the first visible position to the nearest section row at or above it.
        // For example, with sections at 0 and 5 and position 3 first visible, section 0 is picked.
        // The min keeps the start inside the adapter's range.
        for (int position = Math.min(first, adapter.getCount() - 1); position >= 0; position--) {
            if (isPinned(adapter, pinnedAdapter, position)) {
                section = position;
                break;
            }
        }
        if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
            // No section above, or its own row is fully in view.
            mPinnedView = null;
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (mPinnedView == null || mPinnedPosition != section) {
            int type = adapter.getItemViewType(section);
            // The previous copy is reused as convertView only when its view type matches, as
            // ListView adapters expect.
            View convert = mPinnedView != null && mPinnedViewType == type ? mPinnedView : null;
            View view = adapter.getView(section, convert, this);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // A positive fixed height in the row's layout params is kept exactly; otherwise the
            // row measures to its own height. The width is always the list width less the side
            // padding.
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            mPinnedView = view;
            mPinnedPosition = section;
            mPinnedViewType = type;
        }
        // The next section row on screen pushes the pinned copy up.
        mTranslateY = 0;
        int pinnedHeight = mPinnedView.getHeight();
        // Starting at child 1 skips the top row. Example: a copy 40 px high with the next section
        // row 25 px below the top padding gives 25 - 40 = -15, sliding the copy up. At 40 px or
        // more there is no shift.
        for (int i = 1; i < getChildCount(); i++) {
            int position = first + i;
            if (position > section && position < adapter.getCount()
                    && isPinned(adapter, pinnedAdapter, position)) {
                int limit = getChildAt(i).getTop() - getPaddingTop();
                if (limit < pinnedHeight) {
                    mTranslateY = limit - pinnedHeight;
                }
                break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The copy is drawn after the children, so it covers the rows beneath it. Because
        // updatePinnedView runs here, every scroll frame recomputes it.
        super.dispatchDraw(canvas);
        updatePinnedView();
        if (mPinnedView != null) {
            canvas.save();
            // Clipping to the padding box keeps a pushed-up copy from drawing over the top
            // padding.
            canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom());
            canvas.translate(getPaddingLeft(), getPaddingTop() + mTranslateY);
            mPinnedView.draw(canvas);
            canvas.restore();
        }
    }

    private boolean isOnPinnedView(MotionEvent ev) {
        if (mPinnedView == null) {
            return false;
        }
        float top = getPaddingTop() + mTranslateY;
        return ev.getY() >= top && ev.getY() < top + mPinnedView.getHeight()
                && ev.getX() >= getPaddingLeft() && ev.getX() < getWidth() - getPaddingRight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mTouchOnPinned = isOnPinnedView(ev);
        }
        if (mTouchOnPinned) {
            if (action == MotionEvent.ACTION_UP) {
                mTouchOnPinned = false;
                if (isOnPinnedView(ev) && mPinnedPosition >= 0) {
                    // The click carries the section's position and item id, as if the real section
                    // row had been tapped.
                    performItemClick(mPinnedView, mPinnedPosition,
                            getAdapter().getItemId(mPinnedPosition));
                }
                return true;
            }
            if (action == MotionEvent.ACTION_MOVE && !isOnPinnedView(ev)) {
                // The finger left the pinned copy: the gesture scrolls the list instead.
                mTouchOnPinned = false;
                // A synthetic DOWN at the current point gives the list the start of a gesture it
                // never saw, so the moves that follow can scroll it.
                MotionEvent down = MotionEvent.obtain(ev);
                down.setAction(MotionEvent.ACTION_DOWN);
                super.dispatchTouchEvent(down);
                down.recycle();
                return super.dispatchTouchEvent(ev);
            }
            if (action == MotionEvent.ACTION_CANCEL) {
                mTouchOnPinned = false;
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
