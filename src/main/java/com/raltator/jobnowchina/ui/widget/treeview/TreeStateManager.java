/*
 * Defines the contract between the tree widgets and the tree data. Builders add nodes through
 * addAfterChild, and readers use getVisibleList and getNodeInfo to draw rows. Expand and collapse
 * calls change which ids that list holds. In the in-memory implementation, each change and each
 * refresh notifies the registered DataSetObservers.
 */
package com.raltator.jobnowchina.ui.widget.treeview;

import android.database.DataSetObserver;

import java.io.Serializable;
import java.util.List;

/**
 * Holds a tree of node ids and which nodes are expanded, and gives the list of nodes currently
 * shown (depth first, a node's children only while it is expanded). It is Serializable so a screen
 * can keep it in its saved state; observers are not saved.
 *
 * @param <T> the node id type; each id may be in the tree once
 */
public interface TreeStateManager<T> extends Serializable {

    /** Info of a node in the tree. */
    TreeNodeInfo<T> getNodeInfo(T id);

    /** The children of a node, or the top-level nodes for null. */
    List<T> getChildren(T id);

    /** The parent of a node, or null for a top-level node. */
    T getParent(T id);

    /** The level of a node: 0 for top-level nodes. */
    int getLevel(T id);

    /** Adds {@code newChild} under {@code parent} (null: top level) after {@code afterChild}
     *  (null: as the last child). */
    void addAfterChild(T parent, T newChild, T afterChild);

    /** Shows the children of a node. */
    void expandDirectChildren(T id);

    /** Hides the children of a node and collapses its descendants; null collapses every node. */
    void collapseChildren(T id);

    /** The ids shown, in display order. */
    List<T> getVisibleList();

    /**
     * The size of getVisibleList, which is the number of rows to show.
     */
    int getVisibleCount();

    /** Tells the observers that node data changed (e.g. a node's selection). */
    void refresh();

    /**
     * A registered observer receives onChanged after structure or expansion changes and on
     * refresh.
     */
    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
