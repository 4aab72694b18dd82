/*
 * Holds an immutable latitude and longitude pair in degrees that fits in Intent extras through
 * Serializable. equals, hashCode and toString let it serve as a map key or set member and make it
 * readable in logs.
 */
package com.raltator.jobnowchina.amap;

import java.io.Serializable;

/**
 * A position the app keeps and passes between screens (Intent extras), independent of the map
 * SDK's LatLng. Degrees, latitude first.
 */
public class JLatLng implements Serializable {

    private static final long serialVersionUID = 1L;

    public final double latitude;
    public final double longitude;

    public JLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof JLatLng)) {
            return false;
        }
        JLatLng other = (JLatLng) o;
        // Double.compare, unlike ==, treats NaN as equal to NaN and tells 0.0 from -0.0, which
        // matches the bit-based hashCode below.
        return Double.compare(latitude, other.latitude) == 0
                && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        long a = Double.doubleToLongBits(latitude);
        long b = Double.doubleToLongBits(longitude);
        // Folds each 64-bit pattern to 32 bits the way Double.hashCode does, then combines them as
        // 31 * lat + lng, so equal objects always hash alike.
        return 31 * (int) (a ^ (a >>> 32)) + (int) (b ^ (b >>> 32));
    }

    @Override
    public String toString() {
        return "JLatLng(" + latitude + "," + longitude + ")";
    }
}
