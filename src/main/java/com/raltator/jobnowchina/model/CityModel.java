/*
 * A plain public-field value for one city entry; nothing here fills cityPY or initial, so whoever
 * builds the list must set them before sorting or indexing.
 */
package com.raltator.jobnowchina.model;

import java.io.Serializable;

/**
 * A city of the city picker. The picker caches its list as fastjson JSON (public fields).
 */
public class CityModel implements Serializable {

	public String cityId;
	public String cityCode;
	public String cityName;

	/**
	 * The name in pinyin; the list is sorted by it.
	 */
	public String cityPY;

	/**
	 * Index letter of the side bar; '*' for the hot cities.
	 */
	public char initial;

	public CityModel() {
	}
}
