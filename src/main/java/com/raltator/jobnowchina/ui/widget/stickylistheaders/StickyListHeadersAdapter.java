/*
 * Declares the library adapter's two header methods again in the app's package so that app code
 * can name this type; implementing it also satisfies the library's interface.
 */
package com.raltator.jobnowchina.ui.widget.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter of a {@link StickyListHeadersListView}: rows plus a header per group of rows
 * (Emil Sjölander's StickyListHeaders, se.emilsjolander:stickylistheaders). Consecutive rows with
 * the same header id share one header.
 */
public interface StickyListHeadersAdapter extends se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {

    /**
     * convertView may be an earlier header view offered for reuse.
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    long getHeaderId(int position);
}
