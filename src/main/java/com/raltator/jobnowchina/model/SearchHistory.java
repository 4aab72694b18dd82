/*
 * Stores one searched keyword as a LitePal row. The title has no setter, so it can be set only
 * through the constructor.
 */
package com.raltator.jobnowchina.model;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * A keyword searched in the search dialog, kept through LitePal.
 */
public class SearchHistory extends DataSupport implements Serializable {

	private String title;

	public SearchHistory() {
	}

	public SearchHistory(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
