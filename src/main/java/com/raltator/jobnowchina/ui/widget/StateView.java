/*
 * Shows a vertical timeline of JobState entries in a scrolling view, with a no-data placeholder
 * until a list arrives. setDataSource stores the list and fillView clears the container, then
 * inflates one row per entry with title, formatted time, optional description, rating, tags and
 * image grid. The first row gets a red marker and the last a stretching spacer. addHeader puts a
 * view above the rows, but a later setDataSource clears it, so headers go in after the data.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.adapter.ImageGridAdapter;
import com.raltator.jobnowchina.model.JobState;
import com.raltator.jobnowchina.ui.activity.common.ImageDetailActivity;
import com.raltator.jobnowchina.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StateView extends ScrollView {

    private Context context;
    private LinearLayout llContainer;
    private List<JobState> dataSource;

    public StateView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        init(context);
    }

    public StateView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    /**
     * MATCH_PARENT on the container plus setFillViewport(true) stretches it to the viewport
     * height, so the placeholder fills the screen instead of wrapping its content.
     */
    private void init(Context context) {
        llContainer = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        llContainer.setOrientation(LinearLayout.VERTICAL);
        llContainer.setBackgroundResource(R.color.white);
        llContainer.setLayoutParams(params);
        emptyView();
        addView(llContainer);
        setFillViewport(true);
    }

    /**
     * Only init calls this, so the placeholder shows only until the first setDataSource.
     */
    private void emptyView() {
        llContainer.removeAllViews();
        View no_data_view = LayoutInflater.from(context).inflate(
                R.layout.view_no_data, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        llContainer.addView(no_data_view, lp);
    }

    /**
     * Rebuilds every row from scratch on each call. Needs a non-null dataSource; an empty list
     * clears the container, placeholder included, and adds no rows.
     */
    private void fillView() {
        llContainer.removeAllViews();
        int length = dataSource.size();
        for (int i = 0; i < length; i++) {
            final JobState state = dataSource.get(i);
            LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(context)
                    .inflate(R.layout.view_line_status_item, null);
            TimeLineMarker marker = (TimeLineMarker) itemLayout.findViewById(R.id.time_line);
            LinearLayout ll = (LinearLayout) itemLayout.findViewById(R.id.ll_rightlayout);
            TextView tv_title = (TextView) itemLayout.findViewById(R.id.tv_title);
            TextView tv_time = (TextView) itemLayout.findViewById(R.id.tv_time);
            TextView tv_descrip = (TextView) itemLayout.findViewById(R.id.tv_descrip);
            RatingView rating = (RatingView) itemLayout.findViewById(R.id.rating);
            FlowLayout tag_names = (FlowLayout) itemLayout.findViewById(R.id.tag_names);
            // Rating and tags appear together only when tag names are present; a comma list such
            // as "a,b" becomes the two tags "a" and "b".
            if(!TextUtils.isEmpty(state.getTagNames())){
                rating.setVisibility(View.VISIBLE);
                tag_names.setVisibility(View.VISIBLE);
                rating.setRate(state.getScore());
                tag_names.addDisplayAll(new ArrayList<>(Arrays.asList(state.getTagNames().split(","))), R.drawable.circle_corner,R.color.cell_other);
            }
            final JGridView imgsView = (JGridView) itemLayout.findViewById(R.id.ll_imgs);
            // The grid's adapter is read at click time, and one is set below only for rows with
            // images; its whole list goes out as URLS with the tapped position as INDEX.
            imgsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(App.getInstance(), ImageDetailActivity.class);
                    intent.putExtra("URLS", (ArrayList) ((ImageGridAdapter) imgsView.getAdapter()).getList());
                    intent.putExtra("INDEX", position);
                    getContext().startActivity(intent);
                }
            });

            tv_title.setText(state.getActionStr());
            tv_time.setText(DisplayUtils.formatDate(state.getCreateTime(), "yyyy-MM-dd HH:mm"));
            if (!TextUtils.isEmpty(state.getStuffDescription())) {
                tv_descrip.setVisibility(View.VISIBLE);
                tv_descrip.setText(state.getStuffDescription());
            }
            // The grid is shown only when images exist; "x.jpg,y.jpg" splits into two URLs for the
            // adapter.
            if (!TextUtils.isEmpty(state.getStuffImages())) {
                List<String> imgs = Arrays.asList(state.getStuffImages().split("\\,"));
                imgsView.setVisibility(VISIBLE);
                ImageGridAdapter adapter = new ImageGridAdapter(context);
                imgsView.setAdapter(adapter);
                adapter.add(imgs);
                adapter.reload();
            }
            // A one-entry list takes both this branch and the last-row branch.
            if (i == 0) {
                marker.setLineOne(true);
                marker.setCircleRedColor();
            }
            if(i==length-1){
                // stretching spacer at the bottom of the last item's right column
                View view = new View(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)getResources().getDimension(R.dimen.common_margin_top));
                // Height 0 with weight 1 makes the spacer take the leftover height of ll instead
                // of the fixed size given to the constructor; the bottom margin keeps that size as
                // a gap below.
                lp.weight = 1;
                lp.height = 0;
                lp.bottomMargin = (int)getResources().getDimension(R.dimen.common_margin_top);
                lp.width = LayoutParams.MATCH_PARENT;
                ll.addView(view,lp);
            }
            llContainer.addView(itemLayout);
        }
    }

    /**
     * Replaces everything shown, including a header added earlier, because fillView removes all
     * views first.
     */
    public void setDataSource(List<JobState> dataSource) {
        this.dataSource = dataSource;
        fillView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After the normal measure the size is overwritten with the raw spec sizes, so the view
        // takes the full width and height offered, whatever its content.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    /** How many steps the screen has moved the state on locally (nextState). */
    private int state;

    /** Moves the local state one step on. */
    public void nextState() {
        state++;
    }

    /**
     * The items of the current state (a copy of the data source, empty when none is set yet), to
     * be handed back to setDataSource.
     */
    public List<JobState> getStateDrawableList() {
        return dataSource == null ? new ArrayList<JobState>() : new ArrayList<JobState>(dataSource);
    }

    /** Lays the timeline out and draws it again. */
    public void refresh() {
        llContainer.requestLayout();
        invalidate();
    }

    /**
     * A null header is ignored; index 0 puts the header above the rows.
     */
    public void addHeader(View viewHeader) {
        if (viewHeader != null) {
            llContainer.addView(viewHeader, 0);
        }
    }
}
