/*
 * Pairs AMap MarkerOptions with any payload object, so the caller can attach that payload to the
 * marker once the map has created it.
 */
package com.raltator.jobnowchina.model;

import com.amap.api.maps.model.MarkerOptions;

import java.io.Serializable;

/**
 * Marker options together with the object the marker will carry (Marker.setObject).
 */
public class JMarkerOptions implements Serializable {

	/**
	 * Public and null until the caller sets it.
	 */
	public MarkerOptions options;

	private Object object;

	public JMarkerOptions() {
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
