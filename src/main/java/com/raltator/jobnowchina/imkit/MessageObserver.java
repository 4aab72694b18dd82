/*
 * Singleton observer that registers itself with MessageObservable when its instance is created at
 * class load. Its update method accepts message notifications but does nothing with them.
 */
package com.raltator.jobnowchina.imkit;

import java.util.Observable;
import java.util.Observer;

public class MessageObserver
implements Observer
{
  private static int counter = 0;
  private static MessageObserver instance = new MessageObserver();
  private final int state = 1;

  private MessageObserver()
  {
    MessageObservable.getInstance().addObserver(this);
  }

  public static MessageObserver getInstance()
  {
    return instance;
  }

  public void update(Observable observable, Object data)
  {
    // Incoming messages are not processed here.
    if ((observable instanceof MessageObservable) && (data != null))
    {
    }
  }
}
