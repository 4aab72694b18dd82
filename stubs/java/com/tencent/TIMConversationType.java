// Stand-in for the Tencent IM SDK's TIMConversationType (com.tencent, 2.x).
package com.tencent;

/**
 * Only C2C and Group exist here; the SDK also has System and Invalid.
 */
public enum TIMConversationType {
    /** One-to-one chat; the peer is the other account's identifier. */
    C2C,
    /** Group chat; the peer is the group id. */
    Group
}
