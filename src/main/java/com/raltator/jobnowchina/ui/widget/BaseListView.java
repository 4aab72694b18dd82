/*
 * A pull-to-refresh list built on XListView that keeps a page counter for paged loading and shows
 * a no-data view when the adapter holds few items. Refresh resets the page to PAGE_START and
 * load-more advances it, each calling the LoadingListener after a 300 ms delay; the listener reads
 * getPage() to fetch data and calls onLoadEnd when done. An adapter observer calls onDataChanged
 * on each change, which toggles the tip view inserted beside the list in its parent.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.ui.widget.xlist.XListView;
import com.raltator.jobnowchina.util.AppUtils;

import java.lang.ref.WeakReference;

public class BaseListView extends XListView {
    /**
     * Current page, starting at PAGE_START; changed only by the refresh and load-more callbacks
     * and by resetPage.
     */
    int page = PAGE_START;
    /**
     * Time of the previous onLoadEnd, 0 until the first one; getTime reads and then overwrites it.
     */
    private long lastRefreshTime;

    public BaseListView(Context c) {
        super(c);
        init();
    }

    public BaseListView(Context c, AttributeSet attrs) {
        super(c, attrs);
        init();
    }

    public BaseListView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        init();
    }

    private void init() {

    }

    private DataChangeObsever dataChangeObsever;

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Only the first non-null adapter is observed; a later setAdapter keeps the old observer
        // and does not register with the new adapter.
        if (dataChangeObsever == null && adapter != null) {
            dataChangeObsever = new DataChangeObsever(this);
            adapter.registerDataSetObserver(dataChangeObsever);
        }
    }

    private int nodataIcon = 0;
    private String nodataText = "";
    /**
     * Must be called before the list is attached, since the tip view is built once in
     * onAttachedToWindow; an icon and non-empty text are both needed for either to apply.
     */
    public void setNodataStyle(int drawableId, String textResId){
        nodataIcon = drawableId;
        nodataText = textResId;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The tip view is created once and inserted into the parent directly after this list, full
        // size and hidden until onDataChanged shows it; this needs the parent to be a ViewGroup.
        if (dataTipView == null) {
            ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View v = View.inflate(getContext(), R.layout.view_no_data, null);
            if (nodataIcon>0 && !TextUtils.isEmpty(nodataText)){
                TextView tv = (TextView) v.findViewById(R.id.textView44);
                tv.setText(nodataText);
                tv.setCompoundDrawablesWithIntrinsicBounds(0, nodataIcon, 0, 0);
            }

            ViewGroup vg = (ViewGroup) getParent();
            for (int i = 0; i < vg.getChildCount(); i++) {
                View ch = vg.getChildAt(i);
                if (ch == this) {
                    vg.addView(v, i + 1, vlp);
                    break;
                }
            }

            v.setVisibility(View.GONE);
            dataTipView = v;
        }

    }

    /**
     * Works on the parent's last child, apart from dataTipView: showing appends a new no-data view
     * at the end of the parent, and hiding removes the last child unless it is a ListView.
     */
    public void setNodataView(boolean isShow) {
        if (isShow) {
            ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View v = View.inflate(getContext(), R.layout.view_no_data, null);
            ViewGroup vg = (ViewGroup) getParent();
            vg.addView(v, vlp);
        } else {
            ViewGroup vg = (ViewGroup) getParent();
            View lastView = ((ViewGroup)getParent()).getChildAt(vg.getChildCount() - 1);
            if (!(lastView instanceof ListView)){//最后一个view不是listview，则是dataTipView
                vg.removeView(lastView);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private View dataTipView;

    public void onDataChanged() {
        if (dataTipView != null) {
            // Visible when the adapter has 2 items or fewer; with 3 or more the tip becomes
            // INVISIBLE.
            dataTipView.setVisibility(getAdapter().getCount() > 2 ? View.INVISIBLE : View.VISIBLE);
            Log.i(getClass().getSimpleName(), "c=" + getAdapter().getCount() + "|v=" + dataTipView.getVisibility());
        }
    }

    public void stopLoad() {
        super.stopLoadMore();
    }

    public void stopRefresh(){
        super.stopRefresh();
    }

    /**
     * Stops both the refresh and load-more indicators, stamps the header time, and disables
     * pull-to-load once the last page was reached.
     */
    public void onLoadEnd(boolean reachEnd) {
        super.stopRefresh();
        super.stopLoadMore();

        setRefreshTime(getTime());
        if (reachEnd) {
            setPullLoadEnable(false);
        } else {
            setPullLoadEnable(true);
        }
    }

    /**
     * Describes the time since the previous call and then records now, so each onLoadEnd labels
     * the gap since the one before. The first call gives not_update and under a minute gives
     * just_now; 5 minutes gives 300000 / ONE_MINUTE = 5 plus min_ago; under a day gives hours;
     * otherwise the previous time as a date.
     */
    private String getTime() {
        long now = System.currentTimeMillis();
        long f = now - lastRefreshTime;
        String str = (lastRefreshTime == 0)
                ?getResources().getString(R.string.not_update)
                :(f < ONE_MINUTE)
                ?getResources().getString(R.string.just_now)
                :(f < ONE_HOUR)
                ?"" + (f / ONE_MINUTE) + getResources().getString(R.string.min_ago)
                :(f < ONE_DAY)
                ?"" + (f / ONE_HOUR) + getResources().getString(R.string.hour_ago)
                :AppUtils.formatTime(lastRefreshTime, "MM-dd hh:mm");
        lastRefreshTime = now;
        return str;
    }

    public static final long ONE_MINUTE = 60 * 1000;
    public static final long ONE_HOUR = 60 * ONE_MINUTE;
    public static final long ONE_DAY = 24 * ONE_HOUR;
    /**
     * A month is taken as 30 days, so a year here is 360 days.
     */
    public static final long ONE_MONTH = 30 * ONE_DAY;
    public static final long ONE_YEAR = 12 * ONE_MONTH;

    public static final int PAGE_START = 1;
    public static final int PAGE_SIZE = 10;

    public int getPage(){
        return page;
    }

    public void resetPage(){
        page = PAGE_START;
    }

    LoadingListener mListener;
    public void setLoadingListener(LoadingListener listener){
        this.mListener = listener;
        super.setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {

                // Both callbacks change page inside the delayed runnable, so page is updated just
                // before onStartLoad runs, 300 ms after the gesture.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = PAGE_START;
                        if (mListener!=null) {
                            mListener.onStartLoad();
                        }
                    }
                }, 300);
            }

            @Override
            public void onLoadMore() {

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page+=1;
                        if (mListener!=null) {
                            mListener.onStartLoad();
                        }
                    }
                }, 300);
            }
        });
    }

    public static interface LoadingListener{
        public void onStartLoad();
    }

    class DataChangeObsever extends DataSetObserver {

        /**
         * Held weakly so the adapter's observer list does not keep the list view alive.
         */
        WeakReference<BaseListView> listView;

        public DataChangeObsever(BaseListView lv) {
            listView = new WeakReference<BaseListView>(lv);
        }

        @Override
        public void onChanged() {
            super.onChanged();
            listView.get().onDataChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }
    }

}
