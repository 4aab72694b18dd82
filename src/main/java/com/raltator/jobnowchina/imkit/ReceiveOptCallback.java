/*
 * Decides whether a group message should produce a notification, given the user's receive option
 * for that group. When the option is not ReceiveNotNotify, it asks IMManager for the group's info
 * with a PeerNameCallback, which reads this object's fields.
 */
package com.raltator.jobnowchina.imkit;

import com.tencent.TIMGroupReceiveMessageOpt;

class ReceiveOptCallback
implements ResultCallback
{
  final IMService service;
  final IMMessage message;
  final String title;

  ReceiveOptCallback(IMService service, IMMessage message, String title)
  {
    this.service = service;
    this.message = message;
    this.title = title;
  }

  public void onDone(Object result, String msg)
  {
    handleReceiveOpt((Integer)result, msg);
  }

  public void handleReceiveOpt(Integer option, String msg)
  {
    // The option arrives as an enum ordinal, so it is compared with ReceiveNotNotify's ordinal;
    // with that option nothing further happens.
    if (option.intValue() != TIMGroupReceiveMessageOpt.ReceiveNotNotify.ordinal())
      IMManager.getInstance().getGroupInfo(this.message.getPeer(), new PeerNameCallback(this));
  }
}
