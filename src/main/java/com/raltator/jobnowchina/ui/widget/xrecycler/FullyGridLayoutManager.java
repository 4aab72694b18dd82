/*
 * Measures a vertical grid by placing every adapter item into rows the way their span sizes fill
 * them, measuring each item through the Recycler and summing the tallest item of each row.
 * Auto-measure is turned off so that RecyclerView calls this onMeasure. Vertical scrolling is
 * turned off, so the full height is all the parent sees.
 */
package com.raltator.jobnowchina.ui.widget.xrecycler;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A vertical grid that measures every item, so a RecyclerView using it inside a ScrollView is as
 * tall as all its rows (the ScrollView scrolls; the grid itself does not).
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    /**
     * Reused for each child's decoration insets while measuring.
     */
    private final Rect mDecorInsets = new Rect();

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // Returning false makes RecyclerView hand measuring to the onMeasure below.
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state,
                          int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        final int itemCount = state.getItemCount();
        final int spanCount = getSpanCount();
        final int horizontalPadding = getPaddingLeft() + getPaddingRight();

        // Column width when the width is known; otherwise items keep their own widths.
        final int available = widthSize - horizontalPadding;
        // An UNSPECIFIED width, or padding that takes the whole width, leaves column widths to the
        // items.
        final boolean knownWidth = widthMode != View.MeasureSpec.UNSPECIFIED && available > 0;

        int height = getPaddingTop() + getPaddingBottom();
        int widestRow = 0;
        int rowHeight = 0;
        int rowWidth = 0;
        int spanInRow = 0;
        SpanSizeLookup lookup = getSpanSizeLookup();
        for (int i = 0; i < itemCount; i++) {
            // Span sizes are clamped to 1 through spanCount so every item fits in a row.
            int spanSize = Math.min(spanCount, Math.max(1, lookup.getSpanSize(i)));
            // When the item does not fit in what is left of the row, the finished row's height is
            // added and a new row starts; e.g. with 3 spans, sizes 2, 2, 1 give rows [2] and [2,
            // 1].
            if (spanInRow + spanSize > spanCount) {
                height += rowHeight;
                widestRow = Math.max(widestRow, rowWidth);
                rowHeight = 0;
                rowWidth = 0;
                spanInRow = 0;
            }
            View view;
            try {
                view = recycler.getViewForPosition(i);
            } catch (IndexOutOfBoundsException e) {
                // If the recycler has no view for a position, measuring stops with the rows
                // counted so far.
                break;
            }
            calculateItemDecorationsForChild(view, mDecorInsets);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int hInsets = mDecorInsets.left + mDecorInsets.right + lp.leftMargin + lp.rightMargin;
            int vInsets = mDecorInsets.top + mDecorInsets.bottom + lp.topMargin + lp.bottomMargin;
            int childWidthSpec;
            if (knownWidth) {
                // Each item gets its span's share of the inner width, minus its margins and
                // decoration; e.g. a width of 300 with 3 spans gives a 2-span item a 200 px cell.
                int cell = available * spanSize / spanCount;
                childWidthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, cell - hInsets),
                        View.MeasureSpec.EXACTLY);
            } else {
                childWidthSpec = ViewGroup.getChildMeasureSpec(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        hInsets, lp.width);
            }
            // Heights are measured without a limit so each item reports its full height.
            int childHeightSpec = ViewGroup.getChildMeasureSpec(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    vInsets, lp.height);
            view.measure(childWidthSpec, childHeightSpec);
            rowHeight = Math.max(rowHeight, view.getMeasuredHeight() + vInsets);
            rowWidth += view.getMeasuredWidth() + hInsets;
            spanInRow += spanSize;
            // The view goes back to the recycler so the real layout pass can reuse it.
            recycler.recycleView(view);
        }
        // Adds the last row, which may be only partly filled.
        height += rowHeight;
        widestRow = Math.max(widestRow, rowWidth);

        // The width is the widest row plus padding only when the parent set no width; an EXACTLY
        // height replaces the summed height.
        int width = widthMode == View.MeasureSpec.UNSPECIFIED
                ? widestRow + horizontalPadding : widthSize;
        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        }
        setMeasuredDimension(width, height);
    }
}
