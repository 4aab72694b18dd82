/*
 * Once a name has been resolved, raises a notification for a one-to-one chat. The resolved name is
 * used for both of the first two notifyMsg arguments, along with the peer's current C2C unread
 * count.
 */
package com.raltator.jobnowchina.imkit;

class MessageNotifyCallback
implements ResultCallback
{
  final IMService service;
  final IMMessage message;
  final String title;

  MessageNotifyCallback(IMService service, IMMessage message, String title)
  {
    this.service = service;
    this.message = message;
    this.title = title;
  }

  public void onDone(Object result, String msg)
  {
    notifyPeer((String)result, msg);
  }

  public void notifyPeer(String name, String msg)
  {
    int unread = (int)IMConversation.openC2C(this.message.getPeer()).getUnreadCount();
    this.service.notifyMsg(name, name, this.title, unread);
  }
}
