/*
 * Wraps LitePal's static DataSupport calls so callers get saves that tolerate null, list queries
 * that never return null, and one convention for optional where conditions. Each query or delete
 * first asks hasCondition whether the first where string has text. If it has none, the method
 * reads or deletes the whole table, or puts in an always-true clause when an order must still
 * apply.
 */
package com.raltator.jobnowchina.db;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Static front of the LitePal store used for chat data, contacts and search history. Conditions
 * are given as LitePal takes them: the where clause with ? placeholders first, then one string
 * argument per placeholder, e.g. ("userId = ? and peer = ?", uid, peer). No condition at all means
 * every row of the table.
 */
public final class DB {

    private DB() {
    }

    /** Saves each item (insert, or update if already saved). null or empty does nothing. */
    public static <T extends DataSupport> void saveAll(Collection<T> items) {
        // LitePal is never called for an empty batch.
        if (items == null || items.isEmpty()) {
            return;
        }
        DataSupport.saveAll(items);
    }

    /** Saves one item; false if it could not be stored (or is null). */
    public static boolean saveItem(DataSupport item) {
        // The short-circuit keeps save() from being called on null.
        return item != null && item.save();
    }

    /** The rows of table that match where (all rows without a condition), never null. */
    public static <T> List<T> findAllWithWhere(Class<T> table, String... where) {
        List<T> result = hasCondition(where) ? DataSupport.where(where).find(table)
                : DataSupport.findAll(table);
        // Callers can loop over the result without a null check; an empty table gives an empty
        // list.
        return result == null ? new ArrayList<T>() : result;
    }

    /**
     * As {@link #findAllWithWhere(Class, String...)}, sorted by order (an ORDER BY clause such as
     * "time desc"; empty or null means storage order).
     */
    public static <T> List<T> findAllWithWhereOrder(String order, Class<T> table, String... where) {
        // A missing order falls back to the unordered query, so the where handling stays in one
        // place.
        if (isEmpty(order)) {
            return findAllWithWhere(table, where);
        }
        // Without a condition, "1 = 1" selects every row so the order can still apply.
        String[] conditions = hasCondition(where) ? where : new String[]{"1 = 1"};
        List<T> result = DataSupport.where(conditions).order(order).find(table);
        return result == null ? new ArrayList<T>() : result;
    }

    /**
     * The first row matching where, in the given order (an ORDER BY clause such as "time desc";
     * empty or null means storage order), or null when none matches.
     */
    public static <T> T selectOneItem(String order, Class<T> table, String... where) {
        // Without a condition, "1 = 1" selects every row so the order can still apply.
        String[] conditions = hasCondition(where) ? where : new String[]{"1 = 1"};
        // When no row matches, findFirst gives null, and that null goes straight back to the
        // caller.
        return isEmpty(order) ? DataSupport.where(conditions).findFirst(table)
                : DataSupport.where(conditions).order(order).findFirst(table);
    }

    /** Deletes the rows of table that match where (all rows without a condition); returns the count. */
    public static int deleteAllWithCondition(Class<?> table, String... where) {
        // Only the clause itself is tested here; its placeholder arguments travel with it
        // unchanged.
        if (hasCondition(where)) {
            return DataSupport.deleteAll(table, where);
        }
        return DataSupport.deleteAll(table);
    }

    private static boolean hasCondition(String[] where) {
        // Only the first element, the clause, decides. ("", uid) counts as no condition and its
        // uid argument is ignored. A clause of only spaces also counts as empty.
        return where != null && where.length > 0 && !isEmpty(where[0]);
    }

    private static boolean isEmpty(String s) {
        // trim() makes an order or clause of only whitespace count as absent.
        return s == null || s.trim().isEmpty();
    }
}
