/*
 * Shows a pull-to-refresh row, extra header rows and a load-more row around the caller's items. It
 * does this by wrapping the adapter in WrapAdapter, which shifts every position by itemOffset and
 * passes change notifications on with the same shift. onTouchEvent turns finger moves at the top
 * into RefreshHeader height changes and, on release, asks the header whether to refresh.
 * onScrollStateChanged starts load-more when scrolling stops near the end. isLoadingData and the
 * header's state are shared guards: no load starts during a refresh, and pulls are ignored while a
 * load runs.
 */
package com.raltator.jobnowchina.ui.widget.xrecycler;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltator.jobnowchina.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A RecyclerView with pull-to-refresh, header views and load-more.
 * <p>
 * The adapter given to {@link #setAdapter} is wrapped: row 0 is the refresh header (zero height
 * unless pulled or refreshing), then the views given to {@link #addHeaderView}, then the
 * adapter's items (bound with their own positions), then the load-more footer (visible only while
 * a page loads). {@link #getAdapter()} returns the wrapper.
 * <p>
 * Pulling down at the top past the header's height and letting go calls
 * {@link LoadingListener#onRefresh()}; the header keeps spinning until {@link #refreshComplete()}.
 * When loading more is enabled, scrolling to the last row of a list longer than the screen calls
 * {@link LoadingListener#onLoadMore()}; the footer spins until {@link #loadMoreComplete()}.
 */
public class XRecyclerView extends RecyclerView {

    /** Finger movement is divided by this, so the header stretches slower than the finger. */
    private static final float DRAG_RATE = 2f;

    /**
     * The reserved view types sit at the bottom of the int range, far from the types the wrapped
     * adapter returns in the usual case.
     */
    private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
    /** Header view i has view type TYPE_HEADER_BASE + i. */
    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE + 10;

    /**
     * Views added by addHeaderView, in display order; index i is shown at list position i + 1.
     */
    private final List<View> mHeaderViews = new ArrayList<>();
    private RefreshHeader mRefreshHeader;
    private LoadingFooter mFootView;
    private WrapAdapter mWrapAdapter;
    private LoadingListener mLoadingListener;

    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    /**
     * True from the load-more callback until loadMoreComplete or setLoadingMoreEnabled(false); it
     * blocks pulls and further loads.
     */
    private boolean isLoadingData = false;
    /**
     * Raw screen Y of the previous touch event, or -1 between gestures.
     */
    private float mLastY = -1;
    private int mRefreshProgressStyle;
    private int mLoadingMoreProgressStyle;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The header and footer exist from construction, so their setters work before an adapter is
     * set; the footer starts hidden.
     */
    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRefreshHeader = new RefreshHeader(context);
        mFootView = new LoadingFooter(context);
        mFootView.setState(LoadingFooter.STATE_COMPLETE);
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    /** When off, reaching the end loads nothing. */
    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        // Turning load-more off also ends a load in progress and hides the footer.
        if (!enabled) {
            isLoadingData = false;
            mFootView.setState(LoadingFooter.STATE_COMPLETE);
        }
    }

    /** Sets the arrow drawn in the refresh header while pulling. */
    public void setArrowImageView(int resId) {
        mRefreshHeader.setArrowImageView(resId);
    }

    /**
     * The spinner style of the refresh header, by the number of an indicator style (callers pass
     * 22). It is kept for callers; every style shows the platform's indeterminate spinner.
     */
    public void setRefreshProgressStyle(int style) {
        mRefreshProgressStyle = style;
    }

    /** The spinner style of the load-more footer; like {@link #setRefreshProgressStyle(int)}. */
    public void setLaodingMoreProgressStyle(int style) {
        mLoadingMoreProgressStyle = style;
    }

    /** Adds a view shown below the refresh header and above the items. */
    public void addHeaderView(View view) {
        // With an adapter set, the whole list is refreshed, because every item position shifts by
        // one.
        mHeaderViews.add(view);
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    /** Ends a refresh: the header shows "done" and closes. */
    public void refreshComplete() {
        // Ignored unless the header is refreshing.
        mRefreshHeader.refreshComplete();
    }

    /** Ends a load-more: the footer hides. */
    public void loadMoreComplete() {
        isLoadingData = false;
        mFootView.setState(LoadingFooter.STATE_COMPLETE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The old wrapper stops observing its adapter, so that adapter's changes no longer reach
        // this list.
        if (mWrapAdapter != null) {
            mWrapAdapter.detach();
        }
        mWrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
        // Called from both setters, because the span lookup needs both the grid manager and the
        // wrapper, which may be set in either order.
        applySpanSizeLookup();
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        applySpanSizeLookup();
    }

    /** In a grid the refresh header, the header views and the footer take a whole row. */
    private void applySpanSizeLookup() {
        LayoutManager lm = getLayoutManager();
        if (!(lm instanceof GridLayoutManager) || mWrapAdapter == null) {
            return;
        }
        final GridLayoutManager grid = (GridLayoutManager) lm;
        final GridLayoutManager.SpanSizeLookup inner = grid.getSpanSizeLookup();
        // Keeps the lookup from being wrapped twice when both setters run.
        if (inner instanceof WrapSpanSizeLookup) {
            return;
        }
        grid.setSpanSizeLookup(new WrapSpanSizeLookup(grid, inner));
    }

    private class WrapSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        private final GridLayoutManager grid;
        private final GridLayoutManager.SpanSizeLookup inner;

        WrapSpanSizeLookup(GridLayoutManager grid, GridLayoutManager.SpanSizeLookup inner) {
            this.grid = grid;
            this.inner = inner;
        }

        @Override
        public int getSpanSize(int position) {
            // The extra rows take the whole row. Items ask the original lookup with their own
            // adapter position; e.g. with two header views, list position 5 is item 2.
            if (mWrapAdapter == null || !mWrapAdapter.isItem(position)) {
                return grid.getSpanCount();
            }
            return inner.getSpanSize(position - mWrapAdapter.itemOffset());
        }
    }

    /** True when row 0 (the refresh header) is laid out, i.e. the list is at its top. */
    private boolean isOnTop() {
        return mRefreshHeader.getParent() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds the start point when the first event reaching here is not ACTION_DOWN, so that
        // first move gets delta 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive deltaY means the finger moved down.
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Pulls are ignored while a page loads; onMove itself ignores upward moves of a
                // closed header.
                if (pullRefreshEnabled && isOnTop() && !isLoadingData) {
                    mRefreshHeader.onMove(deltaY / DRAG_RATE);
                    // During a refresh the move still resizes the header, but the event also goes
                    // on to super, so the rows scroll too.
                    if (mRefreshHeader.getVisibleHeight() > 0
                            && mRefreshHeader.getState() < RefreshHeader.STATE_REFRESHING) {
                        // The pull opens the header instead of scrolling the rows.
                        return false;
                    }
                }
                break;
            default:
                // ACTION_UP / ACTION_CANCEL
                mLastY = -1;
                if (pullRefreshEnabled && isOnTop()) {
                    // releaseAction settles the header and returns true only when this release
                    // started a refresh, so onRefresh fires once per refresh.
                    if (mRefreshHeader.releaseAction() && mLoadingListener != null) {
                        mLoadingListener.onRefresh();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Only an idle list with a listener, load-more on and no load running can start a load.
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || isLoadingData
                || !loadingMoreEnabled) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int lastVisible;
        // GridLayoutManager extends LinearLayoutManager, so grids take this branch.
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // A staggered grid reports one last position per span; the largest one counts.
            int[] into = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisible = into[0];
            for (int value : into) {
                lastVisible = Math.max(lastVisible, value);
            }
        } else {
            return;
        }
        // The footer row (always last) is hidden while idle, so the end is its previous row.
        if (layoutManager.getChildCount() > 0
                && lastVisible >= layoutManager.getItemCount() - 2
                && layoutManager.getItemCount() > layoutManager.getChildCount()
                && mRefreshHeader.getState() < RefreshHeader.STATE_REFRESHING) {
            // The flag is set before the callback so a loadMoreComplete made inside it is not
            // undone.
            isLoadingData = true;
            mFootView.setState(LoadingFooter.STATE_LOADING);
            mLoadingListener.onLoadMore();
        }
    }

    /** Callbacks of the pull-to-refresh and load-more gestures. */
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /** Click callback that adapters of this list hand their rows' items to. */
    public interface OnItemClickListener<T> {
        void onItemClick(T item, int position);
    }

    /** Wraps the caller's adapter with the refresh header, header views and footer rows. */
    private class WrapAdapter extends RecyclerView.Adapter<ViewHolder> {
        private final Adapter adapter;
        /**
         * Shifts each change by itemOffset so the matching rows update; e.g. with one header view,
         * inserting item 0 inserts list position 2.
         */
        private final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + itemOffset(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + itemOffset(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + itemOffset(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + itemOffset(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A moved range is sent one row at a time, each shifted by the offset.
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(fromPosition + itemOffset() + i, toPosition + itemOffset() + i);
                }
            }
        };

        @SuppressWarnings("unchecked")
        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
            // Set in the constructor, before the wrapper has observers, as RecyclerView requires;
            // the extra rows report NO_ID from getItemId.
            setHasStableIds(adapter.hasStableIds());
            adapter.registerAdapterDataObserver(observer);
        }

        void detach() {
            adapter.unregisterAdapterDataObserver(observer);
        }

        int itemOffset() {
            // The refresh header plus the header views; item i is at position i + itemOffset().
            return 1 + mHeaderViews.size();
        }

        boolean isItem(int position) {
            return position >= itemOffset() && position < itemOffset() + adapter.getItemCount();
        }

        private boolean isSpecialType(int viewType) {
            return viewType == TYPE_REFRESH_HEADER || viewType == TYPE_FOOTER
                    || (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + mHeaderViews.size());
        }

        @Override
        public int getItemCount() {
            // The extra 1 is the footer, which is always the last row, even when the wrapped
            // adapter is empty.
            return itemOffset() + adapter.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < itemOffset()) {
                // Header view i sits at position i + 1.
                return TYPE_HEADER_BASE + position - 1;
            }
            if (isItem(position)) {
                return adapter.getItemViewType(position - itemOffset());
            }
            return TYPE_FOOTER;
        }

        @Override
        public long getItemId(int position) {
            if (isItem(position)) {
                return adapter.getItemId(position - itemOffset());
            }
            return NO_ID;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new SimpleViewHolder(mRefreshHeader);
            }
            if (viewType == TYPE_FOOTER) {
                return new SimpleViewHolder(mFootView);
            }
            // The type minus TYPE_HEADER_BASE gives back the header view's index, so each type
            // always maps to the same single view.
            if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + mHeaderViews.size()) {
                return new SimpleViewHolder(mHeaderViews.get(viewType - TYPE_HEADER_BASE));
            }
            // Any other type belongs to the wrapped adapter.
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Extra rows are not bound; they show their views as they are.
            if (isItem(position)) {
                adapter.onBindViewHolder(holder, position - itemOffset());
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (isItem(position)) {
                adapter.onBindViewHolder(holder, position - itemOffset(), payloads);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewRecycled(ViewHolder holder) {
            // Lifecycle callbacks for the extra rows are not passed on, because the wrapped
            // adapter never created those holders.
            if (!isSpecialType(holder.getItemViewType())) {
                adapter.onViewRecycled(holder);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (!isSpecialType(holder.getItemViewType())) {
                adapter.onViewAttachedToWindow(holder);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (!isSpecialType(holder.getItemViewType())) {
                adapter.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            adapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            adapter.onDetachedFromRecyclerView(recyclerView);
        }
    }

    private static class SimpleViewHolder extends ViewHolder {
        SimpleViewHolder(View itemView) {
            // The view is first removed from any previous parent, because a view can have only one
            // parent, and header views are reused when the adapter is replaced.
            super(detachFromParent(itemView));
            // A header's single view must never be handed to another holder.
            setIsRecyclable(false);
        }

        private static View detachFromParent(View view) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            // Views without layout params get full-width, wrap-content RecyclerView params.
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return view;
        }
    }

    /**
     * Row 0: an inner container whose height follows the pull, with the arrow, hint and time at
     * its bottom.
     */
    private static class RefreshHeader extends LinearLayout {
        /**
         * The states run NORMAL and RELEASE_TO_REFRESH while pulling, REFRESHING after a release
         * past full height, DONE briefly after refreshComplete, and then NORMAL again.
         */
        static final int STATE_NORMAL = 0;
        static final int STATE_RELEASE_TO_REFRESH = 1;
        static final int STATE_REFRESHING = 2;
        static final int STATE_DONE = 3;

        private final LinearLayout mContainer;
        private final ImageView mArrowImageView;
        private final ProgressBar mProgressBar;
        private final TextView mStatusTextView;
        private final TextView mTimeView;
        /**
         * Height past which a release refreshes and at which a running refresh is held, from a
         * dimension resource.
         */
        private final int mMeasuredHeight;
        private int mState = STATE_NORMAL;
        /**
         * The running height animation, if any; it is cancelled before each pull step and each new
         * animation.
         */
        private ValueAnimator mAnimator;

        RefreshHeader(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mContainer = new LinearLayout(context);
            mContainer.setOrientation(VERTICAL);
            mContainer.setGravity(Gravity.BOTTOM);
            addView(mContainer, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0));
            View content = LayoutInflater.from(context).inflate(
                    R.layout.xrecyclerview_refresh_header, mContainer, false);
            mContainer.addView(content);
            mArrowImageView = (ImageView) findViewById(R.id.xrecyclerview_header_arrow);
            mProgressBar = (ProgressBar) findViewById(R.id.xrecyclerview_header_progressbar);
            mStatusTextView = (TextView) findViewById(R.id.xrecyclerview_header_status);
            mTimeView = (TextView) findViewById(R.id.xrecyclerview_header_time);
            mMeasuredHeight = getResources().getDimensionPixelSize(
                    R.dimen.xrecyclerview_header_height);
        }

        void setArrowImageView(int resId) {
            mArrowImageView.setImageResource(resId);
        }

        int getState() {
            return mState;
        }

        void setState(int state) {
            // An unchanged state is skipped, so repeated move events do not reset the views.
            if (state == mState) {
                return;
            }
            switch (state) {
                case STATE_REFRESHING:
                    mArrowImageView.setVisibility(View.INVISIBLE);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mStatusTextView.setText(R.string.xrecyclerview_header_refreshing);
                    break;
                case STATE_DONE:
                    mArrowImageView.setVisibility(View.INVISIBLE);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mStatusTextView.setText(R.string.xrecyclerview_header_done);
                    break;
                default:
                    mArrowImageView.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mArrowImageView.setRotation(state == STATE_RELEASE_TO_REFRESH ? 180f : 0f);
                    mStatusTextView.setText(state == STATE_RELEASE_TO_REFRESH
                            ? R.string.xrecyclerview_header_release
                            : R.string.xrecyclerview_header_hint_normal);
                    break;
            }
            mState = state;
        }

        int getVisibleHeight() {
            return mContainer.getLayoutParams().height;
        }

        void setVisibleHeight(int height) {
            // Negative heights, from shrinking past closed, are clamped to 0.
            if (height < 0) {
                height = 0;
            }
            ViewGroup.LayoutParams lp = mContainer.getLayoutParams();
            lp.height = height;
            mContainer.setLayoutParams(lp);
        }

        void onMove(float delta) {
            // A closed header ignores upward moves. Any other move cancels a running animation so
            // the finger takes over.
            if (getVisibleHeight() > 0 || delta > 0) {
                cancelAnimation();
                setVisibleHeight((int) delta + getVisibleHeight());
                // Only before a refresh does the height choose between the pull states; REFRESHING
                // and DONE keep their state while the height changes.
                if (mState <= STATE_RELEASE_TO_REFRESH) {
                    setState(getVisibleHeight() > mMeasuredHeight
                            ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
                }
            }
        }

        /** On finger up: starts a refresh if pulled far enough; returns whether it did. */
        boolean releaseAction() {
            boolean startRefresh = false;
            // Example with a full height of 80: a release at 100 starts a refresh and animates to
            // 80, a release at 50 closes, and a release during a refresh animates back to 80.
            if (getVisibleHeight() > mMeasuredHeight && mState < STATE_REFRESHING) {
                setState(STATE_REFRESHING);
                startRefresh = true;
            }
            smoothScrollTo(mState == STATE_REFRESHING ? mMeasuredHeight : 0);
            return startRefresh;
        }

        void refreshComplete() {
            // Ignored unless a refresh runs, so the time is stamped only when a refresh ends.
            if (mState != STATE_REFRESHING) {
                return;
            }
            // Stamps the header's time text with the current local time.
            mTimeView.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
                    .format(new Date()));
            setState(STATE_DONE);
            // After the done text has shown for 200 ms, the header closes and returns to NORMAL.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(0);
                    setState(STATE_NORMAL);
                }
            }, 200);
        }

        private void cancelAnimation() {
            if (mAnimator != null) {
                mAnimator.cancel();
                mAnimator = null;
            }
        }

        /**
         * Animates the container height over 300 ms; starting a new animation cancels the previous
         * one, so two never run at once.
         */
        private void smoothScrollTo(int destHeight) {
            cancelAnimation();
            // Already at the target: nothing to animate.
            if (getVisibleHeight() == destHeight) {
                return;
            }
            mAnimator = ValueAnimator.ofInt(getVisibleHeight(), destHeight);
            mAnimator.setDuration(300);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setVisibleHeight((Integer) animation.getAnimatedValue());
                }
            });
            mAnimator.start();
        }
    }

    /** The last row: a spinner and "loading", shown only while a page loads. */
    private static class LoadingFooter extends LinearLayout {
        static final int STATE_LOADING = 0;
        static final int STATE_COMPLETE = 1;

        private final View mContent;

        LoadingFooter(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mContent = LayoutInflater.from(context).inflate(R.layout.xrecyclerview_footer, this, false);
            addView(mContent);
        }

        void setState(int state) {
            // GONE collapses the content, so the footer takes space only while a page loads.
            mContent.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        }
    }
}
