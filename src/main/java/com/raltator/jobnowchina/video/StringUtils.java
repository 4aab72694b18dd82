/*
 * Null-tolerant, stateless string helpers; the private constructor keeps the class from being
 * instantiated.
 */
package com.raltator.jobnowchina.video;

import java.util.Collection;

/**
 * String helpers that accept null.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** True for null or "". */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * The items' texts joined with separator, e.g. (["a","b"], ",") gives "a,b"; null items are
     * skipped, and a null or empty collection gives "".
     */
    public static String join(Collection<?> items, String separator) {
        if (items == null || items.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // first records whether anything has been appended yet, so separators go only between kept
        // items. For example, (["a", null, "b"], ",") gives "a,b" with no doubled comma. A null
        // separator joins the items with nothing between them.
        boolean first = true;
        for (Object item : items) {
            if (item == null) {
                continue;
            }
            if (!first && separator != null) {
                sb.append(separator);
            }
            sb.append(item);
            first = false;
        }
        return sb.toString();
    }
}
