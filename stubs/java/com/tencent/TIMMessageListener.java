// Stand-in for the Tencent IM SDK's TIMMessageListener (com.tencent, 2.x): new messages, on the main looper.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {

    /**
     * @return true to keep the messages from the listeners registered after this one
     */
    boolean onNewMessages(List<TIMMessage> messages);
}
