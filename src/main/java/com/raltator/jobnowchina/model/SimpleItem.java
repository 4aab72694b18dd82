/*
 * Tree node for selectable entries: each item holds child items, a checked flag and a saved copy
 * of that flag. commit stores the current checked state and rollback restores it, so a caller
 * commits before letting selections change. Both act on this node only, not its children.
 * allChecked walks depth-first from this node and collects every checked item, this node included.
 */
package com.raltator.jobnowchina.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SimpleItem implements Serializable {
    private static final long serialVersionUID = 1384199189471689757L;
    public int itemId;
    public String title;

    public String detail;

    public String subtitle;

    public boolean getChecked() {
        return mChecked;
    }

    public void setChecked(boolean mChecked) {
        this.mChecked = mChecked;
    }

    protected boolean mChecked = false;

    /**
     * -1 means commit has never run; in that case rollback leaves mChecked unchanged. Otherwise 1
     * stands for checked and 0 for unchecked.
     */
    private int mPriorChecked = -1;

    protected List<SimpleItem> mChildren = new ArrayList<SimpleItem>();

    public List<SimpleItem> getChildren() {
        return mChildren;
    }

    public void add(SimpleItem item) {
        mChildren.add(item);
    }

    public void add(List<SimpleItem> list) {
        for(int i = 0; i < list.size(); i++) {
            add(list.get(i));
        }
    }

    public void removeChildren() {
        mChildren.clear();
    }

    public void commit() {
        mPriorChecked = mChecked ? 1 : 0;
    }

    public void rollback() {
        if(mPriorChecked > -1) {
            mChecked = (mPriorChecked == 1) ? true : false;
        }
    }

    public List<SimpleItem> allChecked() {
        List<SimpleItem> l = new ArrayList<SimpleItem>();

        iterateItem(this, l);

        return l;
    }

    /**
     * Recursion order is parent before children, so the result lists items in pre-order.
     */
    private void iterateItem(SimpleItem item, List<SimpleItem> list) {
        if(item.getChecked()) {
            list.add(item);
        }

        for(int i = 0; i < item.getChildren().size(); i++) {
            iterateItem(item.getChildren().get(i), list);
        }
    }
}
