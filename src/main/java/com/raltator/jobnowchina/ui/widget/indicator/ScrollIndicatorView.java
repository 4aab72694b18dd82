/*
 * Holds the tab views in one horizontal LinearLayout inside the scroll view, built from the
 * adapter by rebuildTabs. Two pieces of state drive it: mCurrentItem sets the selected state and
 * styling, while mScrollPosition plus mScrollOffset set where the bar sits and where the row is
 * scrolled. setCurrentItem snaps both to a whole page, and onPageScrolled moves only the scroll
 * pair and restyles with fractional percents. After each layout and on every draw, the row is
 * scrolled and the bar is painted from the scroll pair.
 */
package com.raltator.jobnowchina.ui.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontally scrolling row of tabs, one per page of an {@link IndicatorViewPager}'s adapter.
 * The selected tab gets the {@link ColorBar} under it (sliding along while the pager scrolls),
 * the selected state, and the transition listener's styling. Tapping a tab selects its page.
 * Tabs share out any width left over, so a few tabs fill the whole row.
 */
public class ScrollIndicatorView extends HorizontalScrollView {

    /** Styles a tab by how selected it is: 1 for the current tab, 0 for the others. */
    public interface OnTransitionListener {
        void onTransition(View tabItemView, int position, float selectPercent);
    }

    /** Tap on a tab (set by IndicatorViewPager, which turns the pager). */
    interface OnTabClickListener {
        void onTabClick(int position);
    }

    private LinearLayout mTabs;
    private ColorBar mScrollBar;
    private OnTransitionListener mTransitionListener;
    private OnTabClickListener mTabClickListener;
    private IndicatorViewPager.IndicatorFragmentPagerAdapter mAdapter;
    private int mCurrentItem;
    /** Where the pager is: page mScrollPosition plus mScrollOffset of the next one. */
    private int mScrollPosition;
    private float mScrollOffset;

    public ScrollIndicatorView(Context context) {
        super(context);
        init(context);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the row to the view's width when the tabs are narrower, and the
        // weight of 1 on each tab then shares out the spare width.
        setFillViewport(true);
        mTabs = new LinearLayout(context);
        mTabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabs, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setScrollBar(ColorBar scrollBar) {
        mScrollBar = scrollBar;
        invalidate();
    }

    public void setOnTransitionListener(OnTransitionListener listener) {
        mTransitionListener = listener;
        updateTabs();
    }

    /** The view of tab {@code position}, or null when there is no such tab. */
    public View getItemView(int position) {
        if (position < 0 || position >= mTabs.getChildCount()) {
            return null;
        }
        return mTabs.getChildAt(position);
    }

    void setOnTabClickListener(OnTabClickListener listener) {
        mTabClickListener = listener;
    }

    void setAdapter(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter) {
        mAdapter = adapter;
        rebuildTabs();
    }

    /** Makes the tabs again from the adapter, handing each old tab view back for reuse. */
    void rebuildTabs() {
        List<View> old = new ArrayList<>();
        // Old tab views are collected before removal so each can be offered as convertView at the
        // same index.
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            old.add(mTabs.getChildAt(i));
        }
        mTabs.removeAllViews();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View convertView = i < old.size() ? old.get(i) : null;
            View tab = mAdapter.getViewForTab(i, convertView, mTabs);
            final int position = i;
            // Replaces any listener the reused view already had; position is copied to a final
            // local for the anonymous class.
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTabClickListener != null) {
                        mTabClickListener.onTabClick(position);
                    } else {
                        setCurrentItem(position);
                    }
                }
            });
            mTabs.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        // Keeps the selection in range when the tabs shrink. With item 4 selected and a rebuild to
        // 3 tabs, item 2 is selected; with 0 tabs it becomes 0 and no tab is styled.
        if (mCurrentItem >= count) {
            mCurrentItem = Math.max(0, count - 1);
        }
        // Re-applies the selected state and styling to the new views and re-centres the row.
        setCurrentItem(mCurrentItem);
    }

    int getCurrentItem() {
        return mCurrentItem;
    }

    void setCurrentItem(int item) {
        mCurrentItem = item;
        mScrollPosition = item;
        mScrollOffset = 0;
        updateTabs();
        // Scrolls now if the view is laid out; otherwise onLayout does it later from
        // mScrollPosition.
        scrollToTab(item, 0);
        invalidate();
    }

    /** Follows the pager between pages {@code position} and {@code position + 1}. */
    void onPageScrolled(int position, float offset) {
        mScrollPosition = position;
        mScrollOffset = offset;
        if (mTransitionListener != null) {
            for (int i = 0; i < mTabs.getChildCount(); i++) {
                // Only the two tabs around the pager position get a nonzero share. At offset 0.3
                // from page 2, tab 2 gets 0.7, tab 3 gets 0.3 and every other tab gets 0.
                float percent = 0f;
                if (i == position) {
                    percent = 1f - offset;
                } else if (i == position + 1) {
                    percent = offset;
                }
                mTransitionListener.onTransition(mTabs.getChildAt(i), i, percent);
            }
        }
        scrollToTab(position, offset);
        invalidate();
    }

    private void updateTabs() {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            View tab = mTabs.getChildAt(i);
            tab.setSelected(i == mCurrentItem);
            if (mTransitionListener != null) {
                mTransitionListener.onTransition(tab, i, i == mCurrentItem ? 1f : 0f);
            }
        }
    }

    /** Scrolls so that the tab (or the point between it and the next) is centred. */
    private void scrollToTab(int position, float offset) {
        View tab = getItemView(position);
        // Before the first layout the width is 0 and centring would use wrong numbers, so this
        // waits for onLayout.
        if (tab == null || getWidth() == 0) {
            return;
        }
        // Takes the tab's left edge plus the part of its own width already scrolled past, then
        // subtracts half the spare width to centre it. Example: a tab at 300 that is 100 wide, in
        // a 400-wide view at offset 0, gives scrollTo(150); HorizontalScrollView clamps this at
        // both ends.
        int left = mTabs.getLeft() + tab.getLeft() + (int) (tab.getWidth() * offset);
        scrollTo(left - (getWidth() - tab.getWidth()) / 2, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Re-centres after every layout, which covers both the first layout and size changes.
        scrollToTab(mScrollPosition, mScrollOffset);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the bar paints on top of them.
        super.dispatchDraw(canvas);
        View tab = getItemView(mScrollPosition);
        if (mScrollBar == null || tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = getItemView(mScrollPosition + 1);
        if (next != null && mScrollOffset > 0) {
            // The bar's edges move linearly between the current and next tab, so tabs of different
            // widths make the bar grow or shrink. At offset 0.5 between a tab at 0 to 100 and one
            // at 100 to 300, the bar spans 50 to 200.
            left += (next.getLeft() - tab.getLeft()) * mScrollOffset;
            right += (next.getRight() - tab.getRight()) * mScrollOffset;
        }
        // The canvas is already in scrolled (content) coordinates.
        mScrollBar.draw(canvas, mTabs.getLeft() + left, mTabs.getLeft() + right,
                getHeight() - getPaddingBottom());
    }
}
