/*
 * A thin subclass of the library's list view that passes its three constructors straight through,
 * so layouts and code can refer to it by this package's name. It adds no behaviour.
 */
package com.raltator.jobnowchina.ui.widget.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A list whose group headers stick to the top while their rows scroll: Emil Sjölander's
 * StickyListHeadersListView (se.emilsjolander:stickylistheaders), in the package the app uses.
 * setAdapter, addHeaderView, getHeaderViewsCount, setAreHeadersSticky,
 * setDrawingListUnderStickyHeader, setOnItemClickListener and setSelection are the library's.
 */
public class StickyListHeadersListView extends se.emilsjolander.stickylistheaders.StickyListHeadersListView {

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    /**
     * This is the constructor that layout inflation calls.
     */
    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
