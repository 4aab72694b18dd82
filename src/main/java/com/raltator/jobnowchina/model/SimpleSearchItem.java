/*
 * Stores one typed text as a LitePal row tagged with its input field's key, so each field's
 * history can be read back on its own by key.
 */
package com.raltator.jobnowchina.model;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * A text typed into a field with a history pop-up, kept through LitePal under the field's key
 * (column key).
 */
public class SimpleSearchItem extends DataSupport implements Serializable {

	private String text;
	private String key;

	public SimpleSearchItem() {
	}

	public SimpleSearchItem(String text, String key) {
		this.text = text;
		this.key = key;
	}

	public String getText() {
		return text;
	}
}
