/*
 * Wraps a TreeStateManager and remembers the last added id, so a sequential add can find its
 * parent by walking up from that node. Both ways of adding go through addRelation, which keeps
 * lastAddedId current.
 */
package com.raltator.jobnowchina.ui.widget.treeview;

/**
 * Fills a {@link TreeStateManager}: by explicit parent/child relations, or node after node with
 * levels (a node of level n goes under the last added node of level n - 1).
 *
 * @param <T> the node id type
 */
public class TreeBuilder<T> {

    private final TreeStateManager<T> manager;
    /**
     * Null until the first add; after that, the id passed to the most recent addRelation,
     * including direct calls.
     */
    private T lastAddedId;

    public TreeBuilder(TreeStateManager<T> manager) {
        this.manager = manager;
    }

    /** Adds {@code child} as the last child of {@code parent} (null: a top-level node). */
    public synchronized void addRelation(T parent, T child) {
        manager.addAfterChild(parent, child, null);
        lastAddedId = child;
    }

    /**
     * Adds a node after the last added one: level 0 is top level, and any other level must be at
     * most one deeper than the last added node.
     */
    public synchronized void sequentiallyAddNextNode(T id, int level) {
        if (level < 0) {
            throw new IllegalArgumentException("Negative level " + level);
        }
        if (lastAddedId == null) {
            if (level != 0) {
                throw new IllegalArgumentException("The first node must be at level 0, not " + level);
            }
            addRelation(null, id);
            return;
        }
        int lastLevel = manager.getLevel(lastAddedId);
        if (level > lastLevel + 1) {
            throw new IllegalArgumentException("Level " + level + " skips a level after "
                    + lastLevel);
        }
        T parent = lastAddedId;
        // Walks up from the last added node until it reaches a node shallower than the new level.
        // If the last node is at level 2 and the new level is 1, the walk goes up twice and the
        // level-0 ancestor becomes the parent. A new level 0 walks past the top to null, making a
        // top-level node.
        while (parent != null && manager.getLevel(parent) >= level) {
            parent = manager.getParent(parent);
        }
        addRelation(parent, id);
    }
}
