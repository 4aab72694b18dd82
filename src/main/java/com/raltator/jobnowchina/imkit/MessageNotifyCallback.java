package com.raltator.jobnowchina.imkit;

class MessageNotifyCallback
implements ResultCallback
{
  final IMService service;
  final IMMessage message;
  final String title;

  MessageNotifyCallback(IMService paramIMService, IMMessage paramIMMessage, String paramString)
  {
    this.service = paramIMService;
    this.message = paramIMMessage;
    this.title = paramString;
  }

  public void onDone(Object paramObject, String paramString)
  {
    notifyPeer((String)paramObject, paramString);
  }

  public void notifyPeer(String paramString1, String paramString2)
  {
    // One-to-one chat: the unread count comes from the peer's C2C conversation, cast to int. The
    // name fills both leading arguments.
    int i = (int)IMConversation.openC2C(this.message.getPeer()).getUnreadCount();
    this.service.notifyMsg(paramString1, paramString1, this.title, i);
  }
}
