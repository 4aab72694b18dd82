/*
 * Declares one callback that receives the object tied to a clicked marker, typed only as Object.
 */
package com.raltator.jobnowchina.amap;

public interface MarkerClickCallback{
	void onMarkerClick(Object markerOptions);
}
