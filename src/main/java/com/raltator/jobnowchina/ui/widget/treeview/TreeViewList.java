/*
 * Installs its own item click listener on the ListView once, in init, and keeps the caller's
 * listener in a separate field. As a result, tree handling always runs first and the caller's
 * listener second. setAdapter keeps the adapter only if it is an AbstractTreeViewAdapter and
 * passes it the stored collapsible flag, so the flag may be set before or after the adapter.
 */
package com.raltator.jobnowchina.ui.widget.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView for an {@link AbstractTreeViewAdapter}: a tap on a row goes to the adapter's
 * {@link AbstractTreeViewAdapter#handleItemClick} (expand, collapse, or the subclass's handling),
 * then to any item click listener set on the list.
 */
public class TreeViewList extends ListView {

    private AbstractTreeViewAdapter<?> treeAdapter;
    /**
     * Stored here as well as in the adapter so that a value set before setAdapter is applied when
     * the adapter arrives.
     */
    private boolean collapsible = true;
    private OnItemClickListener userItemClickListener;

    public TreeViewList(Context context) {
        super(context);
        init();
    }

    public TreeViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TreeViewList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header views first, and subtracting them gives the adapter
                // index. With one header, a tap at position 3 is item 2. A tap on a header or
                // footer gives an index out of range and skips tree handling.
                int index = position - getHeaderViewsCount();
                if (treeAdapter != null && index >= 0 && index < treeAdapter.getCount()) {
                    treeAdapter.handleItemClick(view, treeAdapter.getItem(index));
                }
                if (userItemClickListener != null) {
                    // The caller's listener receives the raw list position, headers included.
                    userItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Overridden so a caller cannot replace the internal listener; the caller's listener is
        // called from it instead.
        userItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any other adapter is still shown, but taps on its rows then reach only the caller's
        // listener.
        treeAdapter = adapter instanceof AbstractTreeViewAdapter
                ? (AbstractTreeViewAdapter<?>) adapter : null;
        if (treeAdapter != null) {
            treeAdapter.setCollapsible(collapsible);
        }
        super.setAdapter(adapter);
    }

    /** Whether a tap on an expanded node collapses it. */
    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
        if (treeAdapter != null) {
            treeAdapter.setCollapsible(collapsible);
        }
    }
}
