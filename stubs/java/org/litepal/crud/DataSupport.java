// Stand-in for LitePal 1.x's DataSupport: models persist into Android's SQLite through Store.
package org.litepal.crud;

import java.util.Collection;
import java.util.List;

/**
 * A model's declared non-static, non-transient fields of simple types (numbers, boolean, char,
 * String, Date) are its columns; its table is named after the class. Conditions are
 * {"sql with ?", arg, ...}.
 */
public class DataSupport {
    long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /** Inserts the object, or updates its row once saved. */
    public synchronized boolean save() {
        return Store.save(this);
    }

    /** Deletes the object's row; returns the rows deleted (0 when it was never saved). */
    public synchronized int delete() {
        return Store.delete(this);
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    public static ClusterQuery limit(int value) {
        return new ClusterQuery().limit(value);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return Store.find(modelClass, null, null, -1, 0);
    }

    public static <T> T findFirst(Class<T> modelClass) {
        return new ClusterQuery().findFirst(modelClass);
    }

    public static <T> T findLast(Class<T> modelClass) {
        return new ClusterQuery().findLast(modelClass);
    }

    public static int count(Class<?> modelClass) {
        return Store.count(modelClass, null);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return Store.deleteAll(modelClass, conditions);
    }

    /** Saves every element in one transaction. */
    public static synchronized <T extends DataSupport> boolean saveAll(Collection<T> collection) {
        return Store.saveAll(collection);
    }
}
