/*
 * Final step of the group-message notification started by ReceiveOptCallback. With the resolved
 * group name, it reads the group's unread count and raises the notification, using the parent's
 * service, message and title.
 */
package com.raltator.jobnowchina.imkit;

class PeerNameCallback
implements ResultCallback
{
  final ReceiveOptCallback parent;

  PeerNameCallback(ReceiveOptCallback parent)
  {
    this.parent = parent;
  }

  public void onDone(Object result, String message)
  {
    handlePeerName((String)result, message);
  }

  public void handlePeerName(String name, String message)
  {
    int unread = (int)IMConversation.openGroup(this.parent.message.getPeer()).getUnreadCount();
    this.parent.service.notifyMsg(name, name, this.parent.title, unread);
  }
}
