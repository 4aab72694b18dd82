package com.raltator.jobnowchina.imkit;

class PeerNameCallback
implements ResultCallback
{
  final ReceiveOptCallback parent;

  PeerNameCallback(ReceiveOptCallback paramReceiveOptCallback)
  {
    this.parent = paramReceiveOptCallback;
  }

  public void onDone(Object paramObject, String paramString)
  {
    handlePeerName((String)paramObject, paramString);
  }

  public void handlePeerName(String paramString1, String paramString2)
  {
    // The unread count is cast from long to int. The resolved name fills both leading notifyMsg
    // arguments.
    int i = (int)IMConversation.openGroup(this.parent.message.getPeer()).getUnreadCount();
    this.parent.service.notifyMsg(paramString1, paramString1, this.parent.title, i);
  }
}
