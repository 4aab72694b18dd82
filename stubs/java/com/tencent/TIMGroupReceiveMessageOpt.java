// Stand-in for the Tencent IM SDK's TIMGroupReceiveMessageOpt (com.tencent, 2.x). The SDK's order
// is kept: callers compare ordinals (imkit/ReceiveOptCallback, SelfInfoCallback).
package com.tencent;

public enum TIMGroupReceiveMessageOpt {
    ReceiveAndNotify,
    NotReceive,
    ReceiveNotNotify
}
