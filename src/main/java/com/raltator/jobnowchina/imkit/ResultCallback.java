package com.raltator.jobnowchina.imkit;

public abstract interface ResultCallback<T>
{
  /**
   * The second argument is a message string; callers here pass null or "".
   */
  public abstract void onDone(T paramT, String paramString);
}
