/*
 * Keeps the tab row, the ViewPager and a listener in step. Tab taps go through setCurrentItem and
 * pager selection events go through pageChanged; both update the tab row and fire the listener
 * only when the stored currentItem really changes. The nested adapter wraps a FragmentPagerAdapter
 * so that one object supplies both the tab views and the pages. setAdapter must be called before
 * any tabs or pages appear, and it links the adapter back so that notifyDataSetChanged can rebuild
 * the tabs.
 */
package com.raltator.jobnowchina.ui.widget.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ties a {@link ScrollIndicatorView} (the tabs) to a {@link ViewPager} (the pages): tapping a tab
 * turns the pager to its page, turning the pager moves the tab selection and bar, and each change
 * of page is reported to the {@link OnIndicatorPageChangeListener}.
 */
public class IndicatorViewPager {

    /** A change of the current page, from {@code preItem} to {@code currentItem}. */
    public interface OnIndicatorPageChangeListener {
        void onIndicatorPageChange(int preItem, int currentItem);
    }

    private final ScrollIndicatorView indicatorView;
    private final ViewPager viewPager;
    private IndicatorFragmentPagerAdapter adapter;
    private OnIndicatorPageChangeListener onIndicatorPageChangeListener;
    private int currentItem;

    public IndicatorViewPager(ScrollIndicatorView indicator, ViewPager viewPager) {
        this.indicatorView = indicator;
        this.viewPager = viewPager;
        // Tab taps animate the pager. The pager's own selection callback and the explicit
        // pageChanged call in setCurrentItem then keep the tabs in step.
        indicatorView.setOnTabClickListener(new ScrollIndicatorView.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                setCurrentItem(position, true);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Forwards the fractional position so the bar and the text colours follow a drag.
                indicatorView.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                pageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // When a scroll settles, the tab row is synced to the pager again, which resets
                // the scroll offset to 0 in case the last onPageScrolled left a partial offset.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    indicatorView.setCurrentItem(IndicatorViewPager.this.viewPager.getCurrentItem());
                }
            }
        });
    }

    public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
        this.adapter = adapter;
        // Back link used by notifyDataSetChanged to rebuild the tab row.
        adapter.indicatorViewPager = this;
        viewPager.setAdapter(adapter.pagerAdapter);
        // Read from the pager before the tabs are built, so a first selection report for this same
        // page counts as no change and the listener is not called.
        currentItem = viewPager.getCurrentItem();
        indicatorView.setAdapter(adapter);
        indicatorView.setCurrentItem(currentItem);
    }

    public void setCurrentItem(int item, boolean anim) {
        // The pager's current item is read back instead of using item, because ViewPager clamps an
        // out-of-range index. When the page does change, onPageSelected also calls pageChanged,
        // and the second call finds currentItem already equal and returns without notifying twice.
        viewPager.setCurrentItem(item, anim);
        // The pager reports nothing when the item is already current.
        pageChanged(viewPager.getCurrentItem());
    }

    public void setOnIndicatorPageChangeListener(OnIndicatorPageChangeListener listener) {
        onIndicatorPageChangeListener = listener;
    }

    private void pageChanged(int position) {
        // The tab row is updated even when the page is unchanged, so a tap on the current tab
        // still re-centres it and clears any scroll offset.
        indicatorView.setCurrentItem(position);
        int preItem = currentItem;
        // On the same page the listener is not called, so duplicate reports from setCurrentItem
        // and onPageSelected reach the listener only once.
        if (preItem == position) {
            return;
        }
        currentItem = position;
        if (onIndicatorPageChangeListener != null) {
            onIndicatorPageChangeListener.onIndicatorPageChange(preItem, position);
        }
    }

    /**
     * Supplies both the tabs ({@link #getViewForTab}) and the fragment pages
     * ({@link #getFragmentForPage}); {@link #getItemPosition} is the pager's, so returning
     * {@link PagerAdapter#POSITION_NONE} makes every page be made again on
     * {@link #notifyDataSetChanged()}.
     */
    public static abstract class IndicatorFragmentPagerAdapter {

        /**
         * The adapter actually handed to the ViewPager; every call it receives is routed to this
         * class's methods.
         */
        final FragmentPagerAdapter pagerAdapter;
        IndicatorViewPager indicatorViewPager;
        /**
         * True only while notifyDataSetChanged runs, which is when the pager destroys pages whose
         * position became POSITION_NONE.
         */
        private boolean pagesChanging;

        public IndicatorFragmentPagerAdapter(final FragmentManager fragmentManager) {
            pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
                @Override
                public Fragment getItem(int position) {
                    return getFragmentForPage(position);
                }

                @Override
                public int getCount() {
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }

                @Override
                public int getItemPosition(Object object) {
                    return IndicatorFragmentPagerAdapter.this.getItemPosition(object);
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // Outside a data change, or for pages that are still valid, the normal
                    // FragmentPagerAdapter path detaches the fragment so it can be attached again
                    // later.
                    if (pagesChanging && getItemPosition(object) == POSITION_NONE) {
                        // Removed rather than detached, so that getItem makes the page again.
                        fragmentManager.beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
                        // Runs the removal at once, so FragmentPagerAdapter's lookup by tag for
                        // that slot no longer finds the old fragment and asks getItem for a new
                        // one.
                        fragmentManager.executePendingTransactions();
                    } else {
                        super.destroyItem(container, position, object);
                    }
                }
            };
        }

        /**
         * Serves as both the number of tabs and the number of pages, so the two always match.
         */
        public abstract int getCount();

        /**
         * convertView is the old tab view at the same index after a rebuild, or null. The tab row
         * replaces the click listener of whatever view is returned.
         */
        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        /**
         * Called through FragmentPagerAdapter.getItem when the fragment manager holds no fragment
         * for that slot.
         */
        public abstract Fragment getFragmentForPage(int position);

        /**
         * Receives the page's fragment object, not a position.
         */
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_UNCHANGED;
        }

        /** Rebuilds the tabs and tells the pager that the pages changed. */
        public void notifyDataSetChanged() {
            // Without a linked IndicatorViewPager only the pager is told; setAdapter builds the
            // tabs later.
            if (indicatorViewPager != null) {
                indicatorViewPager.indicatorView.rebuildTabs();
            }
            pagesChanging = true;
            try {
                pagerAdapter.notifyDataSetChanged();
            } finally {
                // The finally block resets the flag even if the pager throws, so later ordinary
                // destroyItem calls detach instead of remove.
                pagesChanging = false;
            }
        }
    }
}
