/*
 * Two fixed limits for job de-duplication groups; the private constructor keeps the class from
 * being instantiated.
 */
package com.raltator.jobnowchina.util;

/**
 * App-wide limits.
 */
public final class AppConstants {

    /** Most jobs one de-duplication group may hold; a full group is offered for repost instead. */
    public static final int LIMIT_HIGH = 10;

    /** Most de-duplication groups a company may have; a single job starts no new group past it. */
    public static final int LIMIT_LOW = 5;

    private AppConstants() {
    }
}
