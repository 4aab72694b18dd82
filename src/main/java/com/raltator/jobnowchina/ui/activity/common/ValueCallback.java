/*
 * Generic callback through which a screen part hands back either a typed value or a failure
 * message.
 */
package com.raltator.jobnowchina.ui.activity.common;

/**
 * Receives one value produced by a screen part (a password pad, a search box, a history popup):
 * onDone with the value, or onFail with a message.
 */
public interface ValueCallback<T> {

    void onDone(T value);

    void onFail(String msg);
}
