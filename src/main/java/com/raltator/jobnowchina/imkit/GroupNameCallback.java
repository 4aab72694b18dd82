package com.raltator.jobnowchina.imkit;

import android.text.TextUtils;

import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMValueCallBack;

import java.util.Iterator;
import java.util.List;

class GroupNameCallback
implements TIMValueCallBack<List<TIMGroupDetailInfo>>
{
  final IMManager manager;
  final ResultCallback<String> callback;

  GroupNameCallback(IMManager paramIMManager, ResultCallback<String> paramResultCallback)
  {
    this.manager = paramIMManager;
    this.callback = paramResultCallback;
  }

  public void onError(int paramInt, String paramString)
  {
  }

  public void onSuccess(List<TIMGroupDetailInfo> paramList)
  {
    handleGroupDetails(paramList);
  }

  public void handleGroupDetails(List<TIMGroupDetailInfo> paramList)
  {
    Iterator localIterator = paramList.iterator();
    // Only the first detail is used. An empty list or an error leaves the callback uncalled.
    if (localIterator.hasNext())
    {
      TIMGroupDetailInfo localTIMGroupDetailInfo = (TIMGroupDetailInfo)localIterator.next();
      String str = localTIMGroupDetailInfo.getGroupName();
      // A null or empty group name falls back to the group id.
      if (TextUtils.isEmpty(str))
        str = localTIMGroupDetailInfo.getGroupId();
      this.callback.onDone(str, null);
    }
  }
}
