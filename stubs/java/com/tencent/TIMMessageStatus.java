// Stand-in for the Tencent IM SDK's TIMMessageStatus (com.tencent, 2.x).
package com.tencent;

public enum TIMMessageStatus {
    Sending,
    SendSucc,
    SendFail,
    HasDeleted
}
