// Stand-in for the Tencent IM SDK's TIMLogLevel (com.tencent, 2.x).
package com.tencent;

/**
 * Only ERROR exists here; the SDK also offers OFF and finer levels such as DEBUG.
 */
public enum TIMLogLevel {
    /** Only failures are written to the log (android.util.Log, tag "TIM"). */
    ERROR
}
