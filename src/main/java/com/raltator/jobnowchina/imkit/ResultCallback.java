/*
 * Single-method callback that delivers a result together with a message string.
 */
package com.raltator.jobnowchina.imkit;

public interface ResultCallback<T>
{
  void onDone(T result, String message);
}
