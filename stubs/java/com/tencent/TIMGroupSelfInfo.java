// Stand-in for the Tencent IM SDK's TIMGroupSelfInfo (com.tencent, 2.x): the logged-in account's own settings in a group.
package com.tencent;

/**
 * Carries only the receive option; the SDK's self info also gives the role and join time.
 */
public class TIMGroupSelfInfo {

    private final TIMGroupReceiveMessageOpt recvOpt;

    TIMGroupSelfInfo(TIMGroupReceiveMessageOpt recvOpt) {
        this.recvOpt = recvOpt;
    }

    public TIMGroupReceiveMessageOpt getRecvOpt() {
        return recvOpt;
    }
}
