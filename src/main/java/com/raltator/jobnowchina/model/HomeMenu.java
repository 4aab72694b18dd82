/*
 * Mutable holder for one menu item's color and icon resource ids, label text, id and size.
 */
package com.raltator.jobnowchina.model;

public class HomeMenu {

	public int bgColorRes;
	public int iconRes;
	public String text;
	public int id;
	public int width;
	public int height;
}
