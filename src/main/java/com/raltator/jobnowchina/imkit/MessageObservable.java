package com.raltator.jobnowchina.imkit;

import java.util.Observable;

/**
 * The one Observable that MessageObserver registers with, for incoming TIM messages.
 */
public class MessageObservable extends Observable {

	private static final MessageObservable instance = new MessageObservable();

	private MessageObservable() {
	}

	public static MessageObservable getInstance() {
		return instance;
	}

	/** Marks the message as a change first, since setChanged can't be called from outside. */
	@Override
	public void notifyObservers(Object data) {
		setChanged();
		super.notifyObservers(data);
	}
}
