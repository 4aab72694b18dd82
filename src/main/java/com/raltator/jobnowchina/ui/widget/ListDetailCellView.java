/*
 * Builds one list row by inflating view_list_detail_cell into itself and keeping its four child
 * views. Callers fill the row through the returned title, detail and value TextViews and show or
 * hide the arrow. init must run from every constructor, since the getters return the fields it
 * sets.
 */
package com.raltator.jobnowchina.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltator.jobnowchina.R;

/**
 * A list row with a title and a smaller detail line under it on the left, a value on the right
 * and an optional arrow.
 */
public class ListDetailCellView extends LinearLayout {

    private TextView mTitleView;
    private TextView mDetailView;
    private TextView mTextView;
    private ImageView mArrowView;

    public ListDetailCellView(Context context) {
        super(context);
        init(context);
    }

    public ListDetailCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Orientation and centered gravity are set before inflating. Because attachToRoot is true, the
     * layout's children become direct children of this row. The casts in findViewById assume those
     * ids exist with these view types.
     */
    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_list_detail_cell, this, true);
        mTitleView = (TextView) findViewById(R.id.cell_title);
        mDetailView = (TextView) findViewById(R.id.cell_detail);
        mTextView = (TextView) findViewById(R.id.cell_text);
        mArrowView = (ImageView) findViewById(R.id.cell_arrow);
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public TextView getDetailView() {
        return mDetailView;
    }

    public TextView getTextView() {
        return mTextView;
    }

    /** View.VISIBLE, INVISIBLE or GONE for the arrow at the right end. */
    public void setArrowVisible(int visibility) {
        mArrowView.setVisibility(visibility);
    }
}
