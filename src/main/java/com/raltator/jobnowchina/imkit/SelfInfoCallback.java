/*
 * Adapts the TIM SDK's group self-info callback to a ResultCallback. It reports the user's
 * receive-message option for the group as its enum ordinal, with an empty message. SDK errors are
 * dropped without calling the callback.
 */
package com.raltator.jobnowchina.imkit;

import com.tencent.TIMGroupSelfInfo;
import com.tencent.TIMValueCallBack;

class SelfInfoCallback
implements TIMValueCallBack<TIMGroupSelfInfo>
{
  final IMManager manager;
  final ResultCallback<Integer> callback;

  SelfInfoCallback(IMManager manager, ResultCallback<Integer> callback)
  {
    this.manager = manager;
    this.callback = callback;
  }

  public void onError(int code, String desc)
  {
  }

  public void onSuccess(TIMGroupSelfInfo selfInfo)
  {
    handleSelfInfo(selfInfo);
  }

  public void handleSelfInfo(TIMGroupSelfInfo selfInfo)
  {
    this.callback.onDone(Integer.valueOf(selfInfo.getRecvOpt().ordinal()), "");
  }
}
