/*
 * Serializable address choice with coordinates and a city code. The two text getters return a
 * whole-country label from App resources when isallCity holds, and otherwise return addressDetail
 * or address.
 */
package com.raltator.jobnowchina.model;

import com.raltator.jobnowchina.App;
import com.raltator.jobnowchina.R;

import java.io.Serializable;

public class LocationAddress implements Serializable {
	public String address;
	public boolean isSelected;
	public Double lati;
	public Double longi;
	public String cityCode;
	public Double addressLat;
	public Double addressLon;
	public String addressDetail;
	public String areaName;

	public boolean isallCity() {
		// Calling equals on the literal makes a null cityCode give false instead of throwing.
		return "0000".equals(cityCode);
	}


	public String getCityText() {
		return isallCity() ? App.getInstance().getString(R.string.all_country) : addressDetail;
	}

	public String getProvinceText() {
		return isallCity() ? App.getInstance().getString(R.string.all_country) : address;
	}
}
