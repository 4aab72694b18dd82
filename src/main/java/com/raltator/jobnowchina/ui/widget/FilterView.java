/*
 * Builds in code a vertical drop-down: a height-capped ListView of Tag rows above a dimmed mask
 * that fills the rest. showWhat picks a cached list or a new one for each filter. The two
 * server-backed lists are fetched through JSHttp on first open and cached only after a successful
 * answer; loaded swaps one in if the same filter is still open. mShowing and mCurrent, set by
 * showWhat, tell loaded which filter is open and tell the adapter which row to highlight. Every
 * close goes through close, which hides the view and optionally reports it.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.http.JSHttp;
import com.raltator.jobnowchina.model.Resp;
import com.raltator.jobnowchina.model.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * The drop-down under a job list's filter tabs. {@link #showWhat(int, int, Tag)} opens the
 * choices of one filter: {@link #FILTER_JOB_TYPE} (the top job categories from the server),
 * {@link #FILTER_AREA} (the areas of the current city from the server) or {@link #FILTER_SORT}
 * (fixed sort orders: id 0 newest, 1 nearest, 2 best paid). The first two lists start with an
 * "all" entry whose id is {@link #ID_ALL}. Picking an entry closes the drop-down and reports it
 * through {@link OnFiltListener#onFiltResult(Tag)}; every close is reported through
 * {@link OnFiltListener#onFiltDismiss()}.
 */
public class FilterView extends LinearLayout {

    /**
     * These constants are also the keys of mChoices.
     */
    public static final int FILTER_JOB_TYPE = 101;
    public static final int FILTER_AREA = 102;
    public static final int FILTER_SORT = 103;
    /** Id of the "all" entry, which stands for no filter. */
    public static final int ID_ALL = -11;

    public interface OnFiltListener {
        /** An entry was picked (the drop-down has closed). */
        void onFiltResult(Tag tag);

        /** The drop-down has closed. */
        void onFiltDismiss();

        /** Its choices are being fetched from the server. */
        void onLoading();

        /** The fetch has ended, with or without choices. */
        void onLoadFinish();
    }

    /**
     * Must be set before a job-type or area list is opened, because load and its answers call it
     * without a null check.
     */
    private OnFiltListener mListener;
    private ListView mListView;
    private final ItemAdapter mAdapter = new ItemAdapter();
    /** Loaded choices per filter. */
    private final SparseArray<List<Tag>> mChoices = new SparseArray<List<Tag>>();
    /**
     * The filter opened last; loaded compares it to decide whether a late answer may replace the
     * visible list.
     */
    private int mShowing;
    /**
     * A screen-based cap on the list height, computed once here in init.
     */
    private int mMaxListHeight;
    /**
     * Compared by id in getView; null highlights no row, not even "all".
     */
    private Tag mCurrent;

    public FilterView(Context context) {
        super(context);
        init(context);
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        Resources res = context.getResources();
        mListView = new ListView(context);
        mListView.setBackgroundColor(res.getColor(R.color.widget_sheet_bg));
        mListView.setDivider(new ColorDrawable(res.getColor(R.color.widget_divider)));
        mListView.setDividerHeight(1);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tag tag = mAdapter.getItem(position);
                // close(false) hides the view without reporting, because onFiltDismiss is sent
                // right after the result; the listener thus gets onFiltResult before
                // onFiltDismiss, and each only once.
                close(false);
                if (mListener != null) {
                    mListener.onFiltResult(tag);
                    mListener.onFiltDismiss();
                }
            }
        });
        // The list takes at most about 60% of the screen; the dimmed rest closes the drop-down.
        mMaxListHeight = (int) (res.getDisplayMetrics().heightPixels * 0.6f);
        // The WRAP_CONTENT height here is replaced in onMeasure by the list's measured height.
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        View mask = new View(context);
        mask.setBackgroundColor(res.getColor(R.color.widget_mask));
        mask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close(true);
            }
        });
        // A height of 0 with weight 1 makes the mask take all the height the list leaves over.
        addView(mask, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        // Starts hidden; only showWhat makes it visible.
        setVisibility(GONE);
    }

    public void setListener(OnFiltListener listener) {
        mListener = listener;
    }

    /**
     * Opens the choices of one filter, marking the current one. Asking again for the filter that
     * is open closes the drop-down instead.
     *
     * @param what     FILTER_JOB_TYPE, FILTER_AREA or FILTER_SORT
     * @param previous the filter opened last (0 for none)
     * @param current  the entry now chosen for this filter, or null
     */
    public void showWhat(int what, int previous, Tag current) {
        // Works as a toggle: a second tap on the open filter's tab closes the drop-down and
        // reports it, while a different filter replaces the list without closing.
        if (what == previous && getVisibility() == VISIBLE) {
            close(true);
            return;
        }
        mShowing = what;
        mCurrent = current;
        List<Tag> choices = mChoices.get(what);
        // On the first area open, for example, nothing is cached, so the adapter gets a temporary
        // "all"-only list that is not stored and a fetch starts; opening area again before the
        // answer starts another fetch.
        if (choices == null) {
            choices = new ArrayList<Tag>();
            if (what == FILTER_SORT) {
                choices.add(new Tag(0, getContext().getString(R.string.widget_filter_sort_new)));
                choices.add(new Tag(1, getContext().getString(R.string.widget_filter_sort_near)));
                choices.add(new Tag(2, getContext().getString(R.string.widget_filter_sort_salary)));
                // The sort list needs no server, so it is cached at once and later opens reuse the
                // same Tag objects.
                mChoices.put(what, choices);
            } else {
                // Until the server answers, only "all" is offered.
                choices.add(allTag());
                load(what);
            }
        }
        mAdapter.setItems(choices);
        setVisibility(VISIBLE);
    }

    /** Whether the drop-down is open. */
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /** Closes the drop-down (reported through onFiltDismiss). */
    public void dismiss() {
        // Does nothing when already hidden, so onFiltDismiss is not reported for a drop-down that
        // was not open.
        if (isShowing()) {
            close(true);
        }
    }

    private void close(boolean report) {
        setVisibility(GONE);
        if (report && mListener != null) {
            mListener.onFiltDismiss();
        }
    }

    private Tag allTag() {
        return new Tag(ID_ALL, getContext().getString(R.string.widget_filter_all));
    }

    private void load(final int what) {
        mListener.onLoading();
        JSHttp http = new JSHttp();
        if (what == FILTER_JOB_TYPE) {
            // tagId -1 asks for the top-level job categories.
            http.putToBody("tagId", "-1").putToBody("appType", 0);
            http.post("/enterprise/base/commonTagQuery", Resp.NewTagListResp.class, new JSHttp.PostResponseListener() {
                @Override
                public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                    // onLoadFinish comes first on every answer, success or not, so the listener's
                    // loading state always ends.
                    mListener.onLoadFinish();
                    if (response.success) {
                        // A failed answer leaves the temporary "all"-only list on screen.
                        loaded(what, ((Resp.NewTagListResp) response).list);
                    }
                }
            });
        } else if (what == FILTER_AREA) {
            http.putToBody("paramType", "CITYAREA");
            http.post("/common/systemParam", Resp.AreaListResp.class, new JSHttp.PostResponseListener() {
                @Override
                public void onPostResponse(JSHttp http, JSHttp.ApiResponse response) {
                    mListener.onLoadFinish();
                    if (response.success) {
                        loaded(what, ((Resp.AreaListResp) response).list);
                    }
                }
            });
        }
    }

    private void loaded(int what, List<Tag> tags) {
        // A new list is built with "all" first and the server list is not modified; three areas
        // answered give four rows, with "all" at position 0.
        List<Tag> choices = new ArrayList<Tag>();
        choices.add(allTag());
        if (tags != null) {
            choices.addAll(tags);
        }
        mChoices.put(what, choices);
        // The answer is cached whatever is open, but the visible list changes only if this filter
        // is still open; otherwise the next showWhat picks up the cache.
        if (mShowing == what && isShowing()) {
            mAdapter.setItems(choices);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The list is as tall as its rows, but leaves at least 30% of this view to the dimmed area.
        int limit = mMaxListHeight;
        // For example, a 2000 px screen gives a cap of 1200; in a 1500 px view the limit becomes
        // min(1200, 1050) = 1050, so a 500 px list keeps 500 px and a 1400 px list is held to 1050
        // and scrolls. An UNSPECIFIED or zero height leaves the screen cap alone.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && height > 0) {
            limit = Math.min(limit, (int) (height * 0.7f));
        }
        mListView.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST));
        // Writing the measured height into the layout params makes the LinearLayout pass give the
        // list exactly that height and give the rest to the mask.
        mListView.getLayoutParams().height = mListView.getMeasuredHeight();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private class ItemAdapter extends BaseAdapter {
        private List<Tag> mItems = new ArrayList<Tag>();

        void setItems(List<Tag> items) {
            // The list is shared, not copied: the adapter shows the same list object that mChoices
            // holds.
            mItems = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Tag getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids; Tag ids are used only for the highlight.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are TextViews that are already styled, so the styling below runs only
            // for new rows and only the text and colour are set each time.
            TextView tv = (TextView) convertView;
            Resources res = getResources();
            if (tv == null) {
                tv = new TextView(getContext());
                tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        res.getDimensionPixelSize(R.dimen.widget_item_height)));
                tv.setGravity(Gravity.CENTER_VERTICAL);
                int pad = res.getDimensionPixelSize(R.dimen.widget_padding);
                tv.setPadding(pad, 0, pad, 0);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                StateListDrawable bg = new StateListDrawable();
                bg.addState(new int[]{android.R.attr.state_pressed},
                        new ColorDrawable(res.getColor(R.color.widget_sheet_pressed)));
                // StateListDrawable uses the first state that matches, so pressed must be added
                // first; this empty state matches everything else and leaves rows transparent.
                bg.addState(new int[0], new ColorDrawable(0));
                tv.setBackgroundDrawable(bg);
            }
            Tag tag = getItem(position);
            tv.setText(tag.getName());
            boolean chosen = mCurrent != null && mCurrent.getId() == tag.getId();
            tv.setTextColor(res.getColor(chosen ? R.color.widget_accent : R.color.widget_text));
            return tv;
        }
    }
}
