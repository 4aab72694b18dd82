/*
 * Keeps the tree as linked Node objects under a hidden root of level -1, plus a map from id to
 * node. Every public method resolves ids through getNode, where null means the root. Each mutation
 * changes the nodes and then calls changed, which drops the cached visible list and notifies
 * observers from a copied set. getVisibleList rebuilds the depth-first list lazily on the first
 * read after a change. The cache and observer set are transient, so after Java deserialization
 * they are null and are recreated on demand.
 */
package com.raltator.jobnowchina.ui.widget.treeview;

import android.database.DataSetObserver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * {@link TreeStateManager} that keeps the tree in memory. New nodes start expanded.
 *
 * @param <T> the node id type
 */
public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {

    private static final long serialVersionUID = 1L;

    /**
     * A node's level is its parent's level plus one, so top-level nodes get 0 under the root's -1.
     * Expanded starts true, so a new node's children are shown as soon as they are added.
     */
    private static class Node<T> implements Serializable {
        private static final long serialVersionUID = 1L;
        final T id;
        final Node<T> parent;
        final int level;
        final List<Node<T>> children = new ArrayList<>();
        boolean expanded = true;

        Node(T id, Node<T> parent, int level) {
            this.id = id;
            this.parent = parent;
            this.level = level;
        }
    }

    /**
     * Maps every id in the tree to its node. The root is not in the map, which is why getNode
     * handles null separately. addAfterChild relies on containsKey here to refuse a second
     * insertion of the same id.
     */
    private final Map<T, Node<T>> allNodes = new HashMap<>();
    /**
     * The hidden root has id null, no parent and level -1. Its expanded flag is never cleared,
     * because collapseChildren(null) collapses only its children, so top-level nodes are always
     * shown.
     */
    private final Node<T> topNode = new Node<>(null, null, -1);
    private transient List<T> visibleListCache;
    private transient Set<DataSetObserver> observers;

    private Node<T> getNode(T id) {
        if (id == null) {
            return topNode;
        }
        Node<T> node = allNodes.get(id);
        if (node == null) {
            throw new IllegalArgumentException("The node is not in the tree: " + id);
        }
        return node;
    }

    /**
     * A node is shown only when every ancestor, root included, is expanded. For A > B > C with B
     * collapsed, C is hidden while B is still shown. The root has no parent and so counts as
     * shown.
     */
    private boolean isShown(Node<T> node) {
        for (Node<T> p = node.parent; p != null; p = p.parent) {
            if (!p.expanded) {
                return false;
            }
        }
        return true;
    }

    @Override
    public synchronized TreeNodeInfo<T> getNodeInfo(T id) {
        Node<T> node = getNode(id);
        // withChildren comes from the current child list, so it is true even while those children
        // are hidden.
        return new TreeNodeInfo<>(id, node.level, !node.children.isEmpty(), isShown(node),
                node.expanded);
    }

    @Override
    public synchronized List<T> getChildren(T id) {
        List<T> ids = new ArrayList<>();
        for (Node<T> child : getNode(id).children) {
            ids.add(child.id);
        }
        return ids;
    }

    @Override
    public synchronized T getParent(T id) {
        Node<T> parent = getNode(id).parent;
        return parent == null ? null : parent.id;
    }

    @Override
    public synchronized int getLevel(T id) {
        return getNode(id).level;
    }

    @Override
    public synchronized void addAfterChild(T parent, T newChild, T afterChild) {
        if (newChild == null) {
            throw new IllegalArgumentException("A node id must not be null");
        }
        if (allNodes.containsKey(newChild)) {
            throw new IllegalArgumentException("The node is already in the tree: " + newChild);
        }
        Node<T> parentNode = getNode(parent);
        Node<T> node = new Node<>(newChild, parentNode, parentNode.level + 1);
        // The default index is the end of the list, and it stays there when afterChild is null or
        // is not a child of this parent. For children [A, B, C] with afterChild B, the index is 2,
        // which places the new node between B and C.
        int index = parentNode.children.size();
        if (afterChild != null) {
            for (int i = 0; i < parentNode.children.size(); i++) {
                if (parentNode.children.get(i).id.equals(afterChild)) {
                    index = i + 1;
                    break;
                }
            }
        }
        // The checks and the parent lookup all run before either structure changes, so a rejected
        // call leaves the tree untouched.
        parentNode.children.add(index, node);
        allNodes.put(newChild, node);
        changed();
    }

    @Override
    public synchronized void expandDirectChildren(T id) {
        // Only this node's flag is set and descendants keep their own flags, so a child collapsed
        // earlier stays collapsed.
        getNode(id).expanded = true;
        changed();
    }

    @Override
    public synchronized void collapseChildren(T id) {
        Node<T> node = getNode(id);
        // For the root, only its children are collapsed and the root stays expanded. For any other
        // node, the node and its whole subtree are marked collapsed, so expanding it later shows
        // only one level.
        if (node == topNode) {
            for (Node<T> child : topNode.children) {
                collapse(child);
            }
        } else {
            collapse(node);
        }
        changed();
    }

    private void collapse(Node<T> node) {
        node.expanded = false;
        for (Node<T> child : node.children) {
            collapse(child);
        }
    }

    @Override
    public synchronized List<T> getVisibleList() {
        // Returns the cached list itself rather than a copy, so all callers share it until the
        // next change clears it.
        if (visibleListCache == null) {
            List<T> list = new ArrayList<>();
            addVisible(topNode, list);
            visibleListCache = list;
        }
        return visibleListCache;
    }

    /**
     * This is a pre-order walk: each child is listed before its subtree, and a collapsed child's
     * subtree is skipped. For A (expanded) with A1 and B (collapsed) with B1, the result is [A,
     * A1, B].
     */
    private void addVisible(Node<T> node, List<T> out) {
        for (Node<T> child : node.children) {
            out.add(child.id);
            if (child.expanded) {
                addVisible(child, out);
            }
        }
    }

    @Override
    public synchronized int getVisibleCount() {
        return getVisibleList().size();
    }

    @Override
    public void refresh() {
        changed();
    }

    @Override
    public synchronized void registerDataSetObserver(DataSetObserver observer) {
        if (observers == null) {
            observers = new HashSet<>();
        }
        observers.add(observer);
    }

    @Override
    public synchronized void unregisterDataSetObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

    /**
     * The cache is cleared before observers run, so a getVisibleList call from onChanged gets a
     * rebuilt list. Observers are copied under the lock and called after this block, so
     * registering or unregistering during a callback does not affect the loop.
     */
    private void changed() {
        List<DataSetObserver> toNotify;
        synchronized (this) {
            visibleListCache = null;
            if (observers == null) {
                return;
            }
            toNotify = new ArrayList<>(observers);
        }
        for (DataSetObserver observer : toNotify) {
            observer.onChanged();
        }
    }

    @Override
    public synchronized String toString() {
        return "InMemoryTreeStateManager[nodes=" + allNodes.size() + ", visible="
                + getVisibleCount() + "]";
    }
}
