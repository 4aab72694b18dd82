/*
 * Receives group details from the TIM SDK and passes one display name to a ResultCallback. The
 * name is the first entry's group name, or its group id when the name is empty. An error or an
 * empty list produces no call to the callback.
 */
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

  GroupNameCallback(IMManager manager, ResultCallback<String> callback)
  {
    this.manager = manager;
    this.callback = callback;
  }

  public void onError(int code, String desc)
  {
  }

  public void onSuccess(List<TIMGroupDetailInfo> details)
  {
    handleGroupDetails(details);
  }

  public void handleGroupDetails(List<TIMGroupDetailInfo> details)
  {
    Iterator<TIMGroupDetailInfo> iterator = details.iterator();
    if (iterator.hasNext())
    {
      TIMGroupDetailInfo info = iterator.next();
      String name = info.getGroupName();
      // An empty or null name falls back to the group id.
      if (TextUtils.isEmpty(name))
        name = info.getGroupId();
      this.callback.onDone(name, null);
    }
  }
}
