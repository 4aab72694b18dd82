package com.raltator.jobnowchina.imkit;

import com.tencent.TIMGroupReceiveMessageOpt;

class ReceiveOptCallback
implements ResultCallback
{
  final IMService service;
  final IMMessage message;
  final String title;

  ReceiveOptCallback(IMService paramIMService, IMMessage paramIMMessage, String paramString)
  {
    this.service = paramIMService;
    this.message = paramIMMessage;
    this.title = paramString;
  }

  public void onDone(Object paramObject, String paramString)
  {
    handleReceiveOpt((Integer)paramObject, paramString);
  }

  public void handleReceiveOpt(Integer paramInteger, String paramString)
  {
    // A group set to ReceiveNotNotify produces no notification. Any other option looks up the
    // group name and then notifies.
    if (paramInteger.intValue() != TIMGroupReceiveMessageOpt.ReceiveNotNotify.ordinal())
      IMManager.getInstance().getGroupInfo(this.message.getPeer(), new PeerNameCallback(this));
  }
}
