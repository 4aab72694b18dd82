package com.raltator.jobnowchina.imkit;

import com.tencent.TIMGroupSelfInfo;
import com.tencent.TIMValueCallBack;

class SelfInfoCallback
implements TIMValueCallBack<TIMGroupSelfInfo>
{
  final IMManager manager;
  final ResultCallback<Integer> callback;

  SelfInfoCallback(IMManager paramIMManager, ResultCallback<Integer> paramResultCallback)
  {
    this.manager = paramIMManager;
    this.callback = paramResultCallback;
  }

  public void onError(int paramInt, String paramString)
  {
  }

  public void onSuccess(TIMGroupSelfInfo paramTIMGroupSelfInfo)
  {
    handleSelfInfo(paramTIMGroupSelfInfo);
  }

  public void handleSelfInfo(TIMGroupSelfInfo paramTIMGroupSelfInfo)
  {
    // Reports the receive option as its enum ordinal, so callers compare ordinals and enum order
    // matters. Errors never reach the callback.
    this.callback.onDone(Integer.valueOf(paramTIMGroupSelfInfo.getRecvOpt().ordinal()), "");
  }
}
