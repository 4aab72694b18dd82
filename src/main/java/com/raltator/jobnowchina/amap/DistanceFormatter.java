/*
 * Turns the straight-line distance that AMapUtils computes between two map points into display
 * text with one decimal place, switching from metres to kilometres above 1000 metres.
 */
package com.raltator.jobnowchina.amap;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

public class DistanceFormatter {

	/**一个点到另一个点的距离
	 */
	public static String formatDistance(LatLng pos1, LatLng pos2) {
		// A null point gives "0m" with no decimal, unlike the "0.0m" that a real zero distance
		// produces.
		if(pos1==null || pos2==null){
			return "0m";
		}
		float distance = AMapUtils.calculateLineDistance(pos1, pos2);
		// Exactly 1000 stays in metres and prints "1000.0m", while 1234 becomes 1.234 and prints
		// "1.2km"; String.format uses the default locale, so the decimal separator can differ.
		if (distance > 1000) {
			float k = distance * 1.0f / 1000;
			return String.format("%.1f", k) + "km";
		} else {
			return String.format("%.1f", distance) + "m";
		}
	}


	/**一个点到另一个点的距离
	 */
	public static String[] formatDistanceParts(LatLng pos1, LatLng pos2) {
		// The number and the unit are returned separately; the unit stays "m" unless the km branch
		// replaces it, and null points return ["0","m"].
		String[] result = new String[]{"0","m"};
		if(pos1==null || pos2==null){
			return result;
		}
		float distance = AMapUtils.calculateLineDistance(pos1, pos2);
		if (distance > 1000) {
			float k = distance * 1.0f / 1000;
			result[0] = String.format("%.1f", k);
			result[1] = "km";
		} else {
			result[0] = String.format("%.1f", distance);
		}
		return result;
	}

}
