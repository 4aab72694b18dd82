/*
 * Adds pull gestures to a ListView by turning finger movement into the height of a header
 * container and the bottom margin of the footer's content. onTouchEvent feeds each move to
 * updateHeaderHeight or updateFooterHeight, which also switch the hint state. On finger up it
 * decides whether to start a refresh or a load, and the reset methods hand the current size to a
 * Scroller, which computeScroll steps frame by frame into the view named by mScrollBack.
 * mPullRefreshing and mPullLoading are the shared busy flags: startRefresh and startLoadMore set
 * them, and only stopRefresh, stopLoadMore or setPullLoadEnable(true) clear them.
 */
package com.raltator.jobnowchina.ui.widget.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.raltator.jobnowchina.R;

/**
 * A ListView with pull-to-refresh and load-more.
 * <p>
 * It always holds exactly one header view (the refresh header, position 0) and one footer view
 * (the load-more footer, the last position), so {@code getAdapter().getCount()} is the data count
 * plus two and a data row's list position is its index plus one. Both are added unselectable, so
 * item clicks never report them.
 * <p>
 * Pulling the list down past the header's height and letting go starts a refresh
 * ({@link IXListViewListener#onRefresh()}); the header stays open until {@link #stopRefresh()}.
 * When load-more is enabled, pulling the list up at the end, tapping the footer, or scrolling to
 * the end calls {@link IXListViewListener#onLoadMore()}; the footer shows a spinner until
 * {@link #stopLoadMore()}.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** Finger movement is divided by this, so the header stretches slower than the finger. */
    private static final float OFFSET_RADIO = 1.8f;
    /**
     * Milliseconds the header or footer takes to animate back.
     */
    private static final int SCROLL_DURATION = 400;
    /**
     * Which view the running Scroller animation resizes; computeScroll reads it through
     * mScrollBack.
     */
    private static final int SCROLLBACK_HEADER = 0;
    private static final int SCROLLBACK_FOOTER = 1;

    /**
     * Raw screen Y of the previous touch event, or -1 between gestures so the next event reseeds
     * it.
     */
    private float mLastY = -1;
    private Scroller mScroller;
    private int mScrollBack;
    private OnScrollListener mScrollListener;
    private IXListViewListener mListViewListener;

    private HeaderView mHeaderView;
    /**
     * Pull distance in pixels past which letting go starts a refresh; also the height a running
     * refresh holds the header at.
     */
    private int mHeaderViewHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    private FooterView mFooterView;
    /**
     * Footer bottom margin in pixels past which letting go starts a load.
     */
    private int mPullLoadDelta;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    /**
     * Shared by all constructors. The header and footer are added unselectable and with no data,
     * before any adapter is set, which gives the fixed header-first, footer-last positions the
     * class comment describes.
     */
    private void initWithContext(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // Registers the list itself with the superclass, because the override below only stores
        // the caller's listener.
        super.setOnScrollListener(this);

        mHeaderViewHeight = getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
        mPullLoadDelta = getResources().getDimensionPixelSize(R.dimen.xlistview_footer_pull_delta);

        mHeaderView = new HeaderView(context);
        addHeaderView(mHeaderView, null, false);

        mFooterView = new FooterView(context);
        addFooterView(mFooterView, null, false);
        // Load-more starts disabled; callers turn it on with setPullLoadEnable(true).
        mFooterView.hide();
        // A tap loads more only while load-more is on, and startLoadMore also ignores it while a
        // load or a refresh runs.
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEnablePullLoad) {
                    startLoadMore();
                }
            }
        });
    }

    /** Turns pull-to-refresh on or off. When off the header cannot be pulled open. */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // The content is made INVISIBLE, not GONE, so an already open header keeps its space; with
        // the flag off onTouchEvent never grows it.
        mHeaderView.setContentVisible(enable);
    }

    /** Turns load-more on or off. When off the footer is hidden and takes no space. */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            // Clears a load still marked as running, so the footer returns to its hint and new
            // loads can start.
            mPullLoading = false;
            mFooterView.show();
            mFooterView.setState(FooterView.STATE_NORMAL);
        } else {
            mFooterView.hide();
        }
    }

    /** Ends a refresh: the header closes. */
    public void stopRefresh() {
        // Does nothing unless a refresh is running, so extra calls have no effect.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderView.setState(HeaderView.STATE_NORMAL);
            // With the flag now cleared, resetHeaderHeight scrolls the header fully closed.
            resetHeaderHeight();
        }
    }

    /** Ends a load-more: the footer shows its hint again. */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setState(FooterView.STATE_NORMAL);
        }
    }

    /** The text shown after "last updated" in the header. */
    public void setRefreshTime(String time) {
        mHeaderView.setTime(time);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    /** The list keeps itself as the scroll listener and passes every event on to this one. */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    private void updateHeaderHeight(float delta) {
        // Adds the scaled delta to the current height; a negative delta shrinks it, and
        // setVisibleHeight clamps the result at 0.
        mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
        // While a refresh runs, the header keeps its refreshing state and only its height follows
        // the finger.
        if (mEnablePullRefresh && !mPullRefreshing) {
            // Example: with a header height of 60 px, a visible height of 61 gives READY and 60
            // gives NORMAL.
            mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderViewHeight
                    ? HeaderView.STATE_READY : HeaderView.STATE_NORMAL);
        }
        // Keeps the header at the top while it grows.
        setSelection(0);
    }

    /** Scrolls the header back: closed, or to its full height while a refresh runs. */
    private void resetHeaderHeight() {
        int height = mHeaderView.getVisibleHeight();
        // Already closed: nothing to animate.
        if (height == 0) {
            return;
        }
        // A running refresh pulled no further than its full height is left where it is.
        if (mPullRefreshing && height <= mHeaderViewHeight) {
            return;
        }
        int finalHeight = 0;
        // Otherwise the target is full height while refreshing and 0 otherwise; e.g. height 90
        // with header height 60 during a refresh scrolls by -30.
        if (mPullRefreshing && height > mHeaderViewHeight) {
            finalHeight = mHeaderViewHeight;
        }
        mScrollBack = SCROLLBACK_HEADER;
        // The Scroller only computes values. The y it animates is the header height, and
        // invalidate leads to a draw that calls computeScroll, which applies each step.
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        // A positive delta (an upward finger move, after onTouchEvent flips the sign) raises the
        // margin. The new value is computed before the state check so the hint matches where the
        // footer is going.
        int height = mFooterView.getBottomMargin() + (int) delta;
        if (mEnablePullLoad && !mPullLoading) {
            mFooterView.setState(height > mPullLoadDelta
                    ? FooterView.STATE_READY : FooterView.STATE_NORMAL);
        }
        // A negative result is ignored by setBottomMargin, so the margin keeps its last value
        // instead of going below 0.
        mFooterView.setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = mFooterView.getBottomMargin();
        // Animates the margin from its current value to 0 through the same Scroller, switching
        // computeScroll to the footer.
        if (bottomMargin > 0) {
            mScrollBack = SCROLLBACK_FOOTER;
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startRefresh() {
        // The flag is set before the callback, so a listener that calls stopRefresh at once still
        // closes the header.
        mPullRefreshing = true;
        mHeaderView.setState(HeaderView.STATE_REFRESHING);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // A load is never started on top of another load or during a refresh.
        if (mPullLoading || mPullRefreshing) {
            return;
        }
        // Set before the callback so a stopLoadMore made inside onLoadMore takes effect.
        mPullLoading = true;
        mFooterView.setState(FooterView.STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private boolean isAtEnd() {
        // getCount includes the header and footer, so this compares against the footer's position:
        // it is true once the footer row is at least partly laid out.
        return getLastVisiblePosition() == getCount() - 1;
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
                // The header takes the move when the top row is visible and the header is either
                // already open or the finger moves down, so upward moves shrink an open header
                // again. When both ends are visible, the header wins over the footer.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (mEnablePullLoad && isAtEnd()
                        && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
                    // The sign is flipped so an upward finger move grows the footer; e.g. a 36 px
                    // move up raises the margin by 20 px.
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // ACTION_UP / ACTION_CANCEL
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // A refresh starts only if the header was pulled past its full height; either
                    // way resetHeaderHeight then settles it, to full height if refreshing, else
                    // closed.
                    if (mEnablePullRefresh && !mPullRefreshing
                            && mHeaderView.getVisibleHeight() > mHeaderViewHeight) {
                        startRefresh();
                    }
                    resetHeaderHeight();
                }
                if (isAtEnd()) {
                    // Likewise, a load starts only if the footer was raised past mPullLoadDelta,
                    // and the footer margin always animates back to 0.
                    if (mEnablePullLoad && mFooterView.getBottomMargin() > mPullLoadDelta) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The superclass still receives every event, so the list also scrolls and handles clicks
        // normally.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Steps the animation started by a reset method; while it runs, postInvalidate schedules
        // another draw, which calls this again until the Scroller finishes.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLLBACK_HEADER) {
                mHeaderView.setVisibleHeight(mScroller.getCurrY());
            } else {
                mFooterView.setBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Reaching the end by scrolling also loads the next page, once there are data rows.
        if (scrollState == SCROLL_STATE_IDLE && mEnablePullLoad && !mPullLoading
                && getCount() > 2 && isAtEnd()) {
            startLoadMore();
        }
        // The caller hears each event after the list's own handling.
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /** Callbacks of the pull gestures. */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * The refresh header: an inner container whose height follows the pull, with the content at
     * its bottom. (ListView measures a header whose own height is 0 as wrap_content, so the
     * height is set on the inner container.)
     */
    private static class HeaderView extends LinearLayout {
        static final int STATE_NORMAL = 0;
        /**
         * READY means that letting go now would start a refresh.
         */
        static final int STATE_READY = 1;
        static final int STATE_REFRESHING = 2;

        /**
         * Its layout height is the visible height of the header; bottom gravity makes the content
         * slide in from above as it grows.
         */
        private final LinearLayout mContainer;
        private final View mContent;
        private final ImageView mArrowImageView;
        private final ProgressBar mProgressBar;
        private final TextView mHintTextView;
        private final TextView mTimeView;
        private int mState = STATE_NORMAL;

        HeaderView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            mContainer = new LinearLayout(context);
            mContainer.setOrientation(VERTICAL);
            mContainer.setGravity(android.view.Gravity.BOTTOM);
            addView(mContainer, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0));
            mContent = LayoutInflater.from(context).inflate(R.layout.xlistview_header,
                    mContainer, false);
            mContainer.addView(mContent);
            // findViewById searches the whole header tree, which by now includes the inflated
            // content.
            mArrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
            mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
            mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
            mTimeView = (TextView) findViewById(R.id.xlistview_header_time);
        }

        void setState(int state) {
            // An unchanged state is skipped, so move events that do not cross the threshold do not
            // reset the text and rotation.
            if (state == mState) {
                return;
            }
            if (state == STATE_REFRESHING) {
                mArrowImageView.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                mHintTextView.setText(R.string.xlistview_header_hint_loading);
            } else {
                mArrowImageView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);
                // The arrow points down while pulling and up once letting go would refresh.
                mArrowImageView.setRotation(state == STATE_READY ? 180f : 0f);
                mHintTextView.setText(state == STATE_READY
                        ? R.string.xlistview_header_hint_ready
                        : R.string.xlistview_header_hint_normal);
            }
            mState = state;
        }

        void setContentVisible(boolean visible) {
            mContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        void setTime(String time) {
            mTimeView.setText(time);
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

        int getVisibleHeight() {
            // Reads back the layout height, so it is 0 at first and then whatever setVisibleHeight
            // last set, not the measured size.
            return mContainer.getLayoutParams().height;
        }
    }

    /** The load-more footer; pulled up by raising its bottom margin. */
    private static class FooterView extends LinearLayout {
        static final int STATE_NORMAL = 0;
        static final int STATE_READY = 1;
        static final int STATE_LOADING = 2;

        private final View mContent;
        private final ProgressBar mProgressBar;
        private final TextView mHintView;

        FooterView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            mContent = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false);
            addView(mContent, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mProgressBar = (ProgressBar) findViewById(R.id.xlistview_footer_progressbar);
            mHintView = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
        }

        /**
         * Unlike the header, every call applies the state, even an unchanged one.
         */
        void setState(int state) {
            if (state == STATE_LOADING) {
                mHintView.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.INVISIBLE);
                mHintView.setVisibility(View.VISIBLE);
                mHintView.setText(state == STATE_READY
                        ? R.string.xlistview_footer_hint_ready
                        : R.string.xlistview_footer_hint_normal);
            }
        }

        void setBottomMargin(int height) {
            // A negative value leaves the current margin unchanged.
            if (height < 0) {
                return;
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContent.getLayoutParams();
            lp.bottomMargin = height;
            mContent.setLayoutParams(lp);
        }

        int getBottomMargin() {
            return ((LinearLayout.LayoutParams) mContent.getLayoutParams()).bottomMargin;
        }

        /** Collapses the footer to zero height (it stays in the list). */
        void hide() {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContent.getLayoutParams();
            // Height 0 and GONE together take the row's space away while the footer keeps its
            // place as the last position.
            lp.height = 0;
            mContent.setLayoutParams(lp);
            mContent.setVisibility(View.GONE);
        }

        void show() {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContent.getLayoutParams();
            // Restores the wrap-content height, undoing hide.
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mContent.setLayoutParams(lp);
            mContent.setVisibility(View.VISIBLE);
        }
    }
}
