/*
 * Tab strip that lays its inflated children side by side as equal-width tabs and draws a colored
 * bar under the selected one. onFinishInflate turns every child into a clickable tab and adds the
 * bar. A tab click calls setSelectedIndex, which stores the index, requests a layout so onLayout
 * marks the selected tab and moves the bar, and then notifies the listener stored by
 * setOnClickListener.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raltator.jobnowchina.R;

import java.util.ArrayList;

public class LinearTabLayout extends ViewGroup implements View.OnClickListener {
    private ArrayList<View> mItemViews = new ArrayList<>();
    private View mIndicator;
    private int mSelectedIndex = 0;
    protected OnClickListener mClickListener;


    public LinearTabLayout(Context context) {
        super(context);
        init(context, null);
    }

    public LinearTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    public LinearTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            // mIndicator is still null during this loop, so every inflated child becomes a tab and
            // the bar added below is never one.
            if (v == mIndicator) {
            } else {
                mItemViews.add(v);
                v.setOnClickListener(this);
                v.setClickable(true);
            }
        }
        if (mIndicator == null) {
            mIndicator = new ImageView(getContext());
            mIndicator.setBackgroundColor(getResources().getColor(R.color.common_red));
            // indicator高度默认为2dp
            int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0F, getResources().getDisplayMetrics());
            // The bar is 2 dp tall; its width on screen comes from onLayout, which sets it to the
            // selected tab's width.
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, h);
            addView(mIndicator, lp);
        }
        // Moved to the end of the child order so the bar is drawn over the tab it overlaps.
        bringChildToFront(mIndicator);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int h = getMeasuredHeight();
        int left = 0;
        for(int i=0; i< mItemViews.size(); i++){
            View v = mItemViews.get(i);
            int w = v.getMeasuredWidth();
            v.layout(left, 0, left + w, v.getMeasuredHeight());
            v.setSelected(i == mSelectedIndex);
            if (v.isSelected()) {
                // With 120 px tabs and index 1, the bar spans x 120 to 240 along the bottom edge.
                mIndicator.layout(left, h - mIndicator.getMeasuredHeight(), left + w, h);
            }
            left += w;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // There must be at least one tab, since the width is divided by their count; 360 px over 3
        // tabs gives 120 px each, at the full height.
        int w = getMeasuredWidth() / mItemViews.size();
        int h = getMeasuredHeight();
        for(int i=0; i< mItemViews.size(); i++) {
            LayoutParams lp = mItemViews.get(i).getLayoutParams();
            lp.width = w;
            lp.height = h;
        }
    }

    @Override
    public void onClick(View v) {
        setSelectedIndex(mItemViews.indexOf(v));
    }

    /**
     * The listener is stored instead of passed to the view, so it fires only when the selection
     * changes, receives this layout as the view, and reads the new tab from getSelectedIndex.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mClickListener = l;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void setSelectedIndex(int index) {
        if (mSelectedIndex != index) {
            mSelectedIndex = index;
            requestLayout();

            if(mClickListener != null){
                mClickListener.onClick(this);
            }
        }
    }

    public ArrayList<View> getItemViews() {
        // Returns the internal list itself, not a copy, so changes to it affect measuring and
        // layout.
        return mItemViews;
    }
}
