/*
 * Carries one home-banner entry as a plain bean: the image to show, the link target and an integer
 * linkType that callers interpret. No logic is attached.
 */
package com.raltator.jobnowchina.model;

import java.io.Serializable;

/**
 * One picture of the home banner and where tapping it leads.
 */
public class BannerItem implements Serializable {

	private String imgUrl;
	private String linkUrl;
	private int linkType;

	public BannerItem() {
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public int getLinkType() {
		return linkType;
	}

	public void setLinkType(int linkType) {
		this.linkType = linkType;
	}
}
