/*
 * An immutable value object that the state manager fills from a node at the moment of the call.
 * Later expanding, collapsing or adding children does not update an instance already handed out,
 * so callers fetch a fresh one when they need the current state.
 */
package com.raltator.jobnowchina.ui.widget.treeview;

/**
 * A snapshot of one tree node: its id, level (0 for top-level nodes), whether it has children,
 * whether it is shown and whether its children are shown.
 *
 * @param <T> the node id type
 */
public class TreeNodeInfo<T> {
    private final T id;
    private final int level;
    /**
     * True when the node had at least one child when the snapshot was built, whether or not those
     * children are shown.
     */
    private final boolean withChildren;
    private final boolean visible;
    private final boolean expanded;

    public TreeNodeInfo(T id, int level, boolean withChildren, boolean visible, boolean expanded) {
        this.id = id;
        this.level = level;
        this.withChildren = withChildren;
        this.visible = visible;
        this.expanded = expanded;
    }

    public T getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public boolean isWithChildren() {
        return withChildren;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public String toString() {
        return "TreeNodeInfo[id=" + id + ", level=" + level + ", withChildren=" + withChildren
                + ", visible=" + visible + ", expanded=" + expanded + "]";
    }
}
