/*
 * Adapts a TreeStateManager's list of visible node ids to an Android list. Each row is a
 * horizontal LinearLayout tagged with this adapter, with an indicator ImageView at index 0 and the
 * subclass's node view at index 1; getView reuses such rows and lets updateView refill the node
 * view. Taps go to handleItemClick, which asks the manager to expand or collapse a node. The
 * observer registered in the constructor turns every manager change into notifyDataSetChanged, so
 * the list refreshes without the caller having to do so.
 */
package com.raltator.jobnowchina.ui.widget.treeview;

import android.app.Activity;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raltator.jobnowchina.R;

/**
 * List adapter over the shown nodes of a {@link TreeStateManager}. Each row is the subclass's node
 * view, indented by the node's level, behind an indicator that shows whether a node with
 * children is expanded. {@link TreeViewList} calls {@link #handleItemClick} on a tap, which
 * expands or collapses such a node; the list follows every change of the manager.
 *
 * @param <T> the node id type
 */
public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {

    private final Activity activity;
    private final TreeStateManager<T> treeStateManager;
    private final int numberOfLevels;
    private final int indentWidth;
    /**
     * When false, taps on expanded nodes do nothing, so the tree can only open.
     */
    private boolean collapsible = true;

    /**
     * Relays the manager's change events to the list.
     */
    private final DataSetObserver managerObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public AbstractTreeViewAdapter(Activity activity, TreeStateManager<T> treeStateManager,
                                   int numberOfLevels) {
        this.activity = activity;
        this.treeStateManager = treeStateManager;
        this.numberOfLevels = numberOfLevels;
        // 20dp converted to pixels for this display, used both as the indicator width and as the
        // indent step.
        this.indentWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                activity.getResources().getDisplayMetrics());
        treeStateManager.registerDataSetObserver(managerObserver);
    }

    /** Makes the view of a node (without indentation or indicator). */
    public abstract View getNewChildView(TreeNodeInfo<T> treeNodeInfo);

    /** Fills a view made by {@link #getNewChildView} with another node; returns the view. */
    public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo);

    public Activity getActivity() {
        return activity;
    }

    public TreeStateManager<T> getManager() {
        return treeStateManager;
    }

    void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    @Override
    public int getCount() {
        return treeStateManager.getVisibleCount();
    }

    /** The node id shown at {@code position}. */
    @Override
    public Object getItem(int position) {
        // Reads the manager's visible list on every call, so position must be below
        // getVisibleCount.
        return treeStateManager.getVisibleList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever nodes open or close.
        return position;
    }

    @SuppressWarnings("unchecked")
    private T getTreeId(int position) {
        return (T) getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeNodeInfo<T> nodeInfo = treeStateManager.getNodeInfo(getTreeId(position));
        LinearLayout row;
        View childView;
        // Only rows this adapter built are reused; the tag check rejects LinearLayouts that came
        // from elsewhere.
        if (convertView instanceof LinearLayout && convertView.getTag() == this) {
            row = (LinearLayout) convertView;
            childView = updateView(row.getChildAt(1), nodeInfo);
            // updateView may return a different view, which then replaces the old one at index 1
            // so the indicator stays at index 0.
            if (childView != row.getChildAt(1)) {
                row.removeViewAt(1);
                row.addView(childView, childLayoutParams());
            }
        } else {
            row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setTag(this);
            ImageView indicator = new ImageView(activity);
            indicator.setScaleType(ImageView.ScaleType.CENTER);
            row.addView(indicator, new LinearLayout.LayoutParams(indentWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            childView = getNewChildView(nodeInfo);
            row.addView(childView, childLayoutParams());
        }
        // The level is clamped to 0 through numberOfLevels - 1. With 3 levels, a node at level 5
        // is indented 2 × 20dp, the same as level 2.
        int level = Math.max(0, Math.min(nodeInfo.getLevel(), numberOfLevels - 1));
        row.setPadding(level * indentWidth, 0, 0, 0);
        ImageView indicator = (ImageView) row.getChildAt(0);
        if (nodeInfo.isWithChildren()) {
            indicator.setVisibility(View.VISIBLE);
            indicator.setImageResource(nodeInfo.isExpanded()
                    ? R.drawable.treeview_expanded : R.drawable.treeview_collapsed);
        } else {
            // INVISIBLE rather than GONE, so leaves keep the indicator's width and line up with
            // their siblings.
            indicator.setVisibility(View.INVISIBLE);
        }
        return row;
    }

    private static LinearLayout.LayoutParams childLayoutParams() {
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
    }

    /**
     * A tap on the row of node {@code id}: a node with children expands, or collapses when it is
     * expanded and the list is collapsible. Subclasses handle leaves.
     */
    public void handleItemClick(View view, Object id) {
        @SuppressWarnings("unchecked")
        T treeId = (T) id;
        TreeNodeInfo<T> info = treeStateManager.getNodeInfo(treeId);
        // Leaves are ignored here; a subclass can override this method to handle them.
        if (!info.isWithChildren()) {
            return;
        }
        if (info.isExpanded()) {
            // When the list is not collapsible, an expanded node stays open.
            if (collapsible) {
                treeStateManager.collapseChildren(treeId);
            }
        } else {
            // Calls to the manager change the visible list, and the observer then refreshes the
            // rows.
            treeStateManager.expandDirectChildren(treeId);
        }
    }
}
