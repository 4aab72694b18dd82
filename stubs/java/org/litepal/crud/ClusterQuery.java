// Stand-in for LitePal 1.x's ClusterQuery: a where/order/limit query run on SQLite by Store.
package org.litepal.crud;

import java.util.List;

/**
 * Has no select or aggregate methods (sum, average, max, min), which LitePal's ClusterQuery
 * offers.
 */
public class ClusterQuery {
    String[] conditions;
    String order;
    int limit = -1;
    int offset;

    ClusterQuery() {
    }

    public ClusterQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    /** Raw ORDER BY text, e.g. "time desc"; empty means none. */
    public ClusterQuery order(String column) {
        this.order = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        this.limit = value;
        return this;
    }

    public ClusterQuery offset(int value) {
        this.offset = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return Store.find(modelClass, conditions, order, limit, offset);
    }

    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = Store.find(modelClass, conditions, hasOrder() ? order : Store.q(Store.ID), 1, offset);
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> T findLast(Class<T> modelClass) {
        if (!hasOrder()) {
            List<T> list = Store.find(modelClass, conditions, Store.q(Store.ID) + " DESC", 1, 0);
            return list.isEmpty() ? null : list.get(0);
        }
        List<T> list = find(modelClass);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public int count(Class<?> modelClass) {
        return Store.count(modelClass, conditions);
    }

    private boolean hasOrder() {
        return order != null && order.trim().length() > 0;
    }
}
