/*
 * Holds one saved favorite as a plain bean: an id, its text, all its image URLs packed into one
 * comma-separated string, and a timestamp. Callers must join and split that string themselves.
 */
package com.raltator.jobnowchina.model;

import java.io.Serializable;

/**
 * 收藏: a saved note with images, which can be sent in a chat.
 */
public class FavoriteItem implements Serializable {

	private long id;
	private String text;
	/**
	 * Comma-separated image URLs.
	 */
	private String images;
	private long time;

	public FavoriteItem() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
